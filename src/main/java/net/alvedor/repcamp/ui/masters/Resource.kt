/*
 * Holds a resource record with Date timestamps; reading a lateinit date before it is assigned
 * throws.
 */
package net.alvedor.repcamp.ui.masters

import java.util.Date

class Resource {

    var resourceGUID: String = ""
    var code: String = ""
    var content: String = ""
    var isCustom: Int = 0
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date
    var status: Int = 0
}
