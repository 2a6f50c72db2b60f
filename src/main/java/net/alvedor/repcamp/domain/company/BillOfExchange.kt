/*
 * Holds one bill of exchange as plain mutable fields, with its dates held as Date where
 * BillOfExchangePOJO holds them as text.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class BillOfExchange {

    var amount: Double = 0.0
    var grouped: Int = 0
    var isRejected: Int = 0
    var krCanCollect: Int = 0
    var remitted: Int = 0

    var id: String = ""
    var accountGUID: String = ""
    var code: String = ""
    var invoice: String = ""
    var description: String = ""
    var krDocPago: String = ""

    /**
     * These three stay unset until assigned, and reading one first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var invoiceDate: Date
    lateinit var dueDate: Date
    lateinit var created: Date

}
