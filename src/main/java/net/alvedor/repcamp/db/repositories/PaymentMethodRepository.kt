/*
 * Keeps the PaymentMethods table of the shared SQLite database in step with JSON data from
 * elsewhere, and reads rows back as PaymentMethod objects. syncTransaction turns each JSON element
 * into a PaymentMethodPOJO and writes it with an insert-or-replace inside one explicit
 * transaction. The lookups build SQL, run it, and pass each cursor row to getValues, which is the
 * single place columns are mapped to fields. Every method first re-reads AppDelegate.db into the
 * shared db field and does nothing when that database is closed.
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
import net.alvedor.repcamp.domain.company.PaymentMethod
import net.alvedor.repcamp.domain.company.PaymentMethodPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object PaymentMethodRepository{
    /**
     * Shared by all methods and overwritten at the start of each one, so it always points at
     * whatever AppDelegate.db held at the most recent call.
     */
    lateinit var db : SQLiteDatabase

    /**
     * Column list used by getCursor; it exposes the GUID as _id because Android's CursorAdapter
     * requires a column with that name.
     */
    private val allCollumns = """payMethodGUID as _id,
        code,
        name,
        status,
        created,
        updated,
        dateModified"""

    //Replaces the stored payment methods with the given JSON rows in one transaction
    fun syncTransaction(dataArray : JsonArray){
        // The !! throws NullPointerException when AppDelegate.db is null, so callers must only
        // sync after the database exists.
        db = AppDelegate.db!!
        if(db.isOpen){
            // IMMEDIATE takes the write lock at once, so no other writer can slip in between the
            // first and last replace.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (element in dataArray){
                val payMethod = Gson().fromJson<PaymentMethodPOJO>(element, PaymentMethodPOJO::class.java)
                val values = ContentValues()
                values.put("payMethodGUID", payMethod.payMethodGUID)
                values.put("code", payMethod.code)
                values.put("name", payMethod.name)
                values.put("status", payMethod.status)
                values.put("created", payMethod.created)
                values.put("updated", payMethod.updated)
                // dateModified records when the row was synced on this device, not a value from
                // the server.
                values.put("dateModified", Date().dateToString())
                // replace is SQLite INSERT OR REPLACE, so a row that clashes with a stored one on
                // a unique key takes its place.
                db.replace("PaymentMethods", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Throwable) {
                // Undo every replace made so far, then rethrow so the caller learns the sync
                // failed instead of seeing a partial update.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    fun remove(payMethod : PaymentMethod){
        db = AppDelegate.db!!
        if(db.isOpen){
            // Deletes every row with this code, not just one.
            db.delete("PaymentMethods", "code=?", arrayOf(payMethod.code))
        }
    }

    fun removeAll(){
        db = AppDelegate.db!!
        if(db.isOpen){
            db.delete("PaymentMethods", null, null)
        }
    }

    fun findByCode(code : String): PaymentMethod? {
        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery("SELECT * FROM PaymentMethods"
                    +" WHERE code"
                    +"=? ",arrayOf(code))
            // When several rows share the code, only the first row SQLite returns is mapped.
            if (cursor.moveToFirst()) {
                val paymentMethod = getValues(cursor)
                cursor.close()
                return paymentMethod
            }
            cursor.close()
        }
        return null
    }

    /**
     * Each clause's text is appended verbatim, and order is inserted as raw SQL after ORDER BY.
     */
    operator fun get(clauses : Array<Clause>, order: String): ArrayList<PaymentMethod> {
        //SetUp Filter
        val paymentMethods = ArrayList<PaymentMethod>()

        //reduce filter
        var sql = ""
        for(clause in clauses){
            sql += (" ${clause.get()}")
        }

        // With no clauses and an empty order, the query is just "SELECT * FROM PaymentMethods
        // paymentMethod WHERE 1=1 ", which returns every row. The alias paymentMethod lets clauses
        // qualify columns.
        var strQuery = "SELECT * FROM PaymentMethods paymentMethod WHERE 1=1 " +sql
        if (order.length > 0) strQuery += " ORDER BY $order "

        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor = db.rawQuery(strQuery,null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val paymentMethod=getValues(cursor)
                    paymentMethods.add(paymentMethod)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return paymentMethods
    }

    /**
     * Returns an open cursor that the caller owns and must close. The result is null only when the
     * database is closed.
     */
    fun getCursor(clauses : Array<Clause>, order: String): Cursor? {
        //reduce filter
        var sql = ""
        for(clause in clauses){
            sql += (" ${clause.get()}")
        }

        var strQuery = "SELECT $allCollumns FROM PaymentMethods paymentMethod WHERE 1=1 " +sql
        if (order.isNotEmpty()) strQuery += " ORDER BY $order"

        db = AppDelegate.db!!
        if(db.isOpen){
            val cursor : Cursor? = db.rawQuery(strQuery,null)
            if (cursor != null) {
                return cursor
            }
        }
        return null
    }

    fun getValues(register : Cursor): PaymentMethod {
        val paymentMethod = PaymentMethod()

        // A null result from an extension leaves the default set by PaymentMethod() in place, so
        // missing columns never overwrite fields.
        register.getString("payMethodGUID")?.let{paymentMethod.payMethodGUID = it}
        register.getString("code")?.let{paymentMethod.code = it}
        register.getString("name")?.let{paymentMethod.name = it}
        register.getInt("status")?.let{paymentMethod.status = it}

        // All three dates are parsed with the RFC3339 format.
        register.getDate("created", DateFormat.RFC3339Format)?.let{paymentMethod.created = it}
        register.getDate("updated", DateFormat.RFC3339Format)?.let{paymentMethod.updated = it}
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let{paymentMethod.dateModified = it}

        return paymentMethod
    }

}
