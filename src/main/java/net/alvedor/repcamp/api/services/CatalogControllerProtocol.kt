/*
 * Declares the catalog pricing contract. One method resolves a single price from a product, a
 * quantity, an optional account, an optional price-list code and two flags. The other lists the
 * price-list lines for a product.
 */
package net.alvedor.repcamp.api.services

import java.util.ArrayList
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.Product

interface CatalogControllerProtocol {
    fun getPrice(
        givenAccount: Account?,
        givenPriceListCode: String?,
        acceptExplicitNilPriceList: Boolean,
        limitFindPriceOnlyToPriceList: Boolean,
        givenProduct: Product,
        givenQuantity: Double
    ): Price
    fun getPriceListPrices(product: Product): ArrayList<PriceListLine>
}
