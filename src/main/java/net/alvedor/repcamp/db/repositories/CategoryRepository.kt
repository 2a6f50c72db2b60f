/*
 * Keeps the local SQLite category tree in step with server data and reads it back as Category
 * objects. syncTransaction upserts categories and their per-language names inside one transaction.
 * The find, get and getChilds queries optionally join a language's name from
 * VSearchCategoriesTranslations and map rows through getValues or getValuesQueryRecursive.
 * categoriesMaintenance rebuilds the CategoriesPath table from the parent links. Each query and
 * write method first reloads the shared db field from AppDelegate.db; when that database is
 * closed, reads return null or an empty list and writes return without doing anything.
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
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.domain.company.CategoryPOJO
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object CategoryRepository {

    /**
     * Shared handle, reassigned from AppDelegate.db at the start of each query or write; the !!
     * there throws if AppDelegate holds no database.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Expects each array element to be a JSON object shaped like CategoryPOJO, optionally with a
     * "descriptions" object keyed by language code whose values hold a "name". Any exception in
     * the loop, including an element that is not an object, rolls back the whole batch and is
     * rethrown, so a failing element leaves none of the batch stored.
     */
    fun syncTransaction(dataArray: JsonArray) {

        this.db = AppDelegate.db!!
        if (!this.db.isOpen) {
            return
        }

        // IMMEDIATE takes the write lock at once; because the transaction is driven with raw SQL,
        // COMMIT runs only if the loop finishes without throwing.
        this.db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {

        for (categoryObj in dataArray) {

            val category = Gson().fromJson(categoryObj, CategoryPOJO::class.java)

            val cv = ContentValues()
            cv.put("categoryGUID", category.categoryGUID)
            cv.put("name", category.name)
            cv.put("code", category.code)
            cv.put("path", category.path)
            cv.put("parent", category.parent)
            cv.put("status", category.status)
            cv.put("sortOrder", category.sortOrder)
            cv.put("level", category.level)
            cv.put("created", category.created)
            cv.put("updated", category.updated)
            // dateModified records the local write time, not a value from the server.
            cv.put("dateModified", Date().dateToString())

            // replace removes any existing row that conflicts on a unique or primary key before
            // inserting, so the old translations are then deleted and rebuilt from this payload.
            this.db.replace("Categories", null, cv)

            //Delete old descriptions
            this.db.delete("CategoriesTranslations", "categoryGUID=?", arrayOf(category.categoryGUID))

            //Translations
            val descriptions = categoryObj.asJsonObject.get("descriptions")
            // Translations were cleared just before this, so a descriptions field that is missing,
            // null or not an object leaves the category with no translation rows at all.
            if (descriptions != null && !descriptions.isJsonNull && descriptions.isJsonObject) {
                for (languageCode in descriptions.asJsonObject.keySet()) {
                    val desc = descriptions.asJsonObject[languageCode].asJsonObject
                    val cv3 = ContentValues()
                    cv3.put("categoryGUID", category.categoryGUID)
                    cv3.put("language", languageCode)
                    // A missing or JSON-null name is stored as an empty string, so the language
                    // row is still written.
                    cv3.put("nameTranslation", if (desc.asJsonObject.has("name") && !desc.asJsonObject["name"].isJsonNull) desc.asJsonObject["name"].asString else "")
                    cv3.put("dateModified", Date().dateToString())
                    this.db.replace("CategoriesTranslations", null, cv3)
                }
            }
        }
        } catch (e: Exception) {
            // Rollback has to run before rethrowing, otherwise the connection stays inside the
            // open transaction and the next BEGIN fails.
            this.db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }

        this.db.execSQL("COMMIT TRANSACTION")
    }

    /**
     * Looks a category up by its GUID; pull also loads its children through getChilds.
     */
    fun findByGUID(GUID: String, languageCode: String?, pull: Boolean = false) : Category? {
        return this.findMethod("categoryGUID", GUID, languageCode, pull)
    }

    fun findByCode(code: String, languageCode: String?, pull: Boolean = false) : Category? {
        return this.findMethod("code", code, languageCode, pull)
    }

    /**
     * column is spliced into the SQL text unescaped, so it must be a fixed column name like the
     * two that findByGUID and findByCode pass; value is bound as a parameter. Only the first
     * matching row is mapped. The LEFT JOIN keeps categories that have no translation, and their
     * nameTranslation comes back null and is left unset.
     */
    fun findMethod(column: String, value: String, languageCode: String?, pull: Boolean = false) : Category? {
        val returnedFields = "SELECT ${ if(languageCode != null){ " ct.nameTranslation AS nameTranslation, " } else { "" } } c.*  "

        val tables =  if (languageCode != null){
            // Lowercasing with Locale.ROOT keeps the match independent of the device locale
            // (Turkish dotted I, for example); sqlEscapeString quotes the code because it is
            // inlined rather than bound.
            val languageLower = languageCode.lowercase(Locale.ROOT)
            " FROM Categories c  LEFT JOIN VSearchCategoriesTranslations ct ON ct.categoryGUID = c.categoryGUID AND ct.language = ${DatabaseUtils.sqlEscapeString(languageLower)} "
        } else {
            " FROM Categories c "
        }

        val clauses = " WHERE 1=1  AND c.${column} = ?"

        val sql = "${returnedFields}${tables}${clauses}"
        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            val cursor = this.db.rawQuery(sql, arrayOf(value))

            if (cursor.moveToFirst()) {
                // The manufacturer passed on is null, so pulled children are limited only by the
                // user's allowed brands.
                val category: Category = (this.getValues(cursor, pull, null, languageCode))
                cursor.close()
                return category
            }
            cursor.close()
        }

        return null
    }

    /**
     * Finds a root category (empty or NULL parent) linked to productGUID through
     * ProductCategories. If the product sits under several roots, whichever row SQLite returns
     * first is used, and children are never pulled.
     */
    fun findParentCategory(productGUID: String, languageCode: String?) : Category? {
        val returnedFields = "SELECT ${ if(languageCode != null){ " ct.nameTranslation AS nameTranslation, " } else { "" } } c.*  "

        val tables =  if (languageCode != null){
            val languageLower = languageCode.lowercase(Locale.ROOT)
            " FROM Categories c, ProductCategories pc  LEFT JOIN VSearchCategoriesTranslations ct ON ct.categoryGUID = c.categoryGUID AND ct.language = ${DatabaseUtils.sqlEscapeString(languageLower)} "
        } else {
            " FROM Categories c, ProductCategories pc "
        }

        val clauses = " WHERE c.categoryGUID = pc.categoryGUID AND (c.parent IS NULL OR c.parent = '') AND pc.productGUID = ? "

        val sql = "${returnedFields}${tables}${clauses}"
        this.db = AppDelegate.db!!

        if (this.db.isOpen) {
            val cursor = this.db.rawQuery(sql, arrayOf(productGUID))

            if (cursor.moveToFirst()) {
                val category: Category = (this.getValues(cursor, false, null, languageCode))
                cursor.close()
                return category
            }
            cursor.close()
        }

        return null
    }

    // Active children of categoryGUID (root categories when null) that lead to products,
    // with the sum of their recursion depths in "chilLevels"
    fun getChilds(categoryGUID: String?, manufacturerGUID: String?, languageCode: String?): ArrayList<Category> {
        val categories = ArrayList<Category>()

        val translationField = if (languageCode != null) " ct.nameTranslation AS nameTranslation, " else ""

        val fields = "${translationField} c.categoryGUID, c.name, c.code, c.parent , c.sortOrder, c.status, c.level, 0 "

        var recursiveTables = ""
        // Anchor rows: each category that directly holds a product, once per product link, with 0
        // in the last column as its depth.
        var selectTables = "SELECT ${fields}FROM Categories c "

        selectTables += "INNER JOIN ProductCategories p2c ON c.categoryGUID = p2c.categoryGUID " +
                        "INNER JOIN Products p ON p2c.productGUID = p.productGUID "

        if (languageCode != null){
            val languageLower = languageCode.lowercase(Locale.ROOT)
            selectTables += " LEFT JOIN VSearchCategoriesTranslations ct ON ct.categoryGUID = c.categoryGUID AND ct.language = ${DatabaseUtils.sqlEscapeString(languageLower)} "
        }

       // The Manufacturers join and its WHERE are added only when a manufacturer or a brand list
       // filters products; otherwise products of all manufacturers count.
       if(!manufacturerGUID.isNullOrEmpty() || !UserSettings.brandsAllowed().isEmpty()) {
           selectTables += "INNER JOIN Manufacturers m ON m.manufacturerGUID = p.manufacturerGUID WHERE 1=1 "

           if (!UserSettings.brandsAllowed().isEmpty()) {
               // Brand codes are inlined as an escaped IN list, so only products whose
               // manufacturer code is in the allowed list seed the tree.
               selectTables += " AND m.code IN (${UserSettings.brandsAllowed().joinToString(",") { DatabaseUtils.sqlEscapeString(it) }}) "
           }

           if(!manufacturerGUID.isNullOrEmpty()){
               selectTables += " AND m.manufacturerGUID = ${DatabaseUtils.sqlEscapeString(manufacturerGUID)} "
           }
       }

        // Recursive step: from each row already in under_category, move up to its parent category
        // and add one to the depth, until a row's parent is not found in Categories.
        selectTables += "UNION ALL "
        recursiveTables += "SELECT ${translationField} Categories.categoryGUID, Categories.name,  Categories.code, Categories.parent, Categories.sortOrder, Categories.status, Categories.level, under_category.childs+1 "
        recursiveTables += "FROM Categories "
        recursiveTables += "JOIN under_category ON     Categories.categoryGUID = under_category.parent "

        if (languageCode != null){
            val languageLower = languageCode.lowercase(Locale.ROOT)
            recursiveTables += " LEFT JOIN VSearchCategoriesTranslations ct ON ct.categoryGUID = Categories.categoryGUID AND ct.language = ${DatabaseUtils.sqlEscapeString(languageLower)} "
        }

        // Keeps rows whose parent is the requested category (or a root when null) with status 1,
        // then groups them per category. Example: one product sits in C, C's parent is B, and B's
        // parent is root A. The anchor gives C at 0 and recursion gives B at 1 and A at 2.
        // getChilds(null) returns A with chilLevels 2, getChilds(A) returns B with 1, and
        // getChilds(B) returns C with 0, so C reports no children.
        val sql = "WITH RECURSIVE under_category(${ if(languageCode != null){ " nameTranslation, " } else { "" } } categoryGUID, name, code, parent, sortOrder, status, level, childs) AS ( " +
                "${selectTables}${recursiveTables}) " +
                "SELECT DISTINCT ${ if(languageCode != null){ " uc.nameTranslation, " } else { "" } } uc.categoryGUID, uc.name, uc.code, uc.parent, uc.status, uc.sortOrder, SUM(uc.childs) AS chilLevels FROM under_category uc where (${ if(categoryGUID != null){ " parent = ${DatabaseUtils.sqlEscapeString(categoryGUID)} " } else { " parent = '' OR parent is NULL " } })  AND uc.status = 1 " +
                "GROUP BY uc.categoryGUID " +
                "ORDER BY CAST(uc.sortorder AS INTEGER), uc.name "

        this.db = AppDelegate.db!!
        if (this.db.isOpen) {
            // No arguments are bound because every value is already inlined in the SQL.
            val cursor = this.db.rawQuery(sql, null)

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    categories.add(this.getValuesQueryRecursive(cursor, languageCode))

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return categories
    }

    /**
     * Each Clause's text is appended after WHERE 1=1 with only a space between, so every clause
     * must bring its own leading AND or OR. order is appended verbatim after ORDER BY, and nothing
     * is bound.
     */
    fun get(clauses: ArrayList<Clause>, order: String? = null, languageCode: String?): ArrayList<Category> {
        val categories = ArrayList<Category>()
        var condition = ""
        clauses.forEach { condition += " ${it.get()}" }

        val returnedFields = "SELECT ${ if(languageCode != null){ " ct.nameTranslation AS nameTranslation, " } else { "" } } category.*  "

        val tables =  if (languageCode != null){
            val languageLower = languageCode.lowercase(Locale.ROOT)
            " FROM Categories category  LEFT JOIN VSearchCategoriesTranslations ct ON ct.categoryGUID = category.categoryGUID AND ct.language = ${DatabaseUtils.sqlEscapeString(languageLower)} "
        } else {
            " FROM Categories category "
        }

        val clauses = " WHERE 1=1 ${condition}"

        var query = "${returnedFields}${tables}${clauses}"

        if (order != null && order.isNotEmpty()) {
            query += " ORDER BY $order"
        }

        this.db = AppDelegate.db!!
        if (this.db.isOpen) {
            val cursor = this.db.rawQuery(query, null)

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // List results never pull children.
                    categories.add(this.getValues(cursor, false, null, languageCode))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return categories
    }

    /**
     * Returns a cursor already moved to its first row, or null when the database is closed or the
     * query matches nothing; a non-null cursor belongs to the caller, who must close it.
     */
    fun getCursor(clauses: ArrayList<Clause>, order: String? = null): Cursor? {
        var condition = ""
        clauses.forEach { condition += " ${it.get()}" }

        var sql =  "SELECT * FROM Categories category WHERE 1=1 $condition"

        if (order != null && order.isNotEmpty()) {
            sql += " ORDER BY $order"
        }

        this.db = AppDelegate.db!!
        return if (this.db.isOpen) this.db.rawQuery(sql, null).takeIf { it.moveToFirst() } else null
    }

    /**
     * Rebuilds CategoriesPath depth-first, starting from categories whose parent column equals the
     * default parent argument; rows with a NULL parent do not match parent=? and are not visited.
     */
    fun categoriesMaintenance() {
        this.db = AppDelegate.db!!
        if (!this.db.isOpen) {
            return
         }

        // No transaction wraps this, so each delete and replace commits on its own.
        doTheActualMaintenance(this.db)
    }

    /**
     * For each child of parent: deletes its path rows, copies the parent's path in level order
     * with levels renumbered from 0, appends the child itself at the next level, then recurses
     * into the child. Example: if A's path is A@0, its child B gets A@0 then B@1, and B's child C
     * gets A@0, B@1 and C@2.
     */
    private fun doTheActualMaintenance(db: SQLiteDatabase, parent: String = "") {
        var query = "SELECT * FROM Categories WHERE parent=?"
        val cursor = db.rawQuery(query, arrayOf(parent))


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val categoryGUID =  cursor.getString("categoryGUID")
                if(categoryGUID != null) {
                    var level = 0

                    // Assert Delete Current Node Path
                    query = "DELETE FROM CategoriesPath WHERE categoryGUID=?"
                    // Clearing first stops rows left from a former parent from surviving next to
                    // the rebuilt path.
                    db.execSQL(query, arrayOf(categoryGUID))

                    // Recreate Node Path
                    query = "SELECT * FROM CategoriesPath WHERE categoryGUID=? ORDER BY level ASC"
                    // Reads the parent's path, which was rebuilt before this level of recursion
                    // began, ordered so that ancestors are copied top-down.
                    val cursor2 = db.rawQuery(query, arrayOf(parent))

                    if (cursor2.moveToFirst()) {
                        while (!cursor2.isAfterLast) {
                            val pathGUID = cursor2.getString("pathGUID")
                            if(pathGUID != null) {
                                val cv = ContentValues()
                                cv.put("categoryGUID", categoryGUID)
                                cv.put("pathGUID", pathGUID)
                                cv.put("level", level)
                                db.replace("CategoriesPath", null, cv)
                                // level counts only the copied rows, so after the loop it equals
                                // the parent's path length and becomes this node's own level.
                                level++
                            }
                            cursor2.moveToNext()
                        }
                    }

                    cursor2.close()

                    // Let's wrap it up !
                    val cv = ContentValues()
                    cv.put("categoryGUID", categoryGUID)
                    cv.put("pathGUID", categoryGUID)
                    cv.put("level", level)
                    db.replace("CategoriesPath", null, cv)

                    // Descends only after this node's own path row is written, because its
                    // children copy that row.
                    doTheActualMaintenance(db, categoryGUID)
                }

                cursor.moveToNext()
            }
        }
        cursor.close()
    }

    //search
    private fun getValues(register: Cursor, pull: Boolean = false, manufacturerGUID: String? = null, languageCode: String?) : Category {
        // Fields are set only when the getter returns non-null, so missing values keep Category's
        // defaults; every caller here passes a null manufacturerGUID.
        val category = Category()

        register.getString("categoryGUID")?.let {
            category.categoryGUID = it
        }

        register.getString("name")?.let {
            category.name = it
        }

        if (languageCode != null){
            register.getString("nameTranslation")?.let {
                category.nameTranslation = it
            }
        }

        register.getString("code")?.let {
            category.code = it
        }

        register.getString("path")?.let {
            category.path = it
        }

        register.getString("parent")?.let {
            category.parent = it
        }

        register.getInt("status")?.let {
            category.status = it
        }

        register.getString("sortOrder")?.let {
            category.sortOrder = it
        }

        register.getString("level")?.let {
            category.level = it
        }

        register.getDate("created", DateFormat.RFC3339Format)?.let {
            category.created = it
        }

        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            category.updated = it
        }

        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            category.dateModified = it
        }

        // Childs
        category.childs = ArrayList();
        // childs was reset to an empty list just above, so categories that are not pulled carry an
        // empty list; pull costs one extra getChilds query for each mapped row.
        if (pull) {
            category.childs = getChilds(category.categoryGUID, manufacturerGUID, languageCode)
        }

        return category
    }

    //search recursive
    private fun getValuesQueryRecursive(register: Cursor, languageCode: String?) : Category {
        // Reads only the columns returned by the outer SELECT of getChilds; level, path and the
        // dates are not in that result.
        val category = Category()

        register.getString("categoryGUID")?.let {
            category.categoryGUID = it
        }

        register.getString("name")?.let {
            category.name = it
        }

        if (languageCode != null){
            register.getString("nameTranslation")?.let {
                category.nameTranslation = it
            }
        }

        register.getString("code")?.let {
            category.code = it
        }

        register.getInt("status")?.let {
            category.status = it
        }

        register.getString("sortOrder")?.let {
            category.sortOrder = it
        }

        register.getString("parent")?.let {
            category.parent = it
        }

        // chilLevels is the summed depth from getChilds, so a product held anywhere below this
        // category makes it positive and sets hasChilds.
        register.getInt("chilLevels")?.let {
            category.hasChilds = it > 0
        }

        return category
    }

    // Name, translation and code only
    fun getValuesForLinesOfInterest(register: Cursor, languageCode: String?) : Category {
        // Public so that cursors from other queries can be mapped; all other Category fields keep
        // their defaults.
        val category = Category()

        register.getString("name")?.let {
            category.name = it
        }

        if (languageCode != null){
            register.getString("nameTranslation")?.let {
                category.nameTranslation = it
            }
        }

        register.getString("code")?.let {
            category.code = it
        }

        return category
    }

}
