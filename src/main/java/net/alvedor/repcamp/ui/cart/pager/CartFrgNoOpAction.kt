/*
 * Action whose invocation does nothing, usable as an empty placeholder.
 */
package net.alvedor.repcamp.ui.cart.pager

internal object CartFrgNoOpAction : () -> Unit {
    override fun invoke() {

    }
}
