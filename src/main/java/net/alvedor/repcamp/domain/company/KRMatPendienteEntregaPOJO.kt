/*
 * Gson mapping for a pending-delivery material line, with fields matching KRMatPendienteEntrega
 * except that the date stays a string and there is no modification date.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KRMatPendienteEntregaPOJO {
    @SerializedName("_id")            var GUID: String = ""
    @SerializedName("date")           var date: String = ""
    @SerializedName("customer_id")    var customerErpId: String = ""
    @SerializedName("product_erp_id") var productErpId: String = ""
    @SerializedName("description")    var description: String = ""
    @SerializedName("erp_pk")         var erpPK: String = ""
    @SerializedName("document_id")    var documentID: String = ""
    /**
     * Keys ending in 2 carry billing quantities and the unsuffixed keys carry stock quantities,
     * and the pend_ prefix marks the pending amount.
     */
    @SerializedName("quantity2")      var originalQuantityBilling: Double = 0.0
    @SerializedName("pend_quantity2") var pendingQuantityBilling: Double = 0.0
    @SerializedName("quantity")       var originalQuantityStock: Double = 0.0
    @SerializedName("pend_quantity")  var pendingQuantityStock: Double = 0.0
}
