/*
 * Pairs a stock amount with a billing amount; the no-argument constructor leaves both at zero.
 */
package net.alvedor.repcamp.domain.company

class Quantity(){
    var stock: Double = 0.0
    var billing: Double = 0.0

    constructor(stock: Double, billing: Double) : this(){
        this.stock = stock
        this.billing = billing }
    override fun toString(): String {
        return "Stock: $stock Billing: $billing"
    }
}
