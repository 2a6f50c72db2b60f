package net.alvedor.repcamp.ui.media

/**
 * No-op callback; invoking it has no effect and keeps no state.
 */
internal object MediaFrgDeleteSingleMedia1 : () -> Unit {
    override fun invoke() {

    }
}
