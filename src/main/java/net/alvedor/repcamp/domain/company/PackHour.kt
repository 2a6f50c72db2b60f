/*
 * Keeps a customer's pack of hours in memory: hours bought, hours done, a multiplier, a validity
 * window, closed and status flags, and audit fields. toJSON turns it into a Gson JsonObject with
 * snake_case keys, either in full or as an id-only payload for deletes. Its Date fields are
 * lateinit, so they must all be set before a full toJSON call. The two isInitialized getters let
 * callers test the validity dates first.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag

class PackHour {
    var GUID: String = ""
    var code: String = ""
    var customerGUID: String = ""

    var hours: Int = 0
    var hoursDone: Int = 0
    var hoursRealDone: Int = 0
    var multiplier: Int = 0

    var subject: String = ""
    lateinit var validityStart: Date
    lateinit var validityEnd: Date

    var closed: Boolean = false

    var status: String = ""

    var createdBy: String = ""
    var updatedBy: String = ""

    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date

    /**
     * New instances count as synchronized until a caller changes the flag. toJSON does not write
     * this flag.
     */
    var localFlag: LocalFlag = LocalFlag.synchronized

    /**
     * Reading an unset lateinit property throws, so check this before touching validityStart.
     */
    val isValidityStartInitialized: Boolean
        get() {
            return this::validityStart.isInitialized
        }
    val isValidityEndInitialized: Boolean
        get() {
            return this::validityEnd.isInitialized
        }

    /**
     * With prepareForDeleteOnly true the result holds only "id", for example {"id": GUID}.
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false): JsonObject {
        val json = JsonObject()

        json.addProperty("id", GUID)

        if (!prepareForDeleteOnly) {
            json.addProperty("code", code)
            json.addProperty("customer_id", customerGUID)
            json.addProperty("hours", hours)
            json.addProperty("hours_done", hoursDone)
            json.addProperty("hours_real_done", hoursRealDone)
            json.addProperty("multiplier", multiplier)
            json.addProperty("subject", subject)
            // Any of validityStart, validityEnd, created or updated left unset makes this branch
            // throw. dateModified is never written.
            json.addProperty("validity_start", validityStart.dateToString())
            json.addProperty("validity_end", validityEnd.dateToString())
            json.addProperty("closed", closed)
            json.addProperty("status", status)
            json.addProperty("created_by", createdBy)
            json.addProperty("updated_by", updatedBy)
            json.addProperty("created_at", created.dateToString())
            json.addProperty("updated_at", updated.dateToString())
        }

        return json
    }
}
