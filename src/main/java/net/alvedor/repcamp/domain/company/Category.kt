/*
 * Describes one category node in a tree that holds identity, path and child categories. Status,
 * dates and translation are assigned after construction.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class Category(var categoryGUID: String = "",
               var name: String = "",
               var code: String = "",
               var path: String = "",
               var parent: String = "",
               var sortOrder: String = "",
               var level: String = "",
               var childs: ArrayList<Category> = ArrayList(),
               var icon: Int? = null,
               var isHighlight: Boolean = false) {

    var status: Int = 0
    /**
     * Reading any of these lateinit dates before assignment throws.
     */
    lateinit var dateModified: Date
    lateinit var created: Date
    lateinit var updated: Date
    var hasChilds: Boolean=false
    var nameTranslation: String?=null

}
