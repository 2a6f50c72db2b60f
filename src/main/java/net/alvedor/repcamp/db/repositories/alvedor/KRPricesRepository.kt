/*
 * Stores product prices in the KR_Prices SQLite table and reads them back. syncTransaction turns a
 * JSON array into rows inside one immediate transaction, and each row replaces any row it
 * conflicts with. findPrice picks the highest-revision row for one product and tariff and maps it
 * through getValues. findPriceListForProduct lists the newest revision per tariff, joined to price
 * lists valid right now. Each public method reassigns the shared db field from AppDelegate.db and
 * does nothing if that database is closed.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.KRPrice
import net.alvedor.repcamp.domain.company.KRPricePOJO
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object KRPricesRepository {

    /**
     * Set at the start of every public method, so reading it before any of them has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        // Throws NullPointerException if AppDelegate.db is null; a closed database skips the whole
        // sync without any error.
        db = AppDelegate.db!!

        if (db.isOpen) {
            // IMMEDIATE takes the write lock before the first insert, so the whole array is
            // written or none of it is.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (json in dataArray) {

                val price = Gson().fromJson(json, KRPricePOJO::class.java)

                val cv = ContentValues()
                cv.put("krPriceGUID", price.GUID)
                cv.put("productCode", price.productCode)
                cv.put("tariffid", price.tariffErpId)
                cv.put("price", price.price)
                cv.put("costPlusPricePercentage", price.costPlusPricePercentage)
                // A missing, null or zero price factor falls back to 1.0
                var priceFactor: Double = 1.0
                if (json.asJsonObject.has("price_factor") && !json.asJsonObject.get("price_factor").isJsonNull && json.asJsonObject.get("price_factor").asDouble != 0.0) { priceFactor = json.asJsonObject.get("price_factor").asDouble }
                cv.put("priceFactor", priceFactor)
                cv.put("dto1", price.disc1)
                cv.put("dto2", price.disc2)
                cv.put("dto3", price.disc3)
                cv.put("minUnitSale", price.minUnitSale)
                cv.put("minUnitBonif", price.minimum)
                cv.put("quantityBonif", price.bonus)
                cv.put("dateExpiration", price.dateExpiration)
                cv.put("rank", price.rank)
                cv.put("revision", price.revision)
                // The modification stamp is the local time of the sync, not a value from the
                // payload.
                cv.put("dateModified", Date().dateToString())

                // SQLiteDatabase.replace runs INSERT OR REPLACE, so a row that hits a unique
                // constraint deletes the stored row and takes its place.
                db.replace("KR_Prices", null, cv)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Roll back first and then rethrow, so the caller sees the failure and no partial
                // batch stays in the table.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    fun findPrice(productCode: String, tariffCode: String?): KRPrice? {
        var sql: String = "SELECT * "
        val args: Array<String>

        sql += if (tariffCode != null) {
            args = arrayOf(productCode, tariffCode)
            "FROM KR_Prices price, PriceLists pl WHERE pl.code = price.tariffid AND pl.revision ${if (UserSettings.tarifaActiva()) "=" else "<="} price.revision AND price.productCode = ? AND price.tariffid = ? "
        } else {
            // With no tariff, only rows whose tariffid is NULL match, and PriceLists is not
            // joined.
            args = arrayOf(productCode)
            "FROM KR_Prices price WHERE price.productCode = ? AND price.tariffid IS NULL "
        }

        // Keeps only the newest qualifying revision, so findPrice yields at most one price.
        sql += " ORDER BY price.revision DESC LIMIT 1"

        db = AppDelegate.db!!

        if (db.isOpen) {
            // use closes the cursor even on the early return from inside the block.
            db.rawQuery(sql, args).use { cursor ->
                if (cursor.moveToFirst()) {
                    return getValues(cursor)
                }
            }
        }

        return null
    }

    fun findPriceListForProduct(code: String): ArrayList<PriceListLine> {
        val productPriceList = ArrayList<PriceListLine>()

        var sql = "SELECT v.*, pl.priceListGUID AS priceListGUID, pl.code AS priceListCode, pl.description AS priceListDesc FROM "
        sql += "(SELECT * FROM "
        // Finds the highest revision for each product and tariff pair; the join back to KR_Prices
        // then supplies the full row for that revision.
        sql += "(SELECT productCode, tariffid, max(revision) as revision "
        sql += "FROM KR_Prices GROUP BY productCode, tariffid) v left join KR_Prices p "
        sql += "on v.productCode = p.productCode and v.tariffid = p.tariffid and v.revision = p.revision) AS v LEFT JOIN PriceLists pl ON v.tariffid=pl.code "
        // The current time is written into the SQL unquoted. Rows with no matching price list get
        // NULL dates, fail both tests and are dropped; this includes rows whose tariffid is NULL.
        sql += "WHERE v.productCode=? AND pl.startDate <= ${Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format)}"
        sql += " AND pl.endDate >= ${Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format)} "
        sql += "ORDER BY v.tariffid "

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.rawQuery(sql, arrayOf(code)).use { cursor ->
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val pLine = PriceListLine()
                        // A NULL column leaves the PriceLine default in place instead of
                        // overwriting it.
                        cursor.getString("priceListGUID")?.let { r -> pLine.priceListGUID = r}
                        cursor.getString("priceListCode")?.let { r -> pLine.priceListCode = r}
                        cursor.getString("priceListDesc")?.let { r -> pLine.priceListDesc = r}
                        cursor.getDouble("price")?.let { d -> pLine.price = d }
                        cursor.getDouble("dto1")?.let { d -> pLine.disc1 = d }
                        cursor.getDouble("dto2")?.let { d -> pLine.disc2 = d }
                        cursor.getDouble("dto3")?.let { d -> pLine.disc3 = d }

                        productPriceList.add(pLine)
                        cursor.moveToNext()
                    }
                }
            }

        }

        return productPriceList
    }

    /**
     * Private methods
     */

    private fun getValues(register: Cursor): KRPrice {

        // Each column is copied only when it is not NULL, so absent values keep the KRPrice
        // defaults.
        val price = KRPrice()

        register.getString("krPriceGUID")?.let { r -> price.GUID = r }
        register.getString("productCode")?.let { r -> price.productCode = r }
        register.getString("tariffid")?.let { r -> price.tariffErpId = r }
        register.getInt("revision")?.let { r -> price.revision = r}
        register.getDouble("price")?.let { r -> price.price = r }
        register.getDouble("costPlusPricePercentage")?.let { r -> price.costPlusPricePercentage = r }
        register.getDouble("priceFactor")?.let { r -> price.priceFactor = r }
        register.getDouble("dto1")?.let { r -> price.disc1 = r }
        register.getDouble("dto2")?.let { r -> price.disc2 = r }
        register.getDouble("dto3")?.let { r -> price.disc3 = r }
        register.getDouble("minUnitSale")?.let { f -> price.minUnitSale = f }
        register.getDouble("minUnitBonif")?.let { r -> price.minimum = r }
        register.getDouble("quantityBonif")?.let { r -> price.bonus = r }
        register.getString("rank")?.let { r -> price.rank = r }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { d -> price.dateModified = d }

        return price
    }

}
