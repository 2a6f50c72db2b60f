/*
 * Writes exclusivity records from a JSON array into KR_Exclusivities in one immediate transaction.
 * Each record links customer or customer group IDs to product or product group IDs, and any row it
 * conflicts with is replaced.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.KR_ExclusivitiesPOJO

object KR_ExclusivitiesRepository {


    /**
     * Reassigned from AppDelegate.db on every sync; reading it before the first sync throws.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (json in dataArray) {

                val ex = Gson().fromJson(json, KR_ExclusivitiesPOJO::class.java)

                val cv = ContentValues()

                cv.put("krExclusivityGUID", ex.krExclusivityGUID)
                cv.put("customerErpId", ex.customerErpId)
                cv.put("customerGroupErpId", ex.customerGroupErpId)
                cv.put("productErpId", ex.productErpId)
                cv.put("productGroupErpId", ex.productGroupErpId)
                // The stamp is the device time of the sync.
                cv.put("dateModified", Date().dateToString() )

                db.replace("KR_Exclusivities", null, cv)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Rolls back the whole batch and rethrows, so no partial set of exclusivities
                // remains.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }
}
