/*
 * Holds a region's name and code, its country's code and GUID, and when it was modified.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class Region {
    var countryCode = ""
    var countryGUID = ""
    var name = ""
    var code = ""
    lateinit var dateModified: Date
}
