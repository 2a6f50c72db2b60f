/*
 * Action that removes the selected lines of the given list through the shared CartController, then
 * resets the toolbar and selection, reinitialises the fragment and reloads the cart lines.
 */
package net.alvedor.repcamp.ui.cart.pager

import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.domain.company.OrderLine

internal class CartFrgRemoveLinesAction(
    private val lines: ArrayList<OrderLine>,
    private val fragment: CartFrg
) : () -> Unit {

    override fun invoke() {
        for (line in lines) {
            if (line.isSelectedList) CartController.sharedInstance().removeOrderLine(
                line
            )
        }
        // Refreshing runs after all removals, so the screens reload once with the final cart.
        fragment.deselectAndRestartToolbar()
        fragment.initObjects()
        fragment.cartLinesFrg?.loadData()
    }
}
