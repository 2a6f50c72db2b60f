/*
 * Keeps the Resources table in step with server data and reads it back as Resource objects.
 * syncTransaction decodes each JSON element into a ResourcePOJO and upserts it inside one
 * transaction, while find, findElegible and get run SELECTs whose rows are mapped by getValues.
 * Before touching the database, each of these methods copies AppDelegate.db into the db field, so
 * the non-null assertion throws if no database is set. A closed database makes them return early
 * with nothing.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.ui.masters.Resource
import net.alvedor.repcamp.ui.masters.ResourcePOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object ResourceRepository {

    lateinit var db: SQLiteDatabase


    fun syncTransaction(dataArray: JsonArray) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        // IMMEDIATE takes the write lock before the first row is written, and the catch below
        // rolls back the whole batch and rethrows, so one failing element leaves the table as it
        // was before the call.
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {
        for (item in dataArray) {

            val value = Gson().fromJson<ResourcePOJO>(item, ResourcePOJO::class.java)

            val values = ContentValues()
            values.put("resourceGUID", value.resourceGUID)
            values.put("code", value.code)
            values.put("content", value.content)
            values.put("isCustom", value.isCustom)
            values.put("status", value.status)
            values.put("created", value.created)
            values.put("updated", value.updated)
            values.put("dateModified", Date().dateToString())

            // replace works as INSERT OR REPLACE: a row that clashes on a unique key is deleted
            // and written anew with these values and a fresh dateModified.
            db.replace("Resources", null, values)
        }

        db.execSQL("COMMIT TRANSACTION")
        } catch (e: Throwable) {
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
    }

    fun find(guid: String): Resource? {

        var value: Resource? = null
        db = AppDelegate.db!!
        if (!db.isOpen) { return value }


        val cursor = db.rawQuery("SELECT * FROM Resources WHERE resourceGUID = ?",
                arrayOf(guid))

        if (cursor.moveToFirst()) {
            value = getValues(cursor)
        }
        cursor.close()

        return value
    }

    fun findElegible(code: String): Resource? {

        // Quotes are doubled because the clause is concatenated into the SQL text
        val services = arrayOf(
                Clause("AND", "code = '${code.replace("'", "''")}'"),
                Clause("AND", "status = 1")
        )

        // Since the clauses pin status to 1, only isCustom DESC changes the order: with rows of
        // isCustom 0 and 1 for the same code, the custom row comes first and is returned; no match
        // yields null.
        return get(services, "status, isCustom DESC").firstOrNull()
    }


    fun get(clauses: Array<Clause>, order: String): ArrayList<Resource> {

        val list = ArrayList<Resource>()

        var whereClause = "";
        for (clause in clauses) {
            whereClause += " ${clause.get()}"
        }

        // The constant 1=1 lets every clause string be appended after it in the same way, whatever
        // their count; an empty array selects every row.
        var query = "SELECT * FROM Resources resource WHERE 1=1 $whereClause"
        // With an empty order there is no ORDER BY, so rows come back in whatever order SQLite
        // yields.
        if (order.isNotEmpty()) {
            query += " ORDER BY $order "
        }

        db = AppDelegate.db!!
        if (!db.isOpen) { return list }

        val cursor = db.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val value = getValues(cursor)
                list.add(value)
                cursor.moveToNext()
            }
        }
        cursor.close()

        return list
    }

    fun getValues(register: android.database.Cursor): Resource {

        val obj = Resource()

        register.getString("resourceGUID")?.let{ obj.resourceGUID = it }
        register.getString("code")?.let{ obj.code = it }
        register.getString("content")?.let{ obj.content = it }

        register.getInt("status")?.let{ obj.status = it }
        register.getInt("isCustom")?.let { obj.isCustom = it }

        register.getDate("created", DateFormat.RFC3339Format)?.let { obj.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { obj.updated = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { obj.dateModified = it }

        return obj
    }
}
