/*
 * Runs HomeActivity and ViewEventMapActivity against the server that ServerTest starts. It checks
 * device registration, the event header and drawer, error toasts and the favourite star. Each case
 * opens a screen, then waits on preferences, dialogs, toasts or Analytics lines, because the
 * requests finish on coroutines after launch. Expected values follow what the server returns for
 * events 1, 2 and 3 and its refusal of 99.
 */
package com.lanlenor.pabs

import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.views.activity.HomeActivity
import com.lanlenor.pabs.views.activity.ViewEventMapActivity
import com.lanlenor.pabs.views.fragment.EventDetailFragment
import com.lanlenor.pabs.views.fragment.EventMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest : ServerTest() {

    @Test
    fun registersTheDevice() {
        // With an ANDROID_ID, HomeViewModel.addDevice succeeds and sets is_added_device, and its
        // finally block hides the progress dialog.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil { MySharedPref.getBoolean(app, "is_added_device", false) }
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun refusedRegistrationLeavesTheFlagFalse() {
        // Robolectric's device has no ANDROID_ID: the server refuses a registration without one
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // HomeViewModel logs the refusal under its screenName, home_screen, and leaves the flag
        // false.
        waitUntil { ShadowLog.getLogsForTag("home_screen").isNotEmpty() }
        assertFalse(MySharedPref.getBoolean(app, "is_added_device", false))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun leagueEventFillsTheDrawerAndHeader() {
        val activity = openEvent("1")
        val header = activity.header()
        val names = activity.menuNames()
        // Event 1's drawer has fourteen rows. It opens with its map, detail and news items and
        // ends with the set-default and exit items.
        assertEquals(listOf("League Map", "League Detail", "News"), names.take(3))
        assertEquals(listOf("Set as Default Event", "Exit to Main Menu"), names.takeLast(2))
        assertEquals(14, names.size)
        assertEquals("Summer Beach League", header.text(R.id.tvEventName))
        // The header joins the start and end dates as MM/dd/yyyy with to between them, and writes
        // the address as city, state and country.
        assertEquals("06/01/2026 to 08/30/2026", header.text(R.id.tvEventDate))
        assertEquals("Chicago, IL USA", header.text(R.id.tvEventAddress))
        assertEquals("☆", header.text(R.id.tvEventFavourite))
        // Event 1's score type, zoom and map type are stored in preferences under
        // event_score_type, event_map_zoom_level and event_map_type.
        assertEquals("goals", MySharedPref.getString(app, "event_score_type", ""))
        assertEquals(15, MySharedPref.getInt(app, "event_map_zoom_level", 0))
        assertEquals(1, MySharedPref.getInt(app, "event_map_type", 0))
        // Event 1 shows the contest button labelled Fantasy Contests and opens on
        // EventMapFragment.
        val contest = activity.findViewById<Button>(R.id.btnContest)
        assertEquals(View.VISIBLE, contest.visibility)
        assertEquals("Fantasy Contests", contest.text.toString())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container_viewmap) is EventMapFragment)
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).settle(open = true)
    }

    @Test
    fun headerRulesForDatesAddressAndZoom() {
        val cup = openEvent("2").header()
        // Event 2 has no end date, so the date text ends after to. It has no city, so the address
        // starts at the state.
        assertEquals("04/10/2026 to ", cup.text(R.id.tvEventDate))
        assertEquals("FL USA", cup.text(R.id.tvEventAddress))
        assertEquals(18, MySharedPref.getInt(app, "event_map_zoom_level", 0))
        assertEquals(2, MySharedPref.getInt(app, "event_map_type", 0))
        val openDay = openEvent("3")
        // Event 3 has no state, so the address gives city and country, and the contest button is
        // hidden.
        assertEquals("Toronto Canada", openDay.header().text(R.id.tvEventAddress))
        assertEquals(View.GONE, openDay.findViewById<Button>(R.id.btnContest).visibility)
    }

    @Test
    fun failedEventDetailShowsAMessage() {
        val activity = openEvent("99")
        // ViewEventMapViewModel.request toasts a status-0 answer's message as it came. No adapter
        // is set, the screen stays open, and the dialog is hidden.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Event not found" }
        assertNull(activity.findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter)
        assertFalse(activity.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Once the server is stopped the request throws, so the network_error string is toasted
        // instead.
        stopServer()
        openEvent("1")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network error, please try again" }
    }

    @Test
    fun starToggleReachesTheServer() {
        MySharedPref.setInt(app, "activity_type", 1)
        MySharedPref.setString(app, "token", "token-1")
        val league = openEvent("1")
        val star = league.header().findViewById<TextView>(R.id.tvEventFavourite)
        league.tap("League Detail")
        // A tap on the header star must flip it at once and also update the star of the open
        // EventDetailFragment. It must then log one add_favourite line, and reopening the event
        // shows that the server kept the mark.
        star.performClick()
        assertEquals("★", star.text.toString())
        val detail = league.supportFragmentManager.findFragmentById(R.id.fragment_container_viewmap)
        assertEquals("★", (detail as EventDetailFragment).requireView().text(R.id.txtDetailFavourite))
        waitUntil { favouriteLines().isNotEmpty() }
        assertTrue(favouriteLines().single().contains("username=guest_user event_name=Summer Beach League"))
        val again = openEvent("1").header().findViewById<TextView>(R.id.tvEventFavourite)
        assertEquals("★", again.text.toString())

        // signed in: the analytics line names the user of the stored login response
        MySharedPref.setString(app, "login_response", """[{"user":{"username":"ann"}}]""")
        // The second tap clears the star. Its log line takes the username from login_response, a
        // JSON list in the shape SessionManager.getList decodes, instead of guest_user.
        again.performClick()
        assertEquals("☆", again.text.toString())
        waitUntil { favouriteLines().size == 2 }
        assertTrue(favouriteLines().last().contains("username=ann "))
    }

    /**
     * Keeps only add_favourite lines, so screen_view and other Analytics lines do not count.
     */
    private fun favouriteLines() = ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("add_favourite ") }
}
