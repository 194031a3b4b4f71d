package com.lanlenor.pabs

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.receivers.AnnouncementReceiver
import com.lanlenor.pabs.utils.Utils
import com.lanlenor.pabs.views.activity.ContestsListActivity
import com.lanlenor.pabs.views.activity.EventOwnUrlsActivity
import com.lanlenor.pabs.views.activity.ViewEventMapActivity
import com.lanlenor.pabs.views.activity.authentification.LoginActivity
import com.lanlenor.pabs.views.activity.singleleague.HistoryActivity
import com.lanlenor.pabs.views.fragment.EventMapFragment
import com.lanlenor.pabs.views.fragment.MyTeamsFragment
import com.lanlenor.pabs.views.fragment.NewsFragment
import com.lanlenor.pabs.views.fragment.standings.StandingsFragment
import com.lanlenor.pabs.views.fragment.standings.StandingsTournamentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewEventMapActivityTest : ServerTest() {

    private fun loaded(id: String) = openEvent(id).also { it.header() }

    private fun ViewEventMapActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragment_container_viewmap)

    private fun ViewEventMapActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun ViewEventMapActivity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun menuItemPlacesItsScreenWithTheEventArguments() {
        val league = loaded("1")
        val drawer = league.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.settle(open = true)
        league.tap("News")
        drawer.settle(open = false)
        val args = (league.screen() as NewsFragment).requireArguments()
        assertEquals(
            listOf("1", "Summer Beach League", "3", "League", "goals", "06/01/2026", "08/30/2026", "true", "Five players a side."),
            listOf("EVENT_ID", "EVENT_NAME", "EVENT_SPORT_ID", "EVENT_METHOD", "EVENT_SCORE_TYPE", "STARTDATE", "ENDDATE", "PLAY_OFF", "RULES")
                .map { args.getString(it) }
        )
        assertEquals(
            listOf(false, false, true, false),
            listOf(R.id.layout_map, R.id.layout_eventdetail, R.id.layout_title, R.id.layout_TitleIcon).map { league.shown(it) }
        )
        assertEquals(
            "news username=guest_user event_name=Summer Beach League",
            ShadowLog.getLogsForTag("Analytics").last().msg
        )
        league.tap("Standings")
        assertTrue(league.screen() is StandingsFragment)
    }

    @Test
    fun tournamentStandingsAndUnknownItems() {
        val cup = loaded("2")
        cup.tap("Standings")
        assertTrue(cup.screen() is StandingsTournamentFragment)
        assertEquals("false", cup.screen()!!.requireArguments().getString("PLAY_OFF"))
        cup.tap("Volunteers")
        assertTrue(cup.screen() is EventMapFragment)
        assertTrue(cup.shown(R.id.layout_map))
    }

    @Test
    fun linkedItemOpensItsPage() {
        val league = loaded("1")
        league.tap("Tickets")
        val next = league.next()
        assertEquals(EventOwnUrlsActivity::class.java.name, next.component!!.className)
        assertEquals("Summer Beach League", next.getStringExtra("EVENT_NAME"))
        assertTrue(league.screen() is EventMapFragment)
        val page = Robolectric.buildActivity(EventOwnUrlsActivity::class.java, next).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://example.com/tickets", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun historyAndMyTeams() {
        val league = loaded("1")
        league.tap("History")
        val history = league.next()
        assertEquals(HistoryActivity::class.java.name, history.component!!.className)
        assertEquals("1", history.getStringExtra("EVENT_ID"))

        league.tap("My Teams")
        val login = league.next()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("IS_DIALOG", false))

        MySharedPref.setInt(app, "activity_type", 1)
        league.tap("My Teams")
        assertTrue(league.screen() is MyTeamsFragment)
    }

    @Test
    fun setDefaultEventOnOk() {
        loaded("1").tap("Set as Default Event")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("This event is now your default event.", dialog.findViewById<TextView>(R.id.dialog_message_two).text)
        dialog.findViewById<View>(R.id.txtResetEventOk).performClick()
        assertEquals("1", MySharedPref.getString(app, "default_event", ""))
        assertTrue(Utils.defaultEventFlag)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun exitCancelsTheAnnouncementAlarm() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val league = loaded("1")
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AnnouncementReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        league.tap("Exit to Main Menu")
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(league.isFinishing)

        val intent = Intent(app, ViewEventMapActivity::class.java)
            .putExtra("EVENT_ID", "1").putExtra("HISTORY_SCREEN", "history_screen")
        val fromHistory = Robolectric.buildActivity(ViewEventMapActivity::class.java, intent).setup().get()
        fromHistory.header()
        assertEquals(listOf("Settings", "Back"), fromHistory.menuNames().takeLast(2))
        fromHistory.tap("Back")
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(fromHistory.isFinishing)
    }

    @Test
    fun contestButtonOpensTheContests() {
        val league = loaded("1")
        league.findViewById<View>(R.id.btnContest).performClick()
        val next = league.next()
        assertEquals(ContestsListActivity::class.java.name, next.component!!.className)
        assertEquals("1", next.getStringExtra("EventId"))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesAndCancelsTheAlarm() {
        val controller = eventController("1")
        val league = controller.get().also { it.header() }
        val drawer = league.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.settle(open = true)
        league.onBackPressed()
        drawer.settle(open = false)
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(league.isFinishing)
        league.findViewById<View>(R.id.ivBack).performClick()
        drawer.settle(open = true)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        league.onBackPressed()
        assertFalse(league.isFinishing)
        league.onBackPressed()
        assertTrue(league.isFinishing)
        controller.pause().stop().destroy()
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }

    @Test
    fun starWhenSignedOutOpensLogin() {
        val league = openEvent("1")
        val star = league.header().findViewById<TextView>(R.id.tvEventFavourite)
        star.performClick()
        val login = league.next()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("IS_DIALOG", false))
        assertEquals("☆", star.text.toString())
    }
}
