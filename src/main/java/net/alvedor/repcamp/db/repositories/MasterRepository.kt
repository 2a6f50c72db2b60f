/*
 * Keeps the Countries and States tables in step with a JSON sync payload and serves them back as
 * cursors, lists or single objects. Every method first reloads db from AppDelegate.db. When that
 * connection is closed, the method skips all work and returns null or an empty list.
 * syncTransaction replaces each country and rebuilds its states inside one transaction, so states
 * always hang off the country row written in the same pass. Searches normalize accents through
 * DBUtils and embed GLOB conditions in the SQL text. Cursor methods alias a key column to _id and
 * return an open cursor positioned on its first row, or null when nothing matches.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.CountryPOJO
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.RegionPOJO
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getString

object MasterRepository {
    lateinit var db: SQLiteDatabase

//*****************************************************************************************
//*                                       Countries                                       *
//*****************************************************************************************

    /**
     * Sync Countries
     * @param dataArray The response with new data
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE grabs the write lock up front. A failure on any country or state rolls
            // back the whole payload and rethrows, so a sync never leaves a country without its
            // states.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            dataArray.forEach { element: JsonElement ->
                val countryPojo = Gson().fromJson(element, CountryPOJO::class.java)
                val countryValues = ContentValues().apply {
                    put("countryGUID", countryPojo.countryGUID)
                    put("code", countryPojo.code)
                    put("name", countryPojo.name)
                    put("created", countryPojo.created)
                    put("updated", countryPojo.updated)
                    put("dateModified", Date().dateToString())
                }

                // Overwrites an existing country row with the same unique key instead of adding a
                // duplicate.
                db.replace("Countries", null, countryValues)

                // Delete States from this Country
                db.delete("States", "countryCode=?", arrayOf(countryPojo.code))

                // The states of this country were just deleted by code. A JSON null or an empty
                // array therefore leaves the country with no states, and a non-empty array fully
                // replaces them.
                val jsonStates = element.asJsonObject["states"]
                if (!jsonStates.isJsonNull) {
                    if (jsonStates.asJsonArray.size() > 0) {
                        jsonStates.asJsonArray.forEach { regionElement: JsonElement ->
                            val regionPojo =
                                Gson().fromJson(regionElement, RegionPOJO::class.java)
                            val regionValues = ContentValues().apply {
                                // Each state row stores its parent's code and GUID taken from the
                                // country JSON rather than from the state itself. This is what
                                // lets the country-scoped queries below filter by countryCode.
                                put("countryCode", countryPojo.code)
                                put("countryGUID", countryPojo.countryGUID)
                                put("code", regionPojo.code)
                                put("name", regionPojo.name)
                                // Local write time, set independently for each state row.
                                put("dateModified", Date().dateToString())
                            }
                            db.replace("States", null, regionValues)
                        }
                    }
                }
            }
            // Reached only when every country and state was written without an exception.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Get all Countries to return in a cursor
     * @param search    String to search in the query
     * @return cursor with Country table
     */
    fun getCountriesAsCursor(search: String): Cursor? {
        // countryGUID is aliased to _id for cursor adapters, so this cursor has no countryGUID
        // column.
        val baseQuery = "SELECT countryGUID as _id, code, name, created, updated, " +
                "dateModified " +
                "FROM Countries "
        var query = baseQuery
        if (search.isNotEmpty()) {
            val searchString = DBUtils.normalizeAccents(search)
            // Accent-normalized search text is matched against code OR name, so a hit on either
            // column qualifies. An empty search returns every country ordered by name.
            query += "WHERE (${DBUtils.noAccentGLOB("code", searchString)}" +
                    " OR ${DBUtils.noAccentGLOB("name", searchString)}) "
        }
        query += " ORDER BY name"

        db = AppDelegate.db!!
        if (db.isOpen) {
            // No bind arguments are passed, because the search text is already embedded by
            // noAccentGLOB.
            val cursor = db.rawQuery(query, null)
            // Returned open and on its first row; the caller owns and must close it. No rows means
            // the cursor is closed and null is returned.
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Get all Countries
     * @param search    String to search in the query
     * @return ArrayList<Country>
     */
    fun getCountries(search: String): ArrayList<Country> {
        // Applies the same filtering and ordering as getCountriesAsCursor but selects every
        // column. The list therefore maps countryGUID by its real name.
        val returnValue: ArrayList<Country> = arrayListOf()

        val baseQuery = "SELECT * " +
                "FROM Countries "
        var query = baseQuery
        if (search.isNotEmpty()) {
            val searchString = DBUtils.normalizeAccents(search)
            query += "WHERE (${DBUtils.noAccentGLOB("code", searchString)}" +
                    " OR ${DBUtils.noAccentGLOB("name", searchString)}) "
        }
        query += " ORDER BY name"

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Fields whose column is NULL or unreadable keep the Country defaults.
                    val country = Country().apply {
                        getString(cursor, "countryGUID")?.let {
                            countryGUID = it
                        }
                        getString(cursor, "code")?.let {
                            code = it
                        }
                        getString(cursor, "name")?.let {
                            name = it
                        }
                        getDate(cursor, "created", DateFormat.RFC3339Format)?.let {
                            created = it
                        }
                        getDate(cursor, "updated", DateFormat.RFC3339Format)?.let {
                            updated = it
                        }
                        getDate(cursor, "dateModified", DateFormat.RFC3339Format)?.let {
                            dateModified = it
                        }
                    }
                    returnValue.add(country)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return returnValue
    }

    /**
     * Get the Country information by Code
     * @param code  Country's code
     *
     * @return Country Object
     */
    fun getDefaultCountry(code: String = UserSettings.defaultCountry()): Country? {

        // With no argument, the code comes from UserSettings.defaultCountry() at each call. The
        // first row with that code is mapped, and null means no match or a closed database.
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery("SELECT * FROM Countries WHERE code = ?",
                    arrayOf(code))
            if (cursor.moveToFirst()) {
                val country = Country().apply {
                    getString(cursor, "countryGUID")?.let {
                        countryGUID = it
                    }
                    getString(cursor, "code")?.let {
                        this.code = it
                    }
                    getString(cursor, "name")?.let {
                        name = it
                    }
                    getDate(cursor, "created", DateFormat.RFC3339Format)?.let {
                        created = it
                    }
                    getDate(cursor, "updated", DateFormat.RFC3339Format)?.let {
                        updated = it
                    }
                    getDate(cursor, "dateModified", DateFormat.RFC3339Format)?.let {
                        dateModified = it
                    }
                }
                // The Country holds copies of the column values, so the cursor can be closed
                // before returning.
                cursor.close()
                return country
            }
            cursor.close()
        }
        return null
    }

//*****************************************************************************************
//*                                         States                                        *
//*****************************************************************************************

    /**
     * Get all States from Country to return in a cursor
     * @param search    String to search in the query
     * @return cursor with the States of the Country
     */
    fun getRegionsAsCursor(countryCode: String, search: String): Cursor? {

        // State code is used as _id. The countryCode filter sits in the base text with a ?
        // placeholder, so an optional search is joined with AND and matches only name.
        val baseQuery = "SELECT code as _id, name, countryGUID, countryCode, dateModified FROM States " +
                "WHERE countryCode=? "
        var query = baseQuery
        if (search.isNotEmpty()) {
            val searchString = DBUtils.normalizeAccents(search)
            query += "AND (${DBUtils.noAccentGLOB("name", searchString)} ) "
        }
        query += " ORDER BY name"

        db = AppDelegate.db!!
        if (db.isOpen) {
            // countryCode is bound here, while search text is embedded in the SQL by noAccentGLOB.
            val cursor = db.rawQuery(query, arrayOf(countryCode))
            // An open cursor on its first row goes to the caller; an empty result is closed and
            // yields null.
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Get all States from Country
     * @param search    String to search in the query
     * @return ArrayList<Region> from a Country
     */
    fun getRegions(countryCode: String, search: String): ArrayList<Region> {
        val returnValue: ArrayList<Region> = arrayListOf()

        // Selects every column, unlike getRegionsAsCursor, so code keeps its real name for the
        // mapping below.
        var query = "SELECT * FROM States WHERE countryCode=? "
        if (search.isNotEmpty()) {
            val searchString = DBUtils.normalizeAccents(search)
            query += "AND (${DBUtils.noAccentGLOB("name", searchString)} ) "
        }
        query += " ORDER BY name"

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, arrayOf(countryCode))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Region has no created or updated fields mapped here because state rows are
                    // written without them during sync.
                    val region = Region().apply {
                        getString(cursor, "countryGUID")?.let {
                            countryGUID = it
                        }
                        getString(cursor, "code")?.let {
                            code = it
                        }
                        getString(cursor, "name")?.let {
                            name = it
                        }
                        getString(cursor, "countryCode")?.let {
                            this.countryCode = it
                        }
                        getDate(cursor, "dateModified", DateFormat.RFC3339Format)?.let {
                            dateModified = it
                        }
                    }
                    returnValue.add(region)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return returnValue
    }

    /**
     * Get the State information by Code
     * @param code  State's code
     *
     * @return State Object
     */
    fun getDefaultRegion(code: String = UserSettings.defaultState()): Region? {

        // Looks up by state code alone with no country filter. If the same code exists under
        // several countries, whichever row SQLite returns first is used; the default comes from
        // UserSettings.defaultState().
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery("SELECT * FROM States WHERE code = ?",
                    arrayOf(code))
            if (cursor.moveToFirst()) {
                val region = Region().apply {
                    getString(cursor, "countryGUID")?.let {
                        countryGUID = it
                    }
                    getString(cursor, "code")?.let {
                        this.code = it
                    }
                    getString(cursor, "name")?.let {
                        name = it
                    }
                    getString(cursor, "countryCode")?.let {
                        countryCode = it
                    }
                    getDate(cursor, "dateModified", DateFormat.RFC3339Format)?.let {
                        dateModified = it
                    }
                }
                // Closed after mapping, since the Region keeps its own copies of the values.
                cursor.close()
                return region
            }
            cursor.close()
        }
        return null
    }

}
