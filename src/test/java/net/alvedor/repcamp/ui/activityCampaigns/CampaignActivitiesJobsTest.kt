/*
 * Drives the app through its campaign screens against a stub server started fresh for each test.
 * Each test signs in and syncs, opens Campaign activities from the drawer, and reaches a suspects
 * list by tapping an activity row. The tests check the rows shown, the requests recorded by the
 * server and the empty views. The server must be started and pointed at before any sign-in, which
 * the @Before method guarantees.
 */
package net.alvedor.repcamp.ui.activityCampaigns

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CampaignActivityController
import net.alvedor.repcamp.domain.company.CampaignActivityStatus
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.activityCampaigns.form.SuspectForm
import net.alvedor.repcamp.ui.activityCampaigns.list.CampaignActivitiesListFrg
import net.alvedor.repcamp.ui.activityCampaigns.list.SuspectsListFrg
import net.alvedor.repcamp.ui.leads.LeadsSteps.enter
import net.alvedor.repcamp.ui.leads.LeadsSteps.form
import net.alvedor.repcamp.ui.leads.LeadsSteps.list
import net.alvedor.repcamp.ui.leads.LeadsSteps.popupId
import net.alvedor.repcamp.ui.leads.LeadsSteps.rowTexts
import net.alvedor.repcamp.ui.leads.LeadsSteps.save
import net.alvedor.repcamp.ui.leads.LeadsSteps.screen
import net.alvedor.repcamp.ui.leads.LeadsSteps.toast
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.search
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/**
 * Campaign jobs from the app's start: sign-in and first sync against the stub server,
 * the drawer's Campaign activities entry, then the suspects of the activity tapped.
 */
@RunWith(AppRunner::class)
class CampaignActivitiesJobsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // Must run before signInAndSync, or the sign-in and first sync would not reach this
        // server.
        pointAt(server)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun campaignActivitiesListOpensTheActivitysSuspects() {
        val host = suspects()
        val frg = host.screen<SuspectsListFrg>()
        // suspects() taps the row whose objective is "Book 5 demos", which the step confirms
        // belongs to "ca-001".
        assertEquals("ca-001", frg.campaignActivityGUID)
        assertEquals(1, host.list(frg).adapter.count)
        // The message is the rows' texts, so a failure shows what was listed instead.
        assertTrue(rowTexts(host.list(frg)).toString(), rowTexts(host.list(frg)).any { it.contains("Ines Mora") })
        // Each status's label carries that status's own code.
        assertEquals(listOf("RCCA1", "RCCA10"), listOf(CampaignActivityStatus.opened, CampaignActivityStatus.started).map { CampaignActivityController.sharedInstance().getCampaignStatusAsAux(it)!!.code })
    }

    @Test
    fun newSuspectIsStoredAndPushedThenRemoved() {
        val host = suspects()
        val frg = host.screen<SuspectsListFrg>()
        host.tapId(R.id.add_suspect_btt)
        val form = host.form<SuspectForm>()
        host.save(form)
        // An empty form is refused with this toast, and the list keeps its one seeded suspect.
        assertEquals(host.activity.getString(R.string.You_must_fill_up_at_least_one_field), toast())

        // enter returns the form, so both fields are filled before a single save.
        host.save(form.enter("Name", "Raul Pinto").enter("Company", "Kiln Co"))
        assertEquals(2, host.list(frg).adapter.count)
        // A stored suspect is pushed as a POST to the bulk path whose body carries the new name.
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "suspects/bulk" && it.body().contains("Raul Pinto") })

        val list = host.list(frg)
        // Builds each row's view and searches its text views, because the new row's position is
        // not fixed; first throws if no row matches.
        val row = (0 until list.adapter.count).first { p ->
            all(list.adapter.getView(p, null, list))
                    .any { (it as? android.widget.TextView)?.text?.contains("Raul Pinto") == true }
        }
        // Uses the attached child for the row when it is on screen and falls back to a newly built
        // view when getChildAt returns null.
        frg.onItemLongClickListener(list.getChildAt(row - list.firstVisiblePosition) ?: list.adapter.getView(row, null, list), row)
        // settle lets the long-click finish before the popup's delete item is chosen.
        host.settle().popupId(R.id.delete)
        host.tapDialog(host.activity.getString(R.string.Remove))
        assertEquals(1, host.list(frg).adapter.count)
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "suspects/bulk" })
    }

    @Test
    fun noMatchingActivityNoSuspectsAndNoMatchingSuspectShowTheEmptyViews() {
        val host = signInAndSync().drawer(R.id.nav_campaign_activities)
        val campaigns = host.screen<CampaignActivitiesListFrg>()
        // "wxq" matches no objective, so the empty message must show.
        host.search("wxq")
        assertEquals(0, host.list(campaigns, R.id.list_view).adapter.count)
        assertTrue(host.describe(), host.texts().contains(host.activity.getString(R.string.There_are_no_campaign_activities)))
        host.tap(host.activity.getString(R.string.Clear_search))
        // Clearing the search brings back both seeded activities.
        assertEquals(2, host.list(campaigns, R.id.list_view).adapter.count)

        // This activity has no suspects, so the empty view offers Add suspect.
        open(host, "Call back fair leads")
        assertEquals(0, host.list(host.screen<SuspectsListFrg>()).adapter.count)
        assertTrue(host.describe(), host.texts().containsAll(listOf(host.activity.getString(R.string.There_are_no_suspects), host.activity.getString(R.string.Add_suspect))))

        // After a search empties the list, the empty view offers Clear search instead of Add
        // suspect.
        open(host.back(), "Book 5 demos").search("wxq")
        assertEquals(0, host.list(host.screen<SuspectsListFrg>()).adapter.count)
        assertTrue(host.describe(), host.texts().containsAll(listOf(host.activity.getString(R.string.There_are_no_suspects), host.activity.getString(R.string.Clear_search))))
    }

    // ---- steps ----

    private fun suspects(): AppHost {
        val host = signInAndSync().drawer(R.id.nav_campaign_activities)
        // Ties the seeded GUID to this objective, so the first test's GUID check matches the row
        // tapped here.
        assertEquals("Book 5 demos", CampaignActivityController.sharedInstance().findCampaignActivity("ca-001")!!.objective)
        return open(host, "Book 5 demos")
    }

    /** Taps the campaign activity whose objective is [objective] in the list on screen. */
    private fun open(host: AppHost, objective: String): AppHost {
        val campaigns = host.screen<CampaignActivitiesListFrg>()
        val list = host.list(campaigns, R.id.list_view)
        // Needs the whole text to equal the objective, unlike the contains check used to find a
        // new suspect's row.
        val row = (0 until list.adapter.count).first { all(list.adapter.getView(it, null, list)).any { v -> (v as? android.widget.TextView)?.text?.toString() == objective } }
        // Calls the fragment's handler directly rather than tapping, then settle waits for the
        // next screen.
        campaigns.onItemClickListener(list.adapter.getView(row, null, list), row)
        return host.settle()
    }
}
