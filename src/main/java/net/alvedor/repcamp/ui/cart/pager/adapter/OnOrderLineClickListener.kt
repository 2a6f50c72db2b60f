/*
 * Callbacks an order line list uses to report taps, long presses and check changes.
 */
package net.alvedor.repcamp.ui.cart.pager.adapter

import net.alvedor.repcamp.domain.company.OrderLine

interface OnOrderLineClickListener {
    fun onItemClick(item: OrderLine?, position: Int)
    fun onCheckChanged(item: OrderLine)
    fun onItemLongClick(item: OrderLine?, position: Int)
}
