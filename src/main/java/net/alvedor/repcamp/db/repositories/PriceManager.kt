package net.alvedor.repcamp.db.repositories

import android.content.Context
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.UserDefinedFields

/**
 * Unit prices of one product for the catalog cells, taken from the catalog's price engine
 * (CatalogController.getPrice) rather than priced a second way.
 */
class PriceManager(private val context: Context) {

    /**
     * PV values are the price the current order's customer gets (its price list, rank and discounts,
     * or the company's general price when there is no current order); store values are the
     * product's own price and discount. Null when the product or a price can't be found.
     */
    class PricesAndDiscounts(
        val pricePV: Double?,
        val storePricePV: Double?,
        val discountPV: Price.Discount?,
        val storeDiscountPV: Price.Discount?
    )

    /**
     * Prices for one unit of productGUID. priceListCode limits the lookup to that price list when
     * given. productGroup and udfs are the account's own conditions; the engine reads them from the
     * customer it prices for, so they don't change the lookup here.
     */
    fun getLastPricesAndDiscounts(productGUID: String, priceListCode: String?, productGroup: String? = null, udfs: UserDefinedFields? = null): PricesAndDiscounts {
        val catalog = CatalogController.sharedInstance()
        val product = catalog.findProductByGUID(productGUID) ?: return PricesAndDiscounts(null, null, null, null)
        val price = catalog.getPrice(CartController.sharedInstance().currentOrderCustomerToCalculatePriceFrom, priceListCode,
            limitFindPriceOnlyToPriceList = priceListCode != null, product = product, quantity = 1.0)
        // The three cascaded discounts as one percentage: 10% and 10% give 19%.
        val discountPV = price?.let { Price.Discount(100.0 * (1.0 - catalog.applyDiscounts(1.0, it.discount1, it.discount2, it.discount3))) }
        return PricesAndDiscounts(price?.unitPrice, product.price, discountPV, Price.Discount(product.discount))
    }
}
