/*
 * Stores monthly sales amounts per sales rep in KR_SaleStatistics and reads them back as ordered
 * series. syncTransaction writes a JSON array in one immediate transaction and zero-pads months.
 * The two query methods drive their rows from the Dates table and left-join the statistics of one
 * rep. Both return plain lists of doubles, one per year and month, with no labels. Each method
 * reassigns the shared db field from AppDelegate.db first.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.KR_SaleStatistics
import net.alvedor.repcamp.domain.company.KR_SaleStatisticsPOJO
import net.alvedor.repcamp.domain.company.Quarter
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object KRSaleStatisticsRepository {

    /**
     * Assigned by each public method before use; reading it earlier throws.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            // The batch commits as a whole, or it is rolled back as a whole.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (json in dataArray) {

                val s = Gson().fromJson(json, KR_SaleStatisticsPOJO::class.java)

                val cv = ContentValues()
                // Months are stored zero-padded to two digits
                val month = if (json.asJsonObject.get("month").asInt<10) "0${json.asJsonObject.get("month").asString}" else json.asJsonObject.get("month").asString

                cv.put("GUID", s.GUID)
                cv.put("uniqueCode", s.uniqueCode)
                cv.put("repGUID", s.repGUID)
                cv.put("repCode", s.repCode)
                cv.put("repName", s.repName)
                cv.put("year", s.year)
                // For example, month 3 is stored as "03" and month 11 as "11"; the monthly queries
                // join on this text against Dates.month.
                cv.put("month", month)
                cv.put("amount", s.amount)
                cv.put("createdAt", s.createdAt)
                cv.put("updatedAt", s.updatedAt)

                db.replace("KR_SaleStatistics", null, cv)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Throwable) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Dates drives the rows. Because the repGUID filter sits in the ON clause, months with no
     * sales still produce a row, with amount NULL, which reads as 0 so each month keeps its place.
     */
    fun numberOfValuesPerMonthAndYear(repGUID: String, years: ArrayList<String>): ArrayList<Double> {
        // Filled in query order; callers know each month only by its position.
        val data = ArrayList<Double>()

        var sql = "SELECT kr.amount AS number, d.month AS month, d.year AS year FROM Dates d LEFT JOIN KR_SaleStatistics kr ON (d.year = kr.year AND d.month = kr.month AND kr.repGUID  = ? "
        sql += ") "
        // Each year gets its own placeholder. Two years give "IN (?,?)", and the argument array
        // becomes repGUID followed by those two years, matching the order of the ? marks.
        sql += "WHERE d.year IN (${years.joinToString(",") { "?" }}) "
        // Grouping gives one value per year and month, whatever the number of statistic rows.
        sql += "GROUP BY d.year, d.month "

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.rawQuery(sql, arrayOf(repGUID) + years).use { cursor ->
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        // A month with no statistic row comes back NULL and is stored as 0.0, so
                        // the list keeps one entry per month.
                        data.add(cursor.getDouble("number") ?: 0.0)

                        cursor.moveToNext()
                    }

                }
            }

        }

        return data
    }

    /**
     * Same series as the yearly method, limited to the months whose Dates.quarter equals
     * quarter.value.
     */
    fun numberOfValuesPerMonthAndQuarter(repGUID: String, years: ArrayList<String>, quarter: Quarter): ArrayList<Double> {
        val data = ArrayList<Double>()

        var sql = "SELECT kr.amount AS number, d.month AS month, d.year AS year FROM Dates d LEFT JOIN KR_SaleStatistics kr ON (d.year = kr.year AND d.month = kr.month AND kr.repGUID  = ? "
        sql += ") "
        sql += "WHERE d.year IN (${years.joinToString(",") { "?" }}) "
        // quarter.value is written into the SQL as a quoted literal, not bound, so the arguments
        // stay repGUID plus the years.
        sql += "AND d.quarter = '${quarter.value}' "
        sql += "GROUP BY d.year, d.month "

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.rawQuery(sql, arrayOf(repGUID) + years).use { cursor ->
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        data.add(cursor.getDouble("number") ?: 0.0)

                        cursor.moveToNext()
                    }

                }
            }

        }

        return data
    }


    /**
     * Private methods
     */

    private fun getValues(register: Cursor): KR_SaleStatistics {

        // Copies only non-NULL columns onto a new KR_SaleStatistics; createdAt and updatedAt are
        // parsed as RFC3339.
        val s = KR_SaleStatistics()

        register.getString("GUID")?.let { r -> s.GUID = r }
        register.getString("uniqueCode")?.let { r -> s.uniqueCode = r }
        register.getString("repGUID")?.let { r -> s.repGUID = r }
        register.getString("repCode")?.let { r -> s.repCode = r }
        register.getString("repName")?.let { r -> s.repName = r }
        register.getString("year")?.let { r -> s.year = r }
        register.getString("month")?.let { r -> s.month = r }
        register.getDouble("amount")?.let { f -> s.amount = f }
        register.getDate("createdAt", DateFormat.RFC3339Format)?.let { d -> s.createdAt = d }
        register.getDate("updatedAt", DateFormat.RFC3339Format)?.let { d -> s.updatedAt = d }

        return s
    }

}
