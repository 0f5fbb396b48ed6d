/*
 * Home screen with a toolbar, a navigation drawer and a content frame that holds the map or the
 * settings fragment. A drawer selection puts a new fragment into the frame and closes the drawer.
 * setDrawer lets other code move the drawer's highlight without a selection. The map is shown on a
 * fresh start, and after recreation the fragment manager restores whatever was in the frame.
 */
package com.zenletia.fakegpslocation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.ui.fragments.MapFragment
import com.zenletia.fakegpslocation.ui.fragments.SettingsFragment

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        // The toggle ties the drawer to the toolbar's navigation icon, using the app name for both
        // accessibility strings. syncState makes the icon match whether the drawer is open.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Only on a fresh start, so a recreated activity keeps the fragment the fragment manager
        // restored instead of replacing it with a new map.
        if (savedInstanceState == null) {
            showFragment(MapFragment.newInstance())
        }
    }

    fun setDrawer(id: Int) {
        // setCheckedItem only moves the highlight and does not call onNavigationItemSelected.
        navigationView.setCheckedItem(id)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each selection builds a new fragment, even when the item already shown is picked
            // again.
            R.id.nav_home -> showFragment(MapFragment.newInstance())
            R.id.nav_settings -> showFragment(SettingsFragment())
        }
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun showFragment(fragment: Fragment) {
        // replace removes whatever fragment is in content_frame. commit runs later on the main
        // looper, which is why the tests idle after starting the activity.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
    }

    companion object {
        /**
         * A new task, so that a service or a timer thread can open it too.
         */
        fun launch(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
