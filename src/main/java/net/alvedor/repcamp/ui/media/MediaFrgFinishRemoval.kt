/*
 * Finishes a media removal with an optional sync removal and a reload of the listing, then
 * restores the fragment's normal state and closes the loading dialog.
 */
package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal class MediaFrgFinishRemoval(private val permanently : Boolean, private val mediaFrg: MediaFrg, private val loadingDialog: LoadingDialog) : (Boolean) -> Unit{
    override fun invoke(success: Boolean) {
        if(success && permanently){
            // Only a removal that both succeeded and was permanent triggers a sync removal, and
            // its result is discarded.
            SyncOnDemandController.remove(SyncItem.medias) { MediaFrgIgnoreRemovalResult(it) }
        }
        if(mediaFrg.mediaFiles.size > 0){
            // The reload uses the first item's parent folder when it is set and the root list
            // otherwise; an empty list skips the reload.
            if(mediaFrg.mediaFiles[0].parent.isNotEmpty()){
                mediaFrg.getByParentMediaFiles(mediaFrg.mediaFiles[0].parent)
            }else{
                mediaFrg.loadData()
            }
        }
        mediaFrg.toNormalState()
        loadingDialog.dismissDialog()
    }
}
