/*
 * Converts product quantities between stock and billing units and applies chained percentage
 * discounts. A conversion multiplies or divides by each dimension the product flags, then rounds
 * to the user's quantity precision, so a round trip may not give back the exact input.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.Quantity
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.roundToPlaces

object CommonCatalogController {

    /**
     * Both fields start as the input. Only multi-unit products working in stock or billing get the
     * other figure derived; every other product gets the input in both fields.
     */
    fun calculateQuantityStockAndBilling(product: Product, quantity: Double): Quantity {
        val result = Quantity()

        result.stock = quantity
        result.billing = quantity

        if (product.isMultiunit()) {
            if (product.workUnit == ProductWorkUnit.stock) {
                result.stock = quantity
                result.billing = calculateQuantityBilling(product, result.stock)
            } else if (product.workUnit == ProductWorkUnit.billing) {
                result.billing = quantity
                result.stock = calculateQuantityStock(product, result.billing)
            }
        }
        return result
    }

    /**
     * Divides by each flagged dimension in turn: billing 12 with only length 3 and width 2 flagged
     * gives 12 / 3 / 2 = 2. A flagged dimension of 0.0 yields Infinity or NaN.
     */
    fun calculateQuantityStock(product: Product, billingQuantity: Double): Double {
        var input = billingQuantity

        if (product.isChk_length()) {
            input /= product.length
        }
        if (product.isChk_heigth()) {
            input /= product.height
        }
        if (product.isChk_width()) {
            input /= product.width
        }
        if (product.isChk_diameter()) {
            input /= product.diameter
        }
        if (product.isChk_thickness()) {
            input /= product.thickness
        }
        if (product.isChk_weight()) {
            input /= product.weight
        }
        return roundToPlaces(input, decimalCount = UserSettings.quantityDecimalPrecision())
    }

    /**
     * Inverse of calculateQuantityStock: stock 2 with length 3 and width 2 flagged gives 2 × 3 × 2
     * = 12.
     */
    fun calculateQuantityBilling(product: Product, stockQuantity: Double): Double {
        var input = stockQuantity

        if (product.isChk_length()) {
            input *= product.length
        }
        if (product.isChk_heigth()) {
            input *= product.height
        }
        if (product.isChk_width()) {
            input *= product.width
        }
        if (product.isChk_diameter()) {
            input *= product.diameter
        }
        if (product.isChk_thickness()) {
            input *= product.thickness
        }
        if (product.isChk_weight()) {
            input *= product.weight
        }
        return roundToPlaces(input, decimalCount = UserSettings.quantityDecimalPrecision())
    }

    /**
     * Discounts compound rather than add: 100 with discounts 10, 10 and 0 gives 100 × 0.9 × 0.9 ×
     * 1 = 81, not 80.
     */
    fun applyDiscounts(price: Double, discount1: Double, discount2: Double, discount3: Double): Double {
        return price * (1 - discount1.div(100)) * (1 - discount2.div(100)) * (1 - discount3.div(100))
    }

}
