/*
 * Gson-mapped form of a validation as the server returns it, with dates kept as strings. Because
 * action is a nullable Int, a missing key leaves it null, whereas the string fields default to
 * empty.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class OpportunityValidationPOJO {
    @SerializedName("_id")var GUID = ""

    @SerializedName("rep_id")var repGUID = ""
    @SerializedName("rep_name")var repName = ""
    @SerializedName("date")var date = ""
    @SerializedName("comment")var comment = ""
    @SerializedName("action")var action: Int? = null

    @SerializedName("created_by")var createdByGUID = ""
    @SerializedName("created_by_name")var createdByName = ""
    @SerializedName("created_at")var created = ""
    @SerializedName("updated_by")var updatedByGUID: String? = null
    @SerializedName("updated_by_name")var updatedByName: String? = null
    @SerializedName("updated_at")var updated = ""
}
