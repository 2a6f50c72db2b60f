/*
 * Copies manufacturer records from a JSON sync payload into the SQLite Manufacturers table and
 * reads them back as Manufacturer objects or as a raw cursor. Every method first reloads the
 * shared db field from AppDelegate.db. If that connection is closed, the method does nothing and
 * returns null, false or an empty list instead of failing. syncTransaction writes the whole batch
 * inside one transaction. The read methods build SQL text and pass each row to getValues for
 * mapping, and getCursor hands back an open cursor that the caller must close.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Manufacturer
import net.alvedor.repcamp.domain.company.ManufacturerPOJO
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object ManufacturerRepository {
    lateinit var db: SQLiteDatabase

    private val allColumnsCursor: Array<String> = arrayOf(
        "manufacturerGUID as _id",
        "name",
        "code",
        "sorting",
        "description",
        "status",
        "created",
        "updated",
        "dateModified"
    )
    /**
     * Aliases manufacturerGUID to _id, the key column Android cursor adapters require. Rows from
     * getCursor therefore carry no manufacturerGUID column and must be mapped with
     * getValues(forView = true).
     */
    private val allColumns: String =
        "manufacturerGUID as _id, name, code, sorting, description, status, created, updated, dateModified"

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            // IMMEDIATE takes the write lock before the first row, so no other writer can
            // interleave with this batch. Any exception rolls back every row written so far and is
            // rethrown to the caller.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            dataArray.forEach { element: JsonElement ->
                val pojo: ManufacturerPOJO = Gson().fromJson(element, ManufacturerPOJO::class.java)
                val values = ContentValues().apply {
                    put("manufacturerGUID", pojo.manufacturerGUID)
                    put("name", pojo.name)
                    put("code", pojo.code)
                    put("sorting", pojo.sorting)
                    put("description", pojo.description)
                    put("status", pojo.status)
                    put("created", pojo.created)
                    put("updated", pojo.updated)
                    // Records the local time of this write rather than any server value, so it
                    // changes on every sync even when the data is unchanged.
                    put("dateModified", Date().dateToString())
                }
                // replace deletes and reinserts when a row with the same unique key already
                // exists, so syncing the same manufacturer twice overwrites it instead of failing.
                db.replace("Manufacturers", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    fun findByGUID(GUID: String): Manufacturer? {
        return findMethod(column = "manufacturerGUID", value = GUID)
    }

    fun findByCode(code: String): Manufacturer? {
        return findMethod(column = "code", value = code)
    }

    /**
     * column is pasted into the SQL text, so it must be a real column name; only value is bound as
     * a parameter. Only the first matching row is mapped, and null means no match or a closed
     * database.
     */
    fun findMethod(column: String, value: String): Manufacturer? {
        var register: Manufacturer? = null
        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT * FROM Manufacturers WHERE $column = ?"
            val cursor = db.rawQuery(query, arrayOf(value))
            if (cursor.moveToFirst()) {
                register = getValues(cursor)
            }
            cursor.close()
        }

        return register
    }

    /**
     * Looks for any active row (status=1). When allowed brands are configured, only those codes
     * count: brands A and B give code IN ('A','B').
     */
    fun checkIfExists(): Boolean {
        var query = ""
        query += if (UserSettings.brandsAllowed().isNotEmpty())
            "SELECT * FROM Manufacturers WHERE status=1 " +
                    "  AND code IN ('${UserSettings.brandsAllowed().joinToString("','")}') "
        else
            "SELECT * FROM Manufacturers WHERE status=1  "
        query += " LIMIT 1 "

        db = AppDelegate.db!!

        var exist = false
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            exist = cursor.moveToFirst()
            cursor.close()
        }

        return exist
    }

    fun get(
        clauses: ArrayList<Clause>,
        order: String = ""
    ): ArrayList<Manufacturer> {
        val returnValue: ArrayList<Manufacturer> = arrayListOf()

        // Each clause text is appended after WHERE 1=1, so an empty list selects every row.
        // Clauses may refer to columns through the alias manufacturer.
        var clauseList = ""
        for (clause in clauses) {
            clauseList += " ${clause.get()}"
        }
        db = AppDelegate.db!!

        if (db.isOpen) {
            val query = "SELECT * FROM Manufacturers manufacturer WHERE 1=1 $clauseList" +
                    " ${if (order.isNotEmpty()) " ORDER BY $order" else ""}"
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Uses forView = false because SELECT * keeps the column named
                    // manufacturerGUID.
                    returnValue.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return returnValue
    }

    fun getCursor(
        clauses: ArrayList<Clause>,
        order: String = ""
    ): Cursor? {
        var clauseList = ""
        for (clause in clauses) {
            clauseList += " ${clause.get()} "
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT $allColumns " +
                    " FROM Manufacturers manufacturer " +
                    "WHERE 1=1 $clauseList ${if (order.isNotEmpty()) " ORDER BY $order" else ""}"
            val cursor = db.rawQuery(query, null)
            // The cursor is returned open and already on its first row. An empty result closes it
            // and yields null.
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Each field is set only when its helper returns non-null, so NULL columns leave the
     * Manufacturer defaults in place. forView chooses between _id and manufacturerGUID to match
     * the query that produced the cursor.
     */
    fun getValues(register: Cursor, forView: Boolean =
        false): Manufacturer {
        return Manufacturer().apply {
            getString(register, if (forView) "_id" else "manufacturerGUID")?.let {
                manufacturerGUID = it
            }

            getString(register, "name")?.let {
                name = it
            }
            getString(register, "code")?.let {
                code = it
            }
            getInt(register, "sorting")?.let {
                sorting = it
            }

            getString(register, "description")?.let {
                description = it
            }

            getInt(register, "status")?.let {
                status = it
            }

            getDate(register, "created", DateFormat.RFC3339Format)?.let {
                created = it
            }
            getDate(register, "updated", DateFormat.RFC3339Format)?.let {
                updated = it
            }
            getDate(register, "dateModified", DateFormat.RFC3339Format)?.let {
                dateModified = it
            }

        }
    }
}
