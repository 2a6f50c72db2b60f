/*
 * Holds a product GUID, a quantity that add accumulates, and an order number.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class BulletinOrderLine(
        private var productGUID: String,
        private var quantity: Double,
        private var order: Int = Date().time.toInt()
) {
    fun getOrder(): Int = this.order
    fun getProductGUID() = this.productGUID
    fun getQuantity() = this.quantity


    fun setOrder(order: Int) {
        this.order = order
    }

    fun setProductGUID(guid: String) {
        this.productGUID = guid
    }

    fun setQuantity(quantity: Double) {
        this.quantity = quantity
    }

    fun add(quantity: Double) {
        this.quantity += quantity
    }
}
