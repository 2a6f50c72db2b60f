/*
 * Runs the catalog screens after sign-in and a first sync against a fresh stub server. Each test
 * opens the catalog from the drawer or from an account's floating menu, then works the screens it
 * opens: brand and category filters, product detail and its dialogs, price lists, sharing and
 * barcode scanning. Checks read adapter counts, texts gathered from view trees, and the state that
 * CatalogController and CartController hold. The shared filter state is dropped before each test.
 * Because the host has no camera feed, the barcode test registers a back camera with the shadow
 * CameraManager and hands a drawn Code 128 frame straight to the scanner's private analyze method.
 */
package net.alvedor.repcamp.ui.catalog

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.Manifest
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import java.nio.ByteBuffer
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.barcodeScanner.BarcodeScannerFrg
import net.alvedor.repcamp.ui.cart.modifyPriceList.CartLinePriceListFrg
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.catalog.discounts.ProductVolumeDiscFrg
import net.alvedor.repcamp.ui.catalog.filters.CatalogFilterFrg
import net.alvedor.repcamp.ui.catalog.filters.brand.CatalogBrandFrg
import net.alvedor.repcamp.ui.catalog.imageSlider.ImageSliderFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.catalog.related.ProductRelatedFrg
import net.alvedor.repcamp.ui.catalog.share.CatalogShareProductForm
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import stubs.server.StubServer

/**
 * Catalog jobs from the app's start: on-premise sign-in and a first sync against the
 * stub server, then the drawer's Catalog entry (or the account screen) and the screens the
 * catalog opens, on the products, brands, categories and price lists that sync brought.
 */
@RunWith(AppRunner::class)
class CatalogJobsTest {

    /**
     * Set anew by startServer before each test.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // The app is aimed at the new server before any test signs in.
        pointAt(server)
        // The catalog's filter lives in its controller's shared instance: a new process starts with none.
        CatalogController.sharedInstance().dispose()
    }

    @After
    fun stopServer() {
        // Closes this test's server so the next test's server can be started and aimed.
        server.stop()
    }

    @Test
    fun drawerShowsTheCatalogAsGridOrListAndSearchNarrowsIt() {
        val host = signInAndSync()
        val catalog = openCatalog(host)
        // The sync brought four products, and the grid shows all of them while no filter is set.
        assertEquals(4, grid(catalog).adapter.count)
        assertTrue(host.describe(), host.texts().contains("Cordless drill 18V"))

        // The list_view entry switches to the list, which then holds the same four products.
        menu(host, catalog, R.id.list_view)
        assertEquals(View.VISIBLE, catalog.requireView().findViewById<ListView>(R.id.catalog_list).visibility)
        assertEquals(4, catalog.requireView().findViewById<ListView>(R.id.catalog_list).adapter.count)

        catalog.onQueryTextSubmit("hammer")
        host.settle()
        // catalog.adapter is the adapter in use; submitting the query leaves one product.
        assertEquals(1, catalog.adapter.count)

        // Clearing the query first means the grouped view is checked on the full set of products.
        catalog.onQueryTextChange("")
        host.settle()
        menu(host, catalog, R.id.catalogMenuGroupedBtn)
        // The grouped flag lives in the controller's shared filter, not in the fragment, and
        // grouping still shows all four products.
        assertTrue(CatalogController.sharedInstance().filter.groupedView)
        assertEquals(4, catalog.adapter.count)
    }

    @Test
    fun brandAndCategoryNarrowTheCatalogAndAnEmptyResultSaysWhy() {
        val host = signInAndSync()
        val catalog = openCatalog(host)

        menu(host, catalog, R.id.catalogMenuLabelBtn)
        val brands = dialog<CatalogBrandFrg>(host)
        val grid = brands.requireView().findViewById<GridView>(R.id.brands_grid_view)
        // The brand cell is found by its shown text, compared without case, since cells carry no
        // id of their own.
        val forgewell = (0 until grid.adapter.count).first { textsOf(grid.adapter.getView(it, null, grid)).any { t -> t.equals("Forgewell", ignoreCase = true) } }
        // The cell's position is also passed as its item id.
        grid.performItemClick(grid.adapter.getView(forgewell, null, grid), forgewell, forgewell.toLong())
        host.settle(quietMs = 1_000)
        // Two products belong to the chosen brand.
        assertEquals(2, catalog.adapter.count)

        // The filter offers only the categories the chosen brand has products in.
        menu(host, catalog, R.id.catalogMenuSearchBtn)
        val filter = dialog<CatalogFilterFrg>(host)
        val categories = filter.requireView().findViewById<ListView>(R.id.categories_list_view)
        // Only one category holds products of the chosen brand.
        assertEquals(listOf("hand tools"), (0 until categories.adapter.count).flatMap { textsOf(categories.adapter.getView(it, null, categories)) }.map { it.lowercase() })
        categories.performItemClick(categories.adapter.getView(0, null, categories), 0, 0L)
        host.settle(quietMs = 1_000)
        // The category adds nothing the brand had not already narrowed, so the count stays at two.
        assertEquals(2, catalog.adapter.count)

        catalog.onQueryTextSubmit("drill")
        host.settle(quietMs = 1_000)
        // The search applies on top of brand and category, so no product is left.
        assertEquals(0, catalog.adapter.count)
        // The empty screen names the query through the formatted message and offers to search all
        // products.
        assertTrue(host.describe(), host.texts().contains(String.format(host.activity.getString(R.string.No_products_found_in_selected_brand_and_category), "drill")))
        assertTrue(host.describe(), host.texts().contains(host.activity.getString(R.string.Apply_search_in_all_products)))
    }

    @Test
    fun aScannedBarcodeOpensItsProductAndAnUnknownOneSaysNotFound() {
        val host = signInAndSync()
        // rep1's company shows the scanner in an order's catalog; the camera permission is granted.
        (host.activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance("c-001"), false, clearStack = true)
        // Settling lets the account screen build its floating menu before the entry is looked up.
        host.settle()
        // The New order entry opens the catalog inside an order; single() on the next line fails
        // if none or several exist.
        fab(host, host.activity.getString(R.string.New_order))
        val catalog = host.fragments().filterIsInstance<CatalogFrg>().single()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The camera is registered and permission granted before the scanner opens, since the
        // scanner needs both to start.
        backCamera()
        val menu = (host.activity as MainActivity).binding.appBarMain.toolbar.menu
        // The scanner entry is offered only in this order's catalog for this user's company, as
        // asserted here.
        assertTrue(menu.findItem(R.id.barcode_scanner).isVisible)
        menu.performIdentifierAction(R.id.barcode_scanner, 0)
        host.settle()

        // The host's camera shows nothing: the scanner's frame decoder gets a drawn barcode frame
        // as the camera would hand it.
        val scanner = dialog<BarcodeScannerFrg>(host)
        // The drawn code is decoded by the scanner, which opens the detail of the product that
        // carries it.
        analyze(scanner, frame("8410000000003"))
        host.settle()
        val detail = dialog<ProductDetailFrg>(host)
        assertTrue(host.describe(), textsOf(detail.requireView()).any { it.contains("Claw hammer 16oz") })
        detail.dismiss()
        host.settle()

        // openProductDetail gets the lookup result for a second code along with that code; the
        // test expects the not-found alert instead of a detail.
        catalog.openProductDetail(CatalogController.sharedInstance().findByBarCode("0000000000000"), "0000000000000")
        host.settle()
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.activity.getString(R.string.Product_not_found)))
    }

    @Test
    fun tappingAProductShowsItsDetailImagesDiscountsRelatedAndFavourite() {
        val host = signInAndSync()
        val catalog = openCatalog(host)
        // The product's grid position is read from the adapter's cursor, since products are not
        // found by their text.
        val position = position(catalog, "pr-001")
        catalog.onItemClickListener(grid(catalog).adapter.getView(position, null, grid(catalog)), position)
        host.settle()

        val detail = dialog<ProductDetailFrg>(host)
        val texts = textsOf(detail.requireView())
        assertTrue(texts.toString(), texts.any { it.contains("Cordless drill 18V") })
        // The detail shows the product's name and its product code.
        assertTrue(texts.toString(), texts.any { it.contains("VD18") })

        // Its price lists the price each price list gives it.
        val cells = detail.requireView().findViewById<ListView>(R.id.list)
        (0 until cells.adapter.count).map { cells.adapter.getView(it, null, cells) }.firstNotNullOf { it.findViewById<View>(R.id.final_unit_price) }.performClick()
        // The tapped price cell opens the list of prices per price list.
        host.settle()
        val lists = dialog<CartLinePriceListFrg>(host)
        val prices = lists.requireView().findViewById<ListView>(R.id.list).let { l -> (0 until l.adapter.count).flatMap { textsOf(l.adapter.getView(it, null, l)) } }
        // The two amounts come from two price lists, in the comma decimal format the screen uses.
        assertTrue(prices.toString(), prices.any { it.contains("139,00") } && prices.any { it.contains("149,00") })
        lists.dismiss()

        // Each dialog is closed before the next opens, so the detail stays under whichever dialog
        // is open.
        detail.productImageClicked()
        host.settle()
        dialog<ImageSliderFrg>(host).dismiss()

        detail.volumesButtonClicked()
        host.settle()
        dialog<ProductVolumeDiscFrg>(host).dismiss()

        // The related products entry sits in the detail's own toolbar, not in the activity's.
        detail.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.grouped_related_btt, 0)
        host.settle()
        val related = dialog<ProductRelatedFrg>(host)
        assertTrue(textsOf(related.requireView()).toString(), textsOf(related.requireView()).any { it.contains("Impact driver 12V") })
        related.dismiss()

        // The favourite flag is stored at once: it is read back without a settle.
        assertFalse(CatalogController.sharedInstance().isProductFavourite("pr-001"))
        detail.favouriteIconClicked(null)
        assertTrue(CatalogController.sharedInstance().isProductFavourite("pr-001"))
    }

    @Test
    fun shareBuildsACatalogOfTheFilteredProducts() {
        val host = signInAndSync()
        val catalog = openCatalog(host)
        menu(host, catalog, R.id.share)
        val form = dialog<CatalogShareProductForm>(host)
        // With no filter set, the share form takes all four synced products.
        assertEquals(setOf("pr-001", "pr-002", "pr-003", "pr-004"), form.products.map { it.productGUID }.toSet())

        // Saving renders this HTML and prints it to a PDF (the host's WebView draws nothing).
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
        // shareProducts is called again to read the HTML the save rendered, since the PDF cannot
        // be inspected here.
        val html = CartController.sharedInstance().shareProducts(host.activity, form.products, "en", 2)
        assertTrue(html.contains("Cordless drill 18V") && html.contains("Claw hammer 16oz"))
    }

    @Test
    fun theAccountsCatalogShowsItsPricesWithoutStartingAnOrder() {
        val host = signInAndSync()
        (host.activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance("c-001"), false, clearStack = true)
        host.settle()
        fab(host, host.activity.getString(R.string.See_customer_catalog))

        val catalog = host.fragments().filterIsInstance<CatalogFrg>().single()
        // The catalog runs on an order with the view-only status, which existsCurrentOrder does
        // not count as an order.
        assertEquals(OrderStatus.onlyViewCatalog, CartController.sharedInstance().getCurrentOrder()!!.status)
        assertFalse(CartController.sharedInstance().existsCurrentOrder())
        // Prices are computed for this account even though no order was started.
        assertEquals("c-001", CartController.sharedInstance().currentOrderCustomerToCalculatePriceFrom!!.GUID)
        // Harbor Hardware buys the drill on the general price list.
        val price = CartController.sharedInstance().getPriceForCurrentOrder(CatalogController.sharedInstance().findProductByGUID("pr-001")!!, quantity = 1.0)
        // 149.0 for one unit is the general price list's price, not the other list's 139.0 seen in
        // the detail test.
        assertEquals(149.0, price.unitPrice, 0.001)
        assertEquals(4, catalog.adapter.count)

        menu(host, catalog, R.id.prices_without_pricelist)
        // That menu entry drops the view-only order, so prices no longer come from an account.
        assertEquals(null, CartController.sharedInstance().getCurrentOrder())
    }

    @Test
    fun addingWithoutAnOrderAsksForAnOrderOrQuote() {
        val host = signInAndSync()
        val catalog = openCatalog(host)
        val position = position(catalog, "pr-003")
        val cell = grid(catalog).adapter.getView(position, null, grid(catalog))
        // Tapping a cell's add button without a current order asks for a new order or quote.
        cell.findViewById<View>(R.id.product_add_button).performClick()
        host.settle()

        val texts = dialogTexts()
        assertTrue(texts.toString(), texts.contains(host.activity.getString(R.string.New_order)))
        assertTrue(texts.toString(), texts.contains(host.activity.getString(R.string.New_quote)))
        // Only the question is shown; no order is created until the user picks one.
        assertFalse(CartController.sharedInstance().existsCurrentOrder())
    }

    // ---- helpers ----

    private fun openCatalog(host: AppHost): CatalogFrg {
        // single() on the next line fails unless exactly one catalog fragment is showing.
        host.drawer(R.id.nav_catalog)
        val catalog = host.fragments().filterIsInstance<CatalogFrg>().single()
        // Reading catalog.adapter may throw until the fragment has set it up; runCatching turns
        // that into false so until keeps waiting.
        host.until { catalog.isAdded && runCatching { catalog.adapter }.isSuccess }
        return catalog
    }

    private fun grid(catalog: CatalogFrg): GridView = catalog.requireView().findViewById(R.id.catalog_grid)

    private fun position(catalog: CatalogFrg, guid: String): Int {
        val cursor = catalog.adapter.cursor
        // Moves the adapter's own cursor row by row and returns the first row whose _id matches;
        // first() throws if no row does.
        return (0 until cursor.count).first { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow("_id")) == guid }
    }

    /** Selects a catalog menu entry, as the toolbar does; loads settle after the catalog's delay. */
    private fun menu(host: AppHost, frg: Fragment, id: Int) {
        // Only a CatalogFrg receives the item; for any other fragment this only settles.
        when (frg) {
            is CatalogFrg -> frg.onMenuItemSelected(RoboMenuItem(id))
        }
        // A quiet time of a second covers the catalog's delayed reload after a menu change.
        host.settle(quietMs = 1_000)
    }

    /**
     * last() returns the most recently added dialog of that type and throws if there is none.
     */
    private inline fun <reified T : DialogFragment> dialog(host: AppHost): T =
        (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().last()

    /** Taps the floating menu entry labelled [label]. */
    private fun fab(host: AppHost, label: String) {
        // first() throws if no floating menu entry carries the label, which fails the test at the
        // tap.
        all(host.root()).filterIsInstance<FloatingActionButtonExtension>().first { it.labelText == label }.performClick()
        // Settles long enough for the catalog's delayed load after the entry opens it.
        host.settle(quietMs = 1_000)
    }

    private fun textsOf(view: View): List<String> {
        // Trims each text and drops empty ones, so blank labels never match a check.
        return all(view).filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
    }

    /** A camera frame (its luminance plane) showing [code] as a Code 128 barcode. */
    private fun frame(code: String): ImageProxy {
        // The barcode is drawn into a 400 by 100 module matrix.
        val matrix = Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 100)
        // Bytes are row-major: index i maps to x = i % width and y = i / width, so with width 400
        // index 401 is (1, 1); dark modules become 0 and light ones 255.
        val bytes = ByteArray(matrix.width * matrix.height) { i -> if (matrix.get(i % matrix.width, i / matrix.width)) 0 else 255.toByte() }
        val plane = object : ImageProxy.PlaneProxy {
            // Row stride equal to the width and pixel stride 1 describe the tightly packed bytes
            // built above.
            override fun getRowStride() = matrix.width
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        // The frame has only its luminance plane, though it reports the YUV_420_888 format.
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, matrix.width, matrix.height)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = android.graphics.ImageFormat.YUV_420_888
            override fun getHeight() = matrix.height
            override fun getWidth() = matrix.width
            override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
            /**
             * Throws if read, so the test fails should the scanner's analysis ask for image info.
             */
            override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
            /**
             * No media Image stands behind the proxy; the analysis gets only the plane bytes.
             */
            @androidx.camera.core.ExperimentalGetImage
            override fun getImage(): android.media.Image? = null
        }
    }

    /** The host gets a back camera, as a device has (its frames never come). */
    private fun backCamera() {
        // Back facing, legacy hardware level, sensor at 90 degrees and three output formats at 320
        // by 240 are set.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(android.graphics.ImageFormat.YUV_420_888, Size(320, 240))
                .addOutputSize(android.graphics.ImageFormat.PRIVATE, Size(320, 240))
                .addOutputSize(0x21, Size(320, 240)).build()) // JPEG as the HAL lists it
        }
        // Registered under camera id "0" with the shadow CameraManager, so a camera lookup finds a
        // back camera.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    /** Hands [image] to the scanner's frame analyzer, as CameraX's analysis use case does. */
    private fun analyze(scanner: BarcodeScannerFrg, image: ImageProxy) {
        // analyze is private to BarcodeScannerFrg, so it is looked up among its declared methods
        // by its ImageProxy parameter.
        val method = BarcodeScannerFrg::class.java.getDeclaredMethod("analyze", ImageProxy::class.java)
        method.isAccessible = true
        // An error inside analyze reaches the test wrapped in an InvocationTargetException.
        method.invoke(scanner, image)
    }
}
