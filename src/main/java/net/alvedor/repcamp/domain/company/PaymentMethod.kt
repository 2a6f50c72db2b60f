/*
 * Holds one payment method in memory: its GUID, code, name, integer status and Date timestamps.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class PaymentMethod {
    var payMethodGUID: String = ""
    var code: String = ""
    var name: String = ""

    var status: Int = 0

    lateinit var created: Date
    lateinit var dateModified: Date
    lateinit var updated: Date

}
