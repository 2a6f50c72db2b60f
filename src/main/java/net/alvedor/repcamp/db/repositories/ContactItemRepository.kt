/*
 * Keeps key/value contact entries in the ContactItems table, filed under a related GUID and a
 * type. Every method reloads the shared database from AppDelegate.db, which throws if it is null.
 * When the database is closed, a method does nothing or returns an empty list.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.ContactItem
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Date

object ContactItemRepository {
    lateinit var db: SQLiteDatabase

    /**
     * SQLite REPLACE inserts the row, or first deletes any existing row it clashes with on a
     * uniqueness constraint. dateModified is stamped with the current time on every call.
     */
    fun addOrMod(relatedGUID: String, key: String, value: String, type: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("relatedGUID", relatedGUID)
            values.put("key", key)
            values.put("value", value)
            values.put("type", type)
            values.put("dateModified", dateToString(Date()))

            db.replace("ContactItems", null, values)
        }
    }

    fun remove(relatedGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Removes every entry for the GUID, whatever its type.
            db.delete("ContactItems", "relatedGUID=?", arrayOf(relatedGUID))
        }
    }

    fun get(relatedGUID: String, type: String): ArrayList<ContactItem> {
        val returnList = ArrayList<ContactItem>()

        db = AppDelegate.db!!
        if (db.isOpen){
            val cursor = db.rawQuery("SELECT * FROM ContactItems WHERE relatedGUID=? AND type=?",
                arrayOf(relatedGUID, type))

            if (cursor?.moveToFirst() == true) {
                while (!cursor.isAfterLast) {
                    val item = ContactItem()

                    // The stored key is copied into item.type. The type column only filters the
                    // query.
                    getString(cursor, "key")?.also { item.type = it }
                    getString(cursor, "value")?.also { item.value = it }

                    returnList.add(item)
                    cursor.moveToNext()
                }

            }
            cursor?.close()
        }

        return returnList
    }
}
