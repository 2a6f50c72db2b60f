/*
 * Callback object with an empty body, for places that need a () -> Unit.
 */
package net.alvedor.repcamp.ui.tasks.form

internal object ShouldDismissCallback : () -> Unit {
    override fun invoke() {}
}
