/*
 * Stores payment collections in the KR_PaymentsCollected table and reads them back, either as full
 * records or as report rows joined with Customers. addOrMod writes one record, removeByStamp and
 * getBy work on every row that shares a stamp, and getReport and getTotalCollectedByMethod build
 * their SQL from optional filters. Dates are saved as strings from dateToString, and the
 * date-range filters compare those strings directly. Every method first reloads the shared db
 * field from AppDelegate.db and does nothing if that database is closed.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.KRPaymentsCollected
import net.alvedor.repcamp.domain.company.KRPaymentsCollectedReport
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * Repositorio para KRPaymentsCollected
 *
 */
object KRPaymentsCollectedRepository {

    /**
     * Assigned from AppDelegate.db in each public method; it is lateinit, so reading it before any
     * method has run throws.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Añadir o modificar un cobro de un pago pendiente
     */
    fun addOrMod(collection: KRPaymentsCollected) {
        // The id column is not set, so whether replace overwrites an existing row or inserts a new
        // one depends on the table's unique constraints.
        db = AppDelegate.db!!

        if (db.isOpen) {
            val values = ContentValues()
            values.put("customerGUID", collection.accountGUID)
            values.put("customerCode", collection.accountCode)
            values.put("code", collection.code)
            values.put("invoice", collection.invoice)
            // A null bill date or due date is stored as SQL NULL; collectionDate is always
            // formatted.
            values.put("billDate", collection.billDate?.dateToString())
            values.put("billDueDate", collection.billDueDate?.dateToString())
            values.put("billAmount", collection.billAmount)
            // Several properties use different column names (isRejected→unpaid, remitted→remesado,
            // grouped→agrup, krDocPago→docPago, krCanCollect→canCollect), and getValues applies
            // the same mapping in reverse.
            values.put("unpaid", collection.isRejected)
            values.put("remesado", collection.remitted)
            values.put("agrup", collection.grouped)
            values.put("docPago", collection.krDocPago)
            values.put("canCollect", collection.krCanCollect)
            values.put("amountCollected", collection.amountCollected)
            values.put("collectionAmount", collection.collectionAmount)
            values.put("collectionDate", collection.collectionDate.dateToString())
            values.put("collectionDateHR", collection.collectionDateHR)
            values.put("collectionMethod", collection.collectionMethod)
            values.put("isBestreta", collection.isBestreta)
            values.put("collectionObs", collection.collectionObs)
            values.put("stamp", collection.stamp)
            values.put("dateModified", Date().dateToString())

            db.replace("KR_PaymentsCollected", null, values)
        }
    }

    /**
     * Eliminar cobro
     */
    fun removeByStamp(stamp : String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Removes every row carrying this stamp, not just one.
            db.execSQL("DELETE FROM KR_PaymentsCollected WHERE stamp=?", arrayOf<String>(stamp))
        }
    }

    /**
     * Obtiene un reporte de cobros realizados
     */
    fun getReport(accountGUID: String? = null, from: Date? = null, to: Date? = null, order: String? = null) : ArrayList<KRPaymentsCollectedReport> {
        // Results are sorted by the order expression, or by collectionDate newest first when no
        // order is given.
        val data = ArrayList<KRPaymentsCollectedReport>()

        db = AppDelegate.db!!
        var sql = "SELECT " +
                "pc.customerGUID AS customerGUID, pc.customerCode AS customerCode, c.fiscalName AS fiscalName, c.commercialName AS tradeName, " +
                "c.city AS city, pc.collectionDate AS collectionDate, pc.isBestreta AS isBestreta, pc.collectionMethod AS collectionMethod, " +
                "pc.collectionAmount AS collectionAmount, pc.collectionObs AS obs, pc.stamp AS stamp " +
                "FROM KR_PaymentsCollected pc, Customers c " +
                "WHERE pc.customerGUID = c.customerGUID "
        // With an account the query is rebuilt with one "?" placeholder, which is why the rawQuery
        // call binds an array only in this case. The two strings must keep identical column lists.
        if (accountGUID != null) {
            sql = "SELECT " +
                    "pc.customerGUID AS customerGUID, pc.customerCode AS customerCode, c.fiscalName AS fiscalName, c.commercialName AS tradeName, " +
                    "c.city AS city, pc.collectionDate AS collectionDate, pc.isBestreta AS isBestreta, pc.collectionMethod AS collectionMethod, " +
                    "pc.collectionAmount AS collectionAmount, pc.collectionObs AS obs, pc.stamp AS stamp " +
                    "FROM KR_PaymentsCollected pc, Customers c " +
                    "WHERE pc.customerGUID = c.customerGUID " +
                    "AND pc.customerGUID = ? "
        }
        // Both bounds are inclusive and compared as text, so they only match correctly while
        // stored dates and the bound use the same dateToString format.
        if (from != null) { sql += "AND pc.collectionDate >= '" + from.dateToString() + "' " }
        if (to != null) { sql += "AND pc.collectionDate <= '" + to.dateToString() + "' " }
        // A collection saved as several rows with the same stamp comes out as a single report row.
        sql += " GROUP BY pc.stamp "
        // order is placed into the SQL as written, so it must be a valid ORDER BY expression over
        // the selected columns or aliases, such as "collectionDate DESC".
        sql += if (order != null) { " ORDER BY " + order + " " } else { " ORDER BY pc.collectionDate DESC " }

        // Only the single-account report is capped at 100 rows; the all-customers report has no
        // cap.
        if (accountGUID != null) {
            sql += " LIMIT 100"
        }

        if (db.isOpen) {
            val cursor = db.rawQuery("$sql", if (accountGUID != null) arrayOf(accountGUID) else null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    data.add(getValuesForReport(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return data
    }

    /**
     * Obtiene un total de cobro por metodos
     */
    fun getTotalCollectedByMethod(accountGUID: String? = null, from: Date? = null, to: Date? = null, order: String? = null) : ArrayList<Map<String, Double>> {
        // Returns a one-entry map per collection method, summing amountCollected rather than
        // collectionAmount. For example, method "A" rows with 10.0 and 5.5 give {"A"=15.5}. There
        // is no join with Customers, so all matching rows count.
        val data = ArrayList<Map<String, Double>>()
        db = AppDelegate.db!!

        var sql = "SELECT collectionMethod AS method, SUM(amountCollected) AS amount " +
                "FROM KR_PaymentsCollected WHERE 1=1 "
        if (accountGUID != null) { sql += "AND customerGUID = ? " }
        if (from != null) { sql += "AND collectionDate >= '" + from.dateToString() + "' " }
        if (to != null) { sql += "AND collectionDate <= '" + to.dateToString() + "' " }

        sql += "GROUP BY collectionMethod "

        if (db.isOpen) {
            val cursor = db.rawQuery(sql, if (accountGUID != null) arrayOf(accountGUID) else null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val method = LinkedHashMap<String, Double>()

                    // A null method becomes the key "" and a null sum becomes 0.0.
                    method[cursor.getString("method") ?: ""] = cursor.getDouble("amount") ?: 0.0

                    data.add(method)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return data
    }

    /**
     * Obtiene los cobros con el stamp indicado
     */
    fun getBy(stamp: String) : ArrayList<KRPaymentsCollected> {
        val data = ArrayList<KRPaymentsCollected>()

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Ordering by id returns the rows of one stamp in the order they were inserted.
            val cursor = db.rawQuery("SELECT * FROM KR_PaymentsCollected WHERE stamp=? ORDER BY id", arrayOf(stamp))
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
     * Reads a full row; the flag columns come back as Int, and null columns leave the entity
     * defaults in place.
     */
    private fun getValues(register : Cursor): KRPaymentsCollected {
        val pc = KRPaymentsCollected()

        register.getInt("id")?.let { pc.id = it }
        register.getString("customerGUID")?.let { pc.accountGUID = it }
        register.getString("customerCode")?.let { pc.accountCode = it }
        register.getString("code")?.let { pc.code = it }
        register.getString("invoice")?.let { pc.invoice = it }
        register.getDate("billDate", DateFormat.RFC3339Format)?.let { pc.billDate = it }
        register.getDate("billDueDate", DateFormat.RFC3339Format)?.let { pc.billDueDate = it }
        register.getDouble("billAmount")?.let { pc.billAmount = it }
        register.getInt("unpaid")?.let { pc.isRejected = it }
        register.getInt("remesado")?.let { pc.remitted = it }
        register.getInt("agrup")?.let { pc.grouped = it }
        register.getString("docPago")?.let { pc.krDocPago = it }
        register.getInt("canCollect")?.let { pc.krCanCollect = it }
        register.getDouble("amountCollected")?.let { pc.amountCollected = it }
        register.getDouble("collectionAmount")?.let { pc.collectionAmount = it }
        register.getDate("collectionDate", DateFormat.RFC3339Format)?.let { pc.collectionDate = it }
        register.getString("collectionDateHR")?.let { pc.collectionDateHR = it }
        register.getString("collectionMethod")?.let { pc.collectionMethod = it }
        register.getInt("isBestreta")?.let { pc.isBestreta = it }
        register.getString("collectionObs")?.let { pc.collectionObs = it }
        register.getString("stamp")?.let { pc.stamp = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { pc.dateModified = it }
        
        return pc
    }

    /**
     * Reads the aliases chosen in getReport's SELECT; tradeName and obs must match those aliases,
     * or the fields stay at their defaults.
     */
    private fun getValuesForReport(register : Cursor): KRPaymentsCollectedReport {
        val pc = KRPaymentsCollectedReport()

        register.getString("customerGUID")?.let { pc.accountGUID = it }
        register.getString("customerCode")?.let { pc.accountCode = it }
        register.getString("fiscalName")?.let { pc.fiscalName = it }
        register.getString("tradeName")?.let { pc.tradeName = it }
        register.getString("city")?.let { pc.city = it }
        register.getDate("collectionDate", DateFormat.RFC3339Format)?.let { pc.collectionDate = it }
        register.getInt("isBestreta")?.let { pc.isBestreta = it }
        register.getString("collectionMethod")?.let { pc.collectionMethod = it }
        register.getDouble("collectionAmount")?.let { pc.collectionAmount = it }
        register.getString("stamp")?.let { pc.stamp = it }
        register.getString("obs")?.let { pc.observations = it }

        return pc
    }

}
