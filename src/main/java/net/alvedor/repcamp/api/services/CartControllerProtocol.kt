/*
 * Declares one cart operation that adds a product quantity to an order, priced for an account, and
 * returns the outcome.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AddLineResult
import net.alvedor.repcamp.domain.company.Product

interface CartControllerProtocol {
    fun addItem(orderID: String, accountForPrice:Account, product: Product, quantity: Double): AddLineResult
}
