/*
 * Records which users are attached to a bulletin as rows in BulletinTechs. add inserts or replaces
 * one row stamped with the current time, and removeAllFromBulletin deletes every row of a
 * bulletin. Both reload db from AppDelegate.db, throw if it is null, and do nothing when it is
 * closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString

object WorkOrderTechRepository {

    lateinit var db : SQLiteDatabase

    fun add(id: String, bulletinInternalID: String, bulletinGUID: String, userGUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            val values = ContentValues()

            values.put("id", id)
            values.put("bulletinInternalID", bulletinInternalID)
            values.put("bulletinGUID", bulletinGUID)
            values.put("userGUID", userGUID)
            values.put("dateModified", dateToString(Date()))

            db.replace("BulletinTechs", null, values)

        }

    }

    fun removeAllFromBulletin(bulletinInternalID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            db.delete("BulletinTechs", "bulletinInternalID=?", arrayOf(bulletinInternalID))
        }

    }

}
