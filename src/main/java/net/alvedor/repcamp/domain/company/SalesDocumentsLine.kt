/*
 * Mutable record for one sales document line, holding codes, GUIDs, stock and billing quantities,
 * prices, three discount rates and two tax pairs, plus extra product, date-part and currency
 * fields. getDiscountDescription builds a label from the discount rates.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.utils.extensions.separateTextBy

class SalesDocumentsLine {
    /**
     * Every lateinit Date here and type must be assigned before being read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var type: SalesDocumentType
    var date: Date? = null
    var deliveryDate: Date? = null
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date

    var GUID = ""
    var uniqueCode = ""
    var repUniqueCode = ""
    var customerCode = ""
    var productCode = ""
    var dtoDesc = ""
    var orderCode = ""
    var quantityStock = 0.0
    var quantityStockCancelled = 0.0
    var quantityBilling = 0.0
    var quantityBillingCancelled = 0.0
    var unitStock = ""
    var unitBilling = ""
    var auxiliary3 = 0.0
    var unitPrice = 0.0
    var dto = 0.0
    var subTotal = 0.0
    var finalUnitPrice = 0.0
    var priceFactor = 1.0
    var krTasa1 = 0.0
    var krTasa1Total = 0.0
    var krTasa2 = 0.0
    var krTasa2Total = 0.0
    var cost = 0.0
    var documentCode = ""
    var sortOrder = 0
    var customerGUID = ""
    var productGUID = ""
    var orderGUID = ""
    var dto2 = 0.0
    var dto3 = 0.0
    var opportunityGUID = ""
    var repGUID = ""
    var quotationCode = ""
    var deliveryNoteCode = ""
    var dtoDescLin = ""

    //EXTRA
    var documentStatus = ""
    var day = ""
    var month = ""
    var year = ""
    var productName = ""
    var manufacturer = ""
    var category = ""
    var currency = ""
    var currencySymbol = ""

    var invoiceCode = ""

    fun getDiscountDescription(vertical: Boolean = false, includeSymbol: Boolean = true, explicitZero: Boolean = false): String {
        val space = if (vertical) "\n" else " "
        val perc = if (includeSymbol) "%" else ""
        var discountDesc = ""
        // Only positive rates are added, in dto, dto2, dto3 order, so zero and negative rates are
        // skipped; a Double prints with its decimal, so dto 10 becomes "10.0%".
        if (dto > 0) discountDesc = discountDesc.separateTextBy("${dto}$perc", space)
        if (dto2 > 0) discountDesc = discountDesc.separateTextBy("${dto2}$perc", space)
        if (dto3 > 0) discountDesc = discountDesc.separateTextBy("${dto3}$perc", space)
        // This fallback ignores includeSymbol and always yields "0%"; without explicitZero an
        // empty string is returned.
        if (discountDesc.isEmpty() && explicitZero) discountDesc = "0%"
        return discountDesc
    }

}
