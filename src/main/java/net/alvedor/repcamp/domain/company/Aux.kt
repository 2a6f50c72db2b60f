/*
 * Domain form of a lookup entry within an area and section, holding its code, description, colour
 * and parent path. The dates are lateinit and stay unset until assigned.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class Aux {
    lateinit var created: Date
    lateinit var dateModified: Date
    var hiddenOnCreate: Boolean = false
    var isDefault: Int = 0
    var sortorder: Int = 0
    lateinit var updated: Date
    var auxGUID = ""
    var area = ""
    var section = ""
    var code = ""
    var description = ""
    var colour = ""
    var parentCode = ""
    var parentName = ""
    var rootParentName = ""
    var path: Array<String> = arrayOf()
    var pathNames: Array<String> = arrayOf()

    constructor()
    /**
     * Quick constructor for a bare entry; its dates stay unset and throw if read.
     */
    constructor(code: String, description: String, colour: String){
        this.code = code
        this.description = description
        this.colour = colour
    }

    /**
     * setColorLabel and getColor only write and read the colour field.
     */
    fun setColorLabel(color: String){
        colour = color
    }

    fun getColor(): String{
        return colour
    }

}
