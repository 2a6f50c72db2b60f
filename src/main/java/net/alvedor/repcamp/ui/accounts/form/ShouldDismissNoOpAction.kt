/*
 * A shared no-argument callback that does nothing when invoked.
 */
package net.alvedor.repcamp.ui.accounts.form

internal object ShouldDismissNoOpAction : () -> Unit {
    override fun invoke() {}
}
