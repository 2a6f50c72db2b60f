/*
 * Holds one row of an order being copied: its code and name, whether it is marked to copy, its
 * quantity, price, availability and line total.
 */
package net.alvedor.repcamp.ui.accounts.copyorder

import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.Quantity

data class ItemsToCopy
    (
    var code : String,
    var name : String,
    var shouldCopy : Boolean = false,
    var quantity : Quantity,
    var price : Price? = null,
    var isAvailable : Boolean = false,
    var total: Double = 0.0,
    var hasParent: Boolean = false
) {
}
