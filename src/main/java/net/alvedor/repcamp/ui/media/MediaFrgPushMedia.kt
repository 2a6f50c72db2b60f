package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Media

internal class MediaFrgPushMedia(private val media: Media, private val mediaFrg: MediaFrg) : () -> Unit{
    override fun invoke() {
        // The outcome of the push is handled by MediaFrgHandlePushResult.
        MediaController.sharedInstance().pushMedia(media, MediaFrgHandlePushResult(media, mediaFrg))
    }
}
