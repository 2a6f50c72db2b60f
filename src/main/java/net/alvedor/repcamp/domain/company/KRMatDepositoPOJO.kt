/*
 * Gson maps each property from the JSON key in its annotation, and a key absent from the JSON
 * leaves that property at its empty-string or zero default.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KRMatDepositoPOJO {
    @SerializedName("_id")          var GUID: String = ""
    /**
     * The date stays the raw JSON string and is not parsed here.
     */
    @SerializedName("date")         var date: String = ""
    @SerializedName("customer_id")  var customerErpId: String = ""
    @SerializedName("product_erp_id") var productErpId: String = ""
    @SerializedName("description")  var description: String = ""
    @SerializedName("erp_pk")       var erpPK: String = ""
    @SerializedName("document_id")  var documentID: String = ""
    /**
     * The unsuffixed key "discount" fills the first of the three discounts.
     */
    @SerializedName("discount")     var discount1: Double = 0.0
    @SerializedName("discount2")    var discount2: Double = 0.0
    @SerializedName("discount3")    var discount3: Double = 0.0
    @SerializedName("price")        var price: Double = 0.0
    /**
     * The key "quantity2" fills the billing quantity, while the plain key "quantity" fills the
     * stock quantity.
     */
    @SerializedName("quantity2")    var quantityBilling: Double = 0.0
    @SerializedName("quantity")     var quantityStock: Double = 0.0
}
