/*
 * Runs the reporting queries, each building raw SQL over the VReports view and a Dates calendar
 * table, and keeps that calendar filled with one row per day. Every query method first reloads db
 * from AppDelegate.db, which must be non-null, and runs only when the database is open. Monthly
 * series take one TOTAL per year and month, so days without reports count as zero. Top lists
 * return an open cursor that the caller must close. The ABC methods share the excluded product
 * family filter from UserSettings. Call shouldGenerateData and generateData before any query that
 * joins Dates, since an empty Dates table yields no monthly rows.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.AlvedorKit.week
import net.alvedor.repcamp.AlvedorKit.weekday
import net.alvedor.repcamp.domain.application.reports.ReportItem
import net.alvedor.repcamp.domain.company.Quarter
import net.alvedor.repcamp.domain.company.Semester
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object ReportsRepository {

    /**
     * Set from AppDelegate.db at the start of every query, so it is initialised before any use in
     * this object.
     */
    lateinit var db : SQLiteDatabase

    /**
     * Returns one summed value per year and month of the requested years. For example, years
     * ["2023", "2024"] become "IN (?,?)" and should give 24 values. The result is empty when the
     * database is closed.
     */
    fun numberOfValuesPerMonthAndYear(column: ReportsRepoColumnName, years: ArrayList<String>, accountGUID: String?): ArrayList<Double> {
        val numberOfValuesArray: ArrayList<Double> = ArrayList()
        val args = ArrayList<String>()

        // Dates drives the LEFT JOIN and TOTAL gives 0.0 over no rows, so months with no reports
        // still produce a value.
        var sql = "SELECT TOTAL(vr.${column.value}) AS number, d.month AS month, d.year AS year "
        sql += "FROM Dates d LEFT JOIN VReports vr ON (DATE(d.date) = DATE(vr.date) "
        // The customer test sits in the ON clause rather than WHERE. This keeps unmatched dates in
        // the result, which a WHERE test on vr would drop.
        if (accountGUID != null) {
            sql += "AND vr.customerGUID  = ? "
            // Arguments bind by position, so this must be added before the years because its
            // placeholder comes first in the SQL.
            args.add(accountGUID)
        }
        sql += ") "
        sql += "WHERE d.year IN (${years.joinToString(",") { "?" }}) "
        args.addAll(years)
        sql += "GROUP BY d.year, d.month "

        db = AppDelegate.db!!
        if (db.isOpen) {

            val response = db.rawQuery(sql, args.toTypedArray())
            if (response.moveToFirst()) {
                while (!response.isAfterLast) {
                    val value = response.getDouble("number")
                    if (value != null)
                        numberOfValuesArray.add(value)
                    response.moveToNext()
                }
            }
            response.close()
        }

        return numberOfValuesArray
    }

    /**
     * Works like numberOfValuesPerMonthAndYear but keeps only the months of one quarter, giving up
     * to three values per year.
     */
    fun numberOfValuesPerMonthAndQuarter(column: ReportsRepoColumnName, years: ArrayList<String>, quarter: Quarter, accountGUID: String?): ArrayList<Double> {
        val numberOfValuesArray: ArrayList<Double> = ArrayList()
        val args = ArrayList<String>()

        var sql = "SELECT TOTAL(vr.${column.value}) AS number, d.month AS month, d.year AS year "
        sql += "FROM Dates d LEFT JOIN VReports vr ON (DATE(d.date) = DATE(vr.date) "
        if (accountGUID != null) {
            sql += "AND vr.customerGUID  = ? "
            args.add(accountGUID)
        }
        sql += ") "
        sql += "WHERE d.year IN (${years.joinToString(",") { "?" }}) "
        args.addAll(years)
        // The quarter value is written into the SQL text, not bound. It must match the strings
        // generateData stores in Dates.quarter.
        sql += "AND d.quarter = '${quarter.value}' "
        sql += "GROUP BY d.year, d.month "

        db = AppDelegate.db!!
        if (db.isOpen) {

            val response = db.rawQuery(sql, args.toTypedArray())
            if (response.moveToFirst()) {
                while (!response.isAfterLast) {
                    val value = response.getDouble("number")
                    if (value != null)
                        numberOfValuesArray.add(value)
                    response.moveToNext()
                }
            }
            response.close()
        }

        return numberOfValuesArray
    }

    /**
     * Ranks customers by the summed column between the start of from's day and the end of to's
     * day. It returns a cursor already on its first row, or null when there are no rows or the
     * database is closed.
     */
    fun topCustomers(column: ReportsRepoColumnName, from: Date, to: Date, repGUID: String? = null, take: Int? = null): Cursor? {
        var result: Cursor? = null
        val args = ArrayList<String>()
        // The _id alias is the column name Android's CursorAdapter requires.
        var sql = "SELECT va.GUID as _id, va.code, va.fiscalName AS title, va.tradeName AS subtitle, v.total"
        sql += " FROM  (SELECT vr.customerGUID AS customerGUID, TOTAL(vr.${column.value}) AS total"
        sql += " FROM VReports vr LEFT JOIN Dates d ON (d.date = vr.date)"
        // The bounds are strings from dateToString, so this is a text comparison against vr.date.
        sql += " WHERE vr.date >= '${from.dateAtStartOfDay().dateToString()}'"
        sql += " AND vr.date <= '${to.dateAtEndOfDay().dateToString()}'"
        if (repGUID != null) {
            // Keeps only customers linked to this user in CustomersReps.
            sql += " AND EXISTS(SELECT * FROM CustomersReps AS cr WHERE vr.customerGUID=cr.customerGUID AND cr.userGUID=?)"
            args.add(repGUID)
        }
        sql += " GROUP BY customerGUID"
        sql += " ) AS v "
        // The inner join with entityType=1 drops customer totals that have no matching entry in
        // VSearchAccounts.
        sql += " INNER JOIN VSearchAccounts va ON (v.customerGUID = va.GUID AND va.entityType=1) "
        sql += " ORDER BY v.total DESC"
        if (take != null)
            sql += " LIMIT $take"

        db = AppDelegate.db!!
        if (db.isOpen) {
            // The cursor is handed to the caller when it has rows, so the caller must close it. It
            // is closed here only when empty.
            var response = db.rawQuery(sql, args.toTypedArray())
            if (response.moveToFirst())
                result = response
            else
                response.close()
        }
        return result
    }

    /**
     * Ranks products over a date range the same way topCustomers ranks customers. The summed
     * column is chosen by showingValueIsMoney: amount when true, quantity when false.
     */
    fun topProducts(column: ReportsRepoColumnName,
                    from: Date,
                    to: Date,
                    repGUID: String? = null,
                    take: Int? = null,
                    showingValueIsMoney: Boolean): Cursor? {
        var result: Cursor? = null
        val args = ArrayList<String>()
        var sql = "SELECT vr.productCode AS _id, vr.productName AS title, " + (if (showingValueIsMoney) "TOTAL(vr.amount)" else "TOTAL(vr.quantity)") + " AS total "
        sql += " FROM VReports vr LEFT JOIN Dates d ON (d.date = vr.date) "
        // The Products join is added only when the condition below, which refers to p, is present.
        if (!UserSettings.salesDocumentsExcludedFamilies().isEmpty())
            sql += " LEFT JOIN Products p ON vr.productCode = p.code  "
        // 1=1 lets every later condition start with AND, whichever optional filters are added.
        sql += " WHERE 1=1 "

        if (!UserSettings.salesDocumentsExcludedFamilies().isEmpty()) {
            val excludedFamilies = UserSettings.salesDocumentsExcludedFamilies()
            sql += " AND ( "
            // A product passes if it has no Products row or its family is not excluded, so
            // products unknown to Products are still counted.
            sql += " NOT EXISTS (SELECT * FROM Products p WHERE p.code=vr.productCode)  "
            sql += " OR p.kr_productFamily NOT IN (${excludedFamilies.joinToString(",") { "?" }})  "
            // The family placeholders come before the rep placeholder in the SQL, so their
            // arguments must be added first.
            args.addAll(excludedFamilies.map { it.toString() })
            sql += " ) "
        }

        sql += " AND vr.date >= '${from.dateAtStartOfDay().dateToString()}'"
        sql += " AND vr.date <= '${to.dateAtEndOfDay().dateToString()}'"
        if (repGUID != null) {
            sql += " AND EXISTS(SELECT * FROM CustomersReps AS cr WHERE vr.customerGUID=cr.customerGUID AND cr.userGUID=?)"
            args.add(repGUID)
        }
        sql += " GROUP BY productCode"
        sql += " ORDER BY total DESC"
        if (take != null)
            sql += " LIMIT $take"

        db = AppDelegate.db!!
        if (db.isOpen) {
            var response = db.rawQuery(sql, args.toTypedArray())
            if (response.moveToFirst())
                result = response
            else
                response.close()
        }
        return result
    }

    /**
     * Builds ABC report rows per product and year for the given years, optionally for one customer
     * and a name search. Each result row becomes a ReportItem through getValuesForReportItem.
     */
    fun abcProducts(searchText: String,
                    column: ReportsRepoColumnName,
                    years: ArrayList<String>,
                    accountGUID: String? = null,
                    take: Int): ArrayList<ReportItem> {
        var abcDataArray: ArrayList<ReportItem> = ArrayList()
        val args = ArrayList<String>()

        // The column name is quoted inside the SQL text and not bound as an argument.
        var sql = "SELECT va.code, va.name AS title, v.year, v.total FROM (SELECT vr.productCode AS productCode, vr.year AS year, TOTAL(vr.'${column.value}') AS total"
        sql += " FROM VReports vr"
        if (!UserSettings.salesDocumentsExcludedFamilies().isEmpty())
            sql += " LEFT JOIN Products p ON vr.productCode = p.code  "
        sql += " WHERE 1=1 "

        if (!UserSettings.salesDocumentsExcludedFamilies().isEmpty()) {
            val excludedFamilies = UserSettings.salesDocumentsExcludedFamilies()
            sql += " AND ( "
            sql += " NOT EXISTS (SELECT * FROM Products p WHERE p.code=vr.productCode)  "
            sql += " OR p.kr_productFamily NOT IN (${excludedFamilies.joinToString(",") { "?" }})  "
            args.addAll(excludedFamilies.map { it.toString() })
            sql += " ) "
        }

        sql += " AND vr.year IN (${years.joinToString(",") { "?" }}) "
        args.addAll(years)
        if (accountGUID != null) {
            sql += " AND vr.customerGUID = ?"
            args.add(accountGUID)
        }
        if (searchText.isNotEmpty()) {
            val normSearch = DBUtils.normalizeAccents(searchText)
            // The filter from DBUtils is inlined into the SQL rather than bound. It matches the
            // product name against the accent-normalized search text.
            val filter = "${DBUtils.noAccentGLOB("va.name", normSearch)} "
            sql += " AND EXISTS (SELECT * FROM Products va WHERE va.code = vr.productCode AND $filter)"
        }
        sql += " GROUP BY productCode, vr.year"
        // The search filter runs before LIMIT, which keeps the take largest product and year
        // groups. The Products join and the title ordering come after it.
        sql += " ORDER BY total DESC LIMIT $take) AS v LEFT JOIN Products va ON (v.productCode = va.code)"
        // Drops product codes with no Products row. After LIMIT, this can return fewer than take
        // items.
        sql += " WHERE va.code IS NOT NULL"

        sql += " ORDER BY title"

        db = AppDelegate.db!!
        if (db.isOpen) {

            val response = db.rawQuery(sql, args.toTypedArray())
            if (response.moveToFirst()) {
                while (!response.isAfterLast) {
                    val item: ReportItem = getValuesForReportItem(response)
                    abcDataArray.add(item)
                    response.moveToNext()
                }
            }
            response.close()
        }

        return abcDataArray
    }

    /**
     * Sums the per-product totals for a single year, using the same family exclusion and customer
     * filter as abcProducts but with no search text or LIMIT. It returns 0.0 when the query gives
     * no row, the sum is null, or the database is closed.
     */
    fun abcProductsTotal(column: ReportsRepoColumnName, year: String, accountGUID: String? = null): Double {
        var total: Double = 0.0
        val args = ArrayList<String>()

        // SUM over the grouped rows yields a single row, so the loop below sets total at most
        // once.
        var sql = "SELECT SUM(v.total) AS totalYear FROM (SELECT vr.productCode AS productCode, vr.year AS year, TOTAL(vr.'${column.value}') AS total"
        sql += " FROM VReports vr"
        if (!UserSettings.salesDocumentsExcludedFamilies().isEmpty())
            sql += " LEFT JOIN Products p ON vr.productCode = p.code  "
        sql += " WHERE 1=1 "

        if (!UserSettings.salesDocumentsExcludedFamilies().isEmpty()) {
            val excludedFamilies = UserSettings.salesDocumentsExcludedFamilies()
            sql += " AND ( "
            sql += " NOT EXISTS (SELECT * FROM Products p WHERE p.code=vr.productCode)  "
            sql += " OR p.kr_productFamily NOT IN (${excludedFamilies.joinToString(",") { "?" }})  "
            args.addAll(excludedFamilies.map { it.toString() })
            sql += " ) "
        }

        sql += " AND vr.year = ? "
        args.add(year)
        if (accountGUID != null) {
            sql += " AND vr.customerGUID = ?"
            args.add(accountGUID)
        }
        sql += " GROUP BY productCode, vr.year"
        sql += " ) AS v LEFT JOIN Products va ON (v.productCode = va.code)"
        sql += " WHERE va.code IS NOT NULL"

        db = AppDelegate.db!!
        if (db.isOpen) {

            val response = db.rawQuery(sql, args.toTypedArray())
            if (response.moveToFirst()) {
                while (!response.isAfterLast) {
                    response.getDouble("totalYear")?.let {
                        total = it
                    }
                    response.moveToNext()
                }
                response.close()
            }
        }

        return total
    }

    /**
     * Copies a cursor row into a new ReportItem. A field is set only when its getter gives a
     * non-null value; otherwise it keeps its ReportItem default.
     */
    fun getValuesForReportItem(register: Cursor): ReportItem {

        val item = ReportItem()
        register.getString("_id")?.let {
            item.entityGUID = it
        }
        register.getString("code")?.let {
            item.code = it
        }
        register.getString("title")?.let {
            item.title = it
        }
        register.getString("subtitle")?.let {
            item.subtitle = it
        }
        // The year is read as an Int, although the other methods pass and compare years as
        // strings.
        register.getInt("year")?.let {
            item.year = it
        }
        register.getDouble("total")?.let {
            item.value = it
        }
        return item
    }

    /**
     * Returns true when the Dates table has no rows. It also returns true when the database is
     * closed, because number then stays 0.
     */
    fun shouldGenerateData(): Boolean {

        var response: Cursor?
        var shouldGenerate = false
        var number: Int = 0

        db = AppDelegate.db!!
        if (db.isOpen) {

            response = db.rawQuery("SELECT COUNT(*) AS number FROM Dates", null)
            if (response.moveToFirst()) {
                number = response.getInt("number") ?: 0
                response.close()
            }
        }

        shouldGenerate = number == 0
        return shouldGenerate
    }

    /**
     * Writes one Dates row per day from 2010-01-01 up to but not including 2050-01-01 in a single
     * transaction. This avoids a commit for each of the roughly 14,600 rows.
     */
    fun generateData() {

        var date = stringToDate("20100101", DateFormat.yyyyMMddFormat.format)!!
        val endDate = stringToDate("20500101", DateFormat.yyyyMMddFormat.format)!!

        db = AppDelegate.db!!
        if (db.isOpen) {

            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            while (date < endDate) {

                val sDate = date.dateToString()

                // For a date string like 2012-08-15T…, the text before "T" splits into year 2012,
                // month 08 and day 15. The month and day keep their two-digit form.
                val components = sDate.split("T")[0].split("-")
                val sYear = components[0]
                val sMonth = components[1]
                val sDay = components[2]

                val values = ContentValues()
                values.put("date", sDate)
                values.put("year", sYear)
                values.put("month", sMonth)
                values.put("day", sDay)

                // The three when blocks run in turn and months 01 to 03 match none of them, so
                // quarter stays first. For example, "08" matches only the second block and gives
                // third.
                var quarter = Quarter.first
                when (sMonth) {
                    "04" -> quarter = Quarter.second
                    "05" -> quarter = Quarter.second
                    "06" -> quarter = Quarter.second
                }

                when (sMonth) {
                    "07" -> quarter = Quarter.third
                    "08" -> quarter = Quarter.third
                    "09" -> quarter = Quarter.third
                }

                when (sMonth) {
                    "10" -> quarter = Quarter.fourth
                    "11" -> quarter = Quarter.fourth
                    "12" -> quarter = Quarter.fourth
                }
                values.put("quarter", quarter.value)

                var semester = Semester.first
                // The month is parsed as a number, so "07" becomes 7 and anything above 6 falls in
                // the second semester.
                if (sMonth.toInt() > 6) semester = Semester.second
                values.put("semester", semester.value)

                values.put("week", date.week())

                values.put("weekDay", date.weekday())

                // replace inserts the row, or overwrites an existing one when a unique constraint
                // on Dates conflicts, so running this again does not fail on those rows.
                db.replace("Dates", null, values)

                // Snapping to the start of the day after adding one day keeps every stored date at
                // midnight, so the loop stays aligned to whole days.
                date = date.dateByAdding(TimeUnit.day, 1).dateAtStartOfDay()
            }

            db.execSQL("COMMIT TRANSACTION")
        }
    }
}
