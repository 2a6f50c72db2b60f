/*
 * Stateless callback that does nothing when invoked, returning Unit.
 */
package net.alvedor.repcamp.ui.opportunities.detail

internal object NoOpCreateWorkOrder : () -> Unit {
    override fun invoke() = Unit
}
