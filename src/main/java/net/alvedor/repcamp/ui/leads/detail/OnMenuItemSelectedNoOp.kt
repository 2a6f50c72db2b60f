/*
 * Callback object that does nothing when invoked, for no-argument function slots.
 */
package net.alvedor.repcamp.ui.leads.detail

internal object OnMenuItemSelectedNoOp : () -> Unit {
    override operator fun invoke() {
    }
}
