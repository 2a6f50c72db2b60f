/*
 * Keeps a local SQLite copy of maintenance contracts in the KR_MaintenanceContract table and reads
 * it back as KRMaintenanceContract models. syncTransaction parses each JSON element into a
 * KRMaintenanceContractPOJO and writes it as one row, with the whole batch in a single
 * transaction. The query methods select rows and pass each cursor position through getValues,
 * which maps the columns onto a fresh model. Every public method first reassigns the shared db
 * field from AppDelegate.db, so calls need no set-up order, but a null database there throws
 * before any work is done.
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
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.domain.company.KRMaintenanceContract
import net.alvedor.repcamp.domain.company.KRMaintenanceContractPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object KRMaintenanceContractRepository {

    /**
     * Shared handle, overwritten at the start of every public method, so it keeps nothing between
     * calls beyond the last database assigned.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {

        db = AppDelegate.db!!
        if (!db.isOpen) return

        // IMMEDIATE takes the write lock before the first row is written, so the whole batch lands
        // or, through the catch below, none of it does.
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {

        for (data in dataArray) {

            // A new Gson instance is built for each element; a malformed element throws, which
            // triggers the rollback.
            val pojo: KRMaintenanceContractPOJO = Gson().fromJson(data, KRMaintenanceContractPOJO::class.java)

            val cv = ContentValues()

            cv.put("GUID", pojo.GUID)
            cv.put("code", pojo.code)
            cv.put("contractCode",pojo.contractCode)
            cv.put("serie", pojo.serie)
            cv.put("numero", pojo.numero)
            cv.put("typeCode", pojo.typeCode)
            cv.put("typeDescription", pojo.typeDescription)
            cv.put("date", pojo.date)
            cv.put("customerGUID", pojo.customerGUID)
            cv.put("customerCode", pojo.customerCode)
            cv.put("contractDescription", pojo.contractDescription)
            cv.put("description", pojo.description)
            cv.put("productCode", pojo.productCode)
            cv.put("productGroupCode", pojo.productGroupCode)
            cv.put("productGroupDescription", pojo.productGroupDescription)
            cv.put("entryAt", pojo.entryAt)
            cv.put("expirationAt", pojo.expirationAt)
            cv.put("created", pojo.created)
            cv.put("updated", pojo.updated)
            // dateModified records the local write time rather than a value from the JSON, and
            // localFlag marks the row as synchronized.
            cv.put("dateModified",Date().dateToString())
            cv.put("localFlag", LocalFlag.synchronized.intValue)

            // replace inserts the row, or, when it clashes with an existing row on the table's
            // unique constraint, deletes that row and inserts this one, so syncing the same
            // contract again overwrites it.
            db.replace("KR_MaintenanceContract", null, cv)

        }
            db.execSQL("COMMIT TRANSACTION")
        } catch (e: Exception) {
            // Rolled back before rethrowing, so the caller still sees the failure and the table
            // keeps its contents from before the sync.
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
    }

    fun getMaintenanceContracts(accountGUID: String): ArrayList<KRMaintenanceContract> {

        val values = ArrayList<KRMaintenanceContract>()

        db = AppDelegate.db!!
        if (!db.isOpen) return values

        // Keeps the account's rows that have not expired: a NULL or empty expirationAt counts as
        // open-ended, otherwise the stored text must compare greater than today's start of day
        // formatted by dateToString. GROUP BY productGroupCode yields one row per product group,
        // and SQLite fills the other columns from one of that group's rows, so three live
        // contracts in two groups give a list of two entries.
        val query = db.rawQuery("SELECT * FROM KR_MaintenanceContract WHERE customerGUID=? AND (expirationAt IS NULL OR expirationAt = '' OR expirationAt > '${Date().dateAtStartOfDay().dateToString()}') GROUP BY productGroupCode", arrayOf(accountGUID))

        if (query.moveToFirst()) {

            while (!query.isAfterLast) {

                val maintenanceContract = getValues(query)
                values.add(maintenanceContract)
                query.moveToNext()

            }
        }
        query.close()

        return values
    }

    fun getMaintenanceContracts(productGroupCode: String, accountGUID: String): ArrayList<KRMaintenanceContract> {

        val values = ArrayList<KRMaintenanceContract>()

        db = AppDelegate.db!!
        if (!db.isOpen) return values

        // Uses the same expiry filter as the overload above but no grouping, so every live
        // contract of the account in the given product group is returned.
        val query = db.rawQuery("SELECT * FROM KR_MaintenanceContract WHERE customerGUID=? AND productGroupCode=? AND (expirationAt IS NULL OR expirationAt = '' OR expirationAt > '${Date().dateAtStartOfDay().dateToString()}')", arrayOf(accountGUID, productGroupCode))

        if (query.moveToFirst()) {

            while (!query.isAfterLast) {

                val maintenanceContract = getValues(query)
                values.add(maintenanceContract)
                query.moveToNext()

            }
        }
        query.close()

        return values
    }

    fun findMaintenanceContract(productGroupCode: String): KRMaintenanceContract? {

        db = AppDelegate.db!!

        if (!db.isOpen) return null

        // Matches on product group alone, with no customer or expiry filter and no ordering, and
        // returns just the first row the cursor yields.
        val query = db.rawQuery("SELECT * FROM KR_MaintenanceContract WHERE productGroupCode = ?", arrayOf(productGroupCode))

        val value: KRMaintenanceContract?

        if (query.moveToFirst()) {

            value = getValues(query)
            query.close()
            return value
        }

        query.close()
        return null
    }

    /**
     * Reads the row at the cursor's current position; a column whose extension getter returns null
     * leaves the model's default value in place.
     */
    private fun getValues(register: Cursor): KRMaintenanceContract {

        val contract = KRMaintenanceContract()

        register.getString("GUID")?.let {
            contract.GUID = it
        }
        register.getString("code")?.let {
            contract.code = it
        }
        register.getString("contractCode")?.let {
            contract.contractCode = it
        }
        register.getString("serie")?.let {
            contract.serie = it
        }
        register.getInt("numero")?.let {
            contract.numero = it
        }
        register.getString("typeCode")?.let {
            contract.typeCode = it
        }
        register.getString("typeDescription")?.let {
            contract.typeDescription = it
        }
        register.getDate("date", DateFormat.RFC3339Format)?.let {
            contract.date = it
        }
        register.getString("customerGUID")?.let {
            contract.customerGUID = it
        }
        register.getString("customerCode")?.let {
            contract.customerCode = it
        }
        register.getString("description")?.let {
            contract.description = it
        }
        register.getString("productCode")?.let {
            contract.productCode = it
        }
        register.getString("productGroupCode")?.let {
            contract.productGroupCode = it
        }
        register.getString("productGroupDescription")?.let {
            contract.productGroupDescription = it
        }
        register.getDate("entryAt", DateFormat.RFC3339Format)?.let {
            contract.entryAt = it
        }
        register.getDate("expirationAt", DateFormat.RFC3339Format)?.let {
            contract.expirationAt = it
        }
        register.getDate("created", DateFormat.RFC3339Format)?.let {
            contract.created = it
        }
        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            contract.updated = it
        }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            contract.dateModified = it
        }
        register.getInt("localFlag")?.let {
            contract.localFlag = LocalFlag.getValue(it)
        }

        return contract
    }
}
