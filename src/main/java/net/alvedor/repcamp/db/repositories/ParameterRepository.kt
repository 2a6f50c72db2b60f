/*
 * Manages key/value settings stored per company user in the Parameters table of the database
 * behind AppDelegate.supervisDBHelper. Rows are identified by the pair of companyUserGUID and key,
 * which modify, remove and findByKey use as their filter. add and addValueLong write the text
 * column or the long column through replace. get runs SQL built from clauses and returns the rows
 * in a map by key, each rebuilt by getValues. Every public method gets the database from the
 * helper again and skips its work when it is not open.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.db.SupervisDB
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.supervis.Parameter
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object ParameterRepository {
    /**
     * This is read once, when the object is first used. A null helper at that moment makes the !!
     * throw, so the first access to ParameterRepository fails, and the initial writableDatabase
     * opens the database at that point.
     */
    private val dbHelper: SupervisDB = AppDelegate.supervisDBHelper!!
    private var db: SQLiteDatabase = dbHelper.writableDatabase

    fun add(parameter: Parameter) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            val contentValues = ContentValues()

            contentValues.put( "companyUserGUID", parameter.companyUserGUID )
            contentValues.put( "key", parameter.key )
            contentValues.put( "value", parameter.value )
            contentValues.put( "isLocal", parameter.isLocal )
            contentValues.put( "dateModified", Date().dateToString() )

            // replace inserts a full row, so the stored row has longValue at its column default
            // rather than any earlier value. addValueLong does the same to the value column.
            db.replace("Parameters", null, contentValues )
        }
    }

    fun addValueLong(parameter: Parameter) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            val contentValues = ContentValues()

            contentValues.put( "companyUserGUID", parameter.companyUserGUID )
            contentValues.put( "key", parameter.key )
            contentValues.put( "longValue", parameter.valueLong )
            contentValues.put( "isLocal", parameter.isLocal )
            contentValues.put( "dateModified", Date().dateToString() )

            db.replace("Parameters", null, contentValues )
        }
    }

    fun modify(parameter: Parameter) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            val contentValues = ContentValues()

            contentValues.put( "value", parameter.value )
            contentValues.put( "longValue", parameter.valueLong )
            contentValues.put( "isLocal", parameter.isLocal )
            contentValues.put( "dateModified", Date().dateToString() )

            // Updates both value columns of the matching row. When no row has this companyUserGUID
            // and key, nothing changes and no row is created.
            db.update("Parameters", contentValues, "companyUserGUID=? AND key=?", arrayOf(parameter.companyUserGUID, parameter.key))
        }
    }

    fun remove(parameter: Parameter) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            db.delete("Parameters", "companyUserGUID=? AND key=?", arrayOf(parameter.companyUserGUID, parameter.key))
        }
    }

    fun removeAll() {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            // A null where clause deletes every row, for every company user.
            db.delete("Parameters", null, null)
        }
    }

    fun removeAllCompanyUser(companyUserGUID: String, isLocal: Int) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            // isLocal is bound as text, so 1 becomes "1", because selection arguments are strings.
            db.delete("Parameters", "companyUserGUID=? AND isLocal=?", arrayOf(companyUserGUID, isLocal.toString()))
        }
    }

    fun findByKey(companyUserGUID: String, key: String): Parameter? {
        // Reads from readableDatabase and returns the first matching row. The cursor is closed on
        // both the found and the not-found path.
        db = dbHelper.readableDatabase
        if (db.isOpen) {
            val cursor = db.query("Parameters", arrayOf("*"),
                    "companyUserGUID=? AND key=?", arrayOf(companyUserGUID, key), null,
                    null, null, null)
            if (cursor.moveToFirst()) {
                val parameter = getValues(cursor)
                cursor.close()
                return parameter
            }
            cursor.close()
        }
        return null
    }

    fun get(clauses: Array<Clause>, order: String? = null, pull: Boolean = false): HashMap<String, Parameter> {
        val ret = HashMap<String, Parameter>()
        var where = ""
        @Suppress("LoopToCallChain")
        for (clause in clauses)
            where += " ${clause.get()}"
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            var sql = "SELECT * FROM Parameters parameter WHERE 1=1 $where"
            if (!order.isNullOrEmpty()){
                sql += " ORDER BY $order"
            }
            val register = db.rawQuery(sql, emptyArray())
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val element = getValues(register)
                    // Rows are keyed only by key, so two rows with the same key, for example from
                    // different company users, leave only the later one in the map. With an order,
                    // the last row in that order wins.
                    ret[element.key] = element
                    register.moveToNext()
                }
            }
            register.close()
        }
        return ret
    }

    /**
     * longValue is read as a string into valueLong. Fields whose getter yields null keep their
     * Parameter() defaults.
     */
    private fun getValues(register: Cursor): Parameter {
        val obj = Parameter()
        register.getString("companyUserGUID")?.let { obj.companyUserGUID = it }
        register.getString("key")?.let { obj.key = it }
        register.getString("value")?.let { obj.value = it }
        register.getString("longValue")?.let { obj.valueLong = it }
        register.getInt("isLocal")?.let { obj.isLocal = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { obj.dateModified = it }
        return obj
    }
}
