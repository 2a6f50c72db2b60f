/*
 * Holds one campaign record for Gson mapping: each property reads and writes the JSON key named in
 * its SerializedName annotation, and every property starts as an empty string.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CampaignPOJO {
    @SerializedName("_id") var GUID = ""
    @SerializedName("code") var code = ""
    @SerializedName("name") var name = ""
    @SerializedName("status") var status = ""
    @SerializedName("created_by") var createdByGUID = ""
    @SerializedName("created_by_name") var createdByName = ""
    @SerializedName("created_at") var created = ""
    @SerializedName("updated_by") var updatedByGUID = ""
    @SerializedName("updated_by_name") var updatedByName = ""
    @SerializedName("updated_at") var updated = ""
}
