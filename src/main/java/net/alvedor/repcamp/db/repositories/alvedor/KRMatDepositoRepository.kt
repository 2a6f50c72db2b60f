/*
 * Stores per-customer deposit material records in the KR_MatDep table and reads them back as
 * KRMatDeposito models. syncTransaction writes a whole JSON batch in one transaction, search lists
 * a customer's rows with an optional text filter, getMatDepSumTotalPrices totals price times
 * billing quantity, and removeAllFromCustomer deletes a customer's rows. Each public method
 * reassigns the shared db field from AppDelegate.db first, and search, the total and getValues
 * rely on the column names written in syncTransaction.
 */
package net.alvedor.repcamp.db.repositories.alvedor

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
import net.alvedor.repcamp.domain.company.KRMatDeposito
import net.alvedor.repcamp.domain.company.KRMatDepositoPOJO
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object KRMatDepositoRepository {

    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (!db.isOpen) return

        db.execSQL("BEGIN IMMEDIATE TRANSACTION")

        try {
        for (data in dataArray) {
            val pojo = Gson().fromJson(data, KRMatDepositoPOJO::class.java)

            val cv = ContentValues()
            cv.put("GUID", pojo.GUID)
            cv.put("customerErpId", pojo.customerErpId)
            cv.put("productErpId", pojo.productErpId)
            cv.put("description", pojo.description)
            cv.put("date", pojo.date)
            // The POJO's stock quantity, billing quantity and first discount are stored under the
            // shorter column names quantity, quantity2 and discount, which getValues maps back.
            cv.put("quantity", pojo.quantityStock)
            cv.put("quantity2", pojo.quantityBilling)
            cv.put("price", pojo.price)
            cv.put("discount", pojo.discount1)
            cv.put("discount2", pojo.discount2)
            cv.put("discount3", pojo.discount3)
            cv.put("erpPK", pojo.erpPK)
            cv.put("documentID", pojo.documentID)
            cv.put("dateModified", Date().dateToString())
            // replace overwrites a row that clashes on the table's unique constraint, so syncing
            // the same record again does not duplicate it.
            db.replace("KR_MatDep", null, cv)
        }

        db.execSQL("COMMIT TRANSACTION")
        } catch (e: Exception) {
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
    }

    fun search(searchText: String, customerCode: String): ArrayList<KRMatDeposito> {
        val values = ArrayList<KRMatDeposito>()
        db = AppDelegate.db!!

        var sql = "SELECT * FROM KR_MatDep WHERE customerErpid = ? "

        // A search text of "*" or an empty one adds no filter and lists all of the customer's
        // rows; otherwise the accent-normalised text is matched against productErpId or
        // description through the GLOB clauses built by DBUtils.
        if (searchText != "*" && searchText != "") {
            val sText = DBUtils.normalizeAccents(searchText)
            sql += " AND ("
            sql += DBUtils.noAccentGLOB("productErpId", sText)
            sql += " OR " + DBUtils.noAccentGLOB("description", sText)
            sql += ") "
        }

        // Newest first, ordered by the text stored in the date column.
        sql += " ORDER BY date DESC "

        if (db.isOpen) {
            val query = db.rawQuery(sql, arrayOf(customerCode))
            if (query.moveToFirst()) {
                while (!query.isAfterLast) {
                    val matDep = getValues(query)
                    values.add(matDep)
                    query.moveToNext()
                }
            }
            query.close()
        }
        return values
    }

    fun getMatDepSumTotalPrices(customerErpId: String): Double {

        db = AppDelegate.db!!

        var value = 0.0

        if (db.isOpen) {
            // Totals price times billing quantity over the customer's rows; for example, prices
            // 2.5 and 10 with quantity2 of 4 and 1 give 20.0. SUM over no rows is NULL in SQLite,
            // which the elvis fallback turns into 0.0 when getDouble returns null.
            val query = db.rawQuery("SELECT SUM(price*quantity2) AS number FROM KR_MatDep WHERE customerErpId = ?", arrayOf(customerErpId))

            if (query.moveToFirst()) {

                value = query.getDouble("number") ?: 0.0

                query.close()

            }
        }
        return value
    }

    fun removeAllFromCustomer(customerCode: String) {

        db = AppDelegate.db!!
        if (!db.isOpen) return

        // Deletes in one statement between an explicit BEGIN and COMMIT, taking the write lock up
        // front.
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")

        db.execSQL("DELETE FROM KR_MatDep WHERE customerErpId=?", arrayOf(customerCode))

        db.execSQL("COMMIT TRANSACTION")
    }

    /**
     * Maps the cursor's current row onto a new model; columns that read as null leave the model's
     * defaults in place.
     */
    private fun getValues(register: Cursor): KRMatDeposito {

        val matDeposito = KRMatDeposito()

        register.getString("GUID")?.let {
            matDeposito.GUID = it
        }
        register.getString("customerErpId")?.let {
            matDeposito.customerErpId = it
        }
        register.getString("productErpId")?.let {
            matDeposito.productErpId = it
        }
        register.getString("description")?.let {
            matDeposito.description = it
        }
        register.getDate("date",DateFormat.RFC3339Format)?.let {
            matDeposito.date = it
        }
        register.getDouble("quantity")?.let {
            matDeposito.quantityStock = it
        }
        register.getDouble("quantity2")?.let {
            matDeposito.quantityBilling = it
        }
        register.getDouble("price")?.let {
            matDeposito.price = it
        }
        register.getDouble("discount")?.let {
            matDeposito.discount1 = it
        }
        register.getDouble("discount2")?.let {
            matDeposito.discount2 = it
        }
        register.getDouble("discount3")?.let {
            matDeposito.discount3 = it
        }
        register.getString("erpPK")?.let {
            matDeposito.erpPK = it
        }
        register.getString("documentID")?.let {
            matDeposito.documentID = it
        }
        register.getDate("dateModified",DateFormat.RFC3339Format)?.let {
            matDeposito.dateModified = it
        }
        return matDeposito
    }
}
