package net.alvedor.repcamp.ui.login

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.alvedor.repcamp.R
import net.alvedor.repcamp.host.AppHost
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/**
 * Steps the access tests share: the stub server as the cloud and on-premise server, and the
 * screen actions (type, tap a link, a list row or a dialog button) on top of AppHost.
 */
object AccessTestSupport {

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)

    /**
     * Points the cloud endpoint and cpanel_url at the stub; [walkthroughSeen] skips the first-run
     * pages. The host's active network is given internet access, as a device online has.
     */
    fun pointAt(server: StubServer, walkthroughSeen: Boolean = true) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        prefs().edit()
            .putString("cloud_api_url", server.url())
            .putString("cloud_web_url", server.url())
            .putString("cpanel_url", server.url() + "/")
            .apply { if (walkthroughSeen) putBoolean("my_first_time", false) }
            .commit()
    }

    fun AppHost.type(id: Int, text: String): AppHost {
        activity.findViewById<EditText>(id).setText(text)
        return this
    }

    fun AppHost.tapId(id: Int): AppHost {
        activity.findViewById<View>(id).performClick()
        return settle()
    }

    /** Taps the link part [link] of the text view [id] (the code sets these with makeLinks). */
    fun AppHost.tapLink(id: Int, link: String): AppHost {
        val view = activity.findViewById<TextView>(id)
        val text = view.text as Spanned
        val start = text.toString().indexOf(link)
        text.getSpans(start, start + link.length, ClickableSpan::class.java).single().onClick(view)
        return settle()
    }

    fun AppHost.tapRow(id: Int, position: Int): AppHost {
        val list = activity.findViewById<ListView>(id)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        return settle()
    }

    fun AppHost.page(position: Int): AppHost {
        activity.findViewById<ViewPager>(R.id.accountListViewPager).currentItem = position
        return settle()
    }

    fun AppHost.fieldError(id: Int): String? =
        (activity.findViewById<View>(id) as com.google.android.material.textfield.TextInputLayout).error?.toString()

    fun AppHost.fragment(): String = fragments().last().javaClass.simpleName

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = dialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    fun AppHost.tapDialog(text: String): AppHost {
        val view = dialog()?.window?.decorView?.let { all(it) }?.filterIsInstance<TextView>()
            ?.lastOrNull { it.text.toString().equals(text, ignoreCase = true) } ?: error("No \"$text\" in ${dialogTexts()}")
        view.performClick()
        return settle()
    }

    fun AppHost.listTexts(id: Int): List<String> {
        val list = activity.findViewById<ListView>(id)
        return (0 until list.adapter.count).flatMap { texts(list.adapter.getView(it, null, list)) }
    }

    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(view: View) = all(view).filter { it.visibility == View.VISIBLE }.filterIsInstance<TextView>()
        .map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /** Cloud sign-in from SignInFrg up to the company list, answering the remember-password question. */
    fun AppHost.signInToCloud(email: String, password: String, remember: Boolean = false): AppHost {
        tapId(R.id.to_cloud_btt).type(R.id.email_input, email).tapId(R.id.continue_btt)
        type(R.id.password_input, password).tapId(R.id.continue_btt)
        if (fragment() == "SignInRememberPwdFrg") {
            activity.findViewById<android.widget.CheckBox>(R.id.sign_in_automatically_check).isChecked = remember
            tapId(R.id.continue_btt)
        }
        return this
    }
}
