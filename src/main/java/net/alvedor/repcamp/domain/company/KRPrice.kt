/*
 * A price entry for a product under a tariff, with three discounts, a bonus and minimum sale
 * limits.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KRPrice {
    lateinit var dateModified: Date
    var GUID = ""
    var revision = 0
    var productCode = ""
    var price = 0.0
    var disc1 = 0.0
    var disc2 = 0.0
    var disc3 = 0.0
    var tariffErpId = ""
    var bonus = 0.0
    var minUnitSale = 0.0
    var minimum = 0.0
    var costPlusPricePercentage = 0.0
    /**
     * Rank is the only nullable field.
     */
    var rank: String? = null
    /**
     * This defaults to 1.0, while the other numeric fields default to zero.
     */
    var priceFactor = 1.0
}
