/*
 * Holds a country's code and name; the two-argument constructor sets only those, so reading a date
 * before assignment throws.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

@Suppress("SpellCheckingInspection")
class Country
{
    var countryGUID = ""
    var code = ""
    var name = ""
    lateinit var dateModified: Date
    lateinit var created: Date
    lateinit var updated: Date

    constructor()

    constructor(code: String, name: String)
    {
        this.code = code
        this.name = name
    }
}
