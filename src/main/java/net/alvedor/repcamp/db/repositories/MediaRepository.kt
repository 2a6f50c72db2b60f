/*
 * Keeps the local SQLite "Media" table in step with the app through a singleton. Every method
 * first loads AppDelegate.db into the shared db field and does nothing if that database is closed.
 * Rows are written by three paths, all using replace: a batch of server JSON in syncTransaction, a
 * new local item in addMedia, and an edited Media object in updateMedia. The finder methods build
 * SQL, run rawQuery and turn each cursor row into a Media through getValues, closing the cursor
 * afterwards. The listing queries leave out rows whose flag is -1 and put folders ahead of files.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date
import java.util.HashMap

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.MediaLevel
import net.alvedor.repcamp.domain.company.MediaPOJO
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.CFormatter
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object MediaRepository {
    /**
     * Shared by every method and reassigned at the start of each one. It is lateinit, so reading
     * it before any method has run throws UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase

    fun syncTransaction(dataArray: JsonArray) {
        // The !! throws NullPointerException when the application has no database yet. Nothing
        // below runs in that case.
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock before the first row is written. The whole array then
            // commits or rolls back as one unit. When the database is closed, the method returns
            // without writing and without throwing.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            for (data in dataArray) {
                // A new Gson instance is created for each array element. Any field missing from
                // the JSON is left at MediaPOJO's default.
                val media = Gson().fromJson(data, MediaPOJO::class.java)

                val contentValues = ContentValues()
                contentValues.put("mediaGUID", media.mediaGUID)
                contentValues.put("entity", RelatedEntity.convertMongoEntityToSQLiteEntity(media.entity))
                contentValues.put("entityGUID", media.entityGUID)
                contentValues.put("extension", media.extension)
                contentValues.put("route", media.route)
                // sort_order is read straight from the raw JSON rather than from the POJO. For
                // example, "5" gives 5, while "", "0" or a missing key all give 0. A non-numeric
                // string makes asInt throw, which rolls back the whole batch.
                if (data.asJsonObject.has("sort_order") && data.asJsonObject["sort_order"].asString != "0") {
                    val sort_order = data.asJsonObject["sort_order"].asString
                    if (sort_order.isNotEmpty()) {
                        contentValues.put("sortOrder", data.asJsonObject["sort_order"].asInt)
                    } else {
                        contentValues.put("sortOrder", 0)
                    }
                } else {
                    contentValues.put("sortOrder", 0)
                }

                contentValues.put("isFolder", media.isFolder)
                contentValues.put("location", media.location)
                // Folder rows are stored with the downloaded flag and every other row with
                // notDownloaded. The server-sent flag is not used.
                if (media.isFolder == 1) {
                    contentValues.put("flag", LocalFlagMedia.downloaded.flag)
                } else {
                    contentValues.put("flag", LocalFlagMedia.notDownloaded.flag)
                }
                contentValues.put("code", media.code)
                contentValues.put("complementary", media.complementary)
                contentValues.put("description", media.description)
                contentValues.put("size", media.size)
                contentValues.put("parent", media.parent)
                contentValues.put("level", media.level)
                contentValues.put("created", media.created)
                contentValues.put("updated", media.updated)
                // dateModified records when this device stored the row. created and updated are
                // copied unchanged from the server.
                contentValues.put("dateModified", Date().dateToString())
                // replace inserts the row, or overwrites a row that clashes with it on a unique
                // key. Syncing the same mediaGUID twice therefore leaves one row, holding the
                // later values.
                db.replace("Media", null, contentValues)
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Stores a locally created item. Its level is always clientLevel, and created, updated and
     * dateModified are all set to the current time. The flag is taken from the caller without
     * checking.
     */
    fun addMedia(mediaGUID: String, entity: Entity, mediaEntityGUID: String, mediaExt: String, mediaRoute: String, mediaSortOrder: Int, mediaIsFolder: Boolean, mediaLocation: String, flag: Int, mediaCode: String, mediaComplementary: Int, mediaDescription: String, mediaSize: Double, mediaParent: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val contentValues = ContentValues()
            contentValues.put("mediaGUID", mediaGUID)
            contentValues.put("entity", RelatedEntity.toSQLite(entity))
            contentValues.put("entityGUID", mediaEntityGUID)
            contentValues.put("extension", mediaExt)
            contentValues.put("route", mediaRoute)
            contentValues.put("sortOrder", mediaSortOrder)
            // The Boolean is stored as 1 or 0. getValues reads only 1 as true.
            contentValues.put("isFolder", if (mediaIsFolder) 1 else 0)
            contentValues.put("location", mediaLocation)
            contentValues.put("flag", flag)
            contentValues.put("code", mediaCode)
            contentValues.put("complementary", mediaComplementary)
            contentValues.put("description", mediaDescription)
            contentValues.put("size", mediaSize)
            contentValues.put("parent", mediaParent)
            contentValues.put("level", MediaLevel.clientLevel.value)
            contentValues.put("created", Date().dateToString())
            contentValues.put("updated", Date().dateToString())
            contentValues.put("dateModified", Date().dateToString())

            db.replace("Media", null, contentValues)
        }
    }

    /**
     * Writes back every column of a Media object. created keeps its stored value, and updated and
     * dateModified are set to now. If replace removes an existing row with the same key, columns
     * not put here, such as filename, are not carried into the new row.
     */
    fun updateMedia(media: Media) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val contentValues = ContentValues()
            contentValues.put("mediaGUID", media.mediaGUID)
            contentValues.put("entity", RelatedEntity.toSQLite(media.entity))
            contentValues.put("entityGUID", media.entityGUID)
            contentValues.put("extension", media.extension)
            contentValues.put("route", media.route)
            contentValues.put("sortOrder", media.sortOrder)
            contentValues.put("isFolder", if (media.isFolder) 1 else 0)
            contentValues.put("location", media.location)
            contentValues.put("flag", media.flag.flag)
            contentValues.put("code", media.code)
            contentValues.put("complementary", media.complementary)
            contentValues.put("description", media.description)
            contentValues.put("size", media.size)
            contentValues.put("parent", media.parent)
            contentValues.put("level", media.level.value)
            contentValues.put("created", media.created.dateToString())
            contentValues.put("updated", Date().dateToString())
            contentValues.put("dateModified", Date().dateToString())

            db.replace("Media", null, contentValues)
        }
    }

    /**
     * Deletes the row with this GUID. An unknown GUID deletes nothing and raises no error.
     */
    fun remove(GUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("Media", "mediaGUID=?", arrayOf(GUID))
        }
    }

    /**
     * Returns null when no row matches or the database is closed.
     */
    fun find(GUID: String): Media? {
        return findMethod("mediaGUID", GUID)
    }

    /**
     * Empties the table. The null where-clause matches every row.
     */
    fun removeAll() {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("Media", null, null)
        }
    }

    /**
     * The column name is pasted into the SQL, while the value is bound as a parameter. Only the
     * first matching row is returned, in whatever order SQLite yields it.
     */
    fun findMethod(column: String, value: String): Media? {
        var returnValue: Media? = null
        db = AppDelegate.db!!
        if (db.isOpen) {
            val registrySet = db.rawQuery("SELECT * FROM Media WHERE $column = ?", arrayOf(value))
            if (registrySet.moveToFirst()) {
                returnValue = getValues(registrySet)
            }
            registrySet.close()
        }
        return returnValue
    }

    /**
     * Lists top-level items, meaning parent is NULL or empty, for one owner. Both "" and "*" mean
     * no text filter. Folders come first, because each folder sorts as -1000 while a file sorts by
     * its sortOrder. Ties are then broken by the sortBy.value expression. For example, a folder
     * with sortOrder 7 sorts at -1000 and a file with sortOrder 3 sorts at 3.
     */
    fun findMediaForItem(searchText: String = "", entity: Entity, entityGUID: String = "", complementary: Int, sortBy: SortByMediaType = SortByMediaType.nameAsc, level: MediaLevel? = null): ArrayList<Media> {
        val arrayList: ArrayList<Media> = ArrayList()
        var rawParams: Array<String> = arrayOf()
        // An explicit level gives an exact match. Without one, the user's document level is a
        // lower bound. For example, if documentLevel() has value 2, the query uses "level >= 2".
        val mediaLevel = level ?: UserSettings.documentLevel()
        val valueComparison = if (level != null) " = " else " >= "

        var globSearchText = ""
        if (searchText != "*" && searchText != "") {
            // Accents are stripped from the search text and the result is matched against
            // description through a GLOB clause from DBUtils. The clause is pasted into the SQL
            // rather than bound.
            globSearchText = DBUtils.normalizeAccents(searchText)
            globSearchText = " AND (${DBUtils.noAccentGLOB("description", globSearchText)} ) "
        }

        // For the company entity the entityGUID argument is ignored, so every company media row
        // qualifies. Other entities also require a matching entityGUID.
        val sql = if (entity == Entity.company) {
            rawParams = arrayOf(RelatedEntity.toSQLite(Entity.company), complementary.toString())
            "SELECT DISTINCT * FROM Media WHERE entity=? AND complementary=? AND flag<>-1 $globSearchText AND (parent IS NULL OR parent = '') AND level $valueComparison ${mediaLevel.value} ORDER BY CASE WHEN isFolder = 1 THEN -1000 ELSE (sortOrder) END, ${sortBy.value}"
        } else {
            rawParams = arrayOf(RelatedEntity.toSQLite(entity), entityGUID, complementary.toString())
            "SELECT DISTINCT * FROM Media WHERE entity=? AND entityGUID=? AND complementary=? AND flag<>-1 $globSearchText AND (parent IS NULL OR parent = '') AND level $valueComparison ${mediaLevel.value} ORDER BY CASE WHEN isFolder = 1 THEN -1000 ELSE (sortOrder) END, ${sortBy.value}"
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            val registrySet = db.rawQuery(sql, rawParams)
            if (registrySet.moveToFirst()) {
                while (!registrySet.isAfterLast) {
                    arrayList.add(getValues(registrySet))
                    registrySet.moveToNext()
                }
            }
            registrySet.close()
        }
        return arrayList
    }

    /**
     * Same filtering and ordering as findMediaForItem, but it selects the direct children of
     * parentGUID. It does not walk deeper levels.
     */
    fun findChildsFrom(searchText: String, parentGUID: String, sortBy: SortByMediaType = SortByMediaType.nameAsc, level: MediaLevel? = null): ArrayList<Media> {
        val arrayList: ArrayList<Media> = ArrayList()
        val mediaLevel = level ?: UserSettings.documentLevel()
        var valueComparison = if (level != null) " = " else " >= "

        var globSearchText = ""
        if (searchText != "*" && searchText != "") {
            globSearchText = DBUtils.normalizeAccents(searchText)
            globSearchText = " AND (${DBUtils.noAccentGLOB("description", globSearchText)} ) "
        }

        val sql = "SELECT * FROM Media media WHERE 1=1 AND media.parent = ?  AND flag<>-1 ${globSearchText} AND level $valueComparison ${mediaLevel.value} ORDER BY CASE WHEN isFolder = 1 THEN -1000 ELSE (sortOrder) END, ${sortBy.value}"

        db = AppDelegate.db!!
        if (db.isOpen) {
            val registrySet = db.rawQuery(sql, arrayOf(parentGUID))
            if (registrySet.moveToFirst()) {
                while (!registrySet.isAfterLast) {
                    arrayList.add(getValues(registrySet))
                    registrySet.moveToNext()
                }
            }
            registrySet.close()
        }
        return arrayList
    }

    /**
     * Joins the ancestors' descriptions from the root down, each followed by a slash. For example,
     * a chain Docs > Photos > img gives "Docs/Photos/" for img, or "Docs/Photos/img/" when
     * includingItself is true. An item with no parent gives "" unless it is included itself.
     */
    fun findParentsPath(mediaGUID: String, includingItself: Boolean = false): String {
        var result = ""
        for (media in findParents(mediaGUID, includingItself)) {
            result += "${media.description}/"
        }
        return result
    }

    /**
     * The recursive CTE starts from every row at Level 0, tagged with its own GUID as ID. Each
     * step adds the row whose mediaGUID equals the previous row's parent, raising Level by one and
     * keeping ID. Filtering on ID keeps one chain. Take C with parent B and B with parent A: this
     * yields C(0), B(1), A(2). Level >= 1 drops C, and Level DESC returns A then B.
     */
    private fun findParents(mediaGUID: String, includingItself: Boolean = false): ArrayList<Media> {
        val arrayList = ArrayList<Media>()
        val sql = " WITH RECURSIVE mediaparent(mediaGUID, parent, description, isFolder, Level, ID) AS ( " +
                " SELECT mediaGUID, parent, description, isFolder, 0 AS Level, " +
                " mediaGUID as ID FROM Media m " +
                " UNION ALL " +
                " SELECT m.mediaGUID, m.parent, m.description, m.isFolder, cte.Level +1, ID FROM Media m " +
                " INNER JOIN mediaparent cte ON (m.mediaGUID = cte.parent) " +
                " ) " +
                " SELECT m.* FROM Media m INNER JOIN mediaparent ON (m.mediaGUID = mediaparent.mediaGUID) " +
                " WHERE mediaparent.ID = ? AND mediaparent.Level >= ${if (includingItself) 0 else 1} ORDER BY mediaparent.Level DESC "
        db = AppDelegate.db!!
        if (db.isOpen) {
            val registrySet = db.rawQuery(sql, arrayOf(mediaGUID))
            if (registrySet.moveToFirst()) {
                while (!registrySet.isAfterLast) {
                    arrayList.add(getValues(registrySet))
                    registrySet.moveToNext()
                }
            }
            registrySet.close()
        }
        return arrayList
    }

    /**
     * Changes only the flag and dateModified. The other columns keep their values.
     */
    fun flag(mediaGUID: String, value: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val newValue = ContentValues()
            newValue.put("flag", value)
            newValue.put("dateModified", Date().dateToString())
            db.update("Media", newValue, "mediaGUID=?", arrayOf(mediaGUID))
        }
    }

    /**
     * SQLite column names are case-insensitive, so "filename" here is the same column that
     * getValues reads as "fileName".
     */
    fun setFileName(mediaGUID: String, fileName: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val newValue = ContentValues()
            newValue.put("filename", fileName)
            newValue.put("dateModified", Date().dateToString())
            db.update("Media", newValue, "mediaGUID=?", arrayOf(mediaGUID))
        }
    }

    /**
     * Adds up size over rows with flag 0. Complementary rows count only when the sync_all_media
     * preference is true. SUM over no rows yields NULL, which the elvis operator turns into 0.0.
     */
    fun getImagesDownloadSize(): Double {
        db = AppDelegate.db!!

        var totalMediaSize: Double = 0.0

        if (db.isOpen) {
            var query = "SELECT SUM(size) AS totalSize FROM Media media WHERE media.flag = 0 "

            var downloadComplementaryImages = AppDelegate.sharedPreferences.getBoolean("sync_all_media", false)
            if (!downloadComplementaryImages) {
                // This is appended right after the trailing space of the base query, so the WHERE
                // clause stays valid.
                query += "AND media.complementary=0"
            }

            val registrySet = db.rawQuery(query, null)
            if (registrySet.moveToFirst()) {
                totalMediaSize = registrySet.getDouble("totalSize") ?: 0.0
                registrySet.close()
            }
        }
        return totalMediaSize
    }

    /**
     * Counts the same rows that getImagesDownloadSize adds up, under the same preference check.
     * The two results always describe one set.
     */
    fun getNumberOfImagesToDownload(): Int {
        db = AppDelegate.db!!

        var totalImages = 0

        if (db.isOpen) {
            var query = "SELECT COUNT(mediaGUID) AS totalItems FROM Media media WHERE media.flag = 0 "

            var downloadComplementaryImages = AppDelegate.sharedPreferences.getBoolean("sync_all_media", false)
            if (!downloadComplementaryImages) {
                query += "AND media.complementary=0"
            }

            val registrySet = db.rawQuery(query, null)
            if (registrySet.moveToFirst()) {
                totalImages = registrySet.getInt("totalItems") ?: 0
                registrySet.close()
            }
        }
        return totalImages
    }

    /**
     * Each clause's get() text is appended raw after "WHERE 1=1", so each text must begin with its
     * own connective, such as AND. The order string is also pasted in unchanged, and nothing is
     * bound as a parameter.
     */
    fun get(clauses: Array<Clause>, order: String): ArrayList<Media> {
        val arrayList: ArrayList<Media> = ArrayList()

        var querySections = ""
        for (clause in clauses) {
            val clauseWhereValue = clause.get()
            querySections += " " + clauseWhereValue
        }

        var query = "SELECT * FROM Media media WHERE 1=1 $querySections"

        if (order.isNotEmpty()) {
            query += " ORDER BY $order"
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            val registrySet = db.rawQuery(query, null)

            if (registrySet.moveToFirst()) {
                while (!registrySet.isAfterLast) {
                    val media = getValues(registrySet)
                    arrayList.add(media)
                    registrySet.moveToNext()
                }
            }
            registrySet.close()
        }

        return arrayList
    }

    /**
     * Reports whether at least one row exists for this owner. The entity comparison ignores case,
     * and moveToFirst is true exactly when the query returned a row.
     */
    fun hasMediaSimple(entity: Entity, entityGUID: String): Boolean {
        db = AppDelegate.db!!

        var result = false

        if (db.isOpen) {
            var query = "SELECT * FROM Media media WHERE 1=1"
            // The entity value is quoted directly into the SQL. Only entityGUID is bound.
            query += " AND LOWER(entity)=LOWER('" + RelatedEntity.toSQLite(entity) + "')"
            query += " AND entityGUID = ?"

            val registrySet = db.rawQuery(query, arrayOf(entityGUID))
            result = registrySet.moveToFirst()
            registrySet.close()
        }

        return result
    }


    /**
     * Groups top-level rows of one entity by entityGUID. Each list keeps the query order: folders
     * first, then sortOrder, then description. Rows with a NULL entityGUID are skipped.
     */
    fun findMedia(entity: Entity, complementary: Int): HashMap<String, ArrayList<Media>> {
        val returnValue: HashMap<String, ArrayList<Media>> = HashMap()
        db = AppDelegate.db!!
        if (db.isOpen) {
            val registrySet = db.rawQuery(
                    "SELECT * FROM Media WHERE entity=? AND complementary=? AND flag<>-1 AND (parent IS NULL OR parent = '') ORDER BY CASE WHEN isFolder = 1 THEN -1000 ELSE (sortOrder ) END,  description",
                    arrayOf(RelatedEntity.toSQLite(entity), complementary.toString())
            )
            if (registrySet.moveToFirst()) {
                while (!registrySet.isAfterLast) {
                    val entityGUID = registrySet.getString("entityGUID")
                    if (entityGUID != null) {
                        // A list is created the first time a GUID is seen and appended to
                        // afterwards. getValues is called only in the branch that runs.
                        if (returnValue.get(entityGUID) != null) {
                            returnValue[entityGUID]?.add(getValues(registrySet))
                        } else if (returnValue.containsKey(entityGUID)) {
                            returnValue[entityGUID]?.add(getValues(registrySet))
                        } else {
                            val collection = arrayListOf(getValues(registrySet))
                            returnValue.put(entityGUID, collection)
                        }
                    }
                    registrySet.moveToNext()
                }
            }
            registrySet.close()
        }
        return returnValue
    }

    /**
     * Rewrites the row's key to the server GUID and stores the server code. Other rows whose
     * parent holds localGUID are not changed by this statement.
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String) {
        db = AppDelegate.db!!
        if (db.isOpen)
            db.execSQL("UPDATE Media SET mediaGUID=?, code=? WHERE mediaGUID=?", arrayOf(serverGUID, code, localGUID))
    }

    /**
     * Returns every row whose flag matches any of the given local flags.
     */
    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Media> {
        val arrayList: ArrayList<Media> = ArrayList()

        var parsedLocalFlags: ArrayList<String> = arrayListOf()

        localFlags.forEach {
            parsedLocalFlags.add(it.intValue.toString())
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Flag values are inlined as quoted text. For example, flags with intValue 1 and 2
            // give flag IN ('1','2'), and an empty array gives IN ('').
            val registrySet = db.rawQuery("SELECT * FROM Media WHERE flag IN ('${parsedLocalFlags.joinToString("','")}')", null)
            if (registrySet.moveToFirst()) {
                while (!registrySet.isAfterLast) {
                    arrayList.add(getValues(registrySet))
                    registrySet.moveToNext()
                }
            }
            registrySet.close()
        }
        return arrayList
    }

    /**
     * One "?" placeholder is built per GUID, and only rows that are also flagged removed are
     * deleted. For example, two GUIDs give "mediaGUID IN (?,?) AND flag=…". An empty list gives IN
     * (), which SQLite accepts and which matches nothing.
     */
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("Media", "mediaGUID IN (${GUIDS.joinToString(",") { "?" }}) AND flag=${LocalFlag.removed.intValue}", GUIDS.toTypedArray())
        }
    }

    /**
     * Maps the current cursor row to a new Media without moving the cursor. Each column is read by
     * name, and a NULL column leaves that field at the Media default.
     */
    fun getValues(register: Cursor): Media {
        val returnMedia = Media()

        val mediaGUID = register.getString("mediaGUID")
        if (mediaGUID != null) {
            returnMedia.mediaGUID = mediaGUID
        }

        val entity = register.getString("entity")
        if (entity != null) {
            returnMedia.entity = Entity.getValue(entity)
        }

        val entityGUID = register.getString("entityGUID")
        if (entityGUID != null) {
            returnMedia.entityGUID = entityGUID
        }

        val ext = register.getString("extension")
        if (ext != null) {
            returnMedia.extension = ext
        }

        val route = register.getString("route")
        if (route != null) {
            returnMedia.route = route
        }

        val sortOrder = register.getInt("sortOrder")
        if (sortOrder != null) {
            returnMedia.sortOrder = sortOrder
        }

        val isFolder = register.getInt("isFolder")
        if (isFolder != null) {
            returnMedia.isFolder = (isFolder == 1)
        }

        val location = register.getString("location")
        if (location != null) {
            returnMedia.location = location
        }

        val flag = register.getInt("flag")
        if (flag != null) {
            returnMedia.flag = LocalFlagMedia.getValue(flag)
        }

        val code = register.getString("code")
        if (code != null) {
            returnMedia.code = code
        }

        val complementary = register.getInt("complementary")
        if (complementary != null) {
            returnMedia.complementary = complementary
        }

        val description = register.getString("description")
        if (description != null) {
            returnMedia.description = description
        }

        // sizeHumanReadable is computed from returnMedia.size after this assignment. A NULL size
        // column is therefore formatted from the default size.
        val size = register.getDouble("size")
        if (size != null) {
            returnMedia.size = size
        }

        // readable size
        returnMedia.sizeHumanReadable = CFormatter.bytesToHumanReadable(returnMedia.size, true)

        val parent = register.getString("parent")
        if (parent != null) {
            returnMedia.parent = parent
        }

        // The stored integer is mapped back through MediaLevel.getValue. addMedia and updateMedia
        // write it from .value.
        val level = register.getInt("level")
        if (level != null) {
            returnMedia.level = MediaLevel.getValue(level)
        }

        val fileName = register.getString("fileName")
        if (fileName != null) {
            returnMedia.fileName = fileName
        }

        // All three dates are parsed as RFC 3339. A column that is NULL or that the extension
        // fails to parse leaves the default date in place.
        val created = register.getDate("created", DateFormat.RFC3339Format)
        if (created != null) {
            returnMedia.created = created
        }

        val updated = register.getDate("updated", DateFormat.RFC3339Format)
        if (updated != null) {
            returnMedia.updated = updated
        }

        val dateModified = register.getDate("dateModified", DateFormat.RFC3339Format)
        if (dateModified != null) {
            returnMedia.dateModified = dateModified
        }

        return returnMedia
    }
}
