/*
 * A shared no-argument callback that does nothing when invoked.
 */
package net.alvedor.repcamp.ui.accounts.detail

internal object MenuItemSelectedNoOpAction : () -> Unit {
    override fun invoke() {}
}
