/*
 * Gson binds JSON keys such as _id and created_at to these fields. Timestamps stay raw strings,
 * and keys absent from the JSON keep the empty or zero defaults.
 */
package net.alvedor.repcamp.ui.masters

import com.google.gson.annotations.SerializedName

class ResourcePOJO {

    @SerializedName("_id")
    var resourceGUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("is_custom")
    var isCustom: Int = 0

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""

    @SerializedName("status")
    var status: Int = 0
}
