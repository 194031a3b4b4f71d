package com.lanlenor.pabs

import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
