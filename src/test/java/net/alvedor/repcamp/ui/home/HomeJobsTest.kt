/*
 * Exercises the home screens after a full sign-in and sync against a per-test StubServer: the
 * dashboard's counters, last-sync line, shortcuts and drafts tabs; lead creation from Quick
 * Actions, both accepted and refused; and Around Me driven by a fake GPS fix. The location tests
 * call deviceAt and playServicesDeclared before signing in, so the permission, the last known fix
 * and the Play services entry are all in place when the map screen opens. Forms are found by
 * fragment tag, rows by their tag, and results are checked on screen, in the controllers' stores
 * and in the server's recorded requests.
 */
package net.alvedor.repcamp.ui.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.domain.company.OrderType
import com.google.android.material.tabs.TabLayout
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.list.AccountsPagerFrg
import net.alvedor.repcamp.ui.aroundMe.form.AroundMeSetLocationForm
import net.alvedor.repcamp.ui.aroundMe.list.AroundMeListModalBottomSheetDialogFragment
import net.alvedor.repcamp.ui.aroundMe.map.AroundItemAddress
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.dashboard.DashboardMainFrg
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.leads.form.LeadForm
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.menu.QuickMenuAction
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import net.alvedor.repcamp.ui.quickActions.QuickActionsFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * Home jobs (dashboard, quick actions, around me) from the app's start: on-premise
 * sign-in and a first sync against the stub server, on the records that sync brought (customer
 * c-001 "Harbor Hardware" is located at Calle Mayor 10, Madrid: 40.4155, -3.7074).
 */
@RunWith(AppRunner::class)
class HomeJobsTest {

    /**
     * Created anew before each test and stopped after it;
     * quickActionCreatesALeadThatReachesTheServer reads its recorded requests.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // The app is aimed at this instance before any test body signs in.
        pointAt(server)
    }

    @After
    fun stopServer() {
        // @After runs after passing and failing tests alike.
        server.stop()
    }

    @Test
    fun dashboardOpensFirstWithCountersLastSyncAndShortcuts() {
        val host = signInAndSync()
        // After sign-in and sync the dashboard is the screen shown first; single() fails if it is
        // missing.
        val dashboard = host.fragments().filterIsInstance<DashboardMainFrg>().single().requireView()

        assertEquals("Brightwater Tools", dashboard.text(R.id.company_name))
        // 3 customers and 2 prospects; 4 products.
        assertEquals("5", dashboard.text(R.id.num_accounts))
        assertEquals("4", dashboard.text(R.id.num_items))
        // The expected text is built from the stored last-sync date with the app's own formatter
        // in local time, so the check does not hang on the clock or zone of the run.
        val lastSync = LoginController.sharedInstance().loggedInCompany!!.serverDateLastSync!!
        assertEquals(lastSync.dateToString(DateFormat.humanReadableComplete.format, TimeZoneType.local), dashboard.text(R.id.last_syncro))
        // No drafts were made yet, so the drafts tabs stay hidden.
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.tab_layout).visibility)

        // The accounts counter is itself a shortcut to the accounts pager.
        host.tapId(R.id.num_accounts_container)
        assertTrue(host.describe(), host.fragments().any { it is AccountsPagerFrg })
    }

    @Test
    fun countersShowTheirLabelsAndEachShortcutIsOneControlWithItsText() {
        val host = signInAndSync()
        val dashboard = host.fragments().filterIsInstance<DashboardMainFrg>().single().requireView()
        assertEquals(host.activity.getString(R.string.Accounts), dashboard.text(R.id.num_accounts_label))
        assertEquals(host.activity.getString(R.string.Items), dashboard.text(R.id.num_items_label))
        // Maps each shortcut's container id to the string resource of the label it must show.
        val shortcuts = mapOf(R.id.go_order_archive to R.string.Order_archive, R.id.go_to_cart to R.string.create_order,
            R.id.go_to_media to R.string.Media, R.id.go_to_sync to R.string.Synchronize)
        // Comparing whole lists means each container must hold exactly one TextView and it must
        // read the label; a second text or a missing one both fail.
        for ((id, text) in shortcuts) assertEquals(listOf(host.activity.getString(text)),
            all(dashboard.findViewById(id)).filterIsInstance<TextView>().map { it.text.toString() })

        host.tapId(R.id.go_order_archive)
        assertTrue(host.describe(), host.fragments().any { it is OrdersHistoryFrg })
        // back() returns the host, so the second shortcut is tapped on the dashboard again; the
        // cart shortcut opens the quick-actions accounts pager.
        host.back().tapId(R.id.go_to_cart)
        assertTrue(host.describe(), host.fragments().any { it is QuickActionsAccountsPagerFrg })
    }

    @Test
    fun aDraftOrderShowsTheDraftsTabs() {
        val host = signInAndSync()
        // An order started and left in the cart is a draft.
        CartController.sharedInstance().newOrder(AccountController.find("c-001")!!, OrderType.order)
        // The dashboard is opened again through the drawer so that it is built with the new draft.
        host.drawer(R.id.nav_dashboard)
        val tabs = host.fragments().filterIsInstance<DashboardMainFrg>().single().requireView().findViewById<TabLayout>(R.id.tab_layout)

        assertEquals(View.VISIBLE, tabs.visibility)
        // One draft of OrderType.order gives exactly one tab, titled Order.
        assertEquals(listOf(host.activity.getString(R.string.Order)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun quickActionCreatesALeadThatReachesTheServer() {
        // drawer returns the host, so the Quick Actions screen is opened in the same chain.
        val host = signInAndSync().drawer(R.id.nav_quick_actions)
        val quick = host.fragments().filterIsInstance<QuickActionsFrg>().single()
        host.tapQuickAction(quick, QuickMenuAction.lead)

        // The lead form is found by LeadForm.TAG; form() fails with the screen's description when
        // no fragment has that tag.
        val form = host.form<LeadForm>(LeadForm.TAG)
        form.onValueChange(row(form, "Interested in"), "Solar pumps", 0, 0)
        form.onValueChange(row(form, "Company"), "Sunfield Farms", 0, 0)
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        // The save is taken as done once Quick Actions has left the screen; only then are the
        // requests read.
        host.until { host.fragments().none { it is QuickActionsFrg } }

        // single() requires exactly one POST under leads carrying the subject, which the stub must
        // have answered with 200.
        val sent = server.requests().single { it.method() == "POST" && it.path().startsWith("leads") && it.body().contains("Solar pumps") }
        assertEquals(200, sent.status())
        // The server-side id is read from the body: every "id" or "_id" string value is tried, and
        // the first that LeadController finds is the stored lead. For "_id": "l-9" the group
        // captures l-9.
        val stored = Regex("\"_?id\"\\s*:\\s*\"([^\"]+)\"").findAll(sent.body())
            .mapNotNull { LeadController.sharedInstance().find(it.groupValues[1]) }.first()
        assertEquals("Solar pumps", stored.subject)
        assertEquals("Sunfield Farms", stored.customerName)
    }

    @Test
    fun aLeadWithoutSubjectIsNotSaved() {
        val host = signInAndSync().drawer(R.id.nav_quick_actions)
        host.tapQuickAction(host.fragments().filterIsInstance<QuickActionsFrg>().single(), QuickMenuAction.lead)
        val form = host.form<LeadForm>(LeadForm.TAG)
        form.onValueChange(row(form, "Company"), "Sunfield Farms", 0, 0)
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()

        // Without a subject the save is refused with this toast, and the form stays added.
        assertEquals(host.activity.getString(R.string.lead_subject_cant_be_empty), lastToast())
        assertTrue(form.isAdded)
        // No write request under leads may carry the company typed here.
        assertTrue(server.requests().none { it.path().startsWith("leads") && it.method() != "GET" && it.body().contains("Sunfield") })
    }

    @Test
    fun aroundMeFromTheDashboardListsTheNearbyCustomerAndOpensIt() {
        // 0.05 degrees of latitude is about 111.2 km × 0.05 ≈ 5.56 km, with the same longitude as
        // the customer.
        deviceAt(40.4655, -3.7074) // ~5.6 km north of the customer
        // Must run before sign-in so the map screen finds the Play services entry when it opens.
        playServicesDeclared()
        val host = signInAndSync()
        (host.activity as MainActivity).binding.appBarMain.toolbar.menu.performIdentifierAction(R.id.around_me, 0)
        // The toolbar's around_me item opens the map screen; settle lets it finish its first load.
        host.settle()
        val aroundMe = host.fragments().filterIsInstance<AroundMeFrg>().single()

        // The current point must come from the fake GPS fix, compared within 1e-9.
        assertEquals(40.4655, aroundMe.currentPoint!!.latitude, 1e-9)
        // Account items start with a title row; the rest must be only c-001, the one customer in
        // range.
        val account = aroundMe.items.filter { it.entity == Entity.account }
        assertTrue(account[0].isTitle)
        assertEquals(listOf("c-001"), account.drop(1).map { it.entityGUID })
        // The kinds chooser offers each kind the rep may view, contacts too.
        host.tapId(R.id.filters_container)
        // The kinds chooser is the latest dialog; its entries are read as text from its list
        // adapter.
        val chooser = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val kinds = (0 until chooser.listView.adapter.count).map { chooser.listView.adapter.getItem(it).toString() }
        assertTrue(kinds.toString(), kinds.contains(host.activity.getString(R.string.Contacts)))
        // The chooser is closed before the list button is tapped.
        chooser.dismiss()

        host.tapId(R.id.show_list)
        // The list is a bottom sheet in Around Me's own child fragment manager, registered under
        // TAG_LIST.
        val sheet = aroundMe.childFragmentManager.findFragmentByTag(AroundMeFrg.TAG_LIST) as AroundMeListModalBottomSheetDialogFragment
        val list: ListView = sheet.binding.list
        // Relies on the sheet's adapter positions following aroundMe.items, title rows included.
        val row = aroundMe.items.indexOfFirst { it.entityGUID == "c-001" }
        // The click goes to the row's view itself, not through performItemClick.
        list.adapter.getView(row, null, list).performClick()
        host.settle()
        assertTrue(host.describe(), host.fragments().any { it is AccountDetailFrg })
        assertTrue(host.texts().any { it.contains("Harbor Hardware", ignoreCase = true) })
    }

    @Test
    fun theRadiusAndTheChosenAddressDecideWhatIsNear() {
        deviceAt(40.4655, -3.7074)
        playServicesDeclared()
        val host = signInAndSync()
        (host.activity as MainActivity).replaceFragment(AroundMeFrg(isCustomersFilter = true), true)
        // The customers-only Around Me screen is opened straight through MainActivity rather than
        // the toolbar; settle lets it load.
        host.settle()
        val aroundMe = host.fragments().filterIsInstance<AroundMeFrg>().single()
        // At about 5.56 km, c-001 lies within the radius the screen starts with.
        assertTrue(aroundMe.items.any { it.entityGUID == "c-001" })

        // The slider's radius: 5 km no longer reaches the customer.
        aroundMe.requireView().findViewById<com.google.android.material.slider.Slider>(R.id.percentage_bar).value = 5f
        // Setting the slider's value fires its change listeners at once, so the items are filtered
        // again with no settle: 5 km falls short of 5.56 km.
        assertTrue(aroundMe.items.none { it.entityGUID == "c-001" })
        // The distance label must follow the slider in whole kilometres.
        assertEquals("5 km", aroundMe.requireView().text(R.id.distance_label))

        // An address ~500 km away (Barcelona) finds nothing within the default radius: the list says so.
        aroundMe.requireView().findViewById<com.google.android.material.slider.Slider>(R.id.percentage_bar).value = 10f
        // Typed and set by its button while no geocoding service answers (none on this host): the form says so.
        host.tapId(R.id.location)
        // The set-location form is found by AroundMeSetLocationForm.TAG.
        val setLocation = host.form<FormBuilder>(AroundMeSetLocationForm.TAG)
        // The address field is the EditText tagged custom_address inside that form.
        all(setLocation.requireView()).filterIsInstance<EditText>().first { it.tag == "custom_address" }.setText("Placa de Catalunya")
        host.settle().tap(host.activity.getString(R.string.Set_with_address_location))
        // The geocoder's failure must surface as a dialog with this text.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.activity.getString(R.string.no_valid_coordenates_found)))
        // The dialog is closed with Ok before the form itself is dismissed.
        host.tapDialog(host.activity.getString(R.string.Ok))
        setLocation.dismiss()
        // With geocoding unavailable, the Barcelona coordinates are set straight on the screen; at
        // about 500 km nothing is within 10 km.
        aroundMe.setCurrentLocation(AroundItemAddress("Placa de Catalunya", 41.3870, 2.1700))
        assertTrue(aroundMe.items.isEmpty())
        host.tapId(R.id.show_list)
        val sheet = aroundMe.childFragmentManager.findFragmentByTag(AroundMeFrg.TAG_LIST) as AroundMeListModalBottomSheetDialogFragment
        // An empty item list makes the sheet show its empty view.
        assertEquals(View.VISIBLE, sheet.binding.empty.visibility)
    }

    // ---- helpers for these screens ----

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The device's last known GPS fix, with the location permission granted. */
    private fun deviceAt(latitude: Double, longitude: Double) {
        // Only the GPS provider is set up; no other provider is given a fix.
        val app = RuntimeEnvironment.getApplication()
        // Without the fine-location permission the app could not read the fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The provider is enabled as well as given a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is a last known location, so it is in place before any screen asks for it.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude
        })
    }

    /**
     * The Play services version entry that Gradle's manifest merger copies from play-services-basement
     * into an app's manifest (this build has no merger). With it, MapView finds Play services missing
     * on this host and shows its install notice instead of failing.
     */
    private fun playServicesDeclared() {
        val app = RuntimeEnvironment.getApplication()
        // The app's own package info is changed in place; applicationInfo must be present.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        (info.metaData ?: Bundle().also { info.metaData = it })
            .putInt("com.google.android.gms.version", app.resources.getInteger(R.integer.google_play_services_version))
    }

    /** Taps the quick-action card of [action], as the user does. */
    private fun AppHost.tapQuickAction(quick: QuickActionsFrg, action: QuickMenuAction): AppHost {
        // The card is clicked on a row view built by the adapter, not on a row already laid out on
        // screen.
        val list = quick.requireView().findViewById<ListView>(R.id.list)
        // indexOfFirst gives -1 when no item has this action, and getView below then fails.
        val position = quick.items.indexOfFirst { it.item == action }
        list.adapter.getView(position, null, list).findViewById<View>(R.id.card_view).performClick()
        // Returns the settled host, so calls can be chained.
        return settle()
    }

    /**
     * The cast is unchecked: a missing tag gives null and the error with the screen's description,
     * while a fragment of another type fails at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : FormBuilder> AppHost.form(tag: String): T =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as T? ?: error("No $tag on ${describe()}")

    /**
     * first() throws when no row in any section has this tag.
     */
    private fun row(form: FormBuilder, tag: String): FormRow =
        form.form.sections().flatMap { it.rows }.first { it.tag == tag }

    /**
     * Null when no toast was shown, or its view has no text view with id text.
     */
    private fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()
}
