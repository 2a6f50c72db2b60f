/*
 * Gson binding for a pack of hours as it arrives in JSON. Dates stay raw strings here and are not
 * parsed. The closed flag stays a JSON primitive, not a Boolean.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

class PackHourPOJO {
    /**
     * As a JsonPrimitive it accepts a boolean, a number or a string without a parse error. It
     * stays null when the key is absent.
     */
    @SerializedName("closed")
    var closed: JsonPrimitive? = null

    @SerializedName("hours")
    var hours: Int = 0

    @SerializedName("hours_done")
    var hoursDone: Int = 0

    @SerializedName("hours_real_done")
    var hoursRealDone: Int = 0

    @SerializedName("multiplier")
    var multiplier: Int = 0
    /**
     * Filled from "_id", or from "id" when only that key is present.
     */
    @SerializedName(value = "_id", alternate = ["id"])
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("customer_id")
    var customerGUID: String = ""
    @SerializedName("subject")
    var subject: String = ""

    @SerializedName("validity_start")
    var validityStart: String = ""
    @SerializedName("validity_end")
    var validityEnd: String = ""
    @SerializedName("status")
    var status: String = ""

    @SerializedName("created_by")
    var createdBy: String = ""
    @SerializedName("updated_by")
    var updatedBy: String = ""

    @SerializedName("created_at")
    var created: String = ""
    @SerializedName("updated_at")
    var updated: String = ""
}
