/*
 * Keeps a local copy of per-customer material rows in the KR_MatPendEnt table, loaded from server
 * JSON and read back for one customer at a time. syncTransaction turns a JsonArray into rows,
 * search and find read them back as KRMatPendienteEntrega objects through getValues, and
 * removeAllFromCustomer deletes a customer's rows. Every public method first reloads the shared db
 * field from AppDelegate.db and quietly does nothing if that database is closed.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.KRMatPendienteEntrega
import net.alvedor.repcamp.domain.company.KRMatPendienteEntregaPOJO
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object KRMatPendienteEntregaRepository {

    /**
     * Assigned from AppDelegate.db at the start of each public method; reading it before any of
     * them has run throws, since it is lateinit.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Each element is parsed by Gson into a POJO and written with replace, so a row that clashes
     * with an existing key overwrites it rather than failing. All rows share one transaction: any
     * exception rolls back the whole batch and is rethrown to the caller.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock before the first row, so the batch is not blocked
            // halfway by another writer.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            for (jsonElement in dataArray) {
                val kRMatPendienteEntregaPOJO = Gson().fromJson(jsonElement, KRMatPendienteEntregaPOJO::class.java)

                val values = ContentValues()

                values.put("GUID", kRMatPendienteEntregaPOJO.GUID)
                values.put("customerErpId", kRMatPendienteEntregaPOJO.customerErpId)
                values.put("productErpId", kRMatPendienteEntregaPOJO.productErpId)
                values.put("description", kRMatPendienteEntregaPOJO.description)
                // Stock quantities go in quantity/pendQuantity and billing quantities in
                // quantity2/pendQuantity2; getValues reads them back under the same pairing.
                values.put("quantity", kRMatPendienteEntregaPOJO.originalQuantityStock)
                values.put("date", kRMatPendienteEntregaPOJO.date)
                values.put("quantity2", kRMatPendienteEntregaPOJO.originalQuantityBilling)
                values.put("erpPK", kRMatPendienteEntregaPOJO.erpPK)
                values.put("documentID", kRMatPendienteEntregaPOJO.documentID)
                values.put("pendQuantity", kRMatPendienteEntregaPOJO.pendingQuantityStock)
                values.put("pendQuantity2", kRMatPendienteEntregaPOJO.pendingQuantityBilling)
                // dateModified is the local write time, not a value from the JSON.
                values.put("dateModified", Date().dateToString())

                db.replace("KR_MatPendEnt", null, values)
            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }

        }
    }

    /**
     * Returns the customer's rows newest first, keeping only those whose product code is also in
     * Products because of the inner join. A search text of "*" or "" applies no text filter;
     * otherwise the accent-normalised text must match the product code or the description.
     */
    fun search(searchText: String, customerCode: String): ArrayList<KRMatPendienteEntrega> {
        val data = ArrayList<KRMatPendienteEntrega>()
        db = AppDelegate.db!!
        // SQLite column names are case-insensitive, so customerErpid refers to the customerErpId
        // column written by syncTransaction.
        var sql = "SELECT m.* FROM KR_MatPendEnt m INNER JOIN Products p ON m.productErpId = p.code WHERE m.customerErpid = ? "
        if (searchText != "*" && searchText != "") {
            val noAccentSearch = DBUtils.normalizeAccents(searchText)

            // The parentheses keep the OR inside the customer filter; without them, a description
            // match from any customer would be returned.
            sql += " AND ("

            sql += DBUtils.noAccentGLOB("m.productErpId", noAccentSearch) + " OR "

            sql += DBUtils.noAccentGLOB("m.description", noAccentSearch) + ") "

        }
        sql += " ORDER BY date DESC "

        if (db.isOpen) {
            val cursor = db.rawQuery(sql, arrayOf(customerCode))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    data.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return data
    }

    /**
     * Exact lookup by customer and product, oldest date first, with both values bound as
     * parameters.
     */
    fun find(customerCode: String, productCode: String): ArrayList<KRMatPendienteEntrega> {
        val data = ArrayList<KRMatPendienteEntrega>()
        db = AppDelegate.db!!
        var sql = "SELECT m.* FROM KR_MatPendEnt m INNER JOIN Products p ON m.productErpId = p.code WHERE m.customerErpid = ? "
        sql += "AND m.productErpId = ? "
        sql += "ORDER BY date ASC "

        if (db.isOpen) {
            val cursor = db.rawQuery(sql, arrayOf(customerCode, productCode))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    data.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return data
    }

    /**
     * Deletes every row for the customer inside its own transaction.
     */
    fun removeAllFromCustomer(customerCode: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            db.execSQL("DELETE FROM KR_MatPendEnt WHERE customerErpId=? ", arrayOf(customerCode))
            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Maps one cursor row by column name; a column that reads back as null leaves the entity's
     * default value in place. Dates are parsed with RFC3339Format.
     */
    private fun getValues(register: Cursor): KRMatPendienteEntrega {
        val mat = KRMatPendienteEntrega()

        register.getString("GUID")?.let { mat.GUID = it }
        register.getString("customerErpId")?.let { mat.customerErpId = it }
        register.getString("productErpId")?.let { mat.productErpId = it }
        register.getString("description")?.let { mat.description = it }
        register.getDate("date", DateFormat.RFC3339Format)?.let { mat.date = it }
        register.getDouble("quantity")?.let { mat.originalQuantityStock = it }
        register.getDouble("quantity2")?.let { mat.originalQuantityBilling = it }
        register.getString("erpPK")?.let { mat.erpPK = it }
        register.getString("documentID")?.let { mat.documentID = it }
        register.getDouble("pendQuantity")?.let { mat.pendingQuantityStock = it }
        register.getDouble("pendQuantity2")?.let { mat.pendingQuantityBilling = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { mat.dateModified = it }

        return mat
    }

}
