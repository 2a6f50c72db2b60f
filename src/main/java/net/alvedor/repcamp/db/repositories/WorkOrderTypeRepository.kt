/*
 * Stores and reads work order type rows in the BulletinTypes SQLite table, linked to a work order
 * by its internal ID. Each public method first takes the shared connection from AppDelegate into
 * db and does nothing when it is closed, so reads then return an empty list. Rows are written one
 * at a time, removed per work order, and read back as bare codes or as WorkOrderType objects.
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
import net.alvedor.repcamp.domain.company.WorkOrderType
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.getDate

object WorkOrderTypeRepository {

    /**
     * Reassigned at the start of every public method from AppDelegate.db, which must not be null
     * at that point.
     */
    lateinit var db: SQLiteDatabase

    /**
     * The work order parameters go into the bulletinInternalID and bulletinGUID columns. replace
     * inserts the row or, on a unique key conflict, deletes the old row and inserts this one, and
     * dateModified is set to the current time.
     */
    fun add(id: String, workOrderInternalID: String, workOrderGUID: String, code: String, description: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val values = ContentValues()
            values.put("id", id)
            values.put("bulletinInternalID", workOrderInternalID)
            values.put("bulletinGUID", workOrderGUID)
            values.put("code", code)
            values.put("description", description)
            values.put("dateModified", Date().dateToString())
            db.replace("BulletinTypes", null, values)
        }

    }

    fun removeAllFromWorkOrder(workOrderInternalID: String) {
        db = AppDelegate.db!!
        if (db.isOpen)
            db.delete("BulletinTypes", "bulletinInternalID=?", arrayOf(workOrderInternalID))
    }

    /**
     * Codes come back in cursor order; rows whose code is null are skipped, so the list can be
     * shorter than the row count.
     */
    fun getCodes(workOrderID: String): ArrayList<String> {
        val list = ArrayList<String>()

        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT code FROM BulletinTypes WHERE bulletinInternalID=?"
            val cursor = db.rawQuery(query, arrayOf(workOrderID))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    cursor.getString("code")?.let { list.add(it) }
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }

    /**
     * Each clause's get() text is appended verbatim after 1=1, so every fragment must start with
     * its own connector such as AND, and it may use the bulletinType alias. order is appended
     * verbatim too; an empty string leaves the row order to SQLite.
     */
    operator fun get(clauses: Array<Clause>, order: String, pull: Boolean = false): ArrayList<WorkOrderType> {
        val list = ArrayList<WorkOrderType>()

        var where = ""
        for (i in clauses.indices)
            where += " " + clauses[i].get()

        var query = "SELECT * FROM BulletinTypes bulletinType WHERE 1=1 $where"
        if (order.isNotEmpty())
            query += " ORDER BY $order "

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    list.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()

        }
        return list
    }

    private fun getValues(register: Cursor): WorkOrderType {
        val workOrderType = WorkOrderType()

        register.getString("id")?.let { workOrderType.id = it }
        register.getString("bulletinInternalID")?.let { workOrderType.bulletinInternalID = it }
        register.getString("bulletinGUID")?.let { workOrderType.bulletinGUID = it }
        register.getString("code")?.let { workOrderType.code = it }

        register.getString("description")?.let { workOrderType.description = it }
        // When the RFC3339 read returns null the let chain is null and the yyyyMMddHHmmss read is
        // tried; if that is null as well, dateModified keeps its default.
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { workOrderType.dateModified = it }
            ?: run {
                register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let { workOrderType.dateModified = it }
            }

        return workOrderType
    }
}
