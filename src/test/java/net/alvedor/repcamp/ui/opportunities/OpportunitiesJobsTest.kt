/*
 * Drives the opportunity screens from sign-in onward: each test signs in and syncs against a fresh
 * StubServer, opens the opportunities list from the drawer, then works through search, the detail
 * screen and the forms the detail opens. Results are checked in three places: the fragments' list
 * adapters, the local store through OpportunityController together with a raw row count, and the
 * requests the stub server recorded. The server is started and handed to pointAt before each test
 * and stopped after it. The helpers at the end chain the navigation, and syncAgain re-syncs and
 * returns to the list so a detail can be opened again from synced data.
 */
package net.alvedor.repcamp.ui.opportunities

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.widget.ListView
import android.widget.TextView
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.ui.leads.LeadsSteps
import net.alvedor.repcamp.ui.leads.LeadsSteps.enter
import net.alvedor.repcamp.ui.leads.LeadsSteps.form
import net.alvedor.repcamp.ui.leads.LeadsSteps.list
import net.alvedor.repcamp.ui.leads.LeadsSteps.menu
import net.alvedor.repcamp.ui.leads.LeadsSteps.popup
import net.alvedor.repcamp.ui.leads.LeadsSteps.row
import net.alvedor.repcamp.ui.leads.LeadsSteps.rowTexts
import net.alvedor.repcamp.ui.leads.LeadsSteps.save
import net.alvedor.repcamp.ui.leads.LeadsSteps.screen
import net.alvedor.repcamp.ui.leads.LeadsSteps.toast
import net.alvedor.repcamp.ui.linesOfInterest.form.LinesOfInterestForm
import net.alvedor.repcamp.ui.linesOfInterest.list.LinesOfInterestListFrg
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.opportunities.advFilter.OpportunityAdvFilterForm
import net.alvedor.repcamp.ui.opportunities.detail.OpportunityDetailFrg
import net.alvedor.repcamp.ui.opportunities.form.OpportunityForm
import net.alvedor.repcamp.ui.opportunities.form.OpportunityIsolateInterestForm
import net.alvedor.repcamp.ui.opportunities.form.OpportunityStatusForm
import net.alvedor.repcamp.ui.opportunities.form.OpportunityValidationForm
import net.alvedor.repcamp.ui.opportunities.list.OpportunitiesListFrg
import net.alvedor.repcamp.ui.opportunities.relations.OpportunityDetailRelationsFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/**
 * Opportunity jobs (and a lead's isolating of a line of interest) from the app's start:
 * sign-in and first sync against the stub server, the drawer's Opportunities entry, then the
 * detail screen and the forms it opens.
 */
@RunWith(AppRunner::class)
class OpportunitiesJobsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // Must follow start, so that the sign-in each test begins with goes to this instance.
        pointAt(server)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun opportunitiesListAndSearch() {
        val host = opportunities()
        val frg = host.screen<OpportunitiesListFrg>()
        // The seed yields exactly one opportunity in the list after the first sync.
        assertEquals(1, host.list(frg).adapter.count)
        assertTrue(rowTexts(host.list(frg)).toString(), rowTexts(host.list(frg)).any { it.contains("Workshop re-tooling") })

        // Calls the search callback directly instead of typing, then settles the host before the
        // adapter count is read again.
        frg.onQueryTextChange("no such deal")
        host.settle()
        assertEquals(0, host.list(frg).adapter.count)
        // An empty query restores the full list, back to its one row.
        frg.onQueryTextChange("")
        host.settle()
        assertEquals(1, host.list(frg).adapter.count)
    }

    @Test
    fun detailShowsTheOpportunityAndOpensItsQuotes() {
        val host = opportunities()
        val detail = openDetail(host)
        // openDetail chose the row by its default subject, so the detail must hold the seeded
        // opportunity o-001.
        assertEquals("o-001", detail.opportunity.GUID)
        assertTrue(host.describe(), rowTexts(host.list(detail)).any { it.contains("Workshop re-tooling", ignoreCase = true) })

        // The quotes action is checked only by finding OrdersHistoryFrg as the current screen.
        host.menu(detail, R.id.outbox_quotes)
        host.screen<OrdersHistoryFrg>()
    }

    @Test
    fun newOpportunityThenEditAndDelete() {
        val host = opportunities()
        host.tapId(R.id.new_btt)
        val form = host.form<OpportunityForm>()
        // Three saves check the order of validation: the empty subject is reported first, then the
        // missing account, and only the third save goes through.
        host.save(form)
        assertEquals(host.activity.getString(R.string.Subject_cant_be_empty), toast())

        form.enter("Subject", "Shop fit-out")
        host.save(form)
        assertEquals(host.activity.getString(R.string.Opportunity_must_have_an_account_linked), toast())
        val account = AccountController.find("c-001")!!
        // The account row takes a FormRowValueObject that wraps the account with its main name.
        form.enter("Account", FormRowValueObject(account, account.mainName))
        host.save(form)
        // The new opportunity goes out in a bulk POST whose body carries the subject, and the
        // local table grows from 1 to 2 rows.
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "opportunities/bulk" && it.body().contains("Shop fit-out") })
        assertEquals(2, count())

        // After the save the new opportunity's detail is the current screen.
        val detail = host.screen<OpportunityDetailFrg>()
        host.menu(detail, R.id.edit)
        host.save(host.form<OpportunityForm>().enter("Subject", "Shop fit-out phase 1"))
        // The edit is checked in the local store before any sync happens.
        assertEquals("Shop fit-out phase 1", OpportunityController.find(detail.opportunity.GUID, false)!!.subject)
        // After a re-sync the edited subject still finds a row, and its GUID matches the edited
        // one.
        val reopened = openDetail(syncAgain(host), "Shop fit-out phase 1")
        assertEquals(detail.opportunity.GUID, reopened.opportunity.GUID)

        // Delete needs the dialog's confirmation; the row count then drops back to 1 and a bulk
        // DELETE is sent.
        host.menu(reopened, R.id.delete).tapDialog(host.activity.getString(R.string.Delete))
        assertEquals(1, count())
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "opportunities/bulk" })
    }

    @Test
    fun closeAsWon() {
        val host = opportunities()
        val detail = openDetail(host)
        // The status button handler takes the detail's list view; the popup then offers the
        // statuses, and Won opens OpportunityStatusForm.
        detail.statusButtonClicked(host.list(detail))
        host.popup("Won")
        val form = host.form<OpportunityStatusForm>()
        // A final value of 5000 is expected back as finalCloseValue 5000.0, with closed set to 1
        // and status code RCO3.
        host.save(form.enter("Final_value", "5000"))

        val won = OpportunityController.find("o-001", false)!!
        assertEquals("RCO3", won.status?.code)
        assertEquals(1, won.closed)
        assertEquals(5000.0, won.finalCloseValue, 0.0)
        assertTrue(server.requests().any { it.path() == "opportunities/bulk" && it.body().contains("RCO3") })

        // Won opportunities are listed once the filter asks for them.
        host.menu(syncAgain(host).screen<OpportunitiesListFrg>(), R.id.adv_filter)
        // Checks the RCO3 status in the advanced filter, so the won opportunity is listed again.
        host.save(host.form<OpportunityAdvFilterForm>().enter("status", arrayListOf(CheckListItem("RCO3", true))))
        // openDetail finds the row by its default subject; closed equal to 1 shows the filtered
        // list now holds the won one.
        assertEquals(1, openDetail(host).opportunity.closed)
        host.back().tapId(R.id.filter_title)
    }

    @Test
    fun approveNeedsACommentAndIsSent() {
        val host = opportunities()
        val detail = openDetail(host)
        host.menu(detail, R.id.approve_opportunity)
        val form = host.form<OpportunityValidationForm>()
        // An empty comment is rejected with a toast.
        host.save(form)
        assertEquals(host.activity.getString(R.string.Comment_cant_be_empty), toast())

        host.save(form.enter("description", "Margin is fine"))
        // single fails the test unless exactly one validate request for o-001 was recorded, so a
        // repeated send would also fail.
        val sent = server.requests().single { it.path() == "opportunities/validate/o-001" }
        assertTrue(sent.body().contains("Margin is fine"))
        // The validation is stored under opportunity o-001 and rep r-001 with action 1.
        assertEquals(1, OpportunityController.findValidation("o-001", "r-001")!!.action)
    }

    @Test
    fun assignARepToTheOpportunity() {
        val host = opportunities()
        val detail = openDetail(host)
        // The relations screen's assign option is a FloatingActionButtonExtension, found by its
        // label among all the screen's descendant views.
        detail.goToMoreUsers()
        host.settle()
        val relations = host.screen<OpportunityDetailRelationsFrg>()
        all(relations.requireView()).filterIsInstance<FloatingActionButtonExtension>()
            .first { it.labelText == host.activity.getString(R.string.Assign_to_user) }.performClick()
        host.settle()
        val picker = host.form<UserPickOneListFrg>()
        // The query narrows the picker so that position 0 holds the matching user, expected to be
        // r-002.
        picker.onQueryTextChange("Sam")
        picker.onItemClickListener(picker.requireView(), 0)
        host.settle()

        // The assignment is checked locally, in a bulk request body, and again after a re-sync.
        assertTrue(OpportunityController.getAssignedUsersToOpportunity("o-001", RepType.all).any { it.GUID == "r-002" })
        assertTrue(server.requests().any { it.path() == "opportunities/bulk" && it.body().contains("r-002") })
        assertEquals("o-001", openDetail(syncAgain(host)).opportunity.GUID)
        assertTrue(OpportunityController.getAssignedUsersToOpportunity("o-001", RepType.all).any { it.GUID == "r-002" })
    }

    @Test
    fun addALineOfInterestThenIsolateItIntoANewOpportunity() {
        val host = opportunities()
        val detail = openDetail(host)
        // Opens the lines-of-interest section of the detail; o-001 starts with one line.
        detail.goToMoreGenericPastilla(OpportunityController.getLinesOfInterestSection(detail.opportunity))
        host.settle()
        val lines = host.screen<LinesOfInterestListFrg>()
        host.tapId(R.id.fab)
        val add = host.form<LinesOfInterestForm>()
        // Picks the last option of the interest spinner, whichever it is.
        add.enter("Interest_name", add.row("Interest_name").spinnerArray.last())
        host.save(add.enter("Estimated_value", "900"))
        // After the add, o-001 has two lines.
        assertEquals(2, OpportunityController.find("o-001")!!.linesOfInterest.size)

        val list = lines.requireView().findViewById<ListView>(R.id.linesList)
        // Builds row 1, the new line, through the adapter and passes it to the click handler to
        // open it for editing.
        lines.onItemClickListener(list.adapter.getView(1, null, list), 1)
        host.settle()
        val edit = host.form<LinesOfInterestForm>()
        // The isolate button opens OpportunityIsolateInterestForm; saving that form leaves two
        // opportunities and o-001 back at one line.
        edit.onClickListener(edit.row("isolate_button"), 0, 1)
        host.settle()
        host.save(host.form<OpportunityIsolateInterestForm>())

        assertEquals(2, count())
        assertEquals(1, OpportunityController.find("o-001")!!.linesOfInterest.size)
        // At least three bulk requests are expected over the add and isolate steps.
        assertTrue(server.requests().count { it.path() == "opportunities/bulk" } >= 3)
    }

    // ---- steps ----

    private fun opportunities(): AppHost = signInAndSync().drawer(R.id.nav_opportunities)

    /**
     * Finds the first row holding a TextView that contains subject, clicks it through the
     * fragment's handler and returns the detail; first throws NoSuchElementException when no row
     * matches.
     */
    private fun openDetail(host: AppHost, subject: String = "Workshop re-tooling"): OpportunityDetailFrg {
        val frg = host.screen<OpportunitiesListFrg>()
        val list = host.list(frg)
        val position = (0 until list.adapter.count).first { p -> all(list.row(p)).any { (it as? TextView)?.text?.contains(subject) == true } }
        frg.onItemClickListener(list.row(position), position)
        host.settle()
        return host.screen()
    }

    /** A sync from the drawer, as the user starts one, then the opportunities list again. */
    private fun syncAgain(host: AppHost): AppHost = host.syncAgain().drawer(R.id.nav_opportunities)

    /**
     * Counts rows straight from the database; use closes the cursor, and db!! throws if the
     * database is not open.
     */
    private fun count(): Int = AppDelegate.db!!.rawQuery("SELECT COUNT(*) FROM Opportunities", null).use { it.moveToFirst(); it.getInt(0) }
}
