/*
 * Robolectric tests of the floating joystick. They cover starting it from the map, stepping the
 * mock position while the stick is held, the speed buttons, and the close, notification-stop and
 * settings buttons. They also cover dragging the overlay window and how AnalogPad turns drag
 * angles into eight keys. TestProviders is installed, so positions pushed to test providers come
 * back as last known locations. Helpers start and stop JoystickService through Host, and hold
 * samples the stored joystick point while the stick is held off-centre.
 */
package com.zenletia.fakegpslocation

import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.google.android.gms.maps.model.LatLng
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.services.JoystickService
import com.zenletia.fakegpslocation.ui.LoaderActivity
import com.zenletia.fakegpslocation.ui.MainActivity
import com.zenletia.fakegpslocation.ui.joystick.AnalogPad
import com.zenletia.fakegpslocation.ui.joystick.JoystickController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestProviders::class])
class JoystickTest {
    private val host = Host()
    private val app = host.app
    private val lm = app.getSystemService(LocationManager::class.java)
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * The joystick's current point as PreferencesUtils stores it.
     */
    private fun point() = PreferencesUtils.getPointJoystick(app)
    private fun gps() = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    /**
     * Views currently added through the service's window manager; the overlay is among them while
     * it is shown.
     */
    private fun windows(s: JoystickService) = Shadow.extract<ShadowWindowManagerImpl>(s.mWindowManager).views
    private fun overlay(s: JoystickService, id: Int) = s.mFloatingView!!.findViewById<ImageView>(id)

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /**
     * Sets the app-op and a start point first, then delivers the start intent and returns the
     * instance Host created.
     */
    private fun startJoystick(): JoystickService {
        host.allowMockLocation(true)
        PreferencesUtils.setPointJoystick(app, 40.7, -74.0)
        JoystickService.start(app)
        host.runStartedServices()
        return host.service(JoystickService::class.java)!!
    }

    /**
     * The stop request goes through the started-services queue, which destroys the service if it
     * stopped itself.
     */
    private fun stop() {
        JoystickService.stop(app)
        host.runStartedServices()
    }

    /** The joystick button, one tap on the map, then the services the app started; the tapped position. */
    private fun startFromMap(main: MainActivity): LatLng {
        val (map, mapView) = host.map(main)
        main.findViewById<View>(R.id.vJoystick).performClick()
        // After the joystick button, one tap on the map at (100, 50) view pixels picks the start
        // point.
        host.tap(mapView, 100f, 50f)
        host.runStartedServices()
        // single() also checks that the tap left exactly one marker.
        return map.markers.single().position
    }

    /** Holds the stick off its centre until the joystick point moved three times; the points seen. */
    private fun hold(s: JoystickService, dx: Float, dy: Float): List<LatLng> {
        val stick = s.mFloatingView!!.findViewById<View>(R.id.joystick)
        val seen = mutableListOf(point())
        // The finger goes down at the stick's centre plus (dx, dy). Screen y grows downward, so a
        // negative dy means up.
        touch(stick, ACTION_DOWN, stick.width / 2f + dx, stick.height / 2f + dy)
        // seen starts with one point and gains only changed points, so size > 3 means three moves;
        // after 20 s Host.await fails the test.
        host.await("the stick moved nothing") { point().let { if (it != seen.last()) seen += it }; seen.size > 3 }
        touch(stick, ACTION_UP, 0f, 0f)
        return seen
    }

    @Test
    fun joystickButtonAndOneMapTapStartTheOverlayAtTheTappedPointAndSendTheMapToTheBackground() {
        host.allowMockLocation(true)
        ShadowSettings.setCanDrawOverlays(true)
        val main = host.startMain().get()
        host.runStartedServices()
        val tapped = startFromMap(main)
        val s = host.service(JoystickService::class.java)!!
        // The tolerance is 1e-5 degrees, because the joystick point is stored at lower precision.
        assertEquals(tapped.latitude, point().latitude, 1e-5)
        assertEquals(tapped.longitude, point().longitude, 1e-5)
        assertTrue(windows(s).contains(s.mFloatingView))
        // The GPS provider reports exactly the joystick point.
        assertEquals(point(), LatLng(gps()!!.latitude, gps()!!.longitude))
        val n = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.fake_gps_joystick_is_running), n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Stop", n.actions.single().title)
        // Starting the joystick sends the map screen's task behind the overlay.
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vStop).visibility)
        // Starting again replaces the overlay, so stopping leaves none behind.
        JoystickService.start(app)
        host.runStartedServices()
        stop()
        // This matches on the pad view rather than mFloatingView, because a restart may have put a
        // different view into the window.
        assertTrue(windows(s).none { it.findViewById<View>(R.id.analog_pad) != null })
    }

    @Test
    fun draggingTheStickNorthMovesTheMockPositionOneSlowStepEachTickUntilLetGo() {
        val s = startJoystick()
        // dy -60 holds the stick straight up, which moves the point north.
        val seen = hold(s, 0f, -60f)
        // At slow speed the smallest latitude step between samples must be 0.00001 degrees, give
        // or take 4e-6. Using min lets a larger jump pass when a sample was missed.
        assertEquals(0.00001, seen.zipWithNext { a, b -> b.latitude - a.latitude }.min(), 4e-6)
        // Due north, so longitude never changes.
        assertTrue(seen.all { it.longitude == seen[0].longitude })
        // 300 ms lets a tick already under way finish. After that the point must not change for
        // 600 ms.
        Thread.sleep(300)
        val last = point()
        Thread.sleep(600)
        assertEquals(last, point())
        // the joystick point is kept as float, the mock position as double
        host.await("the providers lag") { gps()?.let { abs(it.latitude - last.latitude) + abs(it.longitude - last.longitude) } ?: 1.0 < 4e-6 }
        stop()
    }

    @Test
    fun speedButtonsHighlightAndStoreTheChoiceAndNormalMovesAtTheNormalSpeed() {
        val s = startJoystick()
        val buttons = listOf(R.id.vSlow, R.id.vMedium, R.id.vFast).map { overlay(s, it) }
        // A button is lit when its background was created from circle_bottom_selected.
        fun lit() = buttons.map { shadowOf(it.background).createdFromResId == R.drawable.circle_bottom_selected }
        // Slow is lit by default on a fresh start.
        assertEquals(listOf(true, false, false), lit())
        buttons[2].performClick()
        assertEquals(listOf(false, false, true), lit())
        // The choice is stored as a key name under PREF_VELOCITY_SELECTED.
        assertEquals("PREF_FAST_VELOCITY", PreferencesUtils.getString(app, "PREF_VELOCITY_SELECTED"))
        buttons[1].performClick()
        assertEquals(listOf(false, true, false), lit())
        assertEquals("PREF_NORMAL_VELOCITY", PreferencesUtils.getString(app, "PREF_VELOCITY_SELECTED"))
        // dx 60 holds the stick to the right, which moves the point east.
        val seen = hold(s, 60f, 0f)
        // At normal speed the smallest longitude step is 0.00003 degrees, three times the slow
        // step checked in the test above.
        assertEquals(0.00003, seen.zipWithNext { a, b -> b.longitude - a.longitude }.min(), 4e-6)
        stop()
    }

    @Test
    fun closeButtonAndTheNotificationsStopRemoveTheOverlayAndResetTheMapButtons() {
        host.allowMockLocation(true)
        ShadowSettings.setCanDrawOverlays(true)
        val main = host.startMain().get()
        host.runStartedServices()
        // Both ways of stopping run on the same map screen, notification first. The second round
        // therefore also shows that the map buttons were reset after the first.
        for (byNotification in listOf(true, false)) {
            startFromMap(main)
            val s = host.service(JoystickService::class.java)!!
            if (byNotification) {
                // The notification's only action is Stop. Sending its PendingIntent queues a start
                // intent, and runStartedServices delivers it.
                notifications.allNotifications.single().actions.single().actionIntent.send()
                host.runStartedServices()
            } else {
                overlay(s, R.id.vClose).performClick()
                // The close button makes the service stop itself.
                assertTrue(shadowOf(s).isStoppedBySelf)
                s.onDestroy() // as the system does with a service that stopped itself
                host.idle()
            }
            assertTrue(!windows(s).contains(s.mFloatingView))
            assertTrue(notifications.allNotifications.isEmpty())
            assertEquals(View.GONE, main.findViewById<View>(R.id.vStop).visibility)
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vJoystick).visibility)
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fabAction).visibility)
        }
    }

    @Test
    fun settingsButtonReSetsTheFakeLocationAndOpensTheLoaderInPokemonGoModeElseTheMainScreen() {
        // With this flag the settings button shows the update-interval icon and resets the mock
        // providers.
        PreferencesUtils.putBoolean(app, "PREF_POKEMON_GO", true)
        var s = startJoystick()
        assertEquals(R.drawable.ic_update_interval, shadowOf(overlay(s, R.id.vSettings).drawable).createdFromResId)
        overlay(s, R.id.vSettings).performClick()
        host.runStartedServices()
        // Both test providers were removed, gps first, then network.
        assertEquals(listOf("gps", "network"), Shadow.extract<TestProviders>(lm).removed)
        val lastFake = PreferencesUtils.getLastMockPosition(app)
        // After the reset, gps again reports the last stored mock position.
        assertEquals(lastFake, LatLng(gps()!!.latitude, gps()!!.longitude))
        val loader = shadowOf(app).nextStartedActivity
        assertEquals(LoaderActivity::class.java.name, loader.component!!.className)
        // LoaderActivity is built from the intent that was just started. Advancing the looper one
        // second runs its delayed finish.
        val activity = Robolectric.buildActivity(LoaderActivity::class.java, loader).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
        stop()

        PreferencesUtils.putBoolean(app, "PREF_POKEMON_GO", false)
        s = startJoystick()
        assertEquals(R.drawable.ic_settings, shadowOf(overlay(s, R.id.vSettings).drawable).createdFromResId)
        overlay(s, R.id.vSettings).performClick()
        // Without the flag, the same button opens the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        stop()
    }

    @Test
    fun draggingTheOverlayByItsContainerMovesItsWindow() {
        val s = startJoystick()
        val params = s.mFloatingView!!.layoutParams as WindowManager.LayoutParams
        val (x, y) = params.x to params.y
        val root = s.mFloatingView!!.findViewById<View>(R.id.root_container)
        // Down at (50, 5) and a move to (20, 45) must shift the window by (-30, +40) from where it
        // started.
        touch(root, ACTION_DOWN, 50f, 5f)
        touch(root, ACTION_MOVE, 20f, 45f)
        assertEquals(x - 30, params.x)
        assertEquals(y + 40, params.y)
        stop()
    }

    @Test
    fun analogPadTurnsDragAnglesIntoTheEightDirectionsAndReleaseIntoStop() {
        val got = mutableListOf<Any>()
        val pad = LayoutInflater.from(app).inflate(R.layout.pad_analog, null)
        // AnalogPad is wired straight to a listener that records a press as its key and a release
        // as [key, value, distance].
        AnalogPad(app, object : JoystickController.JoystickListener {
            override fun onButtonPress(key: Int, value: Float, distance: Float) { got.add(key) }
            override fun onButtonUnPress(key: Int, value: Float, distance: Float) { got.add(listOf(key, value, distance)) }
        }, pad)
        val stick = pad.findViewById<View>(R.id.joystick) // not laid out: its centre is (0, 0)
        // Each angle becomes a touch 100 px from (0, 0). y is negated because screen y grows
        // downward. The first event is a down and the rest are moves.
        for ((i, deg) in listOf(90, 100, 45, 135, 180, -135, -90, -30, -45, 0).withIndex()) {
            val rad = Math.toRadians(deg.toDouble())
            touch(stick, if (i == 0) ACTION_DOWN else ACTION_MOVE, 100 * Math.cos(rad).toFloat(), -100 * Math.sin(rad).toFloat())
        }
        touch(stick, ACTION_UP, 0f, 0f)
        // 90 and 100 both give 1, and -30 and -45 both give 6, so nearby angles share a key. 45
        // gives 3, 135 gives 2, 180 gives 7, -135 gives 5, -90 gives 4 and 0 gives 8. Release
        // reports 9 with zero value and distance.
        assertEquals(listOf(1, 1, 3, 2, 7, 5, 4, 6, 6, 8, listOf(9, 0f, 0f)), got)
    }
}
