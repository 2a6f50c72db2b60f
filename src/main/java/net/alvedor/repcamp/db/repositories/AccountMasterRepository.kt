/*
 * Caches account masters in the local SQLite table AccountMasters. syncTransaction writes a batch
 * from the server's JSON, and findByCode reads one row back into an AccountMaster through
 * getValues. Each public method reloads db from AppDelegate before using it. When the database is
 * closed, a method does nothing, and the read returns null.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.domain.company.AccountMaster
import net.alvedor.repcamp.domain.company.AccountMasterPOJO
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object AccountMasterRepository {


    lateinit var db:SQLiteDatabase

    // region Transaction
    fun syncTransaction(dataArray: JsonArray) {

        db = AppDelegate?.db!!
        if (db.isOpen){

            // IMMEDIATE takes the write lock at the start, so the whole batch is committed or
            // rolled back as one unit.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

                for(item in dataArray){
                    val itemObj = Gson().fromJson(item, AccountMasterPOJO::class.java)

                    val value =ContentValues()
                    value.put("GUID",itemObj.GUID)
                    value.put("code",itemObj.code)
                    value.put("fiscalName",itemObj.fiscalName)
                    value.put("commercialName",itemObj.commercialName)
                    value.put("type",itemObj.type)
                    // Rows from the server are always stamped as synchronized, whatever flag the
                    // JSON carries.
                    value.put("localFlag", LocalFlag.synchronized.intValue)
                    value.put("created",itemObj.created)
                    value.put("updated",itemObj.updated)
                    value.put("dateModified", Date().dateToString())
                    // replace inserts the row, or deletes and re-inserts a row that clashes on a
                    // unique constraint, so syncing the same account again overwrites it.
                    db.replace("AccountMasters", null, value)

                }


            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // The rollback undoes every row written in this batch, and the exception is then
                // rethrown to the caller.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }
    // endregion

    // region Functions
    fun findByCode(code:String):AccountMaster? {
        db = AppDelegate?.db!!
        if (db.isOpen) {
            val qry = "SELECT * FROM AccountMasters WHERE code=?"
            val register = db.rawQuery(qry, arrayOf(code))
            // If several rows share the code, only the first is returned; the cursor is closed on
            // both paths.
            if (register.moveToFirst()) {
                val item = getValues(register)
                register.close()
                return item
            }
            register.close()
        }
        return null
    }
    // endregion

    // region Helper

    private fun getValues(register: Cursor): AccountMaster {

        val item = AccountMaster()

        // A null column is skipped, so the AccountMaster keeps its default value for that field.
        register.getString("GUID")?.let {
            item.GUID = it
        }

        register.getString("code")?.let {
            item.code = it
        }

        register.getString("fiscalName")?.let {
            item.fiscalName = it
        }

        register.getString("commercialName")?.let {
            item.commercialName = it
        }

        register.getInt("type")?.let {
            // Only 1 maps to customer; any other stored value, for example 0 or 2, becomes
            // prospect.
            item.type = if (it == 1) AccountType.customer else AccountType.prospect
        }

        register.getInt("localFlag")?.let {
            item.localFlag = LocalFlag.getValue(it)
        }

        register.getDate("created", DateFormat.RFC3339Format)?.let {
            item.created = it
        }

        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            item.updated = it
        }

        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            item.dateModified = it
        }

        return item
    }
    //endregion

}
