/*
 * Holds one product's catalogue data as mutable fields with defaults, and derives yes/no answers
 * and a display string from them. Several Int fields act as flags that the is* methods read as
 * true only when they equal 1. isNew and isForSale compare stored dates with the current time
 * through the isInPast and isInFuture helpers from AlvedorKit. getDimensions reads the six chk_
 * flags to choose which measurements go into one text, taking label abbreviations from the app's
 * string resources through AppDelegate.res.
 */
package net.alvedor.repcamp.domain.company

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.isInFuture
import net.alvedor.repcamp.AlvedorKit.isInPast
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.separateTextBy

class Product {

    var productGUID: String = ""
    var code: String = ""
    var name: String = ""
    var description: String = ""
    var manufacturerGUID: String = ""
    var sortingInt: Int = 0
    var featured: Int = 0
    var status: Int = 0
    var minUnitSale: Double = 0.0
    var maxUnitSale: Double = 0.0
    var price: Double = 0.0
    /**
     * Has no default, so it must be assigned before isForSale or any other read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dateAvailable: Date
    var recommendedRetailPrice: Double = 0.0
    var discount: Double = 0.0
    var cost: Double = 0.0
    var costPlusPricePercentage: Double = 0.0
    var productImage: Media? = null
    var media: ArrayList<Media> = arrayListOf()
    var complementaryMedia: ArrayList<Media> = arrayListOf()

    var categories: ArrayList<String> = arrayListOf()

    var multiple : Double = 1.0

    var alternative1 : String = ""

    var groupingCode : String = ""

    var taxCode : String = ""
    var codeBar : String = ""

    var newFromDate : Date? = null
    var newToDate : Date? = null
    var canBeSold : Int = 1 //1 sí//0 no
    var nameTranslation : String? = null
    var descriptionTranslation : String? = null

    var administrativeTranslation : String? = null

    var length : Double = 0.0
    var height : Double = 0.0
    var width : Double = 0.0
    var diameter : Double = 0.0
    var thickness : Double = 0.0
    var weight : Double = 0.0
    var chk_length : Int = 0
    var chk_height : Int = 0
    var chk_width : Int = 0
    var chk_diameter : Int = 0
    var chk_thickness : Int = 0
    var chk_weight : Int = 0


    var multiunit : Int = 0
    var workUnit : ProductWorkUnit = ProductWorkUnit.stock
    var service : Int = 0
    var unitStock : String = ""
    var unitBilling : String = ""

    /**
     * Each Product starts with its own new Stock instance, so this field is never null.
     */
    var productStock = Stock()

    var krCategoryCode: String = ""
    var krFamilyCode: String = ""
    var krSubFamilyCode: String = ""
    var krCategory: Aux? = null
    var krFamily: Aux? = null
    var krSubFamily: Aux? = null
    var krRank: String? = null
    var krPresentation: String? = null
    var krPriceFactor: Double = 1.0
    var krAlternative2: String = ""
    var krAlternative3: String = ""
    var krType: String = ""
    var krUnitPaq: Double = 1.0
    var krVarious: Int = 0
    var krTasa1: Double = 0.0
    var krTasa2: Double = 0.0
    var krTasa1Name: String = ""
    var krTasa2Name: String = ""


    /**
     * created, updated and dateModified have no default either; reading any of them before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var created : Date
    lateinit var updated : Date

    lateinit var dateModified : Date

    var idproduct : Int = 0
    var sku : String? = null


    /**
     * Like the other Int-backed checks below, only the exact value 1 counts as true; 0, 2 or a
     * negative value all give false.
     */
    fun isMultiunit() = multiunit == 1

    fun isChk_length() = chk_length == 1

    fun isChk_heigth() = chk_height == 1

    fun isChk_width() = chk_width == 1

    fun isChk_diameter() = chk_diameter == 1

    fun isChk_thickness() = chk_thickness == 1

    fun isChk_weight() = chk_weight == 1

    fun isForSale() : Boolean {
        return (canBeSold == 1 && dateAvailable == null) || (canBeSold == 1 && isInPast(dateAvailable))
    }

    /**
     * True only inside the newFromDate to newToDate window: both dates must be set, the start
     * already past and the end still ahead; a missing date gives false.
     */
    fun isNew() : Boolean {
        if (newFromDate == null || newToDate == null) return false
        if (isInPast(newFromDate!!) && isInFuture(newToDate!!)) return true
        else return false
    }

    fun isService() = service == 1

    fun isFeatured() = featured == 1

    fun isVarious() = krVarious == 1

    /**
     * Visits the measurements in a fixed order (length, height, width, diameter, thickness,
     * weight) and adds one piece for each whose chk_ flag is 1, joined through separateTextBy with
     * " x "; with no flag set it returns the empty starting string.
     */
    fun getDimensions(withLabelDescription: Boolean = true) : String {
        var dimensions = ""
        if (isChk_length())
            // Each piece is the Double printed by toString, optionally after a label: with labels
            // off and only length 10 and height 5 enabled, the pieces are "10.0" and "5.0"; with
            // labels on, each gets its abbreviation resource plus ". " in front.
            dimensions = dimensions.separateTextBy((if (withLabelDescription) AppDelegate.res.getString(R.string.Length_Abbreviation) + ". " else "") + length.toString(), " x ")
        if (isChk_heigth())
            dimensions = dimensions.separateTextBy((if (withLabelDescription) AppDelegate.res.getString(R.string.Heigth_Abbreviation) + ". " else "") + height.toString(), " x ")
        if (isChk_width())
            dimensions = dimensions.separateTextBy((if (withLabelDescription) AppDelegate.res.getString(R.string.Width_Abbreviation) + ". " else "") + width.toString(), " x ")
        if (isChk_diameter())
            dimensions = dimensions.separateTextBy((if (withLabelDescription) AppDelegate.res.getString(R.string.Diameter_Abbreviation) + ". " else "") + diameter.toString(), " x ")
        if (isChk_thickness())
            dimensions = dimensions.separateTextBy((if (withLabelDescription) AppDelegate.res.getString(R.string.Thickness_Abbreviation) + ". " else "") + thickness.toString(), " x ")
        if (isChk_weight())
            // Weight joins the same " x " chain as the sizes, so when its flag is set it comes
            // last in the returned text.
            dimensions = dimensions.separateTextBy((if (withLabelDescription) AppDelegate.res.getString(R.string.Weight_Abbreviation) + ". " else "") + weight.toString(), " x ")
        return dimensions
    }


}
