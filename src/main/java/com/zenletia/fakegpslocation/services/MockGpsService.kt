/*
 * A started service that walks a mock position along a list of route points and switches between
 * start, pause and stop on integer action codes sent in an intent extra. onStartCommand reads the
 * code, or the last state saved in preferences when the code is absent, and dispatches it through
 * handleByState. Start and pause save the state, rebuild the notification with buttons that send
 * new codes back into this service, and broadcast the change on packageName +
 * ".ACTION_CHANGE_GPS_MOCK". Each onTimeUpdate moves the mock position one step toward the next
 * point and saves the route indices in preferences, so they survive restarts. Stop resets those
 * indices and ends the service.
 */
package com.zenletia.fakegpslocation.services

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.instrumentation.LocationUtils
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.models.LocationPosition

class MockGpsService : BaseGpsService() {
    /**
     * Returned to every client that binds; GpsBinder declares no members of its own.
     */
    private val binder = GpsBinder()

    init {
        Log.d(TAG, "MockGpsService()")
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate()")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand()")
        // The timer is halted before every command. Only the start path turns it back on, whether
        // called directly or through updateNotification, so pause, stop and remove commands leave
        // the walk halted.
        stopTimer()
        // A null intent, which START_STICKY restarts deliver, or a missing extra gives 0, and the
        // saved state is replayed. For example, if the process is killed while state 22 is saved,
        // the walk resumes on restart.
        val state = intent?.getIntExtra(ARG_ACTION, 0) ?: 0

        if (state == 0) {
            handleByState(PreferencesUtils.getLastState(this))
        } else {
            handleByState(state)
        }

        return Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        stopTimer()
        Log.i(TAG, "onTaskRemoved()")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy()")
    }


    /**
     * Codes other than the five constants fall through and do nothing.
     */
    private fun handleByState(state: Int) {
        Log.d(TAG, "handleByState(): $state")

        when (state) {
            ACTION_START -> {
                Log.d(TAG, "handleByState(): ACTION_START")

                playMockGps()
            }
            ACTION_PAUSE -> {
                Log.d(TAG, "handleByState(): ACTION_PAUSE")

                pauseMockGps()
            }
            ACTION_STOP -> {
                Log.d(TAG, "handleByState(): ACTION_STOP")

                stopMockGps()
            }
            ACTION_UPDATE_NOTIFICATION -> {
                Log.d(TAG, "handleByState(): ACTION_UPDATE_NOTIFICATION")

                updateNotification()
            }
            // Unlike the other branches, this one leaves the saved state and the notification
            // unchanged.
            ACTION_REMOVE_FAKE_LOCATION -> {
                removeFakeProviders()
            }
        }
    }

    /**
     * Preferences are reset before the broadcast goes out, so anything that reads them on
     * receiving it already sees index 0 and the stop state. stopSelf runs last, after the
     * notification and timer are gone.
     */
    private fun stopMockGps() {
        Log.d(TAG, "stopMockGps()")
        val context = this

        PreferencesUtils.putBoolean(context, "PREF_SERVICE_GPS_FINISH", true)
        PreferencesUtils.setLastState(context, ACTION_STOP)
        PreferencesUtils.setIndexTravel(context, 0)
        PreferencesUtils.setIndexPosition(context, 0)
        LocationPosition.clear()

        hideNotification()
        stopTimer()

        val intent = Intent(packageName + ".ACTION_CHANGE_GPS_MOCK")
        intent.putExtra(ARG_ACTION, ACTION_STOP)
        this.sendBroadcast(intent)

        stopSelf()
    }

    private fun playMockGps() {
        Log.d(TAG, "playMockGps()")
        val context = this

        PreferencesUtils.setLastState(context, ACTION_START)

        var notificationBuilder = getNotificationBuilder()

        // - Añadir botones --------------------------------------------------------------
        var intent = Intent(context, MockGpsService::class.java)
        intent.putExtra(ARG_ACTION, ACTION_STOP)
        // The action code doubles as the PendingIntent request code. Android does not compare
        // extras when matching PendingIntents, so without distinct request codes the Stop and
        // Pause buttons would share one PendingIntent.
        var pending = PendingIntent.getService(context, ACTION_STOP, intent, PendingIntent.FLAG_IMMUTABLE)
        notificationBuilder = notificationBuilder.addAction(android.R.drawable.ic_delete, getString(R.string.stop), pending)

        intent = Intent(context, MockGpsService::class.java)
        intent.putExtra(ARG_ACTION, ACTION_PAUSE)
        pending = PendingIntent.getService(context, ACTION_PAUSE, intent, PendingIntent.FLAG_IMMUTABLE)

        notificationBuilder = notificationBuilder.setContentTitle(getString(R.string.fake_gps_is_running))
        notificationBuilder = notificationBuilder.addAction(android.R.drawable.ic_media_pause, getString(R.string.pause), pending)
        // --------------------------------------------------------------------------------------------

        val intentUpdate = Intent(packageName + ".ACTION_CHANGE_GPS_MOCK")
        intentUpdate.putExtra(ARG_ACTION, ACTION_START)
        this.sendBroadcast(intentUpdate)

        // The notification is rebuilt from scratch on every call, so it carries only the two
        // buttons added here.
        startTimer()
        showNotification(notificationBuilder)
    }

    /**
     * This mirrors playMockGps but offers Stop and Play buttons. The route indices are kept, so a
     * later start resumes on the same leg.
     */
    private fun pauseMockGps() {
        val context = this

        PreferencesUtils.setLastState(context, ACTION_PAUSE)
        var notificationBuilder = getNotificationBuilder()

        // - Añadir botones --------------------------------------------------------------
        var intent = Intent(context, MockGpsService::class.java)
        intent.putExtra(ARG_ACTION, ACTION_STOP)
        var pending = PendingIntent.getService(context, ACTION_STOP, intent, PendingIntent.FLAG_IMMUTABLE)
        notificationBuilder = notificationBuilder.addAction(android.R.drawable.ic_delete, getString(R.string.stop), pending)

        intent = Intent(context, MockGpsService::class.java)
        intent.putExtra(ARG_ACTION, ACTION_START)
        pending = PendingIntent.getService(context, ACTION_START, intent, PendingIntent.FLAG_IMMUTABLE)

        notificationBuilder = notificationBuilder.setContentTitle(getString(R.string.fake_gps_is_paused))
        notificationBuilder = notificationBuilder.addAction(android.R.drawable.ic_media_play, getString(R.string.start), pending)
        // --------------------------------------------------------------------------------------------

        val intentUpdate = Intent(packageName + ".ACTION_CHANGE_GPS_MOCK")
        intentUpdate.putExtra(ARG_ACTION, ACTION_PAUSE)
        this.sendBroadcast(intentUpdate)

        stopTimer()
        showNotification(notificationBuilder)
    }

    private fun updateNotification() {
        // Posts the saved state's notification again, now that it may show; this also restarts
        // the walk that onStartCommand stopped.
        val state = PreferencesUtils.getLastState(this)
        // If the saved state is stop or anything else, nothing is posted, and the timer stays
        // halted from onStartCommand.
        if (state == ACTION_START || state == ACTION_PAUSE) {
            handleByState(state)
        }
    }


    /* Llamado cada X tiempo */
    override fun onTimeUpdate(positions: List<LocationPosition>) {
        super.onTimeUpdate(positions)
        val context = this

        var indexTravel = PreferencesUtils.getIndexTravel(context)
        // indexTravel is the leg's start point in positions. indexPosition counts the steps taken
        // within that leg and goes back to 0 when a leg completes.
        var indexPosition = PreferencesUtils.getIndexPosition(context)
        Log.d(TAG, "Index Travel: $indexTravel, IndexPosition: $indexPosition")

        // If no preference matches, rangeDistance keeps its previous value.
        val velocitySelected = PreferencesUtils.getString(context, "PREF_VELOCITY_SELECTED")

        when(velocitySelected) {
            "PREF_SLOW_VELOCITY" -> {
                rangeDistance = PreferencesUtils.getIntegerValue(this, "PREF_SLOW_VELOCITY")
            }
            "PREF_FAST_VELOCITY" -> {
                rangeDistance = PreferencesUtils.getIntegerValue(this, "PREF_FAST_VELOCITY")
            }
            "PREF_NORMAL_VELOCITY" -> {
                rangeDistance = PreferencesUtils.getIntegerValue(this, "PREF_NORMAL_VELOCITY")
            }
        }

        val nextIndexTravel = (indexTravel + 1)
        // The walk ends once indexTravel is the last point. With three points, the legs are 0→1
        // and 1→2, and when indexTravel reaches 2, next is 3, which is not less than 3. A list of
        // zero or one point stops on the first tick.
        if(nextIndexTravel < positions.size) {
            val positionIni = positions[indexTravel]
            val positionEnd = positions[nextIndexTravel]
            val mockPosition = PreferencesUtils.getLastMockPosition(context)

            // This overwrites the list element itself. Each step is measured from the current mock
            // position rather than from the route point.
            positionIni.latitude = mockPosition.latitude
            positionIni.longitude = mockPosition.longitude

            val distance = LocationUtils.distanceBetween(positionIni, positionEnd)
            val separatePositions = distance / rangeDistance
            // Each step covers about half of rangeDistance. For a distance of 100 and
            // rangeDistance 10, separatePositions is 10 and the position moves 0.05 of the
            // remaining delta, about 5. The next tick measures about 95 and again moves about 5.
            val increLatitude = (positionEnd.latitude - positionIni.latitude) * 0.5 / separatePositions
            val increLongitude = (positionEnd.longitude - positionIni.longitude) * 0.5 / separatePositions

            val nextLatitude =  positionIni.latitude + increLatitude
            val nextLongitude = positionIni.longitude + increLongitude
            PreferencesUtils.setMockPosition(context, nextLatitude, nextLongitude)

            val totalDistance = LocationUtils.distanceBetween(LocationPosition(nextLatitude, nextLongitude), positionEnd)

            Log.d(TAG, "distance: $distance   ---    $separatePositions   ----   $totalDistance")

            // If distance is higher that accepted
            if(separatePositions > 1) {
                indexPosition++
            } else {
                indexPosition = 0
                indexTravel = nextIndexTravel
            }

            PreferencesUtils.setIndexTravel(context, indexTravel)
            PreferencesUtils.setIndexPosition(context, indexPosition)

            val intentUpdate = Intent(packageName + ".ACTION_CHANGE_GPS_MOCK")
            intentUpdate.putExtra(ARG_ACTION, ACTION_START)
            // ACTION_START is broadcast after every step, so listeners hear of each move as well
            // as of the initial start.
            this.sendBroadcast(intentUpdate)
        } else {
            Log.d(TAG, "Finished travel")
            // Reaching the end runs the full stop path: indices are reset, the notification is
            // hidden and the service stops.
            stopMockGps()
        }
    }


    inner class GpsBinder : Binder() {

    }

    companion object {
        private const val TAG = "MockGpsService"

        /**
         * This is the extra key read by onStartCommand. The codes below must be non-zero and
         * distinct, because 0 means "replay the saved state" and each code is also used as a
         * PendingIntent request code.
         */
        const val ARG_ACTION = "ARG_ACTION_GPS_SERVICE"

        const val ACTION_START = 22
        const val ACTION_PAUSE = 33
        const val ACTION_STOP = 44
        const val ACTION_UPDATE_NOTIFICATION = 55
        const val ACTION_REMOVE_FAKE_LOCATION = 11

        /**
         * No action extra is sent, so the service replays whatever state was last saved.
         */
        fun launch(context: Context) {
            val intent = Intent(context, MockGpsService::class.java)
            context.startService(intent)
        }

        fun play(context: Context) {
            val intent = Intent(context, MockGpsService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_START)
            context.startService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, MockGpsService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_STOP)
            context.startService(intent)
        }

        fun pause(context: Context) {
            val intent = Intent(context, MockGpsService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_PAUSE)
            context.startService(intent)
        }

        fun updateNotification(context: Context) {
            val intent = Intent(context, MockGpsService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_UPDATE_NOTIFICATION)
            context.startService(intent)
        }

        /**
         * This only asks the service to run removeFakeProviders, without changing the saved state.
         */
        fun removeFakeLocation(context: Context) {
            val intent = Intent(context, MockGpsService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_REMOVE_FAKE_LOCATION)
            context.startService(intent)
        }
    }
}
