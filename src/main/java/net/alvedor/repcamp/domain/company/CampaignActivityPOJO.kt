/*
 * Mirrors a campaign activity as Gson reads or writes it. Every field is a string tied to a JSON
 * key by @SerializedName, including the type, status and date fields that CampaignActivity holds
 * as enums and Dates.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CampaignActivityPOJO {

    @SerializedName("_id")
    var GUID: String = ""

    @SerializedName("campaign")
    var campaignGUID: String = ""

    /**
     * CampaignActivityType.getValue maps text like this to an enum and returns empty when nothing
     * matches.
     */
    @SerializedName("type")
    var type: String = ""

    @SerializedName("objective")
    var objective: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("created_by")
    var createdByGUID: String = ""

    @SerializedName("created_by_name")
    var createdByName: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_by")
    var updatedByGUID: String = ""

    @SerializedName("updated_by_name")
    var updatedByName: String = ""

    @SerializedName("updated_at")
    var updated: String = ""

    @SerializedName("start_at")
    var startAt: String = ""

    @SerializedName("end_at")
    var endAt: String = ""

}
