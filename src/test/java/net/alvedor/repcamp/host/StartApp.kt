package net.alvedor.repcamp.host

import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File

/**
 * The start command (README): starts the company server's stand-in (stubs/server) in-process and points the
 * app's settings at it as the tests do, launches the app under Robolectric as the launcher does, prints what it
 * reached and writes a PNG of each screen. -Dtaps="A,B" taps those texts in turn (the word swipe swipes the
 * visible pager to its next page), one PNG after each.
 * Excluded from the test suite; run it by name.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val dir = File(System.getProperty("screens.dir", "target/screens"))
        pointAt(StubServer.start(0), walkthroughSeen = false)
        val host = AppHost.launch()
        show(host, File(dir, "start.png"))
        System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .forEachIndexed { i, text -> show(if (text == "swipe") host.swipe() else host.tap(text), File(dir, "tap-${i + 1}.png")) }
    }

    private fun show(host: AppHost, png: File) {
        println("---\n${host.describe()}\nscreen: ${host.snapshot(png)}")
    }
}
