/*
 * Holds one total line of an order in memory: its numeric value, display text, code, sort key and
 * the IDs linking it to its order.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class OrderTotal {
    lateinit var created: Date
    lateinit var dateModified: Date
    lateinit var updated: Date
    var value: Double = 0.00

    var GUID: String = ""
    var orderInternalID: String = ""
    var orderHeaderGUID: String = ""
    var sorting: String = ""
    var description: String = ""
    var code: String = ""
    var valueText: String = ""

}
