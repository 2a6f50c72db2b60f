/*
 * Stateless callback that does nothing when invoked, returning Unit.
 */
package net.alvedor.repcamp.ui.opportunities.detail

internal object NoOpShouldLoadData : () -> Unit {
    override fun invoke() = Unit
}
