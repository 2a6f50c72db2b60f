/*
 * Validates a requested quantity against a product's sale rules and then either updates the
 * order's existing line for that product or adds a new standard line, reporting the outcome as an
 * AddLineResult with a localised message.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.OrderLineRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AddLineResult
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.Product

class RCCartController : CartControllerProtocol {
    /**
     * Checks run in this order and the first failure returns an error without touching the order:
     * not for sale, zero quantity, above a non-zero maxUnitSale, then positive but below
     * minUnitSale. A maxUnitSale of 0 means no upper limit; with minUnitSale 6, quantity 4 fails
     * while -2 skips the minimum check.
     */
    override fun addItem(orderID: String, accountForPrice: Account, product: Product, quantity: Double): AddLineResult {
        if (!product.isForSale()) {
            return AddLineResult(AddLineResultType.error, AppDelegate.res.getString(R.string.Cannot_add_line_product_is_not_for_sale))
        }

        if (quantity == 0.toDouble()) {
            return AddLineResult(AddLineResultType.error, java.lang.String.format(AppDelegate.res.getString(R.string.cannot_add_line_with_quantity_0_xxxx), product.unitBilling))
        }

        if (product.maxUnitSale != 0.0 && quantity > product.maxUnitSale) {
            return AddLineResult(AddLineResultType.error, java.lang.String.format(AppDelegate.res.getString(R.string.Cannot_add_xxx_max_unit_sale_yyy), product.nameTranslation ?: product.name, product.maxUnitSale))
        }

        if (quantity > 0 && quantity < product.minUnitSale) {
            return AddLineResult(AddLineResultType.error, java.lang.String.format(AppDelegate.res.getString(R.string.cannot_add_xxx_min_unit_sale_yyy), product.nameTranslation ?: product.name, product.minUnitSale))
        }

        val addLineResult = AddLineResult(message = AppDelegate.res.getString(R.string.Item_successfully_added_to_cart))

        // One line per product: an existing line gets the quantity through modifyLine, otherwise
        // the new line's id comes back from addStandardLine.
        val line = OrderLineRepository.findByProduct(orderID, product.productGUID)
        if (line != null) {
            LineController.modifyLine(line, accountForPrice, product, quantity)
            addLineResult.orderLineId = line.id
        } else {
            addLineResult.orderLineId = LineController.addStandardLine(orderID, accountForPrice, product, quantity)
        }

        return addLineResult
    }
}
