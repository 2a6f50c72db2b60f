/*
 * Keeps the local AppointmentCategories table in step with server JSON and reads categories back
 * from it. syncTransaction upserts every element inside one explicit transaction. getCategories
 * and findByCode turn cursor rows into AppointmentCategory objects through getValues. Each public
 * method reloads db from AppDelegate first and skips its work when the database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.AppointmentCategory
import net.alvedor.repcamp.domain.company.AppointmentCategoryPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Date

object AppointmentCategoryRepository {

    /**
     * Shared by all methods and reassigned from AppDelegate.db on each call; the !! there throws
     * if that is null.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock up front, and the commit or rollback below makes the
            // batch land whole or not at all.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            dataArray.forEach { element ->

                val obj = Gson().fromJson(element, AppointmentCategoryPOJO::class.java)

                val values = ContentValues().apply {
                    put("GUID", obj.GUID)
                    put("userGUID", obj.userGUID)
                    put("userName", obj.userName)
                    put("code", obj.code)
                    put("colorName", obj.colorName)
                    put("status", obj.status)
                    put("createdAt", obj.created)
                    put("updatedAt", obj.updated)
                    // Stamped with the device's current time at sync, not a value from the server.
                    put("dateModified", dateToString(Date()))
                }

                // replace inserts the row or, on a unique-key conflict, replaces the existing one,
                // so resending a category overwrites it.
                db.replace("AppointmentCategories", null, values)
            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Undoes the rows already written in this batch, then passes the error on to the
                // caller.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }

    }

    fun getCategories(): java.util.ArrayList<AppointmentCategory> {
        val list = java.util.ArrayList<AppointmentCategory>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Only status 1 rows are listed; an empty list comes back when none match.
            val sql = "SELECT * FROM AppointmentCategories WHERE status = 1"
            val register = db.rawQuery(sql, null)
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

    fun findByCode(code: String): AppointmentCategory? {

        db = AppDelegate.db!!
        if (db.isOpen) {
            val sql = "SELECT * FROM AppointmentCategories WHERE code=?"
            val register = db.rawQuery(sql, arrayOf(code))
            // Only the first row is used if several share the code.
            if (register.moveToFirst()) {
                val category = this.getValues(register)

                register.close()

                return category
            }
            register.close()
        }
        return null
    }


    /**
     * A column whose getter returns null leaves the default from AppointmentCategory() in place;
     * dates are parsed as RFC3339.
     */
    private fun getValues(register: Cursor): AppointmentCategory {
        val category = AppointmentCategory()
        register.getString("GUID")?.let {
            category.GUID = it
        }
        register.getString("userGUID")?.let {
            category.userGUID = it
        }
        register.getString("userName")?.let {
            category.userName = it
        }
        register.getString("code")?.let {
            category.code = it
        }
        register.getString("colorName")?.let {
            category.colorName = it
        }
        register.getInt("status")?.let {
            category.status = it
        }
        register.getDate("createdAt", DateFormat.RFC3339Format)?.let {
            category.created = it
        }
        register.getDate("updatedAt", DateFormat.RFC3339Format)?.let {
            category.updated = it
        }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            category.dateModified = it
        }


        return category
    }
}
