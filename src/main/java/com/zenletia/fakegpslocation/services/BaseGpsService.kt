/*
 * Base Android service that feeds a coordinate taken from preferences into the GPS and network
 * test providers of LocationManager. startTimer runs two timers. One fires every 250 ms and calls
 * onTimeUpdate with the stored LocationPosition rows; it does nothing here and is meant for
 * subclasses. The other reads the target latitude and longitude and posts them through
 * mockLocation at an interval from preferences, never shorter than 10 ms. mockLocation registers
 * the providers, builds a Location whose accuracy and altitude are redrawn at most every 3
 * seconds, and stores the posted point as the last mock position. stopTimer cancels both timers,
 * and removeFakeProviders unregisters the providers.
 */
package com.zenletia.fakegpslocation.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.location.provider.ProviderProperties
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.instrumentation.LocationUtils
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.models.LocationPosition
import com.zenletia.fakegpslocation.ui.MainActivity

import java.util.Timer
import java.util.TimerTask

open class BaseGpsService : Service() {

    companion object {
        private const val TAG = "BaseGpsService"
        private const val NOTIFICATION_ID = 4343
    }

    /**
     * Each timer and task pair is created in startTimer and set back to null in stopTimer, so a
     * non-null value means that loop is running.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var timerSetMock: Timer? = null
    private var timerTaskSetMock: TimerTask? = null

    private val period = 250 //milliseconds
    protected var rangeDistance = 1 //meters
    /**
     * lastTime marks the last redraw of accuracy and altitude. lastTimeForPokemon marks the last
     * push in PREF_POKEMON_GO mode.
     */
    private var lastTime = System.currentTimeMillis()
    private var lastTimeForPokemon = System.currentTimeMillis()
    /**
     * A value of 0f means nothing has been drawn yet, which forces a draw for the first location.
     */
    private var currentAccuracy = 0f
    private var currentAltitude = 0f
    private val timeToChangeAccuracy: Long = 3000

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for PendingIntents
     * on Android 12 and later. The empty channel ID is replaced in showNotification on Android O
     * and later.
     */
    protected fun getNotificationBuilder(): NotificationCompat.Builder {
        val resultIntent = Intent(this, MainActivity::class.java)
        val resultPendingIntent = PendingIntent.getActivity(
            this,
            0 /* Request code */,
            resultIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, "")
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setSmallIcon(R.drawable.ic_stat_icon)
            .setVibrate(longArrayOf(0, 100))
            .setContentIntent(resultPendingIntent)
            .setOngoing(true)
    }

    /**
     * Returns silently with only a log entry if the mock-location setting is off or there is no
     * LocationManager. The providers are added again on every call. One Location object is posted
     * to both providers, and setTestProviderLocation relabels its provider before each post.
     */
    protected fun mockLocation(latitude: Double, longitude: Double) {
        if (!LocationUtils.isMockLocationEnabled(this)) {
            Log.e(TAG, "Settings mock application is not active")
            return
        }
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (lm == null) {
            Log.e(TAG, "LocationManager is null")
            return
        }
        addTestProvider(lm, LocationManager.GPS_PROVIDER)
        addTestProvider(lm, LocationManager.NETWORK_PROVIDER)
        val mockGpsLocation = getLocationFromProvider(LocationManager.GPS_PROVIDER, latitude, longitude)
        Log.d(TAG, "Mock: $latitude, $longitude Alt: ${mockGpsLocation.altitude} speed:${mockGpsLocation.speed}")
        setTestProviderLocation(lm, LocationManager.GPS_PROVIDER, mockGpsLocation)
        setTestProviderLocation(lm, LocationManager.NETWORK_PROVIDER, mockGpsLocation)
        PreferencesUtils.setLastMockPosition(this, latitude, longitude)
    }

    /**
     * Only providers that exist on the device are registered. The flags say the provider needs no
     * network, satellite or cell connection, has no monetary cost, and supports altitude, speed
     * and bearing. API 31 and later take ProviderProperties constants, and earlier versions take
     * Criteria constants. Exceptions, such as the one for a provider that is already registered,
     * are printed and swallowed, so repeated calls do not stop the update.
     */
    private fun addTestProvider(lm: LocationManager, provider: String) {
        try {
            if (lm.getProvider(provider) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    lm.addTestProvider(
                        provider, false, false, false,
                        false, true, true, true,
                        ProviderProperties.POWER_USAGE_LOW,
                        ProviderProperties.ACCURACY_FINE
                    )
                } else {
                    @Suppress("DEPRECATION")
                    lm.addTestProvider(
                        provider, false, false, false,
                        false, true, true, true,
                        Criteria.POWER_LOW, Criteria.ACCURACY_FINE
                    )
                }
                lm.setTestProviderEnabled(provider, true)
            }
        } catch (e: Exception) { //if provider exists throws exception
            e.printStackTrace()
        }
    }

    /**
     * The timestamp is the current wall-clock and elapsed-realtime time. Example: with lastTime at
     * 10,000 ms, a call at 12,999 keeps the old values, and a call at 13,000 gives a difference of
     * 3000, which is at least 3000, so it redraws. Any drawn value of exactly 0f also causes a
     * redraw on the next call. Vertical accuracy is fixed at 50 m on Android O and later, and
     * speed is fixed at 5 m/s.
     */
    private fun getLocationFromProvider(provider: String, latitude: Double, longitude: Double): Location {
        val newLoc = Location(provider)
        newLoc.latitude = latitude
        newLoc.longitude = longitude
        newLoc.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        //load random accuracy every timeToChangeAccuracy, start to apply accuracy immediately
        if (currentAccuracy == 0f || currentAltitude == 0f || System.currentTimeMillis() - lastTime >= timeToChangeAccuracy) {
            lastTime = System.currentTimeMillis()
            currentAccuracy = PreferencesUtils.getRandomAccuracy(this)
            currentAltitude = PreferencesUtils.getRandomAltitude(this)
            Log.d(
                TAG,
                "change accuracy after " + (timeToChangeAccuracy / 1000).toInt() + " seconds to " + currentAccuracy
            )
        }
        newLoc.accuracy = currentAccuracy
        newLoc.altitude = currentAltitude.toDouble()
        newLoc.time = System.currentTimeMillis()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newLoc.verticalAccuracyMeters = 50f
        }
        newLoc.speed = 5f
        return newLoc
    }

    /**
     * This changes the provider of the shared Location object, so the network post carries the
     * network provider name.
     */
    private fun setTestProviderLocation(lm: LocationManager, provider: String, loc: Location) {
        try {
            loc.provider = provider
            lm.setTestProviderLocation(provider, loc)
        } catch (e: Exception) { // if provider does not exits
            e.printStackTrace()
        }
    }

    /**
     * The PREF_POKEMON_GO branch calls this before each push, so the providers are removed and
     * then re-created by mockLocation.
     */
    protected fun removeFakeProviders() {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (lm == null) {
            Log.e(TAG, "LocationManager is null")
            return
        }
        removeFakeLocationFromProvider(lm, LocationManager.GPS_PROVIDER)
        removeFakeLocationFromProvider(lm, LocationManager.NETWORK_PROVIDER)
    }

    private fun removeFakeLocationFromProvider(lm: LocationManager, provider: String) {
        try {
            if (lm.getProvider(provider) != null) {
                Log.i(TAG, "Remove fake Provider: $provider")
                lm.clearTestProviderLocation(provider)
                lm.removeTestProvider(provider)
            }
        } catch (e: Exception) { // if provider does not exits
            e.printStackTrace()
        }
    }

    /**
     * On Android O and later, channel "1" is created on every call, and creating an existing
     * channel again is allowed. Posting under the fixed NOTIFICATION_ID replaces any earlier
     * notification, and hideNotification cancels that same ID.
     */
    protected fun showNotification(notificationBuilder: NotificationCompat.Builder) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = "1"
                val channel = NotificationChannel(
                    channelId,
                    "default",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
                notificationBuilder.setChannelId(channelId)
            }
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        } else {
            Log.e(TAG, "System cant notification manager")
        }
    }

    protected fun hideNotification() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID)
        } else {
            Log.e(TAG, "System cant notification manager")
        }
    }

    protected fun startTimer() {
        // Timers from an earlier start are cancelled, so a repeated start never runs two pairs.
        stopTimer()
        // The positions are loaded once, on the calling thread. Rows added later are not seen
        // until startTimer runs again.
        val positions = RushSearch()
            .find(LocationPosition::class.java)
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                onTimeUpdate(positions)
            }
        }
        // The first run is immediate, and later runs follow every 250 ms on the timer's own
        // background thread.
        timer?.schedule(timerTask!!, 0, period.toLong())

        timerSetMock = Timer()
        timerTaskSetMock = object : TimerTask() {
            override fun run() {
                // The coordinates are read on every tick, so a changed target takes effect without
                // restarting the timer.
                val latitude: Double = PreferencesUtils.getDouble(this@BaseGpsService, "PREF_MOCK_LATITUDE")
                val longitude: Double = PreferencesUtils.getDouble(this@BaseGpsService, "PREF_MOCK_LONGITUDE")
                val lastPosition = PreferencesUtils.getLastMockPosition(this@BaseGpsService)
                // In this mode a push happens only when the target differs from the last mocked
                // point, or when auto-update is on and the interval has passed. Example: an
                // interval of 5 gives 5000 ms, so a last push at 20,000 and a tick at 24,000 give
                // 4000, which is less than 5000, and the tick is skipped.
                if (PreferencesUtils.getBoolean(this@BaseGpsService, "PREF_POKEMON_GO")) {
                    if (lastPosition.latitude == latitude && lastPosition.longitude == longitude) {
                        // The location has not changed
                        if (!PreferencesUtils.getBoolean(this@BaseGpsService, "PREF_POKEMON_GO_AUTO_UPDATE") ||
                            System.currentTimeMillis() - lastTimeForPokemon < PreferencesUtils.getIntegerValue(this@BaseGpsService, "PREF_POKEMON_GO_INTERVAL") * 1000
                        ) {
                            // Do nothing
                            return
                        }
                    }
                    Log.d(TAG, "setFakePokemon after: " + (System.currentTimeMillis() - lastTimeForPokemon))
                    removeFakeProviders()
                    mockLocation(latitude, longitude)
                    lastTimeForPokemon = System.currentTimeMillis()
                } else {
                    // Outside that mode, every tick posts the location.
                    mockLocation(latitude, longitude)
                }
            }
        }
        // The interval is clamped to at least 10 ms, so a stored value of 0 becomes 10.
        var time = PreferencesUtils.getIntegerValue(this@BaseGpsService, "PREF_UPDATE_LOCATION_TIME")
        if (time < 10) {
            time = 10
        }
        timerSetMock?.schedule(timerTaskSetMock!!, 0, time.toLong())
    }

    /**
     * Cancelling a Timer ends its thread. This does not remove the providers or hide the
     * notification.
     */
    protected fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
        if (timerSetMock != null) {
            timerSetMock!!.cancel()
            timerSetMock = null
        }
        if (timerTaskSetMock != null) {
            timerTaskSetMock!!.cancel()
            timerTaskSetMock = null
        }
    }

    /**
     * Called from the timer thread every 250 ms with the list loaded in startTimer. The base
     * version does nothing.
     */
    protected open fun onTimeUpdate(positions: List<LocationPosition>) {}
}
