/*
 * Stores and reads links between an entity, identified by its Entity type and GUID, and an
 * account, using the RelatedAccounts table in the app's SQLite database. Every public method first
 * copies AppDelegate.db into the shared db field and does nothing when that database is closed.
 * Lookups return null, or an empty list, in that case. Read paths turn each cursor row into a
 * RelatedAccount through getValues. get also joins AccountMasters to fill a display name for each
 * account.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.RelatedAccount
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object RelatedAccountsRepository {
    /**
     * Each method reassigns this field before use; because it is lateinit, reading it from outside
     * before any method has run throws.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Adiciona uma nova conta relacionada a uma entidade.
     */
    fun add(relatedAccount: RelatedAccount) {
        // The `!!` throws a NullPointerException if AppDelegate.db has not been set yet.
        db = AppDelegate.db!!

        if (db.isOpen) {
            val contentValues = ContentValues()
            contentValues.put("entity", relatedAccount.entityType.stringValue)
            contentValues.put("entityGUID", relatedAccount.entityGUID)
            contentValues.put("accountGUID", relatedAccount.accountGUID)
            contentValues.put("accountCode", relatedAccount.accountCode)
            // The relation is stored by its enum constant name, and every lookup here matches on
            // that same name, so renaming a constant stops existing rows from matching.
            contentValues.put("relation", relatedAccount.relation.name)

            // replace runs INSERT OR REPLACE: a row that clashes with a unique or primary key
            // constraint replaces the existing one, otherwise it is a plain insert; the returned
            // row id is ignored.
            db.replace("RelatedAccounts", null, contentValues)
        }
    }

    /**
     * Remove uma conta relacionada pelo id
     */
    fun remove(id: Int) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            // The immediate transaction takes the write lock before the delete; deleting an id
            // that does not exist affects no rows and is not an error.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            db.execSQL("DELETE FROM RelatedAccounts WHERE id=?", arrayOf(id))
            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Remove todas as contas relacionadas a uma entidade
     */
    fun removeAllRelationsFrom(entity: Entity, entityGUID: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            // Removes the entity's links of every relation type, not just one.
            db.execSQL("DELETE FROM RelatedAccounts WHERE entity=? AND entityGUID=?", arrayOf(entity.stringValue, entityGUID))
            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Pesquisa uma conta relacionada a entidade pelo accountGUID
     */
    fun findByAccountGUID(entity: Entity, entityGUID: String, accountGUID: String, relation: AccountMasterType): RelatedAccount? {
        var register: Cursor?
        var relatedAccount: RelatedAccount? = null
        db = AppDelegate.db!!

        if (db.isOpen) {
            val query  = "SELECT * FROM RelatedAccounts WHERE entity=? AND entityGUID=? AND accountGUID=? AND relation=?"
            register = db.rawQuery(query, arrayOf(entity.stringValue, entityGUID, accountGUID, relation.name))

            // Only the first matching row is used; null is returned when nothing matches or the
            // database is closed.
            if (register.moveToFirst()) {
                relatedAccount = getValues(register)
            }
            register.close()
        }

        return relatedAccount
    }

    /**
     * Pesquisa uma conta relacionada a entidade pelo accountCode
     */
    fun findByAccountCode(entity: Entity, entityGUID: String, accountCode: String, relation: AccountMasterType): RelatedAccount? {
        var register: Cursor?
        var relatedAccount: RelatedAccount? = null
        db = AppDelegate.db!!

        if (db.isOpen) {
            val query  = "SELECT * FROM RelatedAccounts WHERE entity=? AND entityGUID=? AND accountCode=? AND relation=?"
            register = db.rawQuery(query, arrayOf(entity.stringValue, entityGUID, accountCode, relation.name))

            if (register.moveToFirst()) {
                relatedAccount = getValues(register)
            }
            register.close()
        }

        return relatedAccount
    }

    /**
     * Retorna uma lista de contas relacionadas a uma entidade
     */
    fun get(entity: Entity, entityGUID: String, relations: ArrayList<AccountMasterType> = arrayListOf()): ArrayList<RelatedAccount> {
        val references: ArrayList<RelatedAccount> = arrayListOf()

        // The INNER JOIN drops any link whose accountGUID has no matching AccountMasters row.
        var sqlString = "SELECT ra.*, am.fiscalName as fiscalName, am.commercialName as commercialName " +
                "FROM RelatedAccounts ra " +
                "INNER JOIN AccountMasters am ON ra.accountGUID = am.GUID " +
                "WHERE ra.entity=? AND ra.entityGUID=?"

        if (relations.isNotEmpty()) {
            // For relations [A, B] this appends " AND ra.relation IN ('A','B') ", with the names
            // written into the SQL rather than bound as parameters.
            sqlString += " AND ra.relation IN ('" + relations.map { it.name }.joinToString("','") + "') "
        }
        // Sorts by the stored relation name as text, so results are alphabetical by enum name.
        sqlString += " ORDER BY ra.relation ASC"

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register: Cursor = db.rawQuery(sqlString, arrayOf(entity.stringValue, entityGUID))

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    // Missing names become empty strings so that capitalized and getMainName
                    // always receive non-null text.
                    val fiscalName = register.getString("fiscalName") ?: ""
                    val commercialName = register.getString("commercialName") ?: ""

                    val relatedAccount = getValues(register)
                    // getMainName decides between fiscal and commercial name, using the trade-name
                    // preference read from UserSettings on every row.
                    relatedAccount.accountName =  GeneralUtils.getMainName(fiscalName.capitalized(), commercialName.capitalized(), UserSettings.predominatesTradeName())

                    references.add(relatedAccount)
                    register.moveToNext()
                }
            }

            register.close()
        }

        return references
    }

    /**
     * Inicializa uma conta relacionado a uma entidade a partir de um Cursor do SQLite
     */
    private fun getValues(register: Cursor): RelatedAccount {
        val relatedAccount = RelatedAccount()

        register.getInt("id")?.let { relatedAccount.id = it }
        register.getString("entity")?.let { relatedAccount.entityType = Entity.getValue(it) }
        register.getString("entityGUID")?.let { relatedAccount.entityGUID = it }
        register.getString("accountGUID")?.let { relatedAccount.accountGUID = it }
        register.getString("accountCode")?.let { relatedAccount.accountCode = it }
        register.getString("relation")?.let { relatedAccount.relation = AccountMasterType.getValue(it) }

        return relatedAccount
    }
}
