/*
 * Stores and reads rows of the Languages table in the app's shared SQLite database. Each public
 * method first takes the connection from AppDelegate.db and skips its work when that connection is
 * closed, so reads then return an empty list or null. syncTransaction writes a batch parsed from
 * JSON in a single transaction. The two maintenance methods recompute timesUsed from the Customers
 * table and usedInCatalog from the user's catalog language codes. getPopularLanguages and
 * getAllLanguages(true) filter on those two columns, and every read turns cursor rows into
 * Language objects through getValues.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Language
import net.alvedor.repcamp.domain.company.LanguagePOJO
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.ArrayList
import java.util.Date

object LanguageRepository {
    /**
     * Every method reassigns this before use, so no call relies on the value a previous call left;
     * because it is lateinit, reading it before any method has run throws.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Deserializes each element into a LanguagePOJO with Gson and writes it with replace (INSERT
     * OR REPLACE). A row that collides on the table's unique constraint is deleted and inserted
     * again, so columns not put here, such as timesUsed and usedInCatalog, fall back to their
     * column defaults until the maintenance methods below set them again.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            var language: LanguagePOJO
            var contentValues: ContentValues

            // IMMEDIATE takes the write lock before the first row is written, so the whole batch
            // commits or rolls back as one unit.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            for (jsonElement in dataArray) {
                language = Gson().fromJson(jsonElement, LanguagePOJO::class.java)

                contentValues = ContentValues()
                contentValues.put("GUID", language.GUID)
                contentValues.put("languageID", language.languageID)
                contentValues.put("name", language.name)
                contentValues.put("code", language.code)
                contentValues.put("locale", language.locale)
                contentValues.put("sortOrder", language.sortOrder)
                contentValues.put("createdAt", language.created)
                contentValues.put("updatedAt", language.updated)
                // dateModified records the local write time, not a value from the payload.
                contentValues.put("dateModified", Date().dateToString())

                db.replace("Languages", null, contentValues)
            }

            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Any exception, including a Gson parse failure partway through, undoes the rows
                // already replaced in this batch and is then rethrown to the caller.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * With the flag set, the query becomes "SELECT * FROM Languages WHERE 1=1  AND usedInCatalog =
     * 1  ORDER BY lower(name) ". The 1=1 lets the optional filter be appended with AND without
     * checking whether a WHERE clause exists, and lower(name) makes the sort case-insensitive.
     */
    fun getAllLanguages(getOnlyAvailableAtCatalog: Boolean = false): ArrayList<Language> {
        val values = ArrayList<Language>()
        var language: Language

        var sqlQuery = "SELECT * FROM Languages WHERE 1=1 "
        if (getOnlyAvailableAtCatalog) {
            sqlQuery += " AND usedInCatalog = 1 "
        }
        sqlQuery += " ORDER BY lower(name) "

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, null)

            // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
            // returned.
            if (register.moveToFirst()) {
                while (true) {
                    if (register.isAfterLast) {
                        break
                    }
                    language = getValues(register)
                    values.add(language)
                    register.moveToNext()
                }
            }
            register.close()
        }
        return values
    }

    /**
     * Returns at most five languages with a positive timesUsed, highest count first, with ties
     * broken by lowercase name. For example, counts 7, 7 and 3 give the two 7s in alphabetical
     * order, then the 3.
     */
    fun getPopularLanguages(): ArrayList<Language> {
        val values = ArrayList<Language>()
        var language: Language

        val sqlQuery =
            "SELECT * FROM Languages WHERE timesUsed IS NOT NULL AND timesUsed > 0 " +
                    " ORDER BY timesUsed DESC, lower(name) LIMIT 5"

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, null)

            if (register.moveToFirst()) {
                while (true) {
                    if (register.isAfterLast) {
                        break
                    }
                    language = getValues(register)
                    values.add(language)
                    register.moveToNext()
                }
            }
            register.close()
        }
        return values
    }

    /**
     * Counts Customers rows per language value and writes each count to timesUsed of the Languages
     * row whose code matches. For example, three customers with language "en" set timesUsed = 3 on
     * code "en". Languages that no customer uses are not updated and keep their previous count.
     */
    fun setLanguageUsageMaintenance() {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val sqlQuery =
                "SELECT language, COUNT(language) AS timesUsed FROM Customers GROUP BY language"

            val register = db.rawQuery(sqlQuery, null)

            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    val languageCode: String = register.getString("language") ?: ""
                    // COUNT(language) skips NULLs, so a group of customers with no language yields
                    // 0 here.
                    val timesUsed: Int = register.getInt("timesUsed") ?: 0

                    val contentValues = ContentValues()
                    contentValues.put("timesUsed", timesUsed)
                    db.update(
                        "Languages",
                        contentValues,
                        "code=?",
                        arrayOf(languageCode)
                    )
                    register.moveToNext()
                }
            }
            register.close()
        }
    }

    /**
     * Clears usedInCatalog on every row before setting it to 1 for each code from
     * UserSettings.catalogMultilanguageCodes(). Because of that order, a code removed from the
     * settings loses its flag. A code that matches no row updates nothing.
     */
    fun setIfLanguageIsUsedInCatalogMaintenance() {
        db = AppDelegate.db!!
        if (db.isOpen) {

            //Reset is selected in catalog
            run {
                val contentValues = ContentValues()
                contentValues.put("usedInCatalog", 0)
                db.update(
                    "Languages",
                    contentValues,
                    null,
                    null
                )
            }

            for (languageCode in UserSettings.catalogMultilanguageCodes()) {
                val contentValues = ContentValues()
                contentValues.put("usedInCatalog", 1)
                db.update(
                    "Languages",
                    contentValues,
                    "code=?",
                    arrayOf(languageCode)
                )
            }
        }
    }

    /**
     * Returns the first row with this code, or null when none matches or the connection is closed;
     * the cursor is closed on both paths.
     */
    fun findByCode(code: String): Language? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(
                "SELECT * FROM Languages WHERE code = ?",
                arrayOf(code)
            )
            if (register.moveToFirst()) {
                val value = getValues(register)
                register.close()
                return value
            }
            register.close()
        }
        return null
    }

    /**
     * Reads each column by name and assigns a field only when the value is non-null, so NULL
     * columns keep the defaults from Language(). usedInCatalog becomes true only for exactly 1,
     * and the three dates are parsed with RFC3339Format.
     */
    private fun getValues(register: Cursor): Language {
        val language = Language()

        val entityGUID = register.getString("GUID")
        if (entityGUID != null) {
            language.GUID = entityGUID
        }

        val languageID = register.getInt("languageID")
        if (languageID != null) {
            language.languageID = languageID
        }

        val name = register.getString("name")
        if (name != null) {
            language.name = name
        }

        val code = register.getString("code")
        if (code != null) {
            language.code = code
        }

        val locale = register.getString("locale")
        if (locale != null) {
            language.locale = locale
        }

        val sortOrder = register.getInt("sortOrder")
        if (sortOrder != null) {
            language.sortOrder = sortOrder
        }

        val usedInCatalog = register.getInt("usedInCatalog")
        if (usedInCatalog != null) {
            language.usedInCatalog = usedInCatalog == 1
        }

        val created = register.getDate("createdAt", DateFormat.RFC3339Format)
        if (created != null) {
            language.created = created
        }

        val updated = register.getDate("updatedAt", DateFormat.RFC3339Format)
        if (updated != null) {
            language.updated = updated
        }

        val dateM = register.getDate("dateModified", DateFormat.RFC3339Format)
        if (dateM != null) {
            language.dateModified = dateM
        }

        return language
    }
}
