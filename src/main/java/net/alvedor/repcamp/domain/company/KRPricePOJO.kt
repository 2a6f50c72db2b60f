/*
 * Gson target for one price record, where each @SerializedName ties a JSON key to a field with a
 * different name: for example, dto1 to dto3 fill disc1 to disc3, and _id fills GUID. Keys missing
 * from the JSON keep the 0.0, empty string or 0 defaults.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KRPricePOJO {

    @SerializedName("min_unit_sale")
    var minUnitSale: Double = 0.0

    @SerializedName("product")
    var productCode: String = ""

    @SerializedName("tariff")
    var tariffErpId: String = ""

    @SerializedName("quantity_bonif")
    var bonus: Double = 0.0

    @SerializedName("min_unit_bonif")
    var minimum: Double = 0.0

    @SerializedName("dto1")
    var disc1: Double = 0.0

    @SerializedName("dto2")
    var disc2: Double = 0.0

    @SerializedName("dto3")
    var disc3: Double = 0.0

    @SerializedName("price")
    var price: Double = 0.0

    @SerializedName("date_expiration")
    var dateExpiration: String = ""

    @SerializedName("_id")
    var GUID: String = ""

    @SerializedName("cost_plus_price")
    var costPlusPricePercentage: Double = 0.0

    /**
     * This is the only nullable field here, so a missing rank stays null rather than empty.
     */
    @SerializedName("rank")
    var rank: String? = null

    @SerializedName("revision")
    var revision: Int = 0
}
