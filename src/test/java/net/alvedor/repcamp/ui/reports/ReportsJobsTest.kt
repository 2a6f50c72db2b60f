/*
 * Tests each report screen from sign-in onward: every test starts a StubServer on a temporary seed
 * built by reportsSeed, signs in and syncs, opens Reports from the drawer, and drives the report
 * forms and result lists. The seed path travels through the stub.data system property, which is
 * set before the server starts and cleared after it stops, and the temp file is then deleted.
 * Tests that need sales data go through syncedReports, which also runs the list's report sync;
 * tests that need another seed stop the @Before server and start a new one with other arguments.
 * Results are read from adapters, row texts, the HTML handed to the WebView and the recorded
 * server requests.
 */
package net.alvedor.repcamp.ui.reports

import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Calendar
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.outstandingOrders.OutstandingOrdersFrg
import net.alvedor.repcamp.ui.accounts.reports.AccountReportBarChartAdapter
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.listTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.pickDate
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapRow
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import net.alvedor.repcamp.ui.reports.chart.ReportsLastSalesBarChartFrg
import net.alvedor.repcamp.ui.reports.customer.ReportsCustomersListFrg
import net.alvedor.repcamp.ui.reports.deliveryNotes.ReportsDeliveryNotesDetailFrg
import net.alvedor.repcamp.ui.reports.deliveryNotes.ReportsDeliveryNotesFrg
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.ui.reports.general.ReportPdfFrg
import net.alvedor.repcamp.ui.reports.list.ReportsListFrg
import net.alvedor.repcamp.ui.reports.list.adapter.ReportsListAdapter
import net.alvedor.repcamp.ui.reports.sync.ReportsSyncFrg
import net.alvedor.repcamp.ui.reports.top.ReportsTopItemsFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Reports jobs from the app's start: on-premise sign-in and a first sync against the stub
 * server, the drawer's Reports item, then the report screens on the data the report sync brings.
 * The stub runs on a copy of its seed with the Alvedor integration (the drawer shows Reports only
 * then), the sales statistics permission (the sales reports need it) and a few sales records:
 * delivery note DN-1 for Harbor Hardware (c-001: drill 200, hammers 50), DN-2 for Cedar Build
 * (c-002: hammers 25), a due delivery for Cedar Build and sales statistics of rep r-001 (this January,
 * last March and November).
 * Printing the report to PDF goes through the WebView's print adapter, which the host lacks: the
 * report is checked up to the HTML the WebView shows.
 */
@RunWith(AppRunner::class)
class ReportsJobsTest {

    /**
     * Both fields are replaced on each startServer call; a test that restarts must call stopServer
     * first, or the earlier server keeps running and its seed file stays on disk.
     */
    private lateinit var server: StubServer
    private lateinit var seed: File

    /**
     * Default seed with the sales permission and today's sales.
     */
    @Before
    fun startServer() = startServer(salesPermission = true)

    private fun startServer(salesPermission: Boolean, salesDay: Date = Date()) {
        // The seed is built from the arguments on each call, so a restart can change the
        // permission or the sales day.
        seed = reportsSeed(salesPermission, salesDay)
        // Set before start: this is how the seed path reaches the server.
        System.setProperty("stub.data", seed.path)
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // The property is cleared and the file deleted only after the server has stopped.
        server.stop()
        System.clearProperty("stub.data")
        seed.delete()
    }

    @Test
    fun reportsFromTheDrawerAndTheReportSyncDownloadsSalesData() {
        val host = signInAndSync()
        val list = openReports(host)
        val titles = reportTitles(list)
        assertEquals(host.activity.getString(R.string.General_activity_report), titles.first())
        assertTrue(host.activity.getString(R.string.List_of_top_customers) in titles)
        // Before the report sync no sales are stored, so searchLastSales returns null.
        assertNull(AccountController.searchLastSales(today(), ""))

        reportSync(host)

        assertTrue(server.requests().any { it.path == "allstatistics" })
        assertTrue(server.requests().any { it.path == "kr/orders" })
        // The three seeded lines, in notes DN-1 and DN-2, give a count of 2.
        assertEquals(2, AccountController.searchLastSales(today(), "")!!.count)
    }

    @Test
    fun withoutTheSalesStatisticsPermissionTheSalesReportsAreNotListed() {
        stopServer()
        startServer(salesPermission = false)
        val host = signInAndSync()
        val titles = reportTitles(openReports(host))
        // Without the permission only two reports are listed, the general activity report first.
        assertEquals(2, titles.size)
        assertEquals(host.activity.getString(R.string.General_activity_report), titles.first())
        assertFalse(host.activity.getString(R.string.Delivery_notes) in titles)
    }

    @Test
    fun generalActivityReportShowsTheOrdersOfThePeriod() {
        val host = signInAndSync()
        openReports(host)
        tapReport(host, host.activity.getString(R.string.General_activity_report))
        val form = form(host)
        // Moves the from date back to the start of 2024, so that the seeded orders fall in the
        // period.
        form.onValueChange(row(form, "from_date"), date(2024, 1, 1), 0, 0)
        pressDone(host, form)

        // The PDF screen renders through a WebView; the HTML it was given is read back instead of
        // printing.
        val html = loadedHtml(host.fragments().filterIsInstance<ReportPdfFrg>().single())
        assertEquals(host.activity.getString(R.string.General_activity_report), (host.activity as MainActivity).supportActionBar?.title)
        assertTrue(html.contains(host.activity.getString(R.string.Orders_summary)))
        assertTrue(html.contains("Harbor Hardware"))
        assertTrue(html.contains("Alex Rivera"))
    }

    @Test
    fun aSectionSwitchedOffInTheFilterLeavesTheReport() {
        val host = signInAndSync()
        openReports(host)
        tapReport(host, host.activity.getString(R.string.General_activity_report))
        val form = form(host)
        // Turning off show_orders drops the orders summary while the quote summary stays.
        form.onValueChange(row(form, "show_orders"), false, 0, 0)
        pressDone(host, form)

        val html = loadedHtml(host.fragments().filterIsInstance<ReportPdfFrg>().single())
        assertFalse(html.contains(host.activity.getString(R.string.Orders_summary)))
        assertTrue(html.contains(host.activity.getString(R.string.Quote_summary)))
    }

    @Test
    fun topCustomersAndTopProductsRankTheSalesOfThePeriod() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.List_of_top_customers))
        pressDone(host, form(host))
        assertTrue(host.fragments().any { it is ReportsTopItemsFrg })
        val customers = host.listTexts(R.id.list)
        // By amount, C0001 ranks above C0002: 200 + 50 = 250 against 25.
        assertTrue(customers.indexOf("C0001") < customers.indexOf("C0002"))

        back(host)
        tapReport(host, host.activity.getString(R.string.List_of_top_products))
        pressDone(host, form(host))
        // By amount, VD18 with 200 comes before FH16 with 50 + 25 = 75.
        assertEquals(listOf("VD18", "FH16"), codes(host))
    }

    @Test
    fun rankingByQuantityPutsTheMostUnitsFirst() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.List_of_top_products))
        val form = form(host)
        val filterBy = row(form, "filter_by")
        // Choosing quantity switches sumColumn to quantity and the shown values off money; by
        // units, FH16 (10 + 5 = 15) comes before VD18 (2).
        form.onValueChange(filterBy, filterBy.spinnerArray!!.first { it.value == "quantity" }, 0, 0)
        assertEquals(ReportsRepoColumnName.quantity, form.sumColumn)
        assertFalse(form.showingValueIsMoney)
        pressDone(host, form)
        assertEquals(listOf("FH16", "VD18"), codes(host))
    }

    @Test
    fun aPeriodWithoutSalesShowsTheEmptyView() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.List_of_top_customers))
        val form = form(host)
        // The whole of 2020 has no seeded sales, so the empty view shows.
        form.onValueChange(row(form, "from_date"), date(2020, 1, 1), 0, 0)
        form.onValueChange(row(form, "to_date"), date(2020, 12, 31), 0, 0)
        pressDone(host, form)
        val frg = host.fragments().filterIsInstance<ReportsTopItemsFrg>().single()
        assertEquals(View.VISIBLE, frg.requireView().findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun theReportScreensFilterKeepsTheFromDatePickedBefore() {
        // Sales of a day before today only (18 Oct when run on 17 Dec).
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -60); set(Calendar.HOUR_OF_DAY, 12) }
        // Restarts on a seed whose sales all carry a day 60 days back, at noon.
        stopServer()
        startServer(salesPermission = true, salesDay = day.time)
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.List_of_top_products))
        // Sets from_date to that day through the date picker.
        host.pickDate(form(host), "from_date", day)
        pressDone(host, form(host))
        assertEquals(listOf("VD18", "FH16"), codes(host))

        // The report screen's Filter, applied without touching the dates.
        (host.activity as MainActivity).binding.appBarMain.toolbar.menu.performIdentifierAction(0, 0)
        // The Filter is reached through the toolbar's item with id 0, then the form is confirmed
        // unchanged.
        host.settle()
        pressDone(host, form(host))
        assertEquals(listOf("VD18", "FH16"), codes(host))
        // fromDate must equal midnight of the picked day, so the reopened form kept the earlier
        // pick.
        val from = host.fragments().filterIsInstance<ReportsTopItemsFrg>().single().fromDate
        assertEquals(date(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), from)
    }

    @Test
    fun deliveryNotesOfThePeriodAndTheLinesOfOne() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.Delivery_notes))
        pressDone(host, form(host))
        assertTrue(host.fragments().any { it is ReportsDeliveryNotesFrg })
        val notes = host.listTexts(R.id.list)
        assertTrue(notes.containsAll(listOf("DN-1", "DN-2")))

        // Only the texts starting with DN- are counted, so other texts from the rows do not shift
        // the row index.
        host.tapRow(R.id.list, notes.filter { it.startsWith("DN-") }.indexOf("DN-1"))
        assertTrue(host.fragments().any { it is ReportsDeliveryNotesDetailFrg })
        // Opening a note requests its lines with its document_id; DN-1 has two lines, the drill
        // and the hammers.
        assertTrue(server.requests().any { it.path == "allstatistics" && it.body.contains("\"document_id\":\"DN-1\"") })
        assertEquals(2, host.activity.findViewById<ListView>(R.id.list_view).adapter.count)
    }

    @Test
    fun aRepsFilterKeepsOnlyTheNotesOfTheirCustomers() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.Delivery_notes))
        pressDone(host, form(host))
        val frg = host.fragments().filterIsInstance<ReportsDeliveryNotesFrg>().single()
        val rep2 = Rep("Sam").apply { GUID = "r-002" }
        // Applies filters directly with rep r-002; the test expects only c-002's note, DN-2, to
        // remain.
        frg.selectedFilters(frg.report, null, today(), null, ReportsRepoColumnName.amount, true, rep2, null)
        host.settle()
        val notes = host.listTexts(R.id.list)
        assertTrue("DN-2" in notes)
        assertFalse("DN-1" in notes)
    }

    @Test
    fun customersPendingDeliveryWithNoSalesAndWithPendingPayments() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.Customers_with_Outstanding_Orders))
        assertTrue(host.fragments().any { it is ReportsCustomersListFrg })
        assertTrue(host.listTexts(R.id.accountList).any { it.contains("Cedar Build") })
        // The row's tap lands on an inner card, which tapCard searches for.
        tapCard(host, R.id.accountList, 0)
        assertTrue(host.fragments().any { it is OutstandingOrdersFrg })

        // Two backs: one out of the outstanding orders, one out of the customers list.
        back(host)
        back(host)
        tapReport(host, host.activity.getString(R.string.Customers_with_no_sales))
        pressDone(host, form(host))
        val names = host.listTexts(R.id.accountList).joinToString()
        // Customers with no sales exclude both customers that have delivery notes in the seed.
        assertTrue(names.contains("Lumen Workshop"))
        assertFalse(names.contains("Harbor Hardware"))
        assertFalse(names.contains("Cedar Build"))

        back(host)
        tapReport(host, host.activity.getString(R.string.Customers_with_pending_payments))
        assertEquals(host.activity.getString(R.string.Customers_with_pending_payments), (host.activity as MainActivity).supportActionBar?.title)
        // Only Harbor Hardware has an unpaid bill of exchange (BOE-1, 1210).
        val debtors = host.listTexts(R.id.accountList).joinToString()
        assertTrue(debtors.contains("Harbor Hardware"))
        assertFalse(debtors.contains("Cedar Build"))
    }

    @Test
    fun lastSalesChartsCompareTwoYearsOfTheRep() {
        val host = syncedReports()
        tapReport(host, host.activity.getString(R.string.Sales_earnings))
        val frg = host.fragments().filterIsInstance<ReportsLastSalesBarChartFrg>().single()
        // Charts are expected in this order: monthly, then the four quarters; barItems[0] holds
        // last year and barItems[1] this year.
        val charts = (frg.requireView().findViewById<RecyclerView>(R.id.list).adapter as AccountReportBarChartAdapter).items
        val res = host.activity.resources
        assertEquals(listOf(R.string.amount_orders_per_month, R.string.amount_orders_first_quarter, R.string.amount_orders_second_quarter,
            R.string.amount_orders_third_quarter, R.string.amount_orders_fourth_quarter).map { res.getString(it) }, charts.map { it.title })
        // This year's January sales (1000) in the monthly and first-quarter charts; last year's March (900) and
        // November (1200) keep their months, and a month without sales is 0.
        assertEquals(listOf(1000.0, 1000.0), charts.take(2).map { it.barItems[1].values[0] })
        // Last year's monthly values: index 2 (March) is 900, index 10 (November) is 1200, and the
        // other ten months are 0.
        assertEquals(List(12) { 0.0 }.toMutableList().apply { set(2, 900.0); set(10, 1200.0) }, charts[0].barItems[0].values)
        // Each quarter holds three months: March is third in Q1, and November is second in Q4.
        assertEquals(listOf(listOf(0.0, 0.0, 900.0), listOf(0.0, 1200.0, 0.0)), listOf(charts[1], charts[4]).map { it.barItems[0].values })
        assertEquals("Alex Rivera", frg.requireView().findViewById<TextView>(R.id.title).text.toString())
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The title spans last year and this one, taken from Calendar's current year.
        assertEquals("${year - 1} - $year", (host.activity as MainActivity).supportActionBar?.title)
    }

    @Test
    fun allOrdersListsTheTeamsOrdersSinceTheDate() {
        val host = signInAndSync()
        // The all-orders report is the last entry in the list.
        val title = reportTitles(openReports(host)).last()
        tapReport(host, title)
        val form = form(host)
        form.onValueChange(row(form, "from_date"), date(2024, 1, 1), 0, 0)
        pressDone(host, form)
        assertTrue(host.fragments().any { it is OrdersHistoryFrg })
        // "All My Team" asks the server for the whole hierarchy, with no rep filter.
        assertTrue(server.requests().any { it.path == "orders" && it.body.contains("get_in_my_hierarchy") && !it.body.contains("rep_filtered_id") })
        // The tabs are built when the on-demand download answers.
        host.until { (host.activity.findViewById<ListView>(R.id.orderHistoricList)?.adapter?.count ?: 0) > 0 }
        assertTrue(host.listTexts(R.id.orderHistoricList).any { it.contains("Harbor Hardware") })
    }

    // ---- steps ----

    /** Opens Reports from the drawer. */
    private fun openReports(host: AppHost): ReportsListFrg {
        host.drawer(R.id.nav_reports)
        return host.fragments().filterIsInstance<ReportsListFrg>().single()
    }

    /** The list's download button, confirmed, until the sync dialog closes. */
    private fun reportSync(host: AppHost) {
        // Starts the report download from the list's sync button and confirms it with Yes.
        host.tapId(R.id.sync)
        host.tapDialog(host.activity.getString(R.string.Yes))
        val fm = (host.activity as FragmentActivity).supportFragmentManager
        // Waits until ReportsSyncFrg can no longer be found by its tag, so the synced data is in
        // place before the caller goes on.
        host.until { fm.findFragmentByTag(ReportsSyncFrg.TAG) == null }
    }

    /**
     * Sign-in, Reports and the report sync, in the order the sales reports need.
     */
    private fun syncedReports(): AppHost {
        val host = signInAndSync()
        openReports(host)
        reportSync(host)
        return host
    }

    private fun reportTitles(list: ReportsListFrg): List<String> =
        (list.requireView().findViewById<RecyclerView>(R.id.list).adapter as ReportsListAdapter).items.map { it.title }

    /** Taps the row of the reports list whose title is [title]. */
    private fun tapReport(host: AppHost, title: String) {
        // Waits for the reports list, which may still be coming back after a back navigation.
        host.until { host.fragments().any { it is ReportsListFrg } }
        val recycler = host.fragments().filterIsInstance<ReportsListFrg>().single().requireView().findViewById<RecyclerView>(R.id.list)
        val position = (recycler.adapter as ReportsListAdapter).items.indexOfFirst { it.title == title }
        // RecyclerView binds only rows near the screen, so scrolling and settling first is what
        // makes findViewHolderForAdapterPosition return a holder.
        recycler.scrollToPosition(position)
        host.settle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.settle()
    }

    private fun form(host: AppHost): ReportsForm =
        (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ReportsForm>().single()

    private fun back(host: AppHost) {
        // Wraps the host's back, which the multi-screen tests call between reports.
        host.back()
    }

    /** Taps the clickable card of row [position] of the list [id], as the list's cells take taps. */
    private fun tapCard(host: AppHost, id: Int, position: Int) {
        val list = host.activity.findViewById<ListView>(id)
        // Depth-first search for the first view with a click listener, starting with the row
        // itself.
        fun clickable(v: View): View? = if (v.hasOnClickListeners()) v else
            (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        // The row is built fresh through getView with no convertView, so it need not be on screen.
        clickable(list.adapter.getView(position, null, list))!!.performClick()
        host.settle()
    }

    private fun row(form: ReportsForm, tag: String) =
        form.form.sections().flatMap { it.rows }.single { it.tag == tag }

    private fun pressDone(host: AppHost, form: ReportsForm) {
        // Fires the form's Done item through its toolbar menu, as a tap would.
        form.binding.toolbar.menu.performIdentifierAction(R.id.done_btt, 0)
        host.settle()
    }

    private fun loadedHtml(pdf: ReportPdfFrg): String =
        shadowOf(pdf.requireView().findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data

    private fun codes(host: AppHost): List<String> {
        val list = host.activity.findViewById<ListView>(R.id.list)
        return (0 until list.adapter.count).map {
            // Each code is read from a freshly built row view of the adapter.
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.code).text.toString()
        }
    }

    /**
     * The current instant, used as the end of periods and for searchLastSales.
     */
    private fun today() = Date()

    private fun date(year: Int, month: Int, day: Int): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.time

    /** The stub's seed with the Alvedor integration and the sales records these reports read. */
    private fun reportsSeed(salesPermission: Boolean, salesDay: Date): File {
        // Reads the stub's seed from the working directory and switches the integration type by
        // text replacement, which matches only that exact spacing.
        val text = File("stubs/server/company.json").readText()
            .replace("\"integration_type\": \"none\"", "\"integration_type\": \"alvedor\"")
        val root = JsonParser.parseString(text).asJsonObject
        // Sales reports also need the statistics permission.
        if (salesPermission) root.getAsJsonArray("users").forEach { user ->
            user.asJsonObject.getAsJsonArray("companies").forEach { it.asJsonObject.getAsJsonArray("permissions").add("customer_statistics_sale_view") }
        }
        val data = root.getAsJsonObject("data")
        // All sales records and the due delivery carry this one date, salesDay as formatted by
        // dateToString.
        val now = salesDay.dateToString()
        data.add("allstatistics", JsonArray().apply {
            // Three lines: DN-1 for c-001 with 200 and 50, DN-2 for c-002 with 25.
            add(line("l-1", "c-001", "C0001", "DN-1", "pr-001", "VD18", "Cordless drill 18V", 2.0, 200.0, now))
            add(line("l-2", "c-001", "C0001", "DN-1", "pr-003", "FH16", "Claw hammer 16oz", 10.0, 50.0, now))
            add(line("l-3", "c-002", "C0002", "DN-2", "pr-003", "FH16", "Claw hammer 16oz", 5.0, 25.0, now))
        })
        // A single due delivery: 3 units of VS12 for c-002.
        data.add("kr/orders", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("_id", "dd-1"); addProperty("rep_id", "r-001")
                addProperty("customer_id", "c-002"); addProperty("customer_unique_code", "C0002")
                addProperty("product_id", "pr-002"); addProperty("product_unique_code", "VS12")
                addProperty("product_description", "Impact driver 12V")
                addProperty("quantity_stock_due_delivery", 3.0); addProperty("quantity_billing_due_delivery", 3.0)
                addProperty("date", now)
            })
        })
        val year = Calendar.getInstance().get(Calendar.YEAR)
        data.add("kr/salestatistics", JsonArray().apply {
            // Three monthly sales of r-001: this January 1000, last March 900, last November 1200;
            // ids and codes are numbered from 1.
            for ((i, sale) in listOf(Triple(year, 1, 1000.0), Triple(year - 1, 3, 900.0), Triple(year - 1, 11, 1200.0)).withIndex()) add(JsonObject().apply {
                addProperty("_id", "ss-${i + 1}"); addProperty("code", "SS${i + 1}"); addProperty("rep_id", "r-001")
                addProperty("rep_code", "V01"); addProperty("rep_name", "Alex Rivera")
                addProperty("year", sale.first.toString()); addProperty("month", sale.second)
                addProperty("amount", sale.third); addProperty("created_at", now); addProperty("updated_at", now)
            })
        })
        // Written to a temp file, which stopServer deletes.
        return File.createTempFile("reports-seed", ".json").apply { writeText(root.toString()) }
    }

    private fun line(id: String, customer: String, customerCode: String, document: String, product: String,
                     productCode: String, name: String, quantity: Double, subtotal: Double, date: String) = JsonObject().apply {
        // unique_code repeats the id, and every line is booked to rep r-001.
        addProperty("_id", id); addProperty("unique_code", id); addProperty("line_type", "0")
        addProperty("rep_id", "r-001"); addProperty("customer_id", customer); addProperty("customer_code", customerCode)
        addProperty("product_id", product); addProperty("product_unique_code", productCode); addProperty("product_description", name)
        addProperty("quantity_stock", quantity); addProperty("quantity_billing", quantity)
        // Unit price is derived from the subtotal: the drill is 200 / 2 = 100 and a hammer 50 / 10
        // = 5.
        addProperty("unit_price", subtotal / quantity); addProperty("subtotal", subtotal)
        addProperty("document_id", document); addProperty("delivery_note_code", document)
        addProperty("date", date); addProperty("created_at", date); addProperty("updated_at", date)
    }
}
