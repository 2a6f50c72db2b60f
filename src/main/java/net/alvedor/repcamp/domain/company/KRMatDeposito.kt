/*
 * Holds a document line that links a customer and a product by ERP ids, with stock and billing
 * quantities, a price and three discounts.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KRMatDeposito {

    var GUID: String = ""

    var documentID: String = ""
    var erpPK: String = ""
    var customerErpId: String = ""
    var productErpId: String = ""
    var quantityStock: Double = 0.0
    var quantityBilling: Double = 0.0
    var price: Double = 0.0
    var description: String = ""
    /**
     * date and dateModified throw if read before being set.
     */
    lateinit var date: Date
    var discount1: Double = 0.0
    var discount2: Double = 0.0
    var discount3: Double = 0.0
    lateinit var dateModified: Date
}
