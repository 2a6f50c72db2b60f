/*
 * Gson shape of an appointment category as it arrives in JSON, with keys mapped by SerializedName
 * and timestamps kept as raw strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class AppointmentCategoryPOJO {

    @SerializedName("status")
    var status: Int = 0

    /**
     * The JSON "_id" key fills GUID.
     */
    @SerializedName("_id")
    var GUID = ""

    @SerializedName("rep_id")
    var userGUID = ""

    @SerializedName("rep_name")
    var userName = ""

    @SerializedName("code")
    var code = ""

    @SerializedName("color_name")
    var colorName = ""

    @SerializedName("created_at")
    var created = ""

    @SerializedName("updated_at")
    var updated = ""

}
