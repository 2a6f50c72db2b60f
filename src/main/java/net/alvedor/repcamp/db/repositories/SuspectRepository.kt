/*
 * Stores campaign suspects in the Suspects table and tracks, through the localFlag column, which
 * rows still have to be sent to or removed from the server. needsToBeRemovedFromServer marks rows,
 * findForServerUpload gathers rows by flag, updateLocalIDWithServerID swaps a local GUID for a
 * server one, and removeFlaggedWithGUID deletes marked rows. search hands an open cursor to the
 * caller. Every row read goes through getValues, which also runs two RepsRepository lookups per
 * suspect.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.SuspectSearchClause
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.SuspectLikelihood
import net.alvedor.repcamp.domain.company.SuspectStatus
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object SuspectRepository {

    lateinit var db: SQLiteDatabase

    /**
     * Column list for search: GUID is aliased as _id, the column name Android's CursorAdapter
     * requires, and isLocalOTC and various are not selected.
     */
    private val allcollumnsVSA = " GUID as _id,\n" +
            "        campaignActivityGUID,\n" +
            "        code,\n" +
            "        email,\n" +
            "        name,\n" +
            "        companyName,\n" +
            "        allowMarketing,\n" +
            "        status,\n" +
            "        language,\n" +
            "        comment,\n" +
            "        attendedByGUID,\n" +
            "        attendedByName,\n" +
            "        createdByGUID,\n" +
            "        createdByName,\n" +
            "        updatedByGUID,\n" +
            "        updatedByName,\n" +
            "        likelihood,\n" +
            "        localFlag,\n" +
            "        created,\n" +
            "        updated "

    fun addOrMod(suspect: Suspect) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        // localFlag, isLocalOTC and various are not put here; because replace deletes a clashing
        // row and inserts a new one, those columns take their table defaults rather than keeping
        // the old row's values.
        val values = ContentValues()
        values.put("GUID", suspect.GUID)
        values.put("campaignActivityGUID", suspect.campaignActivityGUID)
        values.put("code", suspect.code)
        values.put("email", suspect.email)
        values.put("name", suspect.name)
        values.put("companyName", suspect.companyName)
        values.put("allowMarketing", suspect.allowMarketing)
        values.put("status", suspect.status.value)
        values.put("language", suspect.language)
        values.put("comment", suspect.comment)
        values.put("attendedByGUID", suspect.attendedByGUID)
        values.put("attendedByName", suspect.attendedByName)
        values.put("createdByGUID", suspect.createdByGUID)
        values.put("createdByName", suspect.createdByName)
        values.put("updatedByGUID", suspect.updatedByGUID)
        values.put("updatedByName", suspect.updatedByName)
        values.put("likelihood", suspect.likelihood.value)
        values.put("created", suspect.created.dateToString())
        values.put("updated", suspect.updated.dateToString())

        db.replace("Suspects", null, values)
    }

    fun find(guid: String): Suspect? {

        var suspect: Suspect? = null
        db = AppDelegate.db!!
        if (!db.isOpen) { return suspect }

        val cursor = db.rawQuery("SELECT * FROM Suspects WHERE GUID = ?", arrayOf(guid))

        if (cursor.moveToFirst()) {
            suspect = getValues(cursor)
        }
        cursor.close()

        return suspect
    }

    fun search(filter: SuspectSearchClause, campaignActivityGUID: String): Cursor? {

        // Rows with a negative localFlag or status are left out of every search.
        var query = "SELECT $allcollumnsVSA FROM Suspects WHERE campaignActivityGUID = ? AND localFlag >= 0 AND status >= 0 "
        // whereQuery is spliced in as raw SQL after the fixed conditions, so it must begin with
        // its own conjunction and may not add ? placeholders, since only campaignActivityGUID is
        // bound.
        query += filter.whereQuery
        query += " ORDER BY updated DESC"

        db = AppDelegate.db!!
        if (!db.isOpen) { return null }

        val cursor = db.rawQuery(query, arrayOf(campaignActivityGUID))
        // A non-empty result is returned open and positioned on its first row, so the caller must
        // close it; an empty result is closed here and reported as null, the same as a closed
        // database.
        return if (cursor.moveToFirst()) {
            cursor
        } else {
            cursor.close()
            null
        }
    }

    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Suspect> {

        val array = arrayListOf<Suspect>()

        val flags = arrayListOf<String>()
        for (flag in localFlags) {
            flags.add(flag.intValue.toString())
        }

        db = AppDelegate.db!!
        if (!db.isOpen) { return array }

        // Flag values are written as quoted text, so flags with values 1 and 3 give localFlag IN
        // ('1','3').
        val query = "SELECT * FROM Suspects WHERE localFlag IN ('${flags.joinToString("','")}')"

        val cursor = db.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val value = getValues(cursor)
                array.add(value)
                cursor.moveToNext()
            }
        }
        cursor.close()

        return array
    }

    fun updateLocalIDWithServerID(localGUID: String,
                                  serverGUID: String,
                                  code: String) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        // Matches on the local GUID, so nothing changes once the row already carries the server
        // GUID; the synchronized flag keeps the row out of countItemsToUpload.
        val query = "UPDATE Suspects SET GUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE GUID=?"
        db.execSQL(query, arrayOf(serverGUID, code, localGUID))
    }

    fun removeFlaggedWithGUID(guids: ArrayList<String>) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        // Quotes are doubled because the GUIDs are concatenated into the SQL text
        val query = "DELETE FROM Suspects WHERE GUID IN ('${guids.joinToString("','") { it.replace("'", "''") }}') "+
                "AND localFlag=${LocalFlag.removed.intValue}"
        // Only rows that are both in the list and flagged removed are deleted; listed rows with
        // any other flag stay.
        db.execSQL(query)
    }

    fun removeItLocally(guid: String) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        val query = "DELETE FROM Suspects WHERE GUID = ?"
        db.execSQL(query, arrayOf(guid))
    }

    fun needsToBeRemovedFromServer(guid: String) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        val cv = ContentValues()
        cv.put("localFlag", LocalFlag.removed.intValue)
        // The row stays in the table with the removed flag, so removeFlaggedWithGUID can delete it
        // later, and findForServerUpload returns it when that flag is asked for.
        db.update("Suspects", cv, "GUID=?", arrayOf(guid))
    }

    fun countItemsToUpload(): Int {

        var count = 0
        db = AppDelegate.db!!
        if (!db.isOpen) { return count }

        // SELECT 1 with LIMIT 1 makes the result 1 when any pending row exists and 0 otherwise,
        // never a real count. A row whose isLocalOTC or various is NULL fails the <> 1 test, since
        // a comparison with NULL is not true, and is left out.
        val query = "SELECT 1 AS num FROM Suspects WHERE localFlag <> ${LocalFlag.synchronized.intValue} AND " +
                "isLocalOTC <> 1 AND various <> 1 LIMIT 1 "
        val cursor = db.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            cursor.getInt("num")?.let { count = it }
        }
        cursor.close()

        return count
    }

    // Rows from search() carry the GUID aliased as _id
    fun getValues(register: android.database.Cursor, isForViewPurposes: Boolean = false): Suspect {

        val obj = Suspect()
        // Pass true for cursors from search, whose rows have _id and no GUID column; fields whose
        // read returns null keep the defaults of a new Suspect.
        register.getString(if (isForViewPurposes) "_id" else "GUID")?.let { obj.GUID = it }
        register.getString("campaignActivityGUID")?.let { obj.campaignActivityGUID = it }
        register.getString("code")?.let { obj.code = it }
        register.getString("email")?.let { obj.email = it }
        register.getString("name")?.let { obj.name = it }
        register.getString("companyName")?.let { obj.companyName = it }
        register.getInt("allowMarketing")?.let { obj.allowMarketing = it }
        register.getInt("status")?.let { obj.status = SuspectStatus.getValue(it) }
        register.getString("language")?.let { obj.language = it }
        register.getString("comment")?.let { obj.comment = it }

        register.getInt("likelihood")?.let { obj.likelihood = SuspectLikelihood.getValue(it) }

        register.getString("attendedByGUID")?.let { obj.attendedByGUID = it }
        register.getString("attendedByName")?.let { obj.attendedByName = it }

        register.getString("createdByGUID")?.let { obj.createdByGUID = it }
        register.getString("createdByName")?.let { obj.createdByName = it }

        register.getString("updatedByGUID")?.let { obj.updatedByGUID = it }
        register.getString("updatedByName")?.let { obj.updatedByName = it }

        register.getDate("created", DateFormat.RFC3339Format)?.let { obj.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let{ obj.updated = it }

        register.getInt("localFlag")?.let { obj.localFlag = LocalFlag.getValue(it) }

        // Two more database queries per suspect; createdBy is not resolved this way.
        obj.attendedBy = RepsRepository.findByGUID(obj.attendedByGUID)
        obj.updatedBy = RepsRepository.findByGUID(obj.updatedByGUID)

        return obj
    }

}
