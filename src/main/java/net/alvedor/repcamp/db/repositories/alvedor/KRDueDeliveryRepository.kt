/*
 * Keeps the local KR_DueDelivery table of sale lines still due for delivery in step with JSON
 * batches from sync, and reads it back as order lines, as customer items, or as a cursor over
 * customer accounts. Every public method first copies AppDelegate.db into the shared db field, and
 * each one except toServe and toServeCustomers returns before touching the database when it is
 * closed. Writes run inside explicit BEGIN IMMEDIATE and COMMIT statements. Reads build SQL from a
 * fixed base, an optional bound customer filter and an optional accent-insensitive GLOB search.
 * getValues turns the rows read by toServe into OrderLine objects.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.KRDueDeliveryPOJO
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object KRDueDeliveryRepository {

    /**
     * Reassigned from AppDelegate.db at the start of every public method, so it must not be read
     * before one of them has run; the !! there throws if AppDelegate holds no database.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Selects the view's columns for the cursor method, exposing vs.GUID under the name _id, which
     * Android's CursorAdapter requires.
     */
    private val accountViewColumns = """vs.GUID as _id,
        vs.fiscalName,
        vs.tradeName,
        vs.code,
        vs.address,
        vs.zip,
        vs.city,
        vs.country,
        vs.countryCode,
        vs.state,
        vs.stateCode,
        vs.tel1,
        vs.tel2,
        vs.email,
        vs.email2,
        vs.fax,
        vs.isDistributor,
        vs.distributorCode,
        vs.entityType,
        vs.various,
        vs.status,
        vs.created,
        vs.updated,
        vs.createdByGUID,
        vs.updatedByGUID,
        vs.vat,
        vs.activityCode,
        vs.KrTariffid,
        vs.favourite,
        vs.localFlag,
        vs.isLocalOTC,
        vs.dateLastOpened""".trimMargin()

    /**
     * Applies one batch all or nothing. Each item is parsed with Gson and then deleted or upserted
     * by lastSaleGUID. Any exception rolls back the whole batch and is rethrown, so the caller
     * sees the failure and no part of the batch is committed.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (!db.isOpen) return
        // IMMEDIATE takes the write lock at once, so a competing writer fails here rather than
        // partway through the batch; this statement sits outside the try, so a failure here issues
        // no ROLLBACK.
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {

        dataArray.forEach { item: JsonElement ->
            val data = Gson().fromJson(item, KRDueDeliveryPOJO::class.java)

            // Reads the raw JSON field rather than the parsed object, so a missing or null field
            // gives null and falls to the replace branch; only exactly 0.0 deletes, while 0.5 or
            // 2.0 upserts.
            if (item.asJsonObject.get("quantity_stock_due_delivery")?.asDouble == 0.0) {
                // Remove the line if quantity_stock_due_delivery is 0
                db.execSQL("DELETE FROM KR_DueDelivery WHERE lastSaleGUID=?", arrayOf(data.lastSaleGUID))
            } else {
                // Insert or replace otherwise (also when quantity_stock_due_delivery is missing)
                val values = ContentValues().apply {
                    put("lastSaleGUID", data.lastSaleGUID)
                    put("uniqueCode", data.uniqueCode)
                    put("repUniqueCode", data.repUniqueCode)
                    put("repGUID", data.repGUID)
                    put("customerGUID", data.customerGUID)
                    put("customerCode", data.customerCode)

                    put("productGUID", data.productGUID)
                    put("productCode", data.productCode)
                    put("productName", data.productName)
                    put("manufacturer", data.manufacturer)
                    put("category", data.category)

                    put("quantity", data.quantity)
                    put("quantityCancelled", data.quantityCancelled)
                    put("quantity2", data.quantity2)
                    put("quantityCancelled2", data.quantityCancelled2)
                    put("unit", data.unit)
                    put("unit2", data.unit2)
                    put("unitPrice", data.unitPrice)
                    put("finalUnitPrice", data.finalUnitPrice)
                    put("dtoDesc", data.dtoDesc)
                    put("dto2", data.dto2)
                    put("dto3", data.dto3)
                    put("subTotal", data.subTotal)
                    put("cost", data.cost)

                    put("date", data.date)
                    put("documentCode", data.documentCode)
                    put("statusDoc", data.statusDoc)
                    put("currency", data.currency)
                    put("currencySymbol", data.currencySymbol)

                    put("created", data.created)
                    put("updated", data.updated)
                    // Stamped with the device's current time at sync, not taken from the server
                    // data.
                    put("dateModified", Date().dateToString())

                    // Destructuring takes the first three parts of the date before any "T", split
                    // on "-", giving year, month and day. A non-empty date with fewer than three
                    // parts throws here, which rolls back the whole batch. An empty date stores
                    // empty strings in all three columns.
                    val (year, month, day) = if (data.date.isNotEmpty()) {
                        data.date.split("T")[0].split("-")
                    } else {
                        // Writes only to standard output; the row is still stored.
                        print("Statsitic with no date _id")
                        listOf("", "", "")
                    }
                    put("year", year)
                    put("month", month)
                    put("day", day)

                }
                // replace runs INSERT OR REPLACE, so a row that conflicts on a unique key of the
                // table is overwritten rather than duplicated; Android's replace returns -1 on SQL
                // errors instead of throwing, so such a failure does not trigger the rollback.
                db.replace("KR_DueDelivery", null, values)
            }
        }
        db.execSQL("COMMIT TRANSACTION")
        } catch (e: Exception) {
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
    }

    /**
     * Removes every due line of one customer in its own transaction; this method issues no
     * rollback if the delete fails.
     */
    fun removeAllFromCustomer(customerGUID: String) {
        db = AppDelegate.db!!
        if (!db.isOpen) return
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        db.execSQL("DELETE FROM KR_DueDelivery WHERE customerGUID=?", arrayOf(customerGUID))
        db.execSQL("COMMIT TRANSACTION")
    }

    /**
     * Returns due lines, for one customer when accountGUID is given, filtered by searchText; "*"
     * or an empty string means no text filter. If the database is closed, the result is an empty
     * list.
     */
    fun toServe(searchText: String, accountGUID: String? = null): ArrayList<OrderLine> {
        val results = ArrayList<OrderLine>()
        var query: String
        db = AppDelegate.db!!

        query = "SELECT * FROM KR_DueDelivery WHERE 1=1 "

        // The "WHERE 1=1" base lets every filter be appended with a leading AND; args supplies a
        // value only when the query contains the single ? placeholder.
        if (accountGUID != null) query =
            "SELECT * FROM KR_DueDelivery WHERE 1=1  AND customerGUID=? "
        val args = if (accountGUID != null) arrayOf(accountGUID) else null

        // The search is accent-normalized once and matched against three columns joined by OR; the
        // surrounding brackets keep the OR from escaping the customer filter.
        if (searchText != "*" && searchText != "") {
            val normalizedQuery = DBUtils.normalizeAccents(searchText)
            query += " AND ("
            query += DBUtils.noAccentGLOB("productCode", normalizedQuery)
            query += " OR " + DBUtils.noAccentGLOB(
                "productName", normalizedQuery
            )
            query += " OR " + DBUtils.noAccentGLOB(
                "documentCode", normalizedQuery
            ) + ") "
        }

        if (db.isOpen) {
            val register = db.rawQuery(query, args)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    results.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return results
    }

    /**
     * Lists accounts that have at least one due line. The join yields one row per due line, so
     * GROUP BY va.GUID collapses a customer with three lines into one item.
     */
    fun toServeCustomers(searchText: String, accountGUID: String? = null): ArrayList<AccountItem> {
        val results = ArrayList<AccountItem>()
        var query: String
        db = AppDelegate.db!!

        query =
            "SELECT va.* FROM VSearchAccounts va INNER JOIN KR_DueDelivery dd ON va.GUID=dd.customerGUID  WHERE va.entityType = 1 AND va.various = 0 AND va.isLocalOTC = 0 "

        if (accountGUID != null) query =
            "SELECT va.* FROM VSearchAccounts va INNER JOIN KR_DueDelivery dd ON va.GUID=dd.customerGUID  WHERE va.entityType = 1 AND va.various = 0 AND va.isLocalOTC = 0  AND customerGUID=? "
        val args = if (accountGUID != null) arrayOf(accountGUID) else null

        if (searchText != "*" && searchText != "") {
            val normalizedQuery = DBUtils.normalizeAccents(searchText)
            query += " AND ("
            query += DBUtils.noAccentGLOB("va.code", normalizedQuery)
            query += " OR " + DBUtils.noAccentGLOB("va.fiscalName", normalizedQuery)
            query += " OR " + DBUtils.noAccentGLOB("va.tradeName", normalizedQuery) + ") "
        }

        query += " GROUP BY va.GUID "

        // Sorts by trade or fiscal name, depending on the user setting. The fragment ends with a
        // comma, so the code column appended next becomes the tie-breaker.
        query += " ORDER BY va.${if (UserSettings.predominatesTradeName.invoke()) " tradeName, " else " fiscalName, "} "

        query += " va.code "

        if (db.isOpen) {
            val register = db.rawQuery(query, args)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    results.add(AccountRepository.getValuesForAccountItem(register))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return results
    }

    /**
     * Returns a cursor already on its first row when any account matches. It returns null when the
     * database is closed or nothing matches, closing the empty cursor itself in that case.
     */
    fun toServeCustomersCursor(searchText: String, accountGUID: String? = null): Cursor? {
        var query: String
        db = AppDelegate.db!!

        query =
            "SELECT ${accountViewColumns} FROM VSearchAccounts vs INNER JOIN KR_DueDelivery dd ON vs.GUID=dd.customerGUID "

        query += " WHERE vs.entityType = 1 AND vs.various = 0 AND vs.isLocalOTC = 0 "

        // Qualified with dd, so the filter applies to the due-delivery side of the join.
        accountGUID?.let {
            query += " AND dd.customerGUID=? "
        }
        val args = if (accountGUID != null) arrayOf(accountGUID) else null

        if (searchText != "*" && searchText != "") {
            val normalizedQuery = DBUtils.normalizeAccents(searchText)
            query += " AND ("
            query += DBUtils.noAccentGLOB("vs.code", normalizedQuery)
            query += " OR " + DBUtils.noAccentGLOB("vs.fiscalName", normalizedQuery)
            query += " OR " + DBUtils.noAccentGLOB("vs.tradeName", normalizedQuery) + ") "
        }

        query += " GROUP BY vs.GUID "

        query += " ORDER BY ${if (UserSettings.predominatesTradeName.invoke()) " vs.tradeName, " else " vs.fiscalName, "} "

        query += " vs.code "

        var cursor: Cursor? = null

        if (db.isOpen) {
            val tmpCursor = db.rawQuery(query, args)
            if (tmpCursor.moveToFirst()) {
                // The caller owns and closes the returned cursor
                cursor = tmpCursor
            } else {
                tmpCursor.close()
            }
        }

        return cursor
    }

    /**
     * Maps a row from toServe into an OrderLine. quantity becomes quantityStock and quantity2
     * becomes quantityBilling. A null result from the cursor extensions leaves that field at the
     * OrderLine default.
     */
    private fun getValues(register: Cursor): OrderLine {
        val values = OrderLine()

        register.getString("customerGUID")?.let { values.customerGUID = it }
        register.getString("documentCode")?.let { values.orderCode = it }
        register.getString("productCode")?.let { values.code = it }
        register.getString("productName")?.let { values.name = it }

        register.getDouble("quantity")?.let { values.quantityStock = it }
        register.getDouble("quantity2")?.let { values.quantityBilling = it }
        register.getDouble("quantityCancelled")?.let { values.quantityStockCanceled = it }
        register.getDouble("quantityCancelled2")?.let { values.quantityBillingCanceled = it }

        return values
    }
}
