/*
 * Saves, deletes and reads rows of the LinesOfInterest table, each tied to an owner through the
 * entityType and entityGUID columns. Entity and LinesOfInterestType values are stored as their
 * stringValue and turned back with getValue on read. Every method takes the shared connection from
 * AppDelegate.db and does nothing when that connection is closed. findAll hands back a raw cursor
 * over allColumns, while findByCode and findAllArrayList map rows to LineOfInterest objects
 * through getValues.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LineOfInterest
import net.alvedor.repcamp.domain.company.LinesOfInterestType
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getString
import java.util.ArrayList

object LineOfInterestRepository {
    lateinit var db: SQLiteDatabase
    /**
     * These eight names are the same columns getValues reads, so getValues works on rows from
     * findAll's cursor as well as on SELECT * rows.
     */
    private val allColumns = "entityGUID,entityType,lineType,code,name,likelihood,estimatedCloseValue,estimatedQuantityValue"

    /**
     * Uses replace, so a row that collides on the table's unique constraint is overwritten;
     * without such a constraint, each call inserts a new row. Both enums are stored through
     * stringValue, which the queries below match against.
     */
    fun addOrMod(lineOfInterest: LineOfInterest) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val contentValues = ContentValues()
            contentValues.put("entityGUID", lineOfInterest.entityGUID)
            contentValues.put("entityType", lineOfInterest.entityType.stringValue)
            contentValues.put("lineType", lineOfInterest.lineType.stringValue)
            contentValues.put("code", lineOfInterest.code)
            contentValues.put("name", lineOfInterest.name)
            contentValues.put("likelihood", lineOfInterest.likelihood)
            contentValues.put("estimatedCloseValue", lineOfInterest.estimatedCloseValue)
            contentValues.put("estimatedQuantityValue", lineOfInterest.estimatedQuantityValue)

            db.replace("LinesOfInterest", null, contentValues)
        }
    }

    /**
     * Deletes every line belonging to one owner and leaves other owners' rows untouched; when
     * nothing matches, nothing happens.
     */
    fun removeAll(entityType: Entity, entityGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete(
                "LinesOfInterest",
                "entityType=? AND entityGUID=?",
                arrayOf(entityType.stringValue, entityGUID)
            )
        }
    }

    /**
     * When a cursor is returned, it is already positioned on the first row and is left open for
     * the caller to close. The result is null when nothing matches or the connection is closed, so
     * a non-null cursor always holds at least one row.
     */
    fun findAll(entityType: Entity, entityGUID: String): Cursor? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(
                "SELECT $allColumns FROM LinesOfInterest WHERE entityGUID=? AND entityType=?",
                arrayOf(entityGUID, entityType.stringValue)
            )

            if (register.moveToFirst()) {
                return register
            }
            register.close()
        }
        return null
    }

    /**
     * Returns the first row that matches owner and code together, or null; the cursor is closed on
     * both paths.
     */
    fun findByCode(entityType: Entity, entityGUID: String, code: String): LineOfInterest? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(
                "SELECT * FROM LinesOfInterest WHERE entityGUID=? AND entityType=? AND code = ?",
                arrayOf(entityGUID, entityType.stringValue, code)
            )
            if (register.moveToFirst()) {
                val value = getValues(register)
                register.close()
                return value
            }
            register.close()
        }
        return null
    }

    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite yields them; when
     * nothing matches, the list is empty.
     */
    fun findAllArrayList(entityType: Entity, entityGUID: String): ArrayList<LineOfInterest> {
        val values = ArrayList<LineOfInterest>()
        var lineOfInterest: LineOfInterest

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(
                "SELECT * FROM LinesOfInterest WHERE entityGUID=? AND entityType=?",
                arrayOf(entityGUID, entityType.stringValue)
            )

            if (register.moveToFirst()) {
                while (true) {
                    if (register.isAfterLast) {
                        break
                    }
                    lineOfInterest = getValues(register)
                    values.add(lineOfInterest)
                    register.moveToNext()
                }
            }
            register.close()
        }
        return values
    }

    /**
     * Public, so a caller holding findAll's cursor can map its current row. Fields are set only
     * for non-null columns, so NULLs keep the defaults from LineOfInterest().
     */
    fun getValues(register: Cursor): LineOfInterest {
        val lineOfInterest = LineOfInterest()

        val entityGUID = register.getString("entityGUID")
        if (entityGUID != null) {
            lineOfInterest.entityGUID = entityGUID
        }

        val entityType = register.getString("entityType")
        if (entityType != null) {
            // The stored string is turned back into an Entity with Entity.getValue, the
            // counterpart of the stringValue written in addOrMod.
            lineOfInterest.entityType = Entity.getValue(entityType)
        }

        val lineType = register.getString("lineType")
        if (lineType != null) {
            lineOfInterest.lineType = LinesOfInterestType.getValue(lineType)
        }

        val code = register.getString("code")
        if (code != null) {
            lineOfInterest.code = code
        }

        val name = register.getString("name")
        if (name != null) {
            lineOfInterest.name = name
        }

        // likelihood and the two estimates are read as doubles and, like every other field here,
        // are assigned only when the column holds a value.
        val likelihood = register.getDouble("likelihood")
        if (likelihood != null) {
            lineOfInterest.likelihood = likelihood
        }

        val estimatedCloseValue = register.getDouble("estimatedCloseValue")
        if (estimatedCloseValue != null) {
            lineOfInterest.estimatedCloseValue = estimatedCloseValue
        }

        val estimatedQuantityValue = register.getDouble("estimatedQuantityValue")
        if (estimatedQuantityValue != null) {
            lineOfInterest.estimatedQuantityValue = estimatedQuantityValue
        }

        return lineOfInterest
    }
}
