package net.alvedor.repcamp.ui.media

/**
 * Receives the sync removal result and ignores it.
 */
internal object MediaFrgDeleteSingleMedia2_1_1 : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {

    }
}
