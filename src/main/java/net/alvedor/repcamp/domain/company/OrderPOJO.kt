/*
 * Carries one order header as exchanged in JSON, with Gson's @SerializedName tying each property
 * to its JSON key, so a property can be renamed freely but its annotation string cannot. The class
 * has a no-argument constructor, so Gson runs the initializers and any key missing from the JSON
 * keeps the default shown here. Many keys differ from their property names, so match payloads by
 * the annotation string.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class OrderPOJO {
    /**
     * The JSON key "code" lands in id, while the separate key "_id" fills orderHeaderGUID below;
     * they are different values.
     */
    @SerializedName("code") var id = ""

    /**
     * Nullable, so an absent internalcode stays null rather than reading as 0.
     */
    @SerializedName("internalcode")     var serverCode          : Int? = null
    @SerializedName("internalcode_pre") var serverCodePrefix    = ""

    @SerializedName("_id") var orderHeaderGUID = ""
    @SerializedName("task_id") var taskGUID = ""
    @SerializedName("bulletin_GUID") var bulletinGUID: String?= ""
    @SerializedName("customer_id") var customerGUID = ""
    @SerializedName("customer_code") var customerCode = ""
    @SerializedName("customer_name") var customerName = ""
    @SerializedName("delivery_date") var deliveryDate = ""

    @SerializedName("payment_method") var paymentMethod = ""

    @SerializedName("payment_method_code") var paymentMethodCode = ""

    @SerializedName("round") var round = 0
    @SerializedName("rep_id") var repGUID = ""
    @SerializedName("flag") var flag = ""
    @SerializedName("currency") var currency = ""

    @SerializedName("currency_symbol")              var currencySymbol      = ""

    @SerializedName("currency_value") var currencyValue = 0.0
    @SerializedName("type")
    var type = ""
    @SerializedName("contract") var contractGUID = ""

    @SerializedName("pdf") var pdf: String?= ""
    @SerializedName("pdf_last") var pdfLast: String?= ""

    @SerializedName("erp_code") var erpCode = ""
    @SerializedName("codecenter_code") var costCenterCode = ""
    /**
     * Filled from the JSON key "dto"; cashDiscount below is a separate amount.
     */
    @SerializedName("dto") var discount = 0.0

    @SerializedName("cash_discount") var cashDiscount = 0.0
    /**
     * These flags are Ints defaulting to 0, so the JSON must supply numbers such as 0 or 1 here,
     * not true or false.
     */
    @SerializedName("is_from_bulletin") var isFromBulletin = 0

    @SerializedName("bulletin_is_billable") var bulletinIsBillable = 0

    @SerializedName("is_from_prospect") var isFromProspect = 0
    @SerializedName("bulletin_code")     var bulletinCode    : String?= ""
    @SerializedName("is_tax_excluded")
    var isTaxExclude = 0

    @SerializedName("ref") var ref = ""
    @SerializedName("has_equalization_tax") var hasEqualizationTax = 0

    @SerializedName("repInfo") var repInfo: String?= null

    @SerializedName("language") var language = "en"

    @SerializedName("comments") var comments = ""

    @SerializedName("language_used_at_catalog") var languageUsedAtCatalog = ""

    @SerializedName("pricelist_code") var priceListCode: String?= null
    @SerializedName("aplica_krtasa1") var aplicarKrTasa1 = 0
    @SerializedName("aplica_krtasa2") var aplicarKrTasa2 = 0
    @SerializedName("opportunity_id") var opportunityGUID = ""
    @SerializedName("opportunity") var opportunityCode = ""

    @SerializedName("show_image_document") var showImageDocument = 0

    @SerializedName("origin_entity_code") var originEntityCode = ""
    @SerializedName("origin_entity") var originEntity = ""

    /**
     * Unlike showImageDocument, this defaults to 1 when the key is absent.
     */
    @SerializedName("show_tax_document") var showTaxDocument = 1
    @SerializedName("created_at") var created: String = ""
    @SerializedName("updated_at") var updated: String = ""
    /**
     * Takes the JSON key created_at_local, not an update time.
     */
    @SerializedName("created_at_local") var dateModified: String = ""
}
