/*
 * Gson binding for one payment method, with keys taken from the annotations.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class PaymentMethodPOJO {
    @SerializedName("_id")
    var payMethodGUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("status")
    var status: Int = 0

    /**
     * Timestamps stay as raw strings. There is no field for dateModified.
     */
    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""
}
