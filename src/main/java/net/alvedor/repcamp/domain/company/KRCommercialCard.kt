/*
 * Holds one commercial card that ties a product to a customer, with a validity range, an optional
 * price, three discounts, a minimum sale unit and a rank, and renders it as text. It carries the
 * same fields as KRCommercialCardPOJO plus priceFactor, dateModified and dias.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString

class KRCommercialCard {

    var GUID: String = ""
    var product: String = ""
    var customer: String = ""
    var ccType: String = ""

    var fromvig: String = ""
    var tovig: String = ""
    var price: Double? = null

    var discount1: Double = 0.0
    var discount2: Double = 0.0
    var discount3: Double = 0.0
    var minUnitSale: Double = 0.0
    var rank: String? = null

    var priceFactor = 1.0
    lateinit var dateModified: Date

    var dias : Int = 0

    /**
     * With lineBreak true, each field ends with a newline; otherwise fields are separated only by
     * spaces. A null price or rank prints as "Ne". dateModified must be set first, because reading
     * an unset lateinit property throws UninitializedPropertyAccessException.
     */
    fun toString(lineBreak: Boolean = false): String {
        val line = if (lineBreak)"\n" else ""
        return "product $product $line" +
                "customer $customer $line" +
                "ccType $ccType $line" +
                "fromvig $fromvig $line" +
                "tovig $tovig $line" +
                (price?.let { "price $it " } ?: "price Ne") + line +
                "discount1 $discount1 $line" +
                "discount2 $discount2 $line" +
                "discount3 $discount3 $line" +
                "minUnitSale $minUnitSale $line" +
                "rank ${rank ?: "Ne"} $line" +
                "priceFactor $priceFactor $line" +
                "dateModified ${this.dateModified.dateToString(DateFormat.humanReadableComplete.format)} ";
    }
}
