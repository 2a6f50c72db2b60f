/*
 * Holds a product's stock and billing quantities together with its sync and modification dates. It
 * can be filled from JSON through the annotated fields or built directly with all five values.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

import java.util.Date

class Stock {

    @SerializedName("_id")
    var productGUID: String = ""

    @SerializedName("quantity_stock")
    var quantityStock: Double = 0.0

    @SerializedName("quantity_billing")
    var quantityBilling: Double = 0.0

    /**
     * Both dates are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var syncAtDate: Date
    lateinit var dateModified: Date

    /**
     * This constructor leaves syncAtDate and dateModified unassigned.
     */
    constructor()

    constructor(productGUID: String, quantityStock: Double, quantityBilling:Double, syncAtDate: Date, dateModified: Date) {
        this.productGUID = productGUID
        this.quantityStock = quantityStock
        this.quantityBilling = quantityBilling
        this.syncAtDate = syncAtDate
        this.dateModified = dateModified
    }
}
