/*
 * Domain form of an appointment category; the lateinit dates throw if read before they are set.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class AppointmentCategory {
    lateinit var created: Date
    lateinit var dateModified: Date
    var status: Int = 0
    lateinit var updated: Date
    var GUID = ""
    var userGUID = ""
    var userName = ""
    var code = ""
    var colorName = ""
}
