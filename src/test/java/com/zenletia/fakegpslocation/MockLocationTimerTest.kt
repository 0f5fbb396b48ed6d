/*
 * Robolectric tests of when, and with what values, the joystick and route services set mock GPS
 * fixes. Each test writes preferences, starts a service through Host and then polls
 * LocationManager's last GPS fix with awaitFix. Timing is judged from each fix's time field, so a
 * fix counts as set again only when its time differs from the previous one. The After method stops
 * both services, so a timer left running by one test cannot keep setting fixes during the next.
 */
package com.zenletia.fakegpslocation

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.preference.PreferenceManager
import com.google.android.gms.maps.model.LatLng
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.models.LocationPosition
import com.zenletia.fakegpslocation.services.JoystickService
import com.zenletia.fakegpslocation.services.MockGpsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestProviders::class])
class MockLocationTimerTest {
    private val host = Host()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)
    private val locationManager = host.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun gps(): Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

    /** Polls the GPS test provider until a fix passes, returning it. */
    private fun awaitFix(seconds: Int, accept: (Location) -> Boolean): Location {
        // The deadline is in wall-clock milliseconds, so awaitFix(3) polls every 5 ms for up to
        // 3000 ms.
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            // takeIf gives null both when there is no fix yet and when accept rejects it, so only
            // an accepted fix ends the wait.
            gps()?.takeIf(accept)?.let { return it }
            Thread.sleep(5)
        }
        // The last fix seen goes into the message, so a timeout shows whether no fix came at all
        // or only a rejected one.
        throw AssertionError("no such fix in $seconds s; last: ${gps()}")
    }

    private fun startJoystick() {
        JoystickService.start(host.app)
        // Robolectric only records a service start, so the queued start is run through Host before
        // any fix is awaited.
        host.runStartedServices()
    }

    @After
    fun stopServices() {
        JoystickService.stop(host.app)
        MockGpsService.stop(host.app)
        // The stop calls are also only queued until Host runs them here.
        host.runStartedServices()
    }

    @Test
    fun pokemonGoModeSetsAnUnchangedPositionOnlyAfterTheIntervalAndAChangedOneAtOnce() {
        host.allowMockLocation(true)
        // The interval is stored as a string of seconds; "1" means the timer's fixes should be at
        // least 1000 ms apart.
        prefs.edit().putBoolean("PREF_POKEMON_GO", true).putString("PREF_POKEMON_GO_INTERVAL", "1").commit()
        PreferencesUtils.setPointJoystick(host.app, 40.5, -73.5)
        startJoystick()
        val first = awaitFix(1) { true }
        val again = awaitFix(3) { it.time != first.time }
        val third = awaitFix(3) { it.time != again.time }
        // The gap is measured between the second and third sets, both taken while the timer is
        // running, and not from the first fix.
        assertTrue("set again after ${third.time - again.time} ms", third.time - again.time >= 1000)

        prefs.edit().putBoolean("PREF_POKEMON_GO_AUTO_UPDATE", false).commit()
        Thread.sleep(200) // a tick that read the old setting has finished
        val last = awaitFix(1) { true }
        // 1500 ms is longer than the 1 s interval, so with auto-update off an unchanged position
        // must not be set again in that time.
        Thread.sleep(1500)
        assertEquals(last.time, gps()!!.time)
        JoystickService.stop(host.app)
        host.runStartedServices()

        // A route moves the position on every tick; even without auto-update each is set at once.
        LocationPosition.generatePointsTravel(host.app, listOf(LatLng(40.5, -73.5), LatLng(40.6, -73.5)))
        MockGpsService.play(host.app)
        host.runStartedServices()
        // The route runs north from 40.5 to 40.6, so a latitude above 40.5 shows the route has
        // moved the position, and the next await needs it to move further within a second.
        val onRoute = awaitFix(2) { it.latitude > 40.5 }
        awaitFix(1) { it.latitude > onRoute.latitude }
    }

    @Test
    fun outsidePokemonGoModeThePositionIsSetAgainEvenWithAZeroUpdateTime() {
        host.allowMockLocation(true)
        // With an update time of "0", five fresh fixes must each arrive within 1 s, and all five
        // within 400 ms of the first.
        prefs.edit().putString("PREF_UPDATE_LOCATION_TIME", "0").commit()
        startJoystick()
        val first = awaitFix(1) { true }
        var fix = first
        repeat(5) { val before = fix; fix = awaitFix(1) { it.time != before.time } }
        assertTrue("5 sets in ${fix.time - first.time} ms", fix.time - first.time < 400)
    }

    @Test
    fun mockFixesKeepAccuracyAndAltitudeWithinTheSettingsBoundsEvenSwapped() {
        host.allowMockLocation(true)
        // Each minimum is set above its maximum, and the fix must still fall between the two
        // values, 10 to 50 m of accuracy and 3000 to 3500 m of altitude.
        prefs.edit().putString("PREF_MIN_ACCURACY", "50").putString("PREF_MAX_ACCURACY", "10")
            .putString("PREF_MIN_ALTITUDE", "3500").putString("PREF_MAX_ALTITUDE", "3000").commit()
        startJoystick()
        val fix = awaitFix(1) { true }
        assertTrue("accuracy ${fix.accuracy}", fix.accuracy in 10f..50f)
        assertTrue("altitude ${fix.altitude}", fix.altitude in 3000.0..3500.0)
    }
}
