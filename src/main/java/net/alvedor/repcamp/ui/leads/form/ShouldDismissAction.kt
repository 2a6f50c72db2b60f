/*
 * A no-argument action that does nothing, usable as an empty callback.
 */
package net.alvedor.repcamp.ui.leads.form

internal object ShouldDismissAction : () -> Unit {
    override fun invoke() {}
}
