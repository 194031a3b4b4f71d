/*
 * Robolectric smoke tests that start the two main screens. HomeActivity must place EventsFragment
 * in fragment_container. ViewEventMapActivity, given event id 1 as EVENT_ID, must inflate its
 * drawer and its menu list.
 */
package com.lanlenor.pabs

import android.content.Intent
import android.widget.ExpandableListView
import androidx.drawerlayout.widget.DrawerLayout
import com.lanlenor.pabs.others.MyApplication
import com.lanlenor.pabs.views.activity.HomeActivity
import com.lanlenor.pabs.views.activity.ViewEventMapActivity
import com.lanlenor.pabs.views.fragment.EventsFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun homeScreenStartsWithTheEventsList() {
        // Robolectric creates the manifest's application class. It must be MyApplication so that
        // the Kodein bindings and MySharedPref.appContext exist before any screen starts.
        assertTrue(app is MyApplication)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is EventsFragment)
    }

    @Test
    fun eventScreenStartsWithItsDrawerAndMenu() {
        val intent = Intent(app, ViewEventMapActivity::class.java).putExtra("EVENT_ID", "1")
        val activity = Robolectric.buildActivity(ViewEventMapActivity::class.java, intent).setup().get()
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawerLayout))
        assertNotNull(activity.findViewById<ExpandableListView>(R.id.expandableListView))
    }
}
