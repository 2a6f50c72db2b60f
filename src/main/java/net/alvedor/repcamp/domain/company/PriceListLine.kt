/*
 * Holds one price list entry: a product's price within one price list, with its quantity, minimum,
 * bonus and three percentage discounts. price stays null until a value is set. toString prints
 * every field on one line and labels the discounts dto1 to dto3.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

//Riga Listino

class PriceListLine {
    var GUID: String = ""
    var productGUID: String = ""
    var priceListGUID: String = ""
    var code: String = ""
    var price: Double? = null
    var quantity: Double = 1.0
    var disc1: Double = 0.0
    var disc2: Double = 0.0
    var disc3: Double = 0.0
    var minimum: Double = 1.0
    var bonus: Double = 0.0
    var type: String = ""
    lateinit var dateModified: Date
    var priceListCode: String = ""
    var priceListDesc: String = ""
    lateinit var created: Date
    lateinit var updated: Date

    override fun toString(): String {
        return "priceListLineGUID $GUID priceListGUID $priceListGUID productGUID $productGUID code $code price $price quantity $quantity dto1 $disc1 dto2 $disc2 dto3 $disc3 minimum $minimum bonus $bonus type $type"
    }
}
