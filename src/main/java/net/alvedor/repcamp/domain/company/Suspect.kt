/*
 * Holds one suspect's data in memory and turns it into a Gson JsonObject for sending. Enum fields
 * go out as their int values and dates through dateToString. The Rep references and localFlag are
 * never written, so only the GUID and name strings carry who attended, created or updated the
 * record.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag
import java.util.Date

class Suspect {
    var GUID: String = ""
    var campaignActivityGUID: String = ""

    var code: String = ""
    var email: String = ""
    var name: String = ""
    var companyName: String = ""
    var allowMarketing: Int = 0
    var status = SuspectStatus.notClassified
    var language: String = ""
    var comment: String = ""
    var attendedByName: String = ""
    var attendedByGUID: String = ""
    var attendedBy: Rep? = null
    var createdByName: String = ""
    var createdByGUID: String = ""
    var createdBy: Rep? = null
    /**
     * lateinit: toJSON reads this and updated unless prepareForDeleteOnly is true, so both must be
     * assigned before a full export or it throws UninitializedPropertyAccessException.
     */
    lateinit var created: Date
    var updatedByName: String = ""
    var updatedByGUID: String = ""
    var updatedBy: Rep? = null
    lateinit var updated: Date
    var likelihood = SuspectLikelihood.warm
    var localFlag = LocalFlag.synchronized

    /**
     * With prepareForDeleteOnly set, the object holds only id and campaign_activity, which is
     * enough to name the record, and the unset dates are never touched. Outgoing JSON uses the key
     * "id", while SuspectPOJO reads "_id".
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false): JsonObject {
        val json = JsonObject()

        json.addProperty("id", GUID)
        json.addProperty("campaign_activity", campaignActivityGUID)

        if (!prepareForDeleteOnly) {
            json.addProperty("code", code)
            json.addProperty("email", email)
            json.addProperty("name", name)
            json.addProperty("company", companyName)
            json.addProperty("allow_marketing", allowMarketing)
            json.addProperty("status", status.value)
            json.addProperty("language", language)
            json.addProperty("comment", comment)
            json.addProperty("attended_by", attendedByGUID)
            json.addProperty("attended_by_name", attendedByName)
            json.addProperty("created_by", createdByGUID)
            json.addProperty("created_by_name", createdByName)
            json.addProperty("created_at", created.dateToString())
            json.addProperty("updated_by", updatedByGUID)
            json.addProperty("updated_by_name", updatedByName)
            json.addProperty("updated_at", updated.dateToString())
            json.addProperty("likelihood", likelihood.value)
        }

        return json
    }
}
