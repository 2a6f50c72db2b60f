/*
 * Gson transfer shape for a work order material, mapping JSON keys onto fields through
 * @SerializedName; the flags stay 0/1 integers and the date stays a raw string.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class WorkOrderMaterialPOJO() {
    @SerializedName("local_id")         var id: String? = null
    @SerializedName("is_from_customer") var isFromCustomer = 0      // boolean
    @SerializedName("is_loan")          var isLoan = 0              // boolean
    @SerializedName("product_id")       var productGUID = ""
    @SerializedName("code")             var code = ""
    /**
     * The JSON description key fills name.
     */
    @SerializedName("description")      var name = ""
    @SerializedName("serial_number")    var serialNumber = ""
    @SerializedName("manufacturer_id")  var manufacturerGUID = ""
    @SerializedName("manufacturer_name") var manufacturer = ""
    @SerializedName("category_id")      var categoryGUID = ""
    @SerializedName("category_name")    var category = ""
    @SerializedName("quantity")         var quantity = 1.0
    @SerializedName("is_invoice")       var isInvoice = 1           // boolean
    /**
     * Filled from the sort_order key as a plain string; no date parsing happens here.
     */
    @SerializedName("sort_order")       var dateModified = ""
}
