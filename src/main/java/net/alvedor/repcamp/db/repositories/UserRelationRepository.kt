/*
 * Keeps the local UserRelations table in step with a JSON array from the server and reads it back
 * filtered by section. syncTransaction parses each array element with Gson and upserts it inside
 * one transaction, stamping the local modification time. getUserRelationsMap and getUserRelations
 * query the same rows in numeric sortOrder, as a code-to-name map or as full UserRelation objects.
 * Every method first copies AppDelegate.db into the shared db field and does nothing when that
 * database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.UserRelation
import net.alvedor.repcamp.domain.company.UserRelationPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Date

object UserRelationRepository {
    /**
     * Reassigned from AppDelegate.db at the start of each method, so it holds whichever connection
     * the last call used; reading it before any call throws UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        // The !! throws NullPointerException when AppDelegate.db is null, while a closed database
        // turns the whole sync into a silent no-op.
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock up front, so either every row of the array is stored
            // or, after a failure, none is.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

            for (jsonRow in dataArray) {
                // A fresh Gson per element; an element that can't be read as UserRelationPOJO
                // throws and reaches the rollback below.
                val userRelation: UserRelationPOJO = Gson().fromJson(jsonRow, UserRelationPOJO::class.java)

                val values = ContentValues()
                values.put("GUID", userRelation.GUID)
                values.put("code", userRelation.code)
                values.put("name", userRelation.name)
                values.put("sortOrder", userRelation.sortOrder)
                values.put("onlyReps", userRelation.onlyReps)
                values.put("num", userRelation.num)
                values.put("section", userRelation.section)
                values.put("contractGUID", userRelation.contract)
                values.put("created", userRelation.createdAt)
                values.put("updated", userRelation.updatedAt)
                // dateModified records when this device stored the row, separate from the server's
                // createdAt and updatedAt.
                values.put("dateModified", dateToString(Date()))
                // replace is SQLite's INSERT OR REPLACE, so a row clashing on a unique constraint
                // is overwritten rather than added twice.
                db.replace("UserRelations", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                // Rethrown after the rollback so the caller still sees the failure.
                throw e
            }
        }
    }

    fun getUserRelationsMap(section: String, onlyReps: Boolean = false): HashMap<String, String> {
        val userRelationsMap = HashMap<String, String>()

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Only section is a bound argument; the onlyReps filter is fixed text. CAST sorts
            // numerically, so values stored as '9' and '10' come out 9 then 10 rather than the
            // text order '10', '9'.
            val query = "SELECT code, name FROM UserRelations " +
                    "WHERE section=? " + (if (onlyReps) "AND onlyReps=1" else "") +
                    " ORDER BY CAST(sortOrder AS INTEGER) ASC"
            val cursor = db.rawQuery(query, arrayOf<String>(section))

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val code = getString(cursor, "code") ?: ""
                    val name = getString(cursor, "name") ?: ""
                    // Rows with a null or empty code or name are skipped; a duplicate code
                    // overwrites the earlier entry, so the row later in sortOrder wins.
                    if (code.isNotEmpty() && name.isNotEmpty())
                        userRelationsMap[code] = name

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return userRelationsMap
    }

    fun getUserRelations(section: String, onlyReps: Boolean = false): ArrayList<UserRelation> {
        val userRelations = ArrayList<UserRelation>()

        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT * FROM UserRelations " +
                    "WHERE section=? " + (if (onlyReps) "AND onlyReps=1" else "") +
                    " ORDER BY CAST(sortOrder AS INTEGER) ASC"
            val cursor = db.rawQuery(query, arrayOf<String>(section))

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Each column below is copied only when non-null, so a NULL cell leaves the
                    // UserRelation default in place.
                    val userRelation = UserRelation()

                    val GUID = getString(cursor, "GUID")
                    if (GUID != null) userRelation.GUID = GUID

                    val code = getString(cursor, "code")
                    if (code != null) userRelation.code = code

                    val name = getString(cursor, "name")
                    if (name != null) userRelation.name = name

                    val sortOrder = getInt(cursor, "sortOrder")
                    if (sortOrder != null) userRelation.sortOrder = sortOrder

                    val onlyReps = getInt(cursor, "onlyReps")
                    if (onlyReps != null) userRelation.onlyReps = onlyReps

                    val num = getInt(cursor, "num")
                    if (num != null) userRelation.num = num

                    val userRelationSection = getString(cursor, "section")
                    if (userRelationSection != null) userRelation.section = userRelationSection

                    val contract = getString(cursor, "contractGUID")
                    if (contract != null) userRelation.contract = contract

                    // Stored date strings are read back with the RFC3339 format.
                    val createdAt = getDate(cursor, "created", DateFormat.RFC3339Format)
                    if (createdAt != null) userRelation.createdAt = createdAt

                    val updatedAt = getDate(cursor, "updated", DateFormat.RFC3339Format)
                    if (updatedAt != null) userRelation.updatedAt = updatedAt

                    val lastChanged = getDate(cursor, "dateModified", DateFormat.RFC3339Format)
                    if (lastChanged != null) userRelation.dateModified = lastChanged

                    userRelations.add(userRelation)

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return userRelations
    }
}
