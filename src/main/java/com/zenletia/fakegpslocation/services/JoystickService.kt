/*
 * Shows a draggable floating joystick over other apps and turns stick input into a moving mock
 * position saved in preferences. Each start command carries an integer action in ARG_ACTION, and
 * handleByState routes it to building the overlay, stopping, removing providers or replaying the
 * last fake point. While the stick is held, onButtonPress keeps `pressed` and `deg` set, and every
 * onTimeUpdate call steps the saved joystick point in that direction by the chosen velocity. The
 * velocity buttons, onClick and onTimeUpdate share state only through the "PREF_VELOCITY_SELECTED"
 * preference string.
 */
package com.zenletia.fakegpslocation.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.models.LocationPosition
import com.zenletia.fakegpslocation.ui.LoaderActivity
import com.zenletia.fakegpslocation.ui.MainActivity
import com.zenletia.fakegpslocation.ui.joystick.AnalogPad
import com.zenletia.fakegpslocation.ui.joystick.JoystickController

/**
 * Runs as a started service only, because onBind returns null, and it is its own click listener
 * and joystick listener, so every overlay control reports back to this instance.
 */
class JoystickService : BaseGpsService(), View.OnClickListener, JoystickController.JoystickListener {
    /**
     * Velocity buttons, looked up in createUI after the overlay is inflated; they stay null until
     * then, which is why setActiveView uses safe calls.
     */
    private var vSlow: ImageView? = null
    private var vMedium: ImageView? = null
    private var vFast: ImageView? = null
    /**
     * Set in createUI and used again by the drag listener and onDestroy; onDestroy dereferences it
     * whenever mFloatingView is non-null.
     */
    var mWindowManager: WindowManager? = null
    var mFloatingView: View? = null

    /**
     * Builds and attaches the overlay, wires its controls, restores the saved velocity and posts
     * the running notification with a stop action; handleByState calls it on each
     * ACTION_START_JOYSTICK.
     */
    private fun createUI() {
        val context = this
        // A repeated start replaces the overlay, so onDestroy still finds the only one.
        if (mFloatingView != null) mWindowManager!!.removeView(mFloatingView)
        // The null parent means the layout gets no parent params, so the WindowManager params set
        // below decide the overlay's size and position.
        mFloatingView = LayoutInflater.from(context).inflate(R.layout.joystick, null)
        //Overlay window parameters
        val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on, and
            // TYPE_PHONE is used before it; FLAG_NOT_FOCUSABLE keeps key input going to the app
            // underneath.
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        } else {
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        }

        //Specify the view position
        params.gravity = Gravity.TOP or Gravity.START
        mFloatingView!!.findViewById<View>(R.id.vClose).setOnClickListener(this)
        val vSettings = mFloatingView!!.findViewById<ImageView>(R.id.vSettings)
        vSettings.setOnClickListener(this)
        // With "PREF_POKEMON_GO" set, the settings button shows the update-interval icon, and
        // onClick opens a different screen for it.
        val isForPokemonGo = PreferencesUtils.getBoolean(context, "PREF_POKEMON_GO")
        if (isForPokemonGo) {
            vSettings.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_update_interval))
        } else {
            vSettings.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_settings))
        }
        vSettings.setColorFilter(
            ContextCompat.getColor(context, R.color.bottom_velocity),
            PorterDuff.Mode.SRC_IN
        )
        // The pad receives this service, which implements JoystickController.JoystickListener, so
        // the stick's presses reach onButtonPress and onButtonUnPress.
        AnalogPad(context, this, mFloatingView!!.findViewById<View>(R.id.analog_pad))
        val viewRoot = mFloatingView!!.findViewById<View>(R.id.root_container)

        //Initially view will be added at the right edge, slightly above the middle
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        if (mWindowManager != null) {
            var width = 0
            var height = 0
            // From Android R the window bounds come from currentWindowMetrics; older versions read
            // the deprecated default display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = mWindowManager!!.currentWindowMetrics
                width = windowMetrics.bounds.width()
                height = windowMetrics.bounds.height()
            } else {
                val display = mWindowManager!!.defaultDisplay
                width = display.width
                height = display.height
            }
            // Puts the overlay's left edge one control width in from the right edge of the screen.
            params.x = width - resources.getDimension(R.dimen.joystick_control_with).toInt()
            // Integer math: a 2340-pixel-high screen gives 2340 * 4 / 9 = 1040.
            params.y = height * 4 /9
            //Add the view to the window
            mFloatingView!!.layoutParams = params
            mWindowManager!!.addView(mFloatingView, params)
        } else {
            Log.e(TAG, "Windows Manager is null")
        }

        //Drag and move the joystick using user's touch action.
        viewRoot.setOnTouchListener(object : View.OnTouchListener {
            // Window position and finger position at ACTION_DOWN; each move is measured against
            // these, not against the previous move event.
            private var initialX = 0
            private var initialY = 0
            private var initialTouchX = 0f
            private var initialTouchY = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {

                        //remember the initial position.
                        initialX = params.x
                        initialY = params.y

                        //get the touch location
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {

                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (event.rawX - initialTouchX).toInt()
                        // Example: params.x is 800, the finger goes down at rawX 900 and moves to
                        // 850, so x becomes 800 + (850 - 900) = 750.
                        params.y = initialY + (event.rawY - initialTouchY).toInt()

                        //Update the layout with new X & Y coordinate
                        mWindowManager!!.updateViewLayout(mFloatingView, params)
                        return true
                    }
                }
                // Other actions such as ACTION_UP are not consumed.
                return false
            }
        })
        vSlow = mFloatingView!!.findViewById(R.id.vSlow)
        vMedium = mFloatingView!!.findViewById(R.id.vMedium)
        vFast = mFloatingView!!.findViewById(R.id.vFast)
        vSlow!!.setOnClickListener(this)
        vMedium!!.setOnClickListener(this)
        vFast!!.setOnClickListener(this)

        // callOnClick runs onClick, which highlights the saved speed button and writes the same
        // value back. An absent or unknown value leaves every button unhighlighted, and
        // onTimeUpdate then uses its default step.
        val velocitySelected = PreferencesUtils.getString(context, "PREF_VELOCITY_SELECTED")
        if(velocitySelected != null) {
            when(velocitySelected) {
                "PREF_SLOW_VELOCITY" -> vSlow!!.callOnClick()
                "PREF_NORMAL_VELOCITY" -> vMedium!!.callOnClick()
                "PREF_FAST_VELOCITY" -> vFast!!.callOnClick()
            }
        }

        val builder = getNotificationBuilder()
        builder.setContentTitle(getString(R.string.fake_gps_joystick_is_running))
        // Announces the start as a broadcast whose action is the package name plus
        // ".ACTION_CHANGE_GPS_MOCK"; stopService sends the matching stop action.
        val intentAction = packageName + ".ACTION_CHANGE_GPS_MOCK"
        val intentSwitchJoystick = Intent(intentAction)
        intentSwitchJoystick.putExtra(JoystickService.ARG_ACTION, JoystickService.ACTION_START_JOYSTICK)
        sendBroadcast(intentSwitchJoystick)
        // notification
        val intent = Intent(context, JoystickService::class.java)
        intent.putExtra(JoystickService.ARG_ACTION, JoystickService.ACTION_STOP_JOYSTICK)
        // The stop action's value doubles as the request code, and FLAG_IMMUTABLE stops the extra
        // from being changed by whoever fires the notification action.
        val piStopJoystick = PendingIntent.getService(
            context,
            JoystickService.ACTION_STOP_JOYSTICK,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        builder.addAction(
            android.R.drawable.ic_delete,
            getString(R.string.stop),
            piStopJoystick
        )
        showNotification(builder)
    }

    /**
     * An intent with no ARG_ACTION reads as 0, and so does a null intent when START_STICKY
     * recreates the service after it was killed. In both cases the action saved by
     * PreferencesUtils.setLastStateJoystick is replayed instead. For this reason none of the
     * action constants may be 0.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand()")
        var action = 0
        if(intent != null) {
            action = intent.getIntExtra(ARG_ACTION, 0)
        }
        if(action == 0) {
            val lastState = PreferencesUtils.getLastStateJoystick(this)
            handleByState(lastState)
        } else {
            handleByState(action)
        }
        return START_STICKY
    }

    /**
     * Actions that match no branch are ignored.
     */
    private fun handleByState(action: Int) {
        when (action) {
            ACTION_REMOVE_FAKE_LOCATION -> {
                Log.d(TAG, "ACTION: ACTION_REMOVE_FAKE_LOCATION")
                removeFakeProviders()
            }
            ACTION_START_JOYSTICK -> {
                Log.d(TAG, "ACTION: ACTION_START_JOYSTICK")
                createUI()
                val context = this
                // Starts again from the last joystick point, copying it into the mock position
                // before mockLocation and startTimer run.
                var positionLastJoystickSelected = PreferencesUtils.getPointJoystick(context)
                PreferencesUtils.setMockPosition(context, positionLastJoystickSelected.latitude, positionLastJoystickSelected.longitude)
                mockLocation(positionLastJoystickSelected.latitude, positionLastJoystickSelected.longitude)
                startTimer()
            }
            ACTION_STOP_JOYSTICK -> {
                Log.d(TAG, "ACTION: ACTION_STOP_JOYSTICK")
                // Stores STOP as the last state, so a later start with no action replays a stop
                // and does not bring the overlay back.
                PreferencesUtils.setLastStateJoystick(this, ACTION_STOP_JOYSTICK)
                stopService()
            }
            // Reapplies the last stored mock position without touching the overlay or the timer.
            ACTION_SET_LAST_FAKE -> {
                Log.d(TAG, "ACTION: ACTION_SET_LAST_FAKE")
                var lastMockPosition = PreferencesUtils.getLastMockPosition(this)
                mockLocation(lastMockPosition.latitude, lastMockPosition.longitude)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the overlay before the timer stops; if ACTION_START_JOYSTICK never ran,
        // mFloatingView is still null and this step is skipped.
        if (mFloatingView != null) mWindowManager!!.removeView(mFloatingView)
        stopTimer()
    }

    /**
     * Selected buttons get the selected circle and tint; the others get the plain circle and a
     * black tint.
     */
    private fun setActiveView(view : ImageView?, activate : Boolean) {
        if(activate) {
            view?.setBackgroundResource(R.drawable.circle_bottom_selected)
            view?.setColorFilter(
                ResourcesCompat.getColor(
                    this.resources,
                    R.color.bottom_velocity_selected_background,
                    null
                )
            )
        } else {
            view?.setBackgroundResource(R.drawable.circle_bottom)
            view?.setColorFilter(ResourcesCompat.getColor(this.resources, R.color.black,null ))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vClose -> stopService()
            // Each speed button turns itself on and the other two off, then saves its key, so
            // exactly one key is stored.
            R.id.vSlow -> {
                setActiveView(vSlow, true)
                setActiveView(vMedium, false)
                setActiveView(vFast, false)
                PreferencesUtils.putString(this, "PREF_VELOCITY_SELECTED", "PREF_SLOW_VELOCITY")
            }

            R.id.vMedium -> {
                setActiveView(vSlow, false)
                setActiveView(vMedium, true)
                setActiveView(vFast, false)
                PreferencesUtils.putString(this, "PREF_VELOCITY_SELECTED", "PREF_NORMAL_VELOCITY")
            }

            R.id.vFast -> {
                setActiveView(vSlow, false)
                setActiveView(vMedium, false)
                setActiveView(vFast, true)
                PreferencesUtils.putString(this, "PREF_VELOCITY_SELECTED", "PREF_FAST_VELOCITY")
            }

            // With "PREF_POKEMON_GO" set, it sends this service a remove command and then a
            // set-last-fake command before opening LoaderActivity; otherwise it opens
            // MainActivity.
            R.id.vSettings -> {
                val context = this
                if(PreferencesUtils.getBoolean(context, "PREF_POKEMON_GO")) {
                    JoystickService.removeFakeLocation(context)
                    JoystickService.setLastFakeLocation(context)

                    LoaderActivity.launch(context)
                } else {
                    MainActivity.launch(context)
                }
            }
        }
    }

    /**
     * Shared by the close button and ACTION_STOP_JOYSTICK: it marks the service finished in
     * preferences, drops the notification, broadcasts the stop and calls stopSelf, whose onDestroy
     * removes the overlay.
     */
    private fun stopService() {
        PreferencesUtils.putBoolean(this, "PREF_SERVICE_GPS_FINISH", true)
        hideNotification()
        val intentAction = packageName + ".ACTION_CHANGE_GPS_MOCK"
        val intentSwitchJoystick = Intent(intentAction)
        intentSwitchJoystick.putExtra(
            ARG_ACTION,
            ACTION_STOP_JOYSTICK
        )
        sendBroadcast(intentSwitchJoystick)
        stopSelf()
    }

    /**
     * Written by the joystick callbacks and read by onTimeUpdate; `deg` keeps its last value after
     * release, but it is only used while `pressed` is true.
     */
    private var pressed = false
    private var deg = .0
    override fun onButtonPress(key: Int, value: Float, distance: Float) {
        // A zero distance means the stick sits at its centre, so it counts as a release.
        if(distance == 0f) {
            pressed = false
            return
        }
        deg = value.toDouble()
        pressed = true
    }

    override fun onButtonUnPress(key: Int, value: Float, distance: Float) {
        pressed = false
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Runs the base update first, then moves the point only while the stick is held. Each call
     * reads the saved point, advances it one step and stores it back, so the point keeps moving as
     * long as calls continue.
     */
    override fun onTimeUpdate(positions: List<LocationPosition>) {
        super.onTimeUpdate(positions)
        if (pressed) {
            val context = this
            // The default step of 0.00001 degrees applies when no speed key is saved or the key is
            // unknown; each speed's setting is divided by 100000, so a setting of 5 gives 0.00005.
            var finalVelocity = 0.00001f
            val velocitySelected = PreferencesUtils.getString(context, "PREF_VELOCITY_SELECTED")
            if(velocitySelected != null) {
                when(velocitySelected) {
                    "PREF_SLOW_VELOCITY" -> finalVelocity = (PreferencesUtils.getIntegerValue(context, "PREF_SLOW_VELOCITY") / 100000f)
                    "PREF_NORMAL_VELOCITY" -> finalVelocity = (PreferencesUtils.getIntegerValue(context, "PREF_NORMAL_VELOCITY") / 100000f)
                    "PREF_FAST_VELOCITY" -> finalVelocity = (PreferencesUtils.getIntegerValue(context, "PREF_FAST_VELOCITY") / 100000f)
                }
            }
            val lastPosition = PreferencesUtils.getPointJoystick(context)
            // Angle 0 moves east (longitude only), 90 moves north (latitude only). At 90 with step
            // 0.00005, latitude rises by 0.00005 and longitude barely changes.
            val latitude = lastPosition.latitude + finalVelocity * Math.sin(Math.toRadians(deg))
            val longitude = lastPosition.longitude + finalVelocity * Math.cos(Math.toRadians(deg))
            PreferencesUtils.setPointJoystick(context, latitude, longitude)
            // Written both as the joystick point, which the next tick reads, and as the mock
            // position.
            PreferencesUtils.setMockPosition(context, latitude, longitude)
        }
    }

    /**
     * Each helper starts this service with one ARG_ACTION value, so the command arrives in
     * onStartCommand whether or not the service is already running.
     */
    companion object {
        private const val TAG = "JoystickService"

        fun start(context: Context) {
            val intent = Intent(context, JoystickService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_START_JOYSTICK)
            context.startService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, JoystickService::class.java)
            intent.putExtra(JoystickService.ARG_ACTION, ACTION_STOP_JOYSTICK)
            context.startService(intent)
        }

        fun removeFakeLocation(context: Context) {
            Log.d(TAG, "removeFakeLocation()")
            val intent = Intent(context, JoystickService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_REMOVE_FAKE_LOCATION)
            context.startService(intent)
        }

        fun setLastFakeLocation(context: Context) {
            Log.d(TAG, "setLastFakeLocation()")
            val intent = Intent(context, JoystickService::class.java)
            intent.putExtra(ARG_ACTION, ACTION_SET_LAST_FAKE)
            context.startService(intent)
        }

        /**
         * The values must stay distinct and nonzero, because 0 stands for "no action" in
         * onStartCommand.
         */
        const val ARG_ACTION = "ARG_ACTION_GPS_SERVICE"
        const val ACTION_STOP_JOYSTICK = 99
        const val ACTION_START_JOYSTICK = 88
        const val ACTION_REMOVE_FAKE_LOCATION = 77
        const val ACTION_SET_LAST_FAKE = 100
    }
}
