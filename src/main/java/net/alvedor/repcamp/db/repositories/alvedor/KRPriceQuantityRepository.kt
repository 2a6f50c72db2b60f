/*
 * Keeps quantity-based price ranges in KR_PriceQuantities and answers price lookups from them.
 * syncTransaction upserts a JSON batch in one transaction. findPriceQuantity picks the single
 * range that applies to a given quantity. findPossiblePriceRanks lists all ranges for a key,
 * optionally limited to the revision recorded in PriceLists. Both readers map rows through
 * getValues, which also derives the discounted unitPrice. Each call reassigns the shared db from
 * AppDelegate.db.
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
import net.alvedor.repcamp.api.services.CommonCatalogController
import net.alvedor.repcamp.domain.company.PriceRank
import net.alvedor.repcamp.domain.company.PriceRankPOJO
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt

object KRPriceQuantityRepository {
    lateinit var db: SQLiteDatabase

    /**
     * Follows the same upsert pattern as the presentations sync: the POJO's quantity is stored as
     * fromQuantity and its discounts as dto1 to dto3. Any exception rolls back the whole batch and
     * is rethrown.
     */
    fun syncTransaction(dataArray: JsonArray){
        db = AppDelegate.db!!
        if(db.isOpen){

            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            for(i in dataArray){

                val pojo: PriceRankPOJO = Gson().fromJson(i, PriceRankPOJO::class.java)

                val cv = ContentValues()
                cv.put("krPriceQuantityGUID", pojo.krPriceQuantityGUID)
                cv.put("productCode", pojo.productCode)
                cv.put("customerCode", pojo.customerCode)
                cv.put("rank", pojo.rank)
                cv.put("ccType", pojo.ccType)
                cv.put("tariffErpid", pojo.tariffErpid)
                cv.put("fromQuantity", pojo.quantity)
                cv.put("price", pojo.price)
                cv.put("dto1", pojo.discount1)
                cv.put("dto2", pojo.discount2)
                cv.put("dto3", pojo.discount3)
                cv.put("revision", pojo.revision)
                cv.put("dateModified", Date().dateToString())

                db.replace("KR_PriceQuantities", null, cv)
            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Returns null when any key is null or empty, when quantity is null, when the database is
     * closed, or when no range starts at or below the quantity. Spaces, tabs and newlines are
     * stripped from the keys before binding.
     */
    fun findPriceQuantity(  ccType: String?,
                            customerCode: String?,
                            productCode: String?,
                            rank: String?,
                            tariffErpid: String?,
                            quantity: Double?): PriceRank?{

        var item: PriceRank? = null

        if(ccType != null && customerCode != null && productCode != null && rank != null
            && tariffErpid != null && quantity != null
            && ccType != "" && customerCode != "" && productCode != "" && rank != "" && tariffErpid != ""){

            db = AppDelegate.db!!

            if(db.isOpen){

                // The range that applies is the one with the highest fromQuantity not above the
                // requested quantity. For example, with ranges starting at 1, 10 and 50 and a
                // quantity of 12, the rows for 1 and 10 qualify and DESC LIMIT 1 picks 10; a
                // quantity of 0.5 matches nothing.
                val cursor = db.rawQuery("SELECT * " +
                        "FROM KR_PriceQuantities " +
                        "WHERE ccType = ? " +
                        "AND customerCode = ? " +
                        "AND productCode = ? " +
                        "AND rank = ? " +
                        "AND tariffErpid = ? " +
                        "AND fromQuantity <= ? " +
                        "ORDER BY fromQuantity " +
                        "DESC LIMIT 1", arrayOf( ccType.replace(Regex("[\\n\\t ]"), ""),
                        customerCode.replace(Regex("[\\n\\t ]"), ""),
                        productCode.replace(Regex("[\\n\\t ]"), ""),
                        rank.replace(Regex("[\\n\\t ]"), ""),
                        tariffErpid.replace(Regex("[\\n\\t ]"), ""),
                        quantity.toString()))

                if( cursor.moveToFirst() ){

                    item = this.getValues(register = cursor)

                }
                cursor.close()

            }//DB Open fail
        }//Parameters fail

        return item
    }

    /**
     * Returns every range for the key, ordered by fromQuantity ascending, or an empty list when a
     * key is null or empty or the database is closed.
     */
    fun findPossiblePriceRanks( ccType: String?,
                                customerCode: String?,
                                productCode: String?,
                                rank: String?,
                                tariffErpid: String?): ArrayList<PriceRank>{

        val list: ArrayList<PriceRank> = ArrayList()

        if(ccType != null && customerCode != null && productCode != null && rank != null
            && tariffErpid != null
            && ccType != "" && customerCode != "" && productCode != "" && rank != "" && tariffErpid != ""){

            // The order here must follow the placeholders in the SQL below, since the arguments
            // are bound by position.
            val data = arrayListOf( ccType.replace(Regex("[\\n\\t ]"), ""),
                                    customerCode.replace(Regex("[\\n\\t ]"), ""),
                                    productCode.replace(Regex("[\\n\\t ]"), ""),
                                    rank.replace(Regex("[\\n\\t ]"), ""),
                                    tariffErpid.replace(Regex("[\\n\\t ]"), ""))

            db = AppDelegate.db!!

            if(db.isOpen){

                var revision: Int? = null

                // For the literal "?", no PriceLists lookup is done and no revision filter is
                // applied. The same happens when no PriceLists row matches or its revision is
                // null.
                if(tariffErpid != "?"){
                    val c = db.rawQuery("SELECT revision FROM PriceLists WHERE code = ?", arrayOf(tariffErpid) )

                    if(c.moveToFirst()){
                        revision = c.getInt("revision")
                    }
                    c.close()
                }//TariffErpid else

                val sql = if(revision == null){
                    "SELECT * " +
                            "FROM KR_PriceQuantities " +
                            "WHERE ccType = ? " +
                            "AND customerCode = ? " +
                            "AND productCode = ? " +
                            "AND rank = ? " +
                            "AND tariffErpid = ? " +
                            "ORDER BY fromQuantity"
                }else{
                    // The revision is appended last because its placeholder comes after
                    // tariffErpid, which keeps the argument count equal to the number of "?"
                    // markers.
                    data.add(revision.toString())
                    "SELECT * " +
                            "FROM KR_PriceQuantities " +
                            "WHERE ccType = ? " +
                            "AND customerCode = ? " +
                            "AND productCode = ? " +
                            "AND rank = ? " +
                            "AND tariffErpid = ? " +
                            "AND revision = ? " +
                            "ORDER BY fromQuantity"
                }//Revision else

                val cursor = db.rawQuery(sql, data.toTypedArray())

                if( cursor.moveToFirst() ){

                    while (!cursor.isAfterLast){

                        list.add( getValues(register = cursor) )

                        cursor.moveToNext()
                    }
                }
                cursor.close()

            }//DB Open fail

        }//Parameters fail

        return list
    }

    /**
     * revision, price, quantity and the three discounts are copied only when their columns are
     * non-null. unitPrice is computed only for a price above zero; otherwise it keeps PriceRank's
     * default. The discounts are passed through as read and may be null.
     */
    private fun getValues(register: Cursor): PriceRank {
        val item = PriceRank()

        register.getInt("revision")?.let{ item.revision = it }
        register.getDouble("price")?.let{ item.price = it }
        register.getDouble("fromQuantity")?.let{ item.quantity = it }
        register.getDouble("dto1")?.let{ item.discount1 = it }
        register.getDouble("dto2")?.let{ item.discount2 = it }
        register.getDouble("dto3")?.let{ item.discount3 = it }

        if(item.price != null){
            if(item.price!! > 0.0){
                item.unitPrice = CommonCatalogController.applyDiscounts(item.price!!, item.discount1, item.discount2, item.discount3)
            }
        }

        return item
    }

}
