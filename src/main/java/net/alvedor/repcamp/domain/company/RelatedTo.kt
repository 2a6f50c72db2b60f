/*
 * Local record tying one entity, by GUID, to a related entity, with its assignment time.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class RelatedTo {
    var entityGUID = ""
    lateinit var entity: Entity
    var relatedGUID = ""
    lateinit var relatedEntity: Entity
    lateinit var assignedAt: Date
}
