/*
 * Reacts to a download status for one media. On finished, it marks the media downloaded both in
 * memory and through MediaController. On failed, it removes the media and shows an error toast. In
 * both cases, matching list items stop showing as loading. Every status, including ones other than
 * these two, ends with an adapter refresh.
 */
package net.alvedor.repcamp.ui.media

import android.widget.Toast
import net.alvedor.repcamp.api.FileOnDemandDownloadStatus
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.Logger
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class MediaFrgHandleDownloadStatus(private val media: Media, private val mediaFrg: MediaFrg) : (FileOnDemandDownloadStatus, String) -> Unit{
    override fun invoke(status: FileOnDemandDownloadStatus, message: String) {
        if(status == FileOnDemandDownloadStatus.finished) {
            media.flag = LocalFlagMedia.downloaded
            // The in-memory object and the stored flag are both updated, and the stored one is
            // keyed by mediaGUID.
            MediaController.sharedInstance().flag(media.mediaGUID, LocalFlagMedia.downloaded.flag)

            // Matching is by GUID rather than identity, so every list entry with this GUID has its
            // loading state cleared.
            for (item in mediaFrg.mediaFiles) {
                if(item.mediaGUID == media.mediaGUID){
                    item.isLoading = false
                    mediaFrg.adapter.notifyDataSetChanged()
                }
            }
            Logger.sharedInstance.trace(LogLevel.debug, "Finished Downloading: " + media.toString(), AuditLogArea.synchroMedia)
        }else if(status == FileOnDemandDownloadStatus.failed){
            FilesAndMedia.removeMedia(media)
            for (item in mediaFrg.mediaFiles) {
                if(item.mediaGUID == media.mediaGUID){
                    item.isLoading = false
                    mediaFrg.adapter.notifyDataSetChanged()
                }
            }
            // The toast shows the message that arrived with the failed status.
            CustomToast.make(mediaFrg.requireContext(), message, Toast.LENGTH_SHORT, isError = true)
            Logger.sharedInstance.trace(LogLevel.error, "Error Message $message \n Downloading Media File: " + media.toString(), AuditLogArea.synchroMedia)
        }
        mediaFrg.adapter.notifyDataSetChanged()
    }
}
