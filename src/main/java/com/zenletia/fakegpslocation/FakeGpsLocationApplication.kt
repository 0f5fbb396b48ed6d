/*
 * Sets up the RushOrm database for LocationPosition and seeds default preferences when the app
 * process starts. Each group of defaults sits behind its own isFirst key, so it is written only
 * once, the first time that key is checked. Later launches leave the user's edited values
 * untouched. The last-state values stored here record the joystick and mock GPS services as
 * stopped.
 */
package com.zenletia.fakegpslocation

import android.app.Application

import androidx.preference.PreferenceManager

import co.uk.rushorm.android.AndroidInitializeConfig
import co.uk.rushorm.core.RushCore

import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils
import com.zenletia.fakegpslocation.models.LocationPosition
import com.zenletia.fakegpslocation.services.JoystickService
import com.zenletia.fakegpslocation.services.MockGpsService

class FakeGpsLocationApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        //Initialise RushOrm
        val classes: MutableList<Class<*>> = ArrayList()
        // RushCore only manages the classes passed here, and BaseGpsService queries
        // LocationPosition through RushSearch, so the class must be in this list before initialize
        // runs.
        classes.add(LocationPosition::class.java)
        val config =
            AndroidInitializeConfig(
                applicationContext, classes
            )
        RushCore.initialize(config)

        //First change preferences
        if (isFirst("velocityFakeGps")) {
            PreferencesUtils.putString(this, "PREF_SLOW_VELOCITY", PreferencesUtils.DEF_SLOW_VELOCITY)
            PreferencesUtils.putString(this, "PREF_NORMAL_VELOCITY", PreferencesUtils.DEF_NORMAL_VELOCITY)
            PreferencesUtils.putString(this, "PREF_FAST_VELOCITY", PreferencesUtils.DEF_FAST_VELOCITY)
            PreferencesUtils.putString(this, "PREF_MAX_ACCURACY", PreferencesUtils.DEF_MAX_ACCURACY)
        }
        if (isFirst("velocitySelected")) {
            PreferencesUtils.putString(this, "PREF_VELOCITY_SELECTED", "PREF_SLOW_VELOCITY")
        }
        if (isFirst("initialMockLocation")) {
            // Set Manhattan NY
            PreferencesUtils.setMockPosition(this, 40.783041, -73.965140)
        }
        // Defaults for later settings sit under their own key, so installs that already passed the
        // earlier keys still receive them exactly once.
        if (isFirst("isFirstVer2b")) {
            PreferencesUtils.putString(this, "PREF_MIN_ACCURACY", PreferencesUtils.DEF_MIN_ACCURACY)
            PreferencesUtils.putBoolean(
                this,
                "PREF_POKEMON_GO",
                PreferencesUtils.DEF_POKEMON_GO
            )
            PreferencesUtils.putBoolean(
                this,
                "PREF_POKEMON_GO_AUTO_UPDATE",
                PreferencesUtils.DEF_POKEMON_GO_AUTO_UPDATE
            )
            PreferencesUtils.putString(this, "PREF_POKEMON_GO_INTERVAL", PreferencesUtils.DEF_POKEMON_GO_INTERVAL)
            PreferencesUtils.putString(this, "PREF_UPDATE_LOCATION_TIME", PreferencesUtils.DEF_UPDATE_LOCATION_TIME)
            
            PreferencesUtils.putString(this, "PREF_MIN_ALTITUDE", PreferencesUtils.DEF_MIN_ALTITUDE)
            PreferencesUtils.putString(this, "PREF_MAX_ALTITUDE", PreferencesUtils.DEF_MAX_ALTITUDE)
            
            PreferencesUtils.putBoolean(this, "PREF_SERVICE_GPS_FINISH", false)
            
            // Initialize tutorial flag
            PreferencesUtils.putBoolean(this, "PREF_SHOW_TUTORIAL", true)

            PreferencesUtils.setLastStateJoystick(this, JoystickService.ACTION_STOP_JOYSTICK)
            PreferencesUtils.setLastState(this, MockGpsService.ACTION_STOP)
            
            // Set default last goto location (using Manhattan as default)
            PreferencesUtils.putString(this, "PREF_LAST_GOTO_LOCATION", "40.783041, -73.965140")
        }
    }

    /**
     * Reads the flag with a default of false and then always stores true. The first call for a
     * name returns true, and every later call returns false, including within the same process,
     * because apply() updates the in-memory preferences at once even though the disk write is
     * asynchronous.
     */
    private fun isFirst(nameCheckFirst: String): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val firstTime = preferences.getBoolean(nameCheckFirst, false)
        val editor = preferences.edit()
        editor.putBoolean(nameCheckFirst, true)
        editor.apply()
        return !firstTime
    }
}
