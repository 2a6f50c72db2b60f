/*
 * Keeps per-order total lines in the OrderTotals table of AppDelegate.db. add writes one row from
 * plain arguments and stamps created, updated and dateModified with the current time. findByCode,
 * findByType and get query rows and pass each cursor row to getValues, which rebuilds an
 * OrderTotal, while removeAllFromOrder deletes the rows of one order. Each method except getValues
 * reloads db from AppDelegate.db first and skips its work when the database is closed, so a query
 * then returns null or an empty list.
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
import net.alvedor.repcamp.domain.company.OrderTotal
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString

object OrderTotalRepository {
    lateinit var db: SQLiteDatabase

    fun add(id: String, orderID: String, sorting: String, description: String,
            code: String, valueText: String, value: Double) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val contentValues = ContentValues()
            contentValues.put( "id", id )
            contentValues.put( "orderInternalID", orderID )
            contentValues.put( "sorting", sorting )
            contentValues.put( "description", description )
            contentValues.put( "code", code )
            contentValues.put( "valueText", valueText )
            contentValues.put( "value", value )
            // These are three separate Date() calls, so created, updated and dateModified can
            // differ by a few milliseconds within one add.
            contentValues.put( "created", Date().dateToString() )
            contentValues.put( "updated", Date().dateToString() )
            contentValues.put( "dateModified", Date().dateToString() )
            // With INSERT OR REPLACE, a row that collides with a unique key replaces the stored
            // one, and created is then reset to now as well.
            db.replace("OrderTotals", null, contentValues )
        }
    }

    /**
     * Returns the first row that matches both the order and the code. It returns null when no row
     * matches or the database is closed, and when several rows match, the query does not fix which
     * one comes first.
     */
    fun findByCode(orderID: String, code: String): OrderTotal? {
        var retornar = false
        var total: OrderTotal? = null
        db = AppDelegate.db!!
        if (db.isOpen) retornar = true
        if ( retornar ) {
            val register = db.rawQuery( "SELECT * FROM OrderTotals WHERE orderInternalID = ? AND code = ? ", arrayOf(orderID, code) )
            if ( register.moveToFirst() ){
                total = getValues(register)
            }
            register.close()
        }
        return total
    }

    /**
     * Collects every row of the order that has the given type, in the order SQLite returns them;
     * the list is empty when there are none or the database is closed.
     */
    fun findByType(orderID: String, type: String): ArrayList<OrderTotal> {
        val totals = ArrayList<OrderTotal>()

        db = AppDelegate.db!!
        if ( db.isOpen ) {
            val register = db.rawQuery( "SELECT * FROM OrderTotals WHERE orderInternalID = ? AND type = ? ", arrayOf(orderID, type) )
            if ( register.moveToFirst() ) {
                while ( !register.isAfterLast ) {
                    totals.add( getValues(register) )
                    register.moveToNext()
                }
            }
            register.close()
        }

        return totals
    }

    fun removeAllFromOrder(orderID: String) {
        db = AppDelegate.db!!
        if ( db.isOpen ) {
            db.delete( "OrderTotals", "orderInternalID=?", arrayOf(orderID) )
        }
    }

    fun get(clauses: Array<Clause>, order: String): ArrayList<OrderTotal> {
        val ret = ArrayList<OrderTotal>()
        var whereStatement = ""
        for (clause in clauses)
            whereStatement += " ${clause.get()}"
        // 1=1 lets the clause texts, each prefixed with a space, follow directly, so with no
        // clauses all rows are selected. The alias ordertotal is available to clause and order
        // text.
        var sql = "SELECT * FROM OrderTotals ordertotal WHERE 1=1 "
                .plus(whereStatement)

        if (order.isNotEmpty()) sql += " ORDER BY $order "
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(sql, null)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    ret.add(getValues(register))

                    register.moveToNext()
                }
            }
            register.close()
        }
        return ret
    }

    /**
     * Maps one cursor row to an OrderTotal. A column whose getter yields null leaves the field at
     * its OrderTotal() default, and the three dates are parsed with the RFC3339 format.
     */
    fun getValues(register: Cursor): OrderTotal {
        val obj = OrderTotal()
        register.getString("id")?.let { obj.GUID = it }
        register.getString("orderInternalID")?.let { obj.orderInternalID = it }
        register.getString("orderHeaderGUID")?.let { obj.orderHeaderGUID = it }
        register.getString("sorting")?.let { obj.sorting = it }
        register.getString("description")?.let { obj.description = it }
        register.getString("code")?.let { obj.code = it }
        register.getString("valueText")?.let { obj.valueText = it }
        register.getDouble("value")?.let { obj.value = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { obj.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { obj.updated = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { obj.dateModified = it }
        return obj
    }
}
