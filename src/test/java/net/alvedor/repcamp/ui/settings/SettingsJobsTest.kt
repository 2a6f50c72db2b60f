/*
 * Robolectric tests that drive the settings screen, the customer portal and the storage screen
 * against a stub server, checking what each tap stores or starts. Before each test, `startServer`
 * runs a fresh stub and `pointAt` aims the app at it. Each test then signs in through the shared
 * access helpers and opens a screen from the drawer. It checks the outcome in three places: the
 * views, the shared preferences or controllers, and the intents recorded by the activity's shadow.
 * The `settingsView` and `settingsText` helpers expect exactly one `SettingsFrg` to be present.
 */
package net.alvedor.repcamp.ui.settings

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.google.android.material.materialswitch.MaterialSwitch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.generic.storage.StorageFrg
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.prefs
import net.alvedor.repcamp.ui.login.AccessTestSupport.signIn
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.prek.PrekFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/**
 * Settings jobs (view/change settings, default technician signature, support and
 * privacy, customer portal, out of storage) from the app's start against the stub server.
 */
@RunWith(AppRunner::class)
class SettingsJobsTest {

    /**
     * A new stub per test, assigned in `startServer`, so no recorded request or deleted record
     * carries over between tests.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 lets the stub take any free port. `pointAt` must run before any sign-in so that
        // the app's endpoint becomes this stub's address.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // Stopping here releases the port and the request log before the next test starts its own
        // stub.
        server.stop()
    }

    @Test
    fun settingsFromTheDrawerShowTheUserAndStoreTheChoices() {
        // The expected company, email and rep id below are the default signed-in user's values in
        // the stub's seed.
        val host = signInAndSync().drawer(R.id.nav_settings)
        val settings = host.fragments().filterIsInstance<SettingsFrg>().single().requireView()
        assertEquals("Brightwater Tools", settings.text(R.id.company))
        assertEquals("rep1@example.com", settings.text(R.id.rep_email))
        assertEquals("V01", settings.text(R.id.rep_id))

        // Setting `isChecked` fires the switch's change listener, which is why the preference is
        // read straight away without settling the host.
        settings.findViewById<MaterialSwitch>(R.id.sync_alll_media).isChecked = true
        assertTrue(prefs().getBoolean("sync_all_media", false))

        settings.findViewById<MaterialSwitch>(R.id.remember_pwd).isChecked = true
        // The remember-password choice is kept per user, keyed by the signed-in user's GUID
        // through `SettingsController`, not as a plain preference read.
        assertEquals(RememberPwd.yes, SettingsController.shouldRememberPwd(LoginController.sharedInstance().loggedInUser!!.userGUID))

        settings.findViewById<View>(R.id.contacts_order).performClick()
        host.settle()
        // The contacts-order tap opens the latest dialog, which is the sort-order chooser; its
        // second row (index 1) is expected to store "last_comma_first".
        val orders = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // A row view is built from the adapter so the item click goes through the list's own
        // listener, exactly as a tap on position 1 would.
        orders.performItemClick(orders.adapter.getView(1, null, orders), 1, 1L)
        host.settle()
        assertEquals("last_comma_first", prefs().getString(LOCAL_SETTINGS.CONTACTS_SORT_ORDER.stringValue, null))
    }

    @Test
    fun defaultTechnicianSignatureIsSetAndRemoved() {
        val host = signInAndSync().drawer(R.id.nav_settings)
        assertNull(WorkOrderController.sharedInstance().getDefaultTechSignature())
        // With no stored signature the row offers to set one; the label flips once a signature
        // exists.
        assertEquals(host.activity.getString(R.string.Set_default_technician_signature), host.settingsText(R.id.default_signature))

        host.settingsView(R.id.default_signature).performClick()
        host.settle()
        // The signature pad is looked up by its tag in the activity's fragment manager, and the
        // cast fails the test if it was not added.
        val pad = (host.activity as FragmentActivity).supportFragmentManager
            .findFragmentByTag(SettingsTechnicianDefaultSignatureFrg.TAG) as SettingsTechnicianDefaultSignatureFrg
        assertEquals(host.activity.getString(R.string.Technician_signature), pad.requireView().findViewById<Toolbar>(R.id.toolbar).title.toString())
        // The pad needs a drawn stroke so that Done has something to save as the default
        // signature.
        sign(pad.myCanvasView)
        // Done is reached through the toolbar's menu item, the same path a tap on the action
        // takes.
        pad.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.done_btt, 0)
        host.settle()

        assertNotNull(WorkOrderController.sharedInstance().getDefaultTechSignature())
        assertEquals(host.activity.getString(R.string.Remove_default_signature), host.settingsText(R.id.default_signature))

        // Once a signature is stored, the same row asks for removal and confirms it in a dialog.
        host.settingsView(R.id.default_signature).performClick()
        host.settle()
        host.tapDialog(host.activity.getString(R.string.Remove))
        assertNull(WorkOrderController.sharedInstance().getDefaultTechSignature())
        assertEquals(host.activity.getString(R.string.Set_default_technician_signature), host.settingsText(R.id.default_signature))
    }

    @Test
    fun supportMailPrivacyPageAndPasswordResetOpenFromSettings() {
        val host = signInAndSync().drawer(R.id.nav_settings)

        // The screens' own taps start these outside apps; they are read before the host settles.
        host.settingsView(R.id.contact).performClick()
        // `nextStartedActivity` takes one recorded intent off the shadow's queue, so each click's
        // intent is read before the next click adds another.
        val mail = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("support@provider-two.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Brightwater Tools"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("rep1@example.com"))

        host.settingsView(R.id.privacy).performClick()
        // The privacy row starts a VIEW intent whose data is the fixed terms page.
        val page = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://www.provider-two.example/terms?view=app", page.dataString)

        // Reset password opens the signed-in endpoint's web address.
        host.settingsView(R.id.reset_pass).performClick()
        // The recover page is the stored "endpoint-web" value plus "/sales/recover". The next line
        // checks that this endpoint came from the stub, so it was set by sign-in.
        assertEquals(prefs().getString("endpoint-web", null) + "/sales/recover", shadowOf(host.activity).nextStartedActivity.dataString)
        assertTrue(prefs().getString("endpoint-web", null)!!.startsWith(server.url()))
    }

    @Test
    fun customerPortalOpensFromTheDrawerInAWebView() {
        // This user's seed record carries the portal integration; the default user's does not, as
        // the next test checks.
        val host = signInAndSync(email = "rep3@example.com", password = "rep3pass")
        val menu = (host.activity as MainActivity).binding.navView.menu
        assertNotNull("no portal item in the drawer", menu.findItem(R.id.nav_prek))

        host.drawer(R.id.nav_prek)
        val portal = host.fragments().filterIsInstance<PrekFrg>().single()
        val web = portal.requireView().findViewById<WebView>(R.id.web_view)
        // The shadow WebView records the last URL it was asked to load, which is the stub's
        // "/prek" path.
        assertEquals(server.url() + "/prek", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun noPortalWithoutTheIntegration() {
        val host = signInAndSync()
        // Without the integration, the drawer menu has no item with this id, so `findItem` returns
        // null.
        assertNull((host.activity as MainActivity).binding.navView.menu.findItem(R.id.nav_prek))
    }

    @Test
    fun aDeviceShortOfSpaceShowsTheStorageScreen() {
        // A minimum far above any device's free space.
        prefs().edit().putInt("minimum_device_free_space", Int.MAX_VALUE).commit()
        val host = signIn()
        // `singleOrNull` plus `error` reports which screen was shown instead, rather than throwing
        // a bare `NoSuchElementException`.
        val storage = host.fragments().filterIsInstance<StorageFrg>().singleOrNull() ?: error("No storage screen on ${host.describe()}")
        val shown = storage.requireView().text(R.id.minimun_space)
        // The label must end with the same threshold, formatted by `formatFileSize`; the shown
        // text is the failure message.
        assertTrue(shown, shown.endsWith(android.text.format.Formatter.formatFileSize(host.activity, Int.MAX_VALUE.toLong())))

        storage.requireView().findViewById<View>(R.id.settings_btt).performClick()
        // The settings button hands off to the system's internal storage settings screen.
        assertEquals(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
    }

    // ---- helpers for these screens ----

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * `single` throws unless exactly one `SettingsFrg` is among the host's fragments, so both
     * helpers fail fast off the settings screen.
     */
    private fun AppHost.settingsView(id: Int): View = fragments().filterIsInstance<SettingsFrg>().single().requireView().findViewById(id)

    /**
     * The cast fails if the id belongs to a view that is not a `TextView`.
     */
    private fun AppHost.settingsText(id: Int) = (settingsView(id) as TextView).text.toString()

    /** A short stroke across the signature pad, as a finger draws it. */
    private fun sign(pad: View) {
        // All four events share one down time and event time `t`; the pad sees only the sequence
        // and coordinates.
        val t = SystemClock.uptimeMillis()
        // Meta state 0 means no modifier keys are pressed; coordinates are in the pad's own
        // pixels.
        fun touch(action: Int, x: Float, y: Float) = pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        // Down, two moves and up make one continuous stroke through four points.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 40f, 30f)
        touch(MotionEvent.ACTION_MOVE, 80f, 20f)
        touch(MotionEvent.ACTION_UP, 90f, 40f)
    }
}
