/*
 * Loads commercial card rows from a JSON array into the KR_CommercialCards SQLite table and finds
 * the card valid today for a given type, customer and product. syncTransaction writes every array
 * element inside one explicit transaction, while findCommercialCard filters by the validity window
 * and maps the chosen row through the private cursor mapper. Both take the shared connection from
 * AppDelegate into db first and do nothing when it is closed.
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
import net.alvedor.repcamp.domain.company.KRCommercialCard
import net.alvedor.repcamp.domain.company.KRCommercialCardPOJO
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt

object KRCommercialCardsRepository {

    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock before the first row, and the COMMIT below runs only
            // after every element is written, so the array lands as one unit; an empty array
            // commits with no changes.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            for (data in dataArray) {

                val objetoParseado = Gson().fromJson(data, KRCommercialCardPOJO::class.java)

                val values = ContentValues()
                values.put("krCommercialCardGUID", objetoParseado.GUID)
                values.put("product", objetoParseado.product)
                values.put("customer", objetoParseado.customer)
                values.put("ccType", objetoParseado.ccType)
                values.put("fromvig", objetoParseado.fromvig)
                values.put("tovig",objetoParseado.tovig)
                values.put("price",objetoParseado.price)
                values.put("dto1", objetoParseado.discount1)
                values.put("dto2",objetoParseado.discount2)
                values.put("dto3",objetoParseado.discount3)
                values.put("minUnitSale",objetoParseado.minUnitSale)
                values.put("rank",objetoParseado.rank)
                // price_factor is read from the raw JSON, not the POJO: a missing key, a JSON null
                // or 0.0 all store 1.0, so a price_factor of 0 is stored as 1.0 while 1.25 is
                // stored as 1.25.
                values.put("priceFactor",if(data.asJsonObject.has("price_factor") && !data.asJsonObject["price_factor"].isJsonNull && data.asJsonObject["price_factor"].asDouble != 0.0) data.asJsonObject["price_factor"].asDouble else 1.0)

                values.put("dateModified", Date().dateToString())

                db.replace("KR_CommercialCards", null, values)
            }
            db.execSQL("COMMIT TRANSACTION")
        }
    }

    fun findCommercialCard(ccType: String?, customer: String?, product: String?): KRCommercialCard? {
        var krCommercialCard: KRCommercialCard? = null

        // Null or empty keys return null before the database is touched.
        if(ccType == null || customer == null || product == null || ccType == "" || customer== "" || product == "") return null

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Newlines, tabs and spaces are stripped anywhere in each key, so "A 1" is matched as
            // "A1". Today's date in yyyyMMdd form is passed twice, once for each bound of the
            // validity window.
            var args = arrayOf(
                ccType.replace(Regex("[\\n\\t ]"),""),
                customer.replace(Regex("[\\n\\t ]"),""),
                product.replace(Regex("[\\n\\t ]"),""),
                Date().dateToString(DateFormat.yyyyMMddFormat.format),
                Date().dateToString(DateFormat.yyyyMMddFormat.format))

            // Obtenemos la tarifa mas reciente
            var sentece = "SELECT *, (tovig-fromvig) AS dias FROM KR_CommercialCards " +
                    "WHERE ccType = ? AND customer = ? AND product = ? " +
                    "AND fromvig <= ? AND tovig >= ? " +
                    "ORDER BY fromvig DESC LIMIT 1"
            // Among overlapping valid cards the one with the latest fromvig wins; cards sharing
            // that fromvig come back in no defined order. dias is SQLite's plain subtraction of
            // fromvig from tovig.
            val commercialCard = db.rawQuery(sentece, args)
            if (commercialCard.moveToFirst()) {
                krCommercialCard = getValues(commercialCard, true)
            }
            commercialCard.close()
        }

        return krCommercialCard
    }

    /**
     * Null columns leave the KRCommercialCard defaults; dto1 to dto3 map back to discount1 to
     * discount3.
     */
    private fun getValues(register: Cursor, addDays: Boolean = false): KRCommercialCard {
        val krCommercialCard = KRCommercialCard()

        register.getString("krCommercialCardGUID")?.let { krCommercialCard.GUID = it }
        register.getString("product")?.let { krCommercialCard.product = it }
        register.getString("customer")?.let { krCommercialCard.customer = it }
        register.getString("ccType")?.let { krCommercialCard.ccType = it }
        register.getString("fromvig")?.let { krCommercialCard.fromvig = it }
        register.getString("tovig")?.let { krCommercialCard.tovig = it }
        register.getDouble("price")?.let { krCommercialCard.price = it }
        register.getDouble("dto1")?.let { krCommercialCard.discount1 = it }
        register.getDouble("dto2")?.let { krCommercialCard.discount2 = it }
        register.getDouble("dto3")?.let { krCommercialCard.discount3 = it }
        register.getDouble("minUnitSale")?.let { krCommercialCard.minUnitSale = it }
        register.getString("rank")?.let { krCommercialCard.rank = it }
        register.getDouble("priceFactor")?.let { krCommercialCard.priceFactor = it }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let { krCommercialCard.dateModified = it }

        // dias exists only in the findCommercialCard query, so any other result set read here must
        // leave addDays false.
        if(addDays) {
            register.getInt("dias")?.let { krCommercialCard.dias = it }
        }

        return krCommercialCard
    }
}
