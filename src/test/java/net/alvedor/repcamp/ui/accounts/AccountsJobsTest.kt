/*
 * Drives the app through AppHost against a StubServer that is started before each test and stopped
 * after it. Each test signs in and syncs as one fixed rep through start(), then moves through the
 * drawer, the pager tabs, the toolbar menu, rows and dialogs. It checks three things: what the
 * lists and forms show, what AccountController and ContactController hold locally, and which
 * requests the server recorded. The private AppHost extensions at the end are the user's steps.
 * Each one ends in settle(), so the assertions see the screen after every fragment change and push
 * that the step caused.
 */
package net.alvedor.repcamp.ui.accounts

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.addresses.AccountAddressForm
import net.alvedor.repcamp.ui.accounts.advFilter.AccountAdvFilterForm
import net.alvedor.repcamp.ui.accounts.addresses.AccountAddressesFrg
import net.alvedor.repcamp.ui.accounts.addresses.AccountAddressesMapFrg
import net.alvedor.repcamp.ui.accounts.boe.BillsOfExchangeFrg
import net.alvedor.repcamp.ui.accounts.contacts.AccountContactRelationForm
import net.alvedor.repcamp.ui.accounts.contacts.AccountContactRelationPager
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.accounts.list.AccountsListFrg
import net.alvedor.repcamp.ui.accounts.list.AccountsPagerFrg
import net.alvedor.repcamp.ui.accounts.outstandingOrders.OutstandingOrdersFrg
import net.alvedor.repcamp.ui.accounts.relations.AccountDetailDistributorsFrg
import net.alvedor.repcamp.ui.accounts.relations.AccountDetailRelationsFrg
import net.alvedor.repcamp.ui.accounts.reports.AccountReportBarChartFrg
import net.alvedor.repcamp.ui.accounts.reports.AccountReportListFrg
import net.alvedor.repcamp.ui.accounts.reports.AccountReportThreeColumnListFrg
import net.alvedor.repcamp.ui.accounts.salesDocuments.SalesDocumentDetailFrg
import net.alvedor.repcamp.ui.accounts.salesDocuments.SalesDocumentListFrg
import net.alvedor.repcamp.ui.accounts.soldItems.SoldItemsGeneralFrg
import net.alvedor.repcamp.domain.company.ReportPageType
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelperPager
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm
import androidx.recyclerview.widget.RecyclerView
import net.alvedor.repcamp.ui.cases.AreaSteps.fab
import net.alvedor.repcamp.ui.cases.AreaSteps.press
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapMore
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * Account jobs from the app's start: sign-in and first sync against the stub server as
 * rep4 (Alvedor integration, account permissions), the drawer's Accounts entry, a tapped account's
 * detail and the screens its menu and sections open, on the data that sync brought; then the form
 * rules those jobs rest on.
 */
@RunWith(AppRunner::class)
class AccountsJobsTest {

    /**
     * lateinit, because startServer assigns it before each test.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // A new server for each test, so server.requests() holds only the current test's requests.
        server = StubServer.start(0)
        // Runs before start() launches the app, so the sign-in and sync of every test go to this
        // server.
        pointAt(server)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun drawerListsCustomersAndProspectsAndSearchNarrowsThem() {
        val host = start().drawer(R.id.nav_accounts)
        // Texts of every customer row. Each expected name need only be contained in one of them.
        val customers = host.rowTexts(AccountType.customer)
        assertTrue(customers.toString(), listOf("Harbor Hardware", "Cedar Build", "Lumen Workshop").all { n -> customers.any { it.contains(n) } })
        // The prospect tab is counted through its adapter, without reading its rows.
        assertEquals(2, host.list(AccountType.prospect).adapter.count)

        // The query goes straight to the pager's listener instead of through the search field, and
        // settle() lets the lists reload before they are counted.
        val pager = host.fragments().filterIsInstance<AccountsPagerFrg>().single()
        pager.onQueryTextChange("Cedar")
        host.settle()
        assertEquals(1, host.list(AccountType.customer).adapter.count)
        // The query is cleared before the filter part, so the filter's count below is not also
        // narrowed by the search text.
        pager.onQueryTextChange("")
        host.settle()

        // The advanced filter narrows the tabs and shows the filter bar.
        host.menu(R.id.account_adv_filter)
        val filter = host.dialog<AccountAdvFilterForm>()
        // Sets the row's value through the form's change callback rather than typing into a field.
        filter.onValueChange(filter.row("city"), "Valencia", 0, 0)
        host.save(filter)
        // The filter bar below the toolbar becomes visible once a filter is saved.
        assertEquals(View.VISIBLE, host.activity.findViewById<View>(R.id.filter_container).visibility)
        assertTrue(host.rowTexts(AccountType.customer).toString(), host.rowTexts(AccountType.customer).any { it.contains("Lumen Workshop") })
        assertEquals(1, host.list(AccountType.customer).adapter.count)

        // The trade name typed into the filter narrows the customers to the one that has it.
        host.menu(R.id.account_adv_filter)
        val byName = host.dialog<AccountAdvFilterForm>()
        // The city from the previous filter is emptied first, so the single result depends on the
        // trade name alone.
        host.type(byName, "city", "").type(byName, "commercialName", "Cedar").save(byName)
        assertEquals(host.rowTexts(AccountType.customer).toString(), 1, host.list(AccountType.customer).adapter.count)
        assertTrue(host.rowTexts(AccountType.customer).any { it.contains("Cedar Build") })

        // In this Alvedor-integrated company the filter's distributor picker offers no customers, as the account form's does.
        host.menu(R.id.account_adv_filter)
        // A click on the distributor field opens the account picker dialog, which holds one
        // FormAccountHelperPager for each account type it offers.
        host.input(host.dialog<AccountAdvFilterForm>(), "distributors")!!.performClick()
        host.settle()
        val pages = host.dialog<FormAccountHelper>().childFragmentManager.fragments.filterIsInstance<FormAccountHelperPager>()
        // isNotEmpty is needed because none { } is also true for an empty list, so a picker with
        // no pages would otherwise pass.
        assertTrue(pages.map { it.accountType }.toString(), pages.isNotEmpty() && pages.none { it.accountType == AccountType.customer })
    }

    @Test
    fun tappedCustomerOpensItsDetailAndBecomesFavouriteAndRecent() {
        val host = start().drawer(R.id.nav_accounts)
        host.tapCard(host.list(AccountType.customer), "Cedar Build")
        val detail = host.fragments().filterIsInstance<AccountDetailFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Cedar Build") })
        // Its web address, in the main information further down, is a link: a tap on it opens the page
        // (the intent is read before the host settles).
        detail.requireView().findViewById<ListView>(R.id.list).setSelection(2)
        host.settle()
        val web = host.views<TextView>().first { it.text.toString() == "https://cedarbuild.example" }
        // The text view of the link is not the clickable view. The walk up reaches the first
        // ancestor that takes clicks, as a touch would.
        generateSequence<View>(web) { it.parent as? View }.first { it.isClickable }.performClick()
        assertEquals("https://cedarbuild.example", shadowOf(host.activity).nextStartedActivity?.dataString)

        // The header icon is expected to mark the opened account, c-002, as a favourite.
        detail.iconClicked()
        host.settle()
        assertTrue(AccountController.isAccountFavourite("c-002"))

        // Back returns to the pager. Tab 2 holds the favourites and tab 3 the recents.
        host.back().page(2)
        assertEquals(1, host.list(AccountType.favourites).adapter.count)
        host.page(3)
        assertEquals(1, host.list(AccountType.recents).adapter.count)
    }

    @Test
    fun prospectIsCreatedEditedAndDeleted() {
        // Tab 1 is the prospects tab.
        val host = start().drawer(R.id.nav_accounts).page(1)
        host.tapId(R.id.fab)
        var form = host.dialog<AccountForm>()
        // The empty form is saved first. The fiscal-name toast appears and the same dialog is
        // still used afterwards, so a refused save leaves the form open.
        host.save(form)
        assertEquals(host.activity.getString(R.string.fiscal_name_cant_be_empty), toast())

        // The "Firstname" row carries the fiscal name whose absence the toast reported.
        form.onValueChange(form.row("Firstname"), "Northwind Supplies S.L.", 0, 0)
        form.onValueChange(form.row("email"), "buy@northwind.example", 0, 0)
        host.tapSwitch(form, host.activity.getString(R.string.Is_distributor))
        host.type(form, "Latitude", "41.3990").type(form, "Longitude", "2.1965")
        host.save(form)
        // single() requires exactly one POST to prospects/bulk after this save; a second push
        // fails the test.
        val push = server.requests().single { it.method() == "POST" && it.path() == "prospects/bulk" }.body()
        assertTrue(push, push.contains("Northwind Supplies S.L.") && push.contains("buy@northwind.example"))
        // contains("41.399") also matches 41.3990, so either form of the typed latitude passes
        // here.
        assertTrue(push, push.contains("\"is_distributor\":1") && push.contains("41.399") && push.contains("2.1965"))
        // The pager opens the new prospect's detail.
        host.fragments().filterIsInstance<AccountDetailFrg>().single()
        // Three prospects: the two from the first sync (see the prospect count in the first test)
        // plus the new one.
        assertEquals(3, AccountController.countAccounts(type = AccountType.prospect))

        // After the next sync, the prospect opened again from the list shows what was entered.
        host.syncAgain().back().page(1).tapCard(host.list(AccountType.prospect), "Northwind").menu(R.id.editProspect)
        form = host.dialog<AccountForm>()
        assertTrue(host.switch(form, host.activity.getString(R.string.Is_distributor)).isChecked)
        // The field shows 41.399 where 41.3990 was typed, so the trailing zero is not kept.
        assertEquals("41.399", host.input(form, "Latitude")!!.text.toString())
        form.onValueChange(form.row("email"), "orders@northwind.example", 0, 0)
        host.save(form)
        assertTrue(server.requests().any { it.path() == "prospects/bulk" && it.body().contains("orders@northwind.example") })

        // Remove is the confirmation dialog's button.
        host.menu(R.id.deleteProspect).tapDialog(host.activity.getString(R.string.Remove))
        // Back to the two synced prospects.
        assertEquals(2, AccountController.countAccounts(type = AccountType.prospect))
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "prospects/bulk" })
        // Once the prospect is deleted, no detail screen remains on show.
        assertTrue(host.describe(), host.fragments().none { it is AccountDetailFrg })
    }

    @Test
    fun editingAnOpenedProspectKeepsItAmongTheRecents() {
        val host = start().drawer(R.id.nav_accounts).page(1)
        host.tapCard(host.list(AccountType.prospect), "Nimbus Interiors").menu(R.id.editProspect)
        val form = host.dialog<AccountForm>()
        host.type(form, "email", "hello@nimbus.example")
        host.save(form)

        host.back().page(3)
        // One recent row: the prospect that was opened and then edited is counted once.
        assertEquals(1, host.list(AccountType.recents).adapter.count)
    }

    @Test
    fun aWorkLogOnAProspectShowsInItsTasksSectionAfterTheAddress() {
        val host = start().drawer(R.id.nav_accounts).page(1)
        host.tapCard(host.list(AccountType.prospect), "Nimbus Interiors")
        // The floating button labelled with the work-log string.
        host.fab(host.activity.getString(R.string.New_work_log))
        val log = host.dialog<TaskWorkLogForm>()
        host.type(log, "title", "Showroom visit").type(log, "description", "Samples left")
        // The work-log form's own Save entry (id 0), in place of the hidden save_btt.
        log.binding.toolbar.menu.performIdentifierAction(0, 0)
        // The prospect is opened again so its detail builds its sections anew from the stored
        // data.
        host.settle().back().page(1).tapCard(host.list(AccountType.prospect), "Nimbus Interiors")

        val list = host.fragments().filterIsInstance<AccountDetailFrg>().single().requireView().findViewById<ListView>(R.id.list)
        // Every adapter item is cast to SectionPastilla; any other item type fails the test here.
        val sections = (0 until list.adapter.count).map { list.adapter.getItem(it) as SectionPastilla }
        val tasks = sections.indexOfFirst { it.type == SectionPastillaType.tasks }
        // If no tasks section exists the index is -1 and getOrNull gives null, so the assertion
        // fails with the section titles as its message instead of an index error.
        assertEquals(sections.map { it.title }.toString(), listOf("Showroom visit"), sections.getOrNull(tasks)?.tasks?.map { it.title })
        // The section just before the tasks section is expected to be the main address, with its
        // title in upper case.
        assertEquals(host.activity.getString(R.string.Main_Address).uppercase(), sections[tasks - 1].title)
    }

    @Test
    fun addressesAreListedAddedAndShownOnTheMap() {
        val host = openCustomer("Harbor Hardware").menu(R.id.addresses)
        val addresses = host.fragments().filterIsInstance<AccountAddressesFrg>().single()
        val before = addresses.requireView().findViewById<AbsListView>(R.id.addresses_list).adapter.count
        // The list shows as many rows as getAccountAddresses("c-001", true) returns.
        assertEquals(AccountController.getAccountAddresses("c-001", true).size, before)

        host.tapId(R.id.fab)
        val form = host.dialog<AccountAddressForm>()
        host.save(form)
        // The empty form is refused with the address toast, and the same dialog stays in use.
        assertEquals(host.activity.getString(R.string.Addresses_cant_be_empty), toast())

        form.onValueChange(form.row("Address1"), "Calle Nueva 1", 0, 0)
        host.type(form, "Latitude", "41.3990").type(form, "Longitude", "2.1965")
        // Called before the save, because the save opens the map screen.
        playServicesDeclared()
        host.save(form)
        // One more stored address, read back locally right after the save.
        assertEquals(before + 1, AccountController.getAccountAddresses("c-001", true).size)
        assertTrue(server.requests().any { it.path() == "addresses/bulk" && it.body().contains("Calle Nueva 1") && it.body().contains("41.399") && it.body().contains("2.1965") })
        // After a save the phone layout shows the map screen (Play services maps: not on this host).
        host.fragments().filterIsInstance<AccountAddressesMapFrg>().single()

        // After the next sync the address's edit form shows the coordinates.
        host.syncAgain().back()
        val list = host.fragments().filterIsInstance<AccountAddressesFrg>().single().requireView().findViewById<AbsListView>(R.id.addresses_list)
        // Rows are built through the adapter's getView instead of the laid-out list, so every row
        // can be searched whether or not it is on screen. single() requires exactly one row with
        // the new address.
        val row = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.single { texts(it).any { t -> t.contains("Calle Nueva 1") } }
        // The row view is built apart from the list, yet performClick still runs its edit button's
        // listener.
        row.findViewById<View>(R.id.edit_button_view).performClick()
        host.settle()
        val edit = host.dialog<AccountAddressForm>()
        assertEquals("41.399", host.input(edit, "Latitude")!!.text.toString())
        assertEquals("2.1965", host.input(edit, "Longitude")!!.text.toString())

        // Turned to landscape, the screen stays and shows the map beside the list.
        edit.dismiss()
        host.rotate()
        val turned = host.fragments().filterIsInstance<AccountAddressesFrg>().single()
        // In landscape the map is a child fragment of the addresses screen.
        assertTrue(turned.childFragmentManager.fragments.any { it is AccountAddressesMapFrg })
    }

    @Test
    fun anAddressEditedAfterACancelledRemovalIsSaved() {
        val host = openCustomer("Harbor Hardware").menu(R.id.addresses)
        val list = host.fragments().filterIsInstance<AccountAddressesFrg>().single().requireView().findViewById<AbsListView>(R.id.addresses_list)
        // The first row whose text contains "Main store", in any case.
        val row = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.first { texts(it).any { t -> t.contains("Main store", ignoreCase = true) } }
        row.findViewById<View>(R.id.edit_button_view).performClick()
        host.settle()
        val edit = host.dialog<AccountAddressForm>()
        // Delete asks for confirmation, and Cancel keeps the address.
        host.press(edit, "delete_button").tapDialog(host.activity.getString(R.string.Cancel))

        // The same form is then edited and saved. The change is expected to reach address A-001
        // even after the cancelled removal.
        host.type(edit, "City", "Toledo").save(edit)
        assertEquals("Toledo", AccountController.getAccountAddresses("c-001", true).single { it.code == "A-001" }.city)
    }

    @Test
    fun contactsAndAssignedRepsOfAnAccount() {
        val host = openCustomer("Harbor Hardware")
        val detail = host.fragments().filterIsInstance<AccountDetailFrg>().single()
        // Called directly on the fragment rather than through a tap on its section.
        detail.goToMoreContacts()
        host.settle()
        host.fragments().filterIsInstance<AccountDetailRelationsFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Laura") })

        // Linking an existing contact: the pager's contact list, Pablo Serra, then the relation form's save.
        host.tapId(R.id.fab)
        val contacts = host.dialog<AccountContactRelationPager>().requireView().findViewById<AbsListView>(R.id.contactList)
        val pablo = (0 until contacts.adapter.count).first { p -> texts(contacts.adapter.getView(p, null, contacts)).any { it.contains("Pablo") } }
        // Passes the row view, position and id as a tap on the list would.
        contacts.performItemClick(contacts.adapter.getView(pablo, null, contacts), pablo, contacts.adapter.getItemId(pablo))
        // Picking the contact opens the relation form, which is then saved with its own save
        // entry.
        host.settle().save(host.fragments().filterIsInstance<AccountContactRelationForm>().single())
        // ct-002 is expected to be the picked contact, and its local record now lists c-001 among
        // its accounts.
        assertTrue(ContactController.find("ct-002")!!.accounts.any { it.GUID == "c-001" })
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "contacts/bulk" && it.body().contains("ct-002") && it.body().contains("c-001") })
        // tapMore opens the Contacts section of the detail after the sync and back.
        host.syncAgain().back().tapMore(host.fragments().filterIsInstance<AccountDetailFrg>().single(), host.activity.getString(R.string.Contacts))
        assertTrue(host.describe(), host.texts().any { it.contains("Pablo") })
        // The search finds one contact, so linking and syncing did not store a second copy of it.
        assertEquals(1, ContactController.searchContactsAsCursor("Pablo")!!.use { it.count })

        host.back()
        host.fragments().filterIsInstance<AccountDetailFrg>().single().goToMoreUsers()
        host.settle()
        host.fragments().filterIsInstance<AccountDetailRelationsFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Alex") })

        // Assigning a second rep from the picker stores the relation and pushes the customer.
        host.tapId(R.id.fab)
        val picker = host.dialog<UserPickOneListFrg>()
        val reps = all(picker.requireView()).filterIsInstance<RecyclerView>().first()
        // Measured and laid out by hand at 1080×1920, so that the list creates its rows as
        // children; the loop below reads childCount.
        reps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        reps.layout(0, 0, 1080, 1920)
        val sam = (0 until reps.childCount).map { reps.getChildAt(it) }.first { texts(it).any { t -> t.contains("Sam") } }
        (all(sam).firstOrNull { it.hasOnClickListeners() } ?: sam).performClick()
        host.settle()
        // The picked rep, r-002, is stored as assigned, and the push below carries the customer.
        assertTrue(AccountController.getAssignedUsersToAccount("c-001", null).any { it.GUID == "r-002" })
        assertTrue(server.requests().any { it.path() == "customers/bulk" && it.body().contains("r-002") })
        assertTrue(host.describe(), host.texts().any { it.contains("Sam") })
    }

    @Test
    fun distributorListsTheAccountsThatNameIt() {
        val host = start().drawer(R.id.nav_accounts).page(1)
        host.tapCard(host.list(AccountType.prospect), "Orchard Joinery").menu(R.id.editProspect)
        val form = host.dialog<AccountForm>()
        // Looked up before the edit. p-001 is the account picked below, and the prospect being
        // edited is p-002.
        val distributor = AccountController.find("p-001")!!
        host.input(form, "distributor")!!.performClick()
        host.settle()
        val picker = host.dialog<FormAccountHelper>().childFragmentManager.fragments.filterIsInstance<FormAccountHelperPager>()
            .first { it.isVisible }.requireView().findViewById<AbsListView>(R.id.account_list)
        val nimbus = (0 until picker.adapter.count).first { p -> texts(picker.adapter.getView(p, null, picker)).any { it.contains("Nimbus") } }
        picker.performItemClick(picker.adapter.getView(nimbus, null, picker), nimbus, picker.adapter.getItemId(nimbus))
        host.settle().save(form)
        // The edited prospect stores the picked account's code as its distributor.
        assertEquals(distributor.code, AccountController.find("p-002")!!.distributorCode)

        (host.activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance("p-001"), true)
        host.settle()
        host.fragments().filterIsInstance<AccountDetailFrg>().single()
            .goToMoreGenericPastilla(AccountController.getDistributorAccountsChilds(distributor, 2)!!)
        host.settle()
        val children = host.fragments().filterIsInstance<AccountDetailDistributorsFrg>().single()
        val list = children.requireView().findViewById<AbsListView>(R.id.list)
        // One row: the prospect linked above.
        assertEquals(1, list.adapter.count)
        host.tapCard(list, "Orchard Joinery")
        host.fragments().filterIsInstance<AccountDetailFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Orchard Joinery") })
    }

    @Test
    fun soldItemsComeFromTheCustomersDeliveryNoteLines() {
        val host = openCustomer("Harbor Hardware").menu(R.id.account_detail_sold_items)
        val sold = host.fragments().filterIsInstance<SoldItemsGeneralFrg>().single()
        // Empty before the sync, because the lines arrive only through the menu's sync.
        assertEquals(0, sold.requireView().findViewById<AbsListView>(R.id.list_view).adapter.count)
        // The menu's sync downloads the customer's delivery-note lines.
        host.menu(R.id.sync)
        // The request body names the customer.
        assertTrue(server.requests().any { it.path() == "allstatistics" && it.body().contains("c-001") })
        assertTrue(host.describe(), sold.requireView().findViewById<AbsListView>(R.id.list_view).adapter.count > 0)
    }

    @Test
    fun invoicesAndTheirLines() {
        val host = openCustomer("Harbor Hardware").menu(R.id.account_detail_invoice_documents)
        val docs = host.fragments().filterIsInstance<SalesDocumentListFrg>().single()
        // Opening the list requests the customer's invoices.
        assertTrue(server.requests().any { it.path() == "sales/invoices" && it.body().contains("c-001") })
        host.tapCard(docs.requireView().findViewById(R.id.list_view), "INV-2024-031")
        host.fragments().filterIsInstance<SalesDocumentDetailFrg>().single()
        // Opening a document requests its lines from allstatistics with the document number in the
        // body.
        assertTrue(server.requests().any { it.path() == "allstatistics" && it.body().contains("INV-2024-031") })
        assertTrue(host.describe(), host.texts().any { it.contains("Cordless drill 18V") })
    }

    @Test
    fun aQuotationKeepsItsPaymentAndShippingAddressesApart() {
        val host = openCustomer("Harbor Hardware").menu(R.id.account_detail_quote_documents)
        val docs = host.fragments().filterIsInstance<SalesDocumentListFrg>().single()
        host.tapCard(docs.requireView().findViewById(R.id.list_view), "QUO-2024-012")
        // The document opened is the one converting it into an order copies its addresses from.
        val quote = host.fragments().filterIsInstance<SalesDocumentDetailFrg>().single().document
        // The payment and shipping addresses differ, so neither overwrote the other.
        assertEquals("Calle Alcala 40", quote.paymentAddress!!.address)
        assertEquals("Poligono Sur 7", quote.shippingAddress!!.address)
    }

    @Test
    fun outstandingOrdersOfACustomer() {
        val host = openCustomer("Harbor Hardware").menu(R.id.account_detail_pending)
        val pending = host.fragments().filterIsInstance<OutstandingOrdersFrg>().single()
        // Opening the screen requests the customer's pending orders.
        assertTrue(server.requests().any { it.path() == "kr/orders" && it.body().contains("c-001") })
        val list = pending.requireView().findViewById<AbsListView>(R.id.list_view)
        assertEquals(1, list.adapter.count)
        assertTrue(host.rowTexts(list).toString(), host.rowTexts(list).any { it.contains("Impact driver 12V") })
    }

    @Test
    fun billsOfExchangeOfACustomer() {
        val host = openCustomer("Harbor Hardware").menu(R.id.account_detail_boe)
        val boe = host.fragments().filterIsInstance<BillsOfExchangeFrg>().single()
        val list = boe.requireView().findViewById<AbsListView>(R.id.list_view)
        assertEquals(1, list.adapter.count)
        assertTrue(host.rowTexts(list).toString(), host.rowTexts(list).any { it.contains("INV-2024-031") })
    }

    @Test
    fun reportsShowAsBarChartAndAbcTable() {
        val host = openCustomer("Harbor Hardware").menu(R.id.account_detail_reports)
        val reports = host.fragments().filterIsInstance<AccountReportListFrg>().single()
        host.menu(R.id.synch)
        assertTrue(server.requests().any { it.path() == "allstatistics" && it.body().contains("c-001") })

        // The report pages are read from ReportsController, and onItemClick is given a page
        // directly.
        val pages = ReportsController.getCustomerReports()
        reports.onItemClick(pages.first { it.pageType == ReportPageType.barChart })
        host.settle()
        host.fragments().filterIsInstance<AccountReportBarChartFrg>().single()

        // The list fragment is looked up again after back rather than reusing the earlier
        // reference.
        host.back()
        host.fragments().filterIsInstance<AccountReportListFrg>().single().onItemClick(pages.first { it.pageType == ReportPageType.threeColumnList })
        host.settle()
        host.fragments().filterIsInstance<AccountReportThreeColumnListFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Cordless drill 18V") })
    }

    // ---- rules ----

    @Test
    fun accountFormSavesACapturedGpsFixWithTheMainAddress() {
        val host = start().drawer(R.id.nav_accounts).page(1)
        host.tapCard(host.list(AccountType.prospect), "Nimbus Interiors").menu(R.id.editProspect)
        val form = host.dialog<AccountForm>()

        // Called the way a captured fix would be, with null as the first argument.
        form.updateLatLon(null, 40.4, -3.7)
        host.save(form)

        val stored = AccountController.find("p-001")!!
        assertEquals(40.4, stored.latitude!!, 0.0)
        assertEquals(-3.7, stored.longitude!!, 0.0)
        // The main address receives the fix as well.
        assertEquals(40.4, stored.getMainAddress().latitude!!, 0.0)
    }

    @Test
    fun editingTheMainAddressWritesTheAccountsOwnAddress() {
        val host = start()
        val account = AccountController.find("c-001")!!
        // The form is built and shown directly with isMainAddress = true, without passing through
        // the detail screen.
        AccountAddressForm(account, account.getMainAddress(), true, isMainAddress = true, listener = null)
            .show((host.activity as FragmentActivity).supportFragmentManager, AccountAddressForm.TAG)
        host.settle()
        val form = host.dialog<AccountAddressForm>()

        form.onValueChange(form.row("Address1"), "Calle Mayor 12", 0, 0)
        form.onValueChange(form.row("City"), "Alcala", 0, 0)
        host.save(form)

        val stored = AccountController.find("c-001")!!
        assertEquals("Calle Mayor 12", stored.address)
        assertEquals("Alcala", stored.city)
        // The zip was not edited, and 28013 is expected to be the one the account already had.
        assertEquals("28013", stored.zip)
    }

    // ---- steps ----

    private fun start() = signInAndSync(EMAIL, PASSWORD)

    /**
     * Opens the customers tab and taps the named customer's row.
     */
    private fun openCustomer(name: String): AppHost {
        val host = start().drawer(R.id.nav_accounts)
        return host.tapCard(host.list(AccountType.customer), name)
    }

    /** Swipes the accounts pager to tab [position] (customers, prospects, favourites, recents for this user). */
    private fun AppHost.page(position: Int): AppHost {
        // Sets currentItem directly instead of swiping, and settle() lets the new tab's list load.
        fragments().filterIsInstance<AccountsPagerFrg>().single().requireView()
            .findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = position
        return settle()
    }

    /**
     * Takes the first shown AccountsListFrg whose type matches.
     */
    private fun AppHost.list(type: AccountType): AbsListView =
        fragments().filterIsInstance<AccountsListFrg>().first { it.type == type }.requireView().findViewById(R.id.accountList)

    private fun AppHost.rowTexts(type: AccountType) = rowTexts(list(type))

    /**
     * Uses getView with no convert view, so rows off screen are included.
     */
    private fun AppHost.rowTexts(list: AbsListView): List<String> =
        (0 until list.adapter.count).flatMap { p -> texts(list.adapter.getView(p, null, list)) }

    /** Taps the row showing [text] as the user does: on its card when the cell has one, else on the row. */
    private fun AppHost.tapCard(list: AbsListView, text: String): AppHost {
        // The first row containing the text. When none does, the error lists every row's texts.
        val position = (0 until list.adapter.count).firstOrNull { p -> texts(list.adapter.getView(p, null, list)).any { it.contains(text) } }
            ?: error("No \"$text\" in ${rowTexts(list)}")
        val row = list.adapter.getView(position, null, list)
        // A cell with a click listener gets performClick. Otherwise the list gets an item click,
        // as a tap on a plain row would.
        val card = all(row).firstOrNull { it.hasOnClickListeners() }
        if (card != null) card.performClick() else list.performItemClick(row, position, list.adapter.getItemId(position))
        return settle()
    }

    /** Selects an entry of the toolbar's menu (overflow or submenu), which must be shown to this user. */
    private fun AppHost.menu(id: Int): AppHost {
        // Settles first, so the menu reflects the current screen before the lookup.
        settle()
        val menu = (activity as MainActivity).binding.appBarMain.toolbar.menu
        val item = menu.findItem(id) ?: error("No menu item ${activity.resources.getResourceEntryName(id)} on ${describe()}")
        // Throws IllegalStateException for a hidden item, so an entry hidden from this user fails
        // the test instead of being run.
        check(item.isVisible) { "Menu item ${item.title} hidden" }
        // Runs the item's action as if it were selected.
        menu.performIdentifierAction(id, 0)
        return settle()
    }

    /**
     * single() requires exactly one dialog of type T in the activity's fragment manager.
     */
    private inline fun <reified T : DialogFragment> AppHost.dialog(): T =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * The first row in any section whose tag matches. NoSuchElementException is thrown when none
     * does.
     */
    private fun FormBuilder.row(tag: String) = form.sections().flatMap { it.rows }.first { it.tag == tag }

    private fun AppHost.save(form: FormBuilder): AppHost {
        // The form's own toolbar, not the activity's.
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        return settle()
    }

    /** The shown input of the form's row [tag] (its section scrolled into view), or null when the form doesn't show it. */
    private fun AppHost.input(form: FormBuilder, tag: String): EditText? {
        // Scrolls to the section holding the row so the RecyclerView binds that row's view before
        // it is searched.
        form.binding.formRecyclerView.scrollToPosition(form.form.sections().indexOfFirst { s -> s.rows.any { it.tag == tag } })
        settle()
        // Matches the EditText's own tag against the row tag and only among shown views.
        return all(form.requireView()).filterIsInstance<EditText>().firstOrNull { it.tag == tag && it.isShown }
    }

    /** Types [text] into the form's own field of row [tag]. */
    private fun AppHost.type(form: FormBuilder, tag: String, text: String): AppHost {
        (input(form, tag) ?: error("No field $tag shown")).setText(text)
        // Settles so the form can react to the change before the next step.
        return settle()
    }

    /** The switch of the form's row titled [title]. */
    private fun AppHost.switch(form: FormBuilder, title: String): CompoundButton {
        // Scrolls by row title, the same way input() scrolls by tag.
        form.binding.formRecyclerView.scrollToPosition(form.form.sections().indexOfFirst { s -> s.rows.any { it.title == title } })
        settle()
        // The first group holding a TextView with exactly this title and exactly one
        // CompoundButton. A larger group with several switches is passed over.
        return all(form.requireView()).filterIsInstance<ViewGroup>().first { g ->
            all(g).any { it is TextView && it.text.toString() == title } && all(g).filterIsInstance<CompoundButton>().size == 1
        }.let { g -> all(g).filterIsInstance<CompoundButton>().single() }
    }

    private fun AppHost.tapSwitch(form: FormBuilder, title: String): AppHost {
        switch(form, title).performClick()
        return settle()
    }

    /**
     * The text of the latest toast's R.id.text view, or null when no toast was shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()


    /**
     * A TextView's own visibility is checked, not its parents'. The texts are trimmed and empty
     * ones dropped.
     */
    private fun texts(view: View) = all(view).filter { it.visibility == View.VISIBLE }.filterIsInstance<TextView>()
        .map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /**
     * The Play services version entry that Gradle's manifest merger copies from play-services-basement
     * into an app's manifest (this build has no merger). With it, MapView finds Play services missing
     * on this host and shows its install notice instead of failing.
     */
    private fun playServicesDeclared() {
        val app = RuntimeEnvironment.getApplication()
        // Edits the package info that Robolectric keeps for the app, so later package-manager
        // lookups see the added metadata.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        (info.metaData ?: Bundle().also { info.metaData = it })
            .putInt("com.google.android.gms.version", app.resources.getInteger(R.integer.google_play_services_version))
    }

    companion object {
        /**
         * The sign-in that start() uses in every test.
         */
        const val EMAIL = "rep4@example.com"
        const val PASSWORD = "rep4pass"
    }
}
