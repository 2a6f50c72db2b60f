/*
 * Stores tasks and appointments in the local SQLite database and reads them back as Task objects.
 * Server JSON enters through syncTransaction, which overwrites each Tasks row and rebuilds the
 * row's child tables (TasksReps, TaskRelations, TaskResults, TaskWorkLogs). regulate then runs in
 * three phases (clean, insert, delete) to drop local tasks that the server did not list. Local
 * edits are written with a localFlag that findForServerUpload and countItemsToUpload read, and
 * updateLocalIDWithServerID later swaps the local GUID for the server GUID in every table. The
 * query methods build SQL strings and turn each cursor row into a Task through getValues, which
 * can also load results, work logs, reps and relations. Every method first reassigns the shared db
 * from AppDelegate.db and does nothing when the database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.ReportVisitsHTMLTypes
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.domain.company.RelatedToPaintTask
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepRelationPOJO
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskAssigneePOJO
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskMinutesReminder
import net.alvedor.repcamp.domain.company.TaskPOJO
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskRelationPOJO
import net.alvedor.repcamp.domain.company.TaskSearchClause
import net.alvedor.repcamp.domain.company.TaskShowAs
import net.alvedor.repcamp.domain.company.TaskStatus
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLogPOJO
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.generic.notifications.MyNotificationManager
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * Stateless apart from db, so every method can be called on its own; none of them depends on an
 * earlier call, except the phase order of regulate.
 */
object TaskRepository {

    /**
     * Each public method reassigns this from AppDelegate.db!! before using it. That call throws if
     * the application database is null, and reading the field before any method has assigned it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase
    /**
     * Projection used by the DISTINCT queries over VSearchTasks with alias t. taskGUID is aliased
     * to _id, so rows fetched with this list must be read with getValues(forViewPurposes = true),
     * which reads the GUID from _id instead of taskGUID.
     */
    val allColumns = "t.taskGUID as _id, t.parentGUID, t.assigneeGUID, t.assigneeName, t.assignedAt, t.code, t.title, t.description, t.priority, t.type, t.status, t.location, t.locationLat, t.locationLon, t.startAt, t.endAt, t.allDay, t.private, t.pinned, t.checkInLat, t.checkInLon, t.checkInTime, t.closeDate, t.closeDescription, t.resultGUID, t.resultEntity, t.krSync, t.krAviso, t.krTarea, t.createdByGUID, t.createdByName, t.created, t.updatedByGUID, t.updatedByName, t.updated, t.localFlag, t.dateModified, t.search, t.flag, t.relatedEntity, t.relatedEntityGUID, t.relatedEntityName, t.estimatedTime, t.billable, t.assignedByName, t.assignedByGUID, t.timeSpent, t.timeBalance, t.isReminderOn, t.reminderMinutosBeforeStart, t.dateReminder, t.categoryCodes, t.attendes, t.isOnlineMeeting, t.showAs, t.auxTypeCode, t.externalOwnerName, t.externalOwnerEmail, t.onlineMeetingProvider, t.onlineMeetingUrl "

    /**
     * Writes one server page of tasks inside a single IMMEDIATE transaction. For each row it
     * replaces the Tasks row, then deletes and reinserts that task's attendees, relations, result
     * types and work logs, so the server list replaces local children instead of merging with
     * them. Any exception rolls back the whole page and is rethrown. When the database is closed,
     * nothing is written and no error is raised.
     */
    fun syncTransaction(dataArray: JsonArray) {

        // The !! throws when no company is logged in. This happens before the transaction starts,
        // so nothing is written. The user GUID is used only to work out the pinned column.
        val logedInUser = LoginController.sharedInstance().loggedInCompany!!
        val accountOwner = logedInUser.companyUserGUID

        db = AppDelegate.db!!

        if (db.isOpen) {
            // IMMEDIATE takes the write lock at the start, so another writer cannot slip in
            // between the delete and reinsert steps of a row.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

            dataArray.forEach { row ->
                val data = Gson().fromJson(row, TaskPOJO::class.java)
                // True only when the key exists and is not JSON null. It changes three things
                // below: which rep becomes the assignee, which reps go to TasksReps, and whether
                // the external owner columns are filled.
                val exernalOwner = (row.asJsonObject.has("external_owner") && !row.asJsonObject.get("external_owner").isJsonNull)


                val cv = ContentValues()
                cv.put("taskGUID", data.GUID)
                cv.put("parentGUID", data.parentGUID)

                // Picks the one rep whose data goes into the assignee columns of Tasks; the other
                // reps may go to TasksReps further down.
                row.asJsonObject["reps"]?.let { assignations ->

                    if (!assignations.isJsonNull && assignations.asJsonArray.size() > 0) {

                        var assigne: JsonObject? = null
                        // Order of choice: for type "task", the first rep. For anything else, the
                        // only rep, if there is exactly one and no external owner. Otherwise, the
                        // first rep whose relation is "owner". Example: an appointment with reps
                        // [A attendee, B owner] takes B. The same appointment with an external
                        // owner and only [A attendee] finds no owner, so no assignee is set.
                        if (data.type == "task") {
                            assigne = assignations.asJsonArray[0].asJsonObject

                        } else if (assignations.asJsonArray.size() == 1 && !exernalOwner) {
                            assigne = assignations.asJsonArray[0].asJsonObject
                        } else {
                            assigne = assignations.asJsonArray.firstOrNull { assignation -> assignation.asJsonObject["relation"].asString == "owner" }?.asJsonObject
                        }

                        // When no rep was chosen, the assignee columns are never put. The row
                        // inserted by replace then holds the column defaults for them and does not
                        // keep earlier values.
                        assigne?.let {

                            val assignation = Gson().fromJson(it, TaskAssigneePOJO::class.java)

                            cv.put("assigneeGUID", assignation.assigneeGUID)
                            cv.put("assigneeName", assignation.assigneeName)
                            cv.put("assignedAt", assignation.assignedAt)
                            cv.put("assignedByGUID", assignation.assignedByGUID)
                            cv.put("assignedByName", assignation.assignedByName)
                        }
                    }
                }

                cv.put("code", data.code)
                cv.put("title", data.title)
                cv.put("description", data.description)
                cv.put("priority", data.priority)
                cv.put("type", data.type)
                cv.put("estimatedTime", data.estimatedTime)
                cv.put("billable", data.billable)
                cv.put("status", data.status)
                cv.put("location", data.location)
                cv.put("locationLat", data.locationLatitude)
                cv.put("locationLon", data.locationLongitude)
                cv.put("startAt", data.startAt)
                cv.put("endAt", data.endAt)
                cv.put("allDay", data.allDay)
                cv.put("private", data.`private`)

                // Set to 1 when the logged-in user's companyUserGUID appears in pin_users,
                // otherwise 0. Example: pin_users ["u1","u2"] with user "u2" gives 1; a missing,
                // null or empty array gives 0.
                var pinned:Int = 0

                row.asJsonObject.get("pin_users")?.let { pinUsers ->

                    if (!pinUsers.isJsonNull && pinUsers.asJsonArray.size() > 0) {
                        pinUsers.asJsonArray.forEach { pinUser ->
                            if (pinUser.asString == accountOwner) {
                                pinned = 1
                            }
                        }
                    }
                }

                cv.put("pinned", pinned)
                cv.put("checkInLat", data.checkInLatitude)
                cv.put("checkInLon", data.checkInLongitude)
                cv.put("checkInTime", data.checkInTime)
                cv.put("closeDate", data.closeDate)
                cv.put("closeDescription", data.closeDescription)
                cv.put("resultGUID", data.resultGUID)
                cv.put("resultEntity", data.resultEntity)
                cv.put("search", data.search)
                cv.put("flag", data.flag)
                // The entity name from the server is converted to the local entity string; a null
                // name is passed to the converter as an empty string.
                cv.put("relatedEntity", RelatedEntity.convertMongoEntityToSQLiteEntity(data.relatedEntity ?: ""))
                cv.put("relatedEntityGUID", data.relatedEntityGUID)
                cv.put("relatedEntityName", data.relatedEntityName)
                cv.put("krSync", data.krSync)
                cv.put("krAviso", data.krAviso)
                cv.put("krTarea", data.krTarea)
                cv.put("isReminderOn", data.isReminderOn)
                cv.put("reminderMinutosBeforeStart", data.reminderMinutosBeforeStart)
                cv.put("dateReminder", data.dateReminder)

                // A reminder is scheduled for every synced row with isReminderOn equal to 1. The
                // notification call runs while the transaction is still open, and a later rollback
                // does not cancel it.
                if (data.isReminderOn == 1) {
                    val taskObj = Task()
                    taskObj.GUID = data.GUID
                    taskObj.title = data.title
                    taskObj.description = data.description
                    taskObj.type = TaskType.getValue(data.type)
                    taskObj.reminderMinutosBeforeStart = TaskMinutesReminder.getValue(data.reminderMinutosBeforeStart)
                    // The reminder date string is parsed into a Date; when the server sends none,
                    // the Task keeps a null dateReminder.
                    taskObj.dateReminder = data.dateReminder?.let { stringToDate(it) }
                    MyNotificationManager.scheduleNotification(taskObj)
                }

                // The array is stored as one string joined with "|", which getValues splits back
                // into a list. Example: ["A","B"] becomes "A|B". A missing, null or empty array
                // leaves the column unput.
                row.asJsonObject.get("category_codes")?.let { categoryCodes ->

                    if (!categoryCodes.isJsonNull && categoryCodes.asJsonArray.size() > 0) {

                        val codes: ArrayList<String> = ArrayList()

                        categoryCodes.asJsonArray.forEach { code ->
                            codes.add(code.asString)
                        }

                        cv.put("categoryCodes", codes.joinToString("|"))
                    }
                }

                // Stored the same way as the category codes: elements joined with "|", and the
                // column is left unput when the array is missing or empty.
                row.asJsonObject.get("attendes")?.let { attendes ->

                    if (!attendes.isJsonNull && attendes.asJsonArray.size() > 0) {

                        val codes: ArrayList<String> = ArrayList()

                        attendes.asJsonArray.forEach { code ->
                            codes.add(code.asString)
                        }

                        cv.put("attendes", codes.joinToString("|"))
                    }
                }

                cv.put("isOnlineMeeting", data.isOnlineMeeting)
                cv.put("onlineMeetingProvider", data.onlineMeetingProvider)
                cv.put("onlineMeetingUrl", data.onlineMeetingUrl)
                cv.put("showAs", data.showAs)
                cv.put("auxTypeCode", data.auxTypeCode)

                // Name and email each fall back to "" when the key is missing or null. When
                // external_owner is not a JSON object, both columns are left unput.
                if (exernalOwner) {
                    val externalOwner = row.asJsonObject.get("external_owner")

                    if (externalOwner.isJsonObject) {
                        cv.put("externalOwnerName", if(externalOwner.asJsonObject.has("name") && !externalOwner.asJsonObject.get("name").isJsonNull ) externalOwner.asJsonObject.get("name").asString else "")
                        cv.put("externalOwnerEmail", if(externalOwner.asJsonObject.has("email") && !externalOwner.asJsonObject.get("email").isJsonNull) externalOwner.asJsonObject.get("email").asString else "")
                    }
                }

                cv.put("createdByGUID", data.createdByGUID)
                cv.put("createdByName", data.createdByName)
                cv.put("created", data.created)
                cv.put("updatedByGUID", data.updatedByGUID)
                cv.put("updatedByName", data.updatedByName)
                cv.put("updated", data.updated)
                // Marked as synchronized, so that countItemsToUpload and findForServerUpload with
                // non-synchronized flags do not pick up rows that just came from the server.
                cv.put("localFlag", LocalFlag.synchronized.intValue)
                cv.put("dateModified", dateToString(Date()))

                // INSERT OR REPLACE keyed by the table's constraints. The new row holds only the
                // values put above, plus defaults for every other column.
                db.replace("Tasks", null, cv)

                // Existing attendees of this task are cleared first, so attendees removed on the
                // server also disappear locally.
                db.delete("TasksReps", "taskGUID=?", arrayOf(data.GUID))

                // Attendee rows are written only for appointments that have more than one rep, or
                // exactly one rep plus an external owner. Without an external owner, the owner
                // entry is left out because it is already stored as the assignee. Example: [O
                // owner, A attendee] writes A only. With an external owner, every rep is written,
                // the owner included.
                row.asJsonObject["reps"]?.let { reps ->

                    if (!reps.isJsonNull && data.type == "appointment" && (reps.asJsonArray.size() > 1 || (reps.asJsonArray.size() == 1 && exernalOwner)) && reps.asJsonArray.size() > 0) {

                        var _reps:List<JsonElement>

                        if (!exernalOwner) {
                            _reps = reps.asJsonArray.filter { it.asJsonObject["relation"].asString != "owner" }
                        } else {
                            _reps = reps.asJsonArray.toList()
                        }

                        _reps.forEach { assist ->
                            val assistant = Gson().fromJson(assist, RepRelationPOJO::class.java)

                            val cv = ContentValues()
                            cv.put("taskGUID", data.GUID)
                            cv.put("userGUID", assistant.userGUID)
                            cv.put("assigned", assistant.assignedAt)
                            cv.put("dateModified", dateToString(Date()))

                            db.replace("TasksReps", null, cv)
                        }
                    }
                }

                // Relations are rebuilt from related_to in the same way: delete everything for the
                // task, then replace one row per element.
                db.delete("TaskRelations", "taskGUID=?", arrayOf(data.GUID))

                row.asJsonObject["related_to"].let { related_tos ->

                    if (!related_tos.isJsonNull && related_tos.asJsonArray.size() > 0) {

                        related_tos.asJsonArray.forEach { related ->
                            val relation = Gson().fromJson(related, TaskRelationPOJO::class.java)

                            val cv = ContentValues()
                            cv.put("taskGUID", data.GUID)
                            cv.put("entity", RelatedEntity.convertMongoEntityToSQLiteEntity(relation.entity))
                            cv.put("entityGUID", relation.entityGUID)
                            cv.put("dateModified", dateToString(Date()))
                            db.replace("TaskRelations", null, cv)
                        }
                    }
                }

                // Each element of results_types is one result key string. getTasksResults reads
                // these back, and getValues resolves them into close results.
                db.delete("TaskResults", "taskGUID=?", arrayOf(data.GUID))

                row.asJsonObject["results_types"].let { results_types ->

                    if (!results_types.isJsonNull && results_types.asJsonArray.size() > 0) {

                        results_types.asJsonArray.forEach { resultGUID ->

                            val cv = ContentValues()
                            cv.put("taskGUID", data.GUID)
                            cv.put("resultType", resultGUID.asString)
                            cv.put("dateModified", dateToString(Date()))
                            db.replace("TaskResults", null, cv)
                        }
                    }
                }

                // Work logs are rebuilt per task, and each entry keeps its own server GUID.
                db.delete("TaskWorkLogs", "taskGUID=?", arrayOf(data.GUID))

                row.asJsonObject["work_log"].let { work_logs ->

                    if (!work_logs.isJsonNull && work_logs.asJsonArray.size() > 0) {

                        work_logs.asJsonArray.forEach { workl ->
                            val work = Gson().fromJson(workl, TaskWorkLogPOJO::class.java)
                            // The nested rep object supplies the user GUID and name; a missing or
                            // null user or name is stored as "".
                            val rep = workl.asJsonObject.get("rep")

                            val cv = ContentValues()
                            cv.put("GUID", work.GUID)
                            cv.put("taskGUID", data.GUID)
                            cv.put("repGUID", if (rep.asJsonObject.has("user") && !rep.asJsonObject.get("user").isJsonNull) rep.asJsonObject.get("user").asString else "")
                            cv.put("repName", if (rep.asJsonObject.has("name") && !rep.asJsonObject.get("name").isJsonNull) rep.asJsonObject.get("name").asString else "")
                            cv.put("date", work.date)
                            cv.put("timeSpent", work.timeSpent)
                            cv.put("description", work.description)
                            cv.put("billable", work.billable)
                            cv.put("commuting", work.commuting)
                            cv.put("bulletinGUID", work.bulletinGUID)
                            cv.put("verified", work.verified)
                            cv.put("verifiedAt", work.verifiedAt)
                            cv.put("verifiedByGUID", work.verifiedByGUID)
                            cv.put("verifiedByName", work.verifiedByName)

                            // The creator's and updater's names go into the createdAtUser and
                            // updatedAtUser columns.
                            cv.put("createdAtUser", work.createdByName)
                            cv.put("createdByGUID", work.createdByGUID)
                            cv.put("created", work.createdAt)
                            cv.put("updatedAtUser", work.updatedByName)
                            cv.put("updatedByGUID", work.updatedByGUID)
                            cv.put("updated", work.updatedAt)

                            cv.put("dateModified", dateToString(Date()))
                            // Work logs from the server are also marked as synchronized.
                            cv.put("localFlag", LocalFlag.synchronized.intValue)

                            db.replace("TaskWorkLogs", null, cv)

                        }
                    }
                }
            }

            // Committed only after every row has been written, so readers see the whole page or
            // none of it.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Undoes every row already written in this page before the exception reaches the
                // caller.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Removes tasks the server no longer lists, using the RegulateIds staging table. Callers run
     * clean, then insert once for each batch of ids, then delete. Each call is its own
     * transaction. delete removes every Tasks, TaskWorkLogs, TaskRelations and TasksReps row whose
     * taskGUID was not staged, whatever its localFlag, and then empties the staging table.
     */
    fun regulate(dataArray: JsonArray? = null, phase: RegulateIDsPhase) {

        db = AppDelegate.db!!

        if (db.isOpen) {

            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            if (phase == RegulateIDsPhase.clean) {
                // Clears ids left over from an earlier run, so stale ids cannot protect tasks from
                // deletion.
                db.delete("RegulateIds", null, null)
            } else if (phase == RegulateIDsPhase.insert) {

                // A null dataArray in the insert phase stages nothing but still opens and commits
                // a transaction.
                dataArray?.let { data ->

                    data.forEach { row ->
                        val cv = ContentValues()
                        // Each row must carry a string "_id". replace makes a repeated id
                        // harmless, because it is stored only once if GUID is a key.
                        cv.put("GUID",row.asJsonObject["_id"].asString)
                        db.replace("RegulateIds",null,cv)

                    }
                }

            } else if (phase == RegulateIDsPhase.delete) {
                // Keeps only tasks whose GUID was staged. Example: staged {a, b} and Tasks {a, b,
                // c} deletes c, then c's work logs, relations and attendee rows below.
                db.delete("Tasks","NOT EXISTS (SELECT * FROM RegulateIds WHERE Tasks.taskGUID=RegulateIds.GUID)", null)
                db.delete("TaskWorkLogs","NOT EXISTS (SELECT * FROM RegulateIds WHERE TaskWorkLogs.taskGUID=RegulateIds.GUID)", null)
                db.delete("TaskRelations","NOT EXISTS (SELECT * FROM RegulateIds WHERE TaskRelations.taskGUID=RegulateIds.GUID)", null)
                db.delete("TasksReps","NOT EXISTS (SELECT * FROM RegulateIds WHERE TasksReps.taskGUID=RegulateIds.GUID)", null)

                // Staging table emptied so that the next clean or insert starts from nothing.
                db.delete("RegulateIds", null, null)

            }

            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Writes a Task object as a complete Tasks row through replace. Dates become strings through
     * dateToString, and null dates are stored as NULL. Type is stored by its enum name, and
     * priority, showAs and the reminder by their value. localFlag is copied from the task, so the
     * caller decides whether the row counts as pending upload. Columns not put here, such as
     * notificationID, onlineMeetingUrl and the external owner fields, are not carried over from an
     * existing row.
     */
    fun addOrMod(task: Task) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cv = ContentValues()
            cv.put("taskGUID", task.GUID)
            cv.put("parentGUID", task.parentGUID)
            cv.put("assigneeGUID", task.assigneeGUID)
            cv.put("assigneeName", task.assigneeName)
            cv.put("assignedAt", task.assignedAt?.let { dateToString(it) })
            cv.put("assignedByGUID", task.assignedByGUID)
            cv.put("assignedByName", task.assignedByName)
            cv.put("code", task.code)
            cv.put("title", task.title)
            cv.put("description", task.description)
            cv.put("estimatedTime", task.estimatedTime)
            cv.put("billable", task.billable)
            cv.put("priority", task.priority.value)
            cv.put("type", task.type.name)
            cv.put("status", task.status?.code)
            cv.put("location", task.location)
            cv.put("locationLat", task.locationLatitude)
            cv.put("locationLon", task.locationLongitude)
            cv.put("startAt", task.startAt?.let { dateToString(it) })
            cv.put("endAt", task.endAt?.let { dateToString(it) })
            cv.put("allDay", task.allDay)
            cv.put("private", task.`private`)
            cv.put("pinned", task.pinned)
            cv.put("checkInLat", task.checkInLatitude)
            cv.put("checkInLon", task.checkInLongitude)
            cv.put("checkInTime", task.checkInTime?.let { dateToString(it) })
            // Same as a plain ?.let: a null closeDate is stored as NULL.
            cv.put("closeDate", task.closeDate.let { it?.let { closeDate -> dateToString(closeDate) } })
            cv.put("closeDescription", task.closeDescription)
            cv.put("resultGUID", task.resultGUID)
            cv.put("resultEntity", task.resultEntity)
            cv.put("search", task.search)
            cv.put("flag", task.flag)

            cv.put("relatedEntity",task.relatedEntity?.stringValue)
            cv.put("relatedEntityGUID",task.relatedEntityGUID)
            cv.put("relatedEntityName",task.relatedEntityName)
            cv.put("krSync", task.krSync)
            cv.put("krAviso", task.krAviso)
            cv.put("krTarea", task.krTarea)
            cv.put("auxTypeCode", task.auxTypeCode)

            cv.put("isReminderOn", task.isReminderOn)
            cv.put("reminderMinutosBeforeStart", task.reminderMinutosBeforeStart.value)
            cv.put("dateReminder", task.dateReminder?.let { dateToString(it) })

            // Lists are joined with "|". An empty list is stored as an empty string, not as NULL.
            cv.put("attendes", task.attendes.joinToString("|"))
            cv.put("categoryCodes", task.categoryCodes.joinToString("|"))
            cv.put("isOnlineMeeting", task.isOnlineMeeting)
            cv.put("showAs", task.showAs.value)

            cv.put("createdByGUID", task.createdByGUID)
            cv.put("createdByName", task.createdByName)
            cv.put("created", dateToString(task.created))
            cv.put("updatedByGUID", task.updatedByGUID)
            cv.put("updatedByName", task.updatedByName)
            cv.put("updated", dateToString(task.updated))

            cv.put("dateModified", dateToString(task.dateModified))

            cv.put("localFlag", task.localFlag.intValue)

            db.replace("Tasks",null,cv)


        }
    }

    /**
     * billable is an Int placed straight into the SQL text; only the GUID is bound as a parameter.
     */
    fun updateBillable(billable: Int, GUID: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val strSQL = "UPDATE Tasks SET billable=$billable WHERE taskGUID=?"
            db.execSQL(strSQL, arrayOf(GUID))
        }
    }

    /**
     * Adds up getTimeBalanceInSeconds for every task whose main related entity is the given case.
     * Each task is loaded with its work log but without reps or relations. Example: two tasks with
     * balances 600 and 300 return 900. Returns 0 when no task matches or the database is closed.
     */
    fun getCaseTasksEstimatedTime(caseGUID: String): Int {
        val list = ArrayList<Task>()

        db = AppDelegate.db!!

        var timeSpent = 0

        if (db.isOpen) {
            var strSQL = "SELECT t.* FROM Tasks t WHERE t.relatedEntity = '${Entity.caseEntity.stringValue}' AND t.relatedEntityGUID = ? "
            val register = db.rawQuery(strSQL, arrayOf(caseGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val task = getValues(register, pullReps = false, pullRelated = false, pullWorklog = true)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        list.forEach { timeSpent += it.getTimeBalanceInSeconds()}
        return timeSpent
    }

    /**
     * Adds or overwrites one attendee row, with both the assigned and dateModified columns set to
     * the current time.
     */
    fun assignAttendeeToTask(taskGUID: String, userGUID: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cv = ContentValues()
            cv.put("taskGUID", taskGUID)
            cv.put("userGUID", userGUID)
            cv.put("assigned", dateToString(Date()))
            cv.put("dateModified", dateToString(Date()))
            db.replace("TasksReps",null, cv)
        }
    }

    /**
     * Removes only the row for this one user; other attendees of the task stay.
     */
    fun unAssignAttendeeToTask(taskGUID: String, userGUID: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.delete("TasksReps", "taskGUID=? AND userGUID=?", arrayOf(taskGUID, userGUID))
        }
    }

    /**
     * Clears every attendee of the task, for example before they are written again.
     */
    fun unAssignAttendeesFromTask(taskGUID: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.delete("TasksReps", "taskGUID=?", arrayOf(taskGUID))
        }
    }

    /**
     * Uses SELECT *, so the key column is taskGUID and getValues runs with forViewPurposes false.
     * Loads reps, relations and the work log. Returns null when there is no row or the database is
     * closed.
     */
    fun find(GUID: String): Task? {

        db = AppDelegate.db!!

        if (db.isOpen) {
            val strSQL = "SELECT * FROM Tasks WHERE taskGUID=?"
            val register = db.rawQuery(strSQL, arrayOf(GUID))

            // The cursor is closed on both paths before the method returns.
            if (register.moveToFirst()) {
                val task = getValues(register, pullReps = true, pullRelated = true, pullWorklog = true)
                register.close()

                return task
            }
            register.close()
        }

        return null
    }

    /**
     * Inserts or overwrites the given relation rows without deleting the task's existing ones;
     * replaceRelatedItems does the delete-and-rebuild. A null dateModified is stored as NULL.
     */
    fun addRelations(relations: ArrayList<TaskRelation>) {

        db = AppDelegate.db!!

        if (db.isOpen) {

            relations.forEach {
                val cv = ContentValues()
                cv.put("taskGUID", it.taskGUID)
                cv.put("entity", it.entity.stringValue)
                cv.put("entityGUID", it.entityGUID)
                cv.put("dateModified", it.dateModified?.let { dateToString(it) })
                db.replace("TaskRelations",null,cv)
            }
        }
    }

    fun removeRelations(taskGUID: String) {

        db = AppDelegate.db!!
        val strSQL = "DELETE FROM TaskRelations WHERE taskGUID=?"

        if (db.isOpen) {
            db.execSQL(strSQL, arrayOf(taskGUID))
        }
    }

    /**
     * Returns every task whose localFlag is one of the given flags, with relations and work log
     * but without reps. The flags' intValue numbers become quoted items of an IN list. Example:
     * intValues 1 and 3 give localFlag IN ('1','3').
     */
    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Task> {
        val list = ArrayList<Task>()

        db = AppDelegate.db!!

        var elements: ArrayList<String> = ArrayList()

        localFlags.forEach {
            elements.add(it.intValue.toString())
        }

        if (db.isOpen) {
            val strSQL = "SELECT * FROM Tasks WHERE localFlag IN ('${elements.joinToString("','")}')"
            val register = db.rawQuery(strSQL, null)

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val task = getValues(register, pullReps = false, pullRelated = true, pullWorklog = true)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Run after the server has created a task that was stored under a local GUID. It renames the
     * GUID in Tasks and all four child tables, and sets the server code and the synchronized flag
     * on the task. Tasks is updated first, so the final state shows the task under its server
     * GUID.
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("UPDATE Tasks SET taskGUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE taskGUID=?", arrayOf(serverGUID, code, localGUID))
            db.execSQL("UPDATE TaskRelations SET taskGUID=? WHERE taskGUID=?", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE TaskResults SET taskGUID=? WHERE taskGUID=?", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE TaskWorkLogs SET taskGUID=? WHERE taskGUID=?", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE TasksReps SET taskGUID=? WHERE taskGUID=?", arrayOf(serverGUID, localGUID))
        }
    }

    /**
     * Deletes only the given Tasks rows that still carry the removed flag, so a listed task whose
     * flag has since changed is kept. GUIDs are quoted straight into the IN list.
     */
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val sqlStr = "DELETE FROM Tasks WHERE taskGUID IN ('${GUIDS.joinToString("','")}') AND localFlag=${LocalFlag.removed.intValue}"
            db.execSQL(sqlStr)
        }
    }

    /**
     * Deletes only the Tasks row; child rows under the same taskGUID are not touched here.
     */
    fun removeItLocally(GUID: String) {

        db = AppDelegate.db!!
        val strSQL = "taskGUID=?"
        val strSQLArgs = arrayOf(GUID)

        if (db.isOpen) {
            db.delete("Tasks", strSQL, strSQLArgs)
        }
    }

    /**
     * Soft delete: the row stays and is marked removed for the next upload, and
     * removeFlaggedWithGUID deletes it once it is flagged.
     */
    fun needsToBeRemovedFromServer(GUID: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cv = ContentValues()
            cv.put("localFlag", LocalFlag.removed.intValue)
            db.update("Tasks", cv, "taskGUID=?", arrayOf(GUID))
        }
    }

    /**
     * Deletes, from all five task tables, every task in the given statuses that is linked to the
     * entity, either as its main relatedEntity or through a TaskRelations row. First the matching
     * GUIDs are collected, then the deletes run in one IMMEDIATE transaction. Nothing is deleted
     * when no GUID matches.
     */
    fun removeTasksFor(entity: Entity, entityGUID: String, taskStatus: ArrayList<String> = ArrayList()) {
        var _items = ArrayList<String>()

        // Statuses and the entity string are quoted into the SQL. The entity GUID appears as two ?
        // placeholders, one for each branch of the OR, so it is bound twice.
        var strSQL = "SELECT taskGUID FROM Tasks WHERE status IN ('${taskStatus.joinToString("','")}')"
        strSQL += " AND (("
        strSQL += "taskGUID IN ("
        strSQL += "SELECT taskGUID FROM TaskRelations WHERE entity = '${entity.stringValue}' AND entityGUID = ?"
        strSQL += ")) OR ("
        strSQL += "relatedEntity = '${entity.stringValue}' AND relatedEntityGUID = ?"
        strSQL += "))"

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(strSQL, arrayOf(entityGUID, entityGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val taskGUID = register.getString("taskGUID")

                    if (taskGUID != null) {
                        _items.add(taskGUID)
                    }
                    register.moveToNext()
                }
            }
            register.close()

            // The transaction is opened only when there is something to delete, avoiding an empty
            // write lock.
            if (_items.isNotEmpty()) {
                db.execSQL("BEGIN IMMEDIATE TRANSACTION")
                db.execSQL("DELETE FROM Tasks WHERE taskGUID IN ('${_items.joinToString("','")}')")
                db.execSQL("DELETE FROM TaskWorkLogs WHERE taskGUID IN ('${_items.joinToString("','")}')")
                db.execSQL("DELETE FROM TaskResults WHERE taskGUID IN ('${_items.joinToString("','")}')")
                db.execSQL("DELETE FROM TaskRelations WHERE taskGUID IN ('${_items.joinToString("','")}')")
                db.execSQL("DELETE FROM TasksReps WHERE taskGUID IN ('${_items.joinToString("','")}')")
                db.execSQL("COMMIT TRANSACTION")
            }
        }
    }

    /**
     * Stores the id of the scheduled notification on the task row so it can be looked up later.
     */
    fun updateNotificationID(taskGUID: String, notificationID: Int) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("UPDATE Tasks SET notificationID=? WHERE taskGUID=?", arrayOf(notificationID, taskGUID))
        }
    }

    /**
     * Because of LIMIT 1, the result is only 1 or 0: 1 when any task is not synchronized. Example:
     * five pending tasks still return 1. Returns 0 as well when the database is closed.
     */
    fun countItemsToUpload(): Int {

        db = AppDelegate.db!!
        var count = 0

        if (db.isOpen) {
            val strSQL = "SELECT 1 AS num FROM Tasks WHERE localFlag <> ${LocalFlag.synchronized.intValue} LIMIT 1"
            val register = db.rawQuery(strSQL, null)

            if (register.moveToFirst()) {
                count = register.getInt("num") ?: 0
            }
            register.close()
        }

        return count
    }

    /**
     * Loads tasks whose main related entity is the account with the given local GUID, with no
     * child data, presumably so their link can be rewritten.
     */
    fun getToUpdateServerAccountID(localAccountGUID: String): ArrayList<Task> {
        val list = ArrayList<Task>()

        db = AppDelegate.db!!

        if (db.isOpen) {
            val strSQL = "SELECT * FROM Tasks WHERE relatedEntity = '${Entity.account.stringValue}' AND relatedEntityGUID = ? "
            val register = db.rawQuery(strSQL, arrayOf(localAccountGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val task = getValues(register, pullReps = false, pullRelated = false, pullWorklog = false)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Tasks whose main related entity is the given one, read from VSearchTasks with allColumns and
     * loaded with reps, relations and work log. Annotation and event types are always excluded,
     * and a type is also excluded when the user lacks permission to view it. Status, search text,
     * order and paging are optional; shouldExcludeHistoryItems is not read.
     */
    fun getEntityMainTasks(searchText: String,
                           entity: Entity,
                           GUID: String,
                           shouldExcludeHistoryItems: Boolean = false,
                           status: ArrayList<String>,
                           orderBy: ArrayList<String>,
                           skip: Int? = null,
                           take: Int? = null): ArrayList<Task> {
        val list = ArrayList<Task>()

        var strSQL = "SELECT DISTINCT ${allColumns} FROM VSearchTasks t WHERE t.relatedEntity = '${entity.stringValue}' AND t.relatedEntityGUID = ? "

        strSQL += " AND t.type <> '${TaskType.anotation.value}' AND t.type <> '${TaskType.event.value}' "

        // With both view permissions, no type filter is added. With only task_View, tasks only;
        // with only appointment_View, appointments only. With neither, this adds nothing, and
        // every type except annotation and event remains.
        if (!(LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
            if (LoginController.sharedInstance().hasPermissions(Permission.task_View)) {
                strSQL += " AND t.type = '${TaskType.task.value}' "
            } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
                strSQL += " AND t.type = '${TaskType.appointment.value}' "
            }
        }

        if (status.isNotEmpty()) {
            strSQL += " AND t.status IN ('${status.joinToString("', '")}') "
        }

        // Keeps only rows whose localFlag value is at least that of created.
        strSQL += " AND localFlag >= ${LocalFlag.created.intValue} "

        // "*" and "" both mean no text filter. Otherwise the accent-normalized text is matched by
        // DBUtils.noAccentGLOB against code, search and title, and any one match is enough.
        if (searchText != "*" && searchText != "") {
            val searchNormalized = DBUtils.normalizeAccents(searchText)

            strSQL += " AND (${DBUtils.noAccentGLOB("code", searchNormalized)} OR ${DBUtils.noAccentGLOB("search", searchNormalized)} OR ${DBUtils.noAccentGLOB("title", searchNormalized)}) "
        }

        // Order terms are joined with commas and placed into the SQL as given, so they must be
        // valid expressions over alias t.
        if (orderBy.isNotEmpty()) {
            strSQL += " ORDER BY ${orderBy.joinToString(", ")} "
        }

        // Paging is applied only when both values are given. Example: skip 20, take 10 gives LIMIT
        // 10 OFFSET 20.
        if (skip != null && take != null) {
            strSQL += " LIMIT ${take} OFFSET ${skip} "
        }

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(strSQL, arrayOf(GUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    // forViewPurposes is true because allColumns exposes the GUID as _id.
                    val task = getValues(register, pullReps = true, pullRelated = true, pullWorklog = true, forViewPurposes = true)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Uses the same entity, type, permission, status and localFlag filters as getEntityMainTasks,
     * without search or paging. It returns true as soon as the cursor has a first row, and false
     * when the database is closed.
     */
    fun hasEntityMainTasks(entity: Entity,
                           GUID: String,
                           status: ArrayList<String>): Boolean {
        var strSQL = "SELECT t.* FROM Tasks t WHERE t.relatedEntity = '${entity.stringValue}' AND t.relatedEntityGUID = ? "

        strSQL += " AND t.type <> '${TaskType.anotation.value}' AND t.type <> '${TaskType.event.value}' "

        if (!(LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
            if (LoginController.sharedInstance().hasPermissions(Permission.task_View)) {
                strSQL += " AND t.type = '${TaskType.task.value}' "
            } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
                strSQL += " AND t.type = '${TaskType.appointment.value}' "
            }
        }

        if (status.isNotEmpty()) {
            strSQL += " AND t.status IN ('${status.joinToString("', '")}') "
        }

        strSQL += " AND localFlag >= ${LocalFlag.created.intValue} "

        db = AppDelegate.db!!

        var value = false
        if (db.isOpen) {
            val register = db.rawQuery(strSQL, arrayOf(GUID))
            value = register.moveToFirst()
            register.close()
        }

        return value
    }

    /**
     * Counts distinct tasks linked to the entity either as their main relatedEntity or through a
     * TaskRelations row. The LEFT JOIN makes one row per relation, and GROUP BY t.taskGUID folds
     * them back into one per task, so a task with three relations counts once. The count is taken
     * by stepping through the grouped rows.
     */
    fun countEntityTasks(entity: Entity,
                         GUID: String,
                         status: ArrayList<String>, ): Int {

        var strSQL = "SELECT t.* FROM VSearchTasks t LEFT JOIN TaskRelations tr ON tr.taskGUID = t.taskGUID WHERE 1=1 AND t.type <> '${TaskType.anotation.value}' AND t.type <> '${TaskType.event.value}' "

        if (!(LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
            if (LoginController.sharedInstance().hasPermissions(Permission.task_View)) {
                strSQL += " AND t.type = '${TaskType.task.value}' "
            } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
                strSQL += " AND t.type = '${TaskType.appointment.value}' "
            }
        }

        if (status.isNotEmpty()) {
            strSQL += " AND t.status IN ('${status.joinToString("', '")}') "
        }

        strSQL += " AND localFlag >= ${LocalFlag.created.intValue} "

        strSQL += " AND (  "

        strSQL += " (t.relatedEntity = '${entity.stringValue}' AND t.relatedEntityGUID = ?) "

        strSQL += " OR ( "
        // Relation rows that point to the task's own main entity are skipped, so those tasks are
        // matched only through the first branch. The user settings below hide tasks whose main
        // entity is an opportunity or case, but only in this relation branch.
        strSQL += " tr.entity = '${entity.stringValue}' AND tr.entityGUID = ? AND tr.entityGUID <> t.relatedEntityGUID "

        if (UserSettings.hideRelatedTasksFromOpportunity()) {
            strSQL += " AND t.relatedEntity <> '${Entity.opportunity.stringValue}' "
        }

        if (UserSettings.hideRelatedTasksFromCase()) {
            strSQL += " AND t.relatedEntity <> '${Entity.caseEntity.stringValue}' "
        }

        strSQL += " ) "

        strSQL += " ) "
        strSQL += " GROUP BY t.taskGUID "

        db = AppDelegate.db!!

        var count = 0
        if (db.isOpen) {

            val register = db.rawQuery(strSQL, arrayOf(GUID, GUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    count++
                    register.moveToNext()
                }
            }
            register.close()
        }

        return count
    }

    /**
     * Tasks linked to the entity only through TaskRelations, and not as their main entity. There
     * is no permission filter here. SELECT t.* keeps the key column as taskGUID, so getValues runs
     * without forViewPurposes.
     */
    fun getTasks(searchText: String,
                 entity: Entity,
                 GUID: String,
                 shouldExcludeHistoryItems: Boolean = false,
                 status: ArrayList<String>,
                 orderBy: ArrayList<String>,
                 skip: Int? = null,
                 take: Int? = null): ArrayList<Task> {
        val list = ArrayList<Task>()

        // The INNER JOIN has no ON clause; the join condition r.taskGUID = t.taskGUID is in the
        // WHERE clause.
        var strSQL = "SELECT t.* FROM TaskRelations r INNER JOIN Tasks t WHERE r.taskGUID = t.taskGUID AND r.entity = '${entity.stringValue}' AND r.entityGUID = ? AND r.entityGUID <> t.relatedEntityGUID "
        strSQL += "AND t.type <> '${TaskType.anotation.value}' AND t.type <> '${TaskType.event.value}' "

        if (status.isNotEmpty()) {
            strSQL += " AND t.status IN ('${status.joinToString("', '")}') "
        }

        strSQL += " AND localFlag >= ${LocalFlag.created.intValue} "

        if (searchText != "*" && searchText != "") {
            val searchNormalized = DBUtils.normalizeAccents(searchText)

            strSQL += " AND (${DBUtils.noAccentGLOB("code", searchNormalized)} OR ${DBUtils.noAccentGLOB("search", searchNormalized)} OR ${DBUtils.noAccentGLOB("title", searchNormalized)}) "
        }

        // These settings drop tasks whose main entity is an opportunity or case from this related
        // list.
        if (UserSettings.hideRelatedTasksFromOpportunity()) {
            strSQL += " AND t.relatedEntity <> '${Entity.opportunity.stringValue}' "
        }

        if (UserSettings.hideRelatedTasksFromCase()) {
            strSQL += " AND t.relatedEntity <> '${Entity.caseEntity.stringValue}' "
        }

        if (orderBy.isNotEmpty()) {
            strSQL += " ORDER BY ${orderBy.joinToString(", ")} "
        }

        if (skip != null && take != null) {
            strSQL += " LIMIT ${take} OFFSET ${skip} "
        }

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery(strSQL, arrayOf(GUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val task = getValues(register, pullReps = true, pullRelated = true, pullWorklog = true)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Returns the result keys stored for a task, in cursor order; null values are skipped.
     * getValues calls this for every task it builds.
     */
    fun getTasksResults(taskGUID: String) : ArrayList<String> {

        val result : ArrayList<String> = arrayListOf()

        db = AppDelegate.db!!

        if (db.isOpen) {

            var strSQL = "SELECT resultType FROM TaskResults WHERE taskGUID=?"
            val register = db.rawQuery(strSQL, arrayOf(taskGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    register.getString("resultType")?.let { result.add(it) }
                    register.moveToNext()
                }
            }
            register.close()
        }

        return result
    }

    /**
     * Clears the task's result keys, typically before addTasksResults writes the new set.
     */
    fun deleteTasksResults(taskGUID: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {

            val strSQL = "DELETE FROM TaskResults WHERE taskGUID=?"
            val args = arrayOf(taskGUID)

            db.execSQL(strSQL, args)
        }

    }

    /**
     * Each key becomes one row stamped with the current time; replace keeps a repeated key from
     * creating a second row if the table key covers it.
     */
    fun addTasksResults(taskGUID: String, taskResults: ArrayList<String>) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            taskResults.forEach{ resultType ->
                val cv = ContentValues()
                cv.put("taskGUID", taskGUID)
                cv.put("resultType", resultType)
                cv.put("dateModified", dateToString(Date()))
                db.replace("TaskResults", null, cv)
            }
        }

    }

    /**
     * Loads the object behind a relation from the repository for its entity. Account and prospect
     * both go to AccountRepository. getItem picks the item form (findItemByGUID or findItem) over
     * the full record for account, prospect and opportunity. Any other entity returns null. The
     * result is Any?, so callers cast to the type they expect.
     */
    fun getRelatedItem(entity: Entity, entityGUID: String, getItem: Boolean = false): Any? {
        return when (entity) {
            Entity.contact -> {
                ContactRepository.find(entityGUID, true)
            }
            Entity.account -> {
                if (getItem)
                    AccountRepository.findItemByGUID(entityGUID)
                else
                    AccountRepository.findByGUID(entityGUID)
            }
            Entity.prospect -> {
                if (getItem)
                    AccountRepository.findItemByGUID(entityGUID)
                else
                    AccountRepository.findByGUID(entityGUID)
            }
            Entity.lead -> {
                LeadRepository.find(entityGUID)
            }
            Entity.opportunity -> {
                if (getItem)
                    OpportunityRepository.findItem(entityGUID)
                else
                    OpportunityRepository.find(entityGUID, true)
            }
            Entity.caseEntity -> {
                CaseRepository.find(entityGUID, true)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Reads the stored relation rows of one task and maps each through getValuesForTaskRelations;
     * an empty list is returned when there are none.
     */
    fun getRelatedItems(taskGUID: String): ArrayList<TaskRelation> {
        
        val result : ArrayList<TaskRelation> = arrayListOf()

        db = AppDelegate.db!!

        if (db.isOpen) {

            val strSQL = "SELECT * FROM TaskRelations WHERE taskGUID=?"
            val register = db.rawQuery(strSQL, arrayOf(taskGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    result.add(getValuesForTaskRelations(register))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return result
    }

    /**
     * Reads the VTasks view rows for one task; each row holds the display fields of one related
     * record.
     */
    fun getRelatedToPaintTask(taskGUID: String): ArrayList<RelatedToPaintTask> {

        val result : ArrayList<RelatedToPaintTask> = arrayListOf()

        db = AppDelegate.db!!

        if (db.isOpen) {

            val strSQL = "SELECT * FROM VTasks WHERE taskGUID=?"
            val register = db.rawQuery(strSQL, arrayOf(taskGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    result.add(getValuesFromView(register))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return result
    }

    /**
     * Replaces all relations of the task with task.relatedTo inside one IMMEDIATE transaction,
     * stamping each row with the current time. An empty relatedTo leaves the task with no
     * relations.
     */
    fun replaceRelatedItems(task: Task) {

        db = AppDelegate.db!!

        if (db.isOpen) {

            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            db.delete("TaskRelations","taskGUID=?", arrayOf(task.GUID))

            task.relatedTo.forEach { relation ->
                val cv = ContentValues()
                cv.put("taskGUID", task.GUID)
                cv.put("entity", relation.entity.stringValue)
                cv.put("entityGUID", relation.entityGUID)
                cv.put("dateModified", dateToString(Date()))
                db.replace("TaskRelations",null,cv)
            }

            db.execSQL("COMMIT TRANSACTION")

        }

    }

    /**
     * Report query: tasks of the given types that are both assigned to and last updated by the
     * current user. The report type chooses the filter. closed uses concluded statuses with
     * closeDate inside [from, to], ordered by closeDate. updated uses non-concluded statuses with
     * updated in range and no closeDate. all uses every status with updated in range. Any other
     * type adds no status, date or order clause.
     */
    fun getAppointmentsForReport(from: Date, to: Date, taskTypes : ArrayList<TaskType>, type: ReportVisitsHTMLTypes) : ArrayList<Task> {
        val list = ArrayList<Task>()

        val logedInUser = LoginController.sharedInstance().loggedInCompany!!
        val userGUID = logedInUser.companyUserGUID

        val tasksTypes = taskTypes.map { it.value }

        var strSQL = "SELECT * FROM Tasks WHERE type IN ('${tasksTypes.joinToString("', '")}')"

        strSQL += " AND assigneeGUID = '${userGUID}' "

        strSQL += " AND updatedByGUID = '${userGUID}' "

        when(type) {
            ReportVisitsHTMLTypes.closed -> {
                strSQL += " AND status IN ('${TaskStatus.concludedKeys.joinToString("', '")}')"
                // Bounds are compared as strings produced by dateToString, so the range works only
                // when the stored dates use the same format and sort lexically. Both ends are
                // inclusive.
                strSQL += " AND closeDate >= '${dateToString(from)}' AND closeDate <= '${dateToString(to)}' "
                strSQL += " ORDER BY closeDate Asc"
            }
            ReportVisitsHTMLTypes.updated -> {
                strSQL += " AND status IN ('${TaskStatus.notConcludedKeysForCase.joinToString("', '")}')"
                strSQL += " AND updated >= '${dateToString(from)}' AND updated <= '${dateToString(to)}' "
                strSQL += " AND (closeDate IS NULL OR closeDate='') "
                strSQL += " ORDER BY updated Asc "
            }
            ReportVisitsHTMLTypes.all -> {
                strSQL += " AND status IN ('${TaskStatus.allKeys.joinToString("', '")}')"
                strSQL += " AND updated >= '${dateToString(from)}' AND updated <= '${dateToString(to)}' "
                strSQL += " ORDER BY updated Asc "
            }
            else -> {}
        }

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(strSQL, null)

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val task = getValues(register, pullReps = true, pullRelated = true, pullWorklog = true)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Returns the distinct startAt values of tasks, oldest first, for marking calendar days. A
     * non-null type rebuilds the base query with a type filter. The assigned-to-me clause is added
     * unless it is ignored, and the status set (all, or non-concluded) unless completion is
     * ignored. Two tasks with exactly the same startAt string yield one date.
     */
    fun getTasksDatesForCalendar(type: TaskType?,
                                 assignedToMeOnly: Boolean,
                                 shouldIgnoreAssignedToMe: Boolean,
                                 includeCompleted: Boolean,
                                 shouldIgnoreShowCompleted: Boolean
    ): ArrayList<Date> {

        val dates: ArrayList<Date> = arrayListOf()

        // The LEFT JOIN makes the alias taskreps available to the assignment clauses added below.
        var strSQL = "SELECT DISTINCT(startAt) FROM Tasks t LEFT JOIN TasksReps taskreps ON taskreps.taskGUID = t.taskGUID WHERE 1=1 "

        if (type != null) {
            strSQL = "SELECT DISTINCT(startAt) FROM Tasks t LEFT JOIN TasksReps taskreps ON taskreps.taskGUID = t.taskGUID WHERE 1=1  AND t.type = '${type.value}' "
        }

        val assignToMeClause = if (assignedToMeOnly) TaskFilterClause.assignedToMeClause().get() else TaskFilterClause.notAssignedToMeClause().get()

        if (!shouldIgnoreAssignedToMe) {
            strSQL += " ${assignToMeClause} "
        }

        val statuses = if (includeCompleted) TaskStatus.allKeys.joinToString("', '") else TaskStatus.notConcludedKeysForCase.joinToString("', '")

        if (!shouldIgnoreShowCompleted) {
            strSQL += " AND t.status IN ('${statuses}') "
        }

        strSQL += " ORDER BY startAt ASC"

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(strSQL, null)

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {

                    // Values that are null or cannot be parsed with the RFC 3339 format are
                    // skipped, not added as null.
                    val datStr = register.getDate("startAt", DateFormat.RFC3339Format)
                    if (datStr != null) {
                        dates.add(datStr)
                    }

                    register.moveToNext()
                }
            }
            register.close()
        }

        return dates
    }

    /**
     * General task search over VSearchTasks, joined to relations and attendees, returning fully
     * loaded Tasks. Filters are added in this order: localFlag, type exclusions, optional type,
     * assigned-to-me clause, status set, the master filter's clauses, entity link, and search text
     * over code and title. Then come order and optional paging. DISTINCT on allColumns removes
     * rows duplicated by the joins.
     */
    fun search(searchClause: TaskSearchClause,
               type: TaskType?,
               entity: Entity?,
               entityGUID: String?,
               skip: Int?,
               take: Int?,): ArrayList<Task> {

        val list = ArrayList<Task>()

        var strSQL = "SELECT DISTINCT ${allColumns} FROM VSearchTasks t LEFT JOIN TaskRelations tr ON tr.taskGUID = t.taskGUID LEFT JOIN TasksReps taskreps ON taskreps.taskGUID = t.taskGUID WHERE 1=1 "

        strSQL += " AND localFlag >= ${LocalFlag.created.intValue} "
        strSQL += "AND t.type <> '${TaskType.anotation.value}' AND t.type <> '${TaskType.event.value}' "

        if (type != null) {
            strSQL += " AND t.type = '${type.value}' "
        }

        val assignToMeClause = if (searchClause.assignedToMeOnly) TaskFilterClause.assignedToMeClause().get() else TaskFilterClause.notAssignedToMeClause().get()

        if (!searchClause.masterFilter.shouldIgnoreAssignedToMe) {
            strSQL += " ${assignToMeClause} "
        }

        val statuses = if (searchClause.includeCompleted) TaskStatus.allKeys.joinToString("', '") else TaskStatus.notConcludedKeysForCase.joinToString("', '")

        if (!searchClause.masterFilter.shouldIgnoreShowCompleted) {
            strSQL += " AND t.status IN ('${statuses}') "
        }

        // Only the entity branch uses ? placeholders, so the values must be added in the same
        // order as the two placeholders appear in the SQL.
        val args = ArrayList<String>()

        // Each master filter clause is added as SQL text, as returned by its get().
        searchClause.masterFilter.clauses.forEach { clause ->
            strSQL += " ${clause.get()} "
        }

        if (entity != null && entityGUID != null) {
            strSQL += " AND (  "

            strSQL += " (t.relatedEntity = '${entity.stringValue}' AND t.relatedEntityGUID = ?) "
            args.add(entityGUID)

            strSQL += " OR ( "
            strSQL += " tr.entity = '${entity.stringValue}' AND tr.entityGUID = ? AND tr.entityGUID <> t.relatedEntityGUID "
            args.add(entityGUID)

            if (UserSettings.hideRelatedTasksFromOpportunity()) {
                strSQL += " AND t.relatedEntity <> '${Entity.opportunity.stringValue}' "
            }

            if (UserSettings.hideRelatedTasksFromCase()) {
                strSQL += " AND t.relatedEntity <> '${Entity.caseEntity.stringValue}' "
            }

            strSQL += " ) "

            strSQL += " ) "
        }

        if (!searchClause.searchText.isNullOrEmpty()) {
            val searchNormalized = DBUtils.normalizeAccents(searchClause.searchText!!)

            strSQL += " AND ("

            strSQL += DBUtils.noAccentGLOB("t.code", searchNormalized)
            strSQL += " OR "
            strSQL += DBUtils.noAccentGLOB("t.title", searchNormalized)

            strSQL += ") "
        }

        // When the master filter says to ignore option orders, its own order wins over the order
        // chosen in the search options.
        if (searchClause.masterFilter.shouldIgnoreOptionOrders) {
            strSQL += " ORDER BY ${searchClause.masterFilter.order} "
        } else {
            strSQL += " ORDER BY ${searchClause.orderBy.order} "
        }

        if (skip != null && take != null) {
            strSQL += " LIMIT ${take} OFFSET ${skip} "
        }

        // Writes the final SQL to standard output.
        print("Tasks Search Query: \n${strSQL}")

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery(strSQL, args.toTypedArray())

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val task = getValues(register, pullReps = true, pullRelated = true, pullWorklog = true, forViewPurposes = true)
                    list.add(task)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Builds the same SQL as search, without paging, and returns the open cursor instead of Tasks;
     * the caller must close it. Rows expose the GUID as _id, the column name Android CursorAdapter
     * needs. Returns null when the database is closed.
     */
    fun searchCursor(searchClause: TaskSearchClause,
               type: TaskType?,
               entity: Entity?,
               entityGUID: String?): Cursor? {

        var strSQL = "SELECT DISTINCT ${allColumns} FROM VSearchTasks t LEFT JOIN TaskRelations tr ON tr.taskGUID = t.taskGUID LEFT JOIN TasksReps taskreps ON taskreps.taskGUID = t.taskGUID WHERE 1=1 "

        strSQL += " AND localFlag >= ${LocalFlag.created.intValue} "
        strSQL += "AND t.type <> '${TaskType.anotation.value}' AND t.type <> '${TaskType.event.value}' "

        if (type != null) {
            strSQL += " AND t.type = '${type.value}' "
        }

        val assignToMeClause = if (searchClause.assignedToMeOnly) TaskFilterClause.assignedToMeClause().get() else TaskFilterClause.notAssignedToMeClause().get()

        if (!searchClause.masterFilter.shouldIgnoreAssignedToMe) {
            strSQL += " ${assignToMeClause} "
        }

        val statuses = if (searchClause.includeCompleted) TaskStatus.allKeys.joinToString("', '") else TaskStatus.notConcludedKeysForCase.joinToString("', '")

        if (!searchClause.masterFilter.shouldIgnoreShowCompleted) {
            strSQL += " AND t.status IN ('${statuses}') "
        }

        val args = ArrayList<String>()

        searchClause.masterFilter.clauses.forEach { clause ->

            strSQL += " ${clause.get()} "
        }

        if (entity != null && entityGUID != null) {
            strSQL += " AND (  "

            strSQL += " (t.relatedEntity = '${entity.stringValue}' AND t.relatedEntityGUID = ?) "
            args.add(entityGUID)

            strSQL += " OR ( "
            strSQL += " tr.entity = '${entity.stringValue}' AND tr.entityGUID = ? AND tr.entityGUID <> t.relatedEntityGUID "
            args.add(entityGUID)

            if (UserSettings.hideRelatedTasksFromOpportunity()) {
                strSQL += " AND t.relatedEntity <> '${Entity.opportunity.stringValue}' "
            }

            if (UserSettings.hideRelatedTasksFromCase()) {
                strSQL += " AND t.relatedEntity <> '${Entity.caseEntity.stringValue}' "
            }

            strSQL += " ) "

            strSQL += " ) "
        }

        if (!searchClause.searchText.isNullOrEmpty()) {
            val searchNormalized = DBUtils.normalizeAccents(searchClause.searchText!!)

            strSQL += " AND ("

            strSQL += DBUtils.noAccentGLOB("t.code", searchNormalized)
            strSQL += " OR "
            strSQL += DBUtils.noAccentGLOB("t.title", searchNormalized)

            strSQL += ") "
        }

        if (searchClause.masterFilter.shouldIgnoreOptionOrders) {
            strSQL += " ORDER BY ${searchClause.masterFilter.order} "
        } else {
            strSQL += " ORDER BY ${searchClause.orderBy.order} "
        }

        print("Tasks Search Query: \n${strSQL}")

        db = AppDelegate.db!!

        if (db.isOpen) {

            return db.rawQuery(strSQL, args.toTypedArray())
        }

        return null
    }

    /**
     * Maps the row under the cursor into a new Task. A field is set only when its column value is
     * non-null, so null columns keep the Task's defaults. Close results are always loaded; the
     * work log, reps and relations only when asked. Each of these runs more queries for every row,
     * so large lists cost several queries per task.
     */
    fun getValues(register: Cursor,
                  pullReps: Boolean,
                  pullRelated: Boolean,
                  pullWorklog: Boolean,
                  forViewPurposes: Boolean = false  ): Task {

        val task = Task()

        // Rows from allColumns carry the GUID as _id and SELECT * rows as taskGUID; the flag must
        // match the query or the GUID stays at its default.
        register.getString(if(forViewPurposes) "_id" else "taskGUID")?.let { task.GUID = it }
        register.getString("parentGUID")?.let { task.parentGUID = it }
        register.getString("assigneeGUID")?.let { task.assigneeGUID = it }
        register.getDate("assignedAt", DateFormat.RFC3339Format)?.let { task.assignedAt = it }
        register.getString("assignedByGUID")?.let { task.assignedByGUID = it }
        register.getString("assignedByName")?.let { task.assignedByName = it }
        register.getString("code")?.let { task.code = it }
        register.getString("title")?.let { task.title = it }
        register.getString("description")?.let { task.description = it }
        register.getInt("timeSpent")?.let { task.workLogTimeSpent = it }
        register.getInt("timeBalance")?.let { task.workLogTimeBalance = it }
        register.getInt("estimatedTime")?.let { task.estimatedTime = it }
        register.getInt("billable")?.let { task.billable = it }
        register.getInt("priority")?.let { task.priority = CustServicePriority.getValue(it) }
        register.getString("type")?.let { task.type = TaskType.getValue(it) }
        register.getString("status")?.let { task.status = TaskStatus.getAux(it) }
        register.getString("location")?.let { task.location = it }
        register.getDouble("locationLat")?.let { task.locationLatitude = it }
        register.getDouble("locationLon")?.let { task.locationLongitude = it }
        register.getDate("startAt", DateFormat.RFC3339Format)?.let { task.startAt = it }
        register.getDate("endAt", DateFormat.RFC3339Format)?.let { task.endAt = it }
        register.getInt("allDay")?.let { task.allDay = it }
        register.getInt("private")?.let { task.`private` = it }
        register.getInt("pinned")?.let { task.pinned = it }
        register.getDouble("checkInLat")?.let { task.checkInLatitude = it }
        register.getDouble("checkInLon")?.let { task.checkInLongitude = it }
        register.getDate("checkInTime", DateFormat.RFC3339Format)?.let { task.checkInTime = it }
        register.getDate("closeDate", DateFormat.RFC3339Format)?.let { task.closeDate = it }
        register.getString("closeDescription")?.let { task.closeDescription = it }
        register.getString("resultGUID")?.let { task.resultGUID = it }
        register.getString("resultEntity")?.let { task.resultEntity = it }
        register.getString("search")?.let { task.search = it }
        register.getInt("flag")?.let { task.flag = it }

        register.getString("relatedEntity")?.let { task.relatedEntity = Entity.getValue(it) }
        register.getString("relatedEntityGUID")?.let { task.relatedEntityGUID = it }
        register.getString("relatedEntityName")?.let { task.relatedEntityName = it }

        register.getInt("krSync")?.let { task.krSync = it }
        register.getString("krAviso")?.let { task.krAviso = it }
        register.getString("krTarea")?.let { task.krTarea = it }

        register.getInt("isReminderOn")?.let { task.isReminderOn = it }
        register.getInt("reminderMinutosBeforeStart")?.let { task.reminderMinutosBeforeStart = TaskMinutesReminder.getValue(it) }
        register.getDate("dateReminder", DateFormat.RFC3339Format)?.let { task.dateReminder = it }

        // Splits the "|"-joined string. Example: "A|B" gives [A, B]; an empty string gives a list
        // with one empty string.
        register.getString("categoryCodes")?.let { task.categoryCodes = ArrayList(it.split("|")) }

        register.getString("attendes")?.let { task.attendes = ArrayList(it.split("|")) }
        register.getInt("isOnlineMeeting")?.let { task.isOnlineMeeting = it }
        register.getString("showAs")?.let { task.showAs = TaskShowAs.getValue(it) }
        register.getString("auxTypeCode")?.let { task.auxTypeCode = it }
        register.getString("externalOwnerName")?.let { task.externalOwnerName = it }
        register.getString("externalOwnerEmail")?.let { task.externalOwnerEmail = it }

        register.getString("onlineMeetingProvider")?.let { task.onlineMeetingProvider = it }
        register.getString("onlineMeetingUrl")?.let { task.onlineMeetingUrl = it }
        register.getInt("notificationID")?.let { task.notificationID = it }
        register.getString("createdByGUID")?.let { task.createdByGUID = it }
        register.getString("createdByName")?.let { task.createdByName = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { task.created = it }
        register.getString("updatedByGUID")?.let { task.updatedByGUID = it }
        register.getString("updatedByName")?.let { task.updatedByName = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { task.updated = it }
        register.getInt("localFlag")?.let { task.localFlag = LocalFlag.getValue(it) }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { task.dateModified = it }


        // Each stored result key is resolved in AuxsRepository under "task", with the group
        // "results" for tasks, "results_appointment" for appointments and "" for other types. Keys
        // that find no entry are dropped.
        getTasksResults(task.GUID).forEach { resultKey ->

            val type = if (task.type == TaskType.task) "results" else if (task.type == TaskType.appointment) "results_appointment" else ""


            AuxsRepository.find("task", type,resultKey)?.let {
                task.closeResults.add(it)
            }
        }

        // Work log
        if (pullWorklog) {
            task.workLog = TaskWorkLogRepository.getAll(task.GUID)
        }

        // Each rep is looked up by GUID; when no local Rep is found, one is built from the stored
        // name, so the Task still shows a name.
        if (pullReps) {

                RepsRepository.findByGUID(task.assigneeGUID)?.let {
                task.assignee = it
                } ?: run {
                task.assignee = Rep(task.assigneeName)
            }

                RepsRepository.findByGUID(task.createdByGUID)?.let {
                task.createdBy = it
                } ?: run {
                task.createdBy = Rep(task.createdByName)
            }

                RepsRepository.findByGUID(task.updatedByGUID ?: "")?.let {
                task.updatedBy = it
                } ?: run {
                task.updatedBy = Rep(task.updatedByName ?: "")
            }
        }

        if (pullRelated) {
            task.relatedTo = getRelatedItems(task.GUID)
        }

        return task
    }

    /**
     * Maps one VTasks row; a column that is null leaves the RelatedToPaintTask default.
     */
    private fun getValuesFromView(register: Cursor): RelatedToPaintTask {
        val task = RelatedToPaintTask()

        register.getString("entity")?.let { task.entity = RelatedEntity.toEntity(it) }
        register.getString("guid")?.let { task.GUID = it }
        register.getString("code")?.let { task.code = it }
        register.getString("name")?.let { task.name = it }
        register.getString("name2")?.let { task.name2 = it }

        return task
    }

    /**
     * Maps one TaskRelations row; the stored entity string is converted back to an entity by
     * RelatedEntity.toEntity.
     */
    private fun getValuesForTaskRelations(register: Cursor): TaskRelation {
        val relation = TaskRelation()

        register.getString("taskGUID")?.let { relation.taskGUID = it }
        register.getString("entity")?.let { relation.entity = RelatedEntity.toEntity(it) }
        register.getString("entityGUID")?.let { relation.entityGUID = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { relation.dateModified = it }

        return relation
    }
}
