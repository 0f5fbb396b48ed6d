/*
 * Plays the device and the user for Robolectric tests. It sets the mock-location app-op, runs the
 * main looper, polls for work on other threads, and sends simple taps. It runs the services the
 * app asked to start, keeping one controller per class and passing each start intent to it. It
 * also finds the map fragment, its GoogleMap and the map view inside MainActivity. TestProviders
 * shadows LocationManager: a test-provider location becomes that provider's last known location,
 * and each removed provider is recorded.
 */
package com.zenletia.fakegpslocation

import android.app.AppOpsManager
import android.app.Service
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.zenletia.fakegpslocation.ui.MainActivity
import com.zenletia.fakegpslocation.ui.fragments.MapFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLocationManager
import java.util.Vector

/** Does the host's part for the tests: settings a user would set, started services, taps. */
class Host {
    val app = RuntimeEnvironment.getApplication()
    private val services = HashMap<String, ServiceController<out Service>>()

    fun allowMockLocation(allowed: Boolean) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // MODE_ERRORED is one of the modes that LocationUtils.isMockLocationEnabled reads as not
        // allowed, because it accepts only MODE_ALLOWED.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for work on other threads (timers, requests), running the main looper meanwhile. */
    fun await(what: String, done: () -> Boolean) {
        // The limit is 20 seconds of wall time. Each pass sleeps 10 ms so other threads can work,
        // then idles the main looper so the results they posted arrive.
        val deadline = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            Thread.sleep(10)
            idle()
        }
    }

    /** Runs the services the app started, one instance a class as Android keeps them. */
    fun runStartedServices() {
        while (true) {
            // nextStartedService removes each intent from the queue, so each one is handled once.
            // The loop also picks up services started while earlier ones were being handled.
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            // Every start uses flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
            // A service that called stopSelf is destroyed and dropped, so the next start creates a
            // new instance.
            if (shadowOf(controller.get()).isStoppedBySelf) {
                services.remove(name)?.destroy()
            }
            idle()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Service> service(type: Class<T>): T? = services[type.name]?.get() as T?

    fun startMain(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun mapFragment(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()

    /** The GoogleMap and its view inside the map screen. */
    fun map(activity: MainActivity): Pair<GoogleMap, View> {
        // The map is a child SupportMapFragment under the id map.
        val support = mapFragment(activity).childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        var map: GoogleMap? = null
        // The callback runs on the main looper. idle lets it fire before map is read, so map!!
        // throws only if the map never became ready.
        support.getMapAsync { map = it }
        idle()
        return Pair(map!!, support.requireView())
    }

    fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down and up land at the same point, 50 ms apart, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }
}

/** Android's mock-location test providers, which Robolectric's LocationManager lacks: a location set on one is its last known location. */
@Implements(LocationManager::class)
class TestProviders : ShadowLocationManager() {
    /**
     * Provider names in the order they were removed. JoystickTest expects gps, then network.
     */
    val removed = Vector<String>()

    @Implementation
    protected fun setTestProviderLocation(provider: String, location: Location) = setLastKnownLocation(provider, location)

    @Implementation
    protected fun removeTestProvider(provider: String) {
        removed += provider
        // After removal the provider reports no last known location.
        setLastKnownLocation(provider, null)
    }
}
