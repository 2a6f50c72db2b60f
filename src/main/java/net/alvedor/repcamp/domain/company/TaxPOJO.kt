/*
 * Holds one tax record for Gson, each property bound by SerializedName to its JSON key; keys
 * absent from the JSON leave the defaults shown.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class TaxPOJO {

    @SerializedName("equalization_tax")
    var equalizationTax: Double = 0.0

    /**
     * Typed Int, so Gson reads it only from a JSON number.
     */
    @SerializedName("is_document_header")
    var isDocHeader: Int = 0

    @SerializedName("rate")
    var rate: Double = 0.0

    @SerializedName("_id")
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("type")
    var type: String = ""
}
