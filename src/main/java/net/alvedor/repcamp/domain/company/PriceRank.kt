/*
 * Quantity tier with a price and three discounts, read by Gson from keys "dto1" to "dto3" and
 * "from_quantity".
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class PriceRank {
    @SerializedName("price") var price: Double? = null
    @SerializedName("revision") var revision: Int = 0
    @SerializedName("dto1") var discount1: Double = 0.0
    @SerializedName("dto2") var discount2: Double = 0.0
    @SerializedName("dto3") var discount3: Double = 0.0

    @SerializedName("from_quantity") var quantity: Double = 0.0
    var quantity2: Double = 0.0

    var unitPrice: Double? = null

    /**
     * Appends each field as "name value ", adding "\n" only when lineBreak is true; a null price
     * or unitPrice prints "Ne". This overload takes a parameter, so a bare toString() call still
     * resolves to Any.toString().
     */
    fun toString(lineBreak: Boolean = false): String {
        val newLineStr = if (lineBreak) "\n" else ""
        var txt = ""
        txt += "revision $revision ${newLineStr}"
        txt += if (price != null) "price $price ${newLineStr}" else "price Ne $newLineStr"
        txt += "discount1 $discount1 $newLineStr"
        txt += "discount2 $discount2 $newLineStr"
        txt += "discount3 $discount3 $newLineStr"
        txt += "quantity $quantity $newLineStr"
        txt += "quantity2 $quantity2 $newLineStr"
        txt += if (unitPrice != null) "unitPrice $unitPrice $newLineStr" else "unitPrice Ne $newLineStr"

        return txt
    }
}
