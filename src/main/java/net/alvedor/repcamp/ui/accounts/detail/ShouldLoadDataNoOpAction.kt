/*
 * A shared no-argument callback that does nothing when invoked.
 */
package net.alvedor.repcamp.ui.accounts.detail

internal object ShouldLoadDataNoOpAction : () -> Unit {
    override fun invoke() {}
}
