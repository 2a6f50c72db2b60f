/*
 * Stores product presentations (packaging variants with their own barcode, minimum sale unit,
 * multiple, measures and unit) in the KR_Presentations table and reads them back. syncTransaction
 * upserts a JSON batch inside one explicit transaction. The lookup methods run
 * PRODUCT_PRESENTATIONS_JOIN with a WHERE clause appended and map each row through
 * getProductValues, which builds a Product from the Products columns and then overlays the
 * presentation's values. Every public method first reassigns the shared db from AppDelegate.db,
 * and when the database is not open it returns null, an empty list, 0, or writes nothing.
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
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.domain.company.KR_Presentation
import net.alvedor.repcamp.domain.company.KR_PresentationPOJO
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object KRPresentationsRepository {
    /**
     * Set from AppDelegate.db at the start of every public method, so it is never read here before
     * being assigned; a null AppDelegate.db throws from the !! at that point.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Presentation columns are aliased with a krpres_ prefix so they don't clash with the Products
     * columns returned by p.*, and both getProductValues and getValues read them by those aliases.
     * Because of the INNER JOIN, a presentation whose productCode has no Products row is never
     * returned by the lookups built on this query.
     */
    val PRODUCT_PRESENTATIONS_JOIN =
        "SELECT p.*, pr.krPresentationGUID AS krpres_GUID, pr.productCode AS krpres_productCode, " + "" +
                "pr.codebar AS krpres_codebar, pr.minUnitSale AS krpres_minUnitSale, " + "" +
                "pr.multiple AS krpres_multiple, pr.length AS krpres_length, pr.heigth AS krpres_heigth, " + "" +
                "pr.width AS krpres_width, pr.diameter AS krpres_diameter, pr.thickness AS krpres_thickness, " + "" +
                "pr.weight AS krpres_weight, pr.unit AS krpres_unit " + "" +
                "FROM Products p INNER JOIN KR_Presentations pr ON p.code = pr.productCode"


    /**
     * Each JSON element becomes one row, stamped with the current time as dateModified. An
     * exception anywhere in the batch rolls back every row already written and is rethrown to the
     * caller.
     */
    fun syncTransaction(dataArray: JsonArray){
        db = AppDelegate.db!!
        if(db.isOpen){

            // IMMEDIATE takes the write lock at the start, so no other writer can slip in between
            // BEGIN and the first replace.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

            for(i in dataArray){

                val pojo: KR_PresentationPOJO = Gson().fromJson(i, KR_PresentationPOJO::class.java)

                val cv = ContentValues()
                // These keys must match the KR_Presentations column names and the aliases in
                // PRODUCT_PRESENTATIONS_JOIN, including the "heigth" spelling.
                cv.put("krPresentationGUID", pojo.krPresentationGUID)
                cv.put("productCode", pojo.productCode)
                cv.put("codebar", pojo.codeBar)
                cv.put("minUnitSale", pojo.minUnitSale)
                cv.put("multiple", pojo.multiple)
                cv.put("length", pojo.length)
                cv.put("heigth", pojo.heigth)
                cv.put("width", pojo.width)
                cv.put("diameter", pojo.diameter)
                cv.put("thickness", pojo.thickness)
                cv.put("weight", pojo.weight)
                cv.put("unit", pojo.unit)
                cv.put("dateModified", Date().dateToString())

                // replace deletes any row that clashes on a unique key and then inserts, so
                // resending the same presentation overwrites it rather than duplicating it.
                // SQLiteDatabase.replace returns -1 instead of throwing when the insert fails, so
                // such a row does not trigger the rollback below.
                db.replace("KR_Presentations", null, cv)

            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }

    }

    /**
     * The column name is fixed here and only the value is bound as a parameter; by default, media
     * and stock are loaded as well.
     */
    fun findbyProductCode(  code: String,
                            pullNonComplementaryMedia: Boolean = true,
                            pullComplementaryMedia: Boolean = true,
                            pullStock: Boolean = true ): Product? {
        return findMethod("pr.productCode", code, pullNonComplementaryMedia, pullComplementaryMedia, pullStock)
    }

    fun findbyProductCodeBar(   codeBar: String,
                                pullNonComplementaryMedia: Boolean = true,
                                pullComplementaryMedia: Boolean = true,
                                pullStock: Boolean = true): Product? {
        return findMethod("pr.codebar", codeBar, pullNonComplementaryMedia, pullComplementaryMedia, pullStock)
    }

    /**
     * Only the first matching row is used, and the query has no ORDER BY, so when several
     * presentations match, SQLite decides which one comes back. Returns null when nothing matches
     * or the database is closed.
     */
    private fun findMethod(column: String,
                           value: String,
                           pullNonComplementaryMedia: Boolean,
                           pullComplementaryMedia: Boolean,
                           pullStock: Boolean): Product?{

        db = AppDelegate.db!!

        if(db.isOpen){

            // The column is spliced into the SQL text, while the value goes in as a bound
            // argument.
            val cursor = db.rawQuery("$PRODUCT_PRESENTATIONS_JOIN WHERE $column = ?", arrayOf(value))

            if(cursor.moveToFirst()){
                val item = this.getProductValues(cursor, pullNonComplementaryMedia,pullComplementaryMedia, pullStock)
                cursor.close()
                return item
            }
            cursor.close()
        }

        return null
    }

    /**
     * Counts straight from KR_Presentations without the join, so presentations lacking a Products
     * row are still counted. Returns 0 when there are no rows or the database is closed.
     */
    fun count(byProductCode: String): Int{

        var result = 0

        db = AppDelegate.db!!

        if(db.isOpen){
            val cursor = db.rawQuery("SELECT COUNT(*) AS num " +
                    "FROM KR_Presentations " +
                    "WHERE productCode = ? ", arrayOf(byProductCode) )

            if(cursor.moveToFirst()){
                // The getInt extension can yield null, which is mapped to 0 here.
                result = cursor.getInt("num") ?: 0
                cursor.close()
            }
        }

        return result
    }

    /**
     * Returns a separate Product for each presentation of the product, sorted by minUnitSale
     * ascending; for example, rows with minUnitSale 12, 1 and 6 come back in the order 1, 6, 12.
     * The list is empty when there is no match or the database is closed.
     */
    fun getPresentations(productCode: String,
                         pullNonComplementaryMedia: Boolean = true,
                         pullComplementaryMedia: Boolean = true,
                         pullStock: Boolean = true): ArrayList<Product>{

        val products: ArrayList<Product> = ArrayList()

        db = AppDelegate.db!!

        if(db.isOpen){

            val cursor = db.rawQuery("$PRODUCT_PRESENTATIONS_JOIN " +
                    "WHERE pr.productCode=? " +
                    "ORDER BY pr.minUnitSale", arrayOf(productCode))

            if(cursor.moveToFirst()){

                while (!cursor.isAfterLast){

                    val product = this.getProductValues(cursor, pullNonComplementaryMedia, pullComplementaryMedia, pullStock)

                    products.add(product)

                    cursor.moveToNext()
                }
            }

            cursor.close()
        }

        return products

    }

    /**
     * Reads KR_Presentations alone, so a result comes back even without a matching Products row.
     * It reuses the join's krpres_ aliases so that getValues can read the same column names. Only
     * the first row is used, with no ORDER BY.
     */
    fun findFirstPresentationValues(productCode: String): KR_Presentation? {
        db = AppDelegate.db!!

        if(db.isOpen){

            val cursor = db.rawQuery("SELECT pr.krPresentationGUID AS krpres_GUID, pr.productCode AS krpres_productCode, " + "" +
                    "pr.codebar AS krpres_codebar, pr.minUnitSale AS krpres_minUnitSale, " + "" +
                    "pr.multiple AS krpres_multiple, pr.length AS krpres_length, pr.heigth AS krpres_heigth, " + "" +
                    "pr.width AS krpres_width, pr.diameter AS krpres_diameter, pr.thickness AS krpres_thickness, " + "" +
                    "pr.weight AS krpres_weight, pr.unit AS krpres_unit " + "" + "FROM KR_Presentations pr " +
                    "WHERE pr.productCode=?", arrayOf(productCode))

            if(cursor.moveToFirst()){
                val item = this.getValues(cursor)
                cursor.close()
                return item
            }
            cursor.close()
        }

        return null
    }

    /**
     * ProductRepository.getValues fills the product from the p.* columns, and each non-null
     * presentation column then overwrites the matching field. For example, a null krpres_weight
     * leaves the weight that came from Products. The presentation's unit lands in unitStock.
     */
    private fun getProductValues(register: Cursor,
                      pullNonComplementaryMedia: Boolean,
                      pullComplementaryMedia: Boolean,
                      pullStock: Boolean): Product{

        val product = ProductRepository.getValues(  register = register,
                                                    pullNonComplementaryMedia = pullNonComplementaryMedia,
                                                    pullComplementaryMedia = pullComplementaryMedia,
                                                    pullStock = pullStock )

        register.getString("krpres_codebar")?.let { product.codeBar = it }
        register.getDouble("krpres_minUnitSale")?.let { product.minUnitSale = it }
        register.getDouble("krpres_multiple")?.let { product.multiple = it }
        register.getDouble("krpres_length")?.let { product.length = it }
        register.getDouble("krpres_heigth")?.let { product.height = it }
        register.getDouble("krpres_width")?.let { product.width = it }
        register.getDouble("krpres_diameter")?.let { product.diameter = it }
        register.getDouble("krpres_thickness")?.let { product.thickness = it }
        register.getDouble("krpres_weight")?.let { product.weight = it }
        register.getString("krpres_unit")?.let { product.unitStock = it }

        return product
    }


    /**
     * Starts from a default KR_Presentation and copies only non-null columns, so null columns keep
     * the object's default values.
     */
    private fun getValues(register: Cursor): KR_Presentation{
        val presentation = KR_Presentation()

        register.getString("krpres_codebar")?.let { presentation.codeBar = it }
        register.getDouble("krpres_minUnitSale")?.let { presentation.minUnitSale = it }
        register.getDouble("krpres_multiple")?.let { presentation.multiple = it }
        register.getDouble("krpres_length")?.let { presentation.length = it }
        register.getDouble("krpres_heigth")?.let { presentation.heigth = it }
        register.getDouble("krpres_width")?.let { presentation.width = it }
        register.getDouble("krpres_diameter")?.let { presentation.diameter = it }
        register.getDouble("krpres_thickness")?.let { presentation.thickness = it }
        register.getDouble("krpres_weight")?.let { presentation.weight = it }
        register.getString("krpres_unit")?.let { presentation.unitStock = it }

        return presentation
    }

}
