/*
 * Holds a note attached to another record and builds the JSON object sent for it. The copy
 * constructor copies fields one by one. toJSON picks the key for the linked record from
 * relatedEntity, and can shrink its output to id and link alone when only a delete is being sent.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag

class Note {

    /**
     * lateinit, so the copy constructor and a full toJSON throw
     * UninitializedPropertyAccessException if these were never assigned.
     */
    lateinit var created: Date
    lateinit var updated: Date

    var GUID = ""
    var code: String = ""

    var relatedGUID: String = ""
    /**
     * Defaults to account, which decides the JSON key toJSON uses for relatedGUID.
     */
    var relatedEntity: NoteRelatedEntity = NoteRelatedEntity.account

    var header: String = ""
    var content: String = ""

    var ownerGUID = ""
    var ownerCode = ""
    var ownerName = ""
    var updatedBy = ""
    var updatedByName = ""

    var localFlag: LocalFlag = LocalFlag.synchronized
    var relatedCode: String = ""
    var relatedName: String = ""
    var alertOnOrder = 0
    var alertOnWorkorder = 0
    var isPrivate = 0
    /**
     * Leaves created and updated unassigned; callers must set them before copying or doing a full
     * serialization.
     */
    constructor() { }

    /**
     * Copies field by field. The Date objects are shared with the source rather than cloned, so
     * mutating one note's dates affects the other.
     */
    constructor(note: Note) : this() {
        GUID = note.GUID
        code = note.code

        relatedGUID = note.relatedGUID
        relatedEntity = note.relatedEntity

        header = note.header
        content = note.content
        alertOnOrder = note.alertOnOrder
        alertOnWorkorder = note.alertOnWorkorder

        ownerGUID = note.ownerGUID
        ownerCode = note.ownerCode
        ownerName = note.ownerName
        updatedBy = note.updatedBy
        updatedByName = note.updatedByName
        isPrivate = note.isPrivate

        created = note.created
        updated = note.updated

        localFlag = note.localFlag
        relatedCode = note.relatedCode
        relatedName = note.relatedName
    }


    // region JSON
    fun toJSON(prepareForDeleteOnly: Boolean=false): JsonObject {
        // Example: a product note with prepareForDeleteOnly true yields just "id" and
        // "relatedGUID"; an account note puts relatedGUID under "account".
        val json = JsonObject()

        json.addProperty("id", this.GUID)
        if (this.relatedEntity == NoteRelatedEntity.account)
            json.addProperty("account", this.relatedGUID)
        else
            json.addProperty("relatedGUID", relatedGUID)

        // code, ownerCode, relatedCode, relatedName and localFlag are never written, in either
        // mode.
        if (!prepareForDeleteOnly) {
            json.addProperty("subject", this.header)
            json.addProperty("description", this.content)
            json.addProperty("alert_on_order", this.alertOnOrder)
            json.addProperty("alert_on_work_order", this.alertOnWorkorder)
            json.addProperty("owner", this.ownerGUID)
            json.addProperty("owner_name", this.ownerName)
            json.addProperty("updated_by", this.updatedBy)
            json.addProperty("updated_by_name", this.updatedByName)
            json.addProperty("private", this.isPrivate)
            // Only this branch reads the lateinit dates, so a delete-only call works even when
            // they are unset.
            json.addProperty("created_at", dateToString(this.created))
            json.addProperty("updated_at", dateToString(this.updated))
        }
        return json
    }



    // endregion



}
