/*
 * Callback for a media upload. On success, it flags the media downloaded, reloads the current
 * listing and shows a success toast. On failure, it only shows an error toast.
 */
package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class MediaFrgHandlePushResult(private val media: Media, private val mediaFrg: MediaFrg) : (Boolean, String?) -> Unit{
    override fun invoke(success: Boolean, message: String?) {
        if(success){
            // The flag is set through MediaController by GUID, and the media object itself is left
            // unchanged.
            MediaController.sharedInstance().flag(media.mediaGUID, LocalFlagMedia.downloaded.flag)
            // Same reload rule as after a folder save: the last parent folder if one is set,
            // otherwise the root.
            if(mediaFrg.lastParentGUID.isNotEmpty()){
                mediaFrg.getByParentMediaFiles(mediaFrg.lastParentGUID)
            }else{
                mediaFrg.loadData()
            }
            CustomToast.make(mediaFrg.requireContext(), mediaFrg.getString(R.string.Uploaded_successfully))
        }else{
            CustomToast.make(mediaFrg.requireContext(), mediaFrg.getString(R.string.Error_uploading), isError = true)
        }
    }
}
