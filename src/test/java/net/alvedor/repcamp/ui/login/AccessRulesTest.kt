/*
 * Checks that the access forms reject bad input and keep the user on the same screen, asserting
 * the error text shown under a field or in a dialog. Setup starts a stub server and points the app
 * at it, and each test launches the app, types through the AccessTestSupport helpers and presses
 * continue. fieldError then reads the error set on the given input layout. The last test instead
 * blocks an already listed company through LoginController and reloads the company list before
 * choosing it.
 */
package net.alvedor.repcamp.ui.login

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.fieldError
import net.alvedor.repcamp.ui.login.AccessTestSupport.fragment
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInToCloud
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapLink
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapRow
import net.alvedor.repcamp.ui.login.AccessTestSupport.type
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/**
 * The checks the access forms make before going on: e-mail format, sign-up fields and password
 * strength, an e-mail that already has an account, and a company that is not active (status 1).
 */
@RunWith(AppRunner::class)
class AccessRulesTest {

    /**
     * Set anew for every test by startServer, and stopped after each one.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // pointAt runs in setup here, without the walkthroughSeen argument, so every test starts
        // against this server.
        pointAt(server)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun cloudEmailMustBeWellFormed() {
        val host = AppHost.launch().tapId(R.id.to_cloud_btt)

        // Continue with an empty e-mail field gives the same error that a malformed address gives
        // below.
        host.tapId(R.id.continue_btt)
        assertEquals("Enter a valid email address", host.fieldError(R.id.email_input_layout))

        // An address with nothing after the @ is rejected, and the app stays on SignInEmailFrg.
        host.type(R.id.email_input, "rep1@").tapId(R.id.continue_btt)
        assertEquals("Enter a valid email address", host.fieldError(R.id.email_input_layout))
        assertEquals("SignInEmailFrg", host.fragment())
    }

    @Test
    fun signUpNeedsNamesAValidEmailAndANewOne() {
        val host = AppHost.launch().tapLink(R.id.sign_up_btt, "Sign up")

        // With both names empty and a malformed e-mail, a single Continue shows all three field
        // errors at once.
        host.type(R.id.email, "nora@").tapId(R.id.continue_btt)
        assertEquals("This field is required", host.fieldError(R.id.first_name_layout))
        assertEquals("This field is required", host.fieldError(R.id.last_name_layout))
        assertEquals("No valid email", host.fieldError(R.id.email_layout))

        host.type(R.id.first_name, "Alex").type(R.id.last_name, "Rivera").type(R.id.email, "rep1@example.com").tapId(R.id.continue_btt)
        // A well-formed e-mail that already has an account gets its own error on the e-mail field,
        // and the form does not advance.
        assertEquals("An account with this email already exists. Sign in instead.", host.fieldError(R.id.email_layout))
        assertEquals("SignUpMainDataFrg", host.fragment())
    }

    @Test
    fun signUpPasswordMustBeStrongAndRepeated() {
        val host = AppHost.launch().tapLink(R.id.sign_up_btt, "Sign up")
            .type(R.id.first_name, "Nora").type(R.id.last_name, "Quinn").type(R.id.email, "nora@example.com").tapId(R.id.continue_btt)

        // A six-letter lowercase password still fails the strength rule even though the repeat
        // matches it; only the start of the message is checked.
        host.type(R.id.password, "secret").type(R.id.repeat_password, "secret").tapId(R.id.continue_btt)
        assertTrue(host.fieldError(R.id.password_layout)!!.startsWith("Use at least 8 characters"))

        // Strong passwords that differ only in their last character fail on the repeat field
        // alone.
        host.type(R.id.password, "Secret1!x").type(R.id.repeat_password, "Secret1!y").tapId(R.id.continue_btt)
        assertEquals("The passwords do not match", host.fieldError(R.id.repeat_password_layout))
        assertEquals("SignUpPasswordFrg", host.fragment())
    }

    @Test
    fun onlyAnActiveCompanyOpensTheApp() {
        val host = AppHost.launch().signInToCloud("rep1@example.com", "rep1pass")
        // The company is blocked after the list has loaded, so loadData is called on the shown
        // fragment and settled to refresh the rows before the tap.
        LoginController.sharedInstance().blockCompany("r-001")
        (host.fragments().last() as SignInCompaniesFrg).loadData()
        host.settle()

        host.tapRow(R.id.list, 0)

        // Choosing the blocked company does not open MainActivity; the app ends on LoginAct with
        // the blocked-company alert.
        assertEquals("LoginAct", host.activity.javaClass.simpleName)
        assertTrue(dialogTexts().toString(), "This company is blocked" in dialogTexts())
    }
}
