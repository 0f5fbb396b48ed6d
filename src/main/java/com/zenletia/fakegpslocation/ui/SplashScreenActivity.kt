/*
 * Shows a full-screen splash layout, then after one second opens either the intro or the main
 * screen and finishes itself with a fade. The choice rests on a stored tutorial flag that is
 * cleared after the intro is launched. The Timer is created with the activity and cancelled in
 * onDestroy, so the delayed step runs only while the splash is alive.
 */
package com.zenletia.fakegpslocation.ui

import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import java.util.Timer
import java.util.TimerTask

class SplashScreenActivity : BaseActivity() {

    companion object {
        /**
         * Delay in seconds; it is multiplied by 1000 when scheduling, so 1 gives 1000 ms.
         */
        private const val TIME_SPLASH = 1
    }

    /**
     * The scheduled task runs on this Timer's own background thread, not on the main thread.
     */
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.activity_splash_screen)

        startDelayActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash early cancels the launch of the next screen.
        timer.cancel()
    }

    private fun startDelayActivity() {
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // The flag is cleared only after the intro is launched, so the intro appears on
                // one launch and later launches go straight to MainActivity.
                if (PreferencesUtils.getBoolean(this@SplashScreenActivity, "PREF_SHOW_TUTORIAL")) {
                    IntroActivity.launch(this@SplashScreenActivity, false)
                    PreferencesUtils.putBoolean(this@SplashScreenActivity, "PREF_SHOW_TUTORIAL", false)
                } else {
                    MainActivity.launch(this@SplashScreenActivity)
                }

                finish()
                // API 34 and above use overrideActivityTransition for the close transition; older
                // versions fall back to overridePendingTransition with the same fade pair.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    overrideActivityTransition(
                        Activity.OVERRIDE_TRANSITION_CLOSE,
                        android.R.anim.fade_in, android.R.anim.fade_out
                    )
                } else {
                    @Suppress("DEPRECATION")
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        }
        timer.schedule(timerTask, TIME_SPLASH * 1000L)
    }
}
