/*
 * Robolectric tests of MainActivity, driven from the app's start against a new StubServer for each
 * test. startServer runs before every test and must call pointAt after the server starts, because
 * pointAt writes the server's url into the preferences and resets the singletons a previous test
 * left behind. Most tests sign in and sync through AccessTestSupport, then act on the drawer, a
 * quick-action form, the header, the footer or a task notification, and check the screens, the
 * database and the controllers. The private helpers at the end find fragments by tag or id, walk
 * view trees, and flatten the drawer menu into item ids.
 */
package net.alvedor.repcamp.ui.menu

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.app.AlarmManager
import android.app.NotificationManager
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.synchroControllerdidFinish
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.UserSettings
import org.greenrobot.eventbus.EventBus
import net.alvedor.repcamp.databinding.NavHeaderMainBinding
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.fragment
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signIn
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncSheet
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.generic.notifications.MyNotification
import net.alvedor.repcamp.ui.formBuilder.helpers.FormGenericHelper
import net.alvedor.repcamp.ui.leads.form.LeadForm
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.quickActions.QuickActionsFrg
import net.alvedor.repcamp.ui.synchro.SynchFrg
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * MainActivity, its drawer and the form framework, from the app's start against the stub server:
 * the drawer MenuController builds and the screen each item opens, a form's validation and save,
 * the header's change-company button, sign-out, and a task reminder tapped from the notification.
 */
@RunWith(AppRunner::class)
class MainActivityDrawerTest {

    /**
     * Set anew in startServer for every test, so no requests or state carry over between tests.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // The server must exist before pointAt, which stores its url as the cloud and on-premise
        // endpoint.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // failedValidationShowsItsMessageInTheAlert stops the server itself, so runCatching
        // swallows any exception from this second stop instead of letting it hide the test's own
        // result.
        runCatching { server.stop() }
    }

    @Test
    fun drawerHoldsTheUsersItemsAndEachOpensItsScreen() {
        // The first sync has finished and its sheet is closed, so the drawer is the one built for
        // a synced company.
        val host = signInAndSync()
        val activity = host.activity as MainActivity

        // The seeded company has no Alvedor integration: no reports, no portal.
        val items = itemIds(activity.binding.navView.menu).filter { it != 0 }
        // Menu entries with id 0 are dropped by the filter above. The seeded company lacks the
        // integration, so every screen key except reports and the portal must appear, and nothing
        // else may.
        assertEquals(screens.keys.minus(listOf(R.id.nav_reports, R.id.nav_prek)).sorted(), items.sorted())
        // The drawer has a single header view, at index 0.
        val header = NavHeaderMainBinding.bind(activity.binding.navView.getHeaderView(0))
        assertEquals("Brightwater Tools", header.menuCurrentCompanyName.text.toString())
        assertEquals("rep1@example.com", activity.binding.navFooter.menuUserLoggedInEmail.text.toString())

        // With the Alvedor integration and a portal address, a finished sync rebuilds the drawer
        // with reports and the portal; every item then opens its screen.
        val integration = UserSettings.integrationType
        // Both settings are function properties. The originals are kept here and put back in
        // finally, because later tests in the same JVM read the same object.
        val prek = UserSettings.urlPrek
        try {
            UserSettings.integrationType = { IntegrationType.alvedor }
            UserSettings.urlPrek = { server.url() + "/prek" }
            // A finished-sync event is posted directly, with no network work, to make the drawer
            // rebuild from the replaced settings.
            EventBus.getDefault().post(synchroControllerdidFinish(true))
            // settle lets the event's subscriber run and rebuild the menu before the ids are read
            // again.
            host.settle()
            val all = itemIds(activity.binding.navView.menu).filter { it != 0 }
            assertEquals(screens.keys.sorted(), all.sorted())
            // Each item is opened as the user would. shownScreen closes any dialog the item
            // opened, so the next item starts from the content frame.
            for (id in all) {
                host.drawer(id)
                // The item's resource entry name is the failure message, so a mismatch names the
                // drawer item.
                assertEquals(activity.resources.getResourceEntryName(id), screens[id], shownScreen(activity, id))
            }
        } finally {
            // Restored even when an assertion above fails.
            UserSettings.integrationType = integration
            UserSettings.urlPrek = prek
        }
    }

    @Test
    fun quickTaskFormValidatesShowsTheReminderDateOnceAndSaves() {
        // Opens the task form from the drawer's quick actions after sign-in and sync.
        val host = quickAction(QuickMenuAction.task)
        val form = supportFm(host).findFragmentByTag(TaskForm.TAG) as TaskForm

        // Saving before a title is set must be refused with a toast, not stored.
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
        assertEquals("Task title is required", toast())

        // The title row's EditText is found by its tag "Title", not by an id.
        all(form.requireView()).filterIsInstance<EditText>().first { it.tag == "Title" }.setText("Call Harbor Hardware")

        // Switching the reminder on shows its date row (built hidden) once; off and on again too.
        form.binding.formRecyclerView.scrollToPosition(form.form.sections().indexOfFirst { s -> s.rows.any { it.tag == "Reminder_on" } })
        // settle lets the RecyclerView bind the rows it scrolled to. Until then the reminder
        // switch may have no view.
        host.settle()
        // On, off, on: the date row must count 1, then 0, then 1 again, so turning the switch on a
        // second time must not add a second date row.
        for (on in listOf(true, false, true)) {
            // rowView picks the row whose group holds the text "Reminder" and exactly one
            // MaterialSwitch.
            rowView<MaterialSwitch>(form.requireView(), "Reminder").isChecked = on
            host.settle()
            assertEquals(if (on) 1 else 0, shownRows(form, "Reminder_date"))
        }
        // The form model itself also holds only one date row, so the toggling added no copies.
        assertEquals(1, form.form.sections().flatMap { it.rows }.count { it.tag == "Reminder_date" })
        // The shown date field is recognised by its hint.
        assertTrue(all(form.requireView()).filterIsInstance<TextInputLayout>().any { it.isShown && it.hint?.toString() == "Reminder date" })

        // With a title now set, this save must go through.
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
        // The task is read straight from the database. Exactly one row with that title and
        // isReminderOn 1 means a single save, with the reminder on.
        AppDelegate.db!!.rawQuery("SELECT isReminderOn FROM Tasks WHERE title = ?", arrayOf("Call Harbor Hardware")).use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.getInt(0))
            assertEquals(1, it.count)
        }
        // A successful save closes the form, so its tag is no longer in the fragment manager.
        assertNull(supportFm(host).findFragmentByTag(TaskForm.TAG))
    }

    @Test
    fun selectorRowOpensThePickerAndThePickFillsTheRow() {
        // Opens the lead form the same way as the task test opens its form.
        val host = quickAction(QuickMenuAction.lead)
        val form = supportFm(host).findFragmentByTag(LeadForm.TAG) as LeadForm
        // Scrolls to the Language row and settles, so its view is bound before it is clicked.
        form.binding.formRecyclerView.scrollToPosition(form.form.sections().indexOfFirst { s -> s.rows.any { it.tag == "Language" } })
        host.settle()
        // Tapping the selector's EditText opens the FormGenericHelper picker rather than a
        // keyboard.
        all(form.requireView()).filterIsInstance<EditText>().first { it.tag == "Language" }.performClick()
        host.settle()

        val picker = supportFm(host).findFragmentByTag(FormGenericHelper.TAG) as FormGenericHelper
        val list = picker.requireView().findViewById<ListView>(R.id.list)
        // The row's spinnerArray is what the picker must list, one list entry per option.
        val options = form.form.sections().flatMap { it.rows }.first { it.tag == "Language" }.spinnerArray
        assertEquals(options.size, list.adapter.count)
        // Picks the second option (position 1) from a view the adapter builds for that position.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        host.settle()
        // The pick closes the picker.
        assertNull(supportFm(host).findFragmentByTag(FormGenericHelper.TAG))
        // The row then shows the picked option's displayText.
        assertEquals(options[1].displayText, all(form.requireView()).filterIsInstance<EditText>().first { it.tag == "Language" }.text.toString())
    }

    @Test
    fun changeCompanyGoesBackToTheCompanyListOfTheUser() {
        val host = signInAndSync()
        // Read before the tap, because the change moves the app to LoginAct.
        val userGUID = LoginController.sharedInstance().loggedInUser!!.userGUID
        NavHeaderMainBinding.bind((host.activity as MainActivity).binding.navView.getHeaderView(0)).changeCompanyBtt.performClick()
        host.settle()
        // The header button leaves MainActivity for LoginAct and passes the signed-in user's GUID
        // as the "userGUID" extra.
        assertTrue(host.activity is LoginAct)
        assertEquals(userGUID, host.activity.intent.getStringExtra("userGUID"))
        assertEquals("SignInCompaniesFrg", host.fragment())
        // The company list shows the seeded company, compared ignoring case.
        assertTrue(host.describe(), host.texts().any { it.equals("Brightwater Tools", ignoreCase = true) })
    }

    @Test
    fun signOutFromTheFooterReturnsToLogin() {
        // The footer card asks before signing out.
        val host = signInAndSync()
        (host.activity as MainActivity).binding.navFooter.cardView.performClick()
        host.settle()
        // The dialog texts are the failure message, so a wrong prompt shows what was on screen.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.activity.getString(R.string.Do_you_want_to_sign_out)))
        // tapDialog settles afterwards, so the activity change below has already happened.
        host.tapDialog(host.activity.getString(R.string.Sign_out))
        assertTrue(host.describe(), host.activity is LoginAct)
        // Signing out clears the logged-in company and AppDelegate.db.
        assertNull(LoginController.sharedInstance().loggedInCompany)
        assertNull(AppDelegate.db)
    }

    @Test
    fun tappedReminderOpensItsTaskThroughTheSplashScreen() {
        // Opens the settings screen, where the remember-password switch lives.
        val host = signInAndSync().drawer(R.id.nav_settings)
        // The user lets the app remember the password, so the splash screen signs in silently.
        host.activity.findViewById<MaterialSwitch>(R.id.remember_pwd).isChecked = true
        val task = Task("", TaskController.sharedInstance().defaultStatus).apply {
            type = TaskType.task
            title = "Call Harbor Hardware"
            isReminderOn = 1
            // The reminder is set an hour ahead (3,600,000 ms), so it lies in the future.
            dateReminder = Date(System.currentTimeMillis() + 3_600_000)
        }
        // Creating the task is what schedules its reminder alarm, which the next lines read.
        val guid = TaskController.sharedInstance().create(task)

        val app = RuntimeEnvironment.getApplication()
        // The last scheduled alarm is taken as the one create just set.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.last()
        // The alarm's intent is handed to MyNotification by hand, which stands for the alarm going
        // off without waiting for the clock.
        MyNotification().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // The newest notification is the one MyNotification just posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // Starting the notification's content intent is the user tapping it. Per the test's name
        // it goes through the splash screen, which signs in silently because the password is
        // remembered.
        host.start(shadowOf(notification.contentIntent).savedIntent).settle()

        // The silent sign-in takes several steps, so the test waits (at most a minute) for
        // MainActivity to show a TaskDetailFrg.
        host.until { host.activity is MainActivity && host.fragments().any { it is TaskDetailFrg } }
        // Exactly one task detail is open, and it is the created task, matched by GUID.
        assertEquals(guid, host.fragments().filterIsInstance<TaskDetailFrg>().single().task.GUID)
    }

    @Test
    fun failedValidationShowsItsMessageInTheAlert() {
        // Sign-in without sync leaves SynchFrg open on the never-synced company.
        val host = signIn()
        // With the server gone, the sync sent next fails.
        server.stop()
        // The progress circle is tapped directly rather than through sync(), which would fail the
        // test on a failed sync.
        host.syncSheet().requireView().findViewById<View>(R.id.progressBar).performClick()
        // Waits until the failure alert with the Oops title is shown.
        host.until { dialogTexts().contains(host.activity.getString(R.string.Oops)) }
        // SynchFrg hands a String? message to CustomAlertDialog.setMessage.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.activity.getString(R.string.E0000)))
    }

    // ---- helpers ----

    /** The screen each drawer item opens (in the content frame, or as a dialog over it). */
    private val screens = mapOf(
        R.id.nav_dashboard to "DashboardMainFrg", R.id.nav_quick_actions to "QuickActionsFrg", R.id.nav_tasks to "TaskListFrg",
        R.id.nav_synchro to "SynchFrg", R.id.nav_accounts to "AccountsPagerFrg", R.id.nav_contacts to "ContactsListFrg",
        R.id.nav_opportunities to "OpportunitiesListFrg", R.id.nav_catalog to "CatalogFrg", R.id.nav_cart to "CartFrg",
        R.id.nav_order_archive to "OrdersHistoryFrg", R.id.nav_leads to "LeadsListFrg",
        R.id.nav_campaign_activities to "CampaignActivitiesListFrg", R.id.nav_cases to "CasesListFrg",
        R.id.nav_current_workorder to "WorkOrderFrg", R.id.nav_workorder_archive to "WorkOrderHistoryFrg",
        R.id.nav_media to "MediaFrg", R.id.nav_settings to "SettingsFrg", R.id.nav_reports to "ReportsListFrg",
        R.id.nav_prek to "PrekFrg"
    )

    /** The dialog screen the item showed (then closed, as the user does), else the content frame's screen. */
    private fun shownScreen(activity: MainActivity, id: Int): String? {
        // Dialog screens are looked up by tag in the same fragment manager as the content frame.
        val fm = activity.supportFragmentManager
        // Only the quick actions and the sync sheet open as dialogs, and each is found by its own
        // TAG.
        val tag = when (id) { R.id.nav_quick_actions -> QuickActionsFrg.TAG; R.id.nav_synchro -> SynchFrg.TAG; else -> null }
        if (tag != null) {
            // A missing dialog gives null, so the assertion in the test reports the item.
            val dialog = fm.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment ?: return null
            // dismissNow closes the dialog at once, so it is gone before the next drawer item is
            // opened.
            dialog.dismissNow()
            return dialog.javaClass.simpleName
        }
        // Any other item is expected to replace the fragment in content_frame.
        return fm.findFragmentById(R.id.content_frame)?.javaClass?.simpleName
    }

    /**
     * Flattens the menu depth first: each item's id, then the ids of its submenu. Submenu headers
     * without an id give 0, which callers filter out.
     */
    private fun itemIds(menu: Menu): List<Int> = (0 until menu.size()).flatMap { i ->
        val item = menu.getItem(i)
        listOf(item.itemId) + (item.subMenu?.let { itemIds(it) } ?: emptyList())
    }

    /** Signs in and syncs, then picks [action] in the drawer's quick actions. */
    private fun quickAction(action: QuickMenuAction): AppHost {
        // The quick actions open as a dialog fragment under QuickActionsFrg.TAG.
        val host = signInAndSync().drawer(R.id.nav_quick_actions)
        val quick = supportFm(host).findFragmentByTag(QuickActionsFrg.TAG) as QuickActionsFrg
        val list = quick.requireView().findViewById<ListView>(R.id.list)
        // The row's position is that of the entry whose item is [action]. Its view is built fresh
        // by the adapter, and the click on its card_view depends on the listener set in getView.
        list.adapter.getView(quick.items.indexOfFirst { it.item == action }, null, list).findViewById<View>(R.id.card_view).performClick()
        return host.settle()
    }

    /**
     * Casts to FragmentActivity, since AppHost.activity is a plain Activity.
     */
    private fun supportFm(host: AppHost) = (host.activity as FragmentActivity).supportFragmentManager

    /**
     * Reads the text view R.id.text in the latest toast's view. Null when no toast was shown or
     * the view has no such child.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    /** How many times the row [tag] is among the rows the form shows. */
    private fun shownRows(form: TaskForm, tag: String) =
        form.form.sections().filter { it.isAdapterInitialized }.sumOf { s -> s.adapter.data.count { it.tag == tag } }

    /** The view of type [T] in the form row titled [title]. */
    private inline fun <reified T : View> rowView(root: View, title: String): T =
        all(root).filterIsInstance<ViewGroup>().firstOrNull { g ->
            all(g).any { it is TextView && it.text.toString() == title } && all(g).filterIsInstance<T>().size == 1
        }?.let { g -> all(g).filterIsInstance<T>().single() }
            ?: error("No \"$title\" row in ${all(root).filterIsInstance<TextView>().map { "${it.javaClass.simpleName}:${it.text}/${it.hint}" }}")

}
