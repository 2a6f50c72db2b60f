/*
 * Drives the lead screens end to end: each test starts a StubServer, signs in, syncs, and opens
 * Leads through the drawer (leads()). From the list it opens a lead's detail (openLead) and goes
 * on through the forms the detail opens: edit and delete, status changes and discard, conversion
 * through the qualify pager, assigned reps and lines of interest. Most screen work goes through
 * LeadsSteps (screen, form, enter, save, menu, popup), and each test checks the outcome three
 * ways: the list or detail on screen, LeadController's store, and the requests the stub server
 * recorded under leads/.
 */
package net.alvedor.repcamp.ui.leads

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.ListView
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LeadQualified
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.cases.AreaSteps.fab
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.ui.leads.LeadsSteps.enter
import net.alvedor.repcamp.ui.leads.LeadsSteps.form
import net.alvedor.repcamp.ui.leads.LeadsSteps.list
import net.alvedor.repcamp.ui.leads.LeadsSteps.menu
import net.alvedor.repcamp.ui.leads.LeadsSteps.popup
import net.alvedor.repcamp.ui.leads.LeadsSteps.popupAt
import net.alvedor.repcamp.ui.leads.LeadsSteps.row
import net.alvedor.repcamp.ui.leads.LeadsSteps.rowTexts
import net.alvedor.repcamp.ui.leads.LeadsSteps.save
import net.alvedor.repcamp.ui.leads.LeadsSteps.screen
import net.alvedor.repcamp.ui.leads.LeadsSteps.toast
import net.alvedor.repcamp.ui.leads.advFilter.LeadAdvFilterForm
import net.alvedor.repcamp.ui.leads.detail.LeadDetailFrg
import net.alvedor.repcamp.ui.leads.detail.convert.LeadConvertFormPager
import net.alvedor.repcamp.ui.leads.detail.convert.pages.LeadConvertAssignedRepsForm
import net.alvedor.repcamp.ui.leads.detail.convert.pages.LeadConvertOptionsForm
import net.alvedor.repcamp.ui.leads.detail.convert.pages.LeadConvertSummaryForm
import net.alvedor.repcamp.ui.leads.detail.discard.LeadDiscardForm
import net.alvedor.repcamp.ui.leads.form.LeadForm
import net.alvedor.repcamp.ui.leads.list.LeadsListFrg
import net.alvedor.repcamp.ui.leads.relations.LeadDetailRelationsFrg
import net.alvedor.repcamp.ui.linesOfInterest.form.LinesOfInterestForm
import net.alvedor.repcamp.ui.linesOfInterest.list.LinesOfInterestListFrg
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Lead jobs from the app's start: sign-in and first sync against the stub server, the
 * drawer's Leads entry, then the detail screen and the forms it opens, on the leads sync brought.
 */
@RunWith(AppRunner::class)
class LeadsJobsTest {

    /**
     * Created anew before each test and stopped after it; the request assertions read this
     * instance's log.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // The app is aimed at this instance before leads() signs in.
        pointAt(server)
    }

    @After
    fun stopServer() {
        // @After runs after passing and failing tests alike.
        server.stop()
    }

    @Test
    fun leadsListSearchAndAdvancedFilter() {
        val host = leads()
        val frg = host.screen<LeadsListFrg>()
        // The sync brings two leads, both shown before any search or filter.
        assertEquals(2, host.list(frg).adapter.count)

        // The query goes straight to the list fragment's search callback; "refit" matches only
        // Workshop refit.
        frg.onQueryTextChange("refit")
        host.settle()
        assertTrue(rowTexts(host.list(frg)).toString(), rowTexts(host.list(frg)).any { it.startsWith("Workshop refit") })
        assertEquals(1, host.list(frg).adapter.count)
        // Clearing the query brings both leads back before the advanced filter is tried.
        frg.onQueryTextChange("")
        host.settle()

        host.menu(frg, R.id.adv_filter)
        // A subject filter of "new site" leaves the one lead "Tools for new site".
        host.save(host.form<LeadAdvFilterForm>().enter("subject", "new site"))
        assertEquals(1, host.list(frg).adapter.count)
        // An active advanced filter shows the filter bar above the list.
        assertTrue(frg.requireView().findViewById<android.view.View>(R.id.filter_container).isShown)
        // That lead came from the website: none is left on "Trade fair".
        host.menu(frg, R.id.adv_filter)
        // The sources filter takes a list of check items; here only FAIR is ticked.
        host.save(host.form<LeadAdvFilterForm>().enter("sources", arrayListOf(CheckListItem("FAIR", true))))
        assertEquals(0, host.list(frg).adapter.count)

        // Tapping the filter bar's title clears the filter, and both leads come back.
        host.tapId(R.id.filter_title)
        assertEquals(2, host.list(frg).adapter.count)
    }

    @Test
    fun tappingALeadOpensItsDetail() {
        val host = leads()
        val detail = openLead(host, "Tools for new site")
        // Opening "Tools for new site" shows lead l-001.
        assertEquals("l-001", detail.lead.GUID)
        assertTrue(host.describe(), rowTexts(host.list(detail)).any { it.contains("Tools for new site", ignoreCase = true) })

        // A work log from the detail's button is a completed task: reopened, the lead lists it in its tasks section.
        host.fab(host.activity.getString(R.string.New_work_log))
        // The work-log form's own Save entry (id 0), in place of the hidden save_btt.
        host.form<TaskWorkLogForm>().enter("title", "Phoned Tom").enter("description", "Wants a quote").binding.toolbar.menu.performIdentifierAction(0, 0)
        host.settle()
        // Going back and opening the lead again makes the detail build its sections anew.
        host.back()
        // Every adapter item of the detail is taken as a SectionPastilla.
        val sections = host.list(openLead(host, "Tools for new site")).adapter.let { a -> (0 until a.count).map { a.getItem(it) as SectionPastilla } }
        // Only the tasks section may hold the new work log, and it is that section's only task.
        assertEquals(listOf("Phoned Tom"), sections.filter { it.type == SectionPastillaType.tasks }.flatMap { it.tasks }.map { it.title })
        // The lead has contact details and an address: its tasks come after both.
        assertEquals(host.activity.getString(R.string.Address).uppercase(), sections[sections.indexOfFirst { it.type == SectionPastillaType.tasks } - 1].title)
    }

    @Test
    fun newLeadWithCardPhotoThenEditAndDelete() {
        val app = RuntimeEnvironment.getApplication()
        // The host gets a camera feature and the camera permission, so the card row can offer the
        // camera.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val host = leads()
        host.tapId(R.id.fab)
        val form = host.form<LeadForm>()
        // Saving with no subject is refused with this toast.
        host.save(form)
        assertEquals(host.activity.getString(R.string.lead_subject_cant_be_empty), toast())

        // The card row asks for a photo; the camera app is started (it can't run on the host) and
        // its picture comes back through updateImage, as FormBuilder hands it on.
        form.onClickListener(form.row("Card_Pic"), 0, 0)
        host.settle()
        // The first entry of the photo options list is the one that starts the camera, as the next
        // check shows.
        dialog()!!.findViewById<ListView>(R.id.options_list).let { it.performItemClick(it, 0, 0) }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).nextStartedActivity?.action)
        // An 8×8 bitmap and a content URI are handed in as the camera's result.
        form.updateImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Uri.parse("content://card/1"))

        // Latitude is entered after advancedSwitch is set to true.
        form.enter("Interested in", "Saw blades").enter("Name", "Ada").enter("Company", "Forge Works")
            .enter("advancedSwitch", true).enter("Latitude", "41.5")
        host.save(form)
        // The card photo upload is awaited before the lead's push is checked.
        host.until { server.requests().any { it.path().startsWith("medias/insert/lead/") } }
        // The bulk POST must carry both the subject and the latitude typed in.
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "leads/bulk" && it.body().contains("Saw blades") && it.body().contains("41.5") })
        // After the save the app shows the new lead's detail.
        val detail = host.screen<LeadDetailFrg>()
        assertEquals("Saw blades", LeadController.sharedInstance().find(detail.lead.GUID)!!.subject)
        // The lead must hold exactly one address, with latitude 41.5.
        assertEquals(41.5, LeadController.sharedInstance().find(detail.lead.GUID)!!.addresses.single().latitude)

        // The detail's edit item opens LeadForm again for this lead.
        host.menu(detail, R.id.edit)
        host.save(host.form<LeadForm>().enter("Interested in", "Saw blades x20"))
        assertEquals("Saw blades x20", LeadController.sharedInstance().find(detail.lead.GUID)!!.subject)
        // The edited subject is pushed to leads/bulk again.
        assertTrue(server.requests().any { it.path() == "leads/bulk" && it.body().contains("Saw blades x20") })

        // Delete is confirmed through the dialog's Remove button.
        host.menu(detail, R.id.delete).tapDialog(host.activity.getString(R.string.Remove))
        assertEquals(null, LeadController.sharedInstance().find(detail.lead.GUID))
        // The deletion reaches the server as a DELETE to leads/bulk.
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "leads/bulk" })
    }

    @Test
    fun changeStatusThenDiscardWithReason() {
        val host = leads()
        val detail = openLead(host, "Tools for new site")
        // The status button opens a popup of statuses; popupAt(0) picks its first entry.
        detail.statusButtonClicked(host.list(detail))
        host.popupAt(0)
        val reopened = LeadController.sharedInstance().find("l-001")!!
        // The first entry must differ from the lead's starting code RCL1, and the new code is
        // pushed.
        assertTrue(reopened.status.code != "RCL1")
        assertTrue(server.requests().any { it.path() == "leads/bulk" && it.body().contains(reopened.status.code) })

        detail.statusButtonClicked(host.list(detail))
        // Choosing Closed opens the discard form rather than changing the status at once.
        host.popup("Closed")
        host.save(host.form<LeadDiscardForm>().enter("Discard_description", "Bought elsewhere"))
        val closed = LeadController.sharedInstance().find("l-001")!!
        // The lead ends with the closed code and the typed reason.
        assertEquals(LeadDefaultStatus.closed.code, closed.status.code)
        assertEquals("Bought elsewhere", closed.cancelledReason)
        assertTrue(server.requests().any { it.path() == "leads/bulk" && it.body().contains("Bought elsewhere") })

        // The next sync downloads the changed lead back.
        host.syncAgain()
        // The reason must still be stored after syncAgain downloads the lead again.
        assertEquals("Bought elsewhere", LeadController.sharedInstance().find("l-001")!!.cancelledReason)
    }

    @Test
    fun qualifyingConvertsTheLeadIntoProspectContactAndOpportunity() {
        val host = leads()
        // The prospect count before conversion, for comparison at the end.
        val prospects = AccountController.countAccounts(type = AccountType.prospect)
        // A lead made in the app, which qualifying downloads again from the server.
        host.tapId(R.id.fab)
        // A lead with name and company, made in the app.
        host.save(host.form<LeadForm>().enter("Interested in", "Bench vices").enter("Name", "Ada").enter("Company", "Forge Works"))
        val detail = host.screen<LeadDetailFrg>()
        val guid = detail.lead.GUID
        qualify(host, detail)
        // After conversion the toolbar's edit item is hidden.
        assertFalse((host.activity as MainActivity).binding.appBarMain.toolbar.menu.findItem(R.id.edit).isVisible)

        // single() also fails on two convert requests, so the double save in qualify converts
        // once.
        val convert = server.requests().single { it.path() == "leads/convert/$guid" }
        assertTrue(convert.body().contains("\"prospect\""))
        // Conversion adds exactly one prospect.
        assertEquals(prospects + 1, AccountController.countAccounts(type = AccountType.prospect))
    }

    @Test
    fun assignARepToTheLead() {
        val host = leads()
        val detail = openLead(host, "Tools for new site")
        // Opens the lead's assigned-users relations screen.
        detail.goToMoreUsers()
        host.settle()
        val relations = host.screen<LeadDetailRelationsFrg>()
        // The relations screen's add button opens the user picker.
        host.tapId(R.id.fab)
        val picker = host.form<UserPickOneListFrg>()
        // The query "Sam" narrows the picker before its first row, position 0, is chosen.
        picker.onQueryTextChange("Sam")
        picker.onItemClickListener(picker.requireView(), 0)
        host.settle()

        // r-002 must be among the lead's assigned users, and the bulk push must name it.
        assertTrue(LeadController.sharedInstance().getAssignedUsersToLead("l-001").any { it.GUID == "r-002" })
        assertTrue(server.requests().any { it.path() == "leads/bulk" && it.body().contains("r-002") })
        // After picking, the relations screen is still shown.
        assertTrue(relations.isVisible)
    }

    @Test
    fun addALineOfInterestToTheLead() {
        val host = leads()
        val detail = openLead(host, "Tools for new site")
        // The detail's lines-of-interest section opens its list screen.
        detail.goToMoreGenericPastilla(LeadController.sharedInstance().getLinesOfInterestSection(detail.lead))
        host.settle()
        host.screen<LinesOfInterestListFrg>()
        host.tapId(R.id.fab)
        val form = host.form<LinesOfInterestForm>()
        host.save(form)
        // Saving without an interest is refused with this toast.
        assertEquals(host.activity.getString(R.string.Interest_cant_be_empty), toast())

        val interest = form.row("Interest_name")
        // The last option of the Interest_name row's spinner is chosen.
        form.enter("Interest_name", interest.spinnerArray.last())
        host.save(form)
        val lines = LeadController.sharedInstance().find("l-001")!!.linesOfInterest
        // After the save the lead holds two lines, and lines[1] is taken as the new one whose code
        // is pushed.
        assertEquals(2, lines.size)
        assertTrue(server.requests().any { it.path() == "leads/bulk" && it.body().contains(lines[1].code) })
    }

    @Test
    fun theAdvancedFilterListsConvertedLeadsByQualifiedStatus() {
        val host = leads()
        // Converts Workshop refit, l-002.
        qualify(host, openLead(host, "Workshop refit"))
        assertTrue(LeadController.sharedInstance().find("l-002")!!.isConverted)
        // The list is opened again through the drawer so it is rebuilt after the conversion.
        host.drawer(R.id.nav_leads)
        val frg = host.screen<LeadsListFrg>()
        // Without a filter the converted lead is no longer listed.
        assertEquals(listOf("Tools for new site"), subjects(host, frg))

        // The Statuses list offers Qualified: ticked with "Qualified", it lists the converted lead alone.
        host.menu(frg, R.id.adv_filter)
        val form = host.form<LeadAdvFilterForm>()
        // The spinner values of the status row are the status check items the filter offers.
        val offered = form.row("status").spinnerArray.map { it.value as CheckListItem }
        assertTrue(offered.toString(), offered.any { it.code == LeadDefaultStatus.qualified.code })
        // The filter Qualified plus a status list in which only the qualified code is ticked must
        // list the converted lead alone.
        host.save(form.enter("isQualified", FormRowValueObject(LeadQualified.Qualified, "Qualified"))
            .enter("status", ArrayList(offered.map { CheckListItem(it.code, it.code == LeadDefaultStatus.qualified.code) })))
        assertEquals(listOf("Workshop refit"), subjects(host, frg))

        host.menu(frg, R.id.adv_filter)
        // The filter Unqualified with RCL0 and RCL1 ticked must list only the unconverted lead.
        host.save(host.form<LeadAdvFilterForm>().enter("isQualified", FormRowValueObject(LeadQualified.Unqualified, "Unqualified"))
            .enter("status", ArrayList(offered.map { CheckListItem(it.code, it.code in listOf("RCL0", "RCL1")) })))
        assertEquals(listOf("Tools for new site"), subjects(host, frg))

        host.tapId(R.id.filter_title)
        // Clearing the filter gives the default list again, which still leaves out the converted
        // lead.
        assertEquals(listOf("Tools for new site"), subjects(host, frg))
        // With no filter active the filter bar is hidden.
        assertFalse(frg.requireView().findViewById<android.view.View>(R.id.filter_container).isShown)
    }

    // ---- rules ----

    @Test
    fun qualifyingALeadWithNeitherNameNorCompanyAsksToEditItFirst() {
        val host = leads()
        host.tapId(R.id.fab)
        // A lead with only a subject: no name and no company.
        host.save(host.form<LeadForm>().enter("Interested in", "Anonymous enquiry"))
        val detail = host.screen<LeadDetailFrg>()
        assertEquals("Anonymous enquiry", detail.lead.subject)

        detail.statusButtonClicked(host.list(detail))
        host.popupAt(-2)
        // Trying to qualify it shows this dialog, and no convert request is sent.
        assertTrue(dialogTexts().toString(), host.activity.getString(R.string.Lead_needs_contact_account_info) in dialogTexts())
        assertFalse(server.requests().any { it.path().startsWith("leads/convert") })
    }

    // ---- steps ----

    private fun leads(): AppHost = signInAndSync().drawer(R.id.nav_leads)

    /** Status Qualified on the lead's detail, then each conversion page's save, until the lead is converted. */
    private fun qualify(host: AppHost, detail: LeadDetailFrg) {
        // Choosing Qualified in the status popup opens the LeadConvertFormPager.
        detail.statusButtonClicked(host.list(detail))
        host.popup("Qualified")
        host.form<LeadConvertFormPager>()

        // The options page is saved first, then the assigned-reps page.
        host.save(host.screen<LeadConvertOptionsForm>())
        host.save(host.screen<LeadConvertAssignedRepsForm>())
        // Save tapped twice in a row: the lead is converted once.
        host.screen<LeadConvertSummaryForm>().requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
            .menu.run { performIdentifierAction(R.id.save_btt, 0); performIdentifierAction(R.id.save_btt, 0) }
        // until waits until the stored lead is converted; settle then lets the screens finish.
        host.until { LeadController.sharedInstance().find(detail.lead.GUID)?.isConverted == true }.settle()
    }

    /** The seed leads' subjects that the list shows, in its order. */
    private fun subjects(host: AppHost, frg: LeadsListFrg): List<String> = host.list(frg).let { list ->
        (0 until list.adapter.count).flatMap { p ->
            listOf("Tools for new site", "Workshop refit").filter { s -> all(list.row(p)).any { (it as? android.widget.TextView)?.text?.startsWith(s) == true } }
        }
    }

    /**
     * Opens the first list row with a TextView that starts with subject, through the list
     * fragment's own item-click callback, and returns the detail screen, inferred from the return
     * type.
     */
    private fun openLead(host: AppHost, subject: String): LeadDetailFrg {
        val frg = host.screen<LeadsListFrg>()
        val list = host.list(frg)
        // The row views are built by the adapter; first() throws when no row starts with the
        // subject.
        val position = (0 until list.adapter.count).first { p ->
            all(list.adapter.getView(p, null, list)).any { (it as? android.widget.TextView)?.text?.startsWith(subject) == true }
        }
        frg.onItemClickListener(list.adapter.getView(position, null, list), position)
        host.settle()
        return host.screen()
    }
}
