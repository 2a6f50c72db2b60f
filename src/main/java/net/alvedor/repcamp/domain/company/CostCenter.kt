/*
 * Holds a cost center in domain form, with dates as Date objects and the linked customer as an
 * optional Account.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class CostCenter
{
    var GUID = ""
    var code = ""
    var name = ""
    var status = 0
    lateinit var dateModified: Date
    var customerGUID = ""
    var customerCode = ""
    var customerInformation: Account? = null
    var closeDate: Date? = null

    lateinit var created: Date
    lateinit var updated: Date
}
