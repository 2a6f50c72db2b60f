/*
 * Reads the RelatedTo table to list the items linked to one entity and its GUID. The entity is
 * encoded with RelatedEntity.toSQLite for the query and decoded with RelatedEntity.toEntity when
 * rows are read. getValues builds one RelatedTo per row. Nothing is returned when the database is
 * closed.
 */
package net.alvedor.repcamp.db.repositories

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.domain.company.RelatedTo
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getString

object RelatedToRepository {
    lateinit var db: SQLiteDatabase

    /**
     * Retorna todos os items relacionados a uma entidade
     */
    fun getItemsRelatedTo(entity: Entity, GUID: String): ArrayList<RelatedTo> {
        val relationships: ArrayList<RelatedTo> = arrayListOf()

        db = AppDelegate.db!!

        if (db.isOpen) {
            val query = "SELECT * FROM RelatedTo WHERE entity=? AND entityGUID=?"
            // The entity goes through RelatedEntity.toSQLite rather than Entity.stringValue, so
            // the stored values must use that encoding to match.
            val register: Cursor = db.rawQuery(query, arrayOf(RelatedEntity.toSQLite(entity), GUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    relationships.add(getValues(register))
                    register.moveToNext()
                }
            }

            register.close()
        }

        return relationships
    }

    /**
     * Columns that read as null leave the RelatedTo defaults in place.
     */
    private fun getValues(register: Cursor): RelatedTo {
        val relatedTo = RelatedTo()

        register.getString("entityGUID")?.let { relatedTo.entityGUID = it }
        register.getString("entity")?.let { relatedTo.entity = RelatedEntity.toEntity(it) }
        register.getString("relatedGUID")?.let { relatedTo.relatedGUID = it }
        register.getString("relatedEntity")?.let { relatedTo.relatedEntity = RelatedEntity.toEntity(it) }
        // assignedAt is parsed as RFC 3339 text; if getDate yields null, the default date stays.
        register.getDate("assignedAt", DateFormat.RFC3339Format)?.let { relatedTo.assignedAt = it }

        return relatedTo
    }
}
