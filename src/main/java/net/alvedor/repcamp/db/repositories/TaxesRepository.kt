/*
 * Keeps a local Taxes table filled from server JSON and answers lookups by tax code.
 * syncTransaction parses each JSON element with Gson into a TaxPOJO and writes all of them inside
 * one explicit transaction. Every read turns cursor rows into Tax objects through getValues. Each
 * method first refreshes db from AppDelegate.db and skips its work when the database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.ArrayList
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.domain.company.TaxPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object TaxesRepository {
    lateinit var db: SQLiteDatabase

    /**
     * BEGIN IMMEDIATE takes the write lock up front, so the whole batch commits together. If any
     * element fails to parse or write, the batch is rolled back and the exception is rethrown to
     * the caller.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (element in dataArray) {
                val gson = Gson()
                val tax = gson.fromJson(element, TaxPOJO::class.java)

                val values = ContentValues()
                values.put("taxGUID", tax.GUID)
                values.put("code", tax.code)
                values.put("description", tax.description)
                values.put("rate", tax.rate)
                // The POJO's equalizationTax lands in the percentagerq column, which getValues
                // reads back into equalizationTax.
                values.put("percentagerq", tax.equalizationTax)
                values.put("type", tax.type)
                values.put("isDocHeader", tax.isDocHeader)
                // Stamped with the local time of the sync, not with a value from the JSON.
                values.put("dateModified", Date().dateToString())

                db.replace("Taxes", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    fun remove(tax: Tax) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Deletes every row with this code, whatever its GUID.
            db.delete("Taxes", "code=?", arrayOf(tax.code))
        }
    }

    fun removeAll() {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("Taxes", null, null)
        }
    }

    /**
     * Matches on the code column and returns the first row found, or null.
     */
    fun findByErpId(code: String): Tax? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery("SELECT * FROM Taxes WHERE code = ?", arrayOf(code))
            if (register.moveToFirst()) {
                val tax = getValues(register)
                register.close()
                return tax
            }
            register.close()
        }
        return null
    }

    /**
     * WHERE 1=1 lets each clause string be appended as is after a space; with no clauses, every
     * row is returned. The order text is inserted verbatim after ORDER BY, and only when it is
     * non-empty.
     */
    fun get(clauses: Array<Clause>, order: String): ArrayList<Tax> {
        val list = ArrayList<Tax>()
        var whereClause = ""
        for (clause in clauses) {
            whereClause += " ${clause.get()}"
        }
        var sql = "SELECT * FROM Taxes WHERE 1=1 $whereClause"
        if (order.isNotEmpty()) {
            sql += " ORDER BY $order "
        }
        db = AppDelegate.db!!
        if (db.isOpen) {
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

    /**
     * Returns an empty string when no row matches, the database is closed or the description is
     * null.
     */
    fun getDescriptionByCode(taxCode: String): String {
        db = AppDelegate.db!!
        val sql = "SELECT * FROM Taxes WHERE code=?"
        var tax: Tax? = null
        if (db.isOpen) {
            val register = db.rawQuery(sql, arrayOf(taxCode))
            if (register.moveToFirst()) {
                tax = getValues(register)
            }
            register.close()
        }
        if (tax?.description != null) {
            return tax!!.description!!
        }
        return ""
    }

    /**
     * Sets a field only for a non-null column value and leaves the cursor where it is, as
     * TaskWorkLogRepository.getValues does.
     */
    fun getValues(register: Cursor): Tax {
        val tax = Tax()

        register.getString("taxGUID")?.let { tax.GUID = it }
        register.getString("code")?.let { tax.code = it }
        register.getString("description")?.let { tax.description = it }
        register.getDouble("rate")?.let { tax.rate = it }
        register.getDouble("percentagerq")?.let { tax.equalizationTax = it }
        register.getString("type")?.let { tax.type = it }
        register.getInt("isDocHeader")?.let { tax.isDocHeader = it  }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { tax.dateModified = it }

        return tax
    }

}
