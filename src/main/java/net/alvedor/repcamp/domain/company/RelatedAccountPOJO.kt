/*
 * Gson binding that reads the keys RelatedAccount.toJSON writes, keeping relation as a raw string.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class RelatedAccountPOJO {

    @SerializedName("customer_id")
    var accountGUID = ""

    @SerializedName("customer_code")
    var accountCode = ""

    @SerializedName("relation")
    var relation = ""
}
