/*
 * Gson transfer shape for a work order header, with @SerializedName tying each JSON key to a
 * field. Identifiers arrive as strings, flags as 0/1 integers and timestamps as unparsed strings,
 * and none of them are converted here.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class WorkOrderPOJO() {
    /**
     * Nullable, so a missing or null internalcode key leaves it null instead of a default number.
     */
    @SerializedName("internalcode")         var serverCode: Int? = null
    /**
     * The code key becomes id, while the _id key becomes GUID.
     */
    @SerializedName("code")                 var id = ""
    @SerializedName("_id" )                 var GUID = ""
    @SerializedName("customer_id")          var customerGUID = ""
    @SerializedName("task_id")              var taskGUID = ""
    @SerializedName("internalcode_pre")     var serverCodePrefix = ""
    @SerializedName("customer_code")        var customerCode = ""
    @SerializedName("customer_name")        var customerName = ""
    @SerializedName("rep_id")               var repGUID = ""
    @SerializedName("flag")                 var flag = ""
    @SerializedName("contract")             var contractGUID = ""
    @SerializedName("comments")             var comments = ""
    @SerializedName("customer_comments")    var customerComments = ""
    @SerializedName("pdf")                  var pdf = ""
    @SerializedName("pdf_last")             var pdfLast = ""
    @SerializedName("service_description")  var serviceDescription = ""
    @SerializedName("ref")                  var ref = ""
    @SerializedName("has_order")            var hasOrder = 0            // int
    @SerializedName("created_at")           var created = ""
    @SerializedName("updated_at")           var updated = ""
    @SerializedName("approver_id")          var approverGUID = ""
    @SerializedName("approved_at")          var approved = ""
    @SerializedName("contact_id")           var contactGUID = ""
    @SerializedName("is_from_prospect")     var isFromProspect = 0      // boolean
    @SerializedName("hours_pack_id")        var hoursPackGUID = ""
    @SerializedName("requires_quotation")   var requiresQuotation = 0   // boolean
    /**
     * Filled from created_at_local, separate from created, which comes from created_at.
     */
    @SerializedName("created_at_local")     var dateModified = ""
}
