package net.alvedor.repcamp.ui.media

import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Media

internal class MediaFrgDidSelectMedia2(private val media: Media, private val mediaFrg: MediaFrg) : () -> Unit{
    override fun invoke() {
        // The outcome of the push is handled by MediaFrgDidSelectMedia2_1.
        MediaController.sharedInstance().pushMedia(media, MediaFrgDidSelectMedia2_1(media, mediaFrg))
    }
}
