/*
 * Links a task to one related entity record, with an optional title and modification date.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

class TaskRelation {

    var taskGUID = ""
    lateinit var entity: Entity
    var entityGUID = ""
    var title = ""
    var dateModified:  Date? = null

    /**
     * Lets callers check whether `entity` has been set before reading it, since reading it unset
     * throws.
     */
    val isEntityInitialized
    get() = ::entity.isInitialized

    constructor()

    constructor(taskGUID: String, entity: Entity, entityGUID: String, title: String = "") {
        this.taskGUID = taskGUID
        this.entity = entity
        this.entityGUID = entityGUID
        this.title = title
    }

}
