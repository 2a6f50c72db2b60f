/*
 * Robolectric tests that drive the app's order screens end to end against a stub HTTP server, each
 * starting from a fresh sign-in and sync. They cover creating, editing, commenting, closing,
 * sending, repeating, drafting, filtering and retrying orders. Each test begins with
 * signInAndSync, which returns the AppHost that every later step uses to settle the UI, tap
 * dialogs and list fragments. Most tests then call startOrder to open a draft for a synced
 * customer and reach the current draft through current(). They check results on CartController's
 * current order, on OrderQuoteHistoryController's stored orders, or on the requests the stub
 * server recorded. The private helpers at the end find views, rows and fragments by walking
 * adapters and fragment managers, because the tests press UI elements directly rather than through
 * the screen.
 */
package net.alvedor.repcamp.ui.cart

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.copyorder.CopyOrderFrg
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.cart.address.list.CartAddressDetailFrg
import net.alvedor.repcamp.ui.cart.closeOrder.OrderReviewPreviewFrg
import net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager.OrderReviewClosePager
import net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager.OrderSendGeneralInformationFrg
import net.alvedor.repcamp.ui.cart.comments.CartCommentsFrg
import net.alvedor.repcamp.ui.cart.comments.CartLineCommentForm
import net.alvedor.repcamp.ui.cart.comments.CartOrderCommentForm
import net.alvedor.repcamp.ui.cart.fastIntro.CatalogFastIntroFrg
import net.alvedor.repcamp.ui.cart.modifyDiscPrice.CartLineModifyConditionsFrg
import net.alvedor.repcamp.ui.cart.modifyPriceList.CartLinePriceListFrg
import net.alvedor.repcamp.ui.cart.pager.CartFrg
import net.alvedor.repcamp.ui.cart.pager.CartMainInfoFrg
import net.alvedor.repcamp.ui.cart.total.CartTotalsFrg
import net.alvedor.repcamp.ui.catalog.controllers.CartLineAddOrModFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelperPager
import net.alvedor.repcamp.ui.formBuilder.helpers.FormGenericHelper
import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.cases.AreaSteps.press
import net.alvedor.repcamp.ui.cases.AreaSteps.tapToolbar
import net.alvedor.repcamp.ui.login.AccessTestSupport
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.ordersHistory.controllers.advFilter.OrderHistoryAdvFilterForm
import net.alvedor.repcamp.ui.ordersHistory.controllers.detail.OrderDetailFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrderHistoryListFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * Order jobs from the app's start: on-premise sign-in and a first sync against the
 * stub server, then the account screen that starts an order, the catalog, the drawer's Cart and
 * Outbox archive entries and the screens they open, on the customers, products and the sent
 * order that sync brought; then the rules those jobs rest on.
 */
@RunWith(AppRunner::class)
class OrdersJobsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Started with 0; the failed-upload test reads the actual port back from the server's URL
        // to restart it at the same address.
        server = StubServer.start(0)
        // Must run before signInAndSync in each test, so that sign-in and sync go to this server.
        pointAt(server)
        // The catalog controller is a shared instance that outlives a single test, so it is
        // disposed here before the next sync fills it again.
        CatalogController.sharedInstance().dispose()
    }

    @After
    fun stopServer() {
        // Stops whichever server is current, including one restarted by a test.
        server.stop()
    }

    @Test
    fun newOrderFromTheAccountIsADraftForItsCustomer() {
        val host = signInAndSync()
        val catalog = startOrder(host, "c-001")

        val order = current()
        assertEquals(OrderType.order, order.type)
        assertEquals(OrderStatus.draft, order.status)
        assertEquals("c-001", order.customerGUID)
        assertEquals("Calle Mayor 10", order.shippingAddress!!.address)
        // The new draft is also stored in the order history as a draft of type order for c-001,
        // not only held as the cart's current order.
        assertTrue(OrderQuoteHistoryController.hasDrafts("c-001", null, OrderType.order))
        // The catalog opened for the new order lists four rows.
        assertEquals(4, catalog.adapter.count)
    }

    @Test
    fun theCatalogsAddButtonAddsALineAndOpensTheCartWhenItIsThere() {
        val host = signInAndSync()
        val catalog = startOrder(host, "c-001")
        add(host, catalog, "pr-003", "12")

        val line = current().lines.single()
        assertEquals("pr-003", line.productGUID)
        // The typed text "12" becomes a billing quantity of 12.0.
        assertEquals(12.0, line.quantityBilling, 0.001)
        // From 10 units the general price list sells the hammer at 22 with 5% off.
        assertEquals(22.0, line.unitPrice, 0.001)
        assertEquals(5.0, line.discount1, 0.001)

        // Its button now opens the cart.
        cell(catalog, "pr-003").findViewById<View>(R.id.product_add_button).performClick()
        host.settle()
        // describe() serves as the failure message, so a wrong screen reports what the host was
        // showing.
        assertTrue(host.describe(), host.activity is CartActivity)
        val cart = host.fragments().filterIsInstance<CartFrg>().single()
        assertEquals(listOf("Claw hammer 16oz"), cart.cartLinesFrg!!.adapter.items.map { it.name })
    }

    @Test
    fun quickEntryAddsALineByProductCode() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        val cart = openCart(host)
        // The menu handler is called directly with a fake item rather than through a rendered
        // toolbar.
        cart.onMenuItemSelected(RoboMenuItem(R.id.fast_intro))
        host.settle()
        val fast = dialog<CatalogFastIntroFrg>(host)
        val code = fast.requireView().findViewById<EditText>(R.id.item_input)
        val quantity = fast.requireView().findViewById<EditText>(R.id.quantity_input)

        // Add is pressed once with only the product code typed, and again after the quantity is
        // set. The assertions below show that the result is a single line, with code FS07 resolved
        // to pr-004.
        code.setText("FS07"); code.requestFocus()
        fast.requireView().findViewById<View>(R.id.add).performClick(); host.settle()
        quantity.setText("3"); quantity.requestFocus()
        // Each press of minus or plus moves the quantity by one multiple.
        fast.requireView().findViewById<View>(R.id.minus).performClick()
        // The field is rewritten as a double, so 3 less one multiple reads "2.0" rather than "2".
        assertEquals("2.0", quantity.text.toString())
        fast.requireView().findViewById<View>(R.id.plus).performClick()
        assertEquals("3.0", quantity.text.toString())
        fast.requireView().findViewById<View>(R.id.add).performClick(); host.settle()

        val line = current().lines.single()
        assertEquals("pr-004", line.productGUID)
        assertEquals(3.0, line.quantityBilling, 0.001)
    }

    @Test
    fun theCartShowsLinesAndTotalsSwitchesToQuoteAndRemovesTheDraft() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        // The line is added through the controller, skipping the catalog dialog, so the test
        // starts directly at the cart.
        CartController.sharedInstance().addItem(CatalogController.sharedInstance().findProductByGUID("pr-002")!!, 2.0)
        val cart = openCart(host)
        assertEquals(listOf("Impact driver 12V"), cart.cartLinesFrg!!.adapter.items.map { it.name })
        // Two drivers at 119 (the list has no price for them), the customer's 2% off: 233,24 and 21% VAT on it.
        val totals = cart.requireView().findViewById<TextView>(R.id.totals).text.toString()
        // Passes if either the gross figure 238 (2 × 119) or the net figure after discount,
        // 233,24, appears in the totals text.
        assertTrue(totals, totals.contains("238") || totals.contains("233"))

        cart.requireView().findViewById<View>(R.id.totals).performClick()
        host.settle()
        val totalsTexts = textsOf(dialog<CartTotalsFrg>(host).requireView())
        // Worked figures: 233,24 × 21% = 48,98 VAT, and 233,24 + 48,98 = 282,22 total.
        assertTrue(totalsTexts.toString(), totalsTexts.any { it.contains("48,98") } && totalsTexts.any { it.contains("282,22") })
        // Turning the device keeps the totals shown.
        host.rotate()
        // The dialog is looked up again after rotation, because the recreated activity holds a new
        // fragment instance.
        assertTrue(textsOf(dialog<CartTotalsFrg>(host).requireView()).any { it.contains("282,22") })
        dialog<CartTotalsFrg>(host).dismiss()

        // Tapping the line changes its quantity; a long press selects it for removal.
        lineCard(cart).performClick()
        host.settle()
        val line = dialog<CartLineAddOrModFrg>(host)
        line.requireView().findViewById<EditText>(R.id.editText).setText("3")
        line.requireView().findViewById<View>(R.id.add_to_cart_butt).performClick()
        // A longer quiet period is waited for before the changed quantity is read back from the
        // order.
        host.settle(quietMs = 1_000)
        assertEquals(3.0, current().lines.single().quantityBilling, 0.001)
        // openCart looks up the CartFrg that is current now, since the earlier reference may no
        // longer be the one on screen.
        select(host, openCart(host))
        host.tapToolbar(R.id.remove_lines_selected)
        // The removal asks for confirmation, and only the dialog's Remove button deletes the
        // selected line.
        host.tapDialog(host.activity.getString(R.string.Remove))
        assertTrue(current().lines.isEmpty())

        // The switch to quote is made on an order that has no lines left.
        openCart(host).onMenuItemSelected(RoboMenuItem(R.id.change_to_quote))
        host.settle()
        assertEquals(OrderType.quote, current().type)

        // The id is captured before removal, because current() throws once no current order
        // exists.
        val id = current().id
        openCart(host).onMenuItemSelected(RoboMenuItem(R.id.remove))
        host.settle()
        host.tapDialog(host.activity.getString(R.string.Remove))
        assertFalse(CartController.sharedInstance().existsCurrentOrder())
        // Removing the draft deletes it from the stored history, not only from the cart.
        assertNull(OrderQuoteHistoryController.findByOrderId(id))
    }

    @Test
    fun aLinesPriceAndDiscountAreOverriddenResetAndTakenFromAnotherPriceList() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        CartController.sharedInstance().addItem(CatalogController.sharedInstance().findProductByGUID("pr-001")!!, 1.0)
        select(host, openCart(host))

        host.tapToolbar(R.id.modify_price)
        val form = dialog<CartLineModifyConditionsFrg>(host)
        // The form's change callback is called directly, with rows found by their tags, which
        // bypasses the rows' editor widgets.
        form.onValueChange(row(form, "price"), "120", 0, 0)
        form.onValueChange(row(form, "discount1"), 10.0, 0, 0)
        // The Done action commits the pending values to the selected line.
        form.binding.toolbar.menu.performIdentifierAction(R.id.done_btt, 0)
        host.settle()
        current().lines.single().let {
            assertEquals(120.0, it.unitPrice, 0.001)
            assertEquals(10.0, it.discount1, 0.001)
        }

        select(host, openCart(host))
        host.tapToolbar(R.id.reset_original_price)
        // The reset brings back 149, the drill's price before the override, and the line must be
        // selected again first.
        assertEquals(149.0, current().lines.single().unitPrice, 0.001)

        // Each price list's price for the drill is listed; tapping the promotion's reprices the line.
        select(host, openCart(host))
        host.tapToolbar(R.id.modify_price_list)
        val lists = dialog<CartLinePriceListFrg>(host).requireView().findViewById<ListView>(R.id.list)
        // Each row's visible texts are collected from adapter views built fresh, without relying
        // on what the list has laid out.
        val rows = (0 until lists.adapter.count).map { textsOf(lists.adapter.getView(it, null, lists)) }
        assertTrue(rows.toString(), rows.any { row -> row.any { it.contains("149,00") } })
        // indexOfFirst yields -1 when no row shows 139,00, and the following getView call then
        // fails the test.
        val promo = rows.indexOfFirst { row -> row.any { it.contains("139,00") } }
        lists.performItemClick(lists.adapter.getView(promo, null, lists), promo, promo.toLong())
        host.settle()
        assertEquals(139.0, current().lines.single().unitPrice, 0.001)
    }

    @Test
    fun theOrdersCommentIsSaved() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        writeOrderComment(host, openCart(host), "Deliver before noon")

        assertEquals("Deliver before noon", current().comments)
    }

    @Test
    fun aLineCommentFromTheSelectedLineKeepsTheOrdersInternalComment() {
        val host = signInAndSync()
        val cart = hammersAndDriversCommented(host, "Ring twice at the loading dock")
        val id = current().id

        // select long-presses the first line, so this check makes the comment below attach to the
        // hammer.
        assertEquals("Claw hammer 16oz", cart.cartLinesFrg!!.adapter.items.first().name)
        select(host, cart)
        host.tapToolbar(R.id.add_related_comment)
        // The selected line opens the line-comment form; its "name" row holds the comment text.
        all<CartLineCommentForm>(host).single().let { it.onValueChange(row(it, "name"), "Pack the hammers two per box", 0, 0) }
        commentsDone(host)

        val hammer = current().lines.single { it.productGUID == "pr-003" }
        // A line comment is stored as its own order line with code "*", named by the text and
        // linked to the hammer through relatedLine.
        assertTrue(current().lines.any { it.code == "*" && it.name == "Pack the hammers two per box" && it.relatedLine == hammer.id })
        assertEquals("Ring twice at the loading dock", OrderQuoteHistoryController.findByOrderId(id)!!.comments)
        // The internal comment is checked both in the stored order and in a freshly opened
        // comments dialog.
        assertEquals("Ring twice at the loading dock", shownOrderComment(host, openCart(host)))
    }

    @Test
    fun aLineSelectedAndDeselectedAfterTheInternalCommentLeavesItInTheCommentsDialog() {
        val host = signInAndSync()
        val cart = hammersAndDriversCommented(host, "First note for the dock")
        val id = current().id

        select(host, cart)
        // Tapping the long-pressed line deselects it instead of opening the quantity dialog.
        lineCard(cart).performClick()
        host.settle()
        assertTrue(current().lines.none { it.isSelectedList })
        // With no line selected, Comments opens on the order's internal comment, which still holds
        // the text saved earlier.
        assertEquals("First note for the dock", shownOrderComment(host, cart))
        commentsDone(host)
        assertEquals("First note for the dock", OrderQuoteHistoryController.findByOrderId(id)!!.comments)
    }

    @Test
    fun anotherShippingAddressOfTheCustomerIsChosen() {
        val host = signInAndSync()
        startOrder(host, "c-002")
        openCart(host)
        // The shipping address card's EDIT.
        val cards = all<CartMainInfoFrg>(host).single().requireView().findViewById<ListView>(R.id.list)
        // The safe cast makes rows that are not Address yield null, so only an address of type
        // shipping matches.
        val shipping = (0 until cards.adapter.count).first { (cards.adapter.getItem(it) as? Address)?.type == AddressType.shipping }
        val edit = cards.adapter.getView(shipping, null, cards).findViewById<View>(R.id.edit)
        // The EDIT control must be visible on this customer's shipping card before it is pressed.
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        host.settle()
        val list = all<CartAddressDetailFrg>(host).first()
        val rows = list.requireView().findViewById<ListView>(R.id.list)
        val office = (0 until rows.adapter.count).first { textsOf(rows.adapter.getView(it, null, rows)).any { t -> t.contains("Office") } }
        // The list fragment's click handler is called directly with the row whose texts include
        // "Office".
        list.onItemClickListener(rows.adapter.getView(office, null, rows), office)
        host.settle()

        // Only the prefix is compared.
        assertTrue(current().shippingAddress!!.address.startsWith("Passeig de Gr"))
    }

    @Test
    fun theOneTimeCustomersCardOpensItsForm() {
        val host = signInAndSync()
        // The one-time customer's GUID is read from the shared preferences under "otc-guid".
        startOrder(host, AccessTestSupport.prefs().getString("otc-guid", "")!!)
        openCart(host)
        val cards = all<CartMainInfoFrg>(host).single().requireView().findViewById<ListView>(R.id.list)
        // The first row whose item is an Account is the customer card.
        val customer = (0 until cards.adapter.count).first { cards.adapter.getItem(it) is Account }
        cards.adapter.getView(customer, null, cards).findViewById<View>(R.id.card_view).performClick()
        host.settle()
        assertTrue(host.describe(), dialog<OneTimeCustomerForm>(host).isAdded)
    }

    @Test
    fun aClosedOrderIsSentToTheServer() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        CartController.sharedInstance().addItem(CatalogController.sharedInstance().findProductByGUID("pr-001")!!, 2.0)
        val id = current().id
        val cart = openCart(host)
        // Review and close opens the preview fragment in place, not as a dialog.
        cart.requireView().findViewById<View>(R.id.review_and_close).performClick()
        host.settle()
        val preview = host.fragments().filterIsInstance<OrderReviewPreviewFrg>().single()
        // The page shows the order template: two drills at 149, the customer's 2% off, 21% VAT on 292,04.
        val page = shownHtml(preview)
        // Worked figures: 2 × 149 = 298, less 2% = 292,04, VAT 61,33, total 353,37.
        assertTrue(page, page.contains("VD18") && page.contains("61,33") && page.contains("353,37"))
        preview.onMenuItemSelected(RoboMenuItem(R.id.next))
        host.settle()

        val pager = dialog<OrderReviewClosePager>(host)
        // The last page sends the order as soon as it is shown.
        pager.viewPager!!.currentItem = 3
        host.until { OrderQuoteHistoryController.findByOrderId(id)?.status == OrderStatus.sent }

        // single() also requires that exactly one POST to "order" was recorded.
        val sent = server.requests().single { it.method() == "POST" && it.path() == "order" }
        assertTrue(sent.body().contains("VD18"))
        assertTrue(sent.body().contains("c-001"))
        assertEquals(OrderStatus.sent, OrderQuoteHistoryController.findByOrderId(id)!!.status)
    }

    @Test
    fun withResiduesOnTheCashDiscountKeepsItsOwnTotal() {
        val host = signInAndSync()
        // The setting is a replaceable function; the original is kept so the finally block
        // restores it for the tests that follow.
        val residues = UserSettings.aplicarResidus1
        try {
            UserSettings.aplicarResidus1 = { true }
            // Lumen Workshop has a 3% cash discount.
            startOrder(host, "c-003")
            CartController.sharedInstance().addItem(CatalogController.sharedInstance().findProductByGUID("pr-001")!!, 1.0)
            openCart(host).requireView().findViewById<View>(R.id.review_and_close).performClick()
            host.settle()
            val page = shownHtml(host.fragments().filterIsInstance<OrderReviewPreviewFrg>().single())
            // The drill at 149 less 3% cash discount: 4,47 off.
            assertTrue(page, page.contains("4,47"))
        } finally {
            UserSettings.aplicarResidus1 = residues
        }
    }

    @Test
    fun aSentOrderIsRepeatedAsANewOne() {
        val host = signInAndSync()
        val detail = openArchivedOrder(host)
        // Repeat opens a copy dialog, and saving that dialog creates the new order.
        detail.onMenuItemSelected(RoboMenuItem(R.id.repeat_order))
        host.settle()
        val copy = dialog<CopyOrderFrg>(host)
        copy.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()

        // single() asserts that the catalog is now the one screen shown for the new order.
        host.fragments().filterIsInstance<CatalogFrg>().single()
        val order = current()
        assertEquals("c-001", order.customerGUID)
        assertEquals(OrderStatus.draft, order.status)
        // The copy takes the archived order's customer and line (pr-001 × 4) as a new draft.
        assertEquals(listOf("pr-001" to 4.0), order.lines.map { it.productGUID to it.quantityBilling })
    }

    @Test
    fun aDraftIsSavedForLaterResumedAndDiscarded() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        val id = current().id
        openCart(host).onMenuItemSelected(RoboMenuItem(R.id.save_for_later))
        host.settle()
        // Saving for later leaves the cart with no current order while the draft stays stored.
        assertFalse(CartController.sharedInstance().existsCurrentOrder())

        openCart(host).onMenuItemSelected(RoboMenuItem(R.id.manage_drafts))
        host.settle()
        val drafts = dialog<ManageDraftsFrg>(host)
        val list = drafts.requireView().findViewById<ListView>(R.id.listView)
        // The first row of the drafts list is tapped; the id check below holds only if that row is
        // this draft.
        drafts.onItemClickListener(list.adapter.getView(0, null, list), 0)
        host.settle()
        host.tapDialog(host.activity.getString(R.string.Modify_draft))
        // Modify draft makes the stored draft the cart's current order again.
        assertEquals(id, CartController.sharedInstance().currentOrderID)
        host.fragments().filterIsInstance<CatalogFrg>().single()

        // The archive's draft tab offers to delete it.
        CartController.sharedInstance().clearCurrentOrder()
        host.drawer(R.id.nav_order_archive)
        // The archive may hold several list fragments; the one listing this draft is chosen.
        val drafts2 = host.fragments().filterIsInstance<OrderHistoryListFrg>().first { frg -> rowsOf(frg).any { it.second == id } }
        val row = rowsOf(drafts2).indexOfFirst { it.second == id }
        val rows = drafts2.requireView().findViewById<ListView>(R.id.orderHistoricList)
        drafts2.onItemClickListener(rows.adapter.getView(row, null, rows), row)
        host.settle()
        // Two dialogs follow: choosing Delete draft, then confirming with Remove.
        host.tapDialog(host.activity.getString(R.string.Delete_draft))
        host.tapDialog(host.activity.getString(R.string.Remove))
        host.settle()
        assertNull(OrderQuoteHistoryController.findByOrderId(id))
    }

    @Test
    fun theArchiveFiltersByStatus() {
        val host = signInAndSync()
        startOrder(host, "c-002")
        val draft = current().id
        CartController.sharedInstance().clearCurrentOrder()
        host.drawer(R.id.nav_order_archive)
        val orders = host.fragments().filterIsInstance<OrderHistoryListFrg>().first()
        // The unfiltered archive lists the synced sent order and the new draft.
        assertEquals(setOf("ord-loc-1001", draft), rowsOf(orders).map { it.second }.toSet())

        // The status buttons belong to the activity's layout and replace the list, so each check
        // looks the list fragment up again.
        host.activity.findViewById<View>(R.id.drafts).performClick()
        host.settle()
        assertEquals(listOf(draft), rowsOf(host.fragments().filterIsInstance<OrderHistoryListFrg>().first()).map { it.second })
        host.activity.findViewById<View>(R.id.sent).performClick()
        host.settle()
        assertEquals(listOf("ord-loc-1001"), rowsOf(host.fragments().filterIsInstance<OrderHistoryListFrg>().first()).map { it.second })

        // The advanced filter's Account row picks a customer from its tabs: only its orders stay.
        host.activity.findViewById<View>(R.id.all).performClick()
        host.settle()
        host.tapToolbar(R.id.adv_filter)
        val filter = dialog<OrderHistoryAdvFilterForm>(host)
        host.press(filter, "account")
        // The account picker opens as a pager with at least two tabs.
        assertTrue(dialog<FormAccountHelper>(host).requireView().findViewById<ViewPager>(R.id.view_pager).adapter!!.count >= 2)
        val accounts = all<FormAccountHelperPager>(host).first().requireView().findViewById<ListView>(R.id.account_list)
        val cedar = (0 until accounts.adapter.count).first { textsOf(accounts.adapter.getView(it, null, accounts)).any { t -> t.contains("Cedar Build") } }
        // Only the draft stays after the filter is saved, since it is the single order for the
        // customer picked here.
        accounts.performItemClick(accounts.adapter.getView(cedar, null, accounts), cedar, cedar.toLong())
        host.settle()
        filter.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
        assertEquals(listOf(draft), rowsOf(host.fragments().filterIsInstance<OrderHistoryListFrg>().first()).map { it.second })
    }

    @Test
    fun aSentOrderOpensWithItsInfoAndPdf() {
        val host = signInAndSync()
        val detail = openArchivedOrder(host)
        assertTrue(host.describe(), host.texts().any { it.contains("Harbor Hardware") })

        detail.onMenuItemSelected(RoboMenuItem(R.id.show_pdf))
        // Show PDF fetches the order's file from the server; the wait ends when the stub has
        // recorded that GET.
        host.until { server.requests().any { it.method() == "GET" && it.path() == "files/order-ord-1001.pdf" } }
        host.settle()

        // Resend PDF lays the order out again from the template: four drills at 159 less 2%, 21% VAT.
        host.tapToolbar(R.id.resend_pdf)
        val page = shownHtml(detail)
        // Worked figures: 4 × 159 = 636, less 2% = 623,28, VAT 130,89, total 754,17.
        assertTrue(page, page.contains("VD18") && page.contains("130,89") && page.contains("754,17"))

        detail.onMenuItemSelected(RoboMenuItem(R.id.more_info))
        host.settle()
        val info = dialog<OrderSendGeneralInformationFrg>(host)
        assertTrue(info.isAdded)

        // A selector row (the cost centre) opens one picker.
        val costCenter = FormRow("krCCost", FormRowTypes.customSelector, "Cost center", spinnerArray = arrayListOf(FormRowValueObject("CC1", "Centre 1")))
        info.openCustomSelectorDialog(costCenter.title, costCenter, null, 0, 0)
        host.settle()
        // Exactly one picker fragment exists after the call.
        assertEquals(1, all<FormGenericHelper>(host).size)
    }

    @Test
    fun aFailedUploadLeavesTheOrderPendingAndItIsRetriedFromItsDetail() {
        val host = signInAndSync()
        startOrder(host, "c-001")
        CartController.sharedInstance().addItem(CatalogController.sharedInstance().findProductByGUID("pr-002")!!, 1.0)
        val id = current().id
        // The port is the text after the URL's last colon, so the restarted server answers at the
        // address the app already uses.
        val port = server.url().substringAfterLast(":").toInt()
        // With the server down, the upload below fails.
        server.stop()

        // Nullable so that "callback not called yet" can be told apart from a false result.
        var result: Boolean? = null
        CartController.sharedInstance().uploadToServer(id) { result = it }
        host.until { result != null }
        assertEquals(false, result)
        // A failed upload still closes the order but marks it closedNotSent.
        assertEquals(OrderStatus.closedNotSent, OrderQuoteHistoryController.findByOrderId(id)!!.status)

        server = StubServer.start(port)
        (host.activity as MainActivity).replaceFragment(OrderDetailFrg.newInstance(id), false, clearStack = true)
        host.settle()
        // Try again uploads the pending order to the restarted server.
        host.fragments().filterIsInstance<OrderDetailFrg>().single().onMenuItemSelected(RoboMenuItem(R.id.try_again))
        host.until { OrderQuoteHistoryController.findByOrderId(id)?.status == OrderStatus.sent }
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "order" })
    }

    @Test
    fun aLineNeedsAQuantityAndAnOrderNeedsAnInvoicingAddress() {
        val host = signInAndSync()
        val catalog = startOrder(host, "c-001")
        cell(catalog, "pr-003").findViewById<View>(R.id.product_add_button).performClick()
        host.settle()
        val line = dialog<CartLineAddOrModFrg>(host)
        // Add is pressed with the quantity field left as it opened.
        line.requireView().findViewById<View>(R.id.add_to_cart_butt).performClick()
        host.settle()
        // The rejection arrives as a toast whose text is the resource string formatted with "u".
        assertEquals(String.format(host.activity.getString(R.string.cannot_add_line_with_quantity_0_xxxx), "u"), toast())
        assertTrue(current().lines.isEmpty())
        line.dismiss()

        CartController.sharedInstance().addItem(CatalogController.sharedInstance().findProductByGUID("pr-003")!!, 1.0)
        // The payment address is replaced with an empty Address, so the order has no invoicing
        // address.
        CartController.sharedInstance().modifyOrderAddress(current().id, net.alvedor.repcamp.domain.company.Address(), AddressType.payment)
        openCart(host).requireView().findViewById<View>(R.id.review_and_close).performClick()
        host.settle()
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.activity.getString(R.string.Invoicing_address_cant_be_empty)))
        // The check stops before the preview, so no preview fragment is shown.
        assertTrue(host.fragments().none { it is OrderReviewPreviewFrg })
    }

    @Test
    fun theSecondResiduesVatSettingIsReadApartFromItsAddToBaseSetting() {
        // Only the synced settings are needed, so the returned host is ignored.
        signInAndSync()
        // rep1's company makes the second residue subject to VAT and leaves adding it to the base unset.
        assertTrue(UserSettings.sotmesIvaResidus2())
        // The two settings are read separately: one is true while the other is false.
        assertFalse(UserSettings.sumarBaseResidus2())
    }

    // ---- helpers ----

    private fun current(): Order = CartController.sharedInstance().getCurrentOrder()!!

    /** The account screen's floating menu "New order", as the user starts one. */
    private fun startOrder(host: AppHost, customer: String): CatalogFrg {
        (host.activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(customer), false, clearStack = true)
        host.settle()
        // The floating button is found by its label rather than by an id.
        all(host.root()).filterIsInstance<FloatingActionButtonExtension>().first { it.labelText == host.activity.getString(R.string.New_order) }.performClick()
        host.settle()
        val catalog = host.fragments().filterIsInstance<CatalogFrg>().single()
        // Reading the adapter is retried until it stops throwing, since it is not ready right
        // after the catalog is shown.
        host.until { runCatching { catalog.adapter }.isSuccess }
        return catalog
    }

    private fun cell(catalog: CatalogFrg, guid: String): View {
        val cursor = catalog.adapter.cursor
        // The cursor is moved row by row to the row whose _id equals the GUID; first() throws if
        // the product is not listed.
        val position = (0 until cursor.count).first { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow("_id")) == guid }
        val grid = catalog.requireView().findViewById<GridView>(R.id.catalog_grid)
        // A fresh cell is built from the grid's adapter, so its buttons carry the listeners set
        // when the cell is built.
        return grid.adapter.getView(position, null, grid)
    }

    /** The cell's Add button, the quantity typed, then the dialog's add button. */
    private fun add(host: AppHost, catalog: CatalogFrg, guid: String, quantity: String) {
        cell(catalog, guid).findViewById<View>(R.id.product_add_button).performClick()
        host.settle()
        val line = dialog<CartLineAddOrModFrg>(host)
        line.requireView().findViewById<EditText>(R.id.editText).setText(quantity)
        line.requireView().findViewById<View>(R.id.add_to_cart_butt).performClick()
        // A longer quiet period follows, so the line is in the order before callers read it.
        host.settle(quietMs = 1_000)
    }

    private fun openCart(host: AppHost): CartFrg {
        // The drawer entry replaces the screen; single() asserts that exactly one cart fragment
        // results.
        host.drawer(R.id.nav_cart)
        return host.fragments().filterIsInstance<CartFrg>().single()
    }

    /** Long-presses the cart's first line, as the user selects it for the line actions. */
    private fun select(host: AppHost, cart: CartFrg): CartFrg {
        lineCard(cart).performLongClick()
        host.settle()
        return cart
    }

    /** The card of the cart's first line, as its list binds it. */
    private fun lineCard(cart: CartFrg): View {
        val lines = cart.cartLinesFrg!!
        // A holder is created and bound by hand for position 0, so the card exists whether or not
        // the list has laid out rows.
        val holder = lines.adapter.createViewHolder(lines.requireView().findViewById<RecyclerView>(R.id.order_lines_list), lines.adapter.getItemViewType(0))
        lines.adapter.bindViewHolder(holder, 0)
        return holder.itemView.findViewById(R.id.card_view)
    }

    /** The cart menu's Comments, [text] typed as the internal comment, then the dialog's Done. */
    private fun writeOrderComment(host: AppHost, cart: CartFrg, text: String) {
        cart.onMenuItemSelected(RoboMenuItem(R.id.comment))
        host.settle()
        // The order comment form's "ordercomment" row takes the text through the same direct
        // change callback.
        all<CartOrderCommentForm>(host).single().let { it.onValueChange(row(it, "ordercomment"), text, 0, 0) }
        commentsDone(host)
    }

    /** Lumen Workshop's new order with Claw hammer x8 and Impact driver x2 from the catalog, its cart open, [comment] saved as its internal comment. */
    private fun hammersAndDriversCommented(host: AppHost, comment: String): CartFrg {
        val catalog = startOrder(host, "c-003")
        add(host, catalog, "pr-003", "8")
        add(host, catalog, "pr-002", "2")
        val cart = openCart(host)
        writeOrderComment(host, cart, comment)
        return cart
    }

    /** The cart menu's Comments, and the internal comment its dialog shows. */
    private fun shownOrderComment(host: AppHost, cart: CartFrg): String? {
        cart.onMenuItemSelected(RoboMenuItem(R.id.comment))
        host.settle()
        // The last comment form is the one just opened; the result is null when the row has no
        // value.
        return row(all<CartOrderCommentForm>(host).last(), "ordercomment").rowValue?.displayText
    }

    /** The comments dialog's Done. */
    private fun commentsDone(host: AppHost) {
        // Done is reached through the dialog's own toolbar menu, not the activity's.
        dialog<CartCommentsFrg>(host).requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.done_btt, 0)
        host.settle()
    }

    /** The HTML the screen's web view was handed last. */
    private fun shownHtml(frg: Fragment): String =
        shadowOf(all(frg.requireView()).filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL.data

    private fun openArchivedOrder(host: AppHost): OrderDetailFrg {
        host.drawer(R.id.nav_order_archive)
        // The archive must show the synced order's number before a row is picked.
        assertTrue(host.describe(), host.texts().any { it.contains("1001") })
        // Of the archive's list fragments, the first one listing ord-loc-1001 is used.
        val frg = host.fragments().filterIsInstance<OrderHistoryListFrg>().first { f -> rowsOf(f).any { it.second == "ord-loc-1001" } }
        val row = rowsOf(frg).indexOfFirst { it.second == "ord-loc-1001" }
        val list = frg.requireView().findViewById<ListView>(R.id.orderHistoricList)
        frg.onItemClickListener(list.adapter.getView(row, null, list), row)
        host.settle()
        return host.fragments().filterIsInstance<OrderDetailFrg>().single()
    }

    private fun rowsOf(frg: OrderHistoryListFrg): List<Pair<Int, String>> {
        // The archive list is backed by a CursorAdapter, and its _id column holds the order ids
        // compared in the tests.
        val cursor = (frg.requireView().findViewById<ListView>(R.id.orderHistoricList).adapter as android.widget.CursorAdapter).cursor
        // Each row is paired with its position; a null _id becomes an empty string.
        return (0 until cursor.count).map { cursor.moveToPosition(it); it to (cursor.getString(cursor.getColumnIndexOrThrow("_id")) ?: "") }
    }

    /**
     * The last match found by the walk is taken as the dialog, which is the most recently listed
     * fragment of that type.
     */
    private inline fun <reified T : DialogFragment> dialog(host: AppHost): T = all<T>(host).last()

    /** Every fragment of type [T], shown or not, in the activity and the fragments it holds. */
    private inline fun <reified T : Fragment> all(host: AppHost): List<T> =
        walk((host.activity as FragmentActivity).supportFragmentManager).filterIsInstance<T>()

    /**
     * Depth-first: each fragment is followed by everything in its child fragment manager.
     */
    private fun walk(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + walk(it.childFragmentManager) }

    /**
     * Rows are searched across all sections of the form; first() throws if no row has the tag.
     */
    private fun row(form: FormBuilder, tag: String) = form.form.sections().flatMap { it.rows }.first { it.tag == tag }

    private fun textsOf(view: View): List<String> {
        // The texts are trimmed, and empty ones are dropped, so the checks see only visible
        // wording.
        return all(view).filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Null when no toast was shown or the toast has no text view with that id.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()
}
