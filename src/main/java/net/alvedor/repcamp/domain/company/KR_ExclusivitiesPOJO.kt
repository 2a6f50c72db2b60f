/*
 * Gson form of an exclusivity record. It has the same id fields as KR_Exclusivities but no
 * dateModified, so nothing in the JSON fills that date.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KR_ExclusivitiesPOJO {

    /**
     * The JSON key _id fills krExclusivityGUID.
     */
    @SerializedName("_id")
    var krExclusivityGUID = ""

    @SerializedName("customerErpId")
    var customerErpId = ""

    @SerializedName("customerGroupErpId")
    var customerGroupErpId = ""

    @SerializedName("productErpId")
    var productErpId = ""

    @SerializedName("productGroupErpId")
    var productGroupErpId = ""
}
