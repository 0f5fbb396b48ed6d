/*
 * Robolectric tests of the map screen. They cover going to a typed location, building a custom
 * route by taps, and the speed buttons. They also cover walking a route with MockGpsService and
 * its notification, stopping, the help shown without the mock-location app-op, the my-location
 * layer after permission answers, and searched locations. Each test starts MainActivity through
 * Host and reads the GoogleMap back from the map fragment. The app only queues service starts, and
 * they run when a test calls host.runStartedServices. The order of clicks, idles and those calls
 * therefore decides what the screen sees.
 */
package com.zenletia.fakegpslocation

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import co.uk.rushorm.core.RushSearch
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.zenletia.fakegpslocation.models.LocationPosition
import com.zenletia.fakegpslocation.services.MockGpsService
import com.zenletia.fakegpslocation.ui.MainActivity
import com.zenletia.fakegpslocation.ui.fragments.MapFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    private val host = Host()
    private val app = host.app
    /**
     * The default shared preferences, where the screen keeps its last go-to entry, the chosen
     * speed and the mock coordinates as strings.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val locationManager = app.getSystemService(LocationManager::class.java)

    /**
     * Clicks, then idles the main looper so posted work and fragment transactions finish.
     */
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { host.idle() }
    private fun MainActivity.visibility(id: Int) = findViewById<View>(id).visibility
    /**
     * The most recently shown dialog, taken as an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * The resource id the floating action button's current icon was created from.
     */
    private fun fabIcon(activity: MainActivity) =
        shadowOf(activity.findViewById<ImageView>(R.id.fabAction).drawable).createdFromResId

    /** Custom route of two taps: the map's centre, then up and to the right by [d] pixels. */
    private fun customRoute(activity: MainActivity, d: Float = 10f): GoogleMap {
        val (map, view) = host.map(activity)
        // The custom-route button first, then two taps. The second tap is d pixels right and d
        // pixels up from the map's centre.
        activity.click(R.id.vCustomRoute)
        host.tap(view, view.width / 2f, view.height / 2f)
        host.tap(view, view.width / 2f + d, view.height / 2f - d)
        return map
    }

    private fun notificationActions(title: Int, vararg actions: Int): Array<Notification.Action> {
        // single() checks that exactly one notification is posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(title), notification.extras.getString(Notification.EXTRA_TITLE))
        // Action titles are compared in order against the given string ids.
        assertEquals(actions.map { app.getString(it) }, notification.actions.map { it.title.toString() })
        return notification.actions
    }

    /** The user answers the permission dialogs the app opened, as the permissions are set. */
    private fun answerPermissionDialogs(activity: MainActivity) {
        while (true) {
            // Each started request is removed from the queue in turn, and requests without
            // permission names are skipped.
            val request = shadowOf(activity).nextStartedActivityForResult ?: break
            val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") ?: continue
            // Each permission is answered with its current grant state, so a test sets grants with
            // grantPermissions before calling this.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", names.map { app.checkSelfPermission(it) }.toIntArray()))
        }
        // Idles so the app's permission callbacks run.
        host.idle()
    }

    @Test
    fun setLocationPutsAMarkerMovesTheCameraAndRemembersItWhileABadEntryKeepsTheDialog() {
        val activity = host.startMain().get()
        val (map, _) = host.map(activity)
        activity.click(R.id.ivSelectLocation)
        val dialog = latestDialog()
        val field = dialog.findViewById<EditText>(R.id.etGoToLocation)!!
        // Two bad entries, half a pair and an empty field. Each must keep the dialog open and add
        // exactly one toast.
        for ((count, entry) in listOf("40.7,", "").withIndex()) {
            field.setText(entry)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(dialog.isShowing)
            assertEquals(count + 1, ShadowToast.shownToastCount())
            assertEquals(app.getString(R.string.please_enter_a_valid_location), ShadowToast.getTextOfLatestToast())
        }
        field.setText("40.7,-73.9")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.idle()
        assertFalse(dialog.isShowing)
        val marker = map.markers.single()
        assertEquals(LatLng(40.7, -73.9), marker.position)
        // The marker carries a real bitmap icon.
        assertNotNull(marker.icon.getBitmap(null))
        assertEquals(LatLng(40.7, -73.9), map.cameraTarget)
        // The accepted entry is stored as typed and filled in again the next time the dialog
        // opens.
        assertEquals("40.7,-73.9", prefs.getString("PREF_LAST_GOTO_LOCATION", null))

        activity.click(R.id.ivSelectLocation)
        assertEquals("40.7,-73.9", latestDialog().findViewById<EditText>(R.id.etGoToLocation)!!.text.toString())
    }

    @Test
    fun customRouteAddsAPointWithEachTapAndRedrawsTheMarkersAndTheLine() {
        host.allowMockLocation(true)
        val activity = host.startMain().get()
        val (map, view) = host.map(activity)
        activity.click(R.id.vCustomRoute)
        // Each tap adds one marker, and the single polyline runs through the marker positions in
        // order.
        for (i in 1..3) {
            host.tap(view, 10f * i, 20f * i)
            assertEquals(i, map.markers.size)
            assertEquals(map.markers.map { it.position }, map.polylines.single().points)
        }
    }

    @Test
    fun chosenSpeedIsHighlightedStoredAndRestoredWhenTheScreenIsCreatedAgain() {
        // A speed button counts as highlighted when its image carries exactly this SRC_ATOP
        // filter.
        val selected = PorterDuffColorFilter(
            ContextCompat.getColor(app, R.color.bottom_velocity_selected_background), PorterDuff.Mode.SRC_ATOP)
        fun assertHighlighted(activity: MainActivity, id: Int) {
            for (speed in listOf(R.id.vSlow, R.id.vMedium, R.id.vFast)) {
                assertEquals(speed == id, activity.findViewById<ImageView>(speed).colorFilter == selected)
            }
        }
        val controller = host.startMain()
        assertHighlighted(controller.get(), R.id.vSlow)
        controller.get().click(R.id.vFast)
        assertHighlighted(controller.get(), R.id.vFast)
        assertEquals("PREF_FAST_VELOCITY", prefs.getString("PREF_VELOCITY_SELECTED", null))
        // recreate destroys and rebuilds the activity, so the highlight has to come back from the
        // stored preference.
        controller.recreate()
        host.idle()
        assertHighlighted(controller.get(), R.id.vFast)
    }

    @Test
    @Config(shadows = [TestProviders::class])
    fun playWalksTheMockLocationAlongTheRouteFollowsPauseStartAndARestartAndStopsAtTheEnd() {
        host.allowMockLocation(true)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val activity = host.startMain().get()
        host.runStartedServices()
        // Play with no route shows only a toast.
        activity.click(R.id.fabAction)
        assertEquals(app.getString(R.string.please_select_or_generate_a_route), ShadowToast.getTextOfLatestToast())

        activity.click(R.id.vFast)
        val map = customRoute(activity, 15f)
        // Destructuring throws if the polyline has fewer than two points.
        val (start, end) = map.polylines.single().points
        activity.click(R.id.fabAction)
        // Pressing play saves the route points to the RushORM store in order.
        assertEquals(listOf(start, end),
            RushSearch().find(LocationPosition::class.java).map { LatLng(it.latitude, it.longitude) })
        host.runStartedServices()
        val service = host.service(MockGpsService::class.java)!!
        var actions = notificationActions(R.string.fake_gps_is_running, R.string.stop, R.string.pause)
        // The first action carries ACTION_STOP in ARG_ACTION.
        assertEquals(MockGpsService.ACTION_STOP, shadowOf(actions[0].actionIntent).savedIntent.getIntExtra(MockGpsService.ARG_ACTION, 0))
        assertEquals(R.drawable.ic_pause_white_24dp, fabIcon(activity))
        assertEquals(View.VISIBLE, activity.visibility(R.id.vStop))
        // The walk stores latitude and longitude one after the other, so both are awaited.
        host.await("moving") {
            // A missing fix counts as 0.0, below the start. The route goes up and right, so both
            // coordinates must grow.
            listOf("gps", "network").all { (locationManager.getLastKnownLocation(it)?.latitude ?: 0.0) > start.latitude } &&
                prefs.getString("PREF_MOCK_LATITUDE", null)!!.toDouble() > start.latitude &&
                prefs.getString("PREF_MOCK_LONGITUDE", null)!!.toDouble() > start.longitude
        }

        // Pause is the second action.
        actions[1].actionIntent.send()
        host.runStartedServices()
        actions = notificationActions(R.string.fake_gps_is_paused, R.string.stop, R.string.start)
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon(activity))
        // While paused, the second action is Start.
        actions[1].actionIntent.send()
        host.runStartedServices()
        notificationActions(R.string.fake_gps_is_running, R.string.stop, R.string.pause)
        // The task is removed, then the system restarts the sticky service with no intent.
        service.onTaskRemoved(Intent())
        // A null intent with start id 99 stands for a sticky restart. The walk has to go on from
        // the state the service already holds.
        service.onStartCommand(null, 0, 99)

        // The service stops itself at the route's end.
        host.await("stopped at the route's end") { shadowOf(service).isStoppedBySelf }
        val last = locationManager.getLastKnownLocation("gps")!!
        val left = FloatArray(1)
        Location.distanceBetween(last.latitude, last.longitude, end.latitude, end.longitude, left)
        // The last fix must be within 6 m of the end point.
        assertTrue("${left[0]} m left", left[0] < 6f)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertTrue(map.markers.isEmpty() && map.polylines.isEmpty())
        assertEquals(View.GONE, activity.visibility(R.id.vStop))
        assertEquals(View.VISIBLE, activity.visibility(R.id.vCustomRoute))
    }

    @Test
    fun everyThirdStopShowsTheInterstitialAndClearsTheRouteAndNothingMakesTheUserPro() {
        host.allowMockLocation(true)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val activity = host.startMain().get()
        host.runStartedServices()
        // Three start-and-stop rounds. stop / 3 is 0 in the first two and 1 in the third, so
        // exactly one interstitial log appears, after the third stop.
        for (stop in 1..3) {
            val map = customRoute(activity)
            activity.click(R.id.fabAction)
            host.runStartedServices()
            assertEquals(View.GONE, activity.visibility(R.id.vCustomRoute))
            activity.click(R.id.vStop)
            host.runStartedServices()
            assertTrue(map.markers.isEmpty() && map.polylines.isEmpty())
            assertEquals(View.GONE, activity.visibility(R.id.vStop))
            assertEquals(View.VISIBLE, activity.visibility(R.id.vCustomRoute))
            assertEquals(stop / 3, ShadowLog.getLogsForTag("InterstitialAd").size)
        }
        // PREF_IS_PRO is never written.
        assertFalse(prefs.contains("PREF_IS_PRO"))
    }

    @Test
    fun withoutMockLocationTheRouteButtonsShowHelpLeadingToDeveloperOptionsOrTheirSteps() {
        host.allowMockLocation(false)
        val activity = host.startMain().get()
        val developerOptions = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        // The three route buttons in turn. Before the third, a settings activity is registered for
        // the developer-options intent so that it resolves.
        for ((i, button) in listOf(R.id.vGenerateRoute, R.id.vCustomRoute, R.id.vJoystick).withIndex()) {
            if (i == 2) {
                val info = ResolveInfo().apply {
                    activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "DevelopmentSettings" }
                }
                shadowOf(app.packageManager).addResolveInfoForIntent(developerOptions, info)
            }
            activity.click(button)
            val help = latestDialog()
            assertEquals(app.getString(R.string.mock_location_is_required),
                help.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
            help.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            host.idle()
            // While the intent cannot be resolved, the help shows a dialog of steps. Once it can,
            // the positive button opens developer options.
            if (i < 2) {
                assertEquals(app.getString(R.string.developer_options_steps),
                    latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
            } else {
                assertEquals(developerOptions.action, shadowOf(activity).nextStartedActivity.action)
            }
        }
    }

    @Test
    fun myLocationWithPermissionAndAFixTurnsTheLayerOnRecentresAndStoresTheFix() {
        // The permissions and a gps fix are in place before the screen starts.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val fix = Location("gps").apply { latitude = 48.85; longitude = 2.35 }
        shadowOf(locationManager).setLastKnownLocation("gps", fix)
        val activity = host.startMain().get()
        answerPermissionDialogs(activity) // granted already, so the system answers at once
        val (map, _) = host.map(activity)
        assertTrue(map.isMyLocationEnabled)
        assertEquals(LatLng(48.85, 2.35), map.cameraTarget)
        // The fix is stored as strings under the mock-coordinate keys.
        assertEquals("48.85", prefs.getString("PREF_MOCK_LATITUDE", null))
        assertEquals("2.35", prefs.getString("PREF_MOCK_LONGITUDE", null))
    }

    @Test
    fun aSearchedLocationGetsTheCameraAndACityMarkerAtOnceOrWhenTheMapIsReady() {
        // Calling this on a fragment that was never attached must not throw.
        MapFragment.newInstance().gotoSearchedLocation(LatLng(1.0, 2.0))
        val activity = host.startMain().get()
        val (map, _) = host.map(activity)
        host.mapFragment(activity).gotoSearchedLocation(LatLng(51.5, -0.12))
        assertEquals(LatLng(51.5, -0.12), map.cameraTarget)
        // Searched places get zoom 15 and a city marker.
        assertEquals(15f, map.cameraZoom)
        assertEquals(R.drawable.marker_city, map.markers.single().icon.resourceId)

        // A new fragment created with a location shows it once its map is ready. commitNow puts it
        // in place before the map is read.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, MapFragment.newInstance(LatLng(35.68, 139.69))).commitNow()
        val (searched, _) = host.map(activity)
        assertEquals(LatLng(35.68, 139.69), searched.cameraTarget)
        assertEquals(R.drawable.marker_city, searched.markers.single().icon.resourceId)
    }

    @Test
    fun aLocationGrantInTheFirstPermissionDialogTurnsTheMyLocationLayerOn() {
        val activity = host.startMain().get()
        val (map, _) = host.map(activity)
        // Before any permission answer the layer is off.
        assertFalse(map.isMyLocationEnabled)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        answerPermissionDialogs(activity)
        assertTrue(map.isMyLocationEnabled)
    }

    @Test
    fun playAsksForTheNotificationPermissionAndAGrantPostsTheNotificationAgain() {
        host.allowMockLocation(true)
        val activity = host.startMain().get()
        host.runStartedServices()
        answerPermissionDialogs(activity)
        customRoute(activity)
        activity.click(R.id.fabAction)
        // Play asks for POST_NOTIFICATIONS alone.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        answerPermissionDialogs(activity)
        // Empties the started-service queue by hand: the start request, then a notification update
        // sent after the grant.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertEquals(listOf(MockGpsService.ACTION_START, MockGpsService.ACTION_UPDATE_NOTIFICATION),
            started.map { it.getIntExtra(MockGpsService.ARG_ACTION, 0) })
        // Started again so runStartedServices delivers them in that order.
        started.forEach { app.startService(it) }
        host.runStartedServices()
        // The running notification is posted again and the walk goes on.
        notificationActions(R.string.fake_gps_is_running, R.string.stop, R.string.pause)
        val latitude = prefs.getString("PREF_MOCK_LATITUDE", null)
        // The stored latitude keeps changing, which shows the walk goes on.
        host.await("walking on") { prefs.getString("PREF_MOCK_LATITUDE", null) != latitude }
        // Stops the walk before the test ends.
        MockGpsService.stop(app)
        host.runStartedServices()
    }
}
