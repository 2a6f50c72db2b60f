/*
 * Holds the pricing state for one sales or order line: a unit price, a price factor, a final unit
 * price, three percentage discounts, two quantities, their origin tags, optional rank prices and
 * bonus figures. It is built empty and set field by field, or copied from a SalesDocumentsLine or
 * an OrderLine. The other methods only read these fields, to build display text for discounts and
 * bonuses or a full dump of the state. The nested Discount applies one percentage to a price on
 * its own.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.utils.extensions.isCloseOrGreaterThanOrCloseToZero
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Exact remainder test: 3.0 gives true and 2.5 gives false, while NaN and infinities give false
 * because their remainder is NaN.
 */
fun Double.isInteger(): Boolean {
    return (this % 1.0) == 0.0
}

class Price {
    /** A discount as a percentage, as the catalog cells show and apply it. */
    class Discount(val value: Double) {
        /**
         * Builds a new Discount with the sign dropped, so -10 becomes 10.
         */
        val absoluteValue: Discount get() = Discount(kotlin.math.abs(value))
        fun isCloseOrGreaterThanOrCloseToZero(): Boolean = value.isCloseOrGreaterThanOrCloseToZero()
        /**
         * Scales the price by the percentage: 100.0 with value 20 gives 100 * (1 - 0.2) = 80.0,
         * and a null price stays null.
         */
        fun getModifiedPrice(price: Double?): Double? = price?.let { it * (1 - value / 100) }
    }

    constructor() {

    }

    /**
     * dto, dto2 and dto3 map to discount1..3, quantityStock to quantity and quantityBilling to
     * quantity2, while the origins, rank prices and bonus keep their defaults.
     */
    constructor(salesDocumentLine: SalesDocumentsLine) {
        this.unitPrice = salesDocumentLine.unitPrice
        this.priceFactor = salesDocumentLine.priceFactor
        this.finalUnitPrice = salesDocumentLine.finalUnitPrice
        this.discount1 = salesDocumentLine.dto
        this.discount2 = salesDocumentLine.dto2
        this.discount3 = salesDocumentLine.dto3
        this.quantity = salesDocumentLine.quantityStock
        this.quantity2 = salesDocumentLine.quantityBilling
    }

    /**
     * Same mapping as the sales line constructor, but the price factor comes from krPriceFactor.
     */
    constructor(orderLine: OrderLine) {
        this.unitPrice = orderLine.unitPrice
        this.priceFactor = orderLine.krPriceFactor
        this.finalUnitPrice = orderLine.finalUnitPrice
        this.discount1 = orderLine.discount1
        this.discount2 = orderLine.discount2
        this.discount3 = orderLine.discount3
        this.quantity = orderLine.quantityStock
        this.quantity2 = orderLine.quantityBilling
    }

    var priceList: PriceList? = null
    var rankOrigin: RankOrigin = RankOrigin.none
    var rankPrices: ArrayList<PriceRank> = ArrayList()
    var priceOrigin: PriceOrigin = PriceOrigin.none
    var discountOrigin: PriceOrigin = PriceOrigin.none

    var priceFactor: Double = 1.0
    var unitPrice: Double = 0.0
    var finalUnitPrice: Double = 0.0
    var discount1: Double = 0.0
    var discount2: Double = 0.0
    var discount3: Double = 0.0
    var quantity: Double = 0.0
    var quantity2: Double = 0.0


    /**
     * Only strictly positive discounts count, so a negative or zero discount is treated as none,
     * just as in getDiscountDescription.
     */
    fun hasDiscount(): Boolean {
        return (this.discount1 > 0 || this.discount2 > 0 || this.discount3 > 0)
    }

    /**
     * Appends each positive discount in order 1 to 3 through separateTextBy, using a newline or a
     * space as separator, and Double.toString prints 10 as "10.0".
     */
    fun getDiscountDescription(vertical: Boolean = false, includeSymbol: Boolean = true, explicitZero: Boolean = false): String {
        var text = ""
        val separator = if(vertical) "\n" else " "
        val simbolo = if (includeSymbol)"%" else ""
        if (discount1 > 0)
            text = separateTextBy(text, discount1.toString() + simbolo, separator)
        if (discount2 > 0) {
            text = separateTextBy(text, discount2.toString() + simbolo, separator)
        }
        if (discount3 > 0) {
            text = separateTextBy(text, discount3.toString() + simbolo, separator)
        }
        // The "0%" fallback always carries the percent sign, even when includeSymbol is false.
        if (text.isEmpty() && explicitZero)
            text = "0%"
        return text
    }

    //Price Appoggio per visualizzazione bonus
    var periodicBonus: Double = 0.0
    var unitsBonus: Double = 0.0
    var finalUnitBonus: Double = 0.0

    /**
     * Whole numbers lose their fraction: 3.0 becomes "3", while 2.5 stays "2.5".
     */
    val periodicBonusString: String
    get() {return if (periodicBonus.isInteger()) periodicBonus.toInt().toString() else periodicBonus.toString()}
    val unitsBonusString: String
    get() {return if (unitsBonus.isInteger()) unitsBonus.toInt().toString() else unitsBonus.toString()}

    /**
     * Only unitsBonus decides this, so a positive periodicBonus with zero unitsBonus counts as no
     * bonus.
     */
    fun hasBonus(): Boolean {
        return unitsBonus > 0
    }

    var fromCatalogCustomer = false

    fun hasRankPrices(): Boolean {
        return rankPrices.isNotEmpty()
    }

    /**
     * With periodicBonus 10.0 and unitsBonus 1.0 this gives "10 1".
     */
    fun getBonusDescription(): String {
        return if(hasBonus())periodicBonusString + " " +unitsBonusString else ""
    }

    /**
     * This overload takes a parameter, so it does not override Any.toString; lineBreak puts a
     * newline after each field, and without it the fields are joined only by the spaces in the
     * template.
     */
    fun toString(lineBreak: Boolean = false): String {
        val line = if(lineBreak)"\n" else ""
        var description = "priceListGUID ${this.priceList?.GUID} $line" +
                "priceListCode ${this.priceList?.code} $line" +
                "unitPrice ${this.unitPrice} $line" +
                "discount1 ${this.discount1} $line" +
                "discount2 ${this.discount2} $line" +
                "discount3 ${this.discount3} $line" +
                "quantity ${this.quantity} $line" +
                "quantity2 ${this.quantity2} $line" +
                "finalUnitPrice ${this.finalUnitPrice}$line" +
                "priceOrigin ${this.priceOrigin} $line" +
                "discountOrigin ${this.discountOrigin}$line" +
                "rankOrigin ${this.rankOrigin} $line" +
                "priceFactor ${this.priceFactor} $line"
        // Each rank price is printed through its own string conversion, one "rank" entry per
        // element.
        if(this.rankPrices.isEmpty())
            description+="rankPrices isEmpty $line"
        else {
            description += "rankPrices: $line"
           for (r in this.rankPrices)
                 description += "rank $r $line"
            }
        description+="hasBonus ${hasBonus()} $line" +
                "periodicBonus ${this.periodicBonus}$line" +
                "unitsBonus ${this.unitsBonus} $line" +
                "finalUnitBonus ${this.finalUnitBonus}$line" +
                "fromCatalogCustomer ${this.fromCatalogCustomer} "
        return description
    }

}
