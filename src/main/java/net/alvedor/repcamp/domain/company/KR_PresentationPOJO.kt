/*
 * Gson form of a presentation. Unlike KR_Presentation, it carries its own _id and a product code,
 * and it has no unitBilling or unitStock. Several keys differ from the field names.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KR_PresentationPOJO {

    @SerializedName("diameter")
    var diameter: Double = 0.0

    /**
     * The key "high" fills heigth.
     */
    @SerializedName("high")
    var heigth: Double = 0.0

    /**
     * The key "longitude" fills length.
     */
    @SerializedName("longitude")
    var length: Double = 0.0

    @SerializedName("min_unit_sale")
    var minUnitSale: Double = 0.0

    @SerializedName("_id")
    var krPresentationGUID: String = ""

    @SerializedName("codebar")
    var codeBar: String = ""

    /**
     * Stays 1.0 when the JSON has no multiple key.
     */
    @SerializedName("multiple")
    var multiple: Double = 1.0

    @SerializedName("product")
    var productCode: String = ""

    @SerializedName("thickness")
    var thickness: Double = 0.0

    @SerializedName("unit")
    var unit: String = ""

    @SerializedName("weight")
    var weight: Double = 0.0

    @SerializedName("width")
    var width: Double = 0.0
}
