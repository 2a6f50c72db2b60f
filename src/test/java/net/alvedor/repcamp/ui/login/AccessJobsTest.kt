/*
 * Drives the app's sign-in, sign-up and company-choice flows end to end, each test launching
 * through AppHost and checking the activity or fragment reached, screen and dialog texts, stored
 * preferences, and which paths reached the stub server. A fresh StubServer is started before each
 * test and stopped after it, and every test hands it to pointAt before its first launch. Several
 * tests launch more than once, and the later launches depend on what the first sign-in stored.
 * called narrows the server's recorded requests to one path, so a test can count calls or read a
 * request body.
 */
package net.alvedor.repcamp.ui.login

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.enterPassword
import net.alvedor.repcamp.ui.login.AccessTestSupport.fragment
import net.alvedor.repcamp.ui.login.AccessTestSupport.listTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.page
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.prefs
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInToCloud
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapLink
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapRow
import net.alvedor.repcamp.ui.login.AccessTestSupport.type
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/**
 * The access jobs, each from the app's start (SplashScreenAct) against the stub server.
 */
@RunWith(AppRunner::class)
class AccessJobsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // A port of 0 is passed, and no test hard-codes an address: the ones that need it read it
        // back from server.url().
        server = StubServer.start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Compares paths with leading slashes removed, so "/private/login" and "private/login" both
     * match. The result keeps every matching request, so size gives a call count and single()
     * fails unless exactly one call was made.
     */
    private fun called(path: String) = server.requests().filter { it.path().trimStart('/') == path }

    @Test
    fun firstRunWalksThroughThenSignsIn() {
        // walkthroughSeen is false here, and the launch below is expected to land on
        // StepThroughAct rather than on a sign-in screen.
        pointAt(server, walkthroughSeen = false)
        val host = AppHost.launch()
        assertEquals("StepThroughAct", host.activity.javaClass.simpleName)
        assertTrue(host.texts().toString(), "Your customers in your pocket" in host.texts())

        // Continue is tapped on page index 4. Afterwards my_first_time must read false; because
        // getBoolean defaults to true, the check fails if the flag was never written.
        host.page(4).tap("Continue")

        assertEquals("SignInFrg", host.fragment())
        assertFalse(prefs().getBoolean("my_first_time", true))
    }

    @Test
    fun rememberedUserSignsInSilentlyAtLaunch() {
        pointAt(server)
        // The first launch signs in with remember = true and picks the first company row, leaving
        // what the second launch needs to sign in without any screen.
        AppHost.launch().signInToCloud("rep1@example.com", "rep1pass", remember = true).tapRow(R.id.list, 0)

        val host = AppHost.launch()

        assertEquals("MainActivity", host.activity.javaClass.simpleName)
        // Two calls are expected: one from the typed sign-in on the first launch and one from the
        // silent sign-in on the second.
        assertEquals(2, called("private/login").size)
    }

    @Test
    fun failedSilentSignInAlertsAndOpensLogin() {
        pointAt(server)
        AppHost.launch().signInToCloud("rep1@example.com", "rep1pass", remember = true).tapRow(R.id.list, 0)
        // Overwrites the stored entry keyed by the server URL, a slash and the e-mail, so the
        // silent sign-in at the next launch fails. commit writes synchronously, so the change is
        // in place before the launch.
        AppDelegate.encryptedSharedPreferences.edit().putString(server.url() + "/rep1@example.com", "stale").commit()

        val host = AppHost.launch()

        assertEquals("SplashScreenAct", host.activity.javaClass.simpleName)
        assertTrue(dialogTexts().toString(), "We couldn't sign you in. Please sign in again." in dialogTexts())
        // The failed silent sign-in must leave no last company GUID behind.
        assertEquals(null, prefs().getString("last_company_guid_signed_in", null))
        // Only dismissing the alert with Ok moves the app from SplashScreenAct to LoginAct.
        assertEquals("LoginAct", host.tap("Ok").activity.javaClass.simpleName)
    }

    @Test
    fun cloudSignInReachesTheApp() {
        pointAt(server)
        val host = AppHost.launch().signInToCloud("rep1@example.com", "rep1pass")
        assertEquals("SignInCompaniesFrg", host.fragment())
        // listTexts returns row texts in order, so this pins both what the single company row
        // shows and that nothing else is listed.
        assertEquals(listOf("BRIGHTWATER TOOLS", "No data yet"), host.listTexts(R.id.list))

        host.tapRow(R.id.list, 0)

        assertEquals("MainActivity", host.activity.javaClass.simpleName)
        // Choosing the row stores the GUID the stub server returns for this user's company.
        assertEquals("r-001", prefs().getString("last_company_guid_signed_in", null))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        pointAt(server)
        val host = AppHost.launch().signInToCloud("rep1@example.com", "nope")

        assertEquals("SignInPasswordFrg", host.fragment())
        // The app stays on the password screen and shows the reply text from the server in a
        // dialog.
        assertTrue(dialogTexts().toString(), "The password is incorrect" in dialogTexts())
    }

    @Test
    fun onPremiseSignInFindsTheServerByEmail() {
        pointAt(server)
        val host = AppHost.launch().tapId(R.id.on_premise_btt)
            .type(R.id.email_input, "rep1@example.com").tapId(R.id.continue_btt)

        assertEquals("SignInPasswordFrg", host.fragment())
        // A tablet turned on the password screen keeps it.
        host.rotate()
        assertEquals("SignInPasswordFrg", host.fragment())
        // The password is entered only after the rotation, so the sign-in runs from the recreated
        // screen.
        host.enterPassword("rep1pass")

        assertEquals("SignInCompaniesFrg", host.fragment())
        assertTrue(host.texts().toString(), server.url() in host.texts())
        // Exactly one instance lookup is made to find the server from the e-mail; its URL then
        // shows on the companies screen.
        assertEquals(1, called("api/onpremise/instances").size)
    }

    @Test
    fun unknownEmailIsNotFound() {
        pointAt(server)
        val host = AppHost.launch().tapId(R.id.on_premise_btt)
            .type(R.id.email_input, "nobody@example.com").tapId(R.id.continue_btt)

        assertEquals("SignInEmailFrg", host.fragment())
        // fieldError is reached through AccessTestSupport.run because this file does not import
        // that extension.
        assertEquals("Email not found", AccessTestSupport.run { host.fieldError(R.id.email_input_layout) })
    }

    @Test
    fun storedUserSignsInAgainAndCanBeForgotten() {
        pointAt(server)
        // Signs in with remember = true but stops at the company list; storing the user is enough
        // for the next launch's signed-users list.
        AppHost.launch().signInToCloud("rep1@example.com", "rep1pass", remember = true)

        val host = AppHost.launch().tapId(R.id.signed_users_btt)
        assertEquals("SignInUsersFrg", host.fragment())
        host.tapRow(R.id.list, 0)
        assertEquals("SignInCompaniesFrg", host.fragment())

        val again = AppHost.launch().tapId(R.id.signed_users_btt)
        val list = again.activity.findViewById<android.widget.ListView>(R.id.list)
        // Calls the list's long-click listener directly, passing row 0's view built by the
        // adapter. This opens the dialog whose Remove option is tapped next.
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(0, null, list), 0, 0)
        again.tapDialog("Remove")

        assertEquals("SignInFrg", again.fragment())
        // With the only stored user removed, the signed-users button is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, again.activity.findViewById<View>(R.id.signed_users_btt).visibility)
    }

    @Test
    fun invitationIsAcceptedFromTheCompanyList() {
        pointAt(server)
        val host = AppHost.launch().signInToCloud("rep2@example.com", "rep2pass")
        assertTrue(host.listTexts(R.id.list).toString(), "Invitation" in host.listTexts(R.id.list))

        // Taps the last row by index adapter.count - 1; with three rows, for example, it taps
        // index 2, where the invitation entry is expected.
        host.tapRow(R.id.list, host.activity.findViewById<android.widget.ListView>(R.id.list).adapter.count - 1)

        // Accepting sends one request to the invite path ending in the invitation id, and the
        // reloaded list then drops the invitation and shows both companies.
        assertEquals(1, called("repcamp/invite/inv-001").size)
        assertFalse(host.listTexts(R.id.list).toString(), "Invitation" in host.listTexts(R.id.list))
        assertTrue(host.listTexts(R.id.list).toString(), host.listTexts(R.id.list).containsAll(listOf("BRIGHTWATER TOOLS", "BRIGHTWATER TOOLS EXPORT")))

        // Each company opens the app, and the drawer's "Change company" goes back to the list for the other.
        host.tap("BRIGHTWATER TOOLS EXPORT")
        // Picking a company by name sets the logged-in company's contract GUID. The second pick,
        // made after change_company_btt, must switch it.
        assertEquals("ct-002", LoginController.sharedInstance().loggedInCompany!!.contractGUID)
        host.tapId(R.id.change_company_btt).tap("BRIGHTWATER TOOLS")
        assertEquals("MainActivity", host.activity.javaClass.simpleName)
        assertEquals("ct-001", LoginController.sharedInstance().loggedInCompany!!.contractGUID)
    }

    @Test
    fun forgottenPasswordIsSentToTheTypedEmail() {
        pointAt(server)
        val host = AppHost.launch().tapId(R.id.to_cloud_btt).tapLink(R.id.forgot_password, "Forgot your password?")
        assertEquals("SignInPasswordResetFrg", host.fragment())

        host.type(R.id.email_input, "rep1@example.com")
        // The reset request is triggered by the keyboard's Done action on the e-mail field, not by
        // a button, and settle lets it finish.
        host.activity.findViewById<EditText>(R.id.email_input).onEditorAction(EditorInfo.IME_ACTION_DONE)
        host.settle()

        assertEquals(View.VISIBLE, host.activity.findViewById<View>(R.id.successfully_sent_container).visibility)
        // single() fails unless exactly one recover request was made, and that request's body must
        // carry the typed e-mail.
        assertTrue(called("repcamp/recover").single().body().contains("rep1@example.com"))
    }

    @Test
    fun demoProfileSignsIn() {
        pointAt(server)
        val host = AppHost.launch().tapLink(R.id.try_demo_btt, "demo")
        assertEquals("TryTheDemoFrg", host.fragment())

        // The click goes to card_view inside the first row's view, built by the adapter, and not
        // to the list itself.
        host.activity.findViewById<android.widget.ListView>(R.id.list).let { list ->
            list.adapter.getView(0, null, list).findViewById<View>(R.id.card_view).performClick()
        }
        host.settle()

        assertEquals("SignInCompaniesFrg", host.fragment())
        host.tapRow(R.id.list, 0)
        assertEquals("MainActivity", host.activity.javaClass.simpleName)
        assertEquals("demo1@sampleservice.example", LoginController.sharedInstance().loggedInUser!!.email)
    }

    @Test
    fun signUpFromTheWalkthroughWithSampleData() {
        pointAt(server, walkthroughSeen = false)
        // Starts from the Create account button on walkthrough page 4 instead of from a sign-in
        // screen.
        val host = AppHost.launch().page(4).tap("Create account")
        assertEquals("SignUpMainDataFrg", host.fragment())

        host.type(R.id.first_name, "Nora").type(R.id.last_name, "Quinn").type(R.id.email, "nora@example.com").tapId(R.id.continue_btt)
        host.type(R.id.password, "Secret1!x").type(R.id.repeat_password, "Secret1!x").tapId(R.id.continue_btt)
        // create_account_btt opens a dialog, which is answered with Skip before the company step.
        host.tapId(R.id.create_account_btt).tapDialog("Skip")
        assertEquals("SignUpCompanyFrg", host.fragment())
        host.type(R.id.company_name_input, "Quinn Surf").tapId(R.id.continue_btt).tapDialog("Skip")
        // Row index 1 of the list shown next is chosen and confirmed with Yes before the summary
        // screen.
        host.tapRow(R.id.list, 1).tapDialog("Yes")
        assertEquals("SignUpSummaryFrg", host.fragment())
        host.tapId(R.id.sign_in_btt)

        assertEquals("SignInCompaniesFrg", host.fragment())
        // The company name typed in mixed case appears upper-cased in the company list.
        assertTrue(host.listTexts(R.id.list).toString(), "QUINN SURF" in host.listTexts(R.id.list))
        // Exactly one update request must be sent, and its body must contain "surf".
        assertTrue(called("repcamp/update").single().body().contains("surf"))
    }
}
