/*
 * Holds one sales document as read from or written to JSON with Gson, one property for each JSON
 * key. Every property has a default, so Kotlin gives the class a no-arg constructor; Gson calls
 * it, and any key missing from the JSON keeps its default (empty string, zero or null). No method
 * checks, converts or links values, so amounts, flags and dates stay exactly as sent.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class SalesDocumentPOJO {
    /**
     * On reading, the value is taken from either "_id" or "id". If both keys appear, the one read
     * last wins. On writing, the value always goes out under "_id".
     */
    @SerializedName(
        value = "_id",
        alternate = ["id"]
    )
    var GUID: String = ""
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("status")
    var status: String = ""
    @SerializedName("cash_discount")
    var cashDiscount: Double = 0.0
    @SerializedName("customer_id")
    var accountGUID: String = ""
    @SerializedName("customer_code")
    var accountCode: String = ""
    @SerializedName("customer_name")
    var accountName: String = ""
    @SerializedName("contact_id")
    var contactGUID: String = ""
    @SerializedName("contact_code")
    var contactCode: String = ""
    @SerializedName("contact_name")
    var contactName: String = ""
    /**
     * Yes/no flags like this one are typed Int rather than Boolean, so the JSON has to carry a
     * number here, not true or false.
     */
    @SerializedName("is_various")
    var isVarious: Int = 0
    @SerializedName("currency")
    var currency: String = ""
    @SerializedName("currency_symbol")
    var currencySymbol: String = ""
    @SerializedName("currency_value")
    var currencyValue: Double = 0.0
    @SerializedName("payment_method")
    var paymentMethod: String = ""
    @SerializedName("payment_method_code")
    var paymentMethodCode: String = ""
    @SerializedName("round")
    var round: Int = 0
    @SerializedName("discount")
    var discount: Double = 0.0
    @SerializedName("discount2")
    var discount2: Double = 0.0
    @SerializedName("special_discount")
    var specialDiscount: Double = 0.0
    @SerializedName("interests")
    var interests: Double = 0.0
    @SerializedName("total")
    var total: Double = 0.0
    @SerializedName("subtotal")
    var subTotal: Double = 0.0
    @SerializedName("subtotal_due_delivery")
    var subTotalDueDelivery: Double = 0.0
    @SerializedName("total_due_delivery")
    var totalDueDelivery: Double = 0.0
    /**
     * This date is nullable, so a JSON null or a missing key leaves it null rather than empty. The
     * text is stored as received, with no date parsing.
     */
    @SerializedName("delivery_date")
    var deliveryDate: String? = null
    @SerializedName("flag")
    var flag: Int = 0
    @SerializedName("code")
    var code: String = ""
    @SerializedName("unique_code")
    var uniqueCode: String = ""
    @SerializedName("ref")
    var ref: String = ""
    @SerializedName("date")
    var date: String? = null
    @SerializedName("comments")
    var comments: String = ""
    @SerializedName("pricelist")
    var priceList: String = ""
    @SerializedName("pricelist_code")
    var priceListCode: String = ""
    @SerializedName("tax_code")
    var taxCode: String = ""
    @SerializedName("is_tax_excluded")
    var isTaxExcluded: Int = 0
    /**
     * The coordinates are nullable so that a missing position stays null and is not mistaken for
     * 0.0.
     */
    @SerializedName("latitude")
    var latitude: Double? = null
    @SerializedName("longitude")
    var longitude: Double? = null
    @SerializedName("aplica_krtasa1")
    var aplicarKrTasa1: Int = 0
    @SerializedName("aplica_krtasa2")
    var aplicarKrTasa2: Int = 0
    @SerializedName("is_from_prospect")
    var isFromProspect: Int = 0
    @SerializedName("opportunity")
    var opportunityCode: String = ""
    @SerializedName("opportunitySum")
    var opportunitySum: Double = 0.0
    /**
     * The Kotlin name differs from the JSON key. Renaming the property is harmless, but changing
     * the annotation breaks the mapping.
     */
    @SerializedName("internalcode")
    var serverCode: Int = 0
    @SerializedName("internalcode_pre")
    var serverCodePrefix: String = ""
    @SerializedName("invoice_code")
    var invoiceCode: String = ""
    @SerializedName("document_invox_code")
    var documentInboxCode: String = ""
    @SerializedName("kr_rep1")
    var krRep1Code: String = ""
    @SerializedName("kr_rep2")
    var krRep2Code: String = ""
    @SerializedName("kr_rep3")
    var krRep3Code: String = ""
    @SerializedName("kr_customer")
    var krCustomerCode: String = ""
    @SerializedName("costcenter_code")
    var costCenterCode: String = ""
    @SerializedName("has_equalization_tax")
    var hasEqualizationTax: Int = 0

    /**
     * The timestamps are kept as plain strings, not parsed.
     */
    @SerializedName("created_at")
    var created: String = ""
    @SerializedName("updated_at")
    var updated: String = ""

}
