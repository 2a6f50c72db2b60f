/*
 * Reads one customer's bills of exchange from the SQLite database held in AppDelegate.db and
 * returns open cursors, sums or flags. Each query method first copies AppDelegate.db into db and
 * runs its query only when that database is open. search and getNonCollected return a cursor
 * already positioned on its first row, or null when no row matched; the caller must close that
 * cursor. getValues turns the current row of a cursor from search into a BillOfExchange by reading
 * columns by name.
 */
package net.alvedor.repcamp.db.repositories

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.BOETotals
import net.alvedor.repcamp.domain.company.BillOfExchange
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object BillOfExchangeRepository {

    /**
     * Lateinit, so it is set only when a query method runs; it then refers to whatever
     * AppDelegate.db held at the most recent call.
     */
    lateinit var db: SQLiteDatabase

    /**
     * A code of "*" lists all of the customer's ungrouped bills. Any other code is matched against
     * invoice or description through DBUtils.noAccentGLOB after normalizeAccents. An optional
     * exact invoice filter, GROUP BY and ORDER BY can be added.
     */
    fun search(searchClause: BillOfExchangeSearchClause): Cursor? {

        var cursor: Cursor? = null

        //Init
        val hasOrderBy = searchClause.orderBy.isNotEmpty()

        // orderBy and groupBy are added to the SQL as raw text, not as bound arguments, so they
        // must be valid SQL expressions; an empty string leaves the clause out.
        var orderClause = ""
        if (hasOrderBy) {
            orderClause = " ORDER BY " + searchClause.orderBy + " "
        }

        var groupClause = ""
        if (searchClause.groupBy.isNotEmpty()) {
            groupClause = " GROUP BY " + searchClause.groupBy + " "
        }

        var sql: String
        if (searchClause.code == "*") {
            sql = "SELECT id as _id, " +
                    "customerGUID, " +
                    "invoice, " +
                    "description, " +
                    "amount, " +
                    "invoiceDate, " +
                    "dueDate, " +
                    "isRejected, " +
                    "remitted, " +
                    "grouped, " +
                    "kr_docPago, " +
                    "kr_canCollect, " +
                    "created, " +
                    "code  " +
                    "FROM BillsOfExchange " +
                    "WHERE customerGUID=? AND grouped = 0 "
        } else {//Search invoice code and description(GLOB)
            // Both GLOB conditions are joined by OR inside parentheses, so a match in either
            // column satisfies the text filter while customerGUID and grouped still apply.
            val searchCode = DBUtils.normalizeAccents(searchClause.code)
            sql = ("SELECT id as _id, " +
                    "customerGUID, " +
                    "invoice, " +
                    "description, " +
                    "amount, " +
                    "invoiceDate, " +
                    "dueDate, " +
                    "isRejected, " +
                    "remitted, " +
                    "grouped, " +
                    "kr_docPago, " +
                    "kr_canCollect, " +
                    "created, " +
                    "code  " +
                    "FROM BillsOfExchange " +
                    "WHERE customerGUID=? AND grouped = 0  AND ("
                    + DBUtils.noAccentGLOB("invoice", searchCode)
                    + " OR " + DBUtils.noAccentGLOB("description", searchCode) + ") ")
        }
        //FILTERS
        val args = arrayListOf(searchClause.accountGUID)

        //invoice Filters
        if (searchClause.invoiceCode.isNotEmpty()) {
            // Arguments bind positionally: accountGUID fills customerGUID=? and invoiceCode fills
            // this later '?', so args must be added in the same order the placeholders appear in
            // sql.
            sql = sql + " AND invoice = ? "
            args.add(searchClause.invoiceCode)
        }

        // GROUP BY has to come before ORDER BY in SQL, and both must follow every WHERE condition,
        // so they are added last in this order.
        sql = sql + groupClause + orderClause

        //Boleta DB

        db = AppDelegate.db!!
        if (db.isOpen()) {
            cursor = db.rawQuery(sql, args.toTypedArray())
            // A false moveToFirst means the result is empty; the cursor is closed and null is
            // returned, so a non-null result always holds at least one row.
            if (!cursor!!.moveToFirst()) {
                cursor.close()
                cursor = null
            }
        }

        return cursor
    }

    /**
     * Returns what is still owed per bill. Amounts of collectable, non-zero, ungrouped bills are
     * added to the negated amountCollected of KR_PaymentsCollected rows whose code exists in
     * BillsOfExchange. Rows are grouped by code, customer and dates, and groups whose sum is zero
     * are dropped. For example, a bill of 100 with one collection of 30 yields amount 70, while
     * collections of 30 and 70 cancel it out.
     */
    fun getNonCollected(accountGUID: String): Cursor? {

        var cursor: Cursor? = null
        //Boleta DB
        db = AppDelegate.db!!
        if (db.isOpen()) {
            cursor = db.rawQuery(
                "" +
                        "SELECT DISTINCT customerGUID, " +
                        "invoice, " +
                        "code, " +
                        "invoiceDate, " +
                        "dueDate, " +
                        "docPago, " +
                        "SUM(total) as amount " +
                        "FROM ( " +
                        "SELECT code, " +
                        "invoice, " +
                        "customerGUID, " +
                        "invoiceDate, " +
                        "dueDate, " +
                        "kr_docPago as docPago, " +
                        "amount as total " +
                        "FROM BillsOfExchange " +
                        "WHERE amount <> 0 AND grouped = 0 AND kr_canCollect = 1 " +
                        "UNION ALL " +
                        "SELECT code, " +
                        "invoice, " +
                        "customerGUID, " +
                        "billDate as invoiceDate, " +
                        "billDueDate as dueDate, " +
                        "docPago, " +
                        "(amountCollected * -1) as total " +
                        "FROM KR_PaymentsCollected pc " +
                        "WHERE exists " +
                        "( " +
                        "select * from BillsOfExchange p " +
                        "where p.code = pc.code" +
                        ")" +
                        ") v " +
                        "WHERE customerGUID=? " +
                        "GROUP BY code, customerGUID, invoiceDate, dueDate " +
                        "HAVING SUM(total) <> 0 " +
                        "ORDER BY invoiceDate" +
                        "", arrayOf(accountGUID))

            // Same empty-result rule as search: callers get null, never an empty cursor.
            if (!cursor.moveToFirst()) {
                cursor.close()
                cursor = null
            }
        }

        return cursor
    }


    /**
     * Returns 1 if the customer has bills of exchange that can be collected
     *
     * @param accountGUID  the customer GUID
     * @return  1 if account has collectable boe records, 0 otherwise
     */
    fun canCollect(accountGUID: String): Int {

        //Boleta to book can be collected
        val sql = "SELECT 1 AS num FROM BillsOfExchange WHERE customerGUID=? AND grouped = 0 AND kr_canCollect = 1 LIMIT 1"

        // Stays 0 when the database is closed or the customer has no collectable ungrouped bill.
        var num = 0
        db = AppDelegate.db!!
        if (db.isOpen()) {
            val cursor = db.rawQuery(sql, arrayOf(accountGUID))
            if (cursor.moveToFirst()) {
                // LIMIT 1 means at most one row is read. A null from the getInt extension falls
                // back to 0.
                num = cursor.getInt("num") ?: 0
            }
            cursor.close()
        }

        return num

    }

    /**
     * Sums amount over the customer's ungrouped bills. dueDate keeps bills due on or before the
     * start of today, notDueDate keeps bills due strictly after it, and all applies no date limit.
     */
    fun getAccountDebt(accountGUID: String, filter: BOETotals = BOETotals.all): Double {

        //Condition
        val totalDueCondition = when(filter) {
            // dueDate is compared as text with today's midnight as formatted by dateToString, so
            // the result depends on stored dueDate values sorting the same way as that formatted
            // string.
            BOETotals.dueDate -> " AND dueDate <= '" + Date().dateAtStartOfDay().dateToString() + "' "
            BOETotals.notDueDate -> " AND dueDate > '" + Date().dateAtStartOfDay().dateToString() + "' "
            BOETotals.all -> ""
        }

        //Query
        val sql = "SELECT SUM(amount) AS total FROM BillsOfExchange WHERE customerGUID=? AND grouped = 0 " + totalDueCondition

        //result
        var total = 0.0
        db = AppDelegate.db!!
        if (db.isOpen()) {
            val cursor = db.rawQuery(sql, arrayOf(accountGUID))
            if (cursor.moveToFirst()) {
                // SUM yields NULL when no rows match; a null value from getDouble becomes 0.0.
                total = cursor.getDouble("total") ?: 0.0
                cursor.close()
            }
        }

        return total

    }


    /**
     * Returns true if invoice (single) has boleta
     *
     * @param invoiceCode  the invoice code
     * @return          boolean, true if invoice has boleta
     */
    fun invoiceHasBoe(invoiceCode: String): Boolean {

        // Matches any bill with this invoice, whatever its customer or grouped value.
        val sql = "SELECT 1 AS num FROM BillsOfExchange WHERE invoice = ?"

        //result
        var hasBoleta = false
        db = AppDelegate.db!!
        if (db.isOpen()) {
            val cursor = db.rawQuery(sql, arrayOf(invoiceCode))

            // moveToFirst is true only when at least one matching row exists.
            hasBoleta = cursor.moveToFirst()
            cursor.close()
        }

        return hasBoleta

    }


    /**
     * Parse Cursor record to BoE
     * @param register as SQLCursor
     * @return object BillOfExchange
     */
    fun getValues(register: Cursor): BillOfExchange {

        // Each getter result that is null skips its setter, so the corresponding BillOfExchange
        // field keeps its default value.
        val boe = BillOfExchange()

        //Strings
        val strFieldMapping = mapOf(
            "_id" to { s: String -> boe.id = s},
            "customerGUID" to { s: String -> boe.accountGUID = s},
            "code" to { s: String -> boe.code = s},
            "invoice" to { s: String -> boe.invoice = s},
            "description" to { s: String -> boe.description = s},
            "kr_docPago" to { s: String -> boe.krDocPago = s},
        )

        //Get string values
        for ((field, set) in strFieldMapping) {
            // The names match the column aliases in search, including _id, which is aliased from
            // id.
            register.getString(field)?.let(set)
        }

        //Numbers
        val dblFieldMapping = mapOf("amount" to { d: Double -> boe.amount = d})

        //Get double values
        for ((field, set) in dblFieldMapping) {
            register.getDouble(field)?.let(set)
        }

        //Ints
        val boolFieldMapping = mapOf(
            "isRejected" to { i: Int -> boe.isRejected = i},
            "remitted" to { i: Int -> boe.remitted = i},
            "grouped" to { i: Int -> boe.grouped = i},
            "kr_canCollect" to { i: Int -> boe.krCanCollect = i},
        )
        //Get int values
        for ((field, set) in boolFieldMapping) {
            // Although the map is named for booleans, these flags are read and stored as Int
            // values.
            register.getInt(field)?.let(set)
        }

        //Dates
        val dateFieldMapping = mapOf(
            "invoiceDate" to { d: Date -> boe.invoiceDate = d},
            "dueDate" to { d: Date -> boe.dueDate = d},
            "created" to { d: Date -> boe.created = d},
        )
        //Get date values
        for ((field, set) in dateFieldMapping) {
            // All three dates are parsed using the RFC3339 format.
            register.getDate(field, DateFormat.RFC3339Format)?.let(set)
        }

        return boe
    }

}
