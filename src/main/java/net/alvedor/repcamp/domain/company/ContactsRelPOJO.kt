/*
 * Gson mapping of a contact link with every field, dates and entity kind included, kept as a raw
 * string.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class ContactsRelPOJO {
    @SerializedName("entity_type") var relatedEntity: String = ""
    @SerializedName("entity") var relatedGUID: String = ""
    @SerializedName("relationship") var relationship: String = ""
    @SerializedName("department") var department: String = ""
    @SerializedName("assigned_at") var assigned: String = ""
    @SerializedName("updated_at") var updated: String = ""
}
