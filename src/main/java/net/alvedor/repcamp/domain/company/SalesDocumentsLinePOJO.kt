/*
 * Holds one sales-document line as Gson maps it from JSON, with each property bound to the key
 * named in its annotation. Every property starts at 0.0, 0 or an empty string, so a key missing
 * from the JSON leaves that value. The class only stores values. It does not work out totals,
 * taxes or discounts, so related amounts such as subTotal and krTasa2Total are taken as sent.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class SalesDocumentsLinePOJO {
    /**
     * This is the first of three discount percentages, read from discount, discount2 and
     * discount3. No code here combines them.
     */
    @SerializedName("discount")
    var dto: Double = 0.0   // donde 5 == 5% de descuento

    @SerializedName("discount2")
    var dto2: Double = 0.0      // donde 5 == 5% de descuento

    @SerializedName("discount3")
    var dto3: Double = 0.0   // donde 5 == 5% de descuento

    @SerializedName("unit_price")
    var unitPrice: Double = 0.0 // Precio unitario sin impuestos

    /**
     * The type is inferred as Double from 0.0, so the JSON value is expected to be numeric.
     */
    @SerializedName("auxiliary_3")
    var auxiliary3 = 0.0

    @SerializedName("subtotal")
    var subTotal: Double = 0.0  // Importe sin impuestos

    @SerializedName("kr_tasa1_import")
    var krTasa1: Double = 0.0   // IVA normalmente

    @SerializedName("kr_tasa2_import")
    var krTasa2: Double = 0.0   // RE normalmente

    @SerializedName("kr_tasa1_total")
    var krTasa1Total: Double = 0.0  // Importe con la tasa1 incluida

    /**
     * This is the last of the amount chain: subTotal, then plus krTasa1 for krTasa1Total, then
     * plus krTasa2 for this one.
     */
    @SerializedName("kr_tasa2_total")
    var krTasa2Total: Double = 0.0  // Importe con la tasa1 y tasa2 incluidas

    @SerializedName("final_unit_price")
    var finalUnitPrice: Double = 0.0    // Precio final unitario con impuestos

    /**
     * quantityStock is measured in unitStock and quantityBilling in unitBilling, so the two are
     * not directly comparable.
     */
    @SerializedName("quantity_stock")
    var quantityStock: Double = 0.0 // Cantidad usada para líneas de Nota de entrega y Factura

    /**
     * Cancelled quantities are kept apart from the active quantity rather than subtracted from it.
     */
    @SerializedName("quantity_stock_cancelled")
    var quantityStockCancelled: Double = 0.0

    @SerializedName("quantity_billing")
    var quantityBilling: Double = 0.0   // Cantidad adicional usada en las factura con distinta magnitud unitaria

    @SerializedName("quantity_billing_cancelled")
    var quantityBillingCancelled: Double = 0.0

    @SerializedName("cost")
    var cost: Double = 0.0

    /**
     * This is an Int, so Gson rejects a fractional value such as 1.5 with a parse error.
     */
    @SerializedName("sort_order")
    var sortOrder: Int = 0

    /**
     * The value is read from either _id or id. If both keys appear, Gson keeps the last one it
     * processes.
     */
    @SerializedName(value = "_id", alternate = arrayOf("id"))
    var GUID: String = ""

    @SerializedName("unique_code")
    var uniqueCode: String = ""

    @SerializedName("rep_unique_code")
    var repUniqueCode: String = ""

    /**
     * This and the other GUID properties hold ids of related records as plain strings, and stay
     * empty when the key is absent.
     */
    @SerializedName("rep_id")
    var repGUID: String = ""

    @SerializedName("customer_id")
    var customerGUID: String = ""

    @SerializedName("customer_code")
    var customerCode: String = ""

    @SerializedName("product_id")
    var productGUID: String = ""

    @SerializedName("product_unique_code")
    var productCode: String = ""

    @SerializedName("product_description")
    var productName: String = ""

    @SerializedName("order_id")
    var orderGUID: String = ""

    @SerializedName("manufacturer")
    var manufacturer: String = ""

    @SerializedName("category")
    var category: String = ""

    @SerializedName("discount_description")
    var dtoDesc: String = ""

    /**
     * Dates stay as the raw strings from the JSON. Nothing here parses them, unlike the Date
     * fields in Stock.
     */
    @SerializedName("date")
    var date: String = ""

    @SerializedName("document_id")
    var documentCode: String = ""

    @SerializedName("status_doc")
    var documentStatus: String = ""

    @SerializedName("unit_stock") // unidad_alm
    var unitStock: String = ""

    @SerializedName("unit_billing") // Unidad unidad_fac
    var unitBilling: String = ""

    /**
     * These four codes link the line to its quotation, order, delivery note and invoice.
     */
    @SerializedName("quotation_code")
    var quotationCode: String = ""

    @SerializedName("order_code")
    var orderCode: String = ""

    @SerializedName("delivery_note_code")
    var deliveryNoteCode: String = ""

    @SerializedName("invoice_code")
    var invoiceCode: String = ""

    @SerializedName("currency")
    var currency: String = ""

    @SerializedName("currency_symbol")
    var currencySymbol: String = ""

    @SerializedName("opportunity")
    var opportunityGUID: String = ""

    @SerializedName("delivery_date")
    var deliveryDate: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""
}
