/*
 * Plain holder for a relation between an entity and another related entity, together with audit
 * data about who created and updated it.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class Link {
    var GUID = ""
    var code = ""

    var entity = Entity.empty
    var entityGUID = ""

    var relatedEntity = Entity.empty
    var relatedGUID = ""
    var relatedEntityName = ""

    var relation = ""
    var desc = ""

    var createdByGUID = ""
    var createdByName = ""
    var updatedByGUID = ""
    var updatedByName = ""

    /**
     * These dates are lateinit, so reading them before they are set throws.
     */
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date

}
