/*
 * Mutable holder for one order document: header values, its lines, totals and taxes, links to a
 * bulletin, opportunity and related accounts, plus addresses and people. Callers fill the fields
 * directly. The three methods read or change only that state: they build a display code, remove a
 * line by its code, and test the bulletin flag.
 */
package net.alvedor.repcamp.domain.company

import android.database.Cursor
import java.util.Date

class Order {
    var id = ""
    var code = ""

    var orderHeaderGUID = ""
    var aplicarKrTasa1: Int = 0
    var aplicarKrTasa2: Int = 0
    var bulletinIsBillable: Int = 0
    var taskGUID = ""
    var customerGUID = ""
    var customerCode = ""
    var customerName = ""
    var paymentMethod = ""
    var paymentMethodCode = ""
    var repGUID = ""
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, as with
     * updated and dateModified.
     */
    lateinit var created: Date
    /**
     * A new order starts as a draft of type order.
     */
    var status: OrderStatus = OrderStatus.draft
    var flag = ""
    var currencyValue: Double = 0.0
    var currency = ""
    var currencySymbol = ""
    lateinit var updated: Date
    var type: OrderType = OrderType.order
    /**
     * These cursors are only held here; nothing in this class opens or closes them.
     */
    var totalsCursor: Cursor? = null
    var cashDiscount: Double = 0.0
    var linesCursor: Cursor? = null
    var taxesCursor: Cursor? = null
    var contractGUID = ""
    var comments = ""
    var deliveryDate = ""
    var ref = ""
    var contactName: String? = ""
    /**
     * While this stays null, getUnifiedCode returns an empty string.
     */
    var serverCode: Int? = null
    var serverCodePrefix = ""
    var pdf: String? = ""
    var pdfLast: String? = ""
    var erpCode = ""
    var languageUsedAtCatalog = ""

    var lines = ArrayList<OrderLine>()
    var totals = ArrayList<OrderTotal>()
    var taxes = ArrayList<OrderTax>()

    var deviceInformation = ""
    var opportunityGUID = ""        // Opportunity which is linked to this document
    var opportunityCode = ""
    var originEntity: Entity? = null
    var originEntityCode = ""

    var relatedAccounts = ArrayList<RelatedAccount>()     // Related accounts with this document

    /**
     * Defaults to 1, unlike the other int flags, which start at 0.
     */
    var showTaxDocument = 1
    var showImageDocument: Int = 0
    var costCenterCode = ""
    var shippingAddress: Address? = null
    var paymentAddress: Address? = null

    var isFromBulletin: Int = 0
    var bulletinGUID: String? = ""
    var bulletinCode: String? = ""

    var isFromProspect: Int = 0
    var isTaxExclude: Int = 0
    var hasEqualizationTax: Int = 0

    var round: Int = 0
    var priceListCode: String? = null
    var totalToPrint: Double? = null

    var repInfo: Rep? = null
    var customerInformation: Account? = null
    var contactInformation: Contact? = null

    var discount: Double = 0.0

    // 1 - Yes -> different
    // 0 - No -> same
    var isShippingAddressDifferent: Int = 1
    lateinit var dateModified: Date

    fun getUnifiedCode(): String {
        // Prefix "PR" and serverCode 42 give "PR42". A null code or an empty prefix gives "".
        return if (serverCode != null && serverCodePrefix.isNotEmpty()) serverCodePrefix+serverCode.toString() else ""
    }

    fun deleteLine(orderLineCode: String): Boolean {
        // Only the first line whose code matches is removed. Returning right after the removal
        // ends the loop before it moves on over the changed list.
        lines.forEach {
            if (it.code == orderLineCode) {
                lines.remove(it)
                return true
            }
        }

        // Returned when no line matches, including when the list is empty.
        return false
    }

    fun checkIsFromBulletin(): Boolean {
        // Only the value 1 counts as true.
        return isFromBulletin == 1
    }
}
