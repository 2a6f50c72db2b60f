/*
 * Checks a request to put a product quantity into an order, then updates that product's existing
 * line or adds a new one. Checks run in a fixed order, and the first failure returns an error
 * without touching the order: not for sale, zero quantity, above the maximum, below the minimum.
 * Stock only changes the message. A quantity above the available stock still gets a line, with a
 * warning instead of the success text.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.OrderLineRepository
import net.alvedor.repcamp.db.repositories.StockRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AddLineResult
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.Product

class KRCartController : CartControllerProtocol {

    override fun addItem(orderID: String, accountForPrice: Account, product: Product, quantity: Double): AddLineResult {

        val response: AddLineResult
        val resultMessage: String?

        if (!product.isForSale()) {
            response = AddLineResult(
                AddLineResultType.error,
                AppDelegate.res.getString(R.string.Cannot_add_line_product_is_not_for_sale)
            )
            return response
        }

        // Check quantity
        if (quantity == 0.0) {
            resultMessage = String.format(
                AppDelegate.res.getString(R.string.cannot_add_line_with_quantity_0_xxxx),
                product.unitBilling
            )
            response = AddLineResult(AddLineResultType.error, resultMessage)
            return response
        }

        // A maxUnitSale of 0.0 means there is no maximum.
        if (product.maxUnitSale != 0.0 && quantity > product.maxUnitSale) {
            resultMessage =
                String.format(
                    AppDelegate.res.getString(R.string.Cannot_add_xxx_max_unit_sale_yyy),
                    product.nameTranslation ?: product.name,
                    product.maxUnitSale.toString()
                )
            response = AddLineResult(AddLineResultType.error, resultMessage)
            return response
        }

        // Negative quantities skip the minimum check, so they go on to the stock check and the
        // line update.
        if (quantity > 0 && quantity < product.minUnitSale) {
            resultMessage =
                String.format(
                    AppDelegate.res.getString(R.string.cannot_add_xxx_min_unit_sale_yyy),
                    product.nameTranslation ?: product.name,
                    product.minUnitSale.toString()
                )
            response = AddLineResult(AddLineResultType.error, resultMessage)
            return response
        }

        // Refreshes the product's stock from the repository before availability is computed; if
        // nothing is stored, the product keeps the stock it already has.
        val ps = StockRepository.find(product.productGUID)
        ps?.let {
            product.productStock = it
        }

        // Example: quantity 5 against stock 3 still adds the line, but the message reports the
        // stored quantityStock figure, not this computed value.
        val stockQuantity = CatalogController.sharedInstance().getStock(product).stock
        if (quantity > stockQuantity) {
            resultMessage =
                String.format(
                    AppDelegate.res.getString(R.string.quantity_not_available_current_stock_xxxx),
                    product.productStock.quantityStock.toString()
                )
            response = AddLineResult(message = resultMessage)
        } else {
            resultMessage = AppDelegate.res.getString(R.string.Item_successfully_added_to_cart)
            response = AddLineResult(message = resultMessage)
        }

        val existingLine: OrderLine?

        if (product.isVarious()) {
            existingLine = null
        } else {
            existingLine = OrderLineRepository.findByProduct(orderID, product.productGUID)
        }

        // Both branches set orderLineId so the caller can locate the line that was affected.
        existingLine?.let {
            LineController.modifyLine(it, accountForPrice, product, quantity)
            response.orderLineId = existingLine.id
        } ?: run {
            response.orderLineId = LineController.addStandardLine(orderID, accountForPrice, product, quantity)
        }

        return response
    }
}
