/*
 * Holds the filter state for cart product searches: an active flag, false from the primary
 * constructor but true by default from the secondary, and the current order id.
 */
package net.alvedor.repcamp.db.repositories

class CartProductSearchClause() {
    private var active: Boolean = false
    var currentOrderId: String = ""

    constructor(active: Boolean = true, currentOrderId: String) : this() {
        this.active = active;
        this.currentOrderId = currentOrderId;
    }

    fun isActive(value: Boolean){
        active = value
    }
    fun isActive(): Boolean {
        return active
    }
}
