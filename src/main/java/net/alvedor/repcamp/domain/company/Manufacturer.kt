/*
 * Manufacturer record with parsed Date timestamps. Its three lateinit dates throw if they are read
 * before being assigned.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class Manufacturer {
    var manufacturerGUID: String  = ""
    var name: String = ""
    var code: String = ""
    var description: String = ""
    var status: Int = 0
    var sorting: Int = 0
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date
}
