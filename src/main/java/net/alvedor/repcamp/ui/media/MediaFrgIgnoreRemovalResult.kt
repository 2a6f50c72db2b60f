/*
 * Result callback for removals whose outcome needs no handling; invoke does nothing.
 */
package net.alvedor.repcamp.ui.media

internal object MediaFrgIgnoreRemovalResult : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {

    }
}
