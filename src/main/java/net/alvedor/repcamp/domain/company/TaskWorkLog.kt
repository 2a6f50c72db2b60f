/*
 * Holds one work-log entry recorded against a task, with verification and audit fields. It can
 * copy another entry and write itself out as JSON for the API.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag

class TaskWorkLog {
    var GUID = ""
    var taskGUID = ""
    var repGUID = ""
    var repName = ""
    /**
     * Not set by the no-argument constructor. Check isDateInitialized before calling toJSON, or
     * toJSON throws UninitializedPropertyAccessException.
     */
    lateinit var date: Date
    /**
     * Stays nullable, so toJSON writes JSON null when it is unset.
     */
    var timeSpent: Int? = null
    var description = ""
    var bulletinGUID = ""
    var verifiedByName = ""
    var verifiedByGUID = ""
    var createdByName = ""
    var createdByGUID = ""
    var updatedByName = ""
    var updatedByGUID = ""
    /**
     * Copied by the copy constructor but never written by toJSON, as with dateModified.
     */
    var localFlag = LocalFlag.synchronized
    lateinit var createdAt: Date
    lateinit var updatedAt: Date
    lateinit var dateModified: Date

    var billable = 0
    var commuting = 0
    var verified = false
    var verifiedAt: Date? = null

    constructor() {}

    /**
     * Copies field by field. The Date objects are shared with the source rather than cloned. Each
     * lateinit date is copied only if it is set on the source, because reading an unset one would
     * throw.
     */
    constructor(workLog: TaskWorkLog) {
        GUID = workLog.GUID
        taskGUID = workLog.taskGUID

        repGUID = workLog.repGUID
        repName = workLog.repName
        if(workLog::date.isInitialized) {
            date = workLog.date
        }

        timeSpent = workLog.timeSpent
        description = workLog.description

        billable = workLog.billable
        commuting = workLog.commuting

        bulletinGUID = workLog.bulletinGUID
        verified = workLog.verified
        verifiedAt = workLog.verifiedAt
        verifiedByName = workLog.verifiedByName
        verifiedByGUID = workLog.verifiedByGUID

        createdByName = workLog.createdByName
        createdByGUID = workLog.createdByGUID
        if(workLog::createdAt.isInitialized) {
            createdAt = workLog.createdAt;
        }

        updatedByName = workLog.updatedByName
        updatedByGUID = workLog.updatedByGUID
        if(workLog::updatedAt.isInitialized) {
            updatedAt = workLog.updatedAt;
        }

        if(workLog::dateModified.isInitialized) {
            dateModified = workLog.dateModified
        }

        localFlag = workLog.localFlag
    }

    fun isDateInitialized(): Boolean  {
        return this::date.isInitialized
    }

    /**
     * Always writes date, so the entry must have one. createdAt and updatedAt are left out when
     * unset. A null verifiedAt or timeSpent becomes JSON null, and the rep is nested as {"user",
     * "name"}.
     */
    fun toJSON(): JsonObject {
        val json = JsonObject()
        json.addProperty("id", GUID)
        json.addProperty("task", taskGUID)
        json.addProperty("date", date.dateToString())
        json.addProperty("time_spent", timeSpent)
        json.addProperty("description", description)
        json.addProperty("billable", billable)
        json.addProperty("commuting", commuting)
        json.addProperty("bulletin_id", bulletinGUID)
        json.addProperty("verified", verified)
        json.addProperty("verified_at", verifiedAt?.dateToString())
        json.addProperty("verified_by", verifiedByGUID)
        json.addProperty("verified_by_name", verifiedByName)
        json.addProperty("created_by_name", createdByName)
        json.addProperty("created_by", createdByGUID)
        if(this::createdAt.isInitialized) {
            json.addProperty("created_at", createdAt.dateToString())
        }
        json.addProperty("updated_by_name", updatedByName)
        json.addProperty("updated_by", updatedByGUID)
        if(this::updatedAt.isInitialized) {
            json.addProperty("updated_at", updatedAt.dateToString())
        }
        val repJSON = JsonObject()
        repJSON.addProperty("user", repGUID)
        repJSON.addProperty("name", repName)
        json.add("rep", repJSON)

        return json
    }
}
