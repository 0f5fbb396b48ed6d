/*
 * Robolectric tests of the settings screen opened from the main activity's navigation menu. They
 * check the default summaries and their units, how an edit is stored, how the Pokemon Go switches
 * enable or disable the related settings, the developer-options help, and that a saved search
 * comes back from QuerySuggestionProvider. Each test reads and writes the app's default
 * SharedPreferences directly, so a value set before openSettings is what the screen starts with.
 */
package com.zenletia.fakegpslocation

import android.app.SearchManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.SearchRecentSuggestions
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.zenletia.fakegpslocation.providers.QuerySuggestionProvider
import com.zenletia.fakegpslocation.ui.MainActivity
import com.zenletia.fakegpslocation.ui.fragments.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val host = Host()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)

    private fun openSettings(): Pair<MainActivity, SettingsFragment> {
        val activity = host.startMain().get()
        // The screen is opened the way the drawer's settings item opens it, and idle lets the
        // fragment transaction finish before the fragment is looked up.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        host.idle()
        // single() fails if there is no SettingsFragment or more than one.
        return Pair(activity, activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single())
    }

    @Test
    fun settingsShowEachValueWithItsUnitAndAnEditIsStoredAndShown() {
        val settings = openSettings().second
        fun summary(key: String) = settings.findPreference<Preference>(key)!!.summary.toString()
        // No preference is written first, so these are the default values; most carry a unit in
        // brackets, such as "10 [mts]", while the slow velocity shows only its number.
        assertEquals("1", summary("PREF_SLOW_VELOCITY"))
        assertEquals("10 [mts]", summary("PREF_MIN_ACCURACY"))
        assertEquals("3500 [m.s.n.m]", summary("PREF_MAX_ALTITUDE"))
        assertEquals("100 [millis]", summary("PREF_UPDATE_LOCATION_TIME"))
        assertEquals("25 [sec]", summary("PREF_POKEMON_GO_INTERVAL"))

        val maxAccuracy = settings.findPreference<EditTextPreference>("PREF_MAX_ACCURACY")!!
        // The value is stored only if the change listener accepts it, as the edit dialog does, and
        // both the stored string and the summary must then read "80".
        if (maxAccuracy.callChangeListener("80")) maxAccuracy.text = "80"
        assertEquals("80", prefs.getString("PREF_MAX_ACCURACY", null))
        assertEquals("80 [mts]", summary("PREF_MAX_ACCURACY"))
    }

    @Test
    fun pokemonGoSwitchEnablesItsSettingsAndShowsItsDialog() {
        prefs.edit().putBoolean("PREF_POKEMON_GO", true).putBoolean("PREF_POKEMON_GO_AUTO_UPDATE", false).commit()
        val settings = openSettings().second
        fun pref(key: String) = settings.findPreference<Preference>(key)!!
        fun enabled() = listOf("PREF_UPDATE_LOCATION_TIME", "PREF_POKEMON_GO_AUTO_UPDATE", "PREF_POKEMON_GO_INTERVAL")
            .map { pref(it).isEnabled }
        // With Pokemon Go on and auto-update off, the update time and the interval are disabled
        // while auto-update stays enabled; the interval is enabled only when both switches are on.
        assertEquals(listOf(false, true, false), enabled())

        // Clicking the auto-update switch turns it on, which enables the interval.
        pref("PREF_POKEMON_GO_AUTO_UPDATE").performClick()
        assertEquals(listOf(false, true, true), enabled())

        // Turning Pokemon Go off reverses all three: the update time is enabled and the other two
        // are disabled, and no dialog is shown.
        pref("PREF_POKEMON_GO").performClick()
        assertFalse(prefs.getBoolean("PREF_POKEMON_GO", true))
        assertEquals(listOf(true, false, false), enabled())
        assertNull(ShadowDialog.getLatestDialog())

        // Turning it back on restores the earlier state, since auto-update is still on, and shows
        // the dialog_pogo dialog once.
        pref("PREF_POKEMON_GO").performClick()
        host.idle()
        assertTrue(prefs.getBoolean("PREF_POKEMON_GO", false))
        assertEquals(listOf(false, true, true), enabled())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val shown = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(shown, host.app.getString(R.string.dialog_pogo), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }

    @Test
    fun developerOptionsOpenTheirSettingsOrShowTheStepsWhereNothingResolvesThem() {
        val (activity, settings) = openSettings()
        val developerOptions = settings.findPreference<Preference>("PREF_DEVELOPER_OPTIONS")!!
        // Earlier starts are cleared, so the null check below sees only what this click started.
        shadowOf(activity).clearNextStartedActivities()
        // Robolectric's package manager resolves nothing for the developer settings action at
        // first, so the click shows the dialog with the steps and starts no activity.
        developerOptions.performClick()
        host.idle()
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        assertEquals(host.app.getString(R.string.developer_options_steps),
            help.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        // Once an activity is registered for that action, the same click starts it instead.
        shadowOf(host.app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "DevelopmentSettings" }
        })
        developerOptions.performClick()
        host.idle()
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun savedSearchComesBackAsASuggestionWithItsSecondLine() {
        // SearchRecentSuggestions saves on a background thread, so the query is retried every 50
        // ms for up to 5 s until a row appears.
        SearchRecentSuggestions(host.app, QuerySuggestionProvider.AUTHORITY, QuerySuggestionProvider.MODE)
            .saveRecentQuery("Central Park", "New York")
        val uri = Uri.parse("content://${QuerySuggestionProvider.AUTHORITY}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            host.app.contentResolver.query(uri, null, null, arrayOf(""), null)!!.use {
                if (it.moveToFirst()) {
                    assertEquals("Central Park", it.getString(it.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
                    assertEquals("New York", it.getString(it.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)))
                    // The test returns on the first row found, after checking its two text
                    // columns.
                    return
                }
            }
            Thread.sleep(50)
        }
        throw AssertionError("the saved search never came back")
    }
}
