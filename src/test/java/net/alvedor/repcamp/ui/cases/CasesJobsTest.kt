/*
 * Runs the case screens from sign-in onward under Robolectric: each test starts its own stub
 * server, aims the app at it, signs in and syncs, then drives the real fragments through the
 * AreaSteps and AccessTestSupport helpers. Each test checks its outcome on up to three sides: the
 * texts on screen, the local store read through CaseController, and the requests the stub server
 * recorded. The private helpers at the end share one path (the drawer's Cases entry, the list
 * fragment, its row 0), so every test that opens a detail relies on the synced list putting the
 * case first. The helpers return the host after settling, so calls chain.
 */
package net.alvedor.repcamp.ui.cases

import com.google.android.material.button.MaterialButtonToggleGroup
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.CaseStatusDefaultCode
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
import net.alvedor.repcamp.ui.cases.detail.CaseDetailFrg
import net.alvedor.repcamp.ui.cases.form.CaseCloseStatusForm
import net.alvedor.repcamp.ui.cases.form.CaseForm
import net.alvedor.repcamp.ui.cases.list.CasesListFrg
import net.alvedor.repcamp.ui.cases.relations.CaseDetailRelationsFrg
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.ui.login.AccessTestSupport
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/**
 * Case jobs from the app's start: sign-in and first sync against the stub server, the
 * drawer's Cases entry, then the detail, form, closing form and relations screens on the case
 * sync brought (cs-001 "Drill battery fails", owner r-001, watcher r-002).
 */
@RunWith(AppRunner::class)
class CasesJobsTest {

    /**
     * Set anew before every test; as lateinit, reading it before startServer throws instead of
     * reaching an old server.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // pointAt must come after start, so the app is aimed at this test's server before any
        // sign-in sends a request.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // Stopping first keeps the server from staying open when rethrowUncaught ends the test
        // with an error raised inside the app.
        server.stop()
        AppHost.rethrowUncaught()
    }

    @Test
    fun drawerListsCasesAndTheWatchingFilterNarrowsThem() {
        val host = signInAndSync().drawer(R.id.nav_cases)
        val frg = host.shown<CasesListFrg>()
        // The first sync brings one case, so the unfiltered list has exactly one row.
        assertEquals(1, host.list(frg, R.id.list).adapter.count)

        // The default user is not among the case's watchers, so the watching filter leaves no
        // rows.
        frg.requireView().findViewById<MaterialButtonToggleGroup>(R.id.toggleButton).check(R.id.watching)
        // Without settle, the count would be read before the list has reloaded under the new
        // filter.
        host.settle()
        assertEquals(0, host.list(frg, R.id.list).adapter.count)

        frg.requireView().findViewById<MaterialButtonToggleGroup>(R.id.toggleButton).check(R.id.all)
        // The query "battery" matches the case's subject, so the single row comes back under the
        // all filter.
        frg.onQueryTextChange("battery")
        host.settle()
        assertEquals(1, host.list(frg, R.id.list).adapter.count)
    }

    @Test
    fun tappingACaseOpensItsDetail() {
        val host = openDetail()
        // describe() is the failure message, so a miss prints what was on screen.
        assertTrue(host.describe(), host.texts().any { it.contains("Drill battery fails", ignoreCase = true) })
        assertTrue(host.describe(), host.texts().any { it.contains("Harbor Hardware", ignoreCase = true) })
    }

    @Test
    fun newCaseNeedsAnAccountAndSubjectAndIsStoredAndPushed() {
        val host = signInAndSync().drawer(R.id.nav_cases).tapId(R.id.new_btt)
        // CaseForm is a DialogFragment; dialogOf finds it among the activity's fragments rather
        // than in the host's own list.
        val form = host.dialogOf<CaseForm>()
        // A user picked before the project is picked again goes with the form the project rebuilds.
        val rep2 = RepController.getRepsToAssignTo(Entity.caseEntity).first { it.GUID == "r-002" }
        host.set(form, "Reps_Link", FormRowValueObject(rep2, rep2.getName()))
        host.set(form, "Project", FormRowValueObject("SUP", "SUP"))

        // A failed save keeps the form open and only shows a toast, so the same form takes the
        // next values. The account is checked before the subject.
        host.save(form)
        assertEquals(string(R.string.Case_must_have_an_account_linked), toast())

        // c-002 is an account the first sync brought.
        val account = AccountController.find("c-002")!!
        host.set(form, "Account", FormRowValueObject(account, account.mainName))
        host.save(form)
        assertEquals(string(R.string.Case_subject_cant_be_empty), toast())

        host.set(form, "Subject", "Grinder sparks")
        // Pressing the button row picks the signed-in user, so the form has an assignee for the
        // third save.
        host.press(form, "Assign_to_me")
        host.save(form)

        val created = CaseController.sharedInstance().searchCursor(CaseController.sharedInstance().newCaseSearchClause(null))!!.count
        // Two cases: cs-001 from the sync plus the one this save created.
        assertEquals(2, created)
        // single() also proves that exactly one case other than cs-001 exists; use closes the
        // cursor.
        val guid = CaseController.sharedInstance().searchCursor(CaseController.sharedInstance().newCaseSearchClause(null))!!
            .use { c -> (0 until c.count).map { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow("_id")) }.single { it != "cs-001" } }
        // r-002 was picked before the project was set, so its absence shows the rebuilt form
        // dropped that earlier pick.
        assertTrue(CaseController.sharedInstance().getAssignedUsersToCase(guid, RepType.noOwner).none { it.GUID == "r-002" })
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "cases/bulk" && it.body().contains("Grinder sparks") })
    }

    @Test
    fun deletingACaseFromItsDetailRemovesItOnTheServer() {
        val host = openDetail()
        // The case detail is itself the MenuProvider; the delete entry only asks for confirmation,
        // which tapDialog gives.
        host.menu(host.shown<CaseDetailFrg>(), R.id.delete)
        host.tapDialog(string(R.string.Delete))

        assertNull(CaseController.sharedInstance().findCase("cs-001"))
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "cases/bulk" && it.body().contains("cs-001") })
    }

    @Test
    fun resolvingACaseThroughItsStatusBadgeAndReopeningItAreSentAndKeptAfterSync() {
        val host = signInAndSync()
        // The case has no topic: its project offers topics but does not require one.
        CaseController.sharedInstance().findCase("cs-001")!!.also { it.topic = null; CaseController.sharedInstance().update(it) }
        openFirst(host.drawer(R.id.nav_cases))
        // The status badge opens a popup of statuses; its Resolve entry opens the closing form.
        tapStatus(host).popup(string(R.string.Resolve))
        val form = host.dialogOf<CaseCloseStatusForm>()
        host.set(form, "status_description", "Batteries replaced")
        host.save(form)

        val case = CaseController.sharedInstance().findCase("cs-001")!!
        assertTrue(case.closed)
        // The closing form marks the case solved, sets the resolution code the test expects and
        // keeps the typed text as its description.
        assertEquals(CaseStatusDefaultCode.solved.value, case.status?.code)
        assertEquals("FIXED", case.resolution?.code)
        assertEquals("Batteries replaced", case.resolutionDescription)
        // The push must carry the typed text together with the solved status code in the same
        // body.
        assertTrue(server.requests().any { it.path() == "cases/bulk" && it.body().contains("Batteries replaced") && it.body().contains("\"status\":\"RCCA02\"") })

        // The next sync brings the case back as it was sent: closed and solved (closed cases are listed only on demand).
        reopen(host.syncAgain(), "cs-001")
        // The badge shows the status in upper case.
        assertTrue(host.describe(), host.texts().contains("SOLVED"))
        assertEquals(CaseStatusDefaultCode.solved.value, CaseController.sharedInstance().findCase("cs-001")!!.status?.code)

        // A resolved case offers its plain statuses; picking one reopens it and drops the resolution.
        tapStatus(host).popup("In progress")
        val reopened = CaseController.sharedInstance().findCase("cs-001")!!
        assertEquals(false, reopened.closed)
        assertEquals("RCCA03", reopened.status?.code)
        assertNull(reopened.resolution)
        // The case is open again, so the list shows it and openFirst can reach it after the sync.
        openFirst(host.syncAgain().drawer(R.id.nav_cases))
        assertTrue(host.describe(), host.texts().contains("IN PROGRESS"))
        assertEquals("RCCA03", CaseController.sharedInstance().findCase("cs-001")!!.status?.code)
    }

    @Test
    fun aCasesAddressIsSentUnderItsOwnKeyWithItsCreatorAndEditorAndKeptAfterSync() {
        // rep2 (r-002), a watcher of cs-001, which r-001 created, has the case address rows and time tracking.
        val host = openWatched(signInAndSync("rep2@example.com", "rep2pass")).tapToolbar(R.id.edit)
        val form = host.dialogOf<CaseForm>()
        host.set(form, "Address1", "Calle Mayor 12")
        host.set(form, "Latitude", "41.5")
        host.save(form)
        assertTrue(server.requests().any { it.path() == "cases/bulk" && it.body().contains("\"address\":{") && it.body().contains("Calle Mayor 12") && it.body().contains("\"latitude\":41.5") })
        // The last push to cases/bulk is this edit's, and it keeps the case's original creator
        // while naming the editor.
        val push = server.requests().last { it.path() == "cases/bulk" }.body()
        assertTrue(push, push.contains("\"created_by\":\"r-001\"") && push.contains("\"updated_by\":\"r-002\""))

        openWatched(host.syncAgain())
        // scrolledTexts moves the selection row by row, because a row's inner list fills only
        // while it is on screen.
        val texts = host.scrolledTexts(host.list(host.shown<CaseDetailFrg>(), R.id.list))
        assertTrue(texts.toString(), texts.any { it.contains("Calle Mayor 12") })
        // The due date (2024-06-20) has passed.
        assertTrue(texts.toString(), texts.any { Regex("\\d+ weeks ago").matches(it) })
        // The sync after the edit did not replace the creator with the editing user.
        assertEquals("r-001", CaseController.sharedInstance().findCase("cs-001")!!.createdByGUID)
    }

    @Test
    fun assigningAUserToACaseIsStoredAndPushed() {
        val host = openDetail()
        // goToMoreUsers opens the relations screen; shown on the next line throws if it did not.
        host.shown<CaseDetailFrg>().goToMoreUsers()
        host.settle()
        host.shown<CaseDetailRelationsFrg>()
        host.fab(string(R.string.Assign_to_user))
        val picker = host.dialogOf<UserPickOneListFrg>()
        // The picker's row index is taken from RepController's list, so this relies on the picker
        // listing reps in that same order.
        val position = RepController.getRepsToAssignTo(Entity.caseEntity).indexOfFirst { it.GUID == "r-002" }
        picker.onItemClickListener(picker.requireView(), position)
        host.settle()

        val case = CaseController.sharedInstance().findCase("cs-001")!!
        // RepType.noOwner reads the users linked to the case other than its owner, where the new
        // assignee goes.
        assertTrue(CaseController.sharedInstance().getAssignedUsersToCase(case.GUID, RepType.noOwner).any { it.GUID == "r-002" })
        assertTrue(server.requests().any { it.path() == "cases/bulk" && it.body().contains("r-002") })
    }

    // ---- rules ----

    @Test
    fun aCaseWithoutItsProjectsTypeCannotBeResolvedUntilFilledIn() {
        val host = signInAndSync()
        // The case lost its type (the project has types).
        CaseController.sharedInstance().findCase("cs-001")!!.also { it.type = null; CaseController.sharedInstance().update(it) }
        host.drawer(R.id.nav_cases)
        openFirst(host)
        val detail = host.shown<CaseDetailFrg>()
        // The status button handler is called directly with the detail's root view instead of
        // clicking the badge.
        detail.statusButtonClicked(detail.requireView())
        host.settle().popup(string(R.string.Resolve))

        // The alert names each missing field on its own line after "- ", here the case's type.
        assertTrue(dialogTexts().toString(), dialogTexts().any { it.contains(string(R.string.This_fields_are_required_to_resolve_the_case)) && it.contains("- " + string(R.string.Type)) })
        // Fill opens the case form for the missing field; the case stays open because nothing was
        // resolved.
        host.tapDialog(string(R.string.Fill))
        assertTrue(host.dialogOf<CaseForm>().isVisible)
        assertEquals(false, CaseController.sharedInstance().findCase("cs-001")!!.closed)
    }

    /** Taps the status badge of the case's detail. */
    private fun tapStatus(host: AppHost): AppHost {
        // Searches the detail's whole view tree and clicks the first view carrying the status
        // badge's id.
        AccessTestSupport.all(host.shown<CaseDetailFrg>().requireView()).first { it.id == R.id.status_view }.performClick()
        return host.settle()
    }

    /** Opens the case [guid] again from what is stored. */
    private fun reopen(host: AppHost, guid: String): AppHost {
        (host.activity as MainActivity).replaceFragment(CaseDetailFrg(CaseController.sharedInstance().findCase(guid)!!), true)
        return host.settle()
    }

    /** Opens the first case the user watches from the drawer's list. */
    private fun openWatched(host: AppHost): AppHost {
        // The watching filter keeps only cases the user watches, so row 0 is a watched case.
        host.drawer(R.id.nav_cases).shown<CasesListFrg>().requireView().findViewById<MaterialButtonToggleGroup>(R.id.toggleButton).check(R.id.watching)
        return openFirst(host.settle())
    }

    private fun openDetail(): AppHost = openFirst(signInAndSync().drawer(R.id.nav_cases))

    private fun openFirst(host: AppHost): AppHost {
        val frg = host.shown<CasesListFrg>()
        val list = host.list(frg, R.id.list)
        // getView builds a fresh row view for position 0, which the list's click handler receives
        // as the tapped view.
        frg.onItemClickListener(list.adapter.getView(0, null, list), 0)
        // shown throws unless the detail screen is now showing, so every caller fails here if the
        // tap did nothing.
        host.settle().shown<CaseDetailFrg>()
        return host
    }
}
