/*
 * Stores the materials used on a work order in the BulletinMaterials table and reads them back as
 * WorkOrderMaterial objects. Each method reloads db from AppDelegate.db, throws if it is null and
 * skips the work when the database is closed. get builds a SELECT * from the caller's clauses and
 * maps each row through getValues, which is public, unlike its counterpart in the hour repository.
 * add and modify stamp dateModified with the current time.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.WorkOrderMaterial
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object WorkOrderMaterialRepository {

    /**
     * Reassigned from AppDelegate.db at the start of each method rather than kept from an earlier
     * call.
     */
    lateinit var db : SQLiteDatabase

    /**
     * Inserts the row keyed by material.id. The bulletinInternalID column comes from the
     * bulletinID argument, not from material.bulletinInternalID, while bulletinGUID comes from the
     * material.
     */
    fun add(bulletinID: String, material: WorkOrderMaterial) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            val values = ContentValues()

            values.put("id", material.id)
            values.put("bulletinInternalID", bulletinID)
            values.put("bulletinGUID", material.bulletinGUID)
            values.put("productGUID", material.productGUID)
            values.put("code", material.code)
            values.put("name", material.name)
            values.put("serialNumber", material.serialNumber)
            values.put("manufacturerGUID", material.manufacturerGUID)
            values.put("manufacturer", material.manufacturer)
            values.put("categoryGUID", material.categoryGUID)
            values.put("category", material.category)
            values.put("quantity", material.quantity)
            values.put("isInvoice", material.isInvoice)
            // The loan and customer flags are written from isLoan() and isFromCustomer(), and
            // getValues reads them back into isLoan and isFromCustomer.
            values.put("isLoan", material.isLoan())
            values.put("isFromCustomer", material.isFromCustomer())
            values.put("dateModified", dateToString(Date()))

            // On a unique-key collision, replace deletes the existing row and writes this one
            // instead of failing.
            db.replace("BulletinMaterials", null, values)
        }
    }

    /**
     * Rewrites every column except id on the row matching material.id, taking bulletinInternalID
     * from the material itself. If no row matches, nothing changes.
     */
    fun modify(material: WorkOrderMaterial) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            val values = ContentValues()

            values.put("bulletinInternalID", material.bulletinInternalID)
            values.put("bulletinGUID", material.bulletinGUID)
            values.put("productGUID", material.productGUID)
            values.put("code", material.code)
            values.put("name", material.name)
            values.put("serialNumber", material.serialNumber)
            values.put("manufacturerGUID", material.manufacturerGUID)
            values.put("manufacturer", material.manufacturer)
            values.put("categoryGUID", material.categoryGUID)
            values.put("category", material.category)
            values.put("quantity", material.quantity)
            values.put("isInvoice", material.isInvoice)
            values.put("isLoan", material.isLoan())
            values.put("isFromCustomer", material.isFromCustomer())
            values.put("dateModified", dateToString(Date()))

            db.update("BulletinMaterials", values, "id=?", arrayOf(material.id))

        }

    }

    /**
     * Deletes every material row whose bulletinInternalID matches.
     */
    fun removeAllFromWorkOrder(bulletinInternalID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            db.delete("BulletinMaterials", "bulletinInternalID=?", arrayOf(bulletinInternalID))
        }

    }

    fun remove(bulletinMaterialID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            db.delete("BulletinMaterials", "id=?", arrayOf(bulletinMaterialID))
        }

    }

    operator fun get(clauses: Array<Clause>, order: String, pull: Boolean = false): ArrayList<WorkOrderMaterial> {

        // Rows are returned in cursor order. An empty result or a closed database gives an empty
        // list.
        val list = ArrayList<WorkOrderMaterial>()

        val sQL = sQL(clauses, order)

        db = AppDelegate.db!!
        if (db.isOpen) {

            val cursor = db.rawQuery(sQL, null)
            // The finally block closes the cursor even when mapping a row throws, so the cursor is
            // released on both paths.
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        list.add(getValues(cursor))
                        cursor.moveToNext()
                    }
                }
            } finally {
                cursor.close()
            }
        }

        return list
    }

    private fun sQL(clauses: Array<Clause>, order: String): String {

        // Selects every column, so getValues reads the key under its own name, id. WHERE 1=1 lets
        // each clause's text be appended verbatim, and the alias bulletinMaterial lets clauses
        // qualify columns.
        var sql = "SELECT * FROM BulletinMaterials bulletinMaterial " + "WHERE 1=1 "

        for (clause in clauses) {
            sql += " " + clause.get()
        }

        // An empty order string adds no ORDER BY.
        if (order.isNotEmpty()) {
            sql += " ORDER BY $order "
        }

        return sql

    }

    // Get values for obj model
    fun getValues(register: Cursor): WorkOrderMaterial {

        // Fields whose column is null keep the defaults of a new WorkOrderMaterial.
        val material = WorkOrderMaterial()

        register.getString("id")?.let{material.id = it}
        register.getString("bulletinInternalID")?.let{material.bulletinInternalID = it}
        register.getString("bulletinGUID")?.let{material.bulletinGUID = it}
        register.getString("productGUID")?.let{material.productGUID = it}
        register.getString("code")?.let{material.code = it}
        register.getString("name")?.let{material.name = it}
        register.getString("serialNumber")?.let{material.serialNumber = it}
        register.getString("manufacturerGUID")?.let{material.manufacturerGUID = it}
        register.getString("manufacturer")?.let{material.manufacturer = it}
        register.getString("categoryGUID")?.let{material.categoryGUID = it}
        register.getString("category")?.let{material.category = it}
        register.getDouble("quantity")?.let{material.quantity = it}
        register.getInt("isInvoice")?.let{material.isInvoice = it}
        register.getInt("isLoan")?.let{material.isLoan = it}
        register.getInt("isFromCustomer")?.let{material.isFromCustomer = it}
        // dateModified is tried as RFC 3339 first, then as yyyyMMddHHmmss, so either stored form
        // is read. If neither parses, the default stays.
        if(register.getDate("dateModified",DateFormat.RFC3339Format) != null)
            register.getDate("dateModified",DateFormat.RFC3339Format)?.let{ material.dateModified = it}
        else
            register.getDate("dateModified",DateFormat.yyyyMMddHHmmssFormat)?.let{ material.dateModified = it}

        return material
    }
}
