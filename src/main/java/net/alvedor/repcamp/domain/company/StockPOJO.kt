/*
 * Carries a product's stock and billing quantities from JSON, without the two dates that Stock
 * holds.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class StockPOJO {
    @SerializedName("_id")
    var productGUID: String = ""

    @SerializedName("quantity_stock")
    var quantityStock: Double = 0.0

    @SerializedName("quantity_billing")
    var quantityBilling: Double = 0.0
}
