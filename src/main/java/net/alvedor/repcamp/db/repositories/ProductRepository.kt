/*
 * Keeps a local SQLite copy of the product catalog and reads it back as Product objects, string
 * lists, counts, line items or open cursors. syncTransaction is the write path: inside one
 * explicit transaction it upserts each product row and rebuilds that product's translations,
 * related links, category links, stock row and synchronized notes. The read methods build SQL text
 * from the same fragments: an optional LEFT JOIN to VSearchProductsTranslations for a language, an
 * INNER JOIN to Manufacturers when UserSettings lists allowed brands, and filters on canBeSold and
 * on excluded families. Each row is then mapped through getValues, getValuesShort or
 * getValuesForLinesOfInterest. Each method that runs SQL on db first reassigns it from
 * AppDelegate.db, so no separate setup call is needed, and the !! throws if the application has no
 * database.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date
import java.util.Locale

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LinesOfInterestItem
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.db.repositories.alvedor.KRPresentationsRepository
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.NotePOJO
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductPOJO
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * Repository object for managing Products
 */

object ProductRepository {
    /**
     * Shared connection handle, overwritten from AppDelegate.db at the start of every method that
     * runs SQL. Being lateinit, reading it before any such method has run throws
     * UninitializedPropertyAccessException, so helpers that use it must not run first.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Explicit column list used by getProductsQuery and searchView instead of p.*. productGUID is
     * aliased to _id, which is the column name Android's CursorAdapter requires. For the same
     * reason, rows from those queries must be mapped with forView or asView set to true, because
     * they have no productGUID column. The string begins and ends with a space so it can be placed
     * between other fragments without extra separators. taxCode, height, diameter and weight carry
     * no p. prefix and resolve by name alone.
     */
    private val allColumnsString = " p.productGUID as _id," +
            "p.code," +
            "p.name," +
            "p.image," +
            "p.description," +
            "p. manufacturerGUID," +
            "p.sorting," +
            "p.featured," +
            "p.status," +
            "p.tax," + //10
            "p.minUnitSale," +
            "p.maxUnitSale," +
            "p.unit," +
            "p.dateAvailable," +
            "p.price," +
            "p.rrp," +
            "p.dto," +
            "p.created," + //18
            "p.updated," +
            "p.dateModified," +
            "p.cost," +
            "p.kr_presentation," +
            "p.priceFactor," +
            "p.unit2," +
            "p.alternative1," +
            "p.alternative2," +
            "p.alternative3," +
            "p.groupingCode," +
            "p.kr_productCategory," +
            "p.kr_productFamily," +
            "p.kr_productSubFamily," +
            "p.kr_rank, " +
            "taxCode," +
            "p.length," +
            " height," +
            "p.width," +
            " diameter," +
            "p.thickness," +
            " weight," +
            "p.chk_length," +
            "p.chk_height," +
            "p.chk_width," +
            "p.chk_diameter," +
            "p.chk_thickness," +
            "p.chk_weight," +
            "p.krTasa1," +
            "p.krTasa2," +
            "p.krTasa1Name," +
            "p.krTasa2Name," +
            "p.multiunit," +
            "p.codeBar," +
            "p.newFromDate," +
            "p.newToDate," +
            "p.canBeSold," +
            "p.usesBillingQuantity," +
            "p.multiple," +
            "p.sortingInt," +
            "p.costPlusPricePercentage," +
            "p.kr_productType," +
            "p.kr_unidPaquet," +
            "p.kr_isVarious," +
            "p.isService," +
            "p.workUnit "

    /**
     * Writes one batch of API products. Each element is decoded into a ProductPOJO for the flat
     * columns, while groupingCode, multiple and the nested descriptions, related, categories and
     * notes arrays are read from the raw JSON. All elements share one transaction, so a batch is
     * stored completely or not at all. If the connection is closed, the method returns without
     * writing or throwing.
     */
    fun syncTransaction(dataArray: JsonArray){
        db = AppDelegate.db!!
        // When the connection is closed the batch is dropped silently, and the caller cannot tell
        // this apart from a successful sync.
        if (db.isOpen) {
            // IMMEDIATE takes SQLite's write lock before the first statement, so no other writer
            // can slip between the delete and re-insert pairs below. The transaction is opened
            // with raw SQL, so it must also be closed with the raw COMMIT or ROLLBACK further down
            // rather than with SQLiteDatabase.endTransaction.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (jsonElement in dataArray) {
                // A new Gson is created for each element and also serves to decode the notes of
                // that same element further down.
                val gson = Gson()
                // Gson fills only the POJO's declared fields. The members read directly from
                // jsonElement below are handled separately because they need defaults or nested
                // processing.
                val pojo = gson.fromJson(jsonElement, ProductPOJO::class.java)
                //Llenamos el campo groupingCode en base al
                // campo group del API, sino tiene ese campo, LLENAMOS el campo con el CODE del producto
                var groupCode = jsonElement.asJsonObject["code"].asString
                // An element without a "code" member, or with a null one, fails at the read just
                // above and rolls back the whole batch. A group that is null or of length zero
                // counts as missing. For example, group "" with code "A1" stores groupingCode
                // "A1". Such a self-referencing row is treated as the parent by
                // findGroupedProducts and by the groupedView filter.
                if (jsonElement.asJsonObject.has("group") && jsonElement.asJsonObject["group"] != null && !jsonElement.asJsonObject["group"].isJsonNull && jsonElement.asJsonObject["group"].asString.length > 0) {
                    groupCode = jsonElement.asJsonObject["group"].asString
                }
                // Several POJO fields go to columns with other names: unitStock to unit,
                // recommendedRetailPrice to rrp, discount to dto, krPriceFactor to priceFactor,
                // unitBilling to unit2, and krAlternative2 and krAlternative3 to alternative2 and
                // alternative3. getValues maps them back the same way, so renaming either side
                // means changing both methods.
                val values = ContentValues()
                values.put("productGUID", pojo.productGUID)
                values.put("code", pojo.code)
                values.put("name", pojo.name)
                // The image column is emptied on every sync. Because replace writes a whole new
                // row, an image name stored earlier by setImage is lost until setImage runs again
                // for this product.
                values.put("image", "")
                values.put("description", pojo.description)
                values.put("manufacturerGUID", pojo.manufacturerGUID)
                // Only sortingInt is written. Columns that are never put here, such as sorting and
                // tax from allColumnsString, take the table defaults, because replace inserts a
                // fresh row in place of the old one.
                values.put("sortingInt", pojo.sortingInt)
                values.put("featured", pojo.featured)
                values.put("status", pojo.status)
                values.put("minUnitSale", pojo.minUnitSale)
                values.put("maxUnitSale", pojo.maxUnitSale)
                values.put("unit", pojo.unitStock)
                values.put("dateAvailable", pojo.dateAvailable)
                values.put("cost", pojo.cost)
                values.put("costPlusPricePercentage", pojo.costPlusPricePercentage)
                values.put("price", pojo.price)
                values.put("rrp", pojo.recommendedRetailPrice)
                values.put("dto", pojo.discount)
                values.put("priceFactor", pojo.krPriceFactor)
                values.put("unit2", pojo.unitBilling)
                values.put("alternative1", pojo.alternative1)
                values.put("alternative2", pojo.krAlternative2)
                values.put("alternative3", pojo.krAlternative3)
                values.put("groupingCode", groupCode)
                values.put("kr_productCategory", pojo.krCategoryCode)
                values.put("kr_productFamily", pojo.krFamilyCode)
                values.put("kr_productSubFamily", pojo.krSubFamilyCode)
                values.put("kr_rank", pojo.krRank)
                values.put("taxCode", pojo.taxCode)
                values.put("length", pojo.length)
                values.put("height", pojo.height)
                values.put("width", pojo.width)
                values.put("diameter", pojo.diameter)
                values.put("thickness", pojo.thickness)
                values.put("weight", pojo.weight)
                values.put("chk_length", pojo.chk_length)
                values.put("chk_height", pojo.chk_height)
                values.put("chk_width", pojo.chk_width)
                values.put("chk_diameter", pojo.chk_diameter)
                values.put("chk_thickness", pojo.chk_thickness)
                values.put("chk_weight", pojo.chk_weight)
                values.put("krTasa1", pojo.krTasa1)
                values.put("krTasa2", pojo.krTasa2)
                values.put("krTasa1Name", pojo.krTasa1Name)
                values.put("krTasa2Name", pojo.krTasa2Name)
                values.put("multiunit", pojo.multiunit)
                values.put("workUnit", pojo.workUnit)

                // Only a strictly positive multiple is kept. A missing, null, zero or negative
                // value stores 1.0, so "multiple": 6 stores 6.0 while "multiple": 0 or -2 stores
                // 1.0. A value that is not numeric throws in asDouble and rolls back the batch.
                if (jsonElement.asJsonObject.has("multiple") && !jsonElement.asJsonObject["multiple"].isJsonNull && jsonElement.asJsonObject["multiple"] != null && jsonElement.asJsonObject["multiple"].asDouble > 0) {
                    values.put("multiple", jsonElement.asJsonObject["multiple"].asDouble)
                } else {
                    values.put("multiple", 1.0)
                }
                values.put("codeBar", pojo.codeBar)
                values.put("newFromDate", pojo.newFromDate)
                values.put("newToDate", pojo.newToDate)
                values.put("canBeSold", pojo.canBeSold)
                values.put("kr_presentation", pojo.krPresentation)
                values.put("kr_productType", pojo.krType)
                values.put("kr_unidPaquet", pojo.krUnitPaq)
                values.put("kr_isVarious", pojo.krVarious)
                values.put("isService", pojo.service)

                // created and updated are copied from the API. dateModified on the next line is
                // instead the device's current time at sync, formatted by dateToString.
                values.put("created", pojo.created)
                values.put("updated", pojo.updated)
                values.put("dateModified", Date().dateToString())

                // Si el Guid no existe, lo crea, si existe lo sobreescribe.
                db.replace("Products", null, values)

                //Borramos la versiones actuales de las traducciones actuales de este producto en la db
                db.delete("ProductsTranslations", "productGUID=?", arrayOf<String>(pojo.productGUID))
                //Iteramos las descriptions del JSON para gaurdar uno a uno el registro de traduccion en la DB
                //Inluir las descripciones en los idiomas que vienen en la respuesta del API de repcamp. (Si es que viene o no valores)
                val descriptions = jsonElement.asJsonObject["descriptions"]
                // The delete just above runs even when "descriptions" is absent. So a language
                // that the API no longer sends loses its row, and a product with no descriptions
                // ends up with no translations. Each key of the object is stored as the language
                // code. Its value must itself be an object, or asJsonObject throws and rolls back
                // the batch.
                if (descriptions != null && !descriptions.isJsonNull && descriptions.isJsonObject) {
                    val languagesSet = descriptions.asJsonObject.keySet()
                    if (languagesSet != null) {
                        for (lang in languagesSet) {
                            val description = descriptions.asJsonObject[lang].asJsonObject
                            val translationValues = ContentValues()
                            translationValues.put("productGUID", pojo.productGUID)
                            translationValues.put("language", lang)
                            // A missing or null name, description or administrative member becomes
                            // an empty string. For example, {"en":{"name":"Bolt"}} gives one row
                            // with language "en", nameTranslation "Bolt" and two empty
                            // translations. The readers' ORDER BY treats an empty string like a
                            // missing translation and falls back to p.name.
                            translationValues.put("nameTranslation", if (description.asJsonObject.has("name") && !description.asJsonObject["name"].isJsonNull) description.asJsonObject["name"].asString else "")
                            translationValues.put("descriptionTranslation", if (description.asJsonObject.has("description") && !description.asJsonObject["description"].isJsonNull) description.asJsonObject["description"].asString else "")
                            translationValues.put("administrativeTranslation", if (description.asJsonObject.has("administrative") && !description.asJsonObject["administrative"].isJsonNull) description.asJsonObject["administrative"].asString else "")
                            translationValues.put("dateModified", Date().dateToString())
                            //Ahora guardamos el nuevo registro con su respectiva traducción.
                            db.replace("ProductsTranslations", null, translationValues)
                        }
                    }
                }
                //Borramos los productos relacionados para actualizarlos
                db.delete("RelatedTo", "entityGUID=? AND entity = ?", arrayOf<String?>(pojo.productGUID, RelatedEntity.toSQLite(Entity.product)))
                // The delete just above removes only the links this product owns, where it is
                // entityGUID with entity type product. Links that other products hold to it stay
                // in place. Each array item must be a JSON string GUID. If "related" is present
                // but is not an array, asJsonArray throws and rolls back the batch.
                val relatedProducts = jsonElement.asJsonObject["related"]
                // An empty or missing array leaves the product with no outgoing links, because the
                // delete has already run. Both sides of every link use the product entity type,
                // which is the pair findRelatedProducts and countRelatedProducts query.
                if (relatedProducts != null && !relatedProducts.isJsonNull && relatedProducts.asJsonArray.size() > 0) {
                    for (relatedID in relatedProducts.asJsonArray) {
                        val relatedValues = ContentValues()
                        relatedValues.put("entityGUID", pojo.productGUID)
                        relatedValues.put("entity", RelatedEntity.toSQLite(Entity.product))
                        relatedValues.put("relatedGUID", relatedID.asString)
                        relatedValues.put("relatedEntity", RelatedEntity.toSQLite(Entity.product))
                        relatedValues.put("assignedAt", Date().dateToString())
                        db.replace("RelatedTo", null, relatedValues)
                    }
                }


                //Se borran los registros previos de Categorias de la base de datos (y se actualizan con los del API)

                db.delete("ProductCategories", "productGUID=?", arrayOf(pojo.productGUID))
                // Same delete-then-reinsert pattern for category membership: each item is a
                // category GUID string. These ProductCategories rows are what the recursive
                // category filter in getProductsQuery joins through.
                val categories = jsonElement.asJsonObject["categories"]
                if (categories != null && !categories.isJsonNull && categories.asJsonArray.size() > 0) {
                    for (CategoryGUID in categories.asJsonArray) {
                        val relatedCategories = ContentValues()
                        relatedCategories.put("productGUID", pojo.productGUID)
                        relatedCategories.put("categoryGUID", CategoryGUID.asString)
                        relatedCategories.put("dateModified", Date().dateToString())
                        db.replace("ProductCategories", null, relatedCategories)
                    }
                }


                // Every synced product gets exactly one stock row, even when the quantities are
                // absent from the JSON. stock comes from quantityStock and stock2 from
                // quantityBilling. getValues later reads this row through StockRepository.find
                // when pullStock is true.
                val stock = ContentValues()
                stock.put("productGUID", pojo.productGUID)
                stock.put("stock", pojo.quantityStock)
                stock.put("stock2", pojo.quantityBilling)
                stock.put("syncAtDate", Date().dateToString())
                stock.put("dateModified", Date().dateToString())
                db.replace("Stocks", null, stock)

                // Only notes flagged as synchronized are deleted, so notes still marked with
                // another local flag survive the sync. The flag's integer is passed as text
                // because selection arguments are strings.
                db.delete("Notes", "relatedGUID=? AND relatedType=? AND localFlag=?", arrayOf(pojo.productGUID, NoteRelatedEntity.product.value, LocalFlag.synchronized.intValue.toString()))

                val notesWithoutID = jsonElement.asJsonObject["notes"]

                // Server notes are stored with the synchronized flag, so the next sync's delete
                // above removes and rewrites them. A "notes" value that is not an array throws and
                // rolls back the batch.
                if (notesWithoutID != null && !notesWithoutID.isJsonNull && notesWithoutID.asJsonArray.size() > 0) {
                    for (jsonNote in notesWithoutID.asJsonArray) {
                        val noteObj = gson.fromJson(jsonNote, NotePOJO::class.java)
                        // This values shadows the product's ContentValues of the same name. That
                        // is harmless here, because the product row has already been written.
                        val values = ContentValues()
                        values.put("noteGUID", noteObj.GUID)
                        values.put("code", noteObj.code)
                        values.put("relatedGUID", pojo.productGUID)
                        values.put("relatedType", NoteRelatedEntity.product.value)
                        values.put("header", noteObj.header)
                        values.put("content", noteObj.content)
                        values.put("created", noteObj.created)
                        values.put("alertOnOrder", noteObj.alertOnOrder)
                        values.put("alertOnWorkorder", noteObj.alertOnWorkorder)
                        values.put("localFlag", LocalFlag.synchronized.intValue)
                        values.put("ownerGUID", noteObj.ownerGUID)
                        values.put("ownerCode", noteObj.ownerCode)
                        values.put("ownerName", noteObj.ownerName)
                        values.put("private", noteObj.isPrivate)
                        values.put("updatedBy", noteObj.updatedBy)
                        values.put("updatedByName", noteObj.updatedByName)
                        values.put("updated", noteObj.updated)
                        db.replace("Notes", null, values)

                    }
                }
            }

            // Reached only after every element has been processed. Any exception thrown inside the
            // loop skips this line and goes to the catch.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // The ROLLBACK undoes every element of the batch, and the rethrow hands the
                // original exception to the caller. If the ROLLBACK statement itself throws, that
                // exception propagates instead.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Looks a product up by its exact GUID through findMethod, which returns null when there is no
     * match or the connection is closed.
     */
    fun findByProductGUID(id: String, languageCode: String? = null): Product? {
        return findMethod("p.productGUID", id,languageCode = languageCode)
    }

    /**
     * When several rows match after uppercasing, for example "ab-1" and "AB-1", only the first row
     * SQLite returns is used. The query has no ORDER BY, so which one that is is not fixed.
     */
    fun findByCode(code: String,languageCode: String? = null): Product? {
        // Case-insensitive match. The column and the argument are both uppercased, and only the
        // argument's ASCII letters are uppercased, independent of the device locale. SQLite's UPPER only
        // folds ASCII letters, so accented letters still have to match exactly. For example,
        // "ab-1" finds "AB-1".
        return findMethod("UPPER(p.code)", code.map { if (it in 'a'..'z') it.uppercaseChar() else it }.joinToString(""),languageCode = languageCode)
    }

    /**
     * Plain equality without UPPER, so a code is matched with its exact letter case as stored.
     */
    fun findByCodeExact(code: String,languageCode: String? = null): Product? {
        return findMethod("p.code", code,languageCode = languageCode)
    }

    /**
     * At most one product is returned even if several share a bar code. Without an ORDER BY, which
     * one comes back is up to SQLite.
     */
    fun findByBarCode(code: String,languageCode: String? = null): Product? {
        return findMethod("p.codeBar", code,languageCode = languageCode)
    }

    /**
     * The same single-row lookup as findByBarCode, done on the alternative1 column.
     */
    fun findByAlternativeCode1(code: String,languageCode: String? = null): Product? {
        return findMethod("p.alternative1", code,languageCode = languageCode)
    }

    /**
     * Reads the alternative2 column, which the sync fills from the POJO's krAlternative2.
     */
    fun findByAlternativeCode2(code: String,languageCode: String? = null): Product? {
        return findMethod("p.alternative2", code,languageCode = languageCode)
    }

    /**
     * Reads the alternative3 column, which the sync fills from the POJO's krAlternative3.
     */
    fun findByAlternativeCode3(code: String,languageCode: String? = null): Product? {
        return findMethod("p.alternative3", code,languageCode = languageCode)
    }

    /**
     * Shared single-product lookup. attribute is pasted into the SQL text as-is, so callers may
     * pass only fixed column expressions. value is bound to the ? placeholder. Unlike the list
     * methods, no brand, saleability, family or status filter applies, so any stored product can
     * be found. With the defaults, the result includes media, complementary media and stock, at
     * the cost of extra queries. Returns null when there is no row or the connection is closed.
     */
    private fun findMethod(attribute: String, value: String, pullNonComplementaryMedia: Boolean = true, pullComplementaryMedia: Boolean = true, pullStock: Boolean = true, languageCode: String?): Product? {
        var product: Product? = null
        var select: String = "SELECT "
        // The translation columns are listed before p.* under fixed aliases, so they can be read
        // by name no matter what columns Products has.
        select += if(languageCode != null) {
            " pt.nameTranslation AS nameTranslation, " +
            " pt.descriptionTranslation AS descriptionTranslation, " +
            " pt.administrativeTranslation AS administrativeTranslation, "
        } else{
            ""
        }
        select += " p.*  "
        var from = " FROM Products p "
        if(languageCode != null){
            // Lowercasing with Locale.ROOT makes "ES" become "es" on every device, whatever its
            // default locale. sqlEscapeString then wraps the value in single quotes and doubles
            // any quote inside it. The join is LEFT, so a product without a translation in that
            // language is still returned.
            val lang = languageCode.lowercase(Locale.ROOT)
            from += " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = "+DatabaseUtils.sqlEscapeString(lang)+" "
        }
        // 1=1 lets the attribute condition always start with AND. The attribute is the only filter
        // in this query.
        var where = " WHERE 1=1  AND $attribute = ? "
        val query = "$select $from $where"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = db.rawQuery(query, arrayOf(value))
            if (values.moveToFirst()) {
                // The default forView=false is correct here, since p.* exposes productGUID and not
                // _id.
                product = getValues(values, pullNonComplementaryMedia, pullComplementaryMedia, pullStock)
                // When the LEFT JOIN found no translation, or no language was requested, these
                // columns are NULL or absent, and the Product keeps its default translation
                // values.
                getString(values,"nameTranslation")?.let {
                    product.nameTranslation = it
                }
                getString(values,"descriptionTranslation")?.let {
                    product.descriptionTranslation = it
                }
                getString(values,"administrativeTranslation")?.let {
                    product.administrativeTranslation = it
                }
            }
            values.close()
        }
        return product
    }

    /**
     * Returns "" rather than null when no product has this exact code or the connection is closed,
     * so callers must treat "" as not found. If codes repeat, the first row SQLite returns wins.
     */
    fun getProductGUIDByCode(code: String): String {
        var ProductGUID = ""
        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT productGUID FROM Products WHERE code=?"
            val values = db.rawQuery(query, arrayOf(code))
            if (values.moveToFirst()) {
                getString(values,"productGUID")?.let {
                    ProductGUID = it
                }
            }
            values.close()
        }
        return ProductGUID
    }

    /**
     * Reverse of getProductGUIDByCode. It also returns "" when nothing matches, so an empty result
     * means either an unknown GUID or a closed connection.
     */
    fun getProductCodeByGUID(GUID: String): String {
        var productCode = ""
        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT code FROM Products WHERE productGUID=?"
            val values = db.rawQuery(query, arrayOf(GUID))
            if (values.moveToFirst()) {
                getString(values,"code")?.let {
                    productCode = it
                }
            }
            values.close()
        }

        return productCode
    }

    /**
     * Builds display strings of the form code, dash, name. For example, code "A1" and name "Bolt"
     * give "A1 - Bolt". With a language the translated name is used, and in SQLite || with NULL
     * yields NULL. So a product with no translation row produces a NULL codeName, even though the
     * ORDER BY falls back to p.name for it. The same brand, saleability and family filters as the
     * catalog lists apply, but there is no status filter.
     */
    fun getProductcodeList(languageCode: String? = null): ArrayList<String> {
        val productsArray = ArrayList<String>()
        db = AppDelegate.db!!
        val selectOne = "SELECT "
        val concatProductDesc =  "p.code ||' - '|| " + if (languageCode != null)"pt.nameTranslation" else "p.name"
        val selectTwo: String = concatProductDesc + " as codeName "
        // When brandsAllowed is non-empty, the INNER JOIN keeps only products whose manufacturer
        // code is in the list. Products with no matching Manufacturers row drop out as well. Each
        // code is escaped into the IN list, because nothing in this query is bound.
        val from =  if(UserSettings.brandsAllowed().isEmpty()) "  FROM Products p " else "  FROM Products p  INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID AND m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        val joinLang = if(languageCode != null ) " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = ${DatabaseUtils.sqlEscapeString(languageCode.lowercase(Locale.ROOT))} " else  ""
        // canBeSold = 1 is required unless the user setting shows non-saleable products. By SQL's
        // NULL rules, a product whose kr_productFamily is NULL fails NOT IN and is excluded
        // whenever the excluded-family list is non-empty.
        val where = " WHERE 1=1 " + (if(UserSettings.showNoSalable()) "" else " AND p.canBeSold = 1 " )+ (if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") " );
        // Sorts by sortingInt first. Ties are then sorted by the translated name, falling back to
        // p.name when the translation is missing or empty, so untranslated products sort among the
        // others by their base name.
        val orderBy = "ORDER BY p.sortingInt " + if(languageCode != null) " , CASE WHEN pt.nameTranslation == '' OR pt.nameTranslation IS NULL THEN p.name ELSE pt.nameTranslation END" else " , p.name" ;

        val query = selectOne + selectTwo + from + joinLang + where + orderBy

        if (db.isOpen) {
            // No arguments are bound, because every user value above has been escaped straight
            // into the SQL text.
            val values = db.rawQuery(query, null)
            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {

                    getString(values,"codeName")?.let {
                        productsArray.add(
                                it
                        )
                    }
                    values.moveToNext()
                }
            }
            values.close()
        }
        return productsArray
    }

    //Repo para obtener productos que pertenecen a una lista de repcamp.
    fun getProductsForRepGUID(repGUID:String,languageCode: String? = null):ArrayList<Product>{
        // Lists the products linked to repGUID in RepProducts. Only the saleability filter
        // applies, with no brand, family or status filter and no ORDER BY. getValues runs with no
        // media and no stock, so these products carry neither. A product linked more than once to
        // the same repGUID comes back once per link, because of the INNER JOIN.
        val products = ArrayList<Product>()
        db = AppDelegate.db!!
        var query = "SELECT "
        query += if(languageCode != null) {
            " pt.nameTranslation AS nameTranslation, " +
                    " pt.descriptionTranslation AS descriptionTranslation, " +
                    " pt.administrativeTranslation AS administrativeTranslation, "
        } else{
            ""
        }
        query += " p.*  ";
        var from = " FROM Products p INNER JOIN RepProducts rp ON p.productGUID = rp.productGUID "
        if(languageCode != null){
            val lang = languageCode.lowercase(Locale.ROOT)
            from += " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = "+DatabaseUtils.sqlEscapeString(lang)+" "
        }
        query += from;
        // Both branches open the WHERE with 1=1, so the repGUID clause appended next can always
        // begin with AND.
        query += if(UserSettings.showNoSalable()) " WHERE 1=1 " else " WHERE 1=1 " + " AND p.canBeSold = 1 ";
        query += " AND rp.repGUID=? ";

        if (db.isOpen) {
            val values = db.rawQuery(query, arrayOf(repGUID))

            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {

                    // The translation columns are read only when a language was requested, because
                    // otherwise the query does not select them.
                    val product = getValues(values, false, false,false)
                    if(languageCode != null) {
                        getString(values,"nameTranslation")?.let {
                            product.nameTranslation = it
                        }
                        getString(values,"descriptionTranslation")?.let {
                            product.descriptionTranslation = it
                        }
                        getString(values,"administrativeTranslation")?.let {
                            product.administrativeTranslation = it
                        }
                    }
                    products.add(product)

                    values.moveToNext()

                }
            }
            values.close()
        }

        return products

    }

    //Repo para obtener los productos de una lista de GUIDs.
    fun getProductsForRepIn(productGUIDS:ArrayList<String>,languageCode: String? = null):ArrayList<Product>{
        // Fetches products by GUID with no brand, saleability, family or status filter. The GUIDs
        // are escaped into an IN list rather than bound. There is no ORDER BY, so rows do not
        // follow the order of productGUIDS. An empty list gives "IN ()", which SQLite accepts and
        // which matches no rows, so the result is an empty list.
        val products = ArrayList<Product>()
        db = AppDelegate.db!!
        var query = "SELECT "
        query += if(languageCode != null) {
            " pt.nameTranslation AS nameTranslation, " +
            " pt.descriptionTranslation AS descriptionTranslation, " +
            " pt.administrativeTranslation AS administrativeTranslation, "
        } else{
            ""
        }
        query += " p.*  ";
        var from = " FROM Products p "
        // where is built before the language join is added to from. This is still correct, because
        // from is placed ahead of where when the two are joined below.
        val where = " WHERE p.productGUID IN ("+ productGUIDS.joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";

        if(languageCode != null){
            val lang = languageCode.lowercase(Locale.ROOT)
            from += " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = "+DatabaseUtils.sqlEscapeString(lang)+" "
        }
        query += from + where;

        if (db.isOpen) {
            val values = db.rawQuery(query, null)

            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {

                    val product = getValues(values, false, false,false)
                    if(languageCode != null) {
                        getString(values,"nameTranslation")?.let {
                            product.nameTranslation = it
                        }
                        getString(values,"descriptionTranslation")?.let {
                            product.descriptionTranslation = it
                        }
                        getString(values,"administrativeTranslation")?.let {
                            product.administrativeTranslation = it
                        }
                    }
                    products.add(product)

                    values.moveToNext()

                }
            }
            values.close()
        }

        return products

    }

    /**
     * Lists the members of a group by groupingCode, with brand, saleability and family filters.
     * The parent is the product whose code equals its groupingCode. excludeParent drops it, and
     * when it is kept the ORDER BY puts it first. For example, with group "A1" holding A1, A1-R
     * and A1-B, the default returns A1-R and A1-B, while false returns A1 followed by the others.
     * Each row loads its main media and stock but not complementary media.
     */
    fun findGroupedProducts(groupingCode: String, excludeParent:Boolean = true, languageCode: String? = null):ArrayList<Product>{
        val products = ArrayList<Product>()
        db = AppDelegate.db!!
        var select = "SELECT ";
        select += if(languageCode != null) {
                " pt.nameTranslation AS nameTranslation, " +
                " pt.descriptionTranslation AS descriptionTranslation, " +
                " pt.administrativeTranslation AS administrativeTranslation, "
            } else{
                ""
            }
        select += " p.*  ";
        // Same brand restriction as the other list queries: the INNER JOIN drops products outside
        // brandsAllowed, and also those with no Manufacturers row.
        var from = if(UserSettings.brandsAllowed().isEmpty()) " FROM Products p " else " FROM Products p  INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID AND m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        if(languageCode != null){
            val lang = languageCode.lowercase(Locale.ROOT)
            from += " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = "+DatabaseUtils.sqlEscapeString(lang)+" "
        }

        var where = " WHERE 1=1 "
        where += " AND p.groupingCode = ? ";
        where += if(excludeParent) " AND p.code <> p.groupingCode " else "";
        where += if(UserSettings.showNoSalable()) "" else " AND p.canBeSold = 1 "
        where += if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        //Nos interesa que el producto padre salga arriba
        var orderBy = " ORDER BY CASE WHEN p.code = p.groupingCode THEN 0 ELSE 1 END, p.sortingInt "+if(languageCode != null) " , CASE WHEN pt.nameTranslation == '' OR pt.nameTranslation IS NULL THEN p.name ELSE pt.nameTranslation END" else " , p.name";

        val query = select + from + where + orderBy
        if (db.isOpen) {
            // The single ? is groupingCode. excludeParent needs no argument, because it compares
            // two columns of the same row.
            val values = db.rawQuery(query, arrayOf(groupingCode))
            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {
                    val product =getValues(values, true, false, true)
                    if(languageCode != null) {
                        getString(values,"nameTranslation")?.let {
                            product.nameTranslation = it
                        }
                        getString(values,"descriptionTranslation")?.let {
                            product.descriptionTranslation = it
                        }
                        getString(values,"administrativeTranslation")?.let {
                            product.administrativeTranslation = it
                        }
                    }
                    products.add(product)
                    values.moveToNext()

                }
            }
            values.close()
        }

        return products
    }

    /**
     * Counts exactly the rows findGroupedProducts would return for the same arguments and
     * settings. It applies the same brand, groupingCode, excludeParent, saleability and family
     * conditions, but without the translation join, which cannot change the count. Returns 0 when
     * the connection is closed.
     */
    fun countGroupedProducts(groupingCode: String, excludeParent:Boolean = true):Int {
        var total = 0;

        var query = "SELECT COUNT(*) AS number FROM Products p "
        // Without brands the WHERE starts with 1=1. With brands it starts with the m.code
        // condition, written in the WHERE rather than in the ON clause, which gives the same rows
        // for an INNER JOIN. In both cases the conditions appended after this can begin with AND.
        query +=if(UserSettings.brandsAllowed().isEmpty()) " WHERE 1=1 " else " INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID WHERE m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        query += " AND p.groupingCode = ? ";
        query += if(excludeParent) " AND p.code <> p.groupingCode " else "";
        query += if(UserSettings.showNoSalable()) "" else " AND p.canBeSold = 1 "
        query += if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = db.rawQuery(query, arrayOf(groupingCode))
            if (values.moveToFirst()) {
                // COUNT(*) always yields exactly one row, so moveToFirst succeeds whenever the
                // query runs.
                getInt(values,"number")?.let {
                    //Si se trae el number de numero a la variable total
                    total = it
                }
                values.close()
            }
        }

        return total
    }

    /**
     * Returns the products this product links to in RelatedTo, with brand, saleability and family
     * filters. Only outgoing links count: if B lists A but A does not list B, A's result omits B.
     * Each row loads its main media and stock. The order follows sortingInt, then the translated
     * name or p.name.
     */
    fun findRelatedProducts(productGUID: String,languageCode: String? = null): ArrayList<Product> {
        var query: String="SELECT ";
        query += if(languageCode != null) {
            " pt.nameTranslation AS nameTranslation, " +
                    " pt.descriptionTranslation AS descriptionTranslation, " +
                    " pt.administrativeTranslation AS administrativeTranslation, "
        } else{
            ""
        }
        query += " p.*  ";
        var from: String = if(UserSettings.brandsAllowed().isEmpty()) " FROM Products p " else " FROM Products p  INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID AND m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        if(languageCode != null){
            val lang = languageCode.lowercase(Locale.ROOT)
            from += " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = "+DatabaseUtils.sqlEscapeString(lang)+" "
        }
        var where = " WHERE 1=1 ";
        where += " AND p.productGUID IN(SELECT relatedGUID FROM RelatedTo WHERE entityGUID=? AND entity=?) ";
        where += if(UserSettings.showNoSalable()) "" else " AND p.canBeSold = 1 "
        where += if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") "
        val orderBy = "ORDER BY p.sortingInt "+ if(languageCode != null)" , CASE WHEN pt.nameTranslation == '' OR pt.nameTranslation IS NULL THEN p.name ELSE pt.nameTranslation END" else " , p.name";

        query += from  + where + orderBy

        var relatedProducts = ArrayList<Product>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            // The two arguments fill the subquery's entityGUID and entity placeholders, in that
            // order. The entity value must match the one syncTransaction wrote for product links.
            val values = db.rawQuery(query, arrayOf(productGUID, RelatedEntity.toSQLite(Entity.product)))
            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {
                    val product= getValues(values, true, false, true)
                    if(languageCode != null) {
                        getString(values,"nameTranslation")?.let {
                            product.nameTranslation = it
                        }
                        getString(values,"descriptionTranslation")?.let {
                            product.descriptionTranslation = it
                        }
                        getString(values,"administrativeTranslation")?.let {
                            product.administrativeTranslation = it
                        }
                    }
                    relatedProducts.add(product)
                    values.moveToNext()

                }
            }
            values.close()
        }

        return relatedProducts
    }

    /**
     * Mirrors findRelatedProducts' conditions without the translation join, so the count matches
     * that list's size under the same settings. Returns 0 when the connection is closed.
     */
    fun countRelatedProducts(productGUID: String):Int{
        var total: Int = 0;
        var query: String="SELECT COUNT(*) AS number FROM Products p ";
        query +=if(UserSettings.brandsAllowed().isEmpty()) " WHERE 1=1 " else " INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID WHERE m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        query += " AND p.productGUID IN(SELECT relatedGUID FROM RelatedTo WHERE entityGUID=? AND entity=?) ";
        query += if(UserSettings.showNoSalable()) "" else " AND p.canBeSold = 1 ";
        query += if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = db.rawQuery(query, arrayOf(productGUID, RelatedEntity.toSQLite(Entity.product)))
            if (values.moveToFirst()) {
                getInt(values,"number")?.let {
                    //Si se trae el number de numero a la variable total
                    total = it
                }
                values.close()
            }
        }
        return total;

    }


    /**
     * fileName serves both as the product GUID to update and as the base of the stored name. For
     * example, fileName "G1" with ext "jpg" stores "G1.jpg" on the product whose GUID is "G1". If
     * no product has that GUID, nothing is updated and no error is raised. The next sync resets
     * image to "".
     */
    fun setImage(fileName: String, ext: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("image", "$fileName.$ext")
            values.put("dateModified", Date().dateToString())
            db.update("Products", values, "productGUID=?", arrayOf(fileName))
        }
    }

    /**
     * Counts the catalog under the brand, saleability and family settings. It has no status = 1
     * condition, so it can be larger than the number of rows getProductsQuery returns with no
     * other filters. Returns 0 when the connection is closed.
     */
    fun count():Int {
        var total: Int = 0;
        var query: String="SELECT COUNT(*) AS num FROM Products p ";
        query +=if(UserSettings.brandsAllowed().isEmpty()) " WHERE 1=1 " else " INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID WHERE m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        query += if(UserSettings.showNoSalable()) "" else " AND p.canBeSold = 1 ";
        query += if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = db.rawQuery(query, null)
            if (values.moveToFirst()) {
                getInt(values,"num")?.let {
                    //Si se trae el number de numero a la variable total
                    total = it
                }
                values.close()
            }
        }
        return total;
    }

    /**
     * Returns an open cursor already positioned on its first row, or null when nothing matched or
     * the connection is closed. An empty cursor is closed here, but a returned cursor is owned by
     * the caller, who must close it. Its rows use the _id alias, so they are mapped with forView
     * or asView set to true.
     */
    fun search(searchClause: ProductSearchClause): Cursor? {

        val query = getProductsQuery(searchClause)

        db = AppDelegate.db!!
        return when {
            db.isOpen -> {
                val cursor = db.rawQuery(query, null)
                // Si tiene contenido mandar Cursor
                return when {
                    // The inner return leaves search directly. When the cursor has rows it is
                    // handed back still positioned on the first one.
                    cursor.moveToFirst() -> cursor
                    else -> {
                        cursor.close()
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Runs the same query as search and materializes every row. With pullAllInfo, each row gets
     * main media and stock, and extra lookups run per row. Without it, only GUID, code and name
     * are filled. The cursor is closed before returning. Returns an empty list when the connection
     * is closed or nothing matches.
     */
    fun searchAsArray(searchClause: ProductSearchClause,pullAllInfo:Boolean):ArrayList<Product>{

        val productsArray = ArrayList<Product>()

        val query = getProductsQuery(searchClause)

        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = db.rawQuery(query, null)
            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {

                    // forView and asView must be true here, because allColumnsString exposes the
                    // GUID only as _id.
                    val product = if (pullAllInfo) getValues(values, true, false,true, forView = true) else getValuesShort(values,true);
                    getString(values,"nameTranslation")?.let {
                       product.nameTranslation = it
                    }
                    getString(values,"descriptionTranslation")?.let {
                        product.descriptionTranslation = it
                    }
                    getString(values,"administrativeTranslation")?.let {
                        product.administrativeTranslation = it
                    }

                    productsArray.add(product)

                    values.moveToNext()

                }
            }
            values.close()
        }
        return productsArray;
    }

    /**
     * Reuses the search query but keeps only code and name for each row. Nothing else is read and
     * no extra queries run.
     */
    fun searchAsArrayForLinesOfInterest(searchClause: ProductSearchClause):ArrayList<LinesOfInterestItem>{

        val linesOfInterestItems = ArrayList<LinesOfInterestItem>()

        val query = getProductsQuery(searchClause)

        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = db.rawQuery(query, null)
            if (values.moveToFirst()) {
                while (!(values.isAfterLast)) {

                    val product = getValuesForLinesOfInterest(values)

                    linesOfInterestItems.add(product)

                    values.moveToNext()

                }
            }
            values.close()
        }
        return linesOfInterestItems;
    }

    /**
     * Builds the main catalog search. The text is the optional WITH clause, then SELECT DISTINCT,
     * then FROM with joins, then WHERE, then ORDER BY. Only products with status 1 are returned.
     * DISTINCT collapses the duplicates that the ProductCategories and delivery-note joins produce
     * when one product matches several rows. Every user-supplied value is escaped straight into
     * the text, so callers run it with no bound arguments.
     */
    private fun getProductsQuery(searchClause: ProductSearchClause): String {
        var withClause = ""
        // With a language, the three translation aliases come before the fixed column list.
        // Without one, those columns are not selected at all.
        val select = searchClause.language?.let {
            "SELECT DISTINCT  " +
                    " pt.nameTranslation as nameTranslation, " +
                    " pt.descriptionTranslation as descriptionTranslation, " +
                    " pt.administrativeTranslation as administrativeTranslation,   " +
                    " $allColumnsString " +
                    ""
        }
                ?: "SELECT DISTINCT   $allColumnsString "
        // The WHERE always opens with the status condition. Every clause appended later must
        // therefore start with AND, and the ones below do.
        var where = if (UserSettings.showNoSalable()) {
            "WHERE p.status=1 "
        } else {
            "WHERE p.status=1 " + " AND p.canBeSold = 1 "
        }
        where += if (UserSettings.catalogExcludedFamilies().isEmpty()) {
            ""
        } else {
            " AND p.kr_productFamily NOT IN (" + UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } + ") "
        }

        // Manufacturers is joined when brandsAllowed is non-empty or a brand is chosen, and the
        // matching conditions go into the WHERE. For example, allowed ["X","Y"] and a chosen brand
        // with GUID g add m.code IN ('X','Y') AND m.manufacturerGUID = 'g'. A chosen brand outside
        // the allowed codes therefore yields no rows.
        var from = if (UserSettings.brandsAllowed().isEmpty() && searchClause.brand == null) {
            "FROM Products p "
        } else {
            "FROM Products p  INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID  "
        }
        where += if (UserSettings.brandsAllowed().isEmpty() && searchClause.brand == null) {
            ""
        } else {
            (if (UserSettings.brandsAllowed().isEmpty()) {
                ""
            } else {
                " AND m.code IN (" + UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } + ") "
            }) + (if (searchClause.brand != null) {
                " AND m.manufacturerGUID = " + DatabaseUtils.sqlEscapeString(searchClause.brand!!.manufacturerGUID) + " "
            } else {
                ""
            })
        }
        from += searchClause.language?.let {
            " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = ${DatabaseUtils.sqlEscapeString(it.lowercase(Locale.ROOT))} " +
                    ""
        }
                ?: ""

        // featured is compared against the text literal '1', not the number 1.
        if (searchClause.isFeatured) {
            where += "AND p.featured = '1' "
        }
        // The recursive CTE starts from the chosen category and keeps adding each category whose
        // parent is already in the set. So products in any descendant category match, not only
        // direct members. For example, with A above B above C, choosing A gives {A, B, C}, and a
        // product linked only to C is found. UNION ALL keeps no visited set, so parent links must
        // not form a cycle.
        if (searchClause.category != null) {
            withClause += "WITH RECURSIVE under_category ( categoryGUID ) AS ( "
            withClause += "SELECT c.categoryGUID FROM Categories c "
            // The category is escaped in its toString form, so that string must be the
            // categoryGUID stored in Categories.
            withClause += "WHERE categoryGUID = " + DatabaseUtils.sqlEscapeString(searchClause.category.toString()) + " "
            withClause += "UNION ALL "
            withClause += "SELECT Categories.categoryGUID "
            withClause += "FROM Categories JOIN under_category ON Categories.parent = under_category.categoryGUID "
            withClause += ") " //Terminar el statement WITH RECURSIVE
            // This INNER JOIN drops products that have no category rows. A product in several
            // matched categories yields several rows, which DISTINCT merges.
            from += " INNER JOIN ProductCategories pc ON p.productGUID=pc.productGUID "
            where += " AND EXISTS (SELECT * FROM under_category cat WHERE pc.categoryGUID=cat.categoryGUID) "
        }

        // The search text is passed through DBUtils.normalizeAccents once, and the same result is
        // matched against each column with DBUtils.noAccentGLOB. The alternatives are ORed inside
        // one parenthesised group so that the group is ANDed with the earlier filters. The
        // translated name is added only when a language was given, because pt exists only then.
        if (searchClause.searchText != null) {
            val searchText = DBUtils.normalizeAccents(searchClause.searchText!!);
            where += "AND ("
            where += DBUtils.noAccentGLOB("p.code", searchText)
            where += " OR "+DBUtils.noAccentGLOB("p.alternative1", searchText)
            where += " OR "+DBUtils.noAccentGLOB("p.alternative2", searchText)
            where += " OR "+DBUtils.noAccentGLOB("p.alternative3", searchText)
            where += " OR "+DBUtils.noAccentGLOB("p.codeBar", searchText)
            where += " OR "+DBUtils.noAccentGLOB("p.name", searchText)
            where += if(searchClause.language != null) (" OR "+DBUtils.noAccentGLOB("pt.nameTranslation", searchText)) + " " else ""
            where += ") "

        }

        // isDueForDelivery takes effect only together with the customer filter and a customer. It
        // matches products with a pending entry keyed on the customer's code and the product's
        // code. Otherwise the customer filter alone joins delivery-note lines on product code and
        // customer GUID. Those lines can repeat, so DISTINCT is needed there.
        if (searchClause.isDueForDelivery && searchClause.isCustomerFilter && searchClause.customer != null) {
            where += "AND EXISTS (SELECT 1 FROM KR_MatPendEnt pend WHERE pend.customerErpId=${DatabaseUtils.sqlEscapeString(searchClause.customer!!.code)} AND pend.productErpId=p.code) "
        } else {
            if (searchClause.isCustomerFilter && searchClause.customer != null) {
                from += " INNER JOIN SalesDocumentDeliveryNotesLines as L ON p.code=L.productCode "
                where += " AND L.customerGUID = " + DatabaseUtils.sqlEscapeString(searchClause.customer!!.GUID) + " "
            }
        }

        // The entity string is put into the SQL without escaping. It comes from Entity.product,
        // not from user input.
        if (searchClause.isFavourites) {
            val fav = Entity.product.stringValue
            where += "AND EXISTS (SELECT 1 FROM Favourites f WHERE f.entityGUID=p.productGUID AND entity='$fav') "
        }
        // The current date string must be strictly after newFromDate and strictly before
        // newToDate. The comparison is between strings, so a product whose start equals the
        // current string exactly is not yet new.
        if (searchClause.isNew) {
            val date = Date().dateToString()
            where += "AND ('$date' > p.newFromDate AND '$date' < p.newToDate) "
        }

        // Keeps only products with a line in the current order whose ID isInCart supplies. The ID
        // is escaped into the SQL.
        if (searchClause.isInCart.isActive()) {
            where += "AND EXISTS (SELECT 1 FROM OrderLines ol WHERE ol.orderInternalID=${DatabaseUtils.sqlEscapeString(searchClause.isInCart.currentOrderId)} AND p.productGUID = ol.productGUID) "
        }

        where += if (searchClause.groupedView) " AND p.code = p.groupingCode " else ""

        // The groupedView clause just above keeps only group parents, rows whose code equals their
        // groupingCode, so each group appears once. Ordering then follows sortingInt, and after
        // that the translated name with a fallback to p.name.
        val orderBy = "ORDER BY p.sortingInt " + (searchClause.language?.let {
            " , CASE WHEN pt.nameTranslation == '' OR pt.nameTranslation IS NULL THEN p.name ELSE pt.nameTranslation END" +
                    ""
        }
                ?: " , p.name")
        // withClause is empty unless a category was chosen. It has to come first, because SQLite
        // requires the WITH RECURSIVE clause to precede the SELECT that uses under_category.
        return withClause + select + from + where + orderBy
    }

    /**
     * A lighter search than getProductsQuery. It has no status filter and no category, favourite,
     * new, cart or customer filters. The text is matched only against code, name and the
     * translated name, and the brand, saleability and family settings still apply. It returns an
     * open cursor on its first row, or null when nothing matched or the connection is closed. The
     * caller must close a returned cursor.
     */
    fun searchView(searchClause: ProductSearchClause): Cursor? {

        var select:String = "SELECT "
        select += searchClause.language?.let { language ->
            " pt.nameTranslation AS nameTranslation, " +
                    " pt.descriptionTranslation AS descriptionTranslation, " +
                    " pt.administrativeTranslation AS administrativeTranslation, "
        }?: ""
        select += " $allColumnsString "
        val from: String = if(UserSettings.brandsAllowed().isEmpty()) " FROM Products p " else " FROM Products p  INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID AND m.code IN ("+ UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        // The language join is kept separate from from and placed after it, so it follows any
        // Manufacturers join.
        var join = searchClause.language?.let {lang ->
            " LEFT JOIN VSearchProductsTranslations pt ON pt.productGUID = p.productGUID AND pt.language = ${DatabaseUtils.sqlEscapeString(lang.lowercase(Locale.ROOT))} "
        }?:""
        var where = if(UserSettings.showNoSalable()) " WHERE 1=1 " else " WHERE 1=1 " + " AND p.canBeSold = 1 ";
        where += if(UserSettings.catalogExcludedFamilies().isEmpty()) "" else " AND p.kr_productFamily NOT IN ("+ UserSettings.catalogExcludedFamilies().joinToString(",") { DatabaseUtils.sqlEscapeString(it) } +") ";
        if (searchClause.searchText != null) {
            val searchText = DBUtils.normalizeAccents(searchClause.searchText!!);
            where+= "AND ("
            where += DBUtils.noAccentGLOB("p.code", searchText)
            where += if(searchClause.language != null) " OR "+DBUtils.noAccentGLOB("pt.nameTranslation", searchText) + " " else ""
            where +=  " OR "+DBUtils.noAccentGLOB("p.name", searchText)
            where+= ") "
        }

        val orderBy = "ORDER BY p.sortingInt "+ if(searchClause.language != null) " , CASE WHEN pt.nameTranslation == '' OR pt.nameTranslation IS NULL THEN p.name ELSE pt.nameTranslation END" else " , p.name";

        val query = select + from + join + where + orderBy

        db = AppDelegate.db!!
        return if (db.isOpen) {
            val values = db.rawQuery(query, null)
            if (values.moveToFirst()) {
                values
            } else {
                values.close()
                null
            }
        } else {
            null
        }
    }

    /**
     * Maps every row of a cursor from search or searchView, using forView=true to read _id, with
     * no media or stock. moveToFirst rewinds the cursor even if the caller has already advanced
     * it. The cursor is closed only when it had at least one row. If the connection is closed, the
     * cursor is neither read nor closed, and the result is empty.
     */
    fun getArrayFromCursor(cursor: Cursor): ArrayList<Product> {
        val productsArray = ArrayList<Product>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            if (cursor.moveToFirst()) {
                while (!(cursor.isAfterLast)) {

                    val product = getValues(cursor, false, false,false, true)

                    productsArray.add(product)

                    cursor.moveToNext()

                }

                cursor.close()
            }

        }
        return productsArray
    }

    /**
     * Maps the current cursor row into a new Product without moving the cursor. Every column is
     * read through ?.let, so a NULL or absent value leaves the Product's default in place.
     * Category, family and subfamily codes also trigger one AuxsRepository.find each, and the
     * media, stock and presentation steps add further queries per row. That makes the method
     * costly inside list loops.
     */
    fun getValues(register: Cursor, pullNonComplementaryMedia: Boolean, pullComplementaryMedia: Boolean, pullStock: Boolean, forView:Boolean= false): Product {
        val product = Product()
        // forView selects _id for cursors built on allColumnsString and productGUID for queries
        // that select p.*.
        getString(register,if (forView) "_id" else"productGUID")?.let {
            product.productGUID = it
        }

        getString(register,"code")?.let {
            product.code = it
        }

        getString(register,"name")?.let {
            product.name = it
        }

        getString(register,"description")?.let {
            product.description = it
        }


        getString(register,"manufacturerGUID")?.let {
            product.manufacturerGUID = it
        }

        getInt(register,"featured")?.let {
            product.featured = it
        }

        getInt(register,"status")?.let {
            product.status = it
        }


        getString(register,"taxCode")?.let {
            product.taxCode = it
        }

        getDouble(register,"minUnitSale")?.let {
            product.minUnitSale = it
        }

        getDouble(register,"maxUnitSale")?.let {
            product.maxUnitSale = it
        }

        // Dates are parsed with the RFC3339 format. A stored value that does not parse gives null
        // and leaves the Product's default date.
        getDate(register,"dateAvailable", DateFormat.RFC3339Format)?.let {
            product.dateAvailable = it
        }

        getDouble(register,"price")?.let {
            product.price = it
        }

        getDouble(register,"rrp")?.let {
            product.recommendedRetailPrice = it
        }

        getDouble(register,"dto")?.let {
            product.discount = it
        }

        getDouble(register,"multiple")?.let {
            product.multiple = it
        }

        // These reverse the renames made in syncTransaction: unit goes back to unitStock and unit2
        // to unitBilling.
        getString(register,"unit")?.let {
            product.unitStock = it
        }

        getString(register,"unit2")?.let {
            product.unitBilling = it
        }

        getDouble(register,"cost")?.let {
            product.cost = it
        }

        getDouble(register,"costPlusPricePercentage")?.let {
            product.costPlusPricePercentage = it
        }

        getString(register,"kr_presentation")?.let {
            product.krPresentation = it
        }

        getDouble(register,"priceFactor")?.let {
            product.krPriceFactor = it
        }

        getString(register,"alternative1")?.let {
            product.alternative1 = it
        }

        getString(register,"alternative2")?.let {
            product.krAlternative2 = it
        }

        getString(register,"alternative3")?.let {
            product.krAlternative3 = it
        }

        getString(register,"groupingCode")?.let {
            product.groupingCode = it
        }

        getString(register,"kr_productCategory")?.let {
            product.krCategoryCode = it
        }

        getString(register,"kr_productFamily")?.let {
            product.krFamilyCode = it
        }

        getString(register,"kr_productSubFamily")?.let {
            product.krSubFamilyCode = it
        }

        // The raw codes have already been copied above. These lookups add the matching aux record
        // only when one exists, so an unknown code leaves krCategory, krFamily or krSubFamily at
        // its default.
        getString(register,"kr_productCategory")?.let {
            val kr_productCategory = AuxsRepository.find("kr", "categorias_producto", it)
            if (kr_productCategory != null) {
                product.krCategory = kr_productCategory
            }
        }

        getString(register,"kr_productFamily")?.let {
            val kr_productFamily = AuxsRepository.find("kr", "familias", it)
            if (kr_productFamily != null) {
                product.krFamily = kr_productFamily
            }
        }

        getString(register,"kr_productSubFamily")?.let {
            val kr_productSubFamily = AuxsRepository.find("kr", "subfamilias", it)
            if (kr_productSubFamily != null) {
                product.krSubFamily = kr_productSubFamily
            }
        }
        //Campos del Producto (KR)
        getString(register,"kr_rank")?.let {
            product.krRank = it
        }

        getString(register,"kr_productType")?.let {
            product.krType = it
        }

        // kr_unidPaquet is read as a double, matching how the sync stores krUnitPaq.
        getDouble(register,"kr_unidPaquet")?.let {
            product.krUnitPaq = it
        }

        getInt(register,"kr_isVarious")?.let {
            product.krVarious = it
        }

        getDouble(register,"krTasa1")?.let {
            product.krTasa1 = it
        }

        getDouble(register,"krTasa2")?.let {
            product.krTasa2 = it
        }

        getString(register,"krTasa1Name")?.let {
            product.krTasa1Name = it
        }
        getString(register,"krTasa2Name")?.let {
            product.krTasa2Name = it
        }

        getDouble(register,"length")?.let {
            product.length = it
        }

        getDouble(register,"height")?.let {
            product.height = it
        }

        getDouble(register,"width")?.let {
            product.width = it
        }

        getDouble(register,"diameter")?.let {
            product.diameter = it
        }

        getDouble(register,"thickness")?.let {
            product.thickness = it
        }

        getDouble(register,"weight")?.let {
            product.weight = it
        }

        getInt(register,"chk_length")?.let {
            product.chk_length = it
        }

        getInt(register,"chk_height")?.let {
            product.chk_height = it
        }

        getInt(register,"chk_width")?.let {
            product.chk_width = it
        }

        getInt(register,"chk_diameter")?.let {
            product.chk_diameter = it
        }

        getInt(register,"chk_thickness")?.let {
            product.chk_thickness = it
        }

        getInt(register,"chk_weight")?.let {
            product.chk_weight = it
        }

        getInt(register,"multiunit")?.let {
            product.multiunit = it
        }

        // The stored text is turned back into the enum by ProductWorkUnit.getValue.
        getString(register,"workUnit")?.let {
            product.workUnit = ProductWorkUnit.getValue(it)
        }

        getString(register,"codeBar")?.let {
            product.codeBar = it
        }

        getDate(register,"newFromDate", DateFormat.RFC3339Format)?.let {
            product.newFromDate = it
        }

        getDate(register,"newToDate", DateFormat.RFC3339Format)?.let {
            product.newToDate = it
        }
        // canBeSold is read as an integer. The list queries compare this same column against 1
        // when they filter.
        getInt(register,"canBeSold")?.let {
            product.canBeSold = it
        }
        getInt(register,"isService")?.let {
            product.service = it
        }
        getDate(register,"created", DateFormat.RFC3339Format)?.let {
            product.created = it
        }

        getDate(register,"updated", DateFormat.RFC3339Format)?.let {
            product.updated = it
        }
        getDate(register,"dateModified", DateFormat.RFC3339Format)?.let {
            product.dateModified = it
        }

        // Last argument 0 asks MediaRepository for the main media list. When that list is
        // non-empty its first item becomes productImage, and otherwise productImage keeps its
        // default.
        if (pullNonComplementaryMedia) {
            // AQUI LA IDEA ES TRAER LA IMAGEN O IMAGENES ASOCIADAS
            product.media = MediaRepository.findMediaForItem("",
                Entity.product,
                product.productGUID,
                0)
            if (product.media.size > 0){
                product.productImage = product.media.first()
            }

        }
        // Last argument 1 asks for the complementary media list instead. No single image is picked
        // from it.
        if (pullComplementaryMedia) {
            product.complementaryMedia = MediaRepository.findMediaForItem("",
                Entity.product,
                product.productGUID,
                1)

        }
        if (pullStock) {
            // Reads the stock row that syncTransaction writes for each product. When none exists,
            // productStock keeps its default.
            val stock = StockRepository.find(product.productGUID)
            if (stock != null){
                product.productStock = stock
            }
        }
        //Verificamos si tenemos que poner la primera presentación
        if(UserSettings.shouldSelectFirstPresentation()){
            // Runs last, so when the setting is on, the first presentation's bar code, minimum
            // sale, multiple, dimensions and stock unit replace the values read from the row
            // above. When no presentation is found, the row's own values stay.
            val firstPresentation = KRPresentationsRepository.findFirstPresentationValues(product.code);
            firstPresentation?.let {
                product.codeBar = firstPresentation.codeBar
                product.minUnitSale = firstPresentation.minUnitSale
                product.multiple = firstPresentation.multiple
                product.length = firstPresentation.length
                product.height = firstPresentation.heigth
                product.width = firstPresentation.width
                product.diameter = firstPresentation.diameter
                product.thickness = firstPresentation.thickness
                product.weight = firstPresentation.weight
                product.unitStock = firstPresentation.unitStock
            }

        }

        return product
    }

    /**
     * Missing code or name becomes "", so a line item never holds nulls.
     */
    private fun getValuesForLinesOfInterest(register: Cursor):LinesOfInterestItem{
        return LinesOfInterestItem(
            getString(register,"code")?: "",
            getString(register,"name")?: "",
        )
    }

    /**
     * Fills only GUID, code and name and runs no extra queries, so it is much cheaper than
     * getValues for long lists. asView plays the same role as forView, choosing _id or
     * productGUID.
     */
    fun getValuesShort(register: Cursor, asView:Boolean): Product {
        val product = Product()
        getString(register,if (asView) "_id" else"productGUID")?.let {
            product.productGUID = it
        }
        getString(register,"code")?.let {
            product.code = it
        }
        getString(register,"name")?.let {
            product.name = it
        }
        return product
    }
}
