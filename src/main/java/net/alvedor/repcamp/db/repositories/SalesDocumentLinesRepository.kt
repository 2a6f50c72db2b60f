/*
 * Stores and reads sales-document lines in SQLite, with one table per document type except
 * invoices, which share the delivery-notes table. syncTransaction turns a JSON array into rows
 * inside one transaction. The remove functions delete by GUID, type, customer and code. The search
 * functions build SQL text together with a parallel list of bound arguments before running it.
 * Every function that touches the database first refreshes the shared db field from AppDelegate.db
 * and skips its work when the database is closed, and rows read back become SalesDocumentsLine
 * objects through getValues, which also rebuilds the discount description fields.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.SalesDocumentsLinePOJO
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

object SalesDocumentLinesRepository {
    /**
     * Shared connection handle. Each database function overwrites it from AppDelegate.db before
     * use and throws if that is null, so it holds whatever connection the latest call saw.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Maps a document type to its lines table. Invoice lines live in the delivery-notes table,
     * which is why invoice lookups elsewhere filter on the invoiceCode column instead of
     * documentCode.
     */
    private fun getTableName(type: SalesDocumentType): String {
        return when (type) {
            SalesDocumentType.order -> "SalesDocumentOrdersLines"
            SalesDocumentType.quotation -> "SalesDocumentQuotationsLines"
            SalesDocumentType.deliveryNote -> "SalesDocumentDeliveryNotesLines"
            SalesDocumentType.invoice -> "SalesDocumentDeliveryNotesLines"
        }
    }

    /**
     * Upserts every line in dataArray into the type's table as one all-or-nothing batch. Each
     * element is read twice: through Gson into the POJO for most columns, and as a raw JSON object
     * for the price factor. If the database is closed, nothing happens and no error is raised.
     */
    fun syncTransaction(dataArray: JsonArray, type: SalesDocumentType) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            // IMMEDIATE takes the write lock at the start, so no other writer can get in between
            // the first and the last replace of the batch.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            for (element in dataArray) {
                val it = Gson().fromJson(element, SalesDocumentsLinePOJO::class.java)

                val values = ContentValues()

                values.put("GUID", it.GUID)
                values.put("uniqueCode", it.uniqueCode)
                values.put("repGUID", it.repGUID)
                values.put("repUniqueCode", it.repUniqueCode)
                values.put("customerGUID", it.customerGUID)
                values.put("customerCode", it.customerCode)
                values.put("productGUID", it.productGUID)
                values.put("productCode", it.productCode)
                values.put("productName", it.productName)
                values.put("orderGUID", it.orderGUID)
                values.put("manufacturer", it.manufacturer)
                values.put("category", it.category)

                // The POJO's stock and billing pairs map onto numbered columns: stock goes to
                // quantity, quantityCancelled and unit, and billing goes to the columns ending in
                // 2. getValues reverses this mapping, so the two must change together.
                values.put("quantity", it.quantityStock)
                values.put("quantity2", it.quantityBilling)
                values.put("quantityCancelled", it.quantityStockCancelled)
                values.put("quantityCancelled2", it.quantityBillingCancelled)
                values.put("unit", it.unitStock)
                values.put("unit2", it.unitBilling)
                values.put("unitPrice", it.unitPrice)
                values.put("finalUnitPrice", it.finalUnitPrice)
                values.put("dtoDesc", it.dtoDesc)
                values.put("dto", it.dto)
                values.put("dto2", it.dto2)
                values.put("dto3", it.dto3)
                values.put("subTotal", it.subTotal)
                values.put("cost", it.cost)
                values.put("date", it.date)
                values.put("documentCode", it.documentCode)
                // Stored under the column statusDoc and read back into documentStatus by
                // getValues.
                values.put("statusDoc", it.documentStatus)
                values.put("currency", it.currency)
                values.put("currencySymbol", it.currencySymbol)

                // A missing, null or zero price factor is stored as 1
                values.put("priceFactor", if (element.asJsonObject.has("price_factor") && !element.asJsonObject.get("price_factor").isJsonNull && element.asJsonObject.get("price_factor").asDouble != 0.0) element.asJsonObject.get("price_factor").asDouble else 1.0)


                values.put("opportunityGUID", it.opportunityGUID)
                values.put("krTasa1", it.krTasa1)
                values.put("krTasa2", it.krTasa2)
                values.put("krTasa1Total", it.krTasa1Total)
                values.put("krTasa2Total", it.krTasa2Total)

                values.put("quotationCode", it.quotationCode)
                values.put("orderCode", it.orderCode)
                values.put("deliveryNoteCode", it.deliveryNoteCode)
                values.put("invoiceCode", it.invoiceCode)
                values.put("sortOrder", it.sortOrder)
                // Year, month and day are taken from the "yyyy-MM-dd" part of the date
                val dateComponents = it.date.split("T")[0].split("-")
                // An empty date stores empty year, month and day. A non-empty date must have at
                // least three dash-separated parts, or the index throws and the whole batch is
                // rolled back.
                values.put("year", if (it.date.isNotEmpty()) dateComponents[0] else "")
                values.put("month", if (it.date.isNotEmpty()) dateComponents[1] else "")
                values.put("day", if (it.date.isNotEmpty()) dateComponents[2] else "")
                values.put("auxiliary3", it.auxiliary3)

                values.put("deliveryDate", it.deliveryDate)
                values.put("created", it.created)
                values.put("updated", it.updated)
                // dateModified is stamped with the device's current time at sync, not taken from
                // the JSON, so every resync overwrites it.
                values.put("dateModified", Date().dateToString())

                // replace is SQLite's INSERT OR REPLACE: a row that conflicts with a stored one on
                // a unique key replaces it instead of failing the batch.
                db.replace(getTableName(type), null, values)
            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // The rollback comes before the rethrow, so the table is back to its state before
                // the batch and the caller still gets the original exception.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Deletes one line by GUID from the table chosen by the line's own type, so an invoice line is
     * removed from the delivery-notes table.
     */
    fun remove(line: SalesDocumentsLine) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("DELETE FROM " + getTableName(line.type) + " WHERE GUID=? ", arrayOf(line.GUID))
        }
    }

    /**
     * Empties the whole lines table for the type. Because invoice and deliveryNote share a table,
     * either type clears the lines of both.
     */
    fun removeAll(type: SalesDocumentType) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("DELETE FROM " + getTableName(type))
        }
    }

    /**
     * Deletes every line of one document for one customer, matching on documentCode. For invoice
     * this searches the shared table by documentCode, while removeAllFromAccountAndInvoice matches
     * on invoiceCode.
     */
    fun removeAllFromAccountAndDocument(type: SalesDocumentType, accountGUID: String, documentCode: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            db.execSQL("DELETE FROM " + getTableName(type) + " WHERE customerGUID=? AND documentCode=?", arrayOf(accountGUID, documentCode))

            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Deletes a customer's lines in the delivery-notes table whose invoiceCode equals the given
     * code.
     */
    fun removeAllFromAccountAndInvoice(accountGUID: String, invoiceCode: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            db.execSQL("DELETE FROM SalesDocumentDeliveryNotesLines WHERE customerGUID=? AND invoiceCode=?", arrayOf(accountGUID, invoiceCode))

            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Returns lines of one document type, filtered by whichever optional arguments are non-null.
     * Each ? added to sql has its value appended to args at that same step, so args stays in
     * placeholder order. A new condition must follow this pattern, or values bind to the wrong
     * columns. Example: two excluded families, a documentCode and an accountGUID give args
     * [family1, family2, documentCode, accountGUID].
     */
    fun search(documentType: SalesDocumentType, searchFor: String? = null, accountGUID: String? = null, documentCode: String? = null, productCode: String? = null, excludeCommentLines: Boolean = false, skip: Int? = null, take: Int? = null): ArrayList<SalesDocumentsLine> {
        val list: ArrayList<SalesDocumentsLine> = arrayListOf()
        val args: ArrayList<String> = arrayListOf()

        // Only sdl's columns are selected, so the optional Products join never adds columns that
        // getValues could pick up by name.
        var sql = "SELECT sdl.* FROM " + getTableName(documentType) + " sdl "

        if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty())
            sql += " LEFT JOIN Products p ON sdl.productCode = p.code  "

        // WHERE 1=1 lets each later condition start with AND, whichever of them are present.
        sql += " WHERE 1=1 "

        // A line is kept when its productCode has no Products row at all, or when its product's
        // family is not in the excluded list. A product whose family is NULL is dropped, because
        // NOT IN against NULL is not true. Each family gets its own ? and is bound as a string.
        if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty()) {
            sql += " AND ( "
            sql += " NOT EXISTS (SELECT * FROM Products p WHERE p.code=sdl.productCode)  "
            sql += " OR p.kr_productFamily NOT IN (${UserSettings.salesDocumentsExcludedFamilies().joinToString(",") { "?" }})  "
            sql += " ) "
            args.addAll(UserSettings.salesDocumentsExcludedFamilies().map { it.toString() })
        }

        if (documentCode != null) {
            // Invoice lines share the delivery-notes table, so an invoice's code is looked up in
            // invoiceCode rather than documentCode.
            sql += if (documentType == SalesDocumentType.invoice) { " AND sdl.invoiceCode=? " } else { " AND sdl.documentCode=? " }
            args.add(documentCode)
        }
        if (accountGUID != null) { sql += " AND sdl.customerGUID=? "; args.add(accountGUID) }
        if (productCode != null) { sql += " AND sdl.productCode=? "; args.add(productCode) }
        if (excludeCommentLines) { sql += " AND sdl.productCode <> '*' " }

        // Null or empty text applies no filter. The term is accent-normalised once, and the SQL
        // returned by DBUtils.noAccentGLOB is appended as text; nothing is added to args for it.
        if (searchFor != null && searchFor.isNotEmpty()) {
            val searchTerm = DBUtils.normalizeAccents(searchFor)
            sql += " AND ("
            sql += DBUtils.noAccentGLOB("sdl.productCode", searchTerm)
            sql += " OR " + DBUtils.noAccentGLOB("sdl.productName", searchTerm) + ") "
        }

        // With a document selected, lines follow their stored sortOrder within each document;
        // otherwise they come newest first by date.
        sql += if (documentCode != null) { " ORDER BY sdl.documentCode, sdl.sortOrder " } else { " ORDER BY sdl.date DESC " }

        // take and skip are Ints placed into the SQL text as numbers. LIMIT is written before
        // OFFSET, the order SQLite's syntax uses.
        if (take != null) { sql += " LIMIT $take " }
        if (skip != null) { sql += " OFFSET $skip " }

        // The connection is fetched only after the SQL is built. With a closed database, the empty
        // list is returned.
        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sql, args.toTypedArray())

            // Every row is turned into its own SalesDocumentsLine, and the cursor is closed before
            // returning, so callers never hold an open cursor from this function.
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
     * Returns one summary row per product code or per year of delivery-note lines. It uses the
     * same customer and excluded-family rules as search and always drops lines whose productCode
     * is '*'. Because sdl.* is selected with GROUP BY, SQLite takes productName from one row of
     * each group.
     */
    fun searchDeliveryNoteFiltered(filter: SoldItemsGroupBy,
                                   searchFor: String? = null,
                                   accountGUID: String? = null,
                                   skip: Int? = null, take: Int? = null): ArrayList<DeliveryNoteFilteredObject> {

        val list: ArrayList<DeliveryNoteFilteredObject> = arrayListOf()
        val args: ArrayList<String> = arrayListOf()

        var sql = "SELECT sdl.* FROM " + getTableName(SalesDocumentType.deliveryNote) + " sdl "

        if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty())
            sql += " LEFT JOIN Products p ON sdl.productCode = p.code  "

        sql += " WHERE 1=1 "

        if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty()) {
            sql += " AND ( "
            sql += " NOT EXISTS (SELECT * FROM Products p WHERE p.code=sdl.productCode)  "
            sql += " OR p.kr_productFamily NOT IN (${UserSettings.salesDocumentsExcludedFamilies().joinToString(",") { "?" }})  "
            sql += " ) "
            args.addAll(UserSettings.salesDocumentsExcludedFamilies().map { it.toString() })
        }

        if (accountGUID != null) { sql += " AND sdl.customerGUID=? "; args.add(accountGUID) }
        sql += " AND sdl.productCode <> '*' "

        // The search text is applied to the grouping column: product groups match on code or name,
        // and year groups glob the stored year text.
        when (filter) {
            SoldItemsGroupBy.product -> {
                if (searchFor != null && searchFor.isNotEmpty()) {
                    val searchTerm = DBUtils.normalizeAccents(searchFor)
                    sql += " AND ("
                    sql += DBUtils.noAccentGLOB("sdl.productCode", searchTerm)
                    sql += " OR " + DBUtils.noAccentGLOB("sdl.productName", searchTerm) + ") "
                }

                sql += " GROUP BY sdl.productCode "
                sql += " ORDER BY sdl.productCode "
            }

            SoldItemsGroupBy.year -> {
                if (searchFor != null && searchFor.isNotEmpty()) {
                    val searchTerm = DBUtils.normalizeAccents(searchFor)
                    sql += " AND " + DBUtils.noAccentGLOB("sdl.year", searchTerm) + " "
                }

                sql += " GROUP BY sdl.year "
                // Years are stored as text, so DESC sorts them textually; with four-digit years
                // that still puts the newest first.
                sql += " ORDER BY sdl.year DESC "
            }
        }

        if (take != null) { sql += " LIMIT $take " }
        if (skip != null) { sql += " OFFSET $skip " }

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sql, args.toTypedArray())

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    // For product, column1 gets the code and column2 the name. For year, only
                    // column1 is set and column2 keeps the object's default.
                    val obj = DeliveryNoteFilteredObject()

                    when (filter) {
                        SoldItemsGroupBy.product -> {
                            register.getString("productCode")?.let { obj.column1 = it }
                            register.getString("productName")?.let { obj.column2 = it }
                        }

                        SoldItemsGroupBy.year -> {
                            register.getString("year")?.let { obj.column1 = it }
                        }
                    }

                    list.add(obj)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return list
    }

    /**
     * Lists the delivery-note lines behind one group of searchDeliveryNoteFiltered.
     * filterFieldValue is compared with the column that query put into column1, productCode or
     * year, so a column1 value taken from a grouped row selects that group's lines, newest first.
     * Unlike the grouped query, '*' lines are dropped only when excludeCommentLines is set.
     */
    fun searchDeliveryNoteLinesFiltered(filter: SoldItemsGroupBy,
                                        accountGUID: String? = null,
                                        filterFieldValue: String,
                                        searchFor: String? = null,
                                        excludeCommentLines: Boolean = false,
                                        skip: Int? = null, take: Int? = null): ArrayList<SalesDocumentsLine> {

        val list: ArrayList<SalesDocumentsLine> = arrayListOf()
        val args: ArrayList<String> = arrayListOf()

        var sql = "SELECT sdl.* FROM " + getTableName(SalesDocumentType.deliveryNote) + " sdl "

        if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty())
            sql += " LEFT JOIN Products p ON sdl.productCode = p.code  "

        sql += " WHERE 1=1 "

        if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty()) {
            sql += " AND ( "
            sql += " NOT EXISTS (SELECT * FROM Products p WHERE p.code=sdl.productCode)  "
            sql += " OR p.kr_productFamily NOT IN (${UserSettings.salesDocumentsExcludedFamilies().joinToString(",") { "?" }})  "
            sql += " ) "
            args.addAll(UserSettings.salesDocumentsExcludedFamilies().map { it.toString() })
        }

        if (accountGUID != null) { sql += " AND sdl.customerGUID=? "; args.add(accountGUID) }
        if (excludeCommentLines) { sql += " AND sdl.productCode <> '*' " }

        sql += when (filter) {
            SoldItemsGroupBy.product -> { " AND sdl.productCode=? " }
            SoldItemsGroupBy.year -> { " AND sdl.year=? " }
        }
        // Appended after any family and customer values, matching the position of the filter's ?
        // in the SQL built above.
        args.add(filterFieldValue)

        if (searchFor != null && searchFor.isNotEmpty()) {
            val searchTerm = DBUtils.normalizeAccents(searchFor)
            sql += " AND ("
            sql += DBUtils.noAccentGLOB("sdl.productCode", searchTerm)
            sql += " OR " + DBUtils.noAccentGLOB("sdl.productName", searchTerm) + ") "
        }

        sql += " ORDER BY sdl.date DESC "

        if (take != null) { sql += " LIMIT $take " }
        if (skip != null) { sql += " OFFSET $skip " }

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sql, args.toTypedArray())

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
     * Returns lines of one delivery-note document for one customer, optionally narrowed by text.
     * Family exclusion here uses an INNER JOIN, so with any excluded family set, lines whose
     * productCode has no Products row are dropped too. With no exclusions, the join is left out
     * and every line of the document qualifies.
     */
    fun findSale(searchText: String, documentCode: String, accountGUID: String): ArrayList<SalesDocumentsLine> {
        val list: ArrayList<SalesDocumentsLine> = arrayListOf()

        val args: ArrayList<String> = arrayListOf()

        var sql = "SELECT sdl.* FROM SalesDocumentDeliveryNotesLines sdl "
        sql += if (UserSettings.salesDocumentsExcludedFamilies().isNotEmpty()) {
            // Family values are added inside this branch so they come before the customer and
            // document values, matching their ? order in the SQL.
            args.addAll(UserSettings.salesDocumentsExcludedFamilies().map { it.toString() })
            " INNER JOIN Products p ON sdl.productCode = p.code WHERE p.kr_productFamily NOT IN (${UserSettings.salesDocumentsExcludedFamilies().joinToString(",") { "?" }})  "
        } else " WHERE 1=1 "
        sql += " AND sdl.customerGUID = ? "
        args.add(accountGUID)
        sql += " AND sdl.documentCode = ? "
        args.add(documentCode)

        // Both '*' and empty text mean no text filter.
        if (searchText != "*" && searchText != "") {
            val searchTerm = DBUtils.normalizeAccents(searchText)
            sql += " AND ("
            sql += DBUtils.noAccentGLOB("sdl.productCode", searchTerm)
            sql += " OR " + DBUtils.noAccentGLOB("sdl.productName", searchTerm) + ") "
        }

        // uniqueCode breaks ties between lines that share a date, so the order is stable.
        sql += " ORDER BY sdl.date DESC, sdl.uniqueCode ASC "

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sql, args.toTypedArray())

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
     * Returns an open cursor over delivery-note documents dated on or after the start of
     * fromDate's day, one row per documentCode, joined to the customer in VSearchAccounts. Text
     * search matches the account name or the document code. repGUID keeps only customers linked to
     * that user in CustomersReps. The cursor comes back on its first row and the caller must close
     * it; null means a closed database or no rows.
     */
    fun searchLastSalesCursor(fromDate: Date, searchText: String, repGUID: String? = null): Cursor? {
        // UserSettings decides whether the trade name or the fiscal name is both searched and used
        // for sorting.
        val accountNameField = if (UserSettings.predominatesTradeName()) "vs.tradeName" else "vs.fiscalName"
        val startOfDay = fromDate.dateAtStartOfDay()
        val args: ArrayList<String> = arrayListOf()
        // GUID is aliased to _id, the column name Android's CursorAdapter requires.
        var sql = "SELECT vs.GUID AS _id, vs.code AS code, vs.fiscalName AS fiscalName, vs.tradeName AS tradeName, ls.documentCode AS documentCode, ls.date AS documentDate "
        sql += " FROM SalesDocumentDeliveryNotesLines ls INNER JOIN VSearchAccounts vs ON (ls.customerGUID = vs.GUID) "
        // The start-of-day bound is formatted by dateToString and compared as text with ls.date,
        // so both must use a format whose text order is chronological.
        sql += " WHERE ls.date >= '${startOfDay.dateToString()}' "

        if (searchText != "*" && searchText != "") {
            val searchTerm = DBUtils.normalizeAccents(searchText)

            sql += " AND ("
            sql += DBUtils.noAccentGLOB(accountNameField, searchTerm)
            sql += " OR " + DBUtils.noAccentGLOB("ls.documentCode", searchTerm) + ") "
        }

        if (repGUID != null) {
            sql += " AND EXISTS(SELECT * FROM CustomersReps AS cr WHERE vs.GUID=cr.customerGUID AND cr.userGUID=?)"
            args.add(repGUID)
        }

        // Grouping by documentCode collapses a document's lines into one row. Its date and account
        // columns come from one of those lines.
        sql += " GROUP BY ls.documentCode "
        sql += " ORDER BY ls.date, "
        sql += " $accountNameField, "
        sql += " vs.code, "
        sql += " ls.documentCode "

        var result: Cursor? = null
        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sql, args.toTypedArray())
            // An empty cursor is closed here and null is returned, so a non-null result always has
            // at least one row.
            if (register.moveToFirst()) {
                result = register
            } else {
                register.close()
            }
        }

        return result
    }

    /**
     * Builds a SalesDocumentsLine from the cursor's current row without moving the cursor. Each
     * field is set only when the extension returns non-null, so a NULL value leaves the field's
     * default. Columns map back with the renames syncTransaction used, such as quantity2 to
     * quantityBilling and statusDoc to documentStatus.
     */
    fun getValues(register: Cursor): SalesDocumentsLine {
        val line = SalesDocumentsLine()

        register.getString("GUID")?.let { line.GUID = it }
        register.getString("uniqueCode")?.let { line.uniqueCode = it }
        register.getString("repUniqueCode")?.let { line.repUniqueCode = it }
        register.getString("repGUID")?.let { line.repGUID = it }
        register.getString("customerGUID")?.let { line.customerGUID = it }
        register.getString("customerCode")?.let { line.customerCode = it }
        register.getString("productGUID")?.let { line.productGUID = it }
        register.getString("productCode")?.let { line.productCode = it }
        register.getString("productName")?.let { line.productName = it }
        register.getString("manufacturer")?.let { line.manufacturer = it }
        register.getString("category")?.let { line.category = it }
        register.getString("orderGUID")?.let { line.orderGUID = it }

        register.getDouble("quantity")?.let { line.quantityStock = it }
        register.getDouble("quantity2")?.let { line.quantityBilling = it }
        register.getDouble("quantityCancelled")?.let { line.quantityStockCancelled = it }
        register.getDouble("quantityCancelled2")?.let { line.quantityBillingCancelled = it }
        register.getString("unit")?.let { line.unitStock = it }
        register.getString("unit2")?.let { line.unitBilling = it }
        register.getDouble("unitPrice")?.let { line.unitPrice = it }
        register.getDouble("finalUnitPrice")?.let { line.finalUnitPrice = it }
        register.getString("dtoDesc")?.let { line.dtoDesc = it }
        register.getDouble("dto")?.let { line.dto = it }
        register.getDouble("dto2")?.let { line.dto2 = it }
        register.getDouble("dto3")?.let { line.dto3 = it }
        register.getDouble("subTotal")?.let { line.subTotal = it }
        register.getDouble("cost")?.let { line.cost = it }
        register.getDouble("priceFactor")?.let { line.priceFactor = it }
        register.getDouble("krTasa1")?.let { line.krTasa1 = it }
        register.getDouble("krTasa2")?.let { line.krTasa2 = it }
        register.getDouble("krTasa1Total")?.let { line.krTasa1Total = it }
        register.getDouble("krTasa2Total")?.let { line.krTasa2Total = it }

        register.getString("currency")?.let { line.currency = it }
        register.getString("currencySymbol")?.let { line.currencySymbol = it }

        register.getString("quotationCode")?.let { line.quotationCode = it }
        register.getString("orderCode")?.let { line.orderCode = it }
        register.getString("deliveryNoteCode")?.let { line.deliveryNoteCode = it }
        register.getString("invoiceCode")?.let { line.invoiceCode = it }

        register.getDate("date", DateFormat.RFC3339Format)?.let { line.date = it }
        register.getString("documentCode")?.let { line.documentCode = it }
        register.getString("statusDoc")?.let { line.documentStatus = it }

        register.getDouble("auxiliary3")?.let { line.auxiliary3 = it }

        register.getDate("deliveryDate", DateFormat.RFC3339Format)?.let { line.deliveryDate = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { line.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { line.updated = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { line.dateModified = it }

        // day, month and year stay as the text parts split from the date in syncTransaction.
        register.getString("day")?.let { line.day = it }
        register.getString("month")?.let { line.month = it }
        register.getString("year")?.let { line.year = it }

        register.getInt("sortOrder")?.let { line.sortOrder = it }

        // The dtoDesc read above is overwritten by text rebuilt from the three discounts, and only
        // the first discount gets " %". Example: dto 10, dto2 5, dto3 0 starts description as
        // "10.0 %" and descriptionInLine as "10.0". Then "5.0" is passed to separateTextBy with
        // "\n" for one and " " for the other, and dto3 is skipped because it is not above zero.
        var description = ""
        var descriptionInLine = ""

        if (line.dto > 0) {
            description = "${line.dto} %"
            descriptionInLine = "${line.dto}"
        }
        if (line.dto2 > 0) {
            description = description.separateTextBy("${line.dto2}", "\n")
            descriptionInLine = descriptionInLine.separateTextBy("${line.dto2}", " ")
        }
        if (line.dto3 > 0) {
            description = description.separateTextBy("${line.dto3}", "\n")
            descriptionInLine = descriptionInLine.separateTextBy("${line.dto3}", " ")
        }

        line.dtoDesc = description
        line.dtoDescLin = descriptionInLine

        return line
    }
}
