/*
 * Mirrors a cost center as Gson reads it from JSON, keeping every field, dates included, as a raw
 * string or number.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CostCenterPOJO
{
    @SerializedName("status")
    var status = 0

    // Gson accepts either "_id" or "id" as the JSON key for this field.
    @SerializedName("_id", alternate = ["id"])
    var GUID = ""

    @SerializedName("code")
    var code = ""

    @SerializedName("name")
    var name = ""

    @SerializedName("close_date")
    var closeDate = ""

    @SerializedName("customer_id")
    var customerGUID = ""

    @SerializedName("customer_code")
    var customerCode = ""

    // The customer arrives here as a string, while CostCenter holds it as an Account.
    @SerializedName("customer")
    var customerInformation = ""

    @SerializedName("created_at")
    var created = ""

    @SerializedName("updated_at")
    var updated = ""
}
