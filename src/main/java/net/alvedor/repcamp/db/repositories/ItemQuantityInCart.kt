/*
 * Pairs a stock quantity with a billing quantity; the no-argument constructor sets both to zero.
 */
package net.alvedor.repcamp.db.repositories

open class ItemQuantityInCart(var quantityStock: Double,
                          var quantityBilling: Double) {
    constructor() : this(0.0, 0.0)

    /**
     * True when either quantity is nonzero; -0.0 compares equal to zero here.
     */
    fun hasValues(): Boolean {
        return this.quantityStock != 0.0 || this.quantityBilling != 0.0
    }
}
