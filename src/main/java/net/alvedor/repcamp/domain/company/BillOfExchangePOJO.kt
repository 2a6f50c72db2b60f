/*
 * Mirrors a bill of exchange as Gson reads or writes it, each field tied by @SerializedName to a
 * JSON key that may differ from the Kotlin name.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class BillOfExchangePOJO {

    @SerializedName("amount")
    var amount: Double = 0.0

    /**
     * The property name differs from its JSON key "group", so only this annotation links them.
     */
    @SerializedName("group")
    var grouped: Int = 0

    @SerializedName("is_rejected")
    var isRejected: Int = 0

    @SerializedName("kr_can_collect")
    var krCanCollect: Int = 0

    @SerializedName("remitted")
    var remitted: Int = 0

    @SerializedName("_id")
    var id: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("invoice")
    var invoice: String = ""

    @SerializedName("description")
    var description: String = ""


    /**
     * Dates stay raw strings here, and nothing in this class checks their format.
     */
    @SerializedName("invoice_date")
    var invoiceDate: String = ""

    @SerializedName("due_date")
    var dueDate: String = ""

    @SerializedName("kr_doc_pago")
    var krDocPago: String = ""

    @SerializedName("created_at")
    var created: String = ""

}
