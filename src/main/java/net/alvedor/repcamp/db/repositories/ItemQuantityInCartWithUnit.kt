/*
 * Adds a unit string for each quantity and a work unit that defaults to stock.
 */
package net.alvedor.repcamp.db.repositories

import net.alvedor.repcamp.domain.company.ProductWorkUnit

class ItemQuantityInCartWithUnit(quantityStock: Double,
                                 var unitStock: String,
                                 quantitiyBilling: Double,
                                 var unitBilling: String,
                                 var workUnit: ProductWorkUnit = ProductWorkUnit.stock) : ItemQuantityInCart() {
    /**
     * The quantities are plain parameters, not properties. The base no-argument constructor first
     * zeroes both, then this block copies the passed values in.
     */
    init {
        this.quantityStock = quantityStock
        this.quantityBilling = quantitiyBilling
    }
    /**
     * Gives zero quantities and empty unit strings.
     */
    constructor() : this(0.0, "", 0.0, "")
}
