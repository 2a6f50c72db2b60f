/*
 * Robolectric tests of notes and media from the app's start, each against a new StubServer and
 * with the app reset by pointAt. Every test signs in and syncs, reaches a screen through the
 * drawer, an account's detail or the cart, and acts through the AreaSteps and AccessTestSupport
 * steps. Results are checked on three levels: the screen, the local store through NoteController
 * and MediaController, and the requests the stub server recorded, which show what was pushed.
 * stopServer runs after each test and calls AppHost.rethrowUncaught once the server is stopped.
 * The private helpers at the end open an account's detail, its notes, a note's actions and a media
 * folder.
 */
package net.alvedor.repcamp.ui.notes

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import java.io.File
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.NoteController
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.host.AppHost
import net.alvedor.repcamp.host.AppRunner
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.cases.AreaSteps.dialogOf
import net.alvedor.repcamp.ui.cases.AreaSteps.fab
import net.alvedor.repcamp.ui.cases.AreaSteps.menu
import net.alvedor.repcamp.ui.cases.AreaSteps.popup
import net.alvedor.repcamp.ui.cases.AreaSteps.press
import net.alvedor.repcamp.ui.cases.AreaSteps.save
import net.alvedor.repcamp.ui.cases.AreaSteps.set
import net.alvedor.repcamp.ui.cases.AreaSteps.shown
import net.alvedor.repcamp.ui.cases.AreaSteps.string
import net.alvedor.repcamp.ui.cases.AreaSteps.toast
import net.alvedor.repcamp.ui.cases.AreaSteps.typeInDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport
import net.alvedor.repcamp.ui.login.AccessTestSupport.dialogTexts
import net.alvedor.repcamp.ui.login.AccessTestSupport.drawer
import net.alvedor.repcamp.ui.login.AccessTestSupport.pointAt
import net.alvedor.repcamp.ui.login.AccessTestSupport.signInAndSync
import net.alvedor.repcamp.ui.login.AccessTestSupport.syncAgain
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapDialog
import net.alvedor.repcamp.ui.login.AccessTestSupport.tapId
import net.alvedor.repcamp.ui.login.AccessTestSupport.until
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.notes.form.NotesForm
import net.alvedor.repcamp.ui.notes.list.NotesFrg
import net.alvedor.repcamp.ui.notes.pager.CartWorkorderNotesListFrg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Notes and media jobs from the app's start: sign-in and first sync against the stub
 * server, then the account screen's notes, the alert notes of a cart for that account, and the
 * drawer's media screen and an account's files (c-001 "Harbor Hardware", its note "Delivery
 * hours" with an order alert, its files "Signed terms" (link) and "Price agreement" (local file)).
 */
@RunWith(AppRunner::class)
class NotesMediaJobsTest {

    /**
     * Replaced in every startServer; server.requests() reads only this test's traffic.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Started before pointAt, which writes its url into the preferences.
        server = StubServer.start(0)
        pointAt(server)
    }

    @After
    fun stopServer() {
        // Here stop runs bare, unlike in the drawer test, because no test in this class stops the
        // server itself.
        server.stop()
        // Called after the server is stopped, pairing with the AppHost.catchUncaught call that
        // pointAt makes.
        AppHost.rethrowUncaught()
    }

    @Test
    fun aNoteOnAnAccountNeedsATitleAndIsStoredAndPushed() {
        // Signs in as the default user, syncs, and shows account c-001's detail.
        val host = openAccount("c-001")
        // The account detail's notes menu item leads to NotesFrg; shown fails if it is not the
        // screen.
        host.menu(host.shown<AccountDetailFrg>(), R.id.account_detail_notes)
        host.shown<NotesFrg>()
        // The seeded note is listed, matched ignoring case.
        assertTrue(host.describe(), host.texts().any { it.contains("Delivery hours", ignoreCase = true) })

        // The new button opens NotesForm as a dialog.
        host.tapId(R.id.new_btt)
        val form = host.dialogOf<NotesForm>()
        // An empty form is refused with a toast.
        host.save(form)
        assertEquals(string(R.string.Note_title_cant_be_empty), toast())

        // Fields are set by their row tags "title" and "descri".
        host.set(form, "title", "Gate code")
        host.set(form, "descri", "Gate code is 4411")
        host.save(form)

        // Stored locally under the account relation.
        val notes = NoteController.getNotes("c-001", relatedEntity = NoteRelatedEntity.account)
        assertTrue(notes.any { it.header == "Gate code" })
        // Pushed to the server as a POST to notes/bulk whose body holds the description.
        assertTrue(server.requests().any { it.method() == "POST" && it.path() == "notes/bulk" && it.body().contains("Gate code is 4411") })
        assertTrue(host.describe(), host.texts().any { it.contains("Gate code", ignoreCase = true) })
    }

    @Test
    fun theLoginWithNoteEditAndDeleteEditsAnAccountsNoteKeepsItAfterSyncAndDeletesIt() {
        // Signs in as the second stub user rather than EMAIL, then opens c-001's notes.
        val host = openNotes(openAccount("c-001", "rep2@example.com", "rep2pass"))
        // pressNote long-presses the row; popup picks Edit from the menu it opens.
        pressNote(host, "Delivery hours").popup(string(R.string.Edit))
        val form = host.dialogOf<NotesForm>()
        host.set(form, "title", "Summer delivery hours")
        // Cancelling the delete prompt leaves the form able to save.
        host.press(form, "delete_button").tapDialog(string(R.string.Cancel))
        host.save(form)
        // The edited title is pushed in a notes/bulk request.
        assertTrue(server.requests().any { it.path() == "notes/bulk" && it.body().contains("Summer delivery hours") })

        // After another sync, the account and its notes are reopened. Finding the row by the new
        // title shows that the edit survived the sync, and the same row is then deleted.
        pressNote(openNotes(showAccount(host.syncAgain(), "c-001")), "Summer delivery hours").popup(string(R.string.Delete))
        // Confirms the delete prompt.
        host.tapDialog(string(R.string.Delete))
        assertTrue(NoteController.getNotes("c-001", relatedEntity = NoteRelatedEntity.account).none { it.header == "Summer delivery hours" })
        // Gone locally, and the delete is pushed as a DELETE on notes/bulk.
        assertTrue(server.requests().any { it.method() == "DELETE" && it.path() == "notes/bulk" })
    }

    @Test
    fun aCartForTheAccountShowsItsAlertNoteAndTheAlertCanBeCleared() {
        // Only the first sync is needed. The cart is made below without the UI.
        val host = signInAndSync()
        // The new order belongs to c-001, so the cart's notes are that account's.
        CartController.sharedInstance().newOrder(AccountController.find("c-001")!!, OrderType.order)
        // From the cart screen, the notes button opens the alert notes list.
        host.drawer(R.id.nav_cart).tapId(R.id.notes)
        val list = host.shown<CartWorkorderNotesListFrg>()
        // Reads every TextView under the list, whether bound or not.
        val shown = host.views<TextView>(list.requireView()).map { it.text.toString() }
        assertTrue(shown.toString(), shown.any { it.contains("Delivery hours", ignoreCase = true) })

        // Tapping the first row opens a dialog. Its Delete clears the note's order alert.
        list.onItemClickListener(list.requireView(), 0)
        host.settle().tapDialog(string(R.string.Delete))

        // The note itself stays (single finds it), and only its alertOnOrder drops to 0.
        assertEquals(0, NoteController.getNotes("c-001", relatedEntity = NoteRelatedEntity.account).single { it.header == "Delivery hours" }.alertOnOrder)
        assertTrue(server.requests().any { it.path() == "notes/bulk" && it.body().contains("Delivery hours") })
        // No account note with an order alert is left for the cart.
        assertEquals(false, CartController.sharedInstance().hasNotesWithOrderAlert(NoteRelatedEntity.account))
    }

    @Test
    fun drawerMediaCreatesAFolderThatIsPushed() {
        // The drawer's media screen, at the top folder.
        val host = signInAndSync().drawer(R.id.nav_media)
        host.shown<MediaFrg>()
        // The floating button's Add folder action opens a name prompt.
        host.fab(string(R.string.Add_folder))
        host.typeInDialog("Contracts").tapDialog(string(R.string.Create))

        val grid = host.shown<MediaFrg>().requireView().findViewById<GridView>(R.id.media_grid)
        // After creation the grid holds exactly one entry.
        assertEquals(1, grid.adapter.count)
        assertTrue(host.describe(), host.texts().contains("Contracts"))
        // The folder is pushed as a POST to a medias path, with its name in the body.
        assertTrue(server.requests().any { it.method() == "POST" && it.path().startsWith("medias") && it.body().contains("Contracts") })
    }

    @Test
    fun anAccountsFileDownloadsOnTapThenIsRenamedAndDeleted() {
        // The account's media menu item opens MediaFrg on c-001's files.
        val host = openAccount("c-001")
        host.menu(host.shown<AccountDetailFrg>(), R.id.media)
        val frg = host.shown<MediaFrg>()
        // The row is looked up by mediaGUID, so the list's order does not matter.
        val position = frg.mediaFiles.indexOfFirst { it.mediaGUID == "m-003" }
        // Tapping a file that is not downloaded yet starts its download.
        frg.onItemClickListener(frg.requireView(), position)
        // Waits, at most a minute, until the stored media is flagged downloaded.
        host.until { MediaController.sharedInstance().find("m-003")!!.flag == LocalFlagMedia.downloaded }
        // The downloaded file on disk is not empty.
        assertTrue(File(FilesAndMedia.getMediaPath(MediaController.sharedInstance().find("m-003")!!)!!.path).length() > 0)

        // Positions are found again each time, since the list can change between steps.
        frg.onItemLongClickListener(frg.requireView(), frg.mediaFiles.indexOfFirst { it.mediaGUID == "m-003" })
        // The long press opens a menu, and rename asks for a new name.
        host.menu(frg, R.id.rename)
        host.typeInDialog("Price agreement 2024").tapDialog(string(R.string.Ok))
        // The new name is stored as the media's description.
        assertEquals("Price agreement 2024", MediaController.sharedInstance().find("m-003")!!.description)
        // The rename is sent for the file by its id (a single-object push carries only the GUID).
        assertTrue(server.requests().any { it.method() == "PATCH" && it.path() == "medias/bulk" && it.body().contains("m-003") })

        // Same lookup and long press, this time for the delete item.
        frg.onItemLongClickListener(frg.requireView(), frg.mediaFiles.indexOfFirst { it.mediaGUID == "m-003" })
        host.menu(frg, R.id.delete_permanently)
        // Confirms the removal.
        host.tapDialog(string(R.string.Remove))
        // The removal's spinner closes again.
        assertNull(AccessTestSupport.dialog())
        // Removed here and flagged so the next sync removes it on the server.
        assertNull(host.shown<MediaFrg>().mediaFiles.firstOrNull { it.mediaGUID == "m-003" })
        // The record stays in the store, flagged removed.
        assertEquals(LocalFlagMedia.removed, MediaController.sharedInstance().find("m-003")?.flag)
    }

    @Test
    fun aCameraPhotoInAFolderWithSpacesIsUploadedAndNamed() {
        // Prepares the app to use a camera app on the host.
        val app = RuntimeEnvironment.getApplication()
        // The camera permission is granted up front, so no permission prompt appears.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture"; applicationInfo = ApplicationInfo().apply { packageName = "camera.app" } }
        // A resolvable activity for ACTION_IMAGE_CAPTURE lets the app find a camera to launch.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply { activityInfo = camera })
        // Creates a folder whose name has spaces, to check the path built from it.
        val host = signInAndSync().drawer(R.id.nav_media).fab(string(R.string.Add_folder))
        host.typeInDialog("Site photos 2025").tapDialog(string(R.string.Create))
        // Opens the new folder and chooses capture from camera from its floating button.
        openFolder(host, "Site photos 2025").fab(string(R.string.text_capture_from_camera))

        // The camera app can't run on the host: it writes its picture into the file it was handed and returns.
        val capture = shadowOf(host.activity as android.app.Activity).nextStartedActivityForResult
        // The app launched an image-capture intent for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The app has created the JPEG_ file in its pictures directory before launching, and it is
        // the only such file.
        val photo = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name.startsWith("JPEG_") }
        // A 16×16 bitmap compressed as JPEG at quality 90 fills the file with a real, non-empty
        // picture.
        photo.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result is OK with an empty Intent, so the app must use the file it handed over, not
        // data in the result.
        shadowOf(host.activity as android.app.Activity).receiveResult(capture.intent, android.app.Activity.RESULT_OK, Intent())
        // Waits until the upload reaches the server as a POST to medias/insert.
        host.settle().until { server.requests().any { it.method() == "POST" && it.path().startsWith("medias/insert") } }

        // Uploaded, the app asks for its name.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(string(R.string.Rename)))
        // Names the uploaded photo through the rename prompt.
        host.settle().typeInDialog("Shelf photo").tapDialog(string(R.string.Ok))
        val photoMedia = host.shown<MediaFrg>().mediaFiles.single { it.description == "Shelf photo" }
        // The local copy is stored under the folder's name, spaces kept, as the new name with
        // .jpg.
        assertTrue(File(FilesAndMedia.getGeneralMediaPath() + "Site photos 2025/Shelf photo.jpg").length() > 0)
        // The rename is pushed as a PATCH on medias/bulk carrying the photo's GUID.
        assertTrue(server.requests().any { it.method() == "PATCH" && it.path() == "medias/bulk" && it.body().contains(photoMedia.mediaGUID) })

        // After another sync, the folder is reopened from the drawer, and the photo still shows
        // under its new name.
        openFolder(host.syncAgain().drawer(R.id.nav_media), "Site photos 2025")
        assertTrue(host.describe(), host.texts().contains("Shelf photo"))
    }

    // ---- rules ----

    @Test
    fun aFolderNameMustBeNewInItsFolder() {
        // These rule checks call renameFileAfterAdd directly, without the dialog.
        val host = signInAndSync().drawer(R.id.nav_media)
        val frg = host.shown<MediaFrg>()
        // The first folder named Contracts is created.
        frg.renameFileAfterAdd("Contracts")
        host.settle()
        // The same name in lower case is refused, so the check ignores case.
        frg.renameFileAfterAdd("contracts")
        host.settle()
        assertEquals(string(R.string.Folder_already_exists), toast())
        // An empty name is refused. The toast is asserted without settle, so it is shown during
        // the call.
        frg.renameFileAfterAdd("")
        assertEquals(string(R.string.Folder_name_cant_be_empty), toast())
    }

    /**
     * Signs in as [email], syncs, and shows account [guid]; defaults to the AccessTestSupport
     * user.
     */
    private fun openAccount(guid: String, email: String = AccessTestSupport.EMAIL, password: String = AccessTestSupport.PASSWORD): AppHost =
        showAccount(signInAndSync(email, password), guid)

    /**
     * Replaces the screen with the account's detail and clears the back stack, as when starting
     * afresh.
     */
    private fun showAccount(host: AppHost, guid: String): AppHost {
        (host.activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(guid), false, clearStack = true)
        // settle lets the fragment transaction run before the caller looks for the detail.
        return host.settle()
    }

    /**
     * also asserts that NotesFrg is shown, and still returns the same host.
     */
    private fun openNotes(host: AppHost): AppHost = host.menu(host.shown<AccountDetailFrg>(), R.id.account_detail_notes).also { it.shown<NotesFrg>() }

    /** Long-presses the note [title] in the notes list, as the user opens its actions. */
    private fun pressNote(host: AppHost, title: String): AppHost {
        // Only rows laid out in the list are searched (childCount), so the note must be on screen.
        val list = host.shown<NotesFrg>().requireView().findViewById<ListView>(R.id.list_view)
        // The row is the first laid-out child holding a TextView whose text equals [title],
        // ignoring case.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { r -> AccessTestSupport.all(r).any { (it as? TextView)?.text.toString().equals(title, true) } }
        // The first long-clickable view in the row takes the long press.
        AccessTestSupport.all(row).first { it.isLongClickable }.performLongClick()
        return host.settle()
    }

    /**
     * Opens a folder by its shown name, through the fragment's item click as a tap does.
     */
    private fun openFolder(host: AppHost, name: String): AppHost {
        val frg = host.shown<MediaFrg>()
        // Matched on description, the name MediaFrg lists.
        frg.onItemClickListener(frg.requireView(), frg.mediaFiles.indexOfFirst { it.description == name })
        return host.settle()
    }
}
