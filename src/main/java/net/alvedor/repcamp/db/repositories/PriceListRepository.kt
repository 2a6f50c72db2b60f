/*
 * Stores price lists received from a sync as SQLite rows and reads them back as PriceList objects.
 * syncTransaction turns a JSON array into rows of the PriceLists table inside one transaction. The
 * find and get methods each take the handle from AppDelegate.db and query that table, some joined
 * with line tables. They then map rows through getValues. Most lookups keep only lists valid at
 * the current time and put the latest start first. Every method does nothing and returns null or
 * an empty list when the database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.PriceListPOJO
import net.alvedor.repcamp.domain.company.PriceListType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object PriceListRepository {

    /**
     * Reassigned from AppDelegate.db at the start of every method, so it always holds the handle
     * of the most recent call; reading it before any call throws because it is lateinit.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Aliases the GUID as _id; rows selected with these columns must be mapped with
     * getValues(forViewPurposes = true), as findEligibles does.
     */
    var columns = "pl.priceListGUID as _id, pl.code, pl.description, pl.type, pl.startDate, pl.endDate, pl.use_various, pl.showIt, pl.revision, pl.created, pl.updated, pl.dateModified"

    /**
     * Upserts one PriceLists row per JSON object; either every object in the array is stored or,
     * on any exception, none is.
     */
    fun syncTransaction(dataArray: JsonArray) {

        this.db = AppDelegate.db!!

        if (db.isOpen) {

            var values: ContentValues?
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (dataObj in dataArray) {
                // Gson fills the plain fields, but the dates are read separately because they
                // arrive as RFC3339 text and are stored in the yyyyMMddHHmmss format that the date
                // filters compare against.
                var priceListPOJO = Gson().fromJson(dataObj, PriceListPOJO::class.java)
                val startDate = if (!dataObj.asJsonObject.get("start_date").isJsonNull) dataObj.asJsonObject.get("start_date").asString.stringToDate(DateFormat.RFC3339Format.format) else null
                val endDate = if (!dataObj.asJsonObject.get("end_date").isJsonNull) dataObj.asJsonObject.get("end_date").asString.stringToDate(DateFormat.RFC3339Format.format) else null
                values = ContentValues()
                values.put("priceListGUID", priceListPOJO.GUID)
                values.put("code", priceListPOJO.code)
                values.put("type", priceListPOJO.type)
                values.put("description", priceListPOJO.description)
                // A JSON null date is stored as an empty string. In the eligibility queries, '' <=
                // now is true and '' >= now is false, so a missing start date passes the filter
                // and a missing end date excludes the list.
                values.put("startDate", if (startDate != null) startDate.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) else "")
                values.put("endDate", if (endDate != null) endDate.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) else "")
                values.put("use_various", priceListPOJO.useVarious)
                values.put("showIt", priceListPOJO.showIt)
                values.put("revision", priceListPOJO.revision)
                values.put("created", priceListPOJO.created)
                values.put("updated", priceListPOJO.updated)
                // Stamped with the device clock at sync time, not taken from the JSON.
                values.put("dateModified", Date().dateToString())
                // replace inserts the row or, when it conflicts with an existing key, overwrites
                // it, so re-syncing the same GUID updates the row in place.
                db.replace("PriceLists", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Undoes every row written so far in this call, then rethrows so the caller sees
                // the failure.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Returns the first row with this GUID, or null when there is none or the database is closed;
     * the cursor is closed on both paths.
     */
    fun findByGUID(GUID: String): PriceList? {

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            val register = db.rawQuery("SELECT * FROM PriceLists WHERE priceListGUID = ? ", arrayOf(GUID))
            if (register.moveToFirst()) {
                val priceList = getValues(register, false)
                register.close()
                return priceList
            }
            register.close()
        }
        return null
    }

    fun findByCode(code: String): PriceList? {

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            // Keeps rows whose dates surround the current time, then orders by latest start and,
            // for equal starts, the largest endDate minus startDate, so the first row wins.
            val register = db.rawQuery("SELECT pl.* FROM PriceLists pl WHERE pl.code = ? AND pl.startDate <= " + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + " AND pl.endDate >= " + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + " ORDER BY pl.startDate DESC, (pl.endDate-pl.startDate) DESC", arrayOf(code))
            if (register.moveToFirst()) {
                val priceList = getValues(register, false)
                register.close()
                return priceList
            }
            register.close()
        }
        return null
    }

    fun findEligible(priceListCode: String, productGUID: String): PriceList? {

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            // The join keeps only lists with that code that also have a PriceListLines row for the
            // product; the current time is bound twice, once for each date bound.
            val register = db.rawQuery("SELECT pl.* FROM PriceLists pl, PriceListLines pll WHERE pl.code = ? AND pl.priceListGUID = pll.priceListGUID AND pll.productGUID = ? AND pl.startDate <= ? AND pl.endDate >= ? ORDER BY pl.startDate DESC, (pl.endDate-pl.startDate) DESC", arrayOf(priceListCode, productGUID, Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format), Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format)))
            if (register.moveToFirst()) {
                val priceList = getValues(register, false)
                register.close()
                return priceList
            }
            register.close()
        }
        return null
    }

    fun getEligiblePriceListsForAccountVarious(): ArrayList<PriceList> {

        val priceList = ArrayList<PriceList>()

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            // use_various is compared with the text '1', and every list that passes is returned in
            // the same latest-start order, not just the first.
            val register = this.db.rawQuery("SELECT pl.* FROM PriceLists pl WHERE pl.use_various = '1' AND pl.startDate <= '" + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' AND pl.endDate >= '" + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' ORDER BY pl.startDate DESC, (pl.endDate-pl.startDate) DESC", null)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    priceList.add(getValues(register, false))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return priceList
    }

    fun findEligibles(): ArrayList<PriceList> {

        val priceList = ArrayList<PriceList>()

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            // Uses the aliased columns, which is why getValues below is called with true.
            val register = this.db.rawQuery("SELECT " + columns + " FROM PriceLists pl WHERE pl.startDate <= '" + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' AND pl.endDate >= '" + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' ORDER BY pl.startDate DESC, (pl.endDate-pl.startDate) DESC", null)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    priceList.add(getValues(register, true))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return priceList
    }

    /**
     * On success the open cursor, already on its first row, is handed to the caller, who must
     * close it; an empty result closes it here and returns null.
     */
    fun findEligiblesCursor(): Cursor? {

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            val register = this.db.rawQuery("SELECT " + columns + " FROM PriceLists pl WHERE pl.startDate <= '" + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' AND pl.endDate >= '" + Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' ORDER BY pl.startDate DESC, (pl.endDate-pl.startDate) DESC", null)
            if (register.moveToFirst()) {
                return register
            }
            register.close()
        }
        return null
    }

    fun findEligibleAlvedor(priceListCode: String, productGUID: String): PriceList? {

        var revisionCondition: String

        this.db = AppDelegate.db!!

        if (this.db.isOpen) {

            // By default a list qualifies when its revision is at least the price row's revision.
            revisionCondition = "pl.revision >= pll.revision"
            if (UserSettings.tarifaActiva())
                // When the tarifaActiva setting is on, the revisions must match exactly.
                revisionCondition = "pl.revision = pll.revision"

            // Unlike the other lookups, there is no date filter here; the code is matched against
            // tariffid, and the second argument is bound to productCode.
            val query = "SELECT pl.* FROM PriceLists pl, KR_Prices pll WHERE pl.code = ? AND pl.code = pll.tariffid AND " + revisionCondition + " AND pll.productCode = ? ORDER BY pl.startDate DESC, (pl.endDate-pl.startDate) DESC"
            val args = arrayOf(priceListCode, productGUID)
            val register = db.rawQuery(query, args)
            if (register.moveToFirst()) {
                val priceList = getValues(register, false)
                register.close()
                return priceList
            }
            register.close()
        }
        return null
    }

    operator fun get(clauses: Array<Clause>, order: String): ArrayList<PriceList> {

        val priceLists = ArrayList<PriceList>()

        var whereClause = ""
        // Each clause's text is appended as-is after "WHERE 1=1", so it must start with its own
        // connector and may refer to the table by the alias pricelist.
        for (i in clauses.indices) {
            whereClause += " " + clauses[i].get()
        }

        // A non-empty order string is pasted in verbatim as the ORDER BY expression; an empty one
        // leaves the result unordered.
        val query = "SELECT * FROM PriceLists pricelist WHERE 1=1 $whereClause" + if (order.isNotEmpty()) " ORDER BY $order " else ""
        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            val register = this.db.rawQuery(query, null)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    priceLists.add(getValues(register, false))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return priceLists
    }

    /**
     * Maps the current cursor row without moving it; any column that reads as null leaves the
     * PriceList default for that field.
     */
    fun getValues(register: Cursor, forViewPurposes: Boolean): PriceList {

        val priceList = PriceList()

        // Views read the GUID through the "_id" alias defined in columns
        register.getString(if (forViewPurposes) "_id" else "priceListGUID")?.let { priceList.GUID = it }
        register.getString("code")?.let { priceList.code = it }
        register.getString("description")?.let { priceList.description = it }
        register.getString("type")?.let { priceList.type = PriceListType.getValue(it) }
        // Validity dates are parsed with the yyyyMMddHHmmss format they were written in, while
        // created, updated and dateModified are parsed as RFC3339.
        register.getDate("startDate", DateFormat.yyyyMMddHHmmssFormat)?.let { priceList.startDate = it }
        register.getDate("endDate", DateFormat.yyyyMMddHHmmssFormat)?.let { priceList.endDate = it }
        register.getInt("use_various")?.let { priceList.useVarious = it }
        register.getInt("showIt")?.let { priceList.showIt = it }
        register.getInt("revision")?.let { priceList.revision = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { priceList.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { priceList.updated = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { priceList.dateModified = it }

        return priceList
    }

}
