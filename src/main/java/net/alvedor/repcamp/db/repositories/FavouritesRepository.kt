/*
 * Maintains the Favourites table of (entityGUID, entity) pairs. One method stores a pair with the
 * current time as dateModified, one deletes it, and two count rows: one for a single pair, one for
 * a whole entity type. Each call fetches the database again from AppDelegate, where a null throws.
 * When the database is closed, a call does nothing, or returns false or zero.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.utils.extensions.getInt

object FavouritesRepository {
    lateinit var db: SQLiteDatabase

    fun addORModFavourite(entityGUID: String, entity: Entity) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val updateData = ContentValues()
            updateData.put("entityGUID", entityGUID)
            updateData.put("entity", entity.stringValue)
            updateData.put("dateModified", Date().dateToString())
            // Insert or update the favourite
            db.replace("Favourites", null, updateData)
        }
    }

    fun deleteFavourite(entityGUID: String, entity: Entity) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("Favourites",
                "entityGUID=? AND entity=?",
                arrayOf(entityGUID, entity.stringValue))
        }
    }

    fun isFavourite(entityGUID: String, entity: Entity): Boolean {
        db = AppDelegate.db!!
        val cursor = if (db.isOpen) {
            // The result is true only for exactly one matching row. Two duplicate rows give a
            // count of 2 and so false.
            db.rawQuery("SELECT COUNT(*) AS num FROM Favourites WHERE entityGUID=? AND entity=?",
                arrayOf(entityGUID, entity.stringValue))
        } else { null }
        var count = 0
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt("num")?: 0
            cursor.close()
        }
        return count == 1
    }

    /**
     * Returns 0 both when the type has no favourites and when the database is closed.
     */
    fun count(entity: Entity): Int {
        db = AppDelegate.db!!
        var count = 0
        if (db.isOpen) {
            val cursor = db.rawQuery("SELECT COUNT(*) AS num FROM Favourites WHERE entity=?",
                arrayOf(entity.stringValue))
            if (cursor.moveToFirst()) {
                count = cursor.getInt("num")?: 0
                cursor.close()
            }
        }
        return count
    }
}
