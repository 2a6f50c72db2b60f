/*
 * Shared no-argument callback that does nothing when invoked, for places that require an action.
 */
package net.alvedor.repcamp.ui.media

internal object MediaFrgNoOpAction : () -> Unit {
    override fun invoke() {

    }
}
