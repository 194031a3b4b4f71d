/*
 * Drives HomeActivity under Robolectric through start-up, the drawer menu, sign-out, links, the
 * back button, sign-in and screen tracking. Most cases set preferences through MySharedPref before
 * launch. They then read the views, MyConstants, the next started activity, dialogs, or the
 * Analytics lines that MyApplication's helpers write. The expected menu and titles depend on
 * BuildConfig.FLAVOR, so each flavor build checks only its own branch.
 */
package com.lanlenor.pabs

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.utils.MyConstants
import com.lanlenor.pabs.views.activity.HomeActivity
import com.lanlenor.pabs.views.activity.ViewEventMapActivity
import com.lanlenor.pabs.views.activity.WelcomeActivity
import com.lanlenor.pabs.views.activity.authentification.LoginActivity
import com.lanlenor.pabs.views.fragment.EventsFragment
import com.lanlenor.pabs.views.fragment.about.AboutUsChicagoFragment
import com.lanlenor.pabs.views.fragment.about.AboutUsFragment
import com.lanlenor.pabs.views.fragment.setting.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * True for the four flavors whose drawer shows layoutMenuChicago. These flavors open on the
     * all_events list and use AboutUsChicagoFragment.
     */
    private val chicagoMenu = BuildConfig.FLAVOR in setOf("chicago", "winterpark", "national", "usbsnc")

    /**
     * setup carries the activity through to resumed and visible. A given link becomes the intent's
     * data Uri, as when the app is opened from a link.
     */
    private fun launch(link: String? = null): HomeActivity {
        val intent = Intent(app, HomeActivity::class.java).setData(link?.let(Uri::parse))
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    private fun HomeActivity.click(id: Int): Fragment? {
        findViewById<View>(id).performClick()
        // Running the main looper lets posted work and fragment transactions finish before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.fragment_container)
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun startCopiesTheSessionAndShowsTheSignRow() {
        // HomeActivity copies token and user_name into MyConstants and reads activity_type for the
        // sign row. Value 1 shows Sign Out, and the second launch shows that 2 gives Sign In.
        MySharedPref.setString(app, "token", "token-7")
        MySharedPref.setString(app, "user_name", "Ann")
        MySharedPref.setInt(app, "activity_type", 1)
        val home = launch()
        assertEquals("token-7", MyConstants.token)
        assertEquals("Ann", MyConstants.getUsername())
        assertEquals("Sign Out", home.text(R.id.txtDrawerSignIn))
        assertEquals("Events", home.text(R.id.toolbar_title))
        val list = home.supportFragmentManager.findFragmentById(R.id.fragment_container)
        // The first list's type argument is all_events in Chicago-menu flavors and events in the
        // others.
        assertEquals(if (chicagoMenu) "all_events" else "events", list!!.requireArguments().getString("type"))
        assertEquals(chicagoMenu, home.findViewById<View>(R.id.layoutMenuChicago).visibility == View.VISIBLE)

        // Preferences persist between launches within one test, so only activity_type has to
        // change here.
        MySharedPref.setInt(app, "activity_type", 2)
        assertEquals("Sign In", launch().text(R.id.txtDrawerSignIn))
    }

    @Test
    fun drawerMenuPlacesEachScreen() {
        val home = launch()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerlayout)
        // The back image must leave the drawer open, and the header image must leave it closed.
        home.click(R.id.backimageView)
        drawer.settle(open = true)
        home.click(R.id.imgHeaderView)
        drawer.settle(open = false)
        // Each of these five rows must open an EventsFragment whose type argument names that row's
        // list. For example, relativeLeagues gives league.
        mapOf(
            R.id.relativeLeagues to "league", R.id.relativeTournaments to "tournament",
            R.id.relativeOtherEvents to "other", R.id.relativeAllEvents to "all_events",
            R.id.relativeEvents to "events"
        ).forEach { (row, type) ->
            val list = home.click(row)
            assertTrue(list is EventsFragment)
            assertEquals(type, list!!.requireArguments().getString("type"))
        }
        val settings = home.click(R.id.relativeSettings)
        assertTrue(settings is SettingsFragment)
        // SettingsFragment learns which screen opened it through the ScreenType argument.
        assertEquals("HomeActivity", settings!!.requireArguments().getString("ScreenType"))
        assertEquals("Settings", home.text(R.id.toolbar_title))

        // About-us turns the toolbar black and hides the plain title. Chicago-menu flavors show a
        // second title whose text differs between chicago and the other three. Other flavors hide
        // that title instead.
        val about = home.click(R.id.relativeAboutus)
        val toolbar = home.findViewById<View>(R.id.layout_toolbar)
        assertEquals(Color.BLACK, (toolbar.background as ColorDrawable).color)
        assertEquals(View.GONE, home.findViewById<View>(R.id.toolbar_title).visibility)
        if (chicagoMenu) {
            assertTrue(about is AboutUsChicagoFragment)
            val title = if (BuildConfig.FLAVOR == "chicago") "Chicago Park District" else "PABS"
            assertEquals(title, home.text(R.id.toolbar_title_chicago))
        } else {
            assertTrue(about is AboutUsFragment)
            assertEquals(View.GONE, home.findViewById<View>(R.id.toolbar_title_chicago).visibility)
        }
    }

    @Test
    fun signOutLogsOutOpensWelcomeAndClearsTheSession() {
        // A signed-in state, with a user name for the analytics line.
        MySharedPref.setInt(app, "activity_type", 1)
        MySharedPref.setBoolean(app, "is_login", true)
        MySharedPref.setString(app, "user_name", "Ann")
        val home = launch()
        home.click(R.id.relativeSignout)
        // Sign-out must start WelcomeActivity as a new task that clears the stack, log logout with
        // the username, finish this screen, and reset activity_type to 0 and is_login to false.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertEquals("logout username=Ann", ShadowLog.getLogsForTag("Analytics").last().msg)
        assertTrue(home.isFinishing)
        assertEquals(0, MySharedPref.getInt(app, "activity_type", -1))
        assertFalse(MySharedPref.getBoolean(app, "is_login", true))

        // signed out, the same row signs in
        val signedOut = launch()
        // After sign-out, activity_type is 0, and that value routes this row to LoginActivity.
        signedOut.click(R.id.relativeSignout)
        assertEquals(LoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)
    }

    @Test
    fun eventLinkOpensTheEvent() {
        // A link whose path ends in an event id forwards that id, 42, to ViewEventMapActivity as
        // EVENT_ID.
        val next = shadowOf(launch("https://pabs.example/event/42")).nextStartedActivity
        assertEquals(ViewEventMapActivity::class.java.name, next.component!!.className)
        assertEquals("42", next.getStringExtra("EVENT_ID"))
    }

    @Test
    fun linksWithoutAnEventOpenNothing() {
        // An event path with no id, and a link of another scheme, must start nothing.
        assertNull(shadowOf(launch("https://pabs.example/event/")).nextStartedActivity)
        assertNull(shadowOf(launch("mailto:team@pabs.example")).nextStartedActivity)
    }

    @Test
    fun backClosesTheDrawerThenAsksBeforeLeaving() {
        val home = launch()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerlayout)
        home.click(R.id.backimageView)
        drawer.settle(open = true)
        // With the drawer open, back only closes it, so no exit dialog appears.
        home.onBackPressed()
        drawer.settle(open = false)
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txtDialogBrackets))

        // With the drawer closed, back shows a non-cancelable exit dialog. No dismisses it and
        // keeps the screen, and yes finishes the activity.
        home.onBackPressed()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to exit?", dialog.findViewById<TextView>(R.id.txtDialogBrackets).text)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.txtBracket_no).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(home.isFinishing)

        home.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtBracket_yes).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun signsInToFirebaseOnStart() {
        launch()
        // Passes once the is_firebase_auth preference turns true some time after launch.
        waitUntil { MySharedPref.getBoolean(app, "is_firebase_auth", false) }
    }

    @Test
    fun tracksTheScreenOnEveryResume() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // One resume from setup and one after pause must give exactly two identical screen_view
        // lines, so any other Analytics line here fails the test.
        controller.pause().resume()
        val lines = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertEquals(List(2) { "screen_view screen=home_screen class=HomeActivity" }, lines)
    }
}
