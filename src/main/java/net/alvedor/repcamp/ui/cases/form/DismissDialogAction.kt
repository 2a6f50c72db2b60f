/*
 * A no-argument function object whose invoke does nothing when called.
 */
package net.alvedor.repcamp.ui.cases.form

internal object DismissDialogAction : () -> Unit {
    override operator fun invoke() {}
}
