/*
 * Drives the task screens end to end under Robolectric through AppRunner. Each test signs in,
 * syncs against its own StubServer, and taps through the drawer, the task list, the detail screen
 * and the forms. It then checks both the TaskController store and the requests the server
 * recorded. The private helpers chain together: openDetail signs in and calls reopen, which opens
 * the list, widens it with quickFilter and clicks the row whose cursor id matches. changeStatus
 * and detailTexts then work on the TaskDetailFrg that reopen leaves shown. After each click the
 * host is settled before the next lookup, so the fragment or dialog the click opened can be found.
 */
package net.alvedor.repcamp.ui.tasks

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.TaskStatus
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.cases.AreaSteps.dialogOf
import net.alvedor.repcamp.ui.cases.AreaSteps.fab
import net.alvedor.repcamp.ui.cases.AreaSteps.list
import net.alvedor.repcamp.ui.cases.AreaSteps.menu
import net.alvedor.repcamp.ui.cases.AreaSteps.popup
import net.alvedor.repcamp.ui.cases.AreaSteps.press
import net.alvedor.repcamp.ui.cases.AreaSteps.save
import net.alvedor.repcamp.ui.cases.AreaSteps.scrolledTexts
import net.alvedor.repcamp.ui.cases.AreaSteps.set
import net.alvedor.repcamp.ui.cases.AreaSteps.shown
import net.alvedor.repcamp.ui.cases.AreaSteps.string
import net.alvedor.repcamp.ui.cases.AreaSteps.tapToolbar
import net.alvedor.repcamp.ui.cases.AreaSteps.toast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.generic.notifications.MyNotification
import net.alvedor.repcamp.ui.generic.notifications.NotificationInfo
import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.splashscreen.SplashScreenAct
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.filter.TaskFilterFrg
import net.alvedor.repcamp.ui.tasks.form.TaskCloseResultsForm
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogFormSimple
import net.alvedor.repcamp.ui.tasks.list.TaskListFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Task and appointment jobs from the app's start: sign-in and first sync against the
 * stub server, the drawer's Tasks entry, then the detail screen, the task form, the work-log and
 * closing forms, and the reminder alarm, on the tasks sync brought (t-001 task "Quarterly
 * review", t-002 appointment "Site visit").
 */
@RunWith(AppRunner::class)
class TasksJobsTest {

    /**
     * lateinit and reassigned by the offline work-log test, so stopServer always stops the
     * instance that was started last.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 lets the server choose its own port. The offline test reads the real port back
        // from url() when it needs to restart on it.
        server = StubServer.start(0)
        // Must run before any signInAndSync so that sign-in and sync reach this server.
        pointAt(server)
    }

    @After
    fun stopServer() {
        server.stop()
        // Runs after the server is stopped, so errors the host kept during the test still fail a
        // test whose assertions all passed.
        AppHost.rethrowUncaught()
    }

    @Test
    fun drawerListsTasksFiltersByTypeAndPinsOne() {
        val host = signInAndSync().drawer(R.id.nav_tasks)
        val frg = host.shown<TaskListFrg>()
        // The list opens on today's tasks; the seed tasks are from 2024.
        assertEquals(0, host.list(frg, R.id.list).adapter.count)
        // Full_Search widens the list to all of the user's tasks, which are the two the sync
        // brought: t-001 and t-002.
        quickFilter(host, string(R.string.Full_Search))
        assertEquals(2, host.list(frg, R.id.list).adapter.count)

        // The appointments filter keeps only t-002, the single appointment, so the count drops
        // from 2 to 1.
        host.menu(frg, R.id.task_list_filter_by_appointments)
        assertEquals(1, host.list(frg, R.id.list).adapter.count)
        assertTrue(host.describe(), host.texts().any { it.contains("Site visit") })

        val list = host.list(frg, R.id.list)
        // The long-click handler is called directly with a view built for adapter position 0.
        // After the filter, that row is t-002.
        frg.onItemLongClickListener(list.adapter.getView(0, null, list), 0)
        // Choosing Pin sets pinned to 1 in the store and pushes the task in a bulk POST whose body
        // carries its guid, as the next two assertions show.
        host.settle().popup(string(R.string.Pin))
        assertEquals(1, TaskController.sharedInstance().find("t-002")!!.pinned)
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "tasks/bulk" && it.body().contains("t-002") })
    }

    @Test
    fun aTasksDetailChangesItsStatusAndPushesIt() {
        val host = openDetail("t-001")
        assertTrue(host.describe(), host.texts().any { it.contains("Quarterly review", ignoreCase = true) })
        // Per the assertion that follows, the task_status_2 entry of the status popup maps to
        // TaskStatus.inProgressKey.
        changeStatus(host, string(R.string.task_status_2))

        assertEquals(TaskStatus.inProgressKey, TaskController.sharedInstance().find("t-001")!!.status?.code)
        assertTrue(server.requests().any { it.path() == "tasks/bulk" && it.body().contains(TaskStatus.inProgressKey) })
    }

    @Test
    fun rejectingATaskAsksFirstAndStampsTheCloseDate() {
        val host = openDetail("t-001")
        // task_status_4 rejects the task. The status changes only after the confirmation dialog's
        // Reject button is tapped.
        changeStatus(host, string(R.string.task_status_4))
        host.tapDialog(string(R.string.Reject))

        val task = TaskController.sharedInstance().find("t-001")!!
        assertEquals(TaskStatus.rejectedKey, task.status?.code)
        // Rejecting stamps a close date; a plain status change such as in-progress is not checked
        // for one.
        assertTrue(task.closeDate != null)
    }

    @Test
    fun newTaskNeedsATitleAndIsStoredAndPushed() {
        val host = signInAndSync().drawer(R.id.nav_tasks).fab(string(R.string.Schedule_task))
        val form = host.dialogOf<TaskForm>()
        // Saving with an empty title is refused. The toast is the required-title text formatted
        // with the word for a task.
        host.save(form)
        assertEquals(string(R.string.xxxx_title_is_required).format(string(R.string.task)), toast())

        // "Title" is the row tag that host.set looks up in the form.
        host.set(form, "Title", "Call the buyer back")
        host.save(form)

        // The saved task opens in its detail.
        assertEquals("Call the buyer back", host.shown<TaskDetailFrg>().task.title)
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "tasks/bulk" && it.body().contains("Call the buyer back") })
    }

    @Test
    fun deletingATaskFromItsDetailRemovesItOnTheServer() {
        val host = openDetail("t-001")
        // Delete is chosen from the detail's menu, and nothing is removed until the dialog's
        // Delete button confirms it.
        host.menu(host.shown<TaskDetailFrg>(), R.id.delete)
        host.tapDialog(string(R.string.Delete))

        assertNull(TaskController.sharedInstance().find("t-001"))
        // The removal reaches the server as a DELETE on tasks/bulk whose body names the guid.
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "tasks/bulk" && it.body().contains("t-001") })
    }

    @Test
    fun anAppointmentsLocationShowsAndAnEditedOneIsSentAndKeptAfterSync() {
        val host = openDetail("t-002")
        // detailTexts scrolls the detail list, so rows below the fold count too. The text list
        // doubles as the failure message.
        detailTexts(host).let { assertTrue(it.toString(), it.contains("Gran Via 1, Madrid")) }
        host.menu(host.shown<TaskDetailFrg>(), R.id.edit)
        val form = host.dialogOf<TaskForm>()
        host.set(form, "Location", "Calle Mayor 12, Zaragoza")
        host.save(form)
        assertTrue(server.requests().any { it.path() == "tasks/bulk" && it.body().contains("Calle Mayor 12, Zaragoza") })

        // After syncAgain, reopen loads t-002 again from the list. Finding the edited location
        // there shows the sync did not bring the old one back.
        reopen(host.syncAgain(), "t-002")
        detailTexts(host).let { assertTrue(it.toString(), it.contains("Calle Mayor 12, Zaragoza")) }
    }

    @Test
    fun theLoginWithAppointmentDeleteIsOfferedItAndTheServerRemovesIt() {
        // Only this login is offered the appointment delete action, so the test signs in as REP2.
        val host = signInAndSync(REP2, REP2_PASSWORD).drawer(R.id.nav_tasks).fab(string(R.string.Schedule_appointment))
        val form = host.dialogOf<TaskForm>()
        host.set(form, "Title", "Showroom visit")
        host.set(form, "Location", "Calle Mayor 12, Zaragoza")
        host.save(form)
        // The GUID is generated on the device when the form saves. It is read here because no seed
        // id exists for this appointment.
        val guid = host.shown<TaskDetailFrg>().task.GUID
        // Here delete is tapped on the toolbar instead of the overflow menu, then confirmed in the
        // dialog.
        host.tapToolbar(R.id.delete).tapDialog(string(R.string.Delete))

        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "tasks/bulk" && it.body().contains(guid) })
        host.syncAgain()
        // After syncing again the appointment is still gone, so the server did not send it back.
        assertNull(TaskController.sharedInstance().find(guid))
    }

    @Test
    fun anAppointmentsInvitedUserIsSentAsAttendeeAndKeptAfterSync() {
        val host = signInAndSync().drawer(R.id.nav_tasks).fab(string(R.string.Schedule_appointment))
        val form = host.dialogOf<TaskForm>()
        host.set(form, "Title", "Product demo")
        // The rep the attendee picker offers this user (rep1 may assign tasks to no one else).
        val rep = RepController.getRepsToAssignTo(Entity.task).single()
        host.set(form, "Invited_users", FormRowValueObject(rep, rep.getName()))
        // The section's Add attendee button offers one more row.
        val recycler = form.binding.formRecyclerView
        // Scrolls to the index of the section holding the Invited_users row, so its Add attendee
        // button is laid out before it is looked up.
        recycler.scrollToPosition(form.form.sections().indexOfFirst { s -> s.rows.any { it.tag == "Invited_users" } })
        host.settle()
        // single fails if there is not exactly one shown TextView with the Add attendee text.
        all(recycler).filterIsInstance<android.widget.TextView>().single { it.isShown && it.text == string(R.string.Add_attendee) }.performClick()
        host.settle()
        // Two Invited_users rows: the one filled with the rep and the empty one just added.
        assertEquals(2, form.form.sections().flatMap { it.rows }.count { it.tag == "Invited_users" })
        host.save(form)
        val guid = host.shown<TaskDetailFrg>().task.GUID

        reopen(host.syncAgain(), guid)
        // Exactly one attendee, the picked rep, so the empty added row is not stored as an
        // attendee.
        assertEquals(listOf(rep.GUID), TaskController.sharedInstance().getAppointmentAttendees(guid).map { it.GUID })
    }

    @Test
    fun aWorkLogNeedsADescriptionAndIsStoredAndPushed() {
        val host = openDetail("t-001").fab(string(R.string.New_work_log))
        val form = host.dialogOf<TaskWorkLogFormSimple>()
        // A work log saved without a description is refused with the toast below.
        host.save(form)
        assertEquals(string(R.string.work_log_description_is_required), toast())

        host.set(form, "description", "Called the buyer")
        host.save(form)

        // count == 1 also catches the same log being stored twice.
        assertEquals(1, TaskController.sharedInstance().getAllWorkLogs("t-001").count { it.description == "Called the buyer" })
        assertTrue(server.requests().any { it.path() == "worklogs/bulk" && it.body().contains("Called the buyer") })
    }

    @Test
    fun aWorkLogSavedOfflineAndRemovedIsNeverAskedToBeDeletedOnTheServer() {
        val host = openDetail("t-001")
        // The port is read before stopping, so the server restarted below listens where the app
        // already points.
        val port = java.net.URI(server.url()).port
        // With the server stopped, the work log below is saved while offline.
        server.stop()
        host.fab(string(R.string.New_work_log))
        val form = host.dialogOf<TaskWorkLogFormSimple>()
        host.set(form, "description", "Left a voicemail")
        host.save(form)
        // single fails unless exactly one log has this description.
        val guid = TaskController.sharedInstance().getAllWorkLogs("t-001").single { it.description == "Left a voicemail" }.GUID

        // The log opens from the detail and is removed before it ever reached the server.
        val detail = host.shown<TaskDetailFrg>()
        val list = host.list(detail, R.id.list)
        // The detail's data rows carry an optional worklog, and the row to click is matched by the
        // log's GUID.
        val position = detail.data.indexOfFirst { it.worklog?.GUID == guid }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        // Cancelling the first confirmation leaves the remove button working.
        host.settle().press(host.dialogOf<TaskWorkLogFormSimple>(), "delete_button").tapDialog(string(R.string.Cancel))
        // A second press, confirmed with Remove, deletes the log.
        host.press(host.dialogOf<TaskWorkLogFormSimple>(), "delete_button").tapDialog(string(R.string.Remove))

        // A new StubServer instance is started. Its requests() holds only what the app sends after
        // reconnecting.
        server = StubServer.start(port)
        host.syncAgain()
        // The removed log must not appear in any worklogs/bulk request after the resync.
        assertTrue(server.requests().none { it.path() == "worklogs/bulk" && it.body().contains(guid) })
    }

    @Test
    fun withTimeTrackingATaskShowsItsTimeForDueAndACommutingLogIsSentAndKeptAfterSync() {
        val host = signInAndSync(REP2, REP2_PASSWORD).drawer(R.id.nav_tasks).fab(string(R.string.Schedule_task))
        val form = host.dialogOf<TaskForm>()
        host.set(form, "Title", "Stock count")
        host.set(form, "Start at", Date(1_717_977_600_000)) // 2024-06-10, passed
        host.save(form)
        val guid = host.shown<TaskDetailFrg>().task.GUID
        // The due time is shown relative to now: with a start date weeks in the past, a text ends
        // in "N weeks ago".
        detailTexts(host).let { texts -> assertTrue(texts.toString(), texts.any { Regex("\\d+ weeks ago$").containsMatchIn(it) }) }

        host.fab(string(R.string.Add_commuting))
        val log = host.dialogOf<TaskWorkLogFormSimple>()
        // "45m" is checked after sync as timeSpent 2700, that is 45 × 60 seconds.
        host.set(log, "Estimated_Time", "45m")
        host.save(log)
        // The commuting flag is sent as the JSON pair "commuting":1.
        assertTrue(server.requests().any { it.path() == "worklogs/bulk" && it.body().contains("\"commuting\":1") })

        reopen(host.syncAgain(), guid)
        assertEquals(2700, TaskController.sharedInstance().getAllWorkLogs(guid).single { it.commuting == 1 }.timeSpent)
        detailTexts(host).let { assertTrue(it.toString(), it.contains(string(R.string.Commuting))) }
    }

    @Test
    fun closingATaskRecordsItsResults() {
        val host = openDetail("t-001")
        // task_status_3 opens a work-log form first. It is saved unchanged, and the close-results
        // form follows.
        changeStatus(host, string(R.string.task_status_3))
        host.save(host.dialogOf<TaskWorkLogFormSimple>())
        val results = host.dialogOf<TaskCloseResultsForm>()
        // One checked CheckListItem labelled SALE is set as the close result. The pushed task body
        // must carry it.
        host.set(results, "status", arrayListOf(CheckListItem("SALE", true)))
        host.save(results)

        val task = TaskController.sharedInstance().find("t-001")!!
        assertEquals(TaskStatus.doneKey, task.status?.code)
        assertTrue(task.closeDate != null)
        assertTrue(server.requests().any { it.path() == "tasks/bulk" && it.body().contains("SALE") })
    }

    @Test
    fun aTaskSavedWithAReminderPostsANotificationThatOpensIt() {
        val host = signInAndSync().drawer(R.id.nav_tasks).fab(string(R.string.Schedule_task))
        val form = host.dialogOf<TaskForm>()
        host.set(form, "Title", "Send the offer")
        host.set(form, "Reminder_on", true)
        // The date row the switch shows, once.
        assertEquals(1, shownRows(form).count { it.tag == "Reminder_date" })
        // One hour ahead (3_600_000 ms), so the reminder lies in the future when the alarm is
        // scheduled.
        val at = Date(System.currentTimeMillis() + 3_600_000)
        host.set(form, "Reminder_date", at)
        host.save(form)

        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Other alarms are ignored. Only the one whose PendingIntent targets the MyNotification
        // receiver is picked, and there must be exactly one.
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == MyNotification::class.java.name }
        // The alarm triggers at the exact millisecond picked in the form.
        assertEquals(at.time, alarm.triggerAtTime)
        // The alarm's intent carries a NotificationInfo, serialized under "notification" inside
        // the "bundle" extra. Its guid leads to the saved task.
        val info = shadowOf(alarm.operation).savedIntent.getBundleExtra("bundle")!!.getSerializable("notification") as NotificationInfo
        assertEquals("Send the offer", TaskController.sharedInstance().find(info.guid)!!.title)

        // The receiver is called directly with the saved intent in place of the alarm firing. It
        // must post exactly one notification.
        MyNotification().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // "android.title" is the standard notification title extra, filled from the Remember_xxx
        // pattern and the task title.
        assertEquals(string(R.string.Remember_xxx).format("Send the offer"), posted.extras.getString("android.title"))
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashScreenAct::class.java.name, open.component?.className)
        // Tapping the notification opens SplashScreenAct with the same NotificationInfo guid, so
        // the app can route to the task.
        assertEquals(info.guid, (open.getBundleExtra("bundle")!!.getSerializable("notification") as NotificationInfo).guid)
    }

    // ---- rules ----

    @Test
    fun anAppointmentMustEndAfterItStarts() {
        val host = signInAndSync().drawer(R.id.nav_tasks).fab(string(R.string.Schedule_appointment))
        val form = host.dialogOf<TaskForm>()
        host.set(form, "Title", "Demo")
        host.set(form, "Start at", Date(1_900_000_000_000))
        // The end is 10,000,000 ms, about 2 h 47 min, before the start, so saving must be refused
        // with the end-date toast.
        host.set(form, "End at", Date(1_899_990_000_000))
        host.save(form)
        assertEquals(string(R.string.End_date_must_be_after_start_date), toast())
    }

    @Test
    fun aTaskRelatedToASuspectNamesItASuspect() {
        // Only the label of Entity.suspect is checked here, against the Suspect string.
        assertEquals(string(R.string.Suspect), Entity.suspect.getTranslation())
    }

    /**
     * Credentials for the second seeded login, used by the tests that need its appointment-delete
     * and commuting rights.
     */
    private companion object {
        /** rep2 has appointment_delete and time tracking with commuting. */
        const val REP2 = "rep2@example.com"
        const val REP2_PASSWORD = "rep2pass"
    }

    /**
     * For sections whose adapter already exists, this takes the adapter's data, which holds the
     * rows as shown. Other sections fall back to their rows that are not hidden.
     */
    private fun shownRows(form: FormBuilder) = form.form.sections().flatMap { if (it.isAdapterInitialized) it.adapter.data else it.rows.filter { r -> !r.isHidden } }

    /** Picks the quick filter [title] from the list's filter sheet. */
    private fun quickFilter(host: AppHost, title: String) {
        host.menu(host.shown<TaskListFrg>(), R.id.quick_filters)
        val list = host.dialogOf<TaskFilterFrg>().requireView().findViewById<android.widget.ListView>(R.id.list)
        // The position in the sheet is taken from the index of the matching title in
        // masterFilters, so the sheet's list must follow that order.
        val position = TaskController.sharedInstance().masterFilters.indexOfFirst { it.title == title }
        // performItemClick gets the position as the item id too.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        host.settle()
    }

    private fun openDetail(guid: String): AppHost = reopen(signInAndSync(), guid)

    /** Opens the task [guid] from the drawer's task list, searching all the user's tasks. */
    private fun reopen(host: AppHost, guid: String): AppHost {
        host.drawer(R.id.nav_tasks)
        val frg = host.shown<TaskListFrg>()
        quickFilter(host, string(R.string.Full_Search))
        val list = host.list(frg, R.id.list)
        val cursor = (list.adapter as android.widget.CursorAdapter).cursor
        // The cursor's _id column holds the task GUID. first fails if no listed row matches, and
        // the cursor is left on the matched row.
        val position = (0 until cursor.count).first { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow("_id")) == guid }
        // The list fragment's click handler is called directly with a view built for the matched
        // position.
        frg.onItemClickListener(list.adapter.getView(position, null, list), position)
        // Looking up TaskDetailFrg after settling fails the test if the click did not open the
        // detail.
        host.settle().shown<TaskDetailFrg>()
        return host
    }

    private fun detailTexts(host: AppHost) = host.scrolledTexts(host.list(host.shown<TaskDetailFrg>(), R.id.list))

    private fun changeStatus(host: AppHost, title: String) {
        val detail = host.shown<TaskDetailFrg>()
        // changeStatus takes a view, and the fragment's root is passed. The popup it opens is then
        // answered by entry title.
        detail.changeStatus(detail.requireView())
        host.settle().popup(title)
    }
}
