/*
 * Gson form of a sale statistic. Its timestamps are raw strings, whereas KR_SaleStatistics holds
 * them as Date values.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KR_SaleStatisticsPOJO {
    @SerializedName("_id")
    var GUID: String

    @SerializedName("code")
    var uniqueCode: String

    @SerializedName("rep_code")
    var repCode: String

    /**
     * Nullable, so an absent rep_id stays null.
     */
    @SerializedName("rep_id")
    var repGUID: String?

    @SerializedName("rep_name")
    var repName: String

    @SerializedName("amount")
    var amount: Double

    /**
     * There is no annotation, so Gson matches the JSON key "month" by the field name.
     */
    var month: String

    @SerializedName("year")
    var year: String

    @SerializedName("created_at")
    var createdAt: String

    @SerializedName("updated_at")
    var updatedAt: String

    /**
     * Gives every property its starting value, so any key missing from the JSON leaves an empty
     * string, 0.0 or null.
     */
    init {
        GUID = ""
        uniqueCode = ""
        repCode = ""
        repGUID = null
        repName = ""
        amount = 0.0
        month = ""
        year = ""
        createdAt = ""
        updatedAt = ""
    }
}
