/*
 * Carries a maintenance contract as Gson reads it from JSON, keeping every date as a string and
 * mapping names through @SerializedName. Its properties line up with KRMaintenanceContract, which
 * holds the same data using Date types and a LocalFlag.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KRMaintenanceContractPOJO  {

        /**
         * Gson fills GUID from either "_id" or "id". If both keys appear, the value read last is
         * the one kept.
         */
        @SerializedName("_id", alternate = ["id"])
        var GUID: String = ""

    @SerializedName("numero")
        var numero: Int = 0

    @SerializedName("date")
        var date: String = ""

    /**
     * entryAt and expirationAt are the only nullable properties, so a missing key leaves null here
     * rather than an empty string.
     */
    @SerializedName("entry_at")
        var entryAt: String? = null

    @SerializedName("expiration_at")
        var expirationAt: String? = null

    @SerializedName("contract_code")
        var contractCode: String = ""

    @SerializedName("type_code")
        var typeCode: String = ""

    @SerializedName("type_description")
        var typeDescription: String = ""

    @SerializedName("customer_id")
        var customerGUID: String = ""

    @SerializedName("description")
        var description: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("serie")
    var serie: String = ""

    @SerializedName("product_group_code")
    var productGroupCode: String = ""

    @SerializedName("product_group_description")
    var productGroupDescription: String = ""

    @SerializedName("product_code")
    var productCode: String = ""

    @SerializedName("customer_code")
    var customerCode: String = ""

    @SerializedName("contract_description")
    var contractDescription: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""
}
