/*
 * Stores and reads task work logs in the TaskWorkLogs SQLite table, where the localFlag column
 * tracks each row's sync state with the server. Writes go through replace, and reads pass each
 * cursor row through getValues. The GUID of a locally made row is later swapped for the one the
 * server assigned. Deletion can take two steps: a row is first marked removed, which hides it from
 * the per-task and per-bulletin lists, and it is deleted for good only when removeFlaggedWithGUID
 * runs for it. Every method loads the shared AppDelegate.db into db and does nothing when that
 * database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.ArrayList

object TaskWorkLogRepository {
    /**
     * Reassigned from AppDelegate.db at the start of each method; the !! there throws if that
     * value is null.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Builds one ContentValues row and writes it with replace, so an existing row that conflicts
     * on a unique key is deleted and this one is inserted in its place. Dates are stored as text
     * through dateToString and the flag as its intValue.
     */
    fun addOrMod(worklog: TaskWorkLog) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("GUID", worklog.GUID)
            values.put("taskGUID", worklog.taskGUID)
            values.put("repGUID", worklog.repGUID)
            values.put("repName", worklog.repName)
            values.put("date", worklog.date.dateToString())
            values.put("timeSpent", worklog.timeSpent)
            values.put("description", worklog.description)
            values.put("billable", worklog.billable)
            values.put("commuting", worklog.commuting)
            values.put("bulletinGUID", worklog.bulletinGUID)
            values.put("createdAtUser", worklog.createdByName)
            values.put("createdByGUID", worklog.createdByGUID)
            values.put("created", worklog.createdAt.dateToString())
            values.put("updatedAtUser", worklog.updatedByName)
            values.put("updatedByGUID", worklog.updatedByGUID)
            values.put("updated", worklog.updatedAt.dateToString())
            values.put("dateModified", worklog.dateModified.dateToString())
            values.put("localFlag", worklog.localFlag.intValue)

            db.replace("TaskWorkLogs", null, values)
        }
    }

    /**
     * Sets the new GUID and the synchronized flag in one statement, so later lookups must use
     * serverGUID. If no row has localGUID, nothing changes.
     */
    fun updateLocalIDWithServerID (localGUID:String, serverGUID:String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("UPDATE TaskWorkLogs SET GUID=?, localFlag=${LocalFlag.synchronized.intValue} WHERE GUID=?", arrayOf(serverGUID,localGUID))
        }
    }

    /**
     * Returns the first matching row, or null when none matches or the database is closed; the
     * cursor is closed on both paths.
     */
    fun find(workLogGUID:String) : TaskWorkLog? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery("SELECT * FROM TaskWorkLogs WHERE GUID=?", arrayOf(workLogGUID))
            if (register.moveToFirst()) {
                val worklog = getValues(register)
                register.close()
                return worklog
            }
            register.close()
        }
        return null
    }

    /**
     * Rows whose localFlag is not above LocalFlag.removed are left out, including those marked by
     * needsToBeRemovedFromServer. The sort compares the stored date text. An empty list comes back
     * when nothing matches or the database is closed.
     */
    fun getAll(taskGUID:String) : ArrayList<TaskWorkLog> {
        val list = ArrayList<TaskWorkLog>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery("SELECT * FROM TaskWorkLogs WHERE taskGUID=? AND localFlag > ${LocalFlag.removed.intValue} ORDER BY date DESC", arrayOf(taskGUID))
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    list.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return list
    }

    /**
     * Uses the same removed-row filter as getAll, but is keyed on bulletinGUID and returns rows in
     * no set order.
     */
    fun getWorkLogRelatedTo (bulletinGUID:String) : ArrayList<TaskWorkLog> {
        val list = ArrayList<TaskWorkLog>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery("SELECT * FROM TaskWorkLogs WHERE bulletinGUID=? AND localFlag > ${LocalFlag.removed.intValue}", arrayOf(bulletinGUID))
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    list.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return list
    }

    /**
     * Changes only the flag and keeps the row, so findForServerUpload can still select it when
     * asked for LocalFlag.removed.
     */
    fun needsToBeRemovedFromServer(GUID:String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("localFlag", LocalFlag.removed.intValue)
            db.update("TaskWorkLogs", values, "GUID=?", arrayOf(GUID))
        }
    }

    /**
     * Deletes the row whatever its flag, skipping the mark-then-delete path.
     */
    fun removeItLocally (GUID:String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("TaskWorkLogs", "GUID=?", arrayOf(GUID))
        }
    }

    /**
     * The localFlag condition spares any row whose flag changed after it was marked. For GUIDs a
     * and b the statement ends in GUID IN ('a','b').
     */
    fun removeFlaggedWithGUID(GUIDS:ArrayList<String>) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Quotes inside the GUIDs are doubled so they stay inside the SQL string literals
            db.execSQL("DELETE FROM TaskWorkLogs WHERE GUID IN ('${GUIDS.joinToString("','") { it.replace("'", "''") }}') AND localFlag=${LocalFlag.removed.intValue}")
        }
    }

    /**
     * Each flag's intValue is turned into text and quoted, so two flags with values 3 and 5 give
     * localFlag IN ('3','5').
     */
    fun findForServerUpload(localFlags: Array<LocalFlag>) : ArrayList<TaskWorkLog> {
        val list = ArrayList<TaskWorkLog>()
        val visits = ArrayList<String>()
        for (localFlag in localFlags) {
            visits.add(localFlag.intValue.toString())
        }
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery("SELECT * FROM TaskWorkLogs WHERE localFlag IN ('${visits.joinToString("','")}')", null)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    list.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return list
    }

    /**
     * Maps the cursor's current row onto a new TaskWorkLog. A field is assigned only when its
     * column read gives a non-null value; otherwise the object's default stays. The cursor is
     * neither moved nor closed here, so callers own it.
     */
    fun getValues(register: Cursor): TaskWorkLog {
        val worklog = TaskWorkLog()

        register.getString("GUID")?.let { worklog.GUID = it }
        register.getString("taskGUID")?.let { worklog.taskGUID = it }
        register.getString("repGUID")?.let { worklog.repGUID = it }
        register.getString("repName")?.let { worklog.repName = it }
        register.getDate("date", DateFormat.RFC3339Format)?.let { worklog.date = it }
        register.getInt("timeSpent")?.let { worklog.timeSpent = it }
        register.getString("description")?.let { worklog.description = it }
        register.getInt("billable")?.let { worklog.billable = it }
        register.getInt("commuting")?.let { worklog.commuting = it }
        register.getString("bulletinGUID")?.let { worklog.bulletinGUID = it }
        // Any stored value other than 1 gives false.
        register.getInt("verified")?.let { worklog.verified = it == 1 }
        register.getDate("verifiedAt", DateFormat.RFC3339Format)?.let { worklog.verifiedAt = it }
        register.getString("verifiedByGUID")?.let { worklog.verifiedByGUID = it }
        register.getString("verifiedByName")?.let { worklog.verifiedByName = it }
        register.getString("createdAtUser")?.let { worklog.createdByName = it }
        register.getString("createdByGUID")?.let { worklog.createdByGUID = it }
        register.getString("updatedAtUser")?.let { worklog.updatedByName = it }
        register.getString("updatedByGUID")?.let { worklog.updatedByGUID = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { worklog.createdAt = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { worklog.updatedAt = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { worklog.dateModified = it }
        register.getInt("localFlag")?.let { worklog.localFlag = LocalFlag.getValue(it) }

        return worklog
    }

}
