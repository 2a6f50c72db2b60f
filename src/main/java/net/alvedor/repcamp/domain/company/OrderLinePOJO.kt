/*
 * Holds one order line as read from or written to JSON with Gson. Each property carries a
 * @SerializedName giving its JSON key, and Gson matches on that key rather than on the Kotlin
 * name. Because every property has an initializer, the class has a no-argument constructor, so a
 * key missing from the JSON leaves the default shown here. The class only holds data and has no
 * methods.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class OrderLinePOJO {
    /**
     * The JSON key and the property name often differ, as with "line" to id and "description" to
     * name. A property can be renamed freely, but changing an annotation string stops that field
     * from mapping.
     */
    @SerializedName("line")
    var id = ""
    @SerializedName("product_id")
    var productGUID = ""
    @SerializedName("code")
    var code = ""
    @SerializedName("description")
    var name = ""
    @SerializedName("product_description")
    var description = ""
    @SerializedName("manufacturer_name")
    var manufacturer = ""
    @SerializedName("category_name")
    var category = ""
    /**
     * Only priceListCode and relatedLine are nullable, so only these can tell an absent or null
     * value apart from an empty string.
     */
    @SerializedName("pricelist_code")
    var priceListCode:String? = null
    @SerializedName("pricelist_info")
    var priceList = ""
    @SerializedName("discount_description")
    var discountDescription = ""
    /**
     * Quantities are kept in two units, stock and billing, each with its own unit name and its own
     * served and canceled amounts.
     */
    @SerializedName("quantity_stock")
    var quantityStock = 0.0
    @SerializedName("quantity_billing")
    var quantityBilling = 0.0
    @SerializedName("unit_stock")
    var unitStock = ""
    @SerializedName("unit_billing")
    var unitBilling = ""
    @SerializedName("work_unit")
    var workUnit = ""
    @SerializedName("quantity_stock_canceled")
    var quantityStockCanceled = 0.0
    @SerializedName("quantity_stock_served")
    var quantityStockServed = 0.0
    @SerializedName("quantity_billing_served")
    var quantityBillingServed = 0.0
    @SerializedName("quantity_billing_canceled")
    var quantityBillingCanceled = 0.0
    @SerializedName("tax_code")
    var taxCode = ""
    @SerializedName("tax_description")
    var taxDesc = ""
    @SerializedName("unit_price")
    var unitPrice = 0.0
    @SerializedName("tax")
    var taxRate = 0.0
    @SerializedName("taxType")
    var taxType = ""
    /**
     * The plain "discount" key maps to discount1, next to discount2 and discount3.
     */
    @SerializedName("discount")
    var discount1 = 0.0
    @SerializedName("discount2")
    var discount2 = 0.0
    @SerializedName("discount3")
    var discount3 = 0.0
    @SerializedName("subtotal")
    var subTotal = 0.0
    @SerializedName("total")
    var total = 0.0
    @SerializedName("cost")
    var cost = 0.0
    @SerializedName("status")
    var status = 0
    @SerializedName("related_line")
    var relatedLine:String? = null
    @SerializedName("is_service")
    var productIsService = 0
    @SerializedName("created_at")
    var created = ""
    @SerializedName("updated_at")
    var updated = ""
    @SerializedName("original_price")
    var originalPrice = 0.0
    /**
     * This is an Int, while originalPrice is a Double, so the JSON value must fit an integer.
     */
    @SerializedName("modified_price")
    var modifiedPrice = 0

    @SerializedName("weight")
    var weight = 0.0
    @SerializedName("width")
    var width = 0.0
    /**
     * The property name and the key both use the spelling "heigth", and the key must match the
     * JSON exactly.
     */
    @SerializedName("heigth")
    var heigth = 0.0
    @SerializedName("length")
    var length = 0.0
    @SerializedName("diameter")
    var diameter = 0.0
    @SerializedName("thickness")
    var thickness = 0.0

    /**
     * Each chk_ field is a numeric value named after one of the dimension fields above.
     */
    @SerializedName("chk_weight")
    var chk_weight = 0
    @SerializedName("chk_width")
    var chk_width = 0
    @SerializedName("chk_heigth")
    var chk_heigth = 0
    @SerializedName("chk_length")
    var chk_length = 0
    @SerializedName("chk_diameter") 
    var chk_diameter = 0
    @SerializedName("chk_thickness")
    var chk_thickness = 0

    /**
     * Held as a string, so comparing two values orders them as text, with "10" before "9".
     */
    @SerializedName("sort_order")
    var sortOrder = ""

    @SerializedName("kr_prod_is_various") 
    var krProdIsVarious = 0

    @SerializedName("kr_quantity_presen") 
    var krQuantityPresen = 0.0
    @SerializedName("kr_quantity_presen_desc") 
    var krQuantityPresenDesc = ""
    @SerializedName("kr_quantity_entrega") 
    var krQuantityEntrega = 0.0

    @SerializedName("kr_commercial_card") 
    var krCommercialCard = 0
    @SerializedName("kr_commercial_card_dto") 
    var krCommercialCardDto = 0

    @SerializedName("kr_tasa1") 
    var krTasa1 = 0.0
    @SerializedName("kr_tasa2") 
    var krTasa2 = 0.0
    @SerializedName("kr_product_type") 
    var krProductType = ""
    @SerializedName("kr_is_mat_dep") 
    var krIsMatDep = 0
    @SerializedName("kr_is_mat_fact_ent") 
    var krIsMatFactEnt = 0
    @SerializedName("kr_alb_related") 
    var krAlbRelated = ""

    /**
     * The original_ fields keep the line's earlier pricing next to the current values, and their
     * JSON keys use dto1 to dto3 for the three discounts.
     */
    @SerializedName("original_discount_description")
    var originalDiscountDescription = ""
    @SerializedName("original_subtotal")
    var originalSubTotal = 0.0
    @SerializedName("original_dto1")
    var originalDiscount1 = 0.0
    @SerializedName("original_dto2")
    var originalDiscount2 = 0.0
    @SerializedName("original_dto3")
    var originalDiscount3 = 0.0
    @SerializedName("original_total")
    var originalTotal = 0.0
    @SerializedName("final_unit_price")
    var finalUnitPrice = 0.0
    @SerializedName("original_final_unit_price")
    var originalFinalUnitPrice = 0.0
    @SerializedName("equalization_tax")
    var equalizationTax = 0.0

    /**
     * A line stays editable when the JSON has no "editable" key.
     */
    @SerializedName("editable")
    var editable = true

}
