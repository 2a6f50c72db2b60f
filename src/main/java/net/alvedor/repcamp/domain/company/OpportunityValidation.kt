/*
 * Holds one rep's validation of an opportunity in memory and builds the JSON sent to the server.
 * toJSON copies only the id, action, rep id, date and comment, leaving out the audit fields and
 * localFlag.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag

class OpportunityValidation {
    var GUID = ""
    var opportunityGUID = ""

    var repGUID = ""
    var repName = ""
    var date: Date? = null
    var comment = ""

    var action = 0

    var localFlag = LocalFlag.synchronized

    var createdBy: Rep? = null
    /**
     * Reading created, updated or dateModified before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var created: Date
    lateinit var updated: Date
    var updatedBy: Rep? = null
    lateinit var dateModified: Date

    var createdByGUID = ""
    var createdByName = ""
    var updatedByGUID: String? = null
    var updatedByName: String? = null

    /**
     * Prepare validation to be synced on server.
     */
    fun toJSON(): JsonObject {
        val json = JsonObject()
        json.addProperty("_id", GUID)
        // A negative action, such as -1, is sent as null, while 0 and above go out as numbers.
        json.addProperty("action", if (action >= 0) action else null)
        json.addProperty("rep_id", repGUID)
        // A null date gives a null date property.
        json.addProperty("date", date?.dateToString())
        json.addProperty("comment", comment)
        return json
    }
}
