/*
 * Tutorial screen whose start button closes it. Before closing, it opens the map screen, unless
 * launch said it was opened from there. The origin travels as a boolean extra, and a missing extra
 * reads as false.
 */
package com.zenletia.fakegpslocation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenletia.fakegpslocation.R

class IntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<View>(R.id.btnStart).setOnClickListener {
            // Opened from the splash screen, the tutorial leads on to the map.
            if (!intent.getBooleanExtra(ARG_FROM_MAIN, false)) {
                MainActivity.launch(this)
            }
            finish()
        }
    }

    companion object {
        private const val ARG_FROM_MAIN = "ARG_FROM_MAIN"

        fun launch(context: Context, fromMain: Boolean) {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(ARG_FROM_MAIN, fromMain)
            // FLAG_ACTIVITY_NEW_TASK lets launch work from a context that is not an activity, such
            // as the application or a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
