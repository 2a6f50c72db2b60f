/*
 * Reads rows of the Links table that belong to one owner, given by the entity string and
 * entityGUID, and maps each row to a Link through getValues. Both lookups take the shared
 * connection from AppDelegate.db. When the connection is closed or no row matches, they return
 * null or an empty list.
 */
package net.alvedor.repcamp.db.repositories

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Link
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getString
import java.util.ArrayList

object LinksRepository {
    lateinit var db:SQLiteDatabase

    /**
     * All three values must match. Only the first matching row is mapped, and the cursor is closed
     * on both return paths.
     */
    fun find (GUID:String, entity: Entity, entityGUID: String): Link? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(
                "SELECT * FROM Links WHERE GUID=? AND entity=? AND entityGUID=?",
                arrayOf(GUID, entity.stringValue, entityGUID)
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
     * orderBy is inserted into the SQL as written rather than bound, so it must be a complete
     * ORDER BY body such as "updated DESC". The default, "created ASC", lists the oldest links
     * first.
     */
    fun findAll(entity: Entity, entityGUID: String, orderBy:String = "created ASC"): ArrayList<Link> {
        val values = ArrayList<Link>()

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(
                "SELECT * FROM Links WHERE entity=? AND entityGUID=? ORDER BY $orderBy",
                arrayOf(entity.stringValue, entityGUID)
            )

            if (register.moveToFirst()) {
                while (true) {
                    if (register.isAfterLast) {
                        break
                    }
                    val link = getValues(register)
                    values.add(link)
                    register.moveToNext()
                }
            }
            register.close()
        }
        return values
    }

    /**
     * Assigns each field only when its column is non-null, so NULL columns keep the defaults from
     * Link(). Both entity columns are converted with RelatedEntity.toEntity, and the three dates
     * are parsed with RFC3339Format.
     */
    private fun getValues(register: Cursor): Link {
        val link = Link()

        val guid = register.getString("GUID")
        if (guid != null) {
            link.GUID = guid
        }

        val entity = register.getString("entity")
        if (entity != null) {
            link.entity = RelatedEntity.toEntity(entity)
        }

        val entityGUID = register.getString("entityGUID")
        if (entityGUID != null) {
            link.entityGUID = entityGUID
        }

        val code = register.getString("code")
        if (code != null) {
            link.code = code
        }

        val relatedEntity = register.getString("relatedEntity")
        if (relatedEntity != null) {
            link.relatedEntity = RelatedEntity.toEntity(relatedEntity)
        }

        val relatedGUID = register.getString("relatedGUID")
        if (relatedGUID != null) {
            link.relatedGUID = relatedGUID
        }

        val relatedEntityName = register.getString("relatedEntityName")
        if (relatedEntityName != null) {
            link.relatedEntityName = relatedEntityName
        }

        val relation = register.getString("relation")
        if (relation != null) {
            link.relation = relation
        }

        val description = register.getString("description")
        if (description != null) {
            // The description column is stored in the field named desc.
            link.desc = description
        }

        val createdBy = register.getString("createdByGUID")
        if (createdBy != null) {
            link.createdByGUID = createdBy
        }

        val createdByName = register.getString("createdByName")
        if (createdByName != null) {
            link.createdByName = createdByName
        }

        val created = register.getDate("created", DateFormat.RFC3339Format)
        if (created != null) {
            link.created = created
        }

        // The updater's GUID and name are read as two separate columns, the same way as the
        // creator's.
        val updatedBy = register.getString("updatedByGUID")
        if (updatedBy != null) {
            link.updatedByGUID = updatedBy
        }

        val updatedByName = register.getString("updatedByName")
        if (updatedByName != null) {
            link.updatedByName = updatedByName
        }

        val updated = register.getDate("updated", DateFormat.RFC3339Format)
        if (updated != null) {
            link.updated = updated
        }

        val dateM = register.getDate("dateModified", DateFormat.RFC3339Format)
        if (dateM != null) {
            link.dateModified = dateM
        }

        return link
    }
}
