/*
 * Mirrors cost centers from a JSON array into the CostCenter table and reads them back as
 * CostCenter objects. syncTransaction writes the whole batch in one transaction, and the readers
 * share getValues to map a cursor row. A cost center counts as open when closeDate is NULL, empty,
 * or not earlier, compared as text, than the current time formatted by dateToString.
 * isCostCenterActive and get both filter on that rule. Each method reloads the shared database
 * from AppDelegate.db and skips its work when the database is closed.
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
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.CostCenter
import net.alvedor.repcamp.domain.company.CostCenterPOJO
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Date

object CostCenterRepository {
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock before the first replace, so no other writer can
            // start partway through the batch. If the database is closed, nothing is written and
            // no error is raised.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            for(item in dataArray) {
                // A malformed item throws here and sends control to the rollback below.
                var pojo: CostCenterPOJO = Gson().fromJson(item, CostCenterPOJO::class.java)

                val costCenterContentValues = ContentValues()
                costCenterContentValues.put("code", pojo.code)

                costCenterContentValues.put("GUID", pojo.GUID)
                costCenterContentValues.put("name", pojo.name)
                costCenterContentValues.put("closeDate", pojo.closeDate)
                costCenterContentValues.put("customerCode", pojo.customerCode)
                costCenterContentValues.put("customerGUID", pojo.customerGUID)
                costCenterContentValues.put("customerInformation", pojo.customerInformation)
                costCenterContentValues.put("status", pojo.status)
                costCenterContentValues.put("created", pojo.created)
                costCenterContentValues.put("updated", pojo.updated)
                costCenterContentValues.put("dateModified", dateToString(Date()))

                // REPLACE lets a re-sent record overwrite the row it clashes with on any
                // uniqueness constraint, instead of failing the batch.
                db.replace("CostCenter", null, costCenterContentValues)
            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Any failure undoes every row of the batch, and the exception is then rethrown to
                // the caller.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    fun findByCode(code: String): CostCenter? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery("SELECT * FROM CostCenter WHERE code=?", arrayOf(code))

            // Only the first matching row is mapped. The cursor is closed on both the found and
            // not-found paths.
            if (cursor.moveToFirst()) {
                val returnObject = getValues(cursor)

                cursor.close()

                return returnObject
            }

            cursor.close()
        }

        return null
    }

    fun isCostCenterActive(code: String): Boolean {
        var returnValue = false

        db = AppDelegate.db!!
        if (db.isOpen) {
            // The current time is inlined into the SQL text, while the code is a bound argument.
            // Any matching row makes the result true.
            val cursor = db.rawQuery("SELECT * FROM CostCenter WHERE code=? AND " +
                    "(closeDate IS NULL OR closeDate = '' OR closeDate >= '${dateToString(Date())}')",
                arrayOf(code))

            if (cursor.moveToFirst()) {
                returnValue = true
            }

            cursor.close()
        }

        return returnValue
    }

    fun get(customerGUID: String? = null): ArrayList<CostCenter> {
        val returnList = ArrayList<CostCenter>()

        var cmdText = "SELECT * FROM CostCenter WHERE " +
                "(closeDate IS NULL OR closeDate = '' OR closeDate >= '${dateToString(Date())}') "

        var selectionArgs: Array<String>? = null
        // A null customerGUID does not mean all customers: it selects only open cost centers whose
        // customerGUID is NULL or empty. For example, get() skips a row with customerGUID 'abc',
        // which get("abc") returns.
        if (customerGUID != null) {
            cmdText += " AND customerGUID = ?"
            selectionArgs = arrayOf(customerGUID)
        } else {
            cmdText += " AND (customerGUID IS NULL OR customerGUID = '')"
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(cmdText, selectionArgs)

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    returnList.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }

            cursor.close()
        }

        return returnList
    }

    private fun getValues(register: Cursor): CostCenter {
        val costCenter = CostCenter()

        // Each field is set only when its column is non-null, so NULL columns leave the CostCenter
        // defaults in place.
        getString(register, "GUID")?.let { costCenter.GUID = it }
        getString(register, "code")?.let { costCenter.code = it }
        getString(register, "name")?.let { costCenter.name = it }
        getDate(register, "closeDate", DateFormat.RFC3339Format)?.let { costCenter.closeDate = it }
        getString(register, "customerCode")?.let { costCenter.customerCode = it }
        getString(register, "customerGUID")?.let { costCenter.customerGUID = it }

        // let yields Unit when the column has text and null when it is NULL, so accountInformation
        // is null only for a NULL column.
        var accountInformation: Unit? = getString(register, "customerInformation")?.let {
            val jsonObj = GeneralUtils.parseJSON(it)
            if(jsonObj != null) {
                costCenter.customerInformation = Account(jsonObj)
            } else {
                costCenter.customerInformation = Account()
            }
        }
        // customerInformation therefore always ends up as an Account: parsed from the column, or
        // empty when the column is NULL or parseJSON returns null.
        if (accountInformation == null) {
            costCenter.customerInformation = Account()
        }

        getInt(register, "status")?.let { costCenter.status = it }
        getDate(register, "created", DateFormat.RFC3339Format)?.let { costCenter.created = it }
        getDate(register, "updated", DateFormat.RFC3339Format)?.let { costCenter.updated = it }
        getDate(register, "dateModified", DateFormat.RFC3339Format)?.let { costCenter.dateModified = it }


        return costCenter;
    }
}
