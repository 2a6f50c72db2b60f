/*
 * Callback for a folder save: it closes the loading dialog and reports a failure with a generic
 * error toast, then reloads the listing whether or not the save succeeded.
 */
package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class MediaFrgHandleFolderSaveResult(private val loadingDialog: LoadingDialog, private val mediaFrg: MediaFrg) : (Boolean) -> Unit{

    override fun invoke(success: Boolean) {
        loadingDialog.dismissDialog()
        if (!success) {
            CustomToast.make(mediaFrg.requireContext(), mediaFrg.getString(R.string.Unknown_Error), isError = true)
        }
        // A non-empty lastParentGUID reloads that folder, and an empty one reloads the top level
        // through loadData.
        if(mediaFrg.lastParentGUID.isNotEmpty()){
            mediaFrg.getByParentMediaFiles(mediaFrg.lastParentGUID)
        }else{
            mediaFrg.loadData()
        }
    }
}
