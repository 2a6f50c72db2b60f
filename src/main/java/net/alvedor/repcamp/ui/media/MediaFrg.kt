/*
 * Shows a grid of media items (files, links and folders) that belong to one entity, the company by
 * default or a record passed in, and lets the user browse folders, open, download, upload, share,
 * rename, delete, sort and search them. Each folder level is a separate instance of this fragment,
 * pushed through MainActivity.replaceFragment with lastParentGUID set to that folder's GUID. An
 * empty lastParentGUID means the top level, and nearly every action ends by calling
 * getByParentMediaFiles or loadData, whichever applies; both rebuild mediaFiles and the adapter
 * from the controller. A long press starts selection mode, tracked by selecting, elementsSelected
 * and each Media's isSelectedList, and onCreateMenu rebuilds the toolbar from that state after
 * every invalidateOptionsMenu. Camera and gallery results go through activity result launchers
 * into saveImage, which pushes the bitmap to the server and then asks for a file name.
 */
package net.alvedor.repcamp.ui.media

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.Date
import java.util.Locale
import net.alvedor.repcamp.BackButtonEvent
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.HTTPMethod
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.FileOnDemandDownloadStatus
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.databinding.MediaFragmentBinding
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.db.repositories.SortByMediaType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.media.adapter.MediaArrayAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.BitmapUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * All state arrives through constructor parameters. entity and entityGUID choose which media set
 * loadData queries and which permissions apply. The nullable records are only handed on unchanged
 * when a subfolder is opened; task is the only one read here, by the permission checks. The
 * entityGUID default dereferences the logged-in company with !!, so building the fragment with
 * defaults requires a logged-in company. sortBy is a var because the sort popup overwrites it.
 */
class MediaFrg(
    val entity: Entity = Entity.company,
    val entityGUID: String = LoginController.sharedInstance().loggedInCompany!!.contractGUID,
    var lastParentGUID: String = "",
    var sortBy: SortByMediaType = SortByMediaType.nameAsc,
    val account: Account? = null,
    val product: Product? = null,
    val lead: Lead? = null,
    val opportunity: Opportunity? = null,
    val case: Case? = null,
    val contact: Contact? = null,
    val suspect: Suspect? = null,
    val task: Task? = null
): Fragment(), MenuProvider, SearchView.OnQueryTextListener, OnItemClickEvents {
    //----- Variables -----/
    private var _binding: MediaFragmentBinding? = null
    /**
     * Nullable view of the binding. It is null before onCreateView and after onDestroyView, so
     * every access goes through ?. and does nothing while no view exists.
     */
    private val binding get() = _binding
    /**
     * Absolute path of the temporary file made by createImageFile. resultCameraLauncher decodes
     * the photo from this path, so it must be set before the capture intent is launched.
     */
    private var currentPhotoPath = ""
    /**
     * Assigned in onCreateMenu each time the menu is rebuilt; it receives this fragment as its
     * query listener.
     */
    private lateinit var searchView: SearchView
    /**
     * List shown by the grid. loadData and loadChildren assign a fresh list on every reload, and
     * the item click callbacks index into it by adapter position, which matches because the
     * adapter is built from this same list.
     */
    var mediaFiles = arrayListOf<Media>()
    /**
     * Rebuilt on every reload. toNormalState, download and the selection handlers use it directly,
     * so they rely on loadData or loadChildren having run first, which onViewCreated does.
     */
    lateinit var adapter: MediaArrayAdapter
    /**
     * True from the first long press until toNormalState. While true, a tap toggles an item's
     * selection instead of opening it, and the toolbar shows the selection actions instead of
     * search and sort.
     */
    var selecting = false
    /**
     * Running count of selected items, moved by one on each toggle. When it drops to zero or
     * below, didSelectMedia leaves selection mode.
     */
    var elementsSelected = 0
    /**
     * Batch size read by the download callback. didSelectMedia sets it to 1 for a single tap,
     * which makes a failed download show a toast.
     */
    var totalElements = 0
    /**
     * Number of downloads finished in the current batch; compared against totalElements in the
     * download callback.
     */
    var descarregats = 0
    /**
     * Last bitmap decoded from the camera or the gallery; saveImage uploads this field.
     */
    var cardImage: Bitmap? = null
    /**
     * Parent GUIDs of the folders opened from this level; the code shown here only appends to it.
     */
    var path = arrayListOf<String>()
    /**
     * Current search query. Both reload paths filter by it, and setEmptyView uses it to choose
     * between the "no matches" and the "no media" texts.
     */
    var searchText = ""

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so the @Subscribe handlers below run only
        // while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Folder levels and entity-specific media lock the navigation drawer. onStop unlocks it
        // under the same condition, so the two checks must stay identical or the drawer can be
        // left locked.
        if(lastParentGUID.isNotEmpty() || entity != Entity.company){
            val activity = activity as MainActivity
            activity.lockDrawer()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): android.view.View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        _binding = MediaFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ((activity) as MainActivity).supportActionBar?.setTitle(getString(R.string.Media))
        // Built before any data loads; which buttons appear depends only on the entity's create
        // permission.
        setFabMenu()

            val menuHost: MenuHost = requireActivity()
            // Tying the provider to viewLifecycleOwner at RESUMED adds the menu items only while
            // the fragment is resumed and removes them when the view is destroyed.
            menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if(lastParentGUID.isNotEmpty()) {
            ((activity) as MainActivity).supportActionBar?.apply {
                // The title is the description of the folder record lastParentGUID points to; if
                // the controller finds no record, the title becomes null.
                val media = MediaController.sharedInstance().find(lastParentGUID)
                title = media?.description
            }
            // A folder level lists the children of lastParentGUID; the top level lists all media
            // for the entity.
            getByParentMediaFiles(lastParentGUID)
        } else {
            loadData()
            ((requireActivity()) as MainActivity).supportActionBar?.setTitle(getString(R.string.Media))
        }

        // Forces onCreateMenu to run again, so the menu reflects the state set up above.
        requireActivity().invalidateOptionsMenu()
    }

    //----- View Management -----/
    private fun setFabMenu(){
        // Without create permission the whole FAB is hidden, and the block below adds no buttons
        // under the same check.
        binding?.fab?.isVisible = hasPermissionToCreateMedia()

        binding?.fab?.setClosedOnTouchOutside(true)
        // Clears existing buttons first, so calling setFabMenu again does not stack duplicates.
        binding?.fab?.removeAllMenuButtons()

        if(hasPermissionToCreateMedia()){
            val fab1 = FloatingActionButtonExtension(requireContext())
            fab1.addIcon(getString(R.string.text_capture_from_camera), R.drawable.camera_add_icon)
            // Debounced to ignore rapid repeat taps. The menu is closed without animation once the
            // camera flow starts.
            fab1.setOnClickListenerWithDebounce(clickListener = {
                takePhotoFromCamera()
                binding?.fab?.close(false)
            })

            binding?.fab?.addMenuButton(fab1)

            val fab2 = FloatingActionButtonExtension(requireContext())
            fab2.addIcon(getString(R.string.text_select_from_gallery), R.drawable.image_add_icon)
            fab2.setOnClickListenerWithDebounce(clickListener = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val pickVisualMedia = Intent(MediaStore.ACTION_PICK_IMAGES)
                    pickVisualMedia.type = "image/*"
                    resultImageFromGalleryLauncher.launch(pickVisualMedia)
                } else {
                    choosePhotoFromGallery()
                }
                binding?.fab?.close(false)
            })

            binding?.fab?.addMenuButton(fab2)

            val fab3 = FloatingActionButtonExtension(requireContext())
            fab3.addIcon(getString(R.string.Add_folder), R.drawable.add_folder_icon)
            // Opens the folder-name dialog; the folder is created inside the current level.
            fab3.setOnClickListenerWithDebounce(clickListener = {
                addFolder()
                binding?.fab?.close(false)
            })

            binding?.fab?.addMenuButton(fab3)
        }
    }

    //----- Medias -----/
    private fun didSelectMedia(mediaFile: Media){
        // Outside selection mode the branch order decides what a tap does: folders open a new
        // level; non-local items are treated as web links; local items are handled by flag, where
        // notDownloaded starts a download, uploadPending shows a choice dialog, and any other flag
        // opens the file from disk. In selection mode the tap toggles the item instead.
        if(!selecting){
            if(mediaFile.isFolder){
                // The new instance gets the folder's GUID as lastParentGUID and copies entity,
                // sortBy and the record fields, so the child level keeps the same sort order and
                // permission checks.
                path.add(mediaFile.parent)
                (activity as MainActivity).replaceFragment(
                    MediaFrg(
                        entity,
                        entityGUID,
                        mediaFile.mediaGUID,
                        sortBy,
                        account,
                        product,
                        lead,
                        opportunity,
                        case,
                        contact,
                        suspect,
                        task
                    ),
                    true
                )
            } else if(!mediaFile.isLocal) {
                // For non-local items the route is the link itself; any exception while opening it
                // becomes an error toast.
                try {
                    GeneralUtils.openWebURL(requireContext(), mediaFile.route)
                } catch (e: Exception) {
                    CustomToast.make(requireContext(), getString(R.string.Can_not_open_this_link_check_if_the_link_is_correct), isError = true)
                }
            } else if(mediaFile.flag == LocalFlagMedia.notDownloaded){
                // An empty route means there is nothing to fetch, so the user is told to
                // synchronize.
                if(mediaFile.route.isNotEmpty()){
                    // A batch of one sends the download callback down its single-item branch, so a
                    // failure is reported with a toast.
                    totalElements = 1
                    descarregats = 0
                    download(mediaFile)
                } else {
                    CustomToast.make(requireContext(), getString(R.string.Problem_You_cant_download_this_document_try_to_synchronize), isError = true)
                }
            } else if(mediaFile.flag == LocalFlagMedia.uploadPending){
                val alert = CustomAlertDialog(requireContext())
                alert.setTitle(getString(R.string.Oops))
                alert.setMessage(getString(R.string.not_uploaded_media_alert_message))
                alert.cancelButton(getString(R.string.Cancel)) { }
                alert.negativeButton(getString(R.string.Upload), textColor = R.color.colorPrimary) {
                    // Upload builds a payload with updateMedia and pushes it with POST; the
                    // current level is reloaded once the push callback arrives. The Open button
                    // opens the local copy instead of uploading.
                    val payload = MediaController.sharedInstance().updateMedia(mediaFile)
                    SyncOnDemandController.push(payload, SyncItem.medias, HTTPMethod.post) { _, _ ->
                        if(lastParentGUID.isNotEmpty()){
                            getByParentMediaFiles(lastParentGUID)
                        } else {
                            loadData()
                        }
                    }
                }
                alert.positiveButton(getString(R.string.Open)) { openFile(mediaFile) }
                alert.show()
            }
            else {
                openFile(mediaFile)
            }
        } else {
            // The new count is computed from the flag before it is flipped. With two items
            // selected, tapping one of them gives 1 and stays in selection mode; tapping the last
            // selected item gives 0, and toNormalState clears every flag.
            elementsSelected = if(mediaFile.isSelectedList){ elementsSelected - 1 } else { elementsSelected + 1 }
            if(elementsSelected <= 0){
                toNormalState()
            } else {
                adapter.notifyDataSetChanged()
                // Flipping the flag and invalidating the menu updates the "n selected" title and
                // which actions are visible.
                mediaFile.isSelectedList = !mediaFile.isSelectedList
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    /**
     * Builds a content URI for the local file through FileProvider, guesses the MIME type from
     * that URI's file name, and grants the receiving app read access. guessContentTypeFromName
     * returns null for unknown extensions, in which case the intent carries no type. If no
     * activity can handle the intent, an error toast is shown.
     */
    private fun openFile(mediaFile: Media){
        val photoURI = FileProvider.getUriForFile(
            requireContext(),
            "net.alvedor.repcamp.fileprovider",
            getFile(mediaFile))
        var type = URLConnection.guessContentTypeFromName(photoURI.toString())
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(photoURI.toString())
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(photoURI, type)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            startActivity(intent)
        }catch (e: Exception) {
            CustomToast.make(requireContext(), getString(R.string.Couldnt_open_file), isError = true)
        }
    }

    private fun getFile(mediaFile: Media): File {
        // The local path is the entity's base folder, then the parent-folder path from
        // MediaRepository, then "description.extension". For an account item with description
        // "Invoice" and extension "pdf", the result is the account docs path for its entityGUID,
        // plus the parents path, plus "Invoice.pdf". Because the file name comes from description,
        // renaming must also move the file on disk, which renameFile does. This local path shadows
        // the path field.
        val path = MediaRepository.findParentsPath(mediaFile.mediaGUID)
        val physicalFile = "${mediaFile.description}.${mediaFile.extension}"

        // The item's own entity and entityGUID are used, not the fragment's. Company and any
        // unlisted entity share the general media folder.
        val completePath = when(mediaFile.entity){
            Entity.company ->{

                FilesAndMedia.getGeneralMediaPath() + path
            }
            Entity.product -> FilesAndMedia.getProductsDocsPath(mediaFile.entityGUID) + path
            Entity.account -> FilesAndMedia.getAccountDocsPath(mediaFile.entityGUID) + path
            Entity.contact -> FilesAndMedia.getContactDocsPath(mediaFile.entityGUID) + path
            Entity.lead -> FilesAndMedia.getLeadsDocsPath(mediaFile.entityGUID) + path
            Entity.suspect -> FilesAndMedia.getSuspectsDocspath(mediaFile.entityGUID) + path
            Entity.opportunity -> FilesAndMedia.getOpportunitiesDocsPath(mediaFile.entityGUID) + path
            Entity.caseEntity -> FilesAndMedia.getCasesDocsPath(mediaFile.entityGUID) + path
            Entity.task -> FilesAndMedia.getTaskDocsPath(mediaFile.entityGUID) + path
            else ->{
                FilesAndMedia.getGeneralMediaPath() + path
            }
        }

        return File(completePath + physicalFile)
    }

    /**
     * Public entry point for refreshing a folder level; every folder reload in this class goes
     * through it.
     */
    fun getByParentMediaFiles(parentGUID: String){
        loadChildren(parentGUID)
    }

    //----- Upload & Download & Remove -----/
    private fun download(mediaFile: Media){
        // Marks the matching item as loading so the adapter can show progress. The flag is not
        // cleared here; the reload in the callback replaces the list.
        for(item in mediaFiles){
            if(item.mediaGUID == mediaFile.mediaGUID){
                item.isLoading = true
                adapter.notifyDataSetChanged()
            }
        }

        // Every download reload refreshes the current level. Counting only applies to batches: with
        // totalElements above 1, failures are not shown and totalElements goes back to 0 once
        // descarregats reaches it. With a batch of 1, a failure shows a toast.
        val didSuccess: (Boolean, String) -> Unit = { boolean, error ->
            if(lastParentGUID.isNotEmpty()){
                getByParentMediaFiles(lastParentGUID)
            } else {
                loadData()
            }
            if(totalElements > 1){
                descarregats++
                if(descarregats >= totalElements){
                    totalElements = 0
                }
            } else {
                if(!boolean){
                    CustomToast.make(requireContext(), getString(R.string.Media_couldnt_be_downloaded_please_try_again_later), Toast.LENGTH_LONG)
                }
            }
        }

        // MediaFrgHandleDownloadStatus flags the file as downloaded (or drops a failed one) before
        // the reload.
        HttpController.getFileOnDemand(mediaFile) { status, message ->
            MediaFrgHandleDownloadStatus(mediaFile, this).invoke(status, message)
            // Any status other than finished counts as a failure, which triggers the toast for a
            // batch of one.
            didSuccess(status == FileOnDemandDownloadStatus.finished, message)
        }
    }

    /**
     * Collects the selected items. A permanent delete takes every selected item, while freeing
     * space takes only downloaded ones and silently skips the rest. Then zero items gives a toast
     * and leaves selection mode, one item goes to deleteSingleMedia with its own wording, and more
     * than one shows a confirmation dialog built here.
     */
    private fun deleteMedia(permanently: Boolean = false){
        if(selecting){
            val deletedFiles = arrayListOf<Media>()

            for(item in mediaFiles){
                if(item.isSelectedList){
                    if(permanently){
                        deletedFiles.add(item)
                    } else {
                        if(item.flag == LocalFlagMedia.downloaded){
                            deletedFiles.add(item)
                        }
                    }
                }
            }

            // The count is taken after filtering. For example, three selected items of which one
            // is downloaded, with permanently false, give size 1 and go to the single-item dialog.
            when(deletedFiles.size){
                0 ->{
                    CustomToast.make(requireContext(), getString(R.string.No_items_selected), Toast.LENGTH_LONG)
                    toNormalState()
                }
                1 ->{
                    deleteSingleMedia(deletedFiles.first(), permanently)
                }
                else ->{
                    val title = if(permanently){
                        getString(R.string.Do_you_want_to_remove_it_from_server)
                    } else {
                        getString(R.string.Do_you_want_to_free_up_space)
                    }
                    val message = if(permanently){
                        getString(R.string.The_documents_are_going_to_be_deleted_from_the_server_You_wont_be_able_to_download_it_again)
                    } else {
                        getString(R.string.The_documents_are_going_to_be_deleted_locally_not_from_the_server_You_will_be_able_to_download_it_again)
                    }
                    val builder = CustomAlertDialog(requireContext())
                    builder.setTitle(title)
                    builder.setMessage(message)
                    builder.cancelButton(getString(R.string.Cancel)) { }
                    val buttonTitle = if(permanently){
                        getString(R.string.Remove)
                    } else {
                        getString(R.string.Free_up_space)
                    }
                    val buttonColor = if(permanently){
                        R.color.dynamicRed
                    } else {
                        R.color.colorPrimary
                    }
                    builder.negativeButton(buttonTitle, textColor = buttonColor) {
                        val progress = LoadingDialog(requireContext())
                        progress.startLoadingDialog()
                        // removeMedia gets the whole batch and the permanent flag; the loading
                        // dialog is dismissed and the level reloaded in its callback, while the
                        // toast below is shown as soon as the button is pressed.
                        MediaController.sharedInstance().removeMedia(deletedFiles, permanently) {
                            progress.dismissDialog()
                            if(lastParentGUID.isNotEmpty()){
                                getByParentMediaFiles(lastParentGUID)
                            } else {
                                loadData()
                            }
                        }

                        CustomToast.make(requireContext(), if(permanently){getString(R.string.All_media_deleted)}else{getString(R.string.Memory_cleaned)}, Toast.LENGTH_LONG)
                    }

                    builder.show()
                }
            }
        }

        // This runs on every path right after the dialog is shown, without waiting for the user's
        // answer: the level is reloaded and selection is cleared. The dialog's own callback
        // reloads again after removal.
        if(lastParentGUID.isNotEmpty()){
            getByParentMediaFiles(lastParentGUID)
        } else {
            loadData()
        }
        toNormalState()
    }

    /**
     * Texts depend on the item. When not deleting permanently, a non-local item gets link-removal
     * wording and a local one gets free-up-space wording. When deleting permanently, an item still
     * pending upload gets a warning that its unsent file will be lost.
     */
    private fun deleteSingleMedia(mediaToRemove: Media, permanently: Boolean){
        val title = if(permanently){
            getString(R.string.Do_you_want_to_remove_it_from_server)
        } else  {
            if(!mediaToRemove.isLocal){
                getString(R.string.Remove_link)
            } else {
                getString(R.string.Do_you_want_to_free_up_space)
            }
        }
        val message = if(permanently){
            if(mediaToRemove.flag == LocalFlagMedia.uploadPending){
                getString(R.string.The_documents_are_going_to_be_deleted_permanently_because_upload_is_pending)
            } else {
                getString(R.string.The_documents_are_going_to_be_deleted_from_the_server_You_wont_be_able_to_download_it_again)
            }
        } else {
            if(!mediaToRemove.isLocal){
                getString(R.string.Just_gonna_delete_the_link)
            } else {
                getString(R.string.The_documents_are_going_to_be_deleted_locally_not_from_the_server_You_will_be_able_to_download_it_again)
            }
        }

        val builder = CustomAlertDialog(requireContext())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.cancelButton(getString(R.string.Cancel)) { }
        val buttonTitle = if(permanently){
            getString(R.string.Remove)
        } else {
            getString(R.string.Free_up_space)
        }
        val buttonColor = if(permanently){
            R.color.dynamicRed
        } else {
            R.color.colorPrimary
        }
        // As in the batch case, the negative button is the confirming action; its label and color
        // switch between Remove in red and Free up space in the primary color.
        builder.negativeButton(buttonTitle, textColor = buttonColor) {
            val progress = LoadingDialog(requireContext())
            progress.startLoadingDialog()
            MediaController.sharedInstance().removeMedia(arrayListOf(mediaToRemove), permanently) {
                progress.dismissDialog()
                if(lastParentGUID.isNotEmpty()){
                    getByParentMediaFiles(lastParentGUID)
                } else {
                    loadData()
                }
            }

            CustomToast.make(requireContext(), if(permanently){getString(R.string.All_media_deleted)}else{getString(R.string.Memory_cleaned)}, Toast.LENGTH_LONG)
        }

        builder.show()
    }

    //----- Rename -----/
    private fun renameImage(serverGUID: String?, shouldShowOldName: Boolean) {
        val renameFileBuilder = CustomAlertDialog(requireContext())
        renameFileBuilder.setTitle((getString(R.string.Rename)))
        renameFileBuilder.showInput(false)
        renameFileBuilder.setCancelable(false)

        if(shouldShowOldName) {
            if(serverGUID != null){
                MediaController.sharedInstance().find(serverGUID)?.let {
                    renameFileBuilder.input.setText(it.description)
                }
            }
        }

        // Only the ACTION_DOWN of Enter is consumed, so the key's release does not fire a second
        // rename. Every other key returns false and typing works normally.
        renameFileBuilder.input.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        renameFile(serverGUID, renameFileBuilder.input.text.toString(), shouldShowOldName)
                        renameFileBuilder.dismiss()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        renameFileBuilder.cancelButton(getString(R.string.Cancel)) { }
        renameFileBuilder.positiveButton(getString(R.string.Ok)) {
            renameFile(serverGUID, renameFileBuilder.input.text.toString(), shouldShowOldName)
            renameFileBuilder.dismiss()
        }
        renameFileBuilder.show()
    }

    /**
     * Validates the new name, renames the file on disk, then patches the server record. An empty
     * or duplicate name reopens the dialog with an error toast so the user can retry. The
     * duplicate check is case-insensitive against every description on this level, the item itself
     * included, so renaming "Report" to "report", or keeping the same name, is rejected.
     */
    fun renameFile(serverGUID: String?, fileName: String, shouldShowOldName: Boolean){
        var didSucceed = false
        adapter.items

        if (fileName.isNotEmpty()) {
            if(serverGUID != null){
                if (mediaFiles.any { it.description.equals(fileName, true) }) {
                    renameImage(serverGUID, shouldShowOldName)
                    CustomToast.make(requireContext(), getString(R.string.File_already_exists), isError = true)
                } else {
                    MediaController.sharedInstance().find(serverGUID)?.let {
                        // basePath is taken before description changes and newPath after, because
                        // getMediaPath derives the file name from description; swapping these
                        // lines would make both paths equal.
                        val basePath = FilesAndMedia.getMediaPath(it)
                        it.description = fileName
                        val newPath = FilesAndMedia.getMediaPath(it)

                        if(basePath != null && newPath != null){
                            if(basePath.path.isNotEmpty() && newPath.path.isNotEmpty()){
                                // The server is patched only when the file was actually moved on
                                // disk, and the level reloads when the push callback arrives.
                                didSucceed = FilesAndMedia.renameFile(basePath.path, newPath.path)
                                if(didSucceed){
                                    val payload = MediaController.sharedInstance().updateMedia(it)
                                    SyncOnDemandController.push(payload, SyncItem.medias, HTTPMethod.patch) { data, error ->
                                        if(lastParentGUID.isNotEmpty()){
                                            getByParentMediaFiles(lastParentGUID)
                                        } else {
                                            loadData()
                                        }
                                    }
                                } else {
                                    CustomToast.make(requireContext(), getString(R.string.File_not_found), isError = true)
                                }
                            }
                        }
                    } ?: run {
                        // The controller has no record for this GUID.
                        CustomToast.make(
                            requireContext(), getString(R.string.File_not_found),
                            isError = true
                        )

                    }
                }
            } else {
                // Without a GUID there is no record to rename.
                CustomToast.make(requireContext(), getString(R.string.File_not_found), isError = true)
            }
        } else {
            renameImage(serverGUID, shouldShowOldName)
            CustomToast.make(requireContext(), getString(R.string.File_name_cant_be_empty), isError = true)

        }
    }

    //----- Share -----/
    private fun shareMultiple(uris: ArrayList<File>){
        if(uris.isNotEmpty()){
            val uriList = arrayListOf<Uri>()
            for(item in uris){
                uriList.add(
                    FileProvider.getUriForFile(
                        requireContext(),
                        "net.alvedor.repcamp.fileprovider",
                        item)
                )
            }
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND_MULTIPLE
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.Choose_opener)))
        } else {
            CustomToast.make(requireContext(), getString(R.string.No_items_selected), Toast.LENGTH_LONG)
        }
    }

    //----- Estats -----/
    fun toNormalState(){
        val activity = requireActivity() as MainActivity
        activity.supportActionBar?.apply {
            title = if(lastParentGUID.isNotEmpty()){
                MediaController.sharedInstance().find(lastParentGUID)?.description
            } else {
                getString(R.string.Media)
            }
        }

        selecting = false
        // Pairs with the true set in onItemLongClickListener.
        MainActivity.stopFromGoingBack = false
        elementsSelected = 0
        for(item in mediaFiles){
            item.isSelectedList = false
        }
        adapter.notifyDataSetChanged()
        requireActivity().invalidateOptionsMenu()
    }

    //----- Menu -----/
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true)

        val activity = activity as MainActivity
        activity.setMenuButtonAsBackButton(entity != Entity.company)

        menuInflater.inflate(R.menu.media_menu, menu)

        //Title
        if(selecting){
            // Singular text for exactly one selected item, plural otherwise.
            if(mediaFiles.count { it.isSelectedList } == 1){
                (activity as MainActivity).supportActionBar?.apply {
                    title = "${mediaFiles.count { it.isSelectedList }} ${getString(R.string.Document_selected)}"
                }
            } else {
                (activity as MainActivity).supportActionBar?.apply {
                    title = "${mediaFiles.count { it.isSelectedList }} ${getString(R.string.Documents_selected)}"
                }
            }
        }

        //Search View
        val searchItem = menu.findItem(R.id.search_view)
        val actionView = searchItem.actionView as SearchView
        searchView = actionView.also {
            it.setOnQueryTextListener(this)
        }
        // Search and sort are hidden while selecting.
        searchItem.isVisible = !selecting

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                // Returning true lets the search view expand; collapse is allowed the same way.
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
        //Ordenar
        val ordenarItem = menu.findItem(R.id.sort)
        (ordenarItem.actionView as? FrameLayout)?.let { calendarMenuItemView ->
            calendarMenuItemView.setOnClickListenerWithDebounce {
                showPopupMenu(calendarMenuItemView)
            }
        }
        ordenarItem.isVisible = !selecting
        //Compartir
        val compartirItem = menu.findItem(R.id.share)
        compartirItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        // Share and free-up-space appear only if no selected item is a folder or not downloaded.
        // Selecting one downloaded file and one folder hides both.
        compartirItem.isVisible = if(selecting) { !mediaFiles.any { it.isSelectedList && (it.isFolder || it.flag == LocalFlagMedia.notDownloaded) } } else { false }

        //Esborrar local
        val esborrarItem = menu.findItem(R.id.delete_locally)
        esborrarItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        esborrarItem.isVisible = if(selecting) { !mediaFiles.any { it.isSelectedList && (it.isFolder || it.flag == LocalFlagMedia.notDownloaded) } } else { false }

        //Esborrar server
        val esborrarServidorItem = menu.findItem(R.id.delete_permanently)
        esborrarServidorItem.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        esborrarServidorItem.setTitleColor(requireContext(), R.color.dynamicRed)
        // Permanent delete shows for any selection, gated only by the entity's delete permission.
        esborrarServidorItem.isVisible = selecting && hasPermissionToDeleteMedia()

        //Renombrar
        val renombrarItem = menu.findItem(R.id.rename)
        renombrarItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        // Rename needs edit permission and exactly one selected item; the rename handler relies on
        // at least one being selected.
        renombrarItem.isVisible = selecting && hasPermissionToEditMedia() && mediaFiles.count { it.isSelectedList } == 1

        // On nested or entity views, the navigation icon becomes a back arrow that pops the back
        // stack. The selection block below runs afterwards and replaces it with a close icon that
        // leaves selection mode, so the order of these two blocks matters.
        if (lastParentGUID.isNotEmpty() || entity != Entity.company){
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.setNavigationIcon(R.drawable.left_icon)
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon?.setTint(this.resources.getColor(R.color.fontColor, requireContext().theme))
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.setNavigationOnClickListener {
                this.parentFragmentManager.popBackStack()
            }
        }
        if(selecting){
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.setNavigationIcon(R.drawable.close_icon)
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon?.setTint(this.resources.getColor(R.color.fontColor, requireContext().theme))
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.setNavigationOnClickListener {
                toNormalState()
            }
        }
    }

    /**
     * Returns true for the four handled ids and false for any other, leaving those to other
     * handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.share -> {
                val toShare = arrayListOf<File>()
                for(item in mediaFiles){
                    // Only downloaded items are shared, since getFile builds a path for files that
                    // exist locally.
                    if(item.isSelectedList && item.flag == LocalFlagMedia.downloaded){
                        toShare.add(getFile(item))
                    }
                }
                shareMultiple(toShare)
            }
            R.id.delete_locally -> { deleteMedia() }
            R.id.delete_permanently -> { deleteMedia(true) }
            R.id.rename -> {
                // first throws if nothing is selected; the rename item is visible only when
                // exactly one item is.
                val media = mediaFiles.first { it.isSelectedList }
                renameImage(media.mediaGUID, true)
            }
            else -> return false
        }
        return true
    }

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. A grant retries choosePhotoFromGallery, which now passes its
     * check; a denial shows a dialog pointing the user to the system settings.
     */
    private val requestReadExternalStoragePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){ isGranted: Boolean ->
        if (isGranted) {
            choosePhotoFromGallery()
        } else {
            GeneralUtils.permitManuallyDialog(requireContext(), getString(R.string.Read_external_storage_permission_denied_message))
        }
    }

    /**
     * Handles both picker routes. Only RESULT_OK with data is processed, and a cancel does
     * nothing. The chosen URI is decoded to a bitmap, uploaded through saveImage and the level
     * reloaded; an IOException while decoding gives an error toast.
     */
    private var resultImageFromGalleryLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()){ result: ActivityResult ->
        if(result.resultCode == Activity.RESULT_OK){
            if(result.data != null){
                val selectedImage = result.data!!.data
                try {
                    cardImage = GeneralUtils.getCapturedImage(requireContext().contentResolver, selectedImage)
                    saveImage(cardImage)
                    if(lastParentGUID.isNotEmpty()){
                        getByParentMediaFiles(lastParentGUID)
                    } else {
                        loadData()
                    }
                    CustomToast.make(requireContext(), getString(R.string.toast_image_success))
                } catch (e: IOException) {
                    e.printStackTrace()
                    CustomToast.make(requireContext(), getString(R.string.toast_error_image), isError = true)
                }
            }
        }
    }

    /**
     * Only the active sort key gets an arrow icon and the primary color; the others use fontColor
     * without an icon. Tapping a key switches to its descending order unless that order is already
     * active, in which case it switches to ascending. From nameAsc, tapping name gives nameDesc
     * and tapping again gives nameAsc; from dateAsc, tapping name gives nameDesc.
     */
    private fun showPopupMenu(view: android.view.View) {
        val popupMenuWrapper = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        var nameIcon : Int? = null
        var dateIcon : Int? = null
        var extIcon : Int? = null

        when(sortBy){
            SortByMediaType.nameDesc -> {
                nameIcon = R.drawable.up_icon
            }
            SortByMediaType.nameAsc -> {
                nameIcon = R.drawable.down_icon
            }
            SortByMediaType.dateDesc -> {
                dateIcon = R.drawable.up_icon
            }
            SortByMediaType.dateAsc -> {
                dateIcon = R.drawable.down_icon
            }
            SortByMediaType.extDesc -> {
                extIcon = R.drawable.up_icon
            }
            SortByMediaType.extAsc -> {
                extIcon = R.drawable.down_icon
            }
        }

        // The popup starts from an empty menu; the three items are added with ids 0, 1 and 2 and
        // looked up again by those same ids.
        popupMenuWrapper.menuInflater.inflate(R.menu.empty_toolbar, popupMenuWrapper.menu)

        //Sort by Name
        popupMenuWrapper.menu.add(0, 0, 0, getString(R.string.Sort_by_name))
        val nameMenu = popupMenuWrapper.menu.findItem(0)
        val nameColor: Int = if(nameIcon != null){
            R.color.colorPrimary
        } else {
            R.color.fontColor
        }
        nameMenu.setTitleColor(requireContext(), nameColor)

        if(nameIcon != null) {
            nameMenu.icon = ContextCompat.getDrawable(requireContext(), nameIcon)
            nameMenu.icon?.setTint(ContextCompat.getColor(requireContext(), nameColor))
        }
        nameMenu.setOnMenuItemClickListener {
            if(sortBy == SortByMediaType.nameDesc){
                sortBy(SortByMediaType.nameAsc)
            } else {
                sortBy(SortByMediaType.nameDesc)
            }
            true
        }

        //Sort by Date
        popupMenuWrapper.menu.add(0, 1, 0, getString(R.string.Sort_by_date))
        val dateMenu = popupMenuWrapper.menu.findItem(1)
        val dateColor: Int = if(dateIcon != null){
            R.color.colorPrimary
        } else {
            R.color.fontColor
        }
        dateMenu.setTitleColor(requireContext(), dateColor)

        if(dateIcon != null) {
            dateMenu.icon = ContextCompat.getDrawable(requireContext(), dateIcon)
            dateMenu.icon?.setTint(ContextCompat.getColor(requireContext(), dateColor))
        }
        dateMenu.setOnMenuItemClickListener {
            if(sortBy == SortByMediaType.dateDesc){
                sortBy(SortByMediaType.dateAsc)
            } else {
                sortBy(SortByMediaType.dateDesc)
            }
            true
        }

        //Sort by Extension
        popupMenuWrapper.menu.add(0, 2, 0, getString(R.string.Sort_by_ext))
        val extMenu = popupMenuWrapper.menu.findItem(2)
        val extColor: Int = if(extIcon != null){
            R.color.colorPrimary
        } else {
            R.color.fontColor
        }
        extMenu.setTitleColor(requireContext(), extColor)

        if(extIcon != null) {
            extMenu.icon = ContextCompat.getDrawable(requireContext(), extIcon)
            extMenu.icon?.setTint(ContextCompat.getColor(requireContext(), extColor))
        }
        extMenu.setOnMenuItemClickListener {
            if(sortBy == SortByMediaType.extDesc){
                sortBy(SortByMediaType.extAsc)
            } else {
                sortBy(SortByMediaType.extDesc)
            }
            true
        }

        popupMenuWrapper.show()
    }

    /**
     * Stores the new order and reloads the current level. Subfolders opened later inherit it
     * through the constructor.
     */
    private fun sortBy(sort: SortByMediaType){
        sortBy = sort
        if(lastParentGUID.isNotEmpty()){
            getByParentMediaFiles(lastParentGUID)
        } else {
            loadData()
        }
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Same input dialog pattern as renameImage: Enter or Create passes the text to
     * renameFileAfterAdd and dismisses.
     */
    private fun addFolder(){
        val addFolderBuilder = CustomAlertDialog(requireContext())
        addFolderBuilder.setTitle((getString(R.string.Folder_name)))
        addFolderBuilder.showInput(false)

        addFolderBuilder.input.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        renameFileAfterAdd(addFolderBuilder.input.text.toString())
                        addFolderBuilder.dismiss()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        addFolderBuilder.cancelButton(getString(R.string.Cancel)) { }
        addFolderBuilder.positiveButton(getString(R.string.Create)) {
            renameFileAfterAdd(addFolderBuilder.input.text.toString())
            addFolderBuilder.dismiss()
        }
        addFolderBuilder.show()
    }

    /**
     * Creates a folder. Empty names and case-insensitive duplicates among this level's items,
     * files included, are rejected with a toast. Otherwise a loading dialog is shown while the
     * controller saves the folder under lastParentGUID (empty at the top level) for this entity
     * and pushes it to the server; the level reloads in the callback.
     */
    fun renameFileAfterAdd(fileName: String) {
        if (fileName.isNotEmpty()) {
            if (!mediaFiles.any { it.description.equals(fileName, true) }) {
                val progress = LoadingDialog(requireContext())
                progress.startLoadingDialog(true)
                MediaController.sharedInstance().saveFolderAndPushToServer(fileName, entity, entityGUID, lastParentGUID){
                    progress.dismissDialog()
                    if(lastParentGUID.isNotEmpty()){
                        getByParentMediaFiles(lastParentGUID)
                    } else {
                        loadData()
                    }
                }
            } else {
                CustomToast.make(requireContext(), getString(R.string.Folder_already_exists), isError = true)
            }
        } else {
            CustomToast.make(requireContext(), getString(R.string.Folder_name_cant_be_empty), isError = true)
        }
    }

//----- Images -----
    var resultCameraLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // The camera wrote the full-size image to currentPhotoPath through EXTRA_OUTPUT,
                // so the result intent is not read; the bitmap is decoded from that file with
                // sampling and rotation handling.
                cardImage = BitmapUtils.handleSamplingAndRotationBitmap(requireContext(), Uri.fromFile(File(currentPhotoPath)))
                saveImage(cardImage)
                if(lastParentGUID.isNotEmpty()){
                    getByParentMediaFiles(lastParentGUID)
                } else {
                    loadData()
                }
                CustomToast.make(requireContext(), getString(R.string.toast_image_success))
            } catch (e: IOException) {
                e.printStackTrace()
                CustomToast.make(requireContext(), getString(R.string.toast_error_image), isError = true)
            }
        }
    }

    /**
     * Asks for READ_MEDIA_IMAGES on API 33 and above and READ_EXTERNAL_STORAGE below. When it is
     * missing, the request launcher's grant callback calls this method again; when it is granted,
     * the legacy gallery picker is launched.
     */
    private fun choosePhotoFromGallery() {
        val readImagesPermission = requireActivity().checkSelfPermission(if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){READ_MEDIA_IMAGES}else{READ_EXTERNAL_STORAGE})

        if (readImagesPermission != PackageManager.PERMISSION_GRANTED) {
            requestReadExternalStoragePermissionLauncher.launch(if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){READ_MEDIA_IMAGES}else{READ_EXTERNAL_STORAGE})
        } else {
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryIntent.type = "image/*"
            resultImageFromGalleryLauncher.launch(galleryIntent)
        }
    }

    private fun takePhotoFromCamera() {
        // Same check-then-request pattern for CAMERA; a grant comes back through
        // requestCameraPermissionLauncher, which calls this method again.
        val cameraPermission = requireActivity().checkSelfPermission(CAMERA)

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermissionLauncher.launch(CAMERA)
        } else {
            dispatchTakePictureIntent()
        }
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If no camera app resolves, or the temp file cannot be created, nothing is launched and
        // nothing is shown.
        takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
            val photoFile: File? = try {
                createImageFile()
            }catch (e: IOException) { null }
            photoFile?.also {
                val photoURI: Uri = FileProvider.getUriForFile(
                    requireContext(),
                    "net.alvedor.repcamp.fileprovider",
                    it)
                // The camera writes into the app's file through this content URI, and
                // resultCameraLauncher later reads the same file by path.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                resultCameraLauncher.launch(takePictureIntent)
            }
        }
    }

    /**
     * Like the gallery launcher, registered at construction time; a denial shows a dialog pointing
     * to the system settings.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){ isGranted: Boolean ->
        if (isGranted) {
            takePhotoFromCamera()
        } else {
            GeneralUtils.permitManuallyDialog(requireContext(), getString(R.string.Camera_permission_denied_message))
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val currentPattern = DateFormat.yyyyMMddHHmmssFormat
        // The timestamp becomes the file name prefix.
        val timestamp = Date().dateToString(currentPattern.format, TimeZoneType.local)

        val imageFileName = "JPEG_" + timestamp + "_"
        val storageDir: File? = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile appends a unique random part to the prefix, so two captures in the same
        // second do not collide. The directory is the app's own Pictures folder on external
        // storage; if that is null, createTempFile falls back to the system temp directory.
        return File.createTempFile(imageFileName, ".jpg", storageDir).apply {
            currentPhotoPath = absolutePath
        }
    }

    private fun saveImage(bitmap: Bitmap?) {
        if (bitmap != null) {

            // A null bitmap is ignored. A successful upload opens the rename dialog for the newly
            // inserted GUID without a prefilled name and reloads the level; a failed one shows a
            // long error toast.
            MediaController.sharedInstance().saveMediaAndPushToServer(cardImage!!, entity, entityGUID, lastParentGUID) { isUploaded, insertedGUID ->
                if(isUploaded) {
                    renameImage(insertedGUID, false)
                    if(lastParentGUID.isNotEmpty()){
                        getByParentMediaFiles(lastParentGUID)
                    } else {
                        loadData()
                    }
                } else {
                    CustomToast.make(requireContext(), getString(R.string.Couldnt_upload_image), Toast.LENGTH_LONG, isError = true)
                }
            }
        }
    }

    /**
     * Top-level reload. It queries by search text, entity, entityGUID and sort order, then builds
     * a new adapter around the fresh list, so any selection flags held by the old list are
     * dropped.
     */
    fun loadData() {
        mediaFiles = MediaController.sharedInstance().getMediaItems(searchText, entity, entityGUID, sortBy = sortBy)

        adapter = MediaArrayAdapter(requireContext(), mediaFiles, this)
        binding?.mediaGrid?.adapter = adapter
        // The grid's empty view is attached only while the fragment has a view.
        if(view != null){
            binding?.mediaGrid?.emptyView = binding?.emptyView
        }

        // Called on every reload, so the empty texts follow the current search text.
        setEmptyView(searchText)
    }

    //----- OnItemClickEvents -----/
    override fun onItemClickListener(view: android.view.View, position: Int) {
        // The position indexes mediaFiles directly, which matches because the adapter wraps the
        // same list.
        didSelectMedia(mediaFiles[position])
    }

    override fun onItemLongClickListener(view: android.view.View, position: Int) {
        super.onItemLongClickListener(view, position)

        // Enters selection mode and selects the pressed item; this flag blocks back navigation
        // until toNormalState clears it.
        MainActivity.stopFromGoingBack = true
        selecting = true
        mediaFiles[position].isSelectedList = true

        elementsSelected += 1
        adapter.notifyDataSetChanged()

        // The menu is rebuilt to show the selection actions and the count title.
        requireActivity().invalidateOptionsMenu()
    }

    //----- Empty View -----/
    private fun setEmptyView(searchValue: String = "") {
        // With a search active, the empty state says nothing matches and shows a Clear search
        // button that collapses the toolbar's expanded action view, the search field. Without a
        // search it shows the generic "no media" text and hides the button.
        if (searchValue.isNotEmpty()) {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_media))
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = String.format(getString(R.string.There_are_no_xxx_matching_your_search_criteria), getString(R.string.Media).lowercase(Locale.ROOT))
            binding?.emptyButtonTitle?.isVisible = true
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                ((requireActivity()) as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }

        } else {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_media))
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.Theres_no_dispoible_media)
            binding?.emptyButtonTitle?.isVisible = false
        }
    }

    private fun loadChildren(parentGUID: String){
        // Same steps as loadData, but the list is the children of the given folder, filtered by
        // the search text and sorted.
        mediaFiles = MediaController.sharedInstance().findChildsFrom(searchText, parentGUID, sortBy)

        adapter = MediaArrayAdapter(requireContext(), mediaFiles, this)
        binding?.mediaGrid?.adapter = adapter
        if(view != null){
            binding?.mediaGrid?.emptyView = binding?.emptyView
        }


        setEmptyView(searchText)
    }

//----- Permissions -----/
    private fun hasPermissionToCreateMedia(): Boolean{
        // Maps the fragment's entity to its create permission. For tasks, a task of type task uses
        // the task permission and any other type the appointment permission; no task object gives
        // false. Suspect maps to Campaign_View, and unlisted entities give false. The edit and
        // delete checks below follow the same mapping.
        return  when(entity){
            Entity.company -> { LoginController.sharedInstance().hasPermissions(Permission.Media_Create) }
            Entity.account -> { LoginController.sharedInstance().hasPermissions(Permission.Customer_Media_Create) }
            Entity.contact -> { LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Create) }
            Entity.product -> { LoginController.sharedInstance().hasPermissions(Permission.Product_Media_Create) }
            Entity.lead -> { LoginController.sharedInstance().hasPermissions(Permission.Lead_Media_Create) }
            Entity.suspect -> { LoginController.sharedInstance().hasPermissions(Permission.Campaign_View) }
            Entity.opportunity -> { LoginController.sharedInstance().hasPermissions(Permission.Opportunity_Media_Create) }
            Entity.caseEntity -> { LoginController.sharedInstance().hasPermissions(Permission.Case_Media_Create) }
            Entity.task -> {
                task?.let {
                    if(it.type == TaskType.task){
                        LoginController.sharedInstance().hasPermissions(Permission.Task_Media_Create)
                    } else {
                        LoginController.sharedInstance().hasPermissions(Permission.Appointment_Media_Create)
                    }
                } ?: false
            }
            Entity.prospect -> { LoginController.sharedInstance().hasPermissions(Permission.Prospect_Media_Create) }
            else -> { return false }
        }
    }

    private fun hasPermissionToEditMedia(): Boolean {
        // Gates only the rename menu item.
        return when(entity){
            Entity.company -> { LoginController.sharedInstance().hasPermissions(Permission.Media_Edit) }
            Entity.account -> { LoginController.sharedInstance().hasPermissions(Permission.Customer_Media_Edit) }
            Entity.contact -> { LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Edit) }
            Entity.product -> { LoginController.sharedInstance().hasPermissions(Permission.Product_Media_Edit) }
            Entity.lead -> { LoginController.sharedInstance().hasPermissions(Permission.Lead_Media_Edit) }
            Entity.suspect -> { LoginController.sharedInstance().hasPermissions(Permission.Campaign_View) }
            Entity.opportunity -> { LoginController.sharedInstance().hasPermissions(Permission.Opportunity_Media_Edit) }
            Entity.caseEntity -> { LoginController.sharedInstance().hasPermissions(Permission.Case_Media_Edit) }
            Entity.task -> {
                task?.let {
                    if(it.type == TaskType.task){
                        LoginController.sharedInstance().hasPermissions(Permission.Task_Media_Edit)
                    } else {
                        LoginController.sharedInstance().hasPermissions(Permission.Appointment_Media_Edit)
                    }
                } ?: false
            }
            Entity.prospect -> { LoginController.sharedInstance().hasPermissions(Permission.Prospect_Media_Edit) }
            else -> { return false }
        }
    }

    private fun hasPermissionToDeleteMedia(): Boolean {
        // Gates only the permanent-delete menu item; freeing local space needs no permission.
        return when(entity){
            Entity.company -> { LoginController.sharedInstance().hasPermissions(Permission.Media_Delete) }
            Entity.account -> { LoginController.sharedInstance().hasPermissions(Permission.Customer_Media_Delete) }
            Entity.contact -> { LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Delete) }
            Entity.product -> { LoginController.sharedInstance().hasPermissions(Permission.Product_Media_Delete) }
            Entity.lead -> { LoginController.sharedInstance().hasPermissions(Permission.Lead_Media_Delete) }
            Entity.suspect -> { LoginController.sharedInstance().hasPermissions(Permission.Campaign_View) }
            Entity.opportunity -> { LoginController.sharedInstance().hasPermissions(Permission.Opportunity_Media_Delete) }
            Entity.caseEntity -> { LoginController.sharedInstance().hasPermissions(Permission.Case_Media_Delete) }
            Entity.task -> {
                task?.let {
                    if(it.type == TaskType.task){
                        LoginController.sharedInstance().hasPermissions(Permission.Task_Media_Delete)
                    } else {
                        LoginController.sharedInstance().hasPermissions(Permission.Appointment_Media_Delete)
                    }
                } ?: false
            }
            Entity.prospect -> { LoginController.sharedInstance().hasPermissions(Permission.Prospect_Media_Delete) }
            else -> { return false }
        }
    }

//----- EventBus -----/
    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        // Only reload events with reload set trigger a refresh of the current level.
        if(event.reload){
            if(lastParentGUID.isNotEmpty()){
                getByParentMediaFiles(lastParentGUID)
            } else {
                loadData()
            }
        }
    }

    @Subscribe
    fun onEvent(event: BackButtonEvent) {
        // Only filter-type back events act, and only while selecting, by leaving selection mode.
        if(event.isFilter){
            if(selecting){
                toNormalState()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Null and empty queries both become "". The level reloads on submit and on every
        // keystroke in onQueryTextChange below. Returning false leaves the default SearchView
        // handling in place.
        searchText = if(query == null || query.isEmpty()){
            ""
        } else {
            query
        }

        if(lastParentGUID.isNotEmpty()){
            getByParentMediaFiles(lastParentGUID)
        } else {
            loadData()
        }

        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each change re-runs the query and rebuilds the adapter.
        searchText = if(newText == null || newText.isEmpty()){
            ""
        } else {
            newText
        }

        if(lastParentGUID.isNotEmpty()){
            getByParentMediaFiles(lastParentGUID)
        } else {
            loadData()
        }

        return false
    }

    override fun onPause() {
        super.onPause()
        // Closes the FAB menu so it is not still open when the user comes back.
        binding?.fab?.close(false)
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart; the drawer unlock mirrors the lock in onResume, using the same
        // condition.
        EventBus.getDefault().unregister(this)

        if(lastParentGUID.isNotEmpty() || entity != Entity.company){
            val activity = activity as MainActivity
            activity.unlockDrawer()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view on the back stack, so the reference is dropped; after
        // this every binding?. call does nothing.
        _binding = null
    }
}
