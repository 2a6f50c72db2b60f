/*
 * Gson shape of the same lookup entry as it arrives in JSON. Flags come as integers and timestamps
 * as raw strings, unlike the Boolean and Date fields in Aux.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class AuxPOJO {

    @SerializedName("hidden_on_create")
    var hiddenOnCreate: Int = 0

    @SerializedName("is_default")
    var isDefault: Int = 0

    @SerializedName("sort_order")
    var sortorder: Int = 0

    @SerializedName("_id")
    var auxGUID = ""

    @SerializedName("area")
    var area = ""

    @SerializedName("section")
    var section = ""

    @SerializedName("code")
    var code = ""

    /**
     * The JSON "name" key lands in description.
     */
    @SerializedName("name")
    var description = ""

    @SerializedName("colour")
    var colour = ""

    @SerializedName("parent_code")
    var parentCode = ""

    @SerializedName("created_at")
    var created = ""

    @SerializedName("updated_at")
    var updated = ""

}
