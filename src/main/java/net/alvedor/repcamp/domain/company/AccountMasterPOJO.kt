/*
 * Gson-mapped summary of an account (identity, code, names, entity type and timestamps). Every
 * field defaults to an empty string when its JSON key is absent.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class AccountMasterPOJO {
    /**
     * Reads the identifier from either "_id" or "id".
     */
    @SerializedName(value = "_id", alternate = ["id"])
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("fiscal_name")
    var fiscalName: String = ""

    @SerializedName("comercial_name")
    var commercialName: String = ""

    @SerializedName("entity_type")
    var type: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""
}
