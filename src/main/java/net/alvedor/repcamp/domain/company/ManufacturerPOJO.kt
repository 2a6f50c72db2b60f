/*
 * Gson mapping of a manufacturer from JSON. It has the same properties as Manufacturer, but keeps
 * the timestamps as strings and has no dateModified.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class ManufacturerPOJO {
    @SerializedName("sort_order") var sorting: Int = 0
    @SerializedName("status") var status: Int = 0
    /**
     * Only "_id" is accepted here, unlike LinkPOJO, which also takes "id".
     */
    @SerializedName("_id") var manufacturerGUID: String = ""
    @SerializedName("name") var name: String = ""
    @SerializedName("code") var code: String = ""
    @SerializedName("description") var description: String = ""
    @SerializedName("created_at") var created: String = ""
    @SerializedName("updated_at") var updated: String = ""
}
