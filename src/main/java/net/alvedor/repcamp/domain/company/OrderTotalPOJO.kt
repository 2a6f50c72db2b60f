/*
 * Gson binding for one order total line as it arrives in JSON, with each field filled from the key
 * named in its annotation.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class OrderTotalPOJO {
    @SerializedName("value")
    var value: Double = 0.00

    /**
     * The GUID is read from the local_id key, not from an id key.
     */
    @SerializedName("local_id")
    var GUID: String = ""

    @SerializedName("sort_order")
    var sorting: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("text")
    var valueText: String = ""
}
