package net.alvedor.repcamp.host

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The launch side of the app under Robolectric (the Android host here): starts the launcher activity as the
 * home screen does, follows every activity the app starts, runs the main looper (and lets background calls
 * finish) until the screen settles, and describes or draws what is shown.
 */
class AppHost private constructor() {
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    val activity: Activity get() = controllers.last().get()

    fun start(intent: Intent): AppHost {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        controllers += Robolectric.buildActivity(type, intent).setup()
        return this
    }

    /** Runs the app until nothing new happens for [quietMs] of real time (bounded by [maxMs]). */
    fun settle(quietMs: Long = 600, maxMs: Long = 20_000): AppHost {
        val app = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            var busy = !looper.isIdle
            looper.idleFor(Duration.ofMillis(250))
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component != null) { start(next); busy = true }
            }
            controllers.filter { it.get().isFinishing }.forEach {
                it.pause().stop().destroy(); controllers.remove(it); busy = true
            }
            if (busy) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > quietMs) break
            Thread.sleep(25)
        }
        rethrowUncaught()
        return this
    }

    /** Another window covers the app for a moment: the current activity pauses and resumes. */
    fun pauseAndResume(): AppHost {
        controllers.last().pause().resume()
        return settle()
    }

    /** The device turns to landscape: the activity gets the new configuration as Android hands it over. */
    fun rotate(): AppHost {
        val config = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        controllers.last().configurationChange(config)
        return settle()
    }

    fun root(): View = activity.window.decorView

    /** The visible views of type [T] under [view], in drawing order. */
    inline fun <reified T : View> views(view: View = root()): List<T> = shown(view).filterIsInstance<T>()

    fun shown(view: View): List<View> = if (!view.isShown) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    fun texts(): List<String> = views<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    fun fragments(): List<Fragment> {
        val act = activity as? FragmentActivity ?: return emptyList()
        fun all(list: List<Fragment>): List<Fragment> = list.filter { it.isVisible }.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(act.supportFragmentManager.fragments)
    }

    /**
     * Taps the visible view whose text (or else id name) is [text], on the top window (a dialog shown, else the
     * activity), waiting up to a minute for it to show, and settles. As a touch does, the tap goes to the text's
     * one link when it has one, else to the first view from there up that takes clicks, or to the list row it sits in.
     */
    fun tap(text: String): AppHost {
        val end = System.currentTimeMillis() + 60_000
        var view = find(text)
        while (view == null && System.currentTimeMillis() < end) view = settle(quietMs = 100, maxMs = 1_000).find(text)
        view ?: error("No visible \"$text\" on ${describe()}")
        val links = ((view as? TextView)?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java) }.orEmpty()
        var target: View = view
        while (links.size != 1 && !target.isClickable && target.parent is View) {
            val parent = target.parent as View
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(target)
                parent.performItemClick(target, position, parent.getItemIdAtPosition(position))
                return settle()
            }
            target = parent
        }
        if (links.size == 1) links.single().onClick(view) else target.performClick()
        return settle()
    }

    /** The window of the dialog shown on top of the activity, if any. */
    private fun dialogRoot(): View? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView

    private fun find(text: String): View? {
        val window = dialogRoot() ?: root()
        return views<TextView>(window).lastOrNull { it.text.toString().equals(text, ignoreCase = true) }
            ?: shown(window).lastOrNull { it.id > 0 && runCatching { activity.resources.getResourceEntryName(it.id) }.getOrNull() == text }
    }

    /** Swipes the visible pager to its next page and settles. */
    fun swipe(): AppHost {
        val pager = views<androidx.viewpager.widget.ViewPager>().firstOrNull() ?: error("No visible pager on ${describe()}")
        pager.currentItem = pager.currentItem + 1
        return settle()
    }

    /** Presses the system back button, then settles until the shown fragments have changed (10 s at most). */
    fun back(): AppHost {
        val before = fragments()
        (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        settle()
        val end = System.currentTimeMillis() + 10_000
        while (fragments() == before && System.currentTimeMillis() < end) settle(quietMs = 100, maxMs = 1_000)
        return this
    }

    fun describe(): String =
        "activity: ${activity.javaClass.simpleName}\nfragments: ${fragments().joinToString { it.javaClass.simpleName }}\ntexts: ${texts()}" +
            (dialogRoot()?.let { d -> "\ndialog: ${views<TextView>(d).map { it.text.toString().trim() }.filter { it.isNotEmpty() }}" } ?: "")

    /** Draws the window, and a dialog shown over it, into a PNG (needs @GraphicsMode(NATIVE)). */
    fun snapshot(file: File): File {
        val view = root()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        dialogRoot()?.let { d ->
            val at = IntArray(2).also { d.getLocationOnScreen(it) }
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            d.draw(canvas)
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        @Volatile private var uncaught: Throwable? = null

        /**
         * The app's crash reporter ends the process on an exception left uncaught on any thread (a background call,
         * a coroutine); under test such an exception is kept instead, and the next [settle] fails the test with it.
         */
        fun catchUncaught() {
            uncaught = null
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}"); e.printStackTrace(); uncaught = e }
        }

        fun rethrowUncaught() {
            uncaught?.let { uncaught = null; throw AssertionError("Uncaught exception on another thread", it) }
        }

        /** Starts the app from its launcher entry, as the home screen does. */
        fun launch(): AppHost {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("No launcher activity in the manifest")
            return AppHost().start(intent).settle()
        }
    }
}
