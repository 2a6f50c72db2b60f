/*
 * Holds a language record, its identifiers, display order, catalog use, name, code, locale and
 * timestamps.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class Language {

    var GUID:String = ""
    var languageID:Int = 0

    var sortOrder:Int = 0
    /**
     * lateinit, so reading it before assignment throws.
     */
    lateinit var updated:Date
    var usedInCatalog:Boolean = false

    var name:String = ""
    var code:String = ""

    var locale:String = ""

    lateinit var dateModified:Date
    lateinit var created:Date

}
