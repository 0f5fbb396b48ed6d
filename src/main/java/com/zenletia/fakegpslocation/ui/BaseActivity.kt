package com.zenletia.fakegpslocation.ui

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /**
     * Hides the status bar; call it before setContentView.
     */
    protected fun setFullScreen() {
        // FLAG_FULLSCREEN is deprecated on newer API levels, hence the suppression.
        @Suppress("DEPRECATION")
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
