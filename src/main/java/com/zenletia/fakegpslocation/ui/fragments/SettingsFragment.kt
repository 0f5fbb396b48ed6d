/*
 * Builds the settings screen from an XML preference resource and links one entry to the system
 * developer-options screen. Numeric settings show their stored value with a unit label in their
 * summaries. Two switches gate other entries. The Pokémon Go switch disables the location update
 * time and enables its interval and auto-update entries. Auto-update further limits the interval
 * entry, so the interval is enabled only when both switches are on. The gating is applied once
 * from stored values at the end of onCreatePreferences and again from each switch's change
 * listener.
 */
package com.zenletia.fakegpslocation.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils

class SettingsFragment : PreferenceFragmentCompat() {

    companion object {
        private const val TAG = "SettingsFragment"
    }

    /**
     * Registration has to happen while the fragment is being created, so it is a field
     * initializer; the result is only logged.
     */
    private val openDeveloperOptionsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Log.d(TAG, "Returned from Developer Options.")
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_settingss, rootKey)

        findPreference<Preference>("PREF_DEVELOPER_OPTIONS")?.setOnPreferenceClickListener {
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            // When no activity handles the developer-settings action, a help dialog explains how
            // to enable it instead of launching the intent.
            if (intent.resolveActivity(requireActivity().packageManager) == null) {
                showEnableDeveloperOptionsHelp()
            } else {
                openDeveloperOptionsLauncher.launch(intent)
            }
            // Returning true marks the click as handled.
            true
        }

        val PREF_SLOW_VELOCITY = findPreference<Preference>("PREF_SLOW_VELOCITY")
        // A plain "%s" pattern makes the summary show the raw stored value with no unit.
        bindPreferenceSummaryToValue(PREF_SLOW_VELOCITY, "%s")

        val PREF_NORMAL_VELOCITY = findPreference<Preference>("PREF_NORMAL_VELOCITY")
        bindPreferenceSummaryToValue(PREF_NORMAL_VELOCITY, "%s")

        val PREF_FAST_VELOCITY = findPreference<Preference>("PREF_FAST_VELOCITY")
        bindPreferenceSummaryToValue(PREF_FAST_VELOCITY, "%s")


        val PREF_MIN_ACCURACY = findPreference<Preference>("PREF_MIN_ACCURACY")
        bindPreferenceSummaryToValue(PREF_MIN_ACCURACY, "%s [mts]")

        val PREF_MAX_ACCURACY = findPreference<Preference>("PREF_MAX_ACCURACY")
        bindPreferenceSummaryToValue(PREF_MAX_ACCURACY, "%s [mts]")


        val PREF_MIN_ALTITUDE = findPreference<Preference>("PREF_MIN_ALTITUDE")
        bindPreferenceSummaryToValue(PREF_MIN_ALTITUDE, "%s [m.s.n.m]")

        val PREF_MAX_ALTITUDE = findPreference<Preference>("PREF_MAX_ALTITUDE")
        bindPreferenceSummaryToValue(PREF_MAX_ALTITUDE, "%s [m.s.n.m]")


        val PREF_UPDATE_LOCATION_TIME = findPreference<Preference>("PREF_UPDATE_LOCATION_TIME")
        bindPreferenceSummaryToValue(PREF_UPDATE_LOCATION_TIME, "%s [millis]")

        val PREF_POKEMON_GO_INTERVAL = findPreference<Preference>("PREF_POKEMON_GO_INTERVAL")
        bindPreferenceSummaryToValue(PREF_POKEMON_GO_INTERVAL, "%s [sec]")

        // Change listeners run before the new value is saved, so the handler passes the value on
        // explicitly.
        findPreference<Preference>("PREF_POKEMON_GO")?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, value ->
                Log.d(TAG, "prefChange PoGo: $value")
                val newBooleanValue = value as Boolean
                refreshPoGoEnabled(newBooleanValue)
                if (newBooleanValue) {
                    showDialogPoGo()
                }

                // Returning true lets the preference store the new value.
                true
            }

        findPreference<Preference>("PREF_POKEMON_GO_AUTO_UPDATE")?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, value ->
                Log.d(TAG, "prefChange PoGo Auto: $value")
                val newBooleanValue = value as Boolean
                refreshPoGoAutoSetLocation(newBooleanValue)

                true
            }

        // Applies the gating from the stored value, since the listeners fire only on later
        // changes.
        val pokeGoEnabled = PreferencesUtils.getBoolean(requireContext(), "PREF_POKEMON_GO")
        refreshPoGoEnabled(pokeGoEnabled)
    }

    private fun showEnableDeveloperOptionsHelp() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.developer_options_is_required)
            .setMessage(R.string.developer_options_steps)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }


    private fun showDialogPoGo() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.pokemon_go)
            .setView(R.layout.dialog_pogo)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun refreshPoGoEnabled(value: Boolean) {
        val PREF_UPDATE_LOCATION_TIME = findPreference<Preference>("PREF_UPDATE_LOCATION_TIME")
        PREF_UPDATE_LOCATION_TIME?.isEnabled = value.not()
        val PREF_POKEMON_GO_INTERVAL = findPreference<Preference>("PREF_POKEMON_GO_INTERVAL")
        PREF_POKEMON_GO_INTERVAL?.isEnabled = value
        val PREF_POKEMON_GO_AUTO_UPDATE = findPreference<Preference>("PREF_POKEMON_GO_AUTO_UPDATE")
        PREF_POKEMON_GO_AUTO_UPDATE?.isEnabled = value

        // The new value is written here because the listener runs before the preference saves it,
        // and refreshPoGoAutoSetLocation reads it back. For example, turning Pokémon Go on with
        // auto-update off enables the auto-update entry and disables both the interval and the
        // update time.
        PreferencesUtils.putBoolean(requireContext(), "PREF_POKEMON_GO", value)
        val newBooleanAuto = PreferencesUtils.getBoolean(requireContext(), "PREF_POKEMON_GO_AUTO_UPDATE")
        refreshPoGoAutoSetLocation(newBooleanAuto)
    }

    private fun refreshPoGoAutoSetLocation(value: Boolean) {
        val pokeGoEnabled = PreferencesUtils.getBoolean(requireContext(), "PREF_POKEMON_GO")
        val PREF_POKEMON_GO_INTERVAL = findPreference<Preference>("PREF_POKEMON_GO_INTERVAL")
        // This overrides the interval state set by refreshPoGoEnabled, so the interval is enabled
        // only when both switches are on.
        PREF_POKEMON_GO_INTERVAL?.isEnabled = (value && pokeGoEnabled)
    }


    /**
     * Replaces any existing change listener with one that formats unitLabel using the new value.
     * It then calls that listener once with the stored string, so the summary is filled in before
     * any change. For example, "25" with "%s [mts]" gives "25 [mts]"; an absent value reads as ""
     * and gives " [mts]".
     */
    private fun bindPreferenceSummaryToValue(preference: Preference?, unitLabel: String) {
        // A key missing from the XML yields null and is skipped.
        if (preference == null) return
        // Set the listener to watch for value changes.
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, value ->
            val stringValue = value.toString()
            val summary = String.format(unitLabel, stringValue)
            pref.summary = summary
            true
        }
        // Trigger the listener immediately with the preference's
        // current value.
        preference.onPreferenceChangeListener!!.onPreferenceChange(
            preference,
            PreferenceManager
                .getDefaultSharedPreferences(preference.context)
                .getString(preference.key, "")
        )
    }
}
