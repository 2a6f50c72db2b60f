/*
 * Gson mapping of a quantity tier as sent from the server, keyed by its "_id" along with product,
 * customer, rank, cc_type and tariff codes.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class PriceRankPOJO {
    /**
     * Same price, revision, discount and from_quantity keys as PriceRank, but without quantity2 or
     * unitPrice.
     */
    @SerializedName("price") var price: Double? = null
    @SerializedName("revision") var revision: Int = 0
    @SerializedName("dto1") var discount1: Double = 0.0
    @SerializedName("dto2") var discount2: Double = 0.0
    @SerializedName("dto3") var discount3: Double = 0.0

    @SerializedName("from_quantity") var quantity: Double = 0.0

    @SerializedName("_id") var krPriceQuantityGUID: String = ""
    @SerializedName("product") var productCode: String = ""
    @SerializedName("customer") var customerCode: String = ""
    @SerializedName("rank") var rank: String = ""
    @SerializedName("cc_type") var ccType: String = ""
    @SerializedName("tariff") var tariffErpid: String = ""
}
