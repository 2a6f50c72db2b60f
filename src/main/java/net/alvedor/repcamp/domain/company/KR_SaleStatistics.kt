/*
 * Plain holder for a rep's sale amount in one month and year, with Date timestamps.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class KR_SaleStatistics {
    var GUID: String
    var uniqueCode: String
    var repCode: String
    var repGUID: String?
    var repName: String
    var amount: Double
    var month: String
    var year: String
    /**
     * This and updatedAt are not set in init, so reading either before it is assigned throws.
     */
    lateinit var createdAt: Date
    lateinit var updatedAt: Date

    init {
        GUID = ""
        uniqueCode = ""
        repCode = ""
        // This is the only nullable field, and it starts as null.
        repGUID = null
        repName = ""
        amount = 0.0
        month = ""
        year = ""
    }
}
