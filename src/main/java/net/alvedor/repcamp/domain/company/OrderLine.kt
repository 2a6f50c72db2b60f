/*
 * Models one line of an order as a mutable record: product identity, prices with up to three
 * percentage discounts, optional dimensions, quantities, tax data, and a second set of original
 * price fields. Instances either start with empty strings and zeros from the no-argument
 * constructor or are cloned field by field from another line through the secondary constructor.
 * Integer check flags decide which dimensions are shown. Two formatting methods turn the discounts
 * and the flagged dimensions into display text, joining the pieces with the separateTextBy string
 * extension.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.separateTextBy

class OrderLine() {

    var id = ""
    var orderInternalID = ""
    var orderHeaderGUID = ""
    var productGUID = ""
    var code = ""
    var name = ""
    var description = ""
    var manufacturer = ""
    var category = ""
    var discountDescription = ""
    var unitStock = ""
    var unitBilling = ""
    var workUnit = ProductWorkUnit.stock
    var taxCode = ""
    var taxDesc = ""
    var taxType = ""

    var customerGUID = ""
    var orderPrefix = ""
    var orderCode = ""

    var krQuantityPresenDesc = ""
    var krAlbRelated = ""
    var krProductType = ""
    var krPriceFactor = 1.0

    var originalDiscountDescription = ""
    var editable = true

    var relatedLine: String? = null

    //Price
    var cost = 0.0
    var priceListCode: String? = null
    var priceList: PriceList? = null
    var unitPrice = 0.0
    var discount1 = 0.0
    var discount2 = 0.0
    var discount3 = 0.0
    var finalUnitPrice = 0.0
    var subTotal = 0.0
    var total = 0.0

    var status = 0

    //Dimensions
    var length = 0.0
    var heigth = 0.0
    var width = 0.0
    var diameter = 0.0
    var thickness = 0.0
    var weight = 0.0

    /**
     * Each chk_ flag is an Int rather than a Boolean, and the isChk_ getters below count only the
     * value 1 as set, so 0, 2 or -1 all hide the matching dimension in getDimensions.
     */
    var chk_length = 0
    var chk_heigth = 0
    var chk_width = 0
    var chk_diameter = 0
    var chk_thickness = 0
    var chk_weight = 0

    var productIsService = 0

    var quantityStock = 0.0
    var quantityBilling = 0.0
    var quantityStockServed = 0.0
    var quantityBillingServed = 0.0
    var quantityStockCanceled = 0.0
    var quantityBillingCanceled = 0.0

    var taxRate = 0.0
    var equalizationTax = 0.0

    var taxInfo: Tax? = null

    var krTasa1 = 0.0
    var krTasa2 = 0.0

    /**
     * These dates have no default, and reading one before it is assigned throws
     * UninitializedPropertyAccessException, which is why the copy constructor checks isInitialized
     * first.
     */
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var sortOrder: Date

    var stock: Stock? = null

    var krCommercialCard = 0
    var krCommercialCardDto = 0

    var krQuantityPresen = 0.0

    var krIsMatDep = 0
    var krIsMatFactEnt = 0
    var krQuantityEntrega = 0.0
    var krProdIsVarious = 0


    var modifiedPrice = false

    /**
     * No method here reads the original* fields, originalDiscountDescription or modifiedPrice; the
     * copy constructor carries them over so a clone keeps both the current and the original
     * pricing.
     */
    var originalPrice = 0.0
    var originalDiscount1 = 0.0
    var originalDiscount2 = 0.0
    var originalDiscount3 = 0.0
    var originalFinalUnitPrice = 0.0
    var originalSubTotal = 0.0
    var originalTotal = 0.0

    var isSelectedList = false

    /**
     * Builds a copy by assigning each property of the source. Strings and numbers end up
     * independent, but priceList, taxInfo, stock and the Date objects are references, so the copy
     * and the source share them, and changing a shared Date in place affects both. A property
     * added to the class stays at its default in copies unless it is also assigned here.
     */
    constructor(orderLine: OrderLine) : this() {
        this.id = orderLine.id
        this.orderInternalID = orderLine.orderInternalID
        this.relatedLine = orderLine.relatedLine
        this.orderHeaderGUID = orderLine.orderHeaderGUID
        this.productGUID = orderLine.productGUID
        this.code = orderLine.code
        this.name = orderLine.name
        this.description = orderLine.description
        this.manufacturer = orderLine.manufacturer
        this.category = orderLine.category
        this.cost = orderLine.cost
        this.priceListCode = orderLine.priceListCode
        this.priceList = orderLine.priceList
        this.unitPrice = orderLine.unitPrice
        this.discount1 = orderLine.discount1
        this.discount2 = orderLine.discount2
        this.discount3 = orderLine.discount3
        this.discountDescription = orderLine.discountDescription
        this.finalUnitPrice = orderLine.finalUnitPrice
        this.subTotal = orderLine.subTotal
        this.total = orderLine.total
        this.status = orderLine.status
        this.length = orderLine.length
        this.heigth = orderLine.heigth
        this.width = orderLine.width
        this.diameter = orderLine.diameter
        this.thickness = orderLine.thickness
        this.weight = orderLine.weight
        this.chk_length = orderLine.chk_length
        this.chk_heigth = orderLine.chk_heigth
        this.chk_width = orderLine.chk_width
        this.chk_diameter = orderLine.chk_diameter
        this.chk_thickness = orderLine.chk_thickness
        this.chk_weight = orderLine.chk_weight
        this.productIsService = orderLine.productIsService
        this.unitStock = orderLine.unitStock
        this.unitBilling = orderLine.unitBilling
        this.quantityStock = orderLine.quantityStock
        this.quantityBilling = orderLine.quantityBilling
        this.quantityStockServed = orderLine.quantityStockServed
        this.quantityBillingServed = orderLine.quantityBillingServed
        this.quantityStockCanceled = orderLine.quantityStockCanceled
        this.quantityBillingCanceled = orderLine.quantityBillingCanceled
        this.workUnit = orderLine.workUnit
        this.taxCode = orderLine.taxCode
        this.taxDesc = orderLine.taxDesc
        this.taxRate = orderLine.taxRate
        this.equalizationTax = orderLine.equalizationTax
        this.taxType = orderLine.taxType
        this.taxInfo = orderLine.taxInfo
        this.krTasa1 = orderLine.krTasa1
        this.krTasa2 = orderLine.krTasa2

        // Skipping an unset lateinit leaves the copy's date unset as well, instead of throwing
        // partway through the copy.
        if (orderLine::created.isInitialized) this.created = orderLine.created
        if (orderLine::updated.isInitialized) this.updated = orderLine.updated
        if (orderLine::sortOrder.isInitialized) this.sortOrder = orderLine.sortOrder

        this.customerGUID = orderLine.customerGUID
        this.orderPrefix = orderLine.orderPrefix
        this.orderCode = orderLine.orderCode

        this.stock = orderLine.stock
        this.krCommercialCard = orderLine.krCommercialCard
        this.krCommercialCardDto = orderLine.krCommercialCardDto

        this.krQuantityPresen = orderLine.krQuantityPresen
        this.krQuantityPresenDesc = orderLine.krQuantityPresenDesc

        this.krIsMatDep = orderLine.krIsMatDep
        this.krIsMatFactEnt = orderLine.krIsMatFactEnt
        this.krQuantityEntrega = orderLine.krQuantityEntrega

        this.krAlbRelated = orderLine.krAlbRelated
        this.krProductType = orderLine.krProductType
        this.krProdIsVarious = orderLine.krProdIsVarious
        this.krPriceFactor = orderLine.krPriceFactor

        this.modifiedPrice = orderLine.modifiedPrice

        this.originalPrice = orderLine.originalPrice
        this.originalDiscount1 = orderLine.originalDiscount1
        this.originalDiscount2 = orderLine.originalDiscount2
        this.originalDiscount3 = orderLine.originalDiscount3
        this.originalDiscountDescription = orderLine.originalDiscountDescription
        this.originalFinalUnitPrice = orderLine.originalFinalUnitPrice
        this.originalSubTotal = orderLine.originalSubTotal
        this.originalTotal = orderLine.originalTotal

        this.editable = orderLine.editable
        this.isSelectedList = orderLine.isSelectedList
    }

    val isChk_length: Boolean
        get() = this.chk_length == 1

    val isChk_heigth: Boolean
        get() = this.chk_heigth == 1

    val isChk_width: Boolean
        get() = this.chk_width == 1

    val isChk_diameter: Boolean
        get() = this.chk_diameter == 1

    val isChk_thickness: Boolean
        get() = this.chk_thickness == 1

    val isChk_weight: Boolean
        get() = this.chk_weight == 1

    /**
     * Builds a discount label from the positive discounts in the order 1, 2, 3 and leaves out zero
     * or negative ones. Each value is printed with Double.toString, so 10.0 appears as 10.0,
     * followed by % when includeSymbol is true.
     */
    fun getDiscountDescription(vertical: Boolean = false, includeSymbol: Boolean = true, explicitZero: Boolean = false): String {

        val separator = if (vertical) "\n" else " "
        val symbol = if (includeSymbol) "%" else ""

        var text = ""

        // The first included discount starts from an empty string, and later ones are added to the
        // text built so far. For example, discount1 = 10.0, discount2 = 0.0 and discount3 = 5.0
        // with vertical false passes 10.0% and then 5.0% to separateTextBy with a space separator,
        // skipping discount2.
        if (discount1 > 0.0) text = "".separateTextBy("$discount1$symbol", separator)
        if (discount2 > 0.0) text = text.separateTextBy("$discount2$symbol", separator)
        if (discount3 > 0.0) text = text.separateTextBy("$discount3$symbol", separator)

        // With no positive discounts the result is empty unless explicitZero is set, in which case
        // the literal 0% is returned.
        return if (text.isEmpty() && explicitZero) "0%" else text
    }

    /**
     * Lists only the dimensions whose check flag is 1, in the fixed order length, height, width,
     * diameter, thickness, weight, joined by " x ". With no flags set the result is empty.
     */
    fun getDimensions(withLabelDescription: Boolean = true): String {

        var text = ""

        // With labels, each piece is a localized abbreviation from the app's string resources via
        // AppDelegate.res, then a period, a space and the value. A length of 2.5 therefore shows
        // as the length abbreviation followed by ". 2.5". Without labels only the number's
        // toString is used.
        if (this.isChk_length) text = "".separateTextBy(if (withLabelDescription) "${AppDelegate.res.getString(R.string.Length_Abbreviation)}. $length" else length.toString(), " x ")
        if (this.isChk_heigth) text = text.separateTextBy(if (withLabelDescription) "${AppDelegate.res.getString(R.string.Heigth_Abbreviation)}. $heigth" else heigth.toString(), " x ")
        if (this.isChk_width) text = text.separateTextBy(if (withLabelDescription) "${AppDelegate.res.getString(R.string.Width_Abbreviation)}. $width" else width.toString(), " x ")
        if (this.isChk_diameter) text = text.separateTextBy(if (withLabelDescription) "${AppDelegate.res.getString(R.string.Diameter_Abbreviation)}. $diameter" else diameter.toString(), " x ")
        if (this.isChk_thickness) text = text.separateTextBy(if (withLabelDescription) "${AppDelegate.res.getString(R.string.Thickness_Abbreviation)}. $thickness" else thickness.toString(), " x ")
        if (this.isChk_weight) text = text.separateTextBy(if (withLabelDescription) "${AppDelegate.res.getString(R.string.Weight_Abbreviation)}. $weight" else weight.toString(), " x ")

        return text
    }
}
