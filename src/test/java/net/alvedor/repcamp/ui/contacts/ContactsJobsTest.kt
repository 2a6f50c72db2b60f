/*
 * Drives the contact screens end to end under AppRunner: before each test a StubServer is started
 * and the app is pointed at it, then each test signs in as the rep4 account, syncs, and reaches
 * Contacts through the drawer. The private steps at the bottom find the list, the form and its
 * rows by fragment type or row tag, and every tap or save is followed by host.settle() before
 * anything is read back. Each test checks up to three places: the texts on screen, the local store
 * through ContactController or AccountController, and the requests the stub server recorded.
 */
package net.alvedor.repcamp.ui.contacts

import net.alvedor.repcamp.ui.login.AccessTestSupport.all
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.contacts.form.ContactForm
import net.alvedor.repcamp.ui.contacts.list.ContactsListFrg
import net.alvedor.repcamp.ui.contacts.relations.ContactDetailRelationsFrg
import net.alvedor.repcamp.ui.contacts.relations.form.ContactAccountRelationForm
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.cases.AreaSteps.tapToolbar
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapMore
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.search
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * Contact jobs from the app's start: sign-in and first sync against the stub server (rep4), the
 * drawer's Contacts entry, the detail and relation screens and the contact form with its checks.
 */
@RunWith(AppRunner::class)
class ContactsJobsTest {

    /**
     * Created anew before every test and stopped after it; the push and delete assertions read
     * this instance's recorded requests.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // pointAt runs right after start, so the app is aimed at this instance before any test
        // body signs in.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // @After runs whether the test passed or failed, so no server outlives its test.
        server.stop()
    }

    @Test
    fun drawerListsContactsAndSearchNarrowsThem() {
        val host = signInAndSync(EMAIL, PASSWORD)
        val list = openList(host)
        // Sign-in and sync leave exactly two contacts for this rep, so the list starts with two
        // rows.
        assertEquals(2, rows(host).adapter.count)

        // Feeds the query straight to the list fragment's search callback; settle then lets the
        // list update before the rows are counted again, here one match for "Serra".
        list.onQueryTextChange("Serra")
        host.settle()
        assertEquals(1, rows(host).adapter.count)

        // A search that matches no contact shows the no-match empty view.
        host.search("wxq")
        assertEquals(0, rows(host).adapter.count)
        // host.describe() is only the failure message; the check needs the no-match string among
        // the visible texts.
        assertTrue(host.describe(), host.texts().contains(host.activity.getString(R.string.There_are_no_contacts_matching_your_search_criteria)))
    }

    @Test
    fun tappingAContactOpensItsDetail() {
        val host = signInAndSync(EMAIL, PASSWORD)
        openList(host)
        // Opens the first row whose visible text contains "Pablo"; tapRow fails if no row matches.
        tapRow(host, "Pablo")

        // single() fails if no detail screen or more than one is present, so the tap must have
        // opened exactly one.
        val detail = host.fragments().filterIsInstance<ContactDetailFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Pablo") })
        // Checking the name again after rotate() shows that the detail survives the configuration
        // change.
        host.rotate()
        assertTrue(host.describe(), host.texts().any { it.contains("Pablo") })

        // The call action hands the contact's only number to the dialer.
        detail.firstActionClicked()
        // Robolectric records the activities the app starts; this takes the one started by the
        // call action.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+34 600 000 002", dial.data.toString())
    }

    @Test
    fun newContactIsCheckedStoredAndPushed() {
        val host = signInAndSync(EMAIL, PASSWORD)
        openList(host)
        // The new-contact button is looked up on the activity's view, not on the list fragment.
        host.activity.findViewById<android.view.View>(R.id.new_btt).performClick()
        host.settle()
        val form = form(host)

        // Saving the empty form must be refused, with the empty-name toast as the only sign of it.
        save(host, form)
        assertEquals(host.activity.getString(R.string.contact_name_cant_be_empty), toast())

        form.onValueChange(row(form, "Name"), "Marta", 0, 0)
        form.onValueChange(row(form, "Email1"), "marta.example.com", 0, 0)
        save(host, form)
        assertEquals(host.activity.getString(R.string.no_valid_email), toast())
        // Both refused saves must leave the server without any contacts/bulk request.
        assertTrue(server.requests().none { it.path() == "contacts/bulk" })

        // The address is padded with spaces on both sides, and the email check still lets this
        // save through.
        form.onValueChange(row(form, "Email1"), " marta@example.com ", 0, 0)
        save(host, form)
        // single() also fails on two matching requests, so the accepted save pushes the contact
        // exactly once.
        val push = server.requests().single { it.method() == "POST" && it.path() == "contacts/bulk" }
        assertTrue(push.body().contains("marta@example.com"))
        // The cursor is nullable and is closed by use; one stored row must match "Marta".
        assertEquals(1, ContactController.searchContactsAsCursor("Marta")!!.use { it.count })

        // The list opens the new contact's detail: edit it, then delete it from its menu.
        val guid = host.fragments().filterIsInstance<ContactDetailFrg>().single().contact.GUID
        // The toolbar's edit entry opens the same ContactForm, now for the stored contact.
        host.tapToolbar(R.id.edit)
        val edit = form(host)
        edit.onValueChange(row(edit, "Email1"), "marta.ruiz@example.com", 0, 0)
        save(host, edit)
        // The edited address must reach the stored contact, read back by its GUID.
        assertEquals("marta.ruiz@example.com", ContactController.find(guid, false)!!.email1)

        // The delete entry asks for confirmation; the button labelled Delete confirms it.
        host.tapToolbar(R.id.delete).tapDialog(host.activity.getString(R.string.Delete))
        assertNull(ContactController.find(guid, false))
        // The deletion is pushed as a DELETE to contacts/bulk whose body names the contact's GUID.
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "contacts/bulk" && it.body().contains(guid) })
        assertTrue(host.describe(), host.fragments().none { it is ContactDetailFrg })
    }

    @Test
    fun linkedAccountsAndRepsOfAContact() {
        val host = signInAndSync(EMAIL, PASSWORD)
        openList(host)
        tapRow(host, "Laura")
        // The detail's third action opens the relations screen, which must list the already linked
        // Harbor Hardware.
        host.fragments().filterIsInstance<ContactDetailFrg>().single().thirdActionClicked()
        host.settle()
        host.fragments().filterIsInstance<ContactDetailRelationsFrg>().single()
        assertTrue(host.describe(), host.texts().any { it.contains("Harbor Hardware") })

        host.tapId(R.id.fab)
        // The relation form is looked up among the activity's fragments, like the contact form in
        // form().
        val form = (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ContactAccountRelationForm>().single()
        val cedar = AccountController.find("c-002")!!
        // The account row takes a FormRowValueObject holding the account and its main name, here
        // c-002 "Cedar Build".
        form.onValueChange(form.form.sections().flatMap { it.rows }.first { it.tag == "account" }, FormRowValueObject(cedar, cedar.mainName), 0, 0)
        // A position of exactly the 100 characters allowed is accepted.
        val position = "Head of purchasing".padEnd(100, '.')
        form.onValueChange(form.form.sections().flatMap { it.rows }.first { it.tag == "relationship" }, position, 0, 0)
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
        // ct-001 is the contact whose relations are open; it must now list c-002 among its
        // accounts.
        assertTrue(ContactController.find("ct-001", true)!!.accounts.any { it.GUID == "c-002" })
        // The pushed body must carry both the account GUID and the full 100-character position.
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "contacts/bulk" && it.body().contains("c-002") && it.body().contains(position) })
        assertTrue(host.describe(), host.texts().any { it.contains("Cedar Build") })

        // Back returns to the contact's detail, whose more-menu entry Assigned users opens the
        // relations screen again.
        host.back()
        host.tapMore(host.fragments().filterIsInstance<ContactDetailFrg>().single(), host.activity.getString(R.string.Assigned_users))
        host.fragments().filterIsInstance<ContactDetailRelationsFrg>().single()
        // On the assigned-users relations screen the add button is shown too.
        assertEquals(View.VISIBLE, host.activity.findViewById<View>(R.id.fab).visibility)
    }

    // ---- steps ----

    private fun openList(host: AppHost): ContactsListFrg =
        host.drawer(R.id.nav_contacts).fragments().filterIsInstance<ContactsListFrg>().single()

    /**
     * Finds the ListView with id list inside the single list fragment; fails when no list fragment
     * is on screen.
     */
    private fun rows(host: AppHost): ListView =
        host.fragments().filterIsInstance<ContactsListFrg>().single().requireView().findViewById(R.id.list)

    /**
     * ContactForm is looked up in the activity's supportFragmentManager; single() fails when none
     * or several are present.
     */
    private fun form(host: AppHost): ContactForm =
        (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ContactForm>().single()

    /**
     * Searches the rows of every section for the first with this tag; first() throws when no row
     * has it.
     */
    private fun row(form: ContactForm, tag: String) = form.form.sections().flatMap { it.rows }.first { it.tag == tag }

    /**
     * Saving goes through the form's own toolbar menu, as tapping its save item would.
     */
    private fun save(host: AppHost, form: ContactForm) {
        form.binding.toolbar.menu.performIdentifierAction(R.id.save_btt, 0)
        host.settle()
    }

    private fun tapRow(host: AppHost, text: String) {
        val list = rows(host)
        // Builds each row's view through the adapter with no recycled view and picks the first
        // whose visible texts contain text; first() throws when none does.
        val position = (0 until list.adapter.count).first { p -> texts(list.adapter.getView(p, null, list)).any { it.contains(text) } }
        // performItemClick hands the listener the row's view, position and adapter id, as a real
        // tap on that row would.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        host.settle()
    }

    /**
     * Collects the trimmed, non-empty texts of every TextView under view whose own visibility is
     * VISIBLE; a parent's visibility is not checked.
     */
    private fun texts(view: View) = all(view).filter { it.visibility == View.VISIBLE }.filterIsInstance<TextView>()
        .map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /**
     * Reads the text view with id text inside the latest toast's view; null when no toast was
     * shown or it has no such view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    companion object {
        // Credentials of the rep account that signInAndSync uses in every test here.
        const val EMAIL = "rep4@example.com"
        const val PASSWORD = "rep4pass"
    }
}
