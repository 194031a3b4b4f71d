package com.lanlenor.pabs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lanlenor.pabs.model.EventDetailModel
import com.lanlenor.pabs.views.activity.ViewEventMapActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.net.URI
import java.time.Duration

/** Each test gets a fresh stub server on the port of BuildConfig.API_URL. */
abstract class ServerTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer(URI(BuildConfig.API_URL).port)
        server.start()
    }

    @After
    fun stopServer() = server.stop()
}

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds: the app's calls answer on other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Waits for the drawer to open or close: computeScroll runs the slide that drawing runs on a device. */
fun DrawerLayout.settle(open: Boolean) = waitUntil { computeScroll(); isDrawerOpen(GravityCompat.START) == open }

fun eventController(id: String): ActivityController<ViewEventMapActivity> {
    val intent = Intent(app, ViewEventMapActivity::class.java).putExtra("EVENT_ID", id)
    return Robolectric.buildActivity(ViewEventMapActivity::class.java, intent).setup()
}

fun openEvent(id: String): ViewEventMapActivity = eventController(id).get()

/** The drawer's header, once the event detail has arrived. */
fun ViewEventMapActivity.header(): View {
    val list = findViewById<ExpandableListView>(R.id.expandableListView)
    waitUntil { list.expandableListAdapter != null }
    return list.findViewWithTag("ViewEventMapActivityheader")
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun ViewEventMapActivity.menuNames(): List<String?> {
    val adapter = findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter
    return (0 until adapter.groupCount).map { (adapter.getGroup(it) as EventDetailModel.EventMenuModel).menuname }
}

/** Taps the drawer's menu item of that name. */
fun ViewEventMapActivity.tap(name: String) {
    val list = findViewById<ExpandableListView>(R.id.expandableListView)
    val group = menuNames().indexOf(name)
    list.performItemClick(null, list.headerViewsCount + group, group.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}
