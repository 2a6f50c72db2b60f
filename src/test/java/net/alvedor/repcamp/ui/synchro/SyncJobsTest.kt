/*
 * End-to-end sync tests that sign in against a per-test stub server, run sync from the `SynchFrg`
 * dialog and compare the result with the stub's seed. The `sync` helper taps the progress circle
 * and waits until the info text reads "finished" or "Try again", then asserts it finished. Results
 * are checked in three ways: raw COUNT queries on `AppDelegate.db`, seed sizes read from the
 * stub's company.json, and the stub's recorded requests. The `downloads` helper keeps only POSTs
 * whose path, with any query removed, is in `DOWNLOADS`. Tests that compare two syncs record the
 * request count first and only look at later requests.
 */
package net.alvedor.repcamp.ui.synchro

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.Modifier
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SynchroController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.db.SupervisDB
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.CompanyRepository
import net.alvedor.repcamp.db.repositories.ParameterRepository
import net.alvedor.repcamp.db.repositories.UserRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountListFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.login.AccessTestSupport.PASSWORD
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signIn
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapRow
import net.alvedor.repcamp.ui.login.AccessTestSupport.type
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer

/**
 * The synchronization jobs from the app's start: on-premise sign-in against the stub
 * server, the SynchFrg that MainActivity opens on a never-synced company, its image download
 * (SynchImagesFrg) and the full re-sync paths that Settings starts.
 */
@RunWith(AppRunner::class)
class SyncJobsTest {

    /**
     * A new stub per test, so `requests()` starts empty and `deleteRecord` changes never carry
     * over between tests.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 picks a free port; `pointAt` must precede sign-in so every sync request reaches
        // this stub.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // Stopping here also covers the test that stops the server early.
        server.stop()
    }

    @Test
    fun firstSyncFillsTheCompanyDatabaseWithTheSeed() {
        // Sign-in without syncing leaves the company never synced, which is the condition for
        // `MainActivity` to open `SynchFrg`.
        val host = signIn()
        assertNotNull("MainActivity opens SynchFrg on a never-synced company", dialog(host, SynchFrg.TAG))

        host.sync()

        assertEquals(getString(R.string.synchro_completed), text(host, SynchFrg.TAG, R.id.synchroMessage))
        // The Customers table holds both customers and prospects. The one-time customer is
        // excluded by its stored GUID; with, say, 5 customers and 3 prospects seeded, 8 rows are
        // expected.
        assertEquals(seed("customers") + seed("prospects"), count("Customers WHERE customerGUID <> ?", otc()))
        // The table name is the assertion message, so a mismatch names the table.
        for ((table, item) in TABLES) assertEquals(table, seed(item), count(table))
        // A first sync asks for everything (every download with an empty date_last_sync) and no deletions.
        val asked = downloads()
        // `private/deleted` is the one download a first sync leaves out.
        assertEquals(DOWNLOADS - "private/deleted", asked.map { it.first }.toSet())
        assertTrue(asked.all { it.second.get("date_last_sync").asString == "" })
        // A successful sync stores a server date, which the next sync sends as `date_last_sync`.
        assertNotNull(LoginController.sharedInstance().loggedInCompany!!.serverDateLastSync)
    }

    @Test
    fun unreachableServerStopsTheSyncBeforeItStartsAndSaysSo() {
        val host = signIn()
        // The server stops after sign-in, so the very first sync request fails.
        server.stop()

        click(host, SynchFrg.TAG, R.id.progressBar)
        // `until` polls until some dialog shows text, which here is the error.
        host.until { dialogTexts().isNotEmpty() }

        // E0000 is the unreachable-server message; on failure the assertion prints every dialog
        // text.
        assertTrue(dialogTexts().toString(), getString(R.string.E0000) in dialogTexts())
        // The sync dialog stays cancelable after the failure, so the user can leave it.
        assertTrue(dialog(host, SynchFrg.TAG)!!.isCancelable)
        // Neither a sync date nor any product is stored when the sync fails before starting.
        assertNull(LoginController.sharedInstance().loggedInCompany!!.serverDateLastSync)
        assertEquals(0, count("Products"))
    }

    @Test
    fun nextSyncAsksForChangesUploadsNewRecordsAndDropsServerDeletes() {
        val host = signIn().sync()
        // The server time the sign-in's validation answered is the date the next sync asks from.
        val firstSync = JsonParser.parseString(server.requests().last { it.path() == "private/validate" }.reply()).asJsonObject["datetime"].asString
        // A prospect created locally is pending upload; `create` returns its local GUID, which the
        // bulk push must carry as "id".
        val guid = AccountController.create(Account(AccountType.prospect).apply {
            fiscalName = "Northwind Supplies"
            commercialName = "Northwind"
        }, arrayListOf("r-001"))
        // `deleteRecord` returns true only if the stub held the record, and the next sync learns
        // of it through `private/deleted`.
        assertTrue(server.deleteRecord("products", "pr-004"))
        // Requests are sliced from here so only the second sync's traffic is checked.
        val before = server.requests().size

        host.sync()

        val requests = server.requests().drop(before)
        // Only what changed since the first sync is asked for, the server's deletions included.
        val asked = downloads(requests)
        // Unlike a first sync, every download is asked for, `private/deleted` included.
        assertEquals(DOWNLOADS, asked.map { it.first }.toSet())
        assertTrue(asked.all { it.second.get("date_last_sync").asString == firstSync })
        // `single` demands exactly one bulk prospect push.
        val push = requests.single { it.path() == "prospects/bulk" }
        assertEquals(guid, body(push).getAsJsonArray("prospects")[0].asJsonObject.get("id").asString)
        // The acknowledgement is stored: the row holds the server's id and code and is synchronized.
        val ack = JsonParser.parseString(push.reply()).asJsonObject.getAsJsonArray("items_insert")[0].asJsonObject.getAsJsonObject(guid)
        // The row is looked up by the acknowledged id; `!!` fails the test if no account has it.
        val uploaded = AccountRepository.findByGUID(ack.get("id").asString)!!
        assertEquals(ack.get("code").asString, uploaded.code)
        assertEquals(LocalFlag.synchronized, uploaded.localFlag)
        assertEquals(0, count("Products WHERE productGUID = ?", "pr-004"))
        // Exactly one product fewer than the seed: for example, 10 seeded products leave 9.
        assertEquals(seed("products") - 1, count("Products"))
    }

    @Test
    fun anOrderDeletedOnTheServerGoesWithItsLines() {
        val host = signIn().sync()
        // The seed has one line for this order, linked by the local internal id rather than the
        // header's GUID "ord-1001".
        assertEquals(1, count("OrderLines WHERE orderInternalID = ?", "ord-loc-1001"))
        assertTrue(server.deleteRecord("orders", "ord-1001"))

        host.sync()

        assertEquals(0, count("OrderHeaders WHERE orderHeaderGUID = ?", "ord-1001"))
        // The lines are found by `orderInternalID`, so they are removed along with a header
        // deleted by GUID.
        assertEquals(0, count("OrderLines WHERE orderInternalID = ?", "ord-loc-1001"))
    }

    @Test
    fun productImagesDownloadToDisk() {
        val host = signIn().sync()
        // After a data sync, the dialog offers the image download under this label.
        assertEquals(getString(R.string.Download_Item_Images), text(host, SynchFrg.TAG, R.id.synchImagesBtt))

        click(host, SynchFrg.TAG, R.id.synchImagesBtt)
        // Another window covers the app for a moment; the download screen must still hear of the end.
        host.pauseAndResume()
        click(host, SynchImagesFrg.TAG, R.id.initiate_sync_btt)
        // The download ends when the start text reads "finished"; `until` polls for it.
        host.until { text(host, SynchImagesFrg.TAG, R.id.progressBarStartTextView) == getString(R.string.finished) }

        assertEquals(getString(R.string.images_downloaded), text(host, SynchImagesFrg.TAG, R.id.synchroMessage))
        // Images are stored under a directory built from the product and media GUIDs, and each
        // file is named after the product's code.
        val image = File(FilesAndMedia.getProductImagesPath("pr-001", "m-001"), "${productCode("pr-001")}.png")
        assertTrue("$image", image.length() > 0)
        // Exactly one GET for the file means the image was not fetched twice.
        assertEquals(1, server.requests().count { it.method() == "GET" && it.path() == "files/product-pr-001.png" })
        // The pending-image counter must be back to zero after the download.
        assertEquals(0, MediaController.sharedInstance().numberOfImagesToDownload)
    }

    @Test
    fun fullResyncFromSettingsDownloadsEverythingAgainAndKeepsTheOneTimeCustomer() {
        val host = signInAndSync()
        // The controller must agree that a full synchronization can be requested.
        assertTrue(SynchroController.sharedInstance().requestAFullSynchronization())

        // Confirming the re-sync clears the products and the stored sync date before any download.
        host.resyncFromSettings(R.id.full_sync)
        assertEquals(0, count("Products"))
        assertNull(LoginController.sharedInstance().loggedInCompany!!.serverDateLastSync)
        // The request count before the re-sync, so only its traffic is checked.
        val before = server.requests().size
        host.sync()

        val asked = downloads(server.requests().drop(before))
        assertEquals(DOWNLOADS - "private/deleted", asked.map { it.first }.toSet())
        assertTrue(asked.all { it.second.get("date_last_sync").asString == "" })
        assertEquals(seed("products"), count("Products"))

        // The dashboard's new order still offers the one-time customer, and an order for it starts.
        dialog(host, SynchFrg.TAG)!!.dismiss()
        host.drawer(R.id.nav_dashboard).tapId(R.id.go_to_cart)
        // The account picker is a child fragment, so the child managers of every top-level
        // fragment are searched; the first picker found is used.
        val picker = (host.activity as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<QuickActionsAccountListFrg>().first().requireView().findViewById<ListView>(R.id.account_list)
        // `single` requires exactly one row labelled as the one-time customer.
        val row = (0 until picker.adapter.count).single {
            picker.adapter.getView(it, null, picker).findViewById<TextView>(R.id.commercialName).text == getString(R.string.One_time_customer)
        }
        picker.performItemClick(picker.adapter.getView(row, null, picker), row, picker.adapter.getItemId(row))
        host.settle()
        // Picking that row starts an order whose customer is the one-time customer's stored GUID.
        assertEquals(otc(), CartController.sharedInstance().currentOrderCustomerGUID)
        assertTrue(host.describe(), host.fragments().any { it is CatalogFrg })
    }

    @Test
    fun fullImageResyncFromSettingsRemovesTheOldFilesAndFetchesTheMediaListAgain() {
        val host = signInAndSync()
        // A stray file in the product's image folder shows whether the re-sync clears the folder.
        val old = File(FilesAndMedia.getProductImagesPath("pr-001", "m-001"), "old.png").apply { writeText("old") }
        val before = server.requests().size

        host.resyncFromSettings(R.id.full_sync_images)
        // The re-sync ends by showing `SynchFrg`, and `until` waits for it.
        host.until { dialog(host, SynchFrg.TAG) != null }

        assertFalse(old.exists())
        val asked = server.requests().drop(before).single { it.path() == "medias" }
        // The media list is asked for without `date_last_sync`, so all media come back.
        assertTrue(!body(asked).has("date_last_sync"))
        assertEquals(seed("medias"), count("Media"))
    }

    // ---- steps ----

    /** Taps SynchFrg's progress circle, as the user starts a sync, and waits for its end. */
    private fun AppHost.sync(): AppHost {
        // `click` settles the host after the tap.
        click(this, SynchFrg.TAG, R.id.progressBar)
        // Try_again also ends the wait, so a failed sync stops polling. The next assertion then
        // fails, printing the sync message.
        until { text(this, SynchFrg.TAG, R.id.progressBarInfo) in listOf(getString(R.string.finished), getString(R.string.Try_again)) }
        assertEquals(text(this, SynchFrg.TAG, R.id.synchroMessage), getString(R.string.finished), text(this, SynchFrg.TAG, R.id.progressBarInfo))
        return this
    }

    /** Settings' re-sync row [id], confirmed with the user's password as its dialog asks. */
    private fun AppHost.resyncFromSettings(id: Int): AppHost {
        // `tapId` is applied to the host that `drawer` returns, after settings opens.
        drawer(R.id.nav_settings).tapId(id)
        // `dialog()` is the confirmation just opened; it needs the signed-in user's password.
        dialog()!!.findViewById<EditText>(R.id.password_input).setText(PASSWORD)
        // The host returned by `tapDialog` is handed on so calls can chain.
        return tapDialog(getString(R.string.Synchronize))
    }

    /**
     * Returns null when no fragment has the tag; a fragment that is not a `DialogFragment` fails
     * the cast.
     */
    private fun dialog(host: AppHost, tag: String) =
        (host.activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun view(host: AppHost, tag: String, id: Int): View = dialog(host, tag)!!.requireView().findViewById(id)

    /**
     * `view` uses `!!`, so reading from a missing dialog fails the test.
     */
    private fun text(host: AppHost, tag: String, id: Int) = (view(host, tag, id) as TextView).text.toString()

    /**
     * Settling after each click lets the fragments and dialogs react before the next check.
     */
    private fun click(host: AppHost, tag: String, id: Int) {
        view(host, tag, id).performClick()
        host.settle()
    }

    // ---- what the server was asked ----

    private fun body(request: StubServer.Request): JsonObject = JsonParser.parseString(request.body()).asJsonObject

    /** The dated downloads (path, body) among [requests]: lists and the server's deletions, not the id lists. */
    private fun downloads(requests: List<StubServer.Request> = server.requests()) = requests
        .filter { it.method() == "POST" && it.path().substringBefore('?') in DOWNLOADS }.map { it.path().substringBefore('?') to body(it) }

    // ---- what the device holds ----

    private fun count(tableAndWhere: String, vararg args: String): Int =
        AppDelegate.db!!.rawQuery("SELECT COUNT(*) FROM $tableAndWhere", args).use { it.moveToFirst(); it.getInt(0) }

    /**
     * The one-time customer's GUID, with "" returned if the preference is absent.
     */
    private fun otc() = AppDelegate.sharedPreferences.getString("otc-guid", "")!!

    /**
     * Reads the first row's code; `getString(0)` fails if no product has the GUID.
     */
    private fun productCode(guid: String) =
        AppDelegate.db!!.rawQuery("SELECT code FROM Products WHERE productGUID = ?", arrayOf(guid)).use { it.moveToFirst(); it.getString(0) }

    /**
     * Strings come from the app's resources, so comparisons follow the app's locale.
     */
    private fun getString(id: Int) = AppDelegate.res.getString(id)

    /** How many records the stub's seed holds in [item]. */
    private fun seed(item: String) =
        JsonParser.parseString(File("stubs/server/company.json").readText()).asJsonObject.getAsJsonObject("data").getAsJsonArray(item).size()

    /**
     * Set comparisons against these make the order and repetition of requests irrelevant.
     */
    companion object {
        /** Local table -> the seed collection it is filled from. */
        val TABLES = listOf(
            "Languages" to "languages", "Reps" to "reps", "Contacts" to "contacts", "Leads" to "leads", "Tasks" to "tasks",
            "Opportunities" to "opportunities", "Cases" to "cases", "Categories" to "categories", "Manufacturers" to "manufacturers",
            "Products" to "products", "PriceLists" to "pricelist", "PriceListLines" to "pricelistline", "PaymentMethods" to "paymethods",
            "Taxes" to "taxes", "Media" to "medias", "OrderHeaders" to "orders", "Bulletins" to "bulletins")

        // The paths of dated POST downloads; `private/deleted` is asked for only when a previous
        // sync exists.
        val DOWNLOADS = setOf(
            "languages", "auxiliaries", "user_relations", "countries", "resources", "reps", "customers", "prospects", "accounts",
            "contacts", "leads", "tasks", "appointment_categories", "opportunities", "caseprojects", "cases", "campaign_activities",
            "categories", "manufacturers", "products", "products/stocks", "orders", "bulletins", "pricelist", "pricelistline",
            "paymethods", "costcenters", "taxes", "medias", "private/deleted")
    }
}
