/*
 * Reads comment rows from the Comments table of the database held by AppDelegate and maps each row
 * to a Comment; nothing here writes. Each lookup first copies AppDelegate.db into the shared db
 * field, checks that it is open, and runs a query. It then passes each cursor row to getValues,
 * which builds the Comment column by column.
 */
package net.alvedor.repcamp.db.repositories

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.domain.company.Comment
import net.alvedor.repcamp.domain.company.CommentOrigin
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object CommentsRepository {

    /**
     * Set at the start of find and findAll, so reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase

    fun find (GUID: String, relatedEntity: Entity, relatedEntityGUID: String): Comment? {
        // The !! throws NullPointerException if AppDelegate.db is null; a closed database returns
        // null without a query.
        this.db = AppDelegate.db!!
        if (this.db.isOpen) {
            // The GUID, entity and related GUID must all match; only the first matching row is
            // mapped.
            val c = this.db.rawQuery("SELECT * FROM Comments WHERE GUID=? AND relatedEntity=? AND relatedGUID=?", arrayOf(GUID, relatedEntity.stringValue, relatedEntityGUID))
            if (c.moveToFirst()) {
                val r = getValues(c)
                c.close()
                return r
            }
            c.close()
        }
        return null
    }

    /**
     * orderBy is spliced into the SQL text rather than bound, so it must be a complete ORDER BY
     * expression; the default "updated DESC" puts the newest update first.
     */
    fun findAll (relatedEntity: Entity, relatedEntityGUID: String, orderBy: String = "updated DESC"): ArrayList<Comment> {
        val list = ArrayList<Comment>()
        this.db = AppDelegate.db!!
        if (db.isOpen) {
            val c = db.rawQuery("SELECT * FROM Comments WHERE relatedEntity=? AND relatedGUID=? ORDER BY $orderBy", arrayOf(relatedEntity.stringValue, relatedEntityGUID))
            // With no rows or a closed database the result is an empty list, never null.
            if (c.moveToFirst()) {
                while (!c.isAfterLast) {
                    val r = getValues(c)
                    list.add(r)
                    c.moveToNext()
                }
            }
            c.close()
        }
        return list
    }


//region set values from cursor

    private fun getValues(register: Cursor): Comment = Comment().apply {
        // Each getter returns null when it has no value, and a null leaves the Comment's own
        // default in place rather than overwriting it.
        var str: String?
        var i: Int?
        var dt: Date?

        str = register.getString("GUID")
        if (str != null) { GUID = str}
        str = register.getString("relatedEntity")
        if (str != null) { relatedEntity = RelatedEntity.toEntity(str)}
        str = register.getString("relatedGUID")
        if (str != null) { relatedGUID = str}
        str = register.getString("code")
        if (str != null) { code = str}

        str = register.getString("origin")
        if (str != null) { origin = CommentOrigin.getValue(str)}

        str = register.getString("authorEntity")
        if (str != null) { authorEntity = RelatedEntity.toEntity(str)}
        str = register.getString("authorEntityGUID")
        if (str != null) { authorGUID = str}
        str = register.getString("authorEntityName")
        if (str != null) { authorName = str}

        str = register.getString("comment")
        if (str != null) { comment = str}

        i = register.getInt("visibleInPortal")
        // Only 1 means visible; 0 or any other number gives false.
        if (i != null) { isVisibleInPortal = i == 1}

        i = register.getInt("localFlag")
        if (i != null) { localFlag = LocalFlag.getValue(i) }

        dt = register.getDate("created", DateFormat.RFC3339Format)
        if (dt != null) { created = dt }
        dt = register.getDate("updated", DateFormat.RFC3339Format)
        if (dt != null) { updated = dt }
        dt = register.getDate("dateModified", DateFormat.RFC3339Format)
        if (dt != null) { dateModified = dt }
    }

//endregion

}
