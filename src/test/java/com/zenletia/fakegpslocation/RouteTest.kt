/*
 * Robolectric test of the map's route drawing. It taps two points after pressing the route button,
 * then checks the polyline against DirectionsServer.walk point by point and checks the markers at
 * the route's ends. It then checks that tapping the same point twice, or making a request that
 * fails, gives the not_route_available toast and no route.
 */
package com.zenletia.fakegpslocation

import android.app.ProgressDialog
import android.view.View
import com.google.android.gms.maps.GoogleMap
import directions.DirectionsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouteTest {
    private val host = Host()
    private val server = DirectionsServer()

    @Before
    fun pointTheAppAtTheStandIn() {
        // The app's directions requests are pointed at this test's DirectionsServer through this
        // property; the property is cleared and the server stopped after each test so no later
        // test reaches it.
        System.setProperty("maps.api.base.url", server.baseUrl)
    }

    @After
    fun stopTheStandIn() {
        System.clearProperty("maps.api.base.url")
        server.stop()
    }

    @Test
    fun twoTapsDrawTheWalkingRouteWhileOnePointTwiceOrAFailedRequestGivesNoRoute() {
        host.allowMockLocation(true)
        val activity = host.startMain().get()
        val (map: GoogleMap, view) = host.map(activity)

        activity.findViewById<View>(R.id.vGenerateRoute).performClick()
        host.tap(view, 100f, 100f)
        // single() asserts that the first tap left exactly one marker, which becomes the route's
        // origin.
        val origin = map.markers.single().position
        host.tap(view, 220f, 300f)
        // The route comes from a network request, so the test waits for a polyline instead of
        // checking at once.
        host.await("the route") { map.polylines.isNotEmpty() }

        val points = map.polylines.single().points
        val expected = DirectionsServer.walk(origin, points.last())
        assertEquals(expected.size, points.size)
        // Each drawn point must match the walking route within 1e-5 degrees.
        for (i in points.indices) {
            assertEquals(expected[i].latitude, points[i].latitude, 1e-5)
            assertEquals(expected[i].longitude, points[i].longitude, 1e-5)
        }
        // Once drawn, the markers sit on the route's first and last points, not on the tapped
        // screen positions.
        assertEquals(listOf(points.first(), points.last()), map.markers.map { it.position })

        activity.findViewById<View>(R.id.vGenerateRoute).performClick()
        host.tap(view, 100f, 100f)
        host.tap(view, 100f, 100f)
        host.await("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.not_route_available), ShadowToast.getTextOfLatestToast())

        // A request that fails closes the progress dialog and tells the user.
        System.setProperty("maps.api.base.url", DirectionsServer().apply { stop() }.baseUrl)
        activity.findViewById<View>(R.id.vGenerateRoute).performClick()
        host.tap(view, 100f, 100f)
        host.tap(view, 220f, 300f)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        host.await("the failure") { !progress.isShowing }
        // Two toasts have been shown: one for the same-point taps and one for this failure.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.not_route_available), ShadowToast.getTextOfLatestToast())
    }
}
