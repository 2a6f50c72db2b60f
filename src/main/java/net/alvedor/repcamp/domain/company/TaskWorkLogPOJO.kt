/*
 * Gson mapping for a work-log entry as the API returns it, with dates kept as raw strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class TaskWorkLogPOJO {
    /**
     * "_id" is the main key and "id" is accepted as an alternate. Gson calls the no-argument
     * constructor, so keys absent from the JSON keep these defaults.
     */
    @SerializedName(value = "_id", alternate = ["id"], )
    var GUID = ""

    @SerializedName("date")
    var date = ""

    @SerializedName("time_spent")
    var timeSpent: Int? = null

    @SerializedName("description")
    var description = ""

    @SerializedName("billable")
    var billable = 0

    @SerializedName("commuting")
    var commuting = 0

    @SerializedName("bulletin_id")
    var bulletinGUID = ""

    /**
     * An Int here, while TaskWorkLog keeps verified as a Boolean, so converting between them needs
     * a mapping such as 1 to true.
     */
    @SerializedName("verified")
    var verified = 0

    @SerializedName("verified_at")
    var verifiedAt: String? = null

    @SerializedName("verified_by_name")
    var verifiedByName = ""

    @SerializedName("verified_by")
    var verifiedByGUID = ""

    @SerializedName("created_by_name")
    var createdByName = ""

    @SerializedName("created_by")
    var createdByGUID = ""

    @SerializedName("created_at")
    var createdAt = ""

    @SerializedName("updated_by_name")
    var updatedByName = ""

    @SerializedName("updated_by")
    var updatedByGUID = ""

    @SerializedName("updated_at")
    var updatedAt = ""
}
