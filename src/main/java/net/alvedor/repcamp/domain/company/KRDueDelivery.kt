/*
 * Plain data holder for one pending delivery line. It stores quantities and cancelled amounts in
 * two units, three discounts, unit and final prices, subtotal and cost, and the codes and names of
 * the rep, customer, product and document. Year, month and day are kept as strings alongside the
 * Date fields.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KRDueDelivery {

    var quantity: Double = 0.0
    var dto: Double = 0.0
    var dto2: Double = 0.0
    var dto3: Double = 0.0
    var quantityCancelled : Double = 0.0
    var quantityCancelled2 : Double = 0.0
    var quantity2 : Double = 0.0
    var unitPrice : Double = 0.0
    var finalUnitPrice : Double = 0.0
    var subTotal : Double = 0.0
    var cost : Double = 0.0
    var lastSaleGUID : String = ""
    var uniqueCode : String = ""


    var repUniqueCode : String = ""
    var repGUID : String = ""
    var customerGUID : String = ""
    var customerCode : String = ""
    var productGUID : String = ""
    var productCode : String = ""
    var productName : String = ""
    var manufacturer : String = ""
    var category : String = ""
    var unit : String = ""
    var unit2 : String = ""
    var dtoDesc : String = ""
    var documentCode : String = ""
    var statusDoc : String = ""
    var currency : String = ""
    var currencySymbol : String = ""
    var year : String = ""
    var month : String = ""
    var day : String = ""


    /**
     * All four are lateinit, so each must be assigned before it is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var date: Date
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date

}
