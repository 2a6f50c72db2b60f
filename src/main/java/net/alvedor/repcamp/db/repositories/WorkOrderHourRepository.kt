/*
 * Stores work-order hour entries in the BulletinHours table of the database held by AppDelegate
 * and reads them back as WorkOrderHour objects. Every method loads AppDelegate.db into db, throws
 * if it is null, and does nothing when the database is closed. In that case get and getTechnicians
 * return empty lists. Reads build a SELECT from the columns string plus the caller's clauses, then
 * map each cursor row through getValues. getTechnicians instead collects the distinct rep GUIDs of
 * one bulletin and resolves them through RepsRepository. add and modify stamp dateModified with
 * the current time.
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
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object WorkOrderHourRepository {

    /**
     * Column list used by every select. id is aliased to _id, and getValues reads the key back
     * under that alias, so the two must change together.
     */
    var columns = "id as _id, bulletinInternalID, bulletinGUID, repGUID, repInfo, startDate, endDate, isInvoice, " +
            "distance, distanceUnits, dateModified, " +
            "difHours, productGUID, commuting, description"
    /**
     * Reassigned from AppDelegate.db at the start of each method rather than kept from an earlier
     * call.
     */
    lateinit var db : SQLiteDatabase

    fun add(hour: WorkOrderHour) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()

            values.put("id", hour.id)
            values.put("bulletinInternalID", hour.bulletinInternalID)
            values.put("bulletinGUID", hour.bulletinGUID)
            values.put("repGUID", hour.repGUID)
            values.put("repInfo", hour.repInfo?.toJSON().toString())
            values.put("startDate", dateToString(hour.startDate))
            values.put("endDate", dateToString(hour.endDate))
            values.put("difHours", hour.timeDifferenceInHours)
            values.put("isInvoice", hour.isInvoice)
            values.put("commuting", hour.commuting)
            values.put("distance", hour.distance)
            values.put("distanceUnits", hour.distanceUnits)
            values.put("productGUID", hour.productGUID)
            values.put("description", hour.description)
            values.put("dateModified", dateToString(Date()))

            // replace inserts the row. When it collides with an existing row on a unique key, the
            // old row is deleted and this one written in its place, so adding an entry twice does
            // not fail.
            db.replace("BulletinHours", null, values)

        }
    }

    /**
     * Updates the row whose id equals hour.id and leaves id itself unchanged. If no row has that
     * id, nothing changes.
     */
    fun modify(hour: WorkOrderHour) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            val values = ContentValues()

            values.put("bulletinInternalID", hour.bulletinInternalID)
            values.put("bulletinGUID", hour.bulletinGUID)
            values.put("repGUID", hour.repGUID)
            values.put("repInfo", hour.repInfo!!.toJSON().toString())
            values.put("startDate", dateToString(hour.startDate))
            values.put("endDate", dateToString(hour.endDate))
            values.put("difHours", hour.timeDifferenceInHours)
            values.put("isInvoice", hour.isInvoice)
            values.put("commuting", hour.commuting)
            values.put("distance", hour.distance)
            values.put("distanceUnits", hour.distanceUnits)
            values.put("productGUID", hour.productGUID)
            values.put("description", hour.description)
            values.put("dateModified", dateToString(Date()))

            db.update("BulletinHours", values, "id=?", arrayOf(hour.id))

        }

    }

    /**
     * Deletes every hour row whose bulletinInternalID matches, whatever its rep or dates.
     */
    fun removeAllFromBulletin(bulletinInternalID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            db.delete("BulletinHours", "bulletinInternalID=?", arrayOf(bulletinInternalID))
        }

    }

    fun remove(bulletinHourID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            db.delete("BulletinHours", "id=?", arrayOf(bulletinHourID))
        }

    }

    /**
     * Returns all matching rows as WorkOrderHour objects in cursor order. An empty result or a
     * closed database gives an empty list.
     */
    operator fun get(clauses: Array<Clause>, order: String): ArrayList<WorkOrderHour> {

        val list = ArrayList<WorkOrderHour>()

        val sQL = sQL(clauses, order)

        db = AppDelegate.db!!
        if (db.isOpen) {

            val cursor = db.rawQuery(sQL, null)
            // moveToFirst returns false on an empty result, which skips the loop.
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

    private fun sQL(clauses: Array<Clause>, order: String): String {

        // The always-true 1=1 lets each clause's text be appended verbatim after it, and the alias
        // bulletinHour lets clauses qualify columns. For example, one clause whose get() returns
        // "AND isInvoice=1" plus order "startDate" makes the query end in "WHERE 1=1  AND
        // isInvoice=1 ORDER BY startDate ".
        var sql = "SELECT " + columns + " FROM BulletinHours bulletinHour " + "WHERE 1=1 "

        for (clause in clauses) {
            sql += " " + clause.get()
        }

        // An empty order string adds no ORDER BY, leaving rows in whatever order SQLite returns
        // them.
        if (order.isNotEmpty()) {
            sql += " ORDER BY $order "
        }

        return sql

    }

    /**
     * Lists the reps who have hours on the given bulletin, one per distinct repGUID. Rows with a
     * null repGUID, and GUIDs that RepsRepository.findByGUID cannot resolve, are left out.
     */
    fun getTechnicians(bulletinID: String): ArrayList<Rep> {

        val list = ArrayList<Rep>()
        db = AppDelegate.db!!

        if (db.isOpen) {

            val cursor = db.rawQuery("SELECT DISTINCT repGUID FROM BulletinHours WHERE bulletinInternalID= ?",
                    arrayOf(bulletinID))

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    cursor.getString("repGUID")?.let{
                        RepsRepository.findByGUID(it)?.let{
                            list.add(it)
                        }
                    }
                    cursor.moveToNext()
                }
            }
            cursor.close()

        }

        return list

    }

    /**
     * Builds a WorkOrderHour from the cursor's current row. A null column leaves that field at the
     * default of a new WorkOrderHour.
     */
    private fun getValues(register: Cursor): WorkOrderHour {

        val hour = WorkOrderHour()

        register.getString("_id")?.let{hour.id = it}
        register.getString("bulletinInternalID")?.let{hour.bulletinInternalID = it}
        register.getString("bulletinGUID")?.let{hour.bulletinGUID = it}
        register.getString("repGUID")?.let{hour.repGUID = it}
        // A missing or unparseable repInfo JSON yields an empty Rep, so repInfo is never left null
        // by this method.
        hour.repInfo = register.getString("repInfo")?.let{
            GeneralUtils.parseJSON(it)?.let{ json -> Rep(json) } ?: Rep()
        } ?: Rep()
        register.getDate("startDate", DateFormat.RFC3339Format)?.let{hour.startDate = it}
        register.getDate("endDate", DateFormat.RFC3339Format)?.let{hour.endDate = it}
        // difHours is read from the column that add and modify fill from timeDifferenceInHours.
        register.getDouble("difHours")?.let{hour.difHours = it}
        register.getInt("isInvoice")?.let{hour.isInvoice = it}
        register.getInt("commuting")?.let{hour.commuting = it}
        register.getDouble("distance")?.let{hour.distance = it}
        register.getString("productGUID")?.let{hour.productGUID = it}
        register.getString("description")?.let{hour.description = it}
        register.getString("distanceUnits")?.let{hour.distanceUnits = it}
        // dateModified is parsed as RFC 3339 first and, only if that yields null, with the
        // yyyyMMddHHmmss format, so rows stored in either form are read. If both fail, the default
        // stays.
        if(register.getDate("dateModified",DateFormat.RFC3339Format) != null)
            register.getDate("dateModified",DateFormat.RFC3339Format)?.let{ hour.dateModified = it}
        else
            register.getDate("dateModified",DateFormat.yyyyMMddHHmmssFormat)?.let{ hour.dateModified = it}


        return hour
    }
}
