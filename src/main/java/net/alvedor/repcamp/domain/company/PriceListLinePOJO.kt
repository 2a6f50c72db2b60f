/*
 * Gson-mapped line of a price list that links a product to a price list by id and carries an
 * optional price, three discounts, a bonus and quantity thresholds.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class PriceListLinePOJO {

    /**
     * Stays null when the JSON has no "price" key, while the discounts and bonus fall back to 0.0.
     */
    @SerializedName("price") var price: Double? = null
    @SerializedName("discount1") var disc1: Double = 0.0
    @SerializedName("discount2") var disc2: Double = 0.0
    @SerializedName("discount3") var disc3: Double = 0.0
    @SerializedName("bonus") var bonus: Double = 0.0
    @SerializedName("type") var type: String = ""               //price, discount, price_discount

    @SerializedName("_id") var GUID: String = ""
    @SerializedName("pricelist_id") var priceListGUID: String = ""
    @SerializedName("product_id") var productGUID: String = ""
    @SerializedName("code") var code: String = ""
    /**
     * Both default to 1.0 when their keys are absent.
     */
    @SerializedName("quantity") var quantity: Double = 1.0
    @SerializedName("minimum") var minimum: Double = 1.0
    @SerializedName("created_at") var created: String = ""
    @SerializedName("updated_at") var updated: String = ""
}
