package net.alvedor.repcamp.ui.login

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import android.content.SharedPreferences
import androidx.fragment.app.DialogFragment
import java.lang.reflect.Modifier
import java.util.Calendar
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SynchroController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.db.SupervisDB
import net.alvedor.repcamp.db.repositories.CompanyRepository
import net.alvedor.repcamp.db.repositories.ParameterRepository
import net.alvedor.repcamp.db.repositories.UserRepository
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.synchro.SynchFrg
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import stubs.server.StubServer
import sun.misc.Unsafe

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
        // Retrofit answers on the main thread only on Android (java.vm.name "Dalvik"), as the
        // screens expect; on the JVM it would answer on OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik")
        AppHost.catchUncaught()
        freshProcess()
        // The repositories are objects that keep the first test's users database, so users a
        // previous test stored are forgotten here, as a user can do on the stored-users screen.
        LoginController.sharedInstance().run { getStoredUsers().forEach { wipeUser(it.userGUID) }; logOutFromApp() }
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        // A device with room to spare (~2 GB free): Robolectric's StatFs reports 0 bytes for a path it wasn't told about.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        prefs().edit()
            .putString("cloud_api_url", server.url())
            .putString("cloud_web_url", server.url())
            .putString("cpanel_url", server.url() + "/")
            .apply { if (walkthroughSeen) putBoolean("my_first_time", false) }
            .commit()
    }

    /**
     * Each test starts the app as a new process would. Singletons of an earlier test in this JVM
     * keep its state: the controllers' and the EventBus' shared instances are dropped (with the
     * preferences SynchroController and UserSettings captured), and the users' database that the
     * repository objects captured at first use is emptied.
     */
    private fun freshProcess() {
        for (type in listOf(SynchroController::class.java, LoginController::class.java, MediaController::class.java,
            CartController::class.java, WorkOrderController::class.java, AccountController::class.java,
            CaseController::class.java, TaskController::class.java, LeadController::class.java, OpportunityController::class.java,
            EventBus::class.java)) {
            type.declaredFields.filter { Modifier.isStatic(it.modifiers) }.forEach {
                it.isAccessible = true
                if (it.type == type) it.set(null, null)
                if (it.type == SharedPreferences::class.java) it.set(null, AppDelegate.sharedPreferences)
            }
        }
        // UserSettings keeps the first test's preferences in a final field: it gets this test's.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val settings = UserSettings::class.java.getDeclaredField("settings")
        unsafe.putObject(unsafe.staticFieldBase(settings), unsafe.staticFieldOffset(settings), AppDelegate.sharedPreferences)
        listOf(UserRepository, CompanyRepository, ParameterRepository).flatMap { it.javaClass.declaredFields.toList() }
            .filter { it.type == SupervisDB::class.java }
            .map { it.isAccessible = true; it.get(null) as SupervisDB }.distinct()
            .forEach { helper -> listOf("Users", "Companies", "Parameters").forEach { helper.writableDatabase.delete(it, null, null) } }
    }

    const val EMAIL = "rep1@example.com"
    const val PASSWORD = "rep1pass"

    /** On-premise sign-in from the launcher as [email], up to MainActivity (which opens SynchFrg on a never-synced company). */
    fun signIn(email: String = EMAIL, password: String = PASSWORD): AppHost = AppHost.launch().tapId(R.id.on_premise_btt)
        .type(R.id.email_input, email).tapId(R.id.continue_btt)
        .enterPassword(password).tapRow(R.id.list, 0)

    /** [signIn], then the first sync from SynchFrg's progress circle; the sync sheet is closed at its end. */
    fun signInAndSync(email: String = EMAIL, password: String = PASSWORD): AppHost = signIn(email, password).sync()

    /** Taps the progress circle of the sync sheet shown (SynchFrg) and waits for the sync's end; the sheet is then closed. */
    fun AppHost.sync(): AppHost {
        syncSheet().requireView().findViewById<View>(R.id.progressBar).performClick()
        val info = { syncSheet().requireView().findViewById<TextView>(R.id.progressBarInfo).text.toString() }
        until { info() in listOf(activity.getString(R.string.finished), activity.getString(R.string.Try_again)) }
        check(info() == activity.getString(R.string.finished) && LoginController.sharedInstance().loggedInCompany?.serverDateLastSync != null) {
            "Sync failed on ${describe()}"
        }
        syncSheet().dismiss()
        return settle()
    }

    /** A later sync, started from the drawer's sync sheet as the user does; the sheet is closed at its end. */
    fun AppHost.syncAgain(): AppHost = drawer(R.id.nav_synchro).sync()

    fun AppHost.syncSheet() = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(SynchFrg.TAG) as DialogFragment

    /** Runs the app until [condition] holds (a minute at most). */
    fun AppHost.until(condition: () -> Boolean): AppHost {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out on ${describe()}" }
            settle(quietMs = 100, maxMs = 1_000)
        }
        return this
    }

    /** Opens the drawer item [id] as the user does. */
    fun AppHost.drawer(id: Int): AppHost {
        val main = activity as MainActivity
        main.onNavigationItemSelected(main.binding.navView.menu.findItem(id))
        return settle()
    }

    /** Opens the toolbar's search and types [text] into it, as the user does on a list screen. */
    fun AppHost.search(text: String): AppHost {
        val menu = (activity as MainActivity).binding.appBarMain.toolbar.menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.actionView is androidx.appcompat.widget.SearchView }
        item.expandActionView()
        (item.actionView as androidx.appcompat.widget.SearchView).setQuery(text, false)
        return settle()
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

    /** The screen in LoginAct's container (or the top fragment elsewhere). */
    fun AppHost.fragment(): String =
        ((activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.login_container) ?: fragments().last()).javaClass.simpleName

    /** The alert on top, not other dialogs such as the sync sheet. */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it is AlertDialog }

    fun dialogTexts(): List<String> = dialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    fun AppHost.tapDialog(text: String): AppHost {
        val view = dialog()?.window?.decorView?.let { all(it) }?.filterIsInstance<TextView>()
            ?.lastOrNull { it.text.toString().equals(text, ignoreCase = true) } ?: error("No \"$text\" in ${dialogTexts()}")
        view.performClick()
        return settle()
    }

    /** Taps the date field of [form]'s row [tag] and sets [day] in the picker it opens; then, with a [time] (hour to minute), its time field. */
    fun AppHost.pickDate(form: FormBuilder, tag: String, day: Calendar, time: Pair<Int, Int>? = null): AppHost {
        form.binding.formRecyclerView.scrollToPosition(form.form.sections().indexOfFirst { s -> s.rows.any { it.tag == tag } })
        settle()
        val field = all(form.requireView()).first { it.tag == tag }
        field.performClick()
        settle()
        (dialog() as DatePickerDialog).run { updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        settle()
        if (time == null) return this
        var row = field
        while (row.findViewById<View>(R.id.secondary_input) == null) row = row.parent as View
        row.findViewById<View>(R.id.secondary_input).performClick()
        settle()
        (dialog() as TimePickerDialog).run { updateTime(time.first, time.second); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        return settle()
    }

    fun AppHost.listTexts(id: Int): List<String> {
        val list = activity.findViewById<ListView>(id)
        return (0 until list.adapter.count).flatMap { texts(list.adapter.getView(it, null, list)) }
    }

    /** Taps "more" on the section titled [title] of the detail screen [detail]; it must be shown. */
    fun AppHost.tapMore(detail: androidx.fragment.app.Fragment, title: String): AppHost {
        val list = all(detail.requireView()).filterIsInstance<ListView>().first { it.id == R.id.list }
        val section = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == title.uppercase() } ?: error("No section $title on ${describe()}")
        val more = section.findViewById<View>(R.id.more_info)
        check(more.visibility == View.VISIBLE) { "No \"more\" on the $title section" }
        more.performClick()
        return settle()
    }

    /** [view] and every view under it. */
    fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(view: View) = all(view).filter { it.visibility == View.VISIBLE }.filterIsInstance<TextView>()
        .map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /** Cloud sign-in from SignInFrg up to the company list, answering the remember-password question. */
    fun AppHost.signInToCloud(email: String, password: String, remember: Boolean = false): AppHost {
        tapId(R.id.to_cloud_btt).type(R.id.email_input, email).tapId(R.id.continue_btt)
        return enterPassword(password, remember)
    }

    /** The password screen, then the remember-password question when the app asks it. */
    fun AppHost.enterPassword(password: String, remember: Boolean = false): AppHost {
        type(R.id.password_input, password).tapId(R.id.continue_btt)
        if (fragment() == "SignInRememberPwdFrg") {
            activity.findViewById<android.widget.CheckBox>(R.id.sign_in_automatically_check).isChecked = remember
            tapId(R.id.continue_btt)
        }
        return this
    }
}
