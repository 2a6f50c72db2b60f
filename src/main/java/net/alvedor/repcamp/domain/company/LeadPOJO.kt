/*
 * Holds one lead record as it is read from or written to JSON with Gson. Each @SerializedName
 * gives the JSON key, which often differs from the Kotlin name, for example "_id" to GUID and
 * "description" to desc. Every property has a default of 0 or an empty string, so a key missing
 * from the JSON keeps that default when Gson creates the object through the no-argument
 * constructor.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class LeadPOJO {
    /**
     * The two flags are Int rather than Boolean, so Gson expects numbers such as 0 or 1 for them.
     */
    @SerializedName("allow_marketing")
    var allowMarketing = 0
    @SerializedName("is_converted")
    var isConverted = 0
    @SerializedName("_id")
    var GUID = ""
    @SerializedName("code")
    var code = ""
    @SerializedName("title")
    var title = ""
    @SerializedName("firstname")
    var firstName = ""
    @SerializedName("lastname")
    var lastName = ""

    @SerializedName("position")
    var position = ""
    @SerializedName("department")
    var department = ""
    @SerializedName("customer")
    var customerName = ""
    @SerializedName("customer_id")
    var customerGUID = ""
    @SerializedName("description")
    var desc = ""
    @SerializedName("source")
    var source = ""
    @SerializedName("subject")
    var subject = ""
    @SerializedName("language")
    var language = ""

    @SerializedName("attended_by")
    var attendedBy = ""
    @SerializedName("attended_by_id")
    var attendedByGUID = ""
    @SerializedName("created_by")
    var createdByGUID = ""
    @SerializedName("updated_by")
    var updatedByGUID = ""
    @SerializedName("status")
    var status = ""
    /**
     * This property is fed from "status_reason", not from "cancelled_reason", which goes to
     * cancelledReason below.
     */
    @SerializedName("status_reason")
    var cancelledAuxCode = ""
    @SerializedName("cancelled_reason")
    var cancelledReason = ""
    /**
     * The close date and the created and updated timestamps stay as raw strings here, and nothing
     * in this class parses them.
     */
    @SerializedName("close_date")
    var closeDate = ""
    @SerializedName("zone")
    var zoneCode = ""

    @SerializedName("activity_code")
    var activityCode = ""
    @SerializedName("category")
    var categoryCode = ""
    @SerializedName("costcenter_code")
    var costCenterCode = ""
    @SerializedName("telephone")
    var telephone = ""
    @SerializedName("mobile")
    var mobile = ""
    @SerializedName("fax")
    var fax = ""

    @SerializedName("email")
    var email = ""
    @SerializedName("created_at")
    var created = ""
    @SerializedName("updated_at")
    var updated = ""

}
