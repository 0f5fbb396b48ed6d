/*
 * Screen that shows the loader layout and closes itself one second after it is created.
 */
package com.zenletia.fakegpslocation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zenletia.fakegpslocation.R

class LoaderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loader)
        // The delay counts from onCreate on the main looper. JoystickTest advances that looper by
        // one second and then sees the activity finishing.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 1000L)
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, LoaderActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
