/*
 * Holds a link record as Gson reads it from JSON. Every field is a String that defaults to "", so
 * a missing key leaves the field empty.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class LinkPOJO {

    /**
     * Gson reads either "_id" or "id" into this field, but always writes "_id" when serializing.
     */
    @SerializedName(value = "_id", alternate = arrayOf("id")) var GUID: String = ""
    @SerializedName("code") var code: String = ""
    @SerializedName("entity") var relatedEntity: String = ""
    @SerializedName("entity_id") var relatedGUID: String = ""
    @SerializedName("entity_name") var relatedEntityName: String = ""
    @SerializedName("relation") var relation: String = ""
    @SerializedName("description") var desc: String = ""
    @SerializedName("created_by") var createdByGUID: String = ""
    @SerializedName("created_by_name") var createdByName: String = ""
    @SerializedName("created_at") var created: String = ""
    @SerializedName("updated_by") var updatedByGUID: String = ""
    @SerializedName("updated_by_name") var updatedByName: String = ""
    @SerializedName("updated_at") var updated: String = ""
}
