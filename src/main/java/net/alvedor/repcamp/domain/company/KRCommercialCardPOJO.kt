/*
 * Gson mapping target for a commercial card record, with JSON keys such as _id, cc_type and dto1
 * to dto3 renamed onto Kotlin fields.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KRCommercialCardPOJO {

    @SerializedName("_id")
    var GUID: String = ""

    @SerializedName("product")
    var product: String = ""
    @SerializedName("customer")
    var customer: String = ""

    @SerializedName("cc_type")
    var ccType: String = ""

    @SerializedName("from_vig")
    var fromvig: String = ""

    @SerializedName("to_vig")
    var tovig: String = ""

    /**
     * Price is nullable, so a missing price stays distinct from zero, while absent discount keys
     * leave their 0.0 initial values.
     */
    @SerializedName("price")
    var price: Double? = null

    @SerializedName("dto1")
    var discount1: Double = 0.0
    @SerializedName("dto2")
    var discount2: Double = 0.0

    @SerializedName("dto3")
    var discount3: Double = 0.0
    @SerializedName("min_unit_sale")
    var minUnitSale: Double = 0.0

    @SerializedName("rank")
    var rank: String? = null
}
