/*
 * Drives the work-order screens end to end under Robolectric. Each test signs in, syncs against
 * its own StubServer, starts or opens a work order, and checks three things: the order
 * WorkOrderController holds, the texts on screen and the requests the server recorded.
 * startWorkOrder opens the empty current work order and picks a customer, and worked and fabForm
 * fill it in. closeAndReview goes from the review button through the preview to the
 * WorkOrderSendPager. walkSendPages and sign then step through its pages in a fixed order: general
 * info, types, technician signature, contact, customer signature. The pager index is asserted
 * between those steps. The current work order is state shared through the controller, read back
 * with getCurrentBulletinComplete(true) or found by the id taken from currentBulletinID. Small
 * private helpers find fragments, rows, list cells and toolbar actions by type, tag or text, and
 * the fragment, FAB and cell lookups fail with a description when nothing matches.
 */
package net.alvedor.repcamp.ui.workOrder

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.util.Calendar
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountListFrg
import net.alvedor.repcamp.ui.barcodeScanner.BarcodeScannerFrg
import net.alvedor.repcamp.ui.cases.detail.CaseDetailFrg
import net.alvedor.repcamp.ui.cases.list.CasesListFrg
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.helpers.FormProductHelper
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.ui.generic.signatureCanvas.SignatureCanvasView
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pickDate
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.notes.pager.CartWorkorderNotesPagerFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.detail.OrderDetailFrg
import net.alvedor.repcamp.ui.workOrder.addresses.WorkOrderAddressDetailFrg
import net.alvedor.repcamp.ui.workOrder.addresses.WorkOrderAddressPager
import net.alvedor.repcamp.ui.workOrder.addresses.WorkOrderNewAddressForm
import net.alvedor.repcamp.ui.workOrder.close.WorkOrderClosingPreviewFrg
import net.alvedor.repcamp.ui.workOrder.close.closePager.WorkOrderSendContactInfoFrg
import net.alvedor.repcamp.ui.workOrder.close.closePager.WorkOrderSendGeneralInfoFrg
import net.alvedor.repcamp.ui.workOrder.close.closePager.WorkOrderSendPager
import net.alvedor.repcamp.ui.workOrder.close.closePager.WorkOrderSendSignatureFrg
import net.alvedor.repcamp.ui.workOrder.close.closePager.WorkOrderSendTypeFrg
import net.alvedor.repcamp.ui.workOrder.forms.WorkOrderHourForm
import net.alvedor.repcamp.ui.workOrder.forms.WorkOrderProductForm
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderInfoFrg
import net.alvedor.repcamp.ui.workOrderHistory.detail.WorkOrderDetailFrg
import net.alvedor.repcamp.ui.workOrderHistory.list.WorkOrderHistoryListFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * Work-order jobs from the app's start: on-premise sign-in and a first sync against the
 * stub server, the drawer's work-order entries (or the case screen that starts one), then the
 * screens, forms and pages they open, on the customers, products and archived work order that sync
 * brought; then the rules those jobs rest on.
 */
@RunWith(AppRunner::class)
class WorkOrdersJobsTest {

    /**
     * lateinit and reassigned in the rejected-upload test, so stopServer stops whichever instance
     * was started last.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 lets the server pick its own port. pointAt then aims the app at it before any
        // sign-in.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun drawerStartsAWorkOrderForTheCustomerPickedInTheList() {
        val host = signInAndSync()
        // Picks the customer through the account picker and returns the work-order fragment that
        // picking leaves shown.
        val frg = startWorkOrder(host, "Harbor Hardware")

        // Once a customer is picked, a current work order exists in draft, tied to the customer
        // c-001.
        val wo = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!
        assertEquals("c-001", wo.customerInformation!!.GUID)
        assertEquals(WorkOrderStatus.draft, wo.status)
        // The customer's billing address is the starting invoicing and service address.
        assertEquals("Calle Mayor 10", wo.paymentAddress!!.address)
        // All three page titles must be among the shown texts, so the pager's tabs are built.
        assertTrue(host.describe(), host.texts().containsAll(listOf(string(R.string.Main_information), string(R.string.Worked_Hours), string(R.string.Used_items))))
        // The pager opens on the description page.
        assertEquals(1, frg.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem)
        // Nothing is worked yet: the work order can't be closed.
        assertFalse(frg.requireView().findViewById<View>(R.id.review_and_close).isEnabled)
    }

    @Test
    fun aCaseStartsAWorkOrderWhoseServiceTaskIsFilledInAndSentOnClosing() {
        val host = signInAndSync()
        host.drawer(R.id.nav_cases)
        // The case card is opened through the card's own click listener, not the list's item
        // click.
        cell(host, host.shown<CasesListFrg>().requireView().findViewById(R.id.list), "Drill battery fails")
        host.shown<CaseDetailFrg>()
        fab(host, string(R.string.New_work_order))

        host.shown<WorkOrderFrg>()
        val wo = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!
        assertEquals("c-001", wo.customerInformation!!.GUID)
        // Starting from a case creates a task for the work order whose related entity is the case
        // cs-001.
        val task = TaskController.sharedInstance().find(wo.taskGUID)!!
        assertEquals("cs-001", task.relatedEntityGUID)
        // The work order's main information lists the task it refers to.
        val info = host.shown<WorkOrderInfoFrg>().requireView().findViewById<ListView>(R.id.list).adapter
        // The info list's adapter items include a Task with the same GUID; its other items are
        // skipped by the safe cast.
        assertTrue((0 until info.count).any { (info.getItem(it) as? net.alvedor.repcamp.domain.company.Task)?.GUID == task.GUID })

        // Closing it: the untitled service task is named, pushed with a work log per hour, then the work order is sent.
        val frg = host.shown<WorkOrderFrg>()
        // worked adds a description and one stored hour described "Check", which makes the order
        // closable.
        worked(host, frg, wo.id)
        walkSendPages(host, closeAndReview(host, frg), "Marta")
        // The last tasks/bulk POST is the one made while closing. Its body must hold the
        // Service_insitu name and the description.
        val pushedTask = server.requests().last { it.method() == "POST" && it.path() == "tasks/bulk" }
        assertTrue(pushedTask.body(), pushedTask.body().contains(string(R.string.Service_insitu)) && pushedTask.body().contains("Drill press check"))
        // The stored hour's description reaches the server in a worklogs/bulk POST, as the work
        // log created for it.
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "worklogs/bulk" && it.body().contains("Check") })
    }

    @Test
    fun anOpportunityStartsAWorkOrderWithATaskForTheOpportunity() {
        val host = signInAndSync()
        host.drawer(R.id.nav_opportunities)
        // The opportunity card is opened the same way as the case card, then the New work order
        // FAB entry is used on that screen.
        cell(host, host.shown<net.alvedor.repcamp.ui.opportunities.list.OpportunitiesListFrg>().requireView().findViewById(R.id.list), "Workshop re-tooling")
        fab(host, string(R.string.New_work_order))

        host.shown<WorkOrderFrg>()
        val wo = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!
        assertEquals("c-001", wo.customerInformation!!.GUID)
        // Here the created task is related to the opportunity o-001 instead of a case.
        assertEquals("o-001", TaskController.sharedInstance().find(wo.taskGUID)!!.relatedEntityGUID)
    }

    @Test
    fun workedHoursAreCheckedAndStored() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Harbor Hardware")
        // Page index 2 is the worked-hours page, so this opens the hour form.
        val form = fabForm<WorkOrderHourForm>(host, frg, 2)

        form.onValueChange(row(form, "Start_Date"), Date(1_700_000_000_000), 0, 0)
        // End 10,000,000 ms before the start, so saving is refused and no hour is stored.
        form.onValueChange(row(form, "End_Date"), Date(1_699_990_000_000), 0, 0)
        save(host, form)
        assertEquals(string(R.string.Start_date_must_be_before_end_date), toast())

        // End 7,200,000 ms after the start, that is two hours, checked below as 7200 seconds.
        form.onValueChange(row(form, "End_Date"), Date(1_700_007_200_000), 0, 0)
        form.onValueChange(row(form, "Description"), "Belt replaced", 0, 0)
        save(host, form)
        // The dialog shown after a successful save is answered No before the stored hours are
        // read.
        host.tapDialog(string(R.string.No))

        val hours = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!.hours
        // Exactly one hour is stored, so the refused save left nothing behind.
        assertEquals(listOf("Belt replaced"), hours.map { it.description })
        assertEquals(7200L, (hours[0].endDate.time - hours[0].startDate.time) / 1000)
        assertTrue(host.describe(), host.texts().contains("Belt replaced"))
    }

    @Test
    fun theDayAndTimesPickedAreStoredSentAndSyncedBack() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Harbor Hardware")
        // The id is kept because the order is later looked up by id after it is sent and synced
        // back.
        val id = WorkOrderController.sharedInstance().currentBulletinID
        frg.requireView().findViewById<EditText>(R.id.description_input).setText("Drill press check")
        val form = fabForm<WorkOrderHourForm>(host, frg, 2)
        // A day before today (14/12 when run on 17/12), from 09:00 to 11:30.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // pickDate sets the day and the hour:minute pair through the row's pickers.
        host.pickDate(form, "Start_Date", day, 9 to 0)
        host.pickDate(form, "End_Date", day, 11 to 30)
        save(host, form)
        host.tapDialog(string(R.string.No))

        // Mutates day in place to 09:00. The end is 9,000,000 ms, that is 2 h 30 min, later, which
        // gives 11:30.
        val start = day.apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }.time
        val end = Date(start.time + 9_000_000)
        val hour = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!.hours.single()
        assertEquals(listOf(start, end), listOf(hour.startDate, hour.endDate))
        // The hours list shows the start as local "d/MM/yy | HH:mm" followed by " - 11:30".
        val shown = start.dateToString("d/MM/yy | HH:mm", TimeZoneType.local) + " - 11:30"
        assertTrue(host.describe(), host.texts().contains(shown))

        walkSendPages(host, closeAndReview(host, frg), "Marta")
        // Exactly one POST to bulletin. Its JSON must carry both times in dateToString's default
        // format under date_start and date_end.
        val sent = server.requests().single { it.method() == "POST" && it.path() == "bulletin" }.body()
        assertTrue(sent, sent.contains("\"date_start\":\"${start.dateToString()}\"") && sent.contains("\"date_end\":\"${end.dateToString()}\""))

        // A sync brings the sent work order back; the archive shows the hour on that day.
        host.syncAgain()
        // The reply of the latest bulletins request already holds the start time, so the sent
        // order comes back from the server unchanged.
        assertTrue(server.requests().last { it.path() == "bulletins" }.reply().contains(start.dateToString()))
        host.drawer(R.id.nav_workorder_archive)
        val wo = WorkOrderController.sharedInstance().find(id)!!
        // An archived order's cell is found by its server code prefix plus its server code.
        cell(host, host.shown<WorkOrderHistoryListFrg>().requireView().findViewById(R.id.list), wo.serverCodePrefix + wo.serverCode)
        // The archive detail's pager is switched to index 2. The same hour text must show there.
        host.shown<WorkOrderDetailFrg>().requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        host.settle()
        assertTrue(host.describe(), host.texts().contains(shown))
    }

    @Test
    fun usedItemsComeFromTheProductSearchOrABarcode() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Harbor Hardware")
        // Page index 3 is used items. The variable is reassigned for the second, barcode form.
        var form = fabForm<WorkOrderProductForm>(host, frg, 3)

        save(host, form)
        // A used item with no name is refused.
        assertEquals(string(R.string.name_cant_be_empty), toast())

        // Search: the product picked in the list fills the code and name.
        form.onClickListener(row(form, "search"), 0, 0)
        host.settle()
        val search = dialogOf<FormProductHelper>(host)
        // Product rows use the list's item click, which fills the form's code and name.
        cell(host, search.requireView().findViewById(R.id.list), "Cordless drill 18V", itemClick = true)
        save(host, form)
        host.tapDialog(string(R.string.No))

        // Barcode: the scanner's camera can't run on this host; the code it reads is handed to it as its decoder does.
        form = fabForm(host, frg, 3)
        form.onClickListener(row(form, "scan"), 0, 0)
        host.settle()
        val scanner = dialogOf<BarcodeScannerFrg>(host)
        // barcodeFound is private, so it is called through reflection with the scanned code, in
        // place of a camera read.
        BarcodeScannerFrg::class.java.getDeclaredMethod("barcodeFound", String::class.java).apply { isAccessible = true }.invoke(scanner, "8410000000003")
        host.settle()
        save(host, form)
        host.tapDialog(string(R.string.No))

        val items = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!.material
        // Compared as a set of code to name pairs, so the order the two items are stored in does
        // not matter.
        assertEquals(setOf("VD18" to "Cordless drill 18V", "FH16" to "Claw hammer 16oz"), items.map { it.code to it.name }.toSet())
        // The scanned code is stored as the serial number of the item it resolved to.
        assertEquals("8410000000003", items.single { it.code == "FH16" }.serialNumber)
        assertTrue(host.describe(), host.texts().contains("Claw hammer 16oz"))
    }

    @Test
    fun descriptionAddressesAndAlertNotesOfTheWorkOrder() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Cedar Build")

        // The customer's note flagged for work orders is offered.
        frg.requireView().findViewById<View>(R.id.notes).performClick()
        host.settle()
        // Texts from every child page of the notes pager are gathered, because the flagged note
        // may sit on any of them.
        val notes = dialogOf<CartWorkorderNotesPagerFrg>(host).childFragmentManager.fragments.flatMap { texts(it.requireView()) }
        assertTrue(notes.toString(), notes.any { it.contains("Workshop key", ignoreCase = true) })
        // The notes pager is dismissed so the later dialog lookups do not find it.
        dialogOf<CartWorkorderNotesPagerFrg>(host).dismiss()
        host.settle()

        frg.requireView().findViewById<EditText>(R.id.description_input).setText("Drill press check")
        host.settle()

        // Service address: another of the customer's addresses, picked from the main information page.
        editAddress(host, 1)
        // The host is rotated between opening the address pager and picking an address, so the
        // pick runs on the pages as they stand after it.
        host.rotate()
        cell(host, addressPage<WorkOrderAddressDetailFrg>(host).requireView().findViewById(R.id.list), "Passeig de Gracia 50")
        // Invoicing address: a new one, typed in the pager's address form.
        editAddress(host, 0)
        // The save action on the address detail page's toolbar leads to the new-address form,
        // which the next lookup finds.
        addressPage<WorkOrderAddressDetailFrg>(host).requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
        val form = addressPage<WorkOrderNewAddressForm>(host)
        form.onValueChange(row(form, "Address"), "", 0, 0)
        save(host, form)
        // An empty address is refused with this toast and the form stays open.
        assertEquals(string(R.string.address_cant_be_empty), toast())
        form.onValueChange(row(form, "Address"), "Calle Taller 3", 0, 0)
        save(host, form)

        val wo = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!
        assertEquals("Drill press check", wo.serviceDescription)
        // The typed address became the invoicing (payment) address, and the picked one became the
        // service (action) address.
        assertEquals("Calle Taller 3", wo.paymentAddress!!.address)
        assertEquals("Passeig de Gracia 50", wo.actionAddress!!.address)
    }

    @Test
    fun closedWorkOrderIsSignedAndSentToTheServer() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Harbor Hardware")
        val id = WorkOrderController.sharedInstance().currentBulletinID
        worked(host, frg, id)

        val pager = closeAndReview(host, frg)
        walkSendPages(host, pager, "Marta")
        // Sending finishes after the POST, so the test waits until the stored status turns sent.
        host.until { WorkOrderController.sharedInstance().find(id)?.status == WorkOrderStatus.sent }

        val sent = server.requests().single { it.method() == "POST" && it.path() == "bulletin" }
        assertTrue(sent.body().contains("Drill press check"))
        assertTrue(sent.body().contains("c-001"))
        // The body must contain the quoted token "REP".
        assertTrue(sent.body().contains("\"REP\""))
        assertTrue(sent.body().contains("Marta"))
        val dir = FilesAndMedia.getWorkOrdersBulletinPath(id)
        // The directory path is joined to the file name with no separator added, so it must
        // already end with one. Both signature PNGs are written there.
        assertTrue(File(dir + id + "_tech_sig.png").exists())
        assertTrue(File(dir + id + "_cust_sig.png").exists())
        // The PDF is made next from the preview's page (WebView printing: not on this host).
        assertTrue(host.shown<WorkOrderClosingPreviewFrg>().shouldMakePdf)
    }

    @Test
    fun aWorkOrderWithALinkedOrderSendsBothAndTheArchiveOpensTheOrder() {
        // rep2's company has work_orders_billable: each work order gets a linked order of its items.
        val host = signInAndSync("rep2@example.com", "rep2pass")
        val frg = startWorkOrder(host, "Harbor Hardware")
        val id = WorkOrderController.sharedInstance().currentBulletinID
        frg.requireView().findViewById<EditText>(R.id.description_input).setText("Drill press check")
        val form = fabForm<WorkOrderProductForm>(host, frg, 3)
        form.onClickListener(row(form, "search"), 0, 0)
        host.settle()
        cell(host, dialogOf<FormProductHelper>(host).requireView().findViewById(R.id.list), "Cordless drill 18V", itemClick = true)
        save(host, form)
        host.tapDialog(string(R.string.No))

        val pager = closeAndReview(host, frg)
        val preview = host.shown<WorkOrderClosingPreviewFrg>()
        // The linked order exists by the time the preview is shown, before anything is sent, and
        // the preview holds its id.
        val order = OrderQuoteHistoryController.findByWorkOrderId(id)!!
        assertEquals(order.id, preview.linkedOrderId)
        assertEquals(listOf("VD18"), order.lines.map { it.code })
        walkSendPages(host, pager, "Marta")
        // Waits for the linked order's own POST to order, which comes separately from the work
        // order's.
        host.until { server.requests().any { it.method() == "POST" && it.path() == "order" } }

        val sentOrder = server.requests().single { it.method() == "POST" && it.path() == "order" }
        assertTrue(sentOrder.body().contains("VD18"))
        val wo = WorkOrderController.sharedInstance().find(id)!!
        assertEquals(WorkOrderStatus.sent, wo.status)

        // The sent work order's detail leads to its order.
        WorkOrderController.sharedInstance().clearCurrentBulletin()
        host.drawer(R.id.nav_workorder_archive)
        val archive = host.shown<WorkOrderHistoryListFrg>().requireView().findViewById<ListView>(R.id.list)
        // The archived work order's card names the contact it was signed for.
        assertTrue((0 until archive.adapter.count).any { p -> texts(archive.adapter.getView(p, null, archive)).any { it.contains("Marta") } })
        cell(host, archive, wo.serverCodePrefix + wo.serverCode)
        // The menu action is invoked directly with a RoboMenuItem carrying the go-to-order id.
        host.shown<WorkOrderDetailFrg>().onMenuItemSelected(RoboMenuItem(R.id.go_to_related_order))
        host.settle()
        // The order detail receives the order id under the argument "param1".
        assertEquals(order.id, host.shown<OrderDetailFrg>().requireArguments().getString("param1"))
    }

    @Test
    fun archiveOpensTheSyncedWorkOrderItsPdfAndResend() {
        val host = signInAndSync()
        host.drawer(R.id.nav_workorder_archive)
        // WO-501 is an archived order the first sync brought, not one made in this test.
        cell(host, host.shown<WorkOrderHistoryListFrg>().requireView().findViewById(R.id.list), "WO-501")

        val detail = host.shown<WorkOrderDetailFrg>()
        // The detail names the order in the activity's action bar title.
        assertEquals("WO-501", (host.activity as net.alvedor.repcamp.MainActivity).supportActionBar?.title)
        assertTrue(host.describe(), host.texts().any { it.contains("Lumen Workshop") })

        // The PDF: none on the device yet, so the server's copy is downloaded and shown.
        detail.onMenuItemSelected(RoboMenuItem(R.id.show_pdf))
        // Loading is asynchronous, so the test waits first for the viewer and then for the GET of
        // the server's PDF file.
        host.until { (host.activity as FragmentActivity).supportFragmentManager.fragments.any { it is PdfViewerFrg } }
        host.until { server.requests().any { it.method() == "GET" && it.path() == "files/bulletin-wo-501.pdf" } }
        // The downloaded copy is stored as WO-501_pdfLast.pdf in the order's bulletin directory
        // and must not be empty.
        assertTrue(File(FilesAndMedia.getWorkOrdersBulletinPath(detail.workOrder.id) + "WO-501_pdfLast.pdf").length() > 0)
        dialogOf<PdfViewerFrg>(host).dismiss()
        host.settle()

        // Resend: the work order is laid out again to print it (WebView printing: not on this host).
        detail.onMenuItemSelected(RoboMenuItem(R.id.resend_pdf))
        host.settle()
        // The HTML handed to the WebView is read from its shadow's last loadDataWithBaseURL call.
        val html = shadowOf(detail.requireView().findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("Drill press alignment"))
    }

    @Test
    fun reviewAndCloseNeedsADescriptionAndSomeWork() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Harbor Hardware")
        val button = frg.requireView().findViewById<View>(R.id.review_and_close)
        val wo = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!

        // Sets used items but no description. The button stays disabled.
        wo.material = arrayListOf(net.alvedor.repcamp.domain.company.WorkOrderMaterial().apply { name = "Belt" })
        frg.updateWorkOrder(wo)
        assertFalse(button.isEnabled)

        wo.serviceDescription = "Check"
        // With both a description and an item, updateWorkOrder enables the button.
        frg.updateWorkOrder(wo)
        assertTrue(button.isEnabled)

        wo.material = arrayListOf()
        // Removing the items disables it again, since no hours were stored either.
        frg.updateWorkOrder(wo)
        assertFalse(button.isEnabled)
    }

    @Test
    fun theSendPagesCheckTheContactAndARejectedUploadLeavesTheWorkOrderPending() {
        val host = signInAndSync()
        val frg = startWorkOrder(host, "Harbor Hardware")
        val id = WorkOrderController.sharedInstance().currentBulletinID
        worked(host, frg, id)
        val pager = closeAndReview(host, frg)
        // The first two pages are finished, then the technician signs on index 2.
        done(host, page<WorkOrderSendGeneralInfoFrg>(pager).binding.toolbar)
        done(host, page<WorkOrderSendTypeFrg>(pager).requireView().findViewById(R.id.toolbar))
        sign(host, pager, true)

        // The contact's first name is required.
        val contact = page<WorkOrderSendContactInfoFrg>(pager)
        contact.onValueChange(row(contact, "firstName"), "", 0, 0)
        done(host, contact.binding.toolbar)
        assertEquals(string(R.string.name_cant_be_empty), toast())
        // The refused contact keeps the pager on index 3, the contact page.
        assertEquals(3, pager.viewPager!!.currentItem)
        contact.onValueChange(row(contact, "firstName"), "Marta", 0, 0)
        done(host, contact.binding.toolbar)

        // The server is gone: the last page tells so, and the work order stays closed, not sent.
        server.stop()
        sign(host, pager, false)
        // Waits until a dialog shows the Bulletin_not_uploaded text.
        host.until { dialogTexts().contains(string(R.string.Bulletin_not_uploaded)) }
        // A failed upload leaves the order in closedNotSent instead of sent.
        assertEquals(WorkOrderStatus.closedNotSent, WorkOrderController.sharedInstance().find(id)!!.status)
        // A new server is started so the stopServer after this test has a running instance to
        // stop.
        server = StubServer.start(0)
    }

    // ---- helpers ----

    /** Opens the drawer's current work order and starts one for [customer] through its account picker. */
    private fun startWorkOrder(host: AppHost, customer: String): WorkOrderFrg {
        host.drawer(R.id.nav_current_workorder)
        val frg = host.shown<WorkOrderFrg>()
        // The drawer entry must open on the empty state, so no current work order may exist yet.
        assertTrue(host.describe(), host.texts().contains(string(R.string.There_is_no_current_workorder)))
        frg.requireView().findViewById<View>(R.id.empty_button_title).performClick()
        host.settle()
        // The account picker is a child fragment of one of the activity's fragments, so every
        // child fragment manager is searched.
        val picker = (host.activity as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<QuickActionsAccountListFrg>().first()
        cell(host, picker.requireView().findViewById(R.id.account_list), customer, itemClick = true)
        // The returned WorkOrderFrg is the one shown after the pick, found through the inferred
        // type.
        return host.shown()
    }

    /** A description and an hour worked, and the addresses the customer brings: ready to close. */
    private fun worked(host: AppHost, frg: WorkOrderFrg, id: String) {
        frg.requireView().findViewById<EditText>(R.id.description_input).setText("Drill press check")
        // The hour is saved through the controller, bypassing the form: 3,600,000 ms, one hour.
        WorkOrderController.sharedInstance().saveHour(id, WorkOrderHour().apply {
            bulletinGUID = id; startDate = Date(1_700_000_000_000); endDate = Date(1_700_003_600_000); description = "Check"
        })
        // Because the hour bypassed the form, the hours list is reloaded so the closing button
        // sees the work.
        frg.shouldReloadHoursList()
        host.settle()
    }

    /** Review and close, then the preview's next: the send pager. */
    private fun closeAndReview(host: AppHost, frg: WorkOrderFrg): WorkOrderSendPager {
        frg.requireView().findViewById<View>(R.id.review_and_close).performClick()
        host.settle()
        // The preview's next action is invoked with a RoboMenuItem, and the send pager it opens is
        // returned.
        host.shown<WorkOrderClosingPreviewFrg>().onMenuItemSelected(RoboMenuItem(R.id.next))
        host.settle()
        return dialogOf(host)
    }

    /** Every send page in turn: comments, types, technician signature, contact [name], customer signature, then sending. */
    private fun walkSendPages(host: AppHost, pager: WorkOrderSendPager, name: String) {
        val general = page<WorkOrderSendGeneralInfoFrg>(pager)
        general.onValueChange(row(general, "reference"), "REF-7", 0, 0)
        done(host, general.binding.toolbar)
        // Finishing the general page moves the pager to index 1, the types page.
        assertEquals(1, pager.viewPager!!.currentItem)
        done(host, page<WorkOrderSendTypeFrg>(pager).requireView().findViewById(R.id.toolbar))
        sign(host, pager, true)
        val contact = page<WorkOrderSendContactInfoFrg>(pager)
        contact.onValueChange(row(contact, "firstName"), name, 0, 0)
        done(host, contact.binding.toolbar)
        sign(host, pager, false)
        // The customer signature starts the send. The helper returns once the bulletin POST has
        // been recorded.
        host.until { server.requests().any { it.method() == "POST" && it.path() == "bulletin" } }
    }

    /** Draws a stroke on the visible signature page and confirms it. */
    private fun sign(host: AppHost, pager: WorkOrderSendPager, technician: Boolean) {
        // The technician signs on index 2 and the customer on index 4. Signing on any other page
        // fails here.
        assertEquals(if (technician) 2 else 4, pager.viewPager!!.currentItem)
        // Both signature pages live in the pager at once, and they are told apart by isTechnician.
        val page = pager.childFragmentManager.fragments.filterIsInstance<WorkOrderSendSignatureFrg>().single { it.isTechnician == technician }
        val pad = all(page.requireView()).filterIsInstance<SignatureCanvasView>().single()
        val t = SystemClock.uptimeMillis()
        // Three events share one down time and one event time: down at 10, move to 60, up at 90,
        // with y always half of x. That draws a short diagonal stroke.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0))
        }
        done(host, page.requireView().findViewById(R.id.toolbar))
    }

    private fun done(host: AppHost, toolbar: androidx.appcompat.widget.Toolbar) {
        // The done action is run through the toolbar's menu, and settle lets the pager move on.
        toolbar.menu.performIdentifierAction(R.id.done_btt, 0)
        host.settle()
    }

    /**
     * single fails unless the pager holds exactly one page of the type.
     */
    private inline fun <reified T : Fragment> page(pager: WorkOrderSendPager): T =
        pager.childFragmentManager.fragments.filterIsInstance<T>().single()

    /** The main information page's edit button of the address cell [index] (0 invoicing, 1 service). */
    private fun editAddress(host: AppHost, index: Int) {
        val info = host.shown<WorkOrderInfoFrg>().requireView().findViewById<ListView>(R.id.list)
        // Only rows whose item is an Address count, so the index counts among addresses: 0
        // invoicing, 1 service.
        val cells = (0 until info.adapter.count).filter { info.adapter.getItem(it) is net.alvedor.repcamp.domain.company.Address }
        info.adapter.getView(cells[index], null, info).findViewById<View>(R.id.edit).performClick()
        host.settle()
    }

    private inline fun <reified T : Fragment> addressPage(host: AppHost): T =
        (host.shown<WorkOrderAddressPager>().viewPager!!.adapter as FragmentPagerAdapter).let { pages -> (0 until pages.count).map(pages::getItem) }.filterIsInstance<T>().single()

    /** The FAB of the work order's page [page] (2 hours, 3 used items) and the form it opens. */
    private inline fun <reified T : FormBuilder> fabForm(host: AppHost, frg: WorkOrderFrg, page: Int): T {
        // The work order's pager is switched first, because the FAB acts for the page that is
        // showing.
        frg.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = page
        host.settle()
        frg.requireView().findViewById<View>(R.id.fab).performClick()
        host.settle()
        return dialogOf(host)
    }

    /** Taps the row of [list] showing [text]: the card's own click (entity cells) or the list's item click. */
    private fun cell(host: AppHost, list: ListView, text: String, itemClick: Boolean = false) {
        // The first row whose texts contain the text wins. With none, the error lists every row's
        // texts.
        val position = (0 until list.adapter.count).firstOrNull { p -> texts(list.adapter.getView(p, null, list)).any { it.contains(text) } }
            ?: error("No \"$text\" in ${(0 until list.adapter.count).map { texts(list.adapter.getView(it, null, list)) }}")
        val view = list.adapter.getView(position, null, list)
        if (itemClick) list.performItemClick(view, position, list.adapter.getItemId(position))
        else all(view).first { it.hasOnClickListeners() }.performClick()
        host.settle()
    }

    /** Taps the floating menu entry labelled [label]. */
    private fun fab(host: AppHost, label: String) {
        // The first FloatingActionButtonExtension with the given label is clicked. If none has it,
        // the test fails with the host's description.
        all(host.root()).filterIsInstance<FloatingActionButtonExtension>().firstOrNull { it.labelText == label }?.performClick()
            ?: error("No FAB entry \"$label\" on ${host.describe()}")
        host.settle()
    }

    /**
     * lastOrNull makes the most recently added fragment of the type win when several exist.
     */
    private inline fun <reified T : Fragment> AppHost.shown(): T = fragments().filterIsInstance<T>().lastOrNull()
        ?: error("No ${T::class.java.simpleName} on ${describe()}")

    /**
     * Only the activity's top-level fragments are searched, so dialogs shown from child fragment
     * managers are not found.
     */
    private inline fun <reified T : DialogFragment> dialogOf(host: AppHost): T =
        (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()
            ?: error("No ${T::class.java.simpleName} on ${host.describe()}")


    private fun texts(view: View) = all(view).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Rows are found by tag across all sections, hidden ones included. first fails when no row has
     * the tag.
     */
    private fun row(form: FormBuilder, tag: String) = form.form.sections().flatMap { it.rows }.first { it.tag == tag }

    private fun save(host: AppHost, form: FormBuilder) {
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
    }

    /**
     * Reads the text of the R.id.text view inside the latest toast, null when there is no toast or
     * no such view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)
}
