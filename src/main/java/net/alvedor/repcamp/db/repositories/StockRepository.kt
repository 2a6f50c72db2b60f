/*
 * Mirrors server stock figures into the Stocks table and reads single rows back as Stock objects.
 * syncTransaction upserts every JSON element inside one transaction that is rolled back and
 * rethrown on any failure. find looks a row up by productGUID through findMethod, which maps it
 * with getValues. The JSON fields quantityStock and quantityBilling are stored in the columns
 * stock and stock2, and getValues maps them back the same way.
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
import net.alvedor.repcamp.domain.company.Stock
import net.alvedor.repcamp.domain.company.StockPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object StockRepository {

    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {

        db = AppDelegate.db!!
        if (!db.isOpen) { return }

        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {
        for (item in dataArray) {

            val value = Gson().fromJson<StockPOJO>(item, StockPOJO::class.java)

            val values = ContentValues()
            values.put("productGUID", value.productGUID)
            values.put("stock", value.quantityStock)
            values.put("stock2", value.quantityBilling)
            // Both timestamps take the local time of this write; they come from two separate
            // Date() calls, so they can differ by a few milliseconds.
            values.put("syncAtDate", Date().dateToString())
            values.put("dateModified", Date().dateToString())

            db.replace("Stocks", null, values)
        }

        db.execSQL("COMMIT TRANSACTION")
        } catch (e: Throwable) {
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
    }

    fun find(id: String): Stock? {
        return findMethod("productGUID", id)
    }

    private fun findMethod(column: String, value: String): Stock? {

        var stock: Stock? = null
        db = AppDelegate.db!!

        if (!db.isOpen) { return stock }

        // Only the value is bound; the column name goes into the SQL text, and find passes the
        // fixed productGUID. The first matching row wins, and no row yields null.
        val cursor = db.rawQuery("SELECT * FROM Stocks WHERE $column = ?", arrayOf(value))
        if (cursor.moveToFirst()) {
            stock = getValues(cursor)
        }
        cursor.close()

        return stock
    }

    fun getValues(register: android.database.Cursor): Stock {

        val obj = Stock()
        register.getString("productGUID")?.let { obj.productGUID = it }
        register.getDouble("stock")?.let { obj.quantityStock = it }
        register.getDouble("stock2")?.let { obj.quantityBilling = it }
        register.getDate("syncAtDate", DateFormat.RFC3339Format)?.let { obj.syncAtDate = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { obj.dateModified = it }
        return obj
    }

}
