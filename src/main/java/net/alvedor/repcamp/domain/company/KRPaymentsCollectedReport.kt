/*
 * A flat report row that joins an account's names and city to the details of one collection.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KRPaymentsCollectedReport {
    var accountGUID = ""
    var accountCode = ""
    var fiscalName = ""       //Razón social
    var tradeName = ""        //Nombre comercial
    var city = ""             //Ciudad
    /**
     * This is lateinit, so it must be set before it is read.
     */
    lateinit var collectionDate: Date
    var collectionMethod = ""
    var collectionAmount = 0.0
    var isBestreta = 0
    var stamp = ""
    var observations = ""
}
