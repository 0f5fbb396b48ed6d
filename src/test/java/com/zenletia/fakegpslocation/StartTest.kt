/*
 * Robolectric test of the first screens: the default preferences are present, the splash screen
 * opens the intro on the first run, the intro's start button opens the map and finishes the intro,
 * and a later splash goes straight to the map. The splash's next screen is read from the
 * started-activity queue, which is filled from its timer thread.
 */
package com.zenletia.fakegpslocation

import android.content.Intent
import android.view.View
import androidx.preference.PreferenceManager
import com.zenletia.fakegpslocation.ui.IntroActivity
import com.zenletia.fakegpslocation.ui.MainActivity
import com.zenletia.fakegpslocation.ui.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = Host()
    private val app = host.app

    /** The splash screen's timer thread starts the next screen after a second. */
    private fun splashOpens(): Intent {
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        var next: Intent? = null
        // The intent is started from the splash's own thread, so the queue is polled until it
        // appears.
        host.await("the splash screen opened nothing") { shadowOf(app).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    @Test
    fun firstRunShowsTheIntroThenTheMapAndLaterRunsGoStraightToTheMap() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // These defaults are already stored before any screen is built.
        assertEquals("PREF_SLOW_VELOCITY", prefs.getString("PREF_VELOCITY_SELECTED", null))
        assertEquals("40.783041", prefs.getString("PREF_MOCK_LATITUDE", null))
        assertEquals("25", prefs.getString("PREF_POKEMON_GO_INTERVAL", null))

        val intro = splashOpens()
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)
        val introActivity = Robolectric.buildActivity(IntroActivity::class.java, intro).setup().get()
        introActivity.findViewById<View>(R.id.btnStart).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(introActivity.isFinishing)

        // After the start button has been pressed once, the splash skips the intro.
        assertEquals(MainActivity::class.java.name, splashOpens().component!!.className)
    }
}
