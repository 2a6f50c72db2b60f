/*
 * Holds one product as Gson reads it from or writes it to JSON. Each property is bound to a
 * snake_case key through @SerializedName. Values stay in their wire form: timestamps as strings,
 * yes/no flags as integers, and related records as id strings. Because every property has an
 * initializer, Gson can build the object through the no-argument constructor. A key missing from
 * the JSON then keeps its default.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class ProductPOJO{
    @SerializedName("_id") var productGUID = ""
    @SerializedName("code") var code = ""
    @SerializedName("name") var name = ""
    @SerializedName("description") var description = ""
    /**
     * Holds the manufacturer's id string, not a nested manufacturer object.
     */
    @SerializedName("manufacturer") var manufacturerGUID = ""
    @SerializedName("date_available") var dateAvailable = ""
    /**
     * Defaults to 1.0, while most other numeric fields default to 0.0.
     */
    @SerializedName("multiple") var multiple = 1.0
    @SerializedName("quantity_stock") var quantityStock = 0.0
    @SerializedName("quantity_billing") var quantityBilling = 0.0
    @SerializedName("alternative1") var alternative1 = ""
    @SerializedName("cost") var cost = 0.0
    @SerializedName("cost_plus_price") var costPlusPricePercentage = 0.0
    @SerializedName("tax_code") var taxCode = ""
    @SerializedName("price") var price = 0.0
    @SerializedName("suggested_price") var recommendedRetailPrice = 0.0
    @SerializedName("barcode") var codeBar = ""
    /**
     * Integer flag that defaults to 1, so a product read without this key reads as 1.
     */
    @SerializedName("can_be_sold") var canBeSold = 1
    /**
     * Kept as text. ProductWorkUnit.getValue turns it into stock or billing, ignoring case and
     * falling back to stock for any other text.
     */
    @SerializedName("work_unit") var workUnit = ""
    @SerializedName("unit_stock") var unitStock = ""
    @SerializedName("unit_billing") var unitBilling = ""
    @SerializedName("discount") var discount = 0.0
    @SerializedName("featured") var featured = 0
    /**
     * Nullable, unlike the other string fields, so an absent start or end date stays null rather
     * than empty.
     */
    @SerializedName("new_from_date") var newFromDate: String? = null
    @SerializedName("new_to_date") var newToDate: String? = null
    @SerializedName("width") var width = 0.0
    @SerializedName("height") var height = 0.0
    @SerializedName("length") var length = 0.0
    @SerializedName("weight") var weight = 0.0
    @SerializedName("diameter") var diameter = 0.0
    @SerializedName("thickness") var thickness = 0.0

    @SerializedName("status") var status = 0
    @SerializedName("multiunit") var multiunit = 0
    @SerializedName("created_at") var created = ""
    @SerializedName("updated_at") var updated = ""

    @SerializedName("kr_product_category") var krCategoryCode = ""
    @SerializedName("kr_product_family") var krFamilyCode = ""
    @SerializedName("kr_product_subfamily") var krSubFamilyCode = ""
    /**
     * Like multiple, krPriceFactor and krUnitPaq default to 1.0 instead of 0.0.
     */
    @SerializedName("kr_price_factor") var krPriceFactor = 1.0
    @SerializedName("kr_tasa1") var krTasa1 = 0.0
    @SerializedName("kr_alternative2") var krAlternative2 = ""
    @SerializedName("kr_alternative3") var krAlternative3 = ""
    @SerializedName("is_service") var service: Int = 0
    @SerializedName("kr_product_type") var krType = ""
    @SerializedName("kr_unit_paq") var krUnitPaq = 1.0
    @SerializedName("kr_tasa2") var krTasa2 = 0.0
    @SerializedName("kr_tasa1_nombre") var krTasa1Name = ""
    @SerializedName("kr_tasa2_nombre") var krTasa2Name = ""
    /**
     * Integer fields keyed ch_, one for each of the six dimension fields (width, height, length,
     * weight, diameter and thickness).
     */
    @SerializedName("ch_length") var chk_length = 0
    @SerializedName("ch_width") var chk_width = 0
    @SerializedName("ch_height") var chk_height = 0
    @SerializedName("ch_thickness") var chk_thickness = 0
    @SerializedName("ch_weight") var chk_weight = 0
    @SerializedName("ch_diameter") var chk_diameter = 0
    /**
     * Both maxUnitSale and minUnitSale default to 0.0 when the keys are absent.
     */
    @SerializedName("maximum") var maxUnitSale = 0.0
    @SerializedName("minimum") var minUnitSale = 0.0
    @SerializedName("sort_order") var sortingInt = 0
    /**
     * Nullable, like the new-from and new-to dates, so these stay null when the keys are missing.
     */
    @SerializedName("kr_rank") var krRank: String? = null
    @SerializedName("kr_presentation") var krPresentation: String? = null
    @SerializedName("kr_various") var krVarious: Int = 0
}
