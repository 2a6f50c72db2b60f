/*
 * Holds one due-delivery sales line as Gson reads it from JSON, with each property bound to its
 * wire key by @SerializedName. Every property has a default value, so the class gets a no-argument
 * constructor, and any key missing from the payload leaves the empty string or zero in place.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class KRDueDeliveryPOJO {

    /**
     * The payload's "_id" key fills lastSaleGUID. Renaming the property leaves the binding intact,
     * but changing the annotation value does not.
     */
    @SerializedName("_id")
    var lastSaleGUID: String = ""

    @SerializedName("unique_code")
    var uniqueCode: String = ""

    @SerializedName("rep_unique_code")
    var repUniqueCode: String = ""

    @SerializedName("rep_id")
    var repGUID: String = ""

    @SerializedName("customer_id")
    var customerGUID: String = ""

    @SerializedName("customer_unique_code")
    var customerCode: String = ""

    @SerializedName("product_id")
    var productGUID: String = ""

    @SerializedName ("product_unique_code")
    var productCode: String = ""

    @SerializedName("product_description")
    var productName: String = ""

    @SerializedName("manufacturer")
    var manufacturer: String = ""

    @SerializedName("category")
    var category: String = ""

    /**
     * Quantities come in pairs: the stock-unit value sits here and the billing-unit value in
     * quantity2, measured in unit and unit2 respectively.
     */
    @SerializedName("quantity_stock_due_delivery")
    var quantity: Double = 0.toDouble()

    @SerializedName("quantity_billing_due_delivery")
    var quantity2: Double = 0.toDouble()

    /**
     * Cancelled amounts follow the same stock and billing split as the due quantities above.
     */
    @SerializedName("quantity_stock_cancelled")
    var quantityCancelled: Double = 0.toDouble()

    @SerializedName("quantity_billing_cancelled")
    var quantityCancelled2: Double = 0.toDouble()

    @SerializedName("unit_stock")
    var unit: String = ""

    @SerializedName("unit_billing")
    var unit2: String = ""


    @SerializedName("unit_price")
    var unitPrice: Double = 0.toDouble()

    /**
     * The class only stores the three discounts and the prices and derives nothing, so
     * finalUnitPrice and subTotal are kept exactly as sent.
     */
    @SerializedName("discount")
    var dto: Double = 0.toDouble()

    @SerializedName("discount2")
    var dto2: Double = 0.toDouble()

    @SerializedName("discount3")
    var dto3: Double = 0.toDouble()

    @SerializedName("discount_description")
    var dtoDesc: String = ""

    @SerializedName("final_unit_price")
    var finalUnitPrice: Double = 0.toDouble()

    @SerializedName("cost")
    var cost: Double = 0.toDouble()

    @SerializedName("subtotal")
    var subTotal: Double = 0.toDouble()

    /**
     * Dates and timestamps stay raw strings, and no parsing happens in this class.
     */
    @SerializedName("date")
    var date: String = ""

    @SerializedName("document_id")
    var documentCode: String = ""

    @SerializedName("status_doc")
    var statusDoc: String = ""

    @SerializedName("currency")
    var currency: String = ""

    @SerializedName("currency_symbol")
    var currencySymbol: String = ""


    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""


}
