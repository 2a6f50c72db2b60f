/*
 * Work order type record, whose dateModified throws if read before assignment.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class WorkOrderType {
    var id = ""
    var bulletinInternalID = ""
    var bulletinGUID = ""
    var code = ""
    var description = ""
    lateinit var dateModified: Date
}
