/*
 * Stateless callback that does nothing when invoked, returning Unit.
 */
package net.alvedor.repcamp.ui.opportunities.form

internal object NoOpShouldDismiss : () -> Unit {
    override fun invoke() = Unit
}
