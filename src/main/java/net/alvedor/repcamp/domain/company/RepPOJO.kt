/*
 * Gson mapping target for a rep record, where keys absent from the input leave the empty or zero
 * defaults.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class RepPOJO {
    @SerializedName("_id") var GUID = ""
    @SerializedName("erp_id") var code = ""
    @SerializedName("alias") var alias = ""
    @SerializedName("parent") var parent = ""
    @SerializedName("is_rep") var isRep = 0
    /**
     * Raw integer code; RepStatus.getValue turns it into a state.
     */
    @SerializedName("status") var status = 0
    @SerializedName("created_at") var created = ""
    @SerializedName("updated_at") var updated = ""

}
