/*
 * Stores and reads order tax lines in the OrderTaxes table of the shared database held in
 * AppDelegate.db. add maps each OrderTax field to a column and stamps dateModified, and
 * removeAllFromOrder deletes every row of one order. get builds SQL from clause text and passes
 * each cursor row to getValues, which rebuilds an OrderTax. add, removeAllFromOrder and get each
 * reload db from AppDelegate.db first, so they need no call order, and each skips its work, or
 * returns an empty list, when that database is not open.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.OrderTax
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object OrderTaxRepository {
    /**
     * This is public and lateinit, so reading it before add, removeAllFromOrder or get has run
     * throws. Each of those methods overwrites it from AppDelegate.db, and the !! throws
     * NullPointerException when that is null.
     */
    lateinit var db: SQLiteDatabase

    fun add(orderTax: OrderTax) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val contentValues = ContentValues()
            contentValues.put( "id", orderTax.GUID )
            contentValues.put( "orderInternalID", orderTax.orderInternalID )
            contentValues.put( "type", orderTax.type )
            contentValues.put( "code", orderTax.code )
            contentValues.put( "description", orderTax.description )
            contentValues.put( "base", orderTax.base )
            contentValues.put( "baseText", orderTax.baseText )
            contentValues.put( "rate", orderTax.rate )
            contentValues.put( "rateText", orderTax.rateText )
            contentValues.put( "value", orderTax.value )
            contentValues.put( "valueText", orderTax.valueText )
            contentValues.put( "hasEqualizationTax", orderTax.hasEqualizationTax )
            contentValues.put( "equalizationValue", orderTax.equalizationValue )
            contentValues.put( "equalizationValueText", orderTax.equalizationValueText )
            contentValues.put( "equalizationRate", orderTax.equalizationRate )
            contentValues.put( "equalizationRateText", orderTax.equalizationRateText )
            contentValues.put( "sorting", orderTax.sorting )
            contentValues.put( "dateModified", Date().dateToString() )
            // replace is SQLite INSERT OR REPLACE. If the row collides with a unique or primary
            // key constraint, the stored row is deleted and this one is inserted, so a repeated
            // add overwrites the row instead of adding a second one. Columns not put here take
            // their defaults.
            db.replace("OrderTaxes", null, contentValues )
        }
    }

    fun removeAllFromOrder(orderID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete( "OrderTaxes", "orderInternalID=?", arrayOf(orderID) )
        }
    }

    fun get(clauses: Array<Clause>, order: String): ArrayList<OrderTax> {
        val ret = ArrayList<OrderTax>()
        var whereStatement = ""
        for (clause in clauses) {
            whereStatement += " ${clause.get()}"
        }
        // WHERE 1=1 gives each appended clause text something to follow, so an empty clauses array
        // selects all rows. The alias ordertax lets clause and order text name columns as
        // ordertax.column.
        var sql = "SELECT * FROM OrderTaxes ordertax WHERE 1=1 " + whereStatement

        if (order.isNotEmpty()) {
            // The order text is inserted as given; an empty string adds no ORDER BY, and the row
            // order is then left to SQLite.
            sql += " ORDER BY $order "
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(sql, null)
            // moveToFirst returns false on an empty result, so no matching rows yields an empty
            // list; the cursor is closed either way.
            if ( register.moveToFirst() ) {
                while (!register.isAfterLast) {
                    ret.add( getValues(register) )
                    register.moveToNext()
                }
            }
            register.close()
        }
        return ret
    }

    fun getValues(register: Cursor): OrderTax {
        val obj = OrderTax()
        // Each column is read through a nullable extension getter, and on null the field keeps the
        // default that OrderTax() gave it. dateModified is parsed with the RFC3339 format.
        register.getString("id")?.let { obj.GUID = it }
        register.getString("orderInternalID")?.let { obj.orderInternalID = it }
        register.getString("orderHeaderGUID")?.let { obj.orderHeaderGUID = it }
        register.getString("type")?.let { obj.type = it }
        register.getString("code")?.let { obj.code = it }
        register.getString("description")?.let { obj.description = it }
        register.getDouble("base")?.let { obj.base = it }
        register.getString("baseText")?.let { obj.baseText = it }
        register.getDouble("rate")?.let { obj.rate = it }
        register.getString("rateText")?.let { obj.rateText = it }
        register.getDouble("value")?.let { obj.value = it }
        register.getString("valueText")?.let { obj.valueText = it }
        register.getInt("hasEqualizationTax")?.let { obj.hasEqualizationTax = it }
        register.getDouble("equalizationValue")?.let { obj.equalizationValue = it }
        register.getString("equalizationValueText")?.let{ obj.equalizationValueText = it }
        register.getDouble("equalizationRate")?.let { obj.equalizationRate = it }
        register.getString("equalizationRateText")?.let{ obj.equalizationRateText = it }
        register.getString("sorting")?.let{ obj.sorting = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { obj.dateModified = it }
        return obj
    }

}
