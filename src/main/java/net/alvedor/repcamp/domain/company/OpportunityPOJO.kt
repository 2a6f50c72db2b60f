/*
 * Holds one opportunity record as Gson reads it from JSON, each property bound to a snake_case key
 * by @SerializedName. Every property has an initializer, so the class gets a no-argument
 * constructor and keys missing from the JSON keep their defaults: empty strings, 0.0 for amounts
 * and 0 for closed.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class OpportunityPOJO {
    @SerializedName("_id")var GUID = ""

    @SerializedName("code")var code = ""
    @SerializedName("subject")var subject = ""
    @SerializedName("description")var desc = ""
    @SerializedName("status")var statusCode = ""
    @SerializedName("customer_id")var accountGUID = ""
    @SerializedName("customer")var accountName = ""
    @SerializedName("contact_id")var contactGUID = ""
    @SerializedName("contact")var contactName = ""
    @SerializedName("lead_source")var leadGUID = ""
    @SerializedName("status_reason")var statusReason = ""
    @SerializedName("status_description")var statusDescription  = ""

    /**
     * Dates stay as the raw JSON strings; nothing here parses them.
     */
    @SerializedName("estimated_close_date")var estimatedCloseDate = ""
    @SerializedName("final_close_date")var finalCloseDate = ""
    @SerializedName("estimated_value")var estimatedCloseValue = 0.0
    @SerializedName("estimated_quantity")var estimatedQuantityValue = 0.0
    @SerializedName("final_value")var finalCloseValue = 0.0
    @SerializedName("likelihood")var likelihood = 0.0
    /**
     * Unlike the other numbers, serverCode is nullable, so a missing internal_code stays null
     * instead of becoming 0.
     */
    @SerializedName("internal_code")var serverCode: Int? = null
    @SerializedName("internal_pre")var serverCodePrefix = ""
    @SerializedName("closed")var closed = 0

    @SerializedName("decider_id")var deciderGUID = ""
    @SerializedName("contract")var contract = ""

    @SerializedName("created_at_user")var createdAtUser = ""
    @SerializedName("created_by")var createdByGUID = ""
    @SerializedName("created_by_name")var createdByName = ""
    @SerializedName("created_at")var created = ""
    /**
     * The updated_by pair defaults to null, while the created_by fields default to empty strings.
     */
    @SerializedName("updated_by")var updatedByGUID: String? = null
    @SerializedName("updated_by_name")var updatedByName: String? = null
    @SerializedName("updated_at")var updated = ""
}
