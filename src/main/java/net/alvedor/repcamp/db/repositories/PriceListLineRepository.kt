/*
 * Keeps the PriceListLines table in sync with JSON data and answers price lookups for a price list
 * and product. syncTransaction writes each PriceListLinePOJO with an insert-or-replace inside one
 * explicit transaction. Reads go through getValues, or through getValuesAsPriceRank for quantity
 * tiers. The type column splits the rows: 'lines' holds the plain price of a product in a list,
 * 'priceqty' holds quantity-based price ranks, and 'bonus' holds the bonus row. Each method
 * re-reads AppDelegate.db into the shared db field and returns nothing, or an empty list, when the
 * database is closed.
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
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.PriceListLinePOJO
import net.alvedor.repcamp.domain.company.PriceRank
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object PriceListLineRepository{
    /**
     * Overwritten at the start of each method with AppDelegate.db, which throws if that is null.
     */
    lateinit var db : SQLiteDatabase

    //Replaces the stored price list lines with the given JSON rows in one transaction
    fun syncTransaction(dataArray : JsonArray){
        db = AppDelegate.db!!
        if(db.isOpen){
            // IMMEDIATE takes the write lock before the first row, so the whole batch is written
            // under one lock.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (element in dataArray){
                val priceListLine = Gson().fromJson<PriceListLinePOJO>(element, PriceListLinePOJO::class.java)
                val values = ContentValues()
                // The POJO's GUID and disc1 to disc3 fields are stored in the priceListLineGUID
                // and dto1 to dto3 columns. getValues reverses this same mapping, so any renaming
                // must change both places.
                values.put("priceListLineGUID", priceListLine.GUID)
                values.put("priceListGUID", priceListLine.priceListGUID)
                values.put("productGUID", priceListLine.productGUID)
                values.put("code", priceListLine.code)
                values.put("price", priceListLine.price)
                values.put("quantity", priceListLine.quantity)
                values.put("dto1", priceListLine.disc1)
                values.put("dto2", priceListLine.disc2)
                values.put("dto3", priceListLine.disc3)
                values.put("minimum", priceListLine.minimum)
                values.put("bonus", priceListLine.bonus)
                values.put("type", priceListLine.type)
                values.put("created", priceListLine.created)
                values.put("updated", priceListLine.updated)
                // dateModified is the local sync time, not a value from the JSON.
                values.put("dateModified", Date().dateToString())
                // replace is INSERT OR REPLACE, so a row that clashes on a unique key takes the
                // place of the stored one.
                db.replace("PriceListLines", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Rolls back every row written so far, then rethrows so a failed sync leaves the
                // table as it was before.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    fun find(id : String):PriceListLine?{
        return findMethod("priceListLineGUID", id)
    }

    fun findByCode(code : String):PriceListLine?{
        return findMethod("code", code)
    }

    /**
     * column is concatenated into the SQL while the value is bound, so column must be a real
     * column name such as "code" or "priceListLineGUID". Only the first matching row is returned.
     */
    fun findMethod(column : String, id : String): PriceListLine? {
        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery("SELECT * FROM PriceListLines"
                    +" WHERE "+column
                    +" = ? ",arrayOf(id))
            if (cursor.moveToFirst()) {
                val priceListLine = getValues(cursor)
                cursor.close()
                return priceListLine
            }
            cursor.close()
        }
        return null
    }


    /**
     * Looks only at type 'lines' rows. When more than one matches for the list and product, the
     * first row returned wins.
     */
    fun findSimplePriceList(GUID : String, productGUID : String):PriceListLine?{
        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery("SELECT * FROM PriceListLines"
                    +" WHERE priceListGUID=? AND productGUID=? AND type='lines'",arrayOf(GUID, productGUID))
            if (cursor.moveToFirst()) {
                val priceListLine = getValues(cursor)
                cursor.close()
                return priceListLine
            }
            cursor.close()
        }
        return null
    }

    fun findSimplePriceListForProduct(GUID : String):ArrayList<PriceListLine>{
        val priceListLines = ArrayList<PriceListLine>()
        db = AppDelegate.db!!
        if(db.isOpen){
            // The inner join drops lines whose priceListGUID has no PriceLists row. Results are
            // sorted by the price list's code, not the line's code.
            val cursor = db.rawQuery("SELECT pll.*, pl.code AS priceListCode, pl.description AS priceListDesc FROM PriceListLines pll, PriceLists pl WHERE pll.priceListGUID=pl.priceListGUID AND pll.productGUID=? AND pll.type='lines' ORDER BY pl.code",arrayOf(GUID))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // The line's own fields, then its price list's code and description.
                    val lines=getValues(cursor)
                    // The price list columns are aliased so they stay separate from the line's own
                    // code column, which getValues has already read.
                    cursor.getString("priceListCode")?.let{lines.priceListCode = it}
                    cursor.getString("priceListDesc")?.let{lines.priceListDesc = it}
                    priceListLines.add(lines)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return priceListLines
    }

    fun findRankPriceList(priceListGUID : String, productGUID: String):ArrayList<PriceRank>{
        val priceListLines = ArrayList<PriceRank>()
        db = AppDelegate.db!!
        if(db.isOpen){
            // Sorting by quantity DESC puts the highest tier first. For example, ranks at
            // quantities 10 and 50 come back as 50, then 10.
            val cursor = db.rawQuery("SELECT * FROM PriceListLines"
                    +" WHERE priceListGUID=? AND productGUID=? AND type='priceqty' ORDER BY quantity DESC",arrayOf(priceListGUID, productGUID))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Ranks carry only price, quantity and the three discounts, with no GUIDs or
                    // dates.
                    priceListLines.add(getValuesAsPriceRank(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return priceListLines
    }

    /**
     * Returns only the first 'bonus' row for the list and product, or null when there is none.
     */
    fun findBonusPriceList(priceListGUID : String, productGUID: String):PriceListLine?{
        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery("SELECT * FROM PriceListLines"
                    +" WHERE priceListGUID=? AND productGUID=? AND type='bonus'",arrayOf(priceListGUID, productGUID))
            if (cursor.moveToFirst()) {
                val priceListLine=getValues(cursor)
                cursor.close()
                return priceListLine
            }
            cursor.close()
        }
        return null
    }

    /**
     * Clause text and order are spliced in as raw SQL. The alias pricelistline lets clauses
     * qualify columns, and 1=1 means an empty clause array selects every row.
     */
    operator fun get(clauses : Array<Clause>, order: String): ArrayList<PriceListLine> {
        //SetUp Filter
        val priceListLines = ArrayList<PriceListLine>()

        //reduce filter
        var sql = ""
        for(clause in clauses){
            sql += (" ${clause.get()}")
        }

        var strQuery = "SELECT * FROM PriceListLines pricelistline WHERE 1=1 " +sql
        if (order.length > 0) strQuery += " ORDER BY $order "

        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery(strQuery,null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val priceListLine=getValues(cursor)
                    priceListLines.add(priceListLine)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return priceListLines
    }

    /**
     * A null result from an extension leaves the default set by PriceListLine(), so absent or NULL
     * columns keep their initial values. Joined queries can add extra columns, which are simply
     * ignored here.
     */
    private fun getValues(register : Cursor):PriceListLine{
        val priceListLine = PriceListLine()
        register.getString("priceListLineGUID")?.let{priceListLine.GUID = it}
        register.getString("priceListGUID")?.let{priceListLine.priceListGUID = it}
        register.getString("productGUID")?.let{priceListLine.productGUID = it}
        register.getString("code")?.let{priceListLine.code = it}
        register.getDouble("price")?.let{priceListLine.price = it}
        register.getDouble("quantity")?.let{priceListLine.quantity = it}
        register.getDouble("dto1")?.let{priceListLine.disc1 = it}
        register.getDouble("dto2")?.let{priceListLine.disc2 = it}
        register.getDouble("dto3")?.let{priceListLine.disc3 = it}
        register.getDouble("minimum")?.let{priceListLine.minimum = it}
        register.getDouble("bonus")?.let{priceListLine.bonus = it}
        register.getString("type")?.let{priceListLine.type = it}

        // Dates are parsed as RFC3339.
        register.getDate("created", DateFormat.RFC3339Format)?.let{priceListLine.created = it}
        register.getDate("updated", DateFormat.RFC3339Format)?.let{priceListLine.updated = it}
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let{priceListLine.dateModified = it}

        return priceListLine
    }

    /**
     * Reads only the pricing columns of a 'priceqty' row and renames dto1 to dto3 to discount1 to
     * discount3. Any column that returns null keeps the default from PriceRank().
     */
    private fun getValuesAsPriceRank(register : Cursor): PriceRank{
        val priceRank = PriceRank()
        register.getDouble("price")?.let{priceRank.price = it}
        register.getDouble("quantity")?.let{priceRank.quantity = it}
        register.getDouble("dto1")?.let{priceRank.discount1 = it}
        register.getDouble("dto2")?.let{priceRank.discount2 = it}
        register.getDouble("dto3")?.let{priceRank.discount3 = it}
        return priceRank
    }
}
