/*
 * Link from a contact to a customer or prospect, with relationship, department and timestamps,
 * serialised by toJSON using the same keys as ContactsRelPOJO.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.dateToString

/**
 * The no-argument constructor leaves relatedEntity and dateModified unset; toJSON reads
 * relatedEntity, so it must be assigned before that call.
 */
class ContactsRel() {
    var contactGUID: String = ""
    var relatedGUID: String = ""
    lateinit var relatedEntity: ContactRelatedEntity
    var relationship: String = ""
    var department: String = ""
    var assigned: Date? = null
    var updated: Date? = null
    lateinit var dateModified: Date

    /**
     * Stamps updated and dateModified with the current time at construction.
     */
    constructor(
        contactGUID: String,
        relatedEntity: ContactRelatedEntity,
        relatedGUID: String,
        relationship: String,
        department: String,
        assigned: Date
    ) : this() {
        this.contactGUID = contactGUID
        this.relatedEntity = relatedEntity
        this.relatedGUID = relatedGUID
        this.relationship = relationship
        this.department = department
        this.assigned = assigned
        this.updated = Date()
        this.dateModified = Date()
    }

    /**
     * contactGUID and dateModified are not written; assigned_at and updated_at are left out when
     * their dates are null.
     */
    fun toJSON() = JsonObject().apply {
        if (relatedEntity == ContactRelatedEntity.customer || relatedEntity == ContactRelatedEntity.prospect) {
            addProperty("entity_type", relatedEntity.value)
            addProperty("entity", relatedGUID)
            addProperty("relationship", relationship)
            addProperty("department", department)
            assigned?.let { addProperty("assigned_at", it.dateToString()) }
            updated?.let { addProperty("updated_at", it.dateToString()) }
        }
    }
}
