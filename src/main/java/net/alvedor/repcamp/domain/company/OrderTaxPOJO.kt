/*
 * Mirrors a tax line's JSON for Gson, with the same amounts and text fields as OrderTax but
 * without its order links or date, so those must be set separately when building an OrderTax.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class OrderTaxPOJO {
    /**
     * The JSON key local_id fills GUID.
     */
    @SerializedName("local_id") var GUID                      = ""
    @SerializedName("type") var type                      = ""
    @SerializedName("code") var code                      = ""
    @SerializedName("rate") var rate                      = 0.0
    @SerializedName("value") var value                     = 0.0
    @SerializedName("has_equalization_tax") var hasEqualizationTax      = 0
    @SerializedName("equalization_value") var equalizationValue        = 0.0
    @SerializedName("equalization_rate") var equalizationRate         = 0.0
    @SerializedName("description") var description           = ""
    @SerializedName("base") var base                      = 0.0
    @SerializedName("base_text") var baseText                  = ""
    @SerializedName("rate_text") var rateText                  = ""
    @SerializedName("value_text") var valueText                 = ""
    @SerializedName("equalization_value_text") var equalizationValueText   = ""
    @SerializedName("equalization_rate_text") var equalizationRateText    = ""
    /**
     * Kept as a String, so comparing two values orders them by character, and "10" comes before
     * "2".
     */
    @SerializedName("sort_order") var sorting                   = ""
}
