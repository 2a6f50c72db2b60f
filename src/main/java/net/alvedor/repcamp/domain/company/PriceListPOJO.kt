/*
 * Gson-mapped price list header, filled from JSON keys such as "_id", "show_it" and "use_various".
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class PriceListPOJO {

    @SerializedName("revision") var revision: Int = 0
    @SerializedName("code") var code: String = ""
    @SerializedName("_id") var GUID: String = ""
    @SerializedName("description") var description: String = ""
    /**
     * showIt and useVarious arrive as integers, not booleans, and default to 0.
     */
    @SerializedName("show_it") var showIt: Int = 0
    @SerializedName("use_various") var useVarious: Int = 0
    @SerializedName("type") var type: String = ""
    @SerializedName("created_at") var created: String = ""
    @SerializedName("updated_at") var updated: String = ""
}
