/*
 * Runs a map screen where the user builds a route or picks a joystick start point, then starts,
 * pauses and stops the mocked-GPS service. `markerPoints` holds the current route. It is filled by
 * map taps, replaced by a decoded directions result, or reloaded from stored `LocationPosition`
 * rows once the map is ready. Each route mode installs its own map-click listener and removes or
 * replaces the previous one. Service state comes back two ways: as an int in preferences that
 * `togglePlayPause` and `toggleButtons` read, and as broadcasts handled by `GpsServiceReceiver`.
 * The map arrives asynchronously, so map work checks `mMap` or is deferred to `onMapReady`.
 */
package com.zenletia.fakegpslocation.ui.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.instrumentation.ImageUtils
import com.zenletia.fakegpslocation.instrumentation.LocationUtils
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.models.LocationPosition
import com.zenletia.fakegpslocation.services.JoystickService
import com.zenletia.fakegpslocation.services.MockGpsService
import com.zenletia.fakegpslocation.ui.MainActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.PolyUtil
import com.google.maps.model.DirectionsResult

import java.util.LinkedList

class MapFragment : BaseFragment(), OnMapReadyCallback, View.OnClickListener {

    private lateinit var vSlow: ImageView
    private lateinit var vMedium: ImageView
    private lateinit var vFast: ImageView
    /**
     * Ordered route points; index 0 is the start and the last index the end. `onDirectionsResult`
     * replaces the whole list rather than clearing it, so do not hold references to it across
     * calls.
     */
    private var markerPoints: MutableList<LatLng> = LinkedList()
    /**
     * Searched location from the fragment arguments or from `gotoSearchedLocation`. It is kept so
     * `onMapReady` can apply it when the map was not ready at the time it was set.
     */
    private var resultLatLng: LatLng? = null
    private lateinit var tvMessage: TextView
    private lateinit var vGenerateRoute: View
    private lateinit var vCustomRoute: View
    private lateinit var vStop: View
    private lateinit var vJoystick: View
    private lateinit var fabAction: FloatingActionButton
    /**
     * Null until `onMapReady` runs.
     */
    private var mMap: GoogleMap? = null

    /**
     * The granted/denied map is only logged. `attemptEnableMyLocation` rechecks the permissions
     * itself, so a denial simply makes it do nothing.
     */
    private val requestLocationPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            Log.d(TAG, "requestLocationPermission: $it")
            attemptEnableMyLocation()
        }

    /**
     * The settings screen returns no useful result code, so the overlay permission is checked
     * again on return. On refusal the map is cleared and the idle button layout restored. `mMap!!`
     * assumes the map was ready when the joystick mode was chosen, which
     * `selectInitialPointToJoystick` ensures.
     */
    private val requestOverlayPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (LocationUtils.canDrawOverlays(context)) {
            JoystickService.start(context)
        } else {
            Toast.makeText(context,
                "Draw over other app permission not available. Closing the application",
                Toast.LENGTH_SHORT).show()
            mMap!!.clear()
            toggleButtons(false)
        }
    }

    /**
     * One instance, registered in `onStart` and unregistered in `onStop`, so it only updates the
     * UI while the fragment is started.
     */
    private val gpsServiceReceiver = GpsServiceReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // `newInstance` always puts the key, possibly with a null value, so this may leave
            // `resultLatLng` null.
            resultLatLng = requireArguments().getParcelable(ARG_SEARCH_LOCATION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        // The context is taken from the inflated view before the base call, so it is set for all
        // the lookups and preference reads that follow in this method.
        context = rootView.context
        super.onCreateView(inflater, container, savedInstanceState)

        vGenerateRoute = rootView.findViewById(R.id.vGenerateRoute)
        vCustomRoute = rootView.findViewById(R.id.vCustomRoute)
        vStop = rootView.findViewById(R.id.vStop)
        vJoystick = rootView.findViewById(R.id.vJoystick)
        fabAction = rootView.findViewById(R.id.fabAction)
        tvMessage = rootView.findViewById(R.id.tvMessage)
        vSlow = rootView.findViewById(R.id.vSlow)
        vMedium = rootView.findViewById(R.id.vMedium)
        vFast = rootView.findViewById(R.id.vFast)


        rootView.findViewById<View>(R.id.ivSelectLocation).setOnClickListener(this)
        vSlow.setOnClickListener(this)
        vMedium.setOnClickListener(this)
        vFast.setOnClickListener(this)
        fabAction.setOnClickListener(this)
        vGenerateRoute.setOnClickListener(this)
        vCustomRoute.setOnClickListener(this)
        vJoystick.setOnClickListener(this)
        vStop.setOnClickListener(this)

        // The map is delivered later through `onMapReady`; until then `mMap` stays null and the
        // calls below that need it do nothing.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)

        // Does nothing while `mMap` is null; the permission callback below and `onMapReady` cover
        // the later cases.
        attemptEnableMyLocation()
        // The launcher's callback calls `attemptEnableMyLocation` again once the user answers.
        requestLocationPermission.launch(LOCATION_PERMISSIONS)
        requestPermissions(LOCATION_PERMISSIONS, REQUEST_PERMISSION_CODE)
        // The mock service is launched on every view creation, independent of whether a route
        // exists.
        MockGpsService.launch(context)

        //Select Speed
        when (PreferencesUtils.getString(context, "PREF_VELOCITY_SELECTED")) {
            "PREF_SLOW_VELOCITY" -> vSlow.callOnClick()
            "PREF_NORMAL_VELOCITY" -> vMedium.callOnClick()
            "PREF_FAST_VELOCITY" -> vFast.callOnClick()
        }
        // The speed block above replays the stored choice through `callOnClick`, which runs
        // `onClick` and writes the same preference again. A missing or unknown value highlights
        // none of the three.
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Marks the home entry in the activity's drawer when hosted by `MainActivity`.
        if (activity != null && activity is MainActivity) {
            (activity as MainActivity?)!!.setDrawer(R.id.nav_home)
        }
        if (activity != null) {
            // The action string is scoped by package name and the receiver is not exported, so
            // broadcasts from other apps are not delivered to it.
            ActivityCompat.registerReceiver(
                    requireContext(),
                    gpsServiceReceiver,
                    IntentFilter(requireActivity().packageName + ".ACTION_CHANGE_GPS_MOCK"),
                    ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        // A finish flag left in preferences resets the screen; `stop()` also clears the flag so
        // this runs only once per finish.
        if (PreferencesUtils.getBoolean(context, "PREF_SERVICE_GPS_FINISH")) {
            stop()
        }

        //State Preferences
        if (PreferencesUtils.getLastState(context) == MockGpsService.ACTION_PAUSE) {
            // A stored pause restores the same layout as a pause broadcast in GpsServiceReceiver.
            fabAction.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            toggleButtons(true)
        }

        //Show my position if permission is given
        if (LocationUtils.hasLocationPermissions(context)) {
            // On a first start the map is usually not ready yet; `onMapReady` enables the layer
            // itself in that case.
            if (mMap != null) {
                mMap!!.isMyLocationEnabled = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (activity != null) {
            // Pairs with the registration in `onStart`; the activity is the same context the
            // receiver was registered on.
            requireActivity().unregisterReceiver(gpsServiceReceiver)
        }
    }

    /**
     * The camera starts at fallback coordinates, replaced by the GPS provider's cached fix when
     * permission allows. Saved LocationPosition rows are reloaded as the route so play works after
     * recreation. A searched location given to newInstance then takes the camera and its marker.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Log.d(TAG, "onMapReady(), " + if (resultLatLng == null) "null" else "result")
        mMap = googleMap
        var cameraPosition = LatLng(40.783041, -73.965140)

        //Try to move the camera to last know location
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null) {
                // Only the GPS provider's cached fix is used; a null result keeps the fallback
                // camera position.
                val lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (lastKnownLocation != null) {
                    cameraPosition = LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)
                }
            }
        }
        mMap!!.uiSettings.isMyLocationButtonEnabled = true
        mMap!!.uiSettings.isCompassEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = true
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap!!.isMyLocationEnabled = true
        }
        // Each stored row becomes one route point in returned order. Only the first and last get
        // markers, while all of them go into the polyline.
        val list = RushSearch().find(LocationPosition::class.java)
        if (list.isNotEmpty()) {
            markerPoints.clear()
            for (position in list) {
                markerPoints.add(LatLng(position.latitude, position.longitude))
            }
            mMap!!.addMarker(MarkerOptions().position(LatLng(list[0].latitude, list[0].longitude)))
            mMap!!.addMarker(MarkerOptions().position(LatLng(list[list.size - 1].latitude, list[list.size - 1].longitude)))
            mMap!!.addPolyline(PolylineOptions().addAll(markerPoints))
        }
        // The camera is moved after the route is drawn, at zoom 15.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, 15f))
        // A searched location moves the camera a second time, so it wins over the last-known fix.
        if (resultLatLng != null) gotoSearchedLocation(resultLatLng!!)
    }

    /**
     * Stores the location before the null check. For example, when called before the map exists it
     * only logs, and `onMapReady` later reads `resultLatLng` and lands here again.
     */
    fun gotoSearchedLocation(resultLatLng: LatLng) {
        this.resultLatLng = resultLatLng
        if (mMap == null) {
            Log.e(TAG, " cant go to search location because the map is null")
            return
        }
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(resultLatLng, 15f))
        mMap!!.addMarker(MarkerOptions().position(resultLatLng)
            .title("")
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_city)))
    }

    /**
     * Two-tap route mode: the first two taps become origin and destination for a directions
     * request, and the route itself is drawn in `onDirectionsResult`.
     */
    private fun generateRoute() {
        Log.d(TAG, "generateRoute()")
        if (mMap == null) {
            Log.d(TAG, "mMap is null")
            return
        }
        // Without mock locations enabled, every route mode stops here and shows help instead.
        if (!LocationUtils.isMockLocationEnabled(context)) {
            showMockLocationHelp()
            return
        }

        tvMessage.setText(R.string.select_initial_and_last_point)
        tvMessage.visibility = View.VISIBLE
        // The chosen mode's button gets a translucent black background and the other two become
        // fully transparent; the other modes repeat this pattern.
        vGenerateRoute.setBackgroundColor(Color.parseColor("#33000000"))
        vCustomRoute.setBackgroundColor(Color.parseColor("#00000000"))
        vJoystick.setBackgroundColor(Color.parseColor("#00000000"))
        markerPoints.clear()
        // Clearing removes every overlay, including a searched-location marker or a previously
        // drawn route.
        mMap!!.clear()
        mMap!!.setOnMapClickListener { latLng ->
            mMap!!.addMarker(MarkerOptions().position(latLng).title("Marker in Sydney"))
            markerPoints.add(latLng!!)
            // On the second tap the listener is removed, so a third tap is ignored. Only indexes 0
            // and 1 are used.
            if (markerPoints.size >= 2) {
                mMap!!.setOnMapClickListener(null)
                val orig = markerPoints[0]
                val dest = markerPoints[1]

                //Fetch Route
                getDirections(orig, dest)
                // Tap markers and the point list are cleared after the request is issued;
                // `onDirectionsResult` supplies the route points.
                mMap!!.clear()
                markerPoints.clear()
            }
        }
    }

    /**
     * Free-form mode: each tap appends a point, and the listener stays active until another mode
     * or `toggleButtons` replaces it.
     */
    private fun generateCustomRoute() {
        Log.d(TAG, "generateCustomRoute()")
        if (mMap == null) {
            Log.d(TAG, "mMap is null")
            return
        }
        if (!LocationUtils.isMockLocationEnabled(context)) {
            showMockLocationHelp()
            return
        }

        tvMessage.setText(R.string.select_custom_points)
        tvMessage.visibility = View.VISIBLE
        vGenerateRoute.setBackgroundColor(Color.parseColor("#00000000"))
        vCustomRoute.setBackgroundColor(Color.parseColor("#33000000"))
        vJoystick.setBackgroundColor(Color.parseColor("#00000000"))
        markerPoints.clear()
        mMap!!.clear()
        // Each tap clears the map and redraws every point and the polyline. For example, three
        // taps give three markers and a two-segment line.
        mMap!!.setOnMapClickListener { latLng ->
            mMap!!.clear()
            markerPoints.add(latLng!!)
            for (mock in markerPoints) {
                mMap!!.addMarker(MarkerOptions().position(mock))
                Log.d(TAG, "Mock: $mock")
            }
            mMap!!.addPolyline(PolylineOptions().addAll(markerPoints))
        }
    }

    /**
     * One-tap mode that stores the joystick start point. It does not touch `markerPoints`.
     */
    private fun selectInitialPointToJoystick() {
        if (mMap == null) {
            Log.d(TAG, "mMap is null")
            return
        }
        if (!LocationUtils.isMockLocationEnabled(context)) {
            showMockLocationHelp()
            return
        }

        tvMessage.setText(R.string.select_initial_point)
        tvMessage.visibility = View.VISIBLE
        vGenerateRoute.setBackgroundColor(Color.parseColor("#00000000"))
        vCustomRoute.setBackgroundColor(Color.parseColor("#00000000"))
        vJoystick.setBackgroundColor(Color.parseColor("#33000000"))
        mMap!!.clear()
        mMap!!.setOnMapClickListener { latLng ->
            Log.d(TAG, "Initial Point to joystick Selected")
            // The listener removes itself on the first tap, so only one point is stored.
            mMap!!.setOnMapClickListener(null)
            mMap!!.addMarker(MarkerOptions().position(latLng!!))
            PreferencesUtils.setPointJoystick(context, latLng.latitude, latLng.longitude)
            // Needs the overlay permission; without it the system settings screen opens first and
            // the launcher above continues.
            startJoystickWithRequestOverlayPermission()
        }
    }

    override fun onDirectionsResult(result: DirectionsResult) {
        super.onDirectionsResult(result)
        // No routes: a toast is shown and nothing is drawn, leaving `markerPoints` as it was.
        if (result.routes.isEmpty()) {
            Toast.makeText(context, R.string.not_route_available, Toast.LENGTH_LONG).show()
            return
        }
        // Only the first route's overview polyline is used, decoded into the point list that play
        // will later turn into travel points.
        markerPoints = PolyUtil.decode(result.routes[0].overviewPolyline.encodedPath)
        mMap!!.addPolyline(PolylineOptions().addAll(markerPoints))
        // Markers go on the decoded start and end; an empty decode still adds an empty polyline.
        if (markerPoints.isNotEmpty()) {
            mMap!!.addMarker(MarkerOptions().position(markerPoints[0]))
            mMap!!.addMarker(MarkerOptions().position(markerPoints[markerPoints.size - 1]))
        }
    }

    /**
     * Swaps background and tint between the selected and normal look; a null view is ignored.
     */
    private fun setActiveView(mView: ImageView?, isActive: Boolean) {
        if (isActive) {
            mView?.setBackgroundResource(R.drawable.circle_bottom_selected)
            mView?.setColorFilter(ResourcesCompat.getColor(resources, R.color.bottom_velocity_selected_background, null))
        } else {
            mView?.setBackgroundResource(R.drawable.circle_bottom)
            mView?.setColorFilter(ResourcesCompat.getColor(resources, R.color.black, null))
        }
    }

    /**
     * Status ACTION_START pauses; anything else plays. Points are generated into LocationPosition
     * only when status is ACTION_STOP, so other statuses replay the points already stored. Play
     * does not wait for the notification answer.
     */
    private fun togglePlayPause() {
        // An empty route cannot be played or paused; this also blocks pausing after `stop()` has
        // cleared the points.
        if (markerPoints.isEmpty()) {
            Toast.makeText(context, R.string.please_select_or_generate_a_route, Toast.LENGTH_SHORT).show()
            return
        }
        Log.d(TAG, "Last STATE: " + PreferencesUtils.getInt(context, "PREF_LAST_SERVICE_STATUS"))
        if (PreferencesUtils.getInt(context, "PREF_LAST_SERVICE_STATUS") == MockGpsService.ACTION_START) {
            MockGpsService.pause(context)
        } else {
            if (PreferencesUtils.getInt(context, "PREF_LAST_SERVICE_STATUS") == MockGpsService.ACTION_STOP) {
                LocationPosition.generatePointsTravel(context, markerPoints)
                // The runtime notification permission exists only from Android 13 (API 33), so
                // older versions skip the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    checkNotificationPermission()
                }
            }
            MockGpsService.play(context)
        }
        // The icon chosen here uses the stored status as it is right now; the receiver sets the
        // icon again when the service broadcasts its new state.
        toggleButtons(true)
    }

    /**
     * Resets the screen to idle with no route. It is also called by the receiver on either stop
     * broadcast and from `onStart` when the finish flag is set.
     */
    fun stop() {
        Log.d(TAG, "stop()")
        markerPoints.clear()
        // Undoes the hidden FAB left by a joystick start.
        fabAction.visibility = View.VISIBLE
        if (mMap != null) {
            mMap!!.clear()
        }
        fabAction.setImageResource(R.drawable.ic_play_arrow_white_24dp)
        toggleButtons(false)
        vGenerateRoute.setBackgroundColor(Color.parseColor("#00000000"))
        vCustomRoute.setBackgroundColor(Color.parseColor("#00000000"))
        vJoystick.setBackgroundColor(Color.parseColor("#00000000"))
        // Clearing the flag prevents `onStart` from resetting the screen again on the next start.
        PreferencesUtils.putBoolean(context, "PREF_SERVICE_GPS_FINISH", false)
    }

    /**
     * Running hides the route-building buttons and shows stop. The FAB shows pause only for stored
     * status ACTION_START; otherwise it shows play and map taps stop editing the route. Callers
     * that set the icon first are overridden here.
     */
    private fun toggleButtons(isRunning: Boolean) {
        if (isRunning) {
            vGenerateRoute.visibility = View.GONE
            vCustomRoute.visibility = View.GONE
            vJoystick.visibility = View.GONE
            vStop.visibility = View.VISIBLE
        } else {
            vGenerateRoute.visibility = View.VISIBLE
            vCustomRoute.visibility = View.VISIBLE
            vJoystick.visibility = View.VISIBLE
            vStop.visibility = View.GONE
        }

        // Idle ignores stored status entirely; only the running layout depends on it.
        if (isRunning) {
            if (PreferencesUtils.getInt(context, "PREF_LAST_SERVICE_STATUS") == MockGpsService.ACTION_START) {
                fabAction.setImageResource(R.drawable.ic_pause_white_24dp)
            } else {
                fabAction.setImageResource(R.drawable.ic_play_arrow_white_24dp)
                if (mMap != null) {
                    mMap!!.setOnMapClickListener(null)
                }
            }
        } else {
            // Idle also drops any mode highlight, since no route mode is active.
            fabAction.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            vGenerateRoute.setBackgroundColor(Color.parseColor("#00000000"))
            vCustomRoute.setBackgroundColor(Color.parseColor("#00000000"))
            vJoystick.setBackgroundColor(Color.parseColor("#00000000"))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSelectLocation -> {
                // Both buttons get null listeners here; the OK button's listener is replaced after
                // `show()`, so an invalid entry keeps the dialog open instead of dismissing it.
                val dialog = AlertDialog.Builder(context)
                    .setTitle(R.string.set_location)
                    .setView(R.layout.dialog_set_location)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                dialog.show()
                // The dialog's views exist only after `show()`, hence the lookup after it.
                val etGoToLocation = dialog.findViewById<EditText>(R.id.etGoToLocation)!!
                etGoToLocation.append(PreferencesUtils.getString(context, "PREF_LAST_GOTO_LOCATION"))
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val locationToGo: String = etGoToLocation.text.toString()
                    // Expects "lat,lng". "40.7,-73.9" parses to 40.7 and -73.9, and extra parts
                    // such as a third value are ignored. "40.7," leaves one part after trailing
                    // empties are dropped, so reading index 1 throws and the catch shows the
                    // toast.
                    if (locationToGo.isNotEmpty() && locationToGo.length > 3 && locationToGo.contains(",")) {
                        try {
                            val mLatLng = locationToGo.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val lat = mLatLng[0].toDouble()
                            val lng = mLatLng[1].toDouble()
                            if (mMap != null) {
                                val positionToGo = MarkerOptions().position(LatLng(lat, lng))
                                // Google Maps `LatLng` clamps latitude to −90..90 and wraps
                                // longitude, so out-of-range numbers still place a marker.
                                val bitmap = ImageUtils.getBitmapFromResource(context, R.drawable.marker_2)!!
                                mMap!!.addMarker(positionToGo.icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
                                mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
                            }
                            // The dialog closes and the text is saved even when the map is null
                            // and nothing was drawn.
                            dialog.dismiss()
                            PreferencesUtils.putString(context, "PREF_LAST_GOTO_LOCATION", locationToGo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(context, R.string.please_enter_a_valid_location, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, R.string.please_enter_a_valid_location, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.fabAction -> togglePlayPause()
            R.id.vGenerateRoute -> generateRoute()
            // Both services are told to stop. The screen itself resets when their stop broadcasts
            // reach `GpsServiceReceiver`.
            R.id.vStop -> {
                showInterstitial()
                MockGpsService.stop(context)
                JoystickService.stop(context)
            }
            R.id.vCustomRoute -> generateCustomRoute()
            R.id.vJoystick -> selectInitialPointToJoystick()
            // The three speed cases highlight exactly one button and store its preference value,
            // which `onCreateView` replays on the next view creation.
            R.id.vSlow -> {
                setActiveView(vSlow, true)
                setActiveView(vMedium, false)
                setActiveView(vFast, false)
                PreferencesUtils.putString(context, "PREF_VELOCITY_SELECTED", "PREF_SLOW_VELOCITY")
            }
            R.id.vMedium -> {
                setActiveView(vSlow, false)
                setActiveView(vMedium, true)
                setActiveView(vFast, false)
                PreferencesUtils.putString(context, "PREF_VELOCITY_SELECTED", "PREF_NORMAL_VELOCITY")
            }
            R.id.vFast -> {
                setActiveView(vSlow, false)
                setActiveView(vMedium, false)
                setActiveView(vFast, true)
                PreferencesUtils.putString(context, "PREF_VELOCITY_SELECTED", "PREF_FAST_VELOCITY")
            }
        }
    }

    /**
     * Maps the int extra to UI changes. A missing extra reads as 0, which matches no branch and is
     * ignored; ACTION_STOP and ACTION_STOP_JOYSTICK both reset through stop().
     */
    inner class GpsServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs on the main thread and touches views directly, which is why it is registered
            // only while the fragment is started.
            val action = intent.getIntExtra(MockGpsService.ARG_ACTION, 0)
            Log.d(TAG, "onReceive(): $action")
            when (action) {
                MockGpsService.ACTION_STOP -> stop()
                MockGpsService.ACTION_PAUSE -> {
                    // Setting the icon here is overridden by `toggleButtons`, which picks the icon
                    // from the stored status.
                    fabAction.setImageResource(R.drawable.ic_play_arrow_white_24dp)
                    toggleButtons(true)
                }

                MockGpsService.ACTION_START -> {
                    fabAction.setImageResource(R.drawable.ic_pause_white_24dp)
                    toggleButtons(true)
                }

                // Joystick running: the play FAB is hidden and only stop stays visible, then the
                // whole task is sent to the background.
                JoystickService.ACTION_START_JOYSTICK -> {
                    fabAction.visibility = View.GONE
                    toggleButtons(true)
                    activity!!.moveTaskToBack(true)
                }

                JoystickService.ACTION_STOP_JOYSTICK -> stop()
            }
        }
    }

    /**
     * Starts the joystick directly when overlays are allowed; otherwise it opens this package's
     * overlay settings page and `requestOverlayPermissionLauncher` finishes the job.
     */
    private fun startJoystickWithRequestOverlayPermission() {
        //Check if is setted DRAW_OVERLAY_PERMISSIONS before
        if (!Settings.canDrawOverlays(context)) {
            val myIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            requestOverlayPermissionLauncher.launch(myIntent)
            return
        }
        JoystickService.start(context)
    }

    /**
     * Needs both location permission and a ready map. When a current fix exists, it resets the
     * buttons to idle, stores the fix as the mock position and centres the camera on it.
     */
    private fun attemptEnableMyLocation() {
        if (LocationUtils.hasLocationPermissions(context)) {
            if (mMap != null) {
                mMap!!.isMyLocationEnabled = true
                // No fix may be available yet right after enabling the layer
                val myLocation = mMap!!.myLocation ?: return
                toggleButtons(false)
                PreferencesUtils.setMockPosition(context, myLocation.latitude, myLocation.longitude)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(myLocation.latitude, myLocation.longitude), 15f))
            }
        }
    }

    /**
     * As a property initializer it registers at construction, which `registerForActivityResult`
     * requires to happen before the fragment is created. On grant it refreshes the service
     * notification.
     */
    private val requestNotificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            Log.d(TAG, "NotificationPermission: $isGranted")
            if (isGranted) {
                MockGpsService.updateNotification(requireContext())
            }
        }

    /**
     * Three outcomes: already granted only logs; when a rationale is due only a toast is shown and
     * no dialog is launched; otherwise the system request is made.
     */
    private fun checkNotificationPermission() {
        Log.d(TAG, "checkNotificationPermission()")
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Already have permission")
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            Toast.makeText(requireContext(), R.string.please_enable_notification_permissions, Toast.LENGTH_SHORT).show()
        } else {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    companion object {

        private const val ARG_SEARCH_LOCATION = "ARG_SEARCH_LOCATION"

        /**
         * Request code for the framework `requestPermissions` call in `onCreateView`.
         */
        private const val REQUEST_PERMISSION_CODE = 43

        /**
         * Requested together with the fine and coarse location permissions on every view creation.
         */
        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "android.permission.ACCESS_MOCK_LOCATION"
        )
        private const val TAG = "MapFragment"

        /**
         * Always puts the argument key, even for a null `latLng`, which `onCreate` then reads back
         * as null.
         */
        fun newInstance(latLng: LatLng? = null): MapFragment {
            val fragment = MapFragment()
            val args = Bundle()
            args.putParcelable(ARG_SEARCH_LOCATION, latLng)
            fragment.arguments = args
            return fragment
        }
    }
}
