/*
 * Holds one collected payment against a bill, with the bill's dates and amounts plus several
 * integer status fields.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KRPaymentsCollected {

    /**
     * The id defaults to -1 rather than 0.
     */
    var id: Int = -1
    lateinit var dateModified: Date
    var accountGUID = ""
    var accountCode = ""
    /**
     * This is a string kept alongside the typed collectionDate, and nothing here keeps the two in
     * step.
     */
    var collectionDateHR = ""
    lateinit var collectionDate: Date
    var code = ""
    var invoice = ""
    var collectionMethod = ""
    var collectionAmount = 0.0
    /**
     * The bill dates may be null, while collectionDate and dateModified are lateinit and throw if
     * read before being set.
     */
    var billDate: Date? = null
    var billDueDate: Date? = null
    var billAmount = 0.0
    var amountCollected = 0.0
    var krDocPago = ""
    var krCanCollect = 0
    var isBestreta = 0
    var collectionObs = ""
    var stamp = ""
    var remitted = 0
    var grouped = 0
    var isRejected = 0
}
