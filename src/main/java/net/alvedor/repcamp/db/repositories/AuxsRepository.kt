/*
 * Stores auxiliary code lists, which are rows keyed by area, section and code, and queries them.
 * syncTransaction upserts server JSON in one transaction and flattens each JSON path array into a
 * pipe-joined string. getValues splits that string back into arrays when rows are read. Project
 * topics live under a section suffixed with the project code. projectTopicAuxiliaryMaintenance
 * must run after a sync so that parentName, rootParentName and pathNames get filled from the
 * stored rows. Every method reloads the shared db from AppDelegate and does nothing when the
 * database is closed.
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
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.AuxPOJO
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Date

object AuxsRepository {

    /**
     * Reassigned from AppDelegate.db at the start of every public method; the !! throws if that is
     * null.
     */
    lateinit var db: SQLiteDatabase
    private val allColumnsCursor = arrayOf(
        "auxGUID as _id" // `as _id` és per compatibilitat amb cursor
        , "area"
        , "section"
        , "code"
        , "description"
        , "isDefault"
        , "sortorder"
        , "colour"
        , "created"
        , "updated"
        , "dateModified"
    )

    fun syncTransaction(dataArray: JsonArray) {

        db = AppDelegate.db!!
        if (db.isOpen) {

          // The write lock is taken at once, and the commit or rollback below keeps the batch
          // all-or-nothing.
          db.execSQL("BEGIN IMMEDIATE TRANSACTION")
          try {

            dataArray.forEach { element ->

                val obj = Gson().fromJson(element, AuxPOJO::class.java)
                // path
                var pathMemory = obj.code
                // A JSON path like ["A ", "B"] is stored as "A|B" after trimming; a missing, null
                // or empty array leaves the aux's own code as its path.
                val pathRaw = element.asJsonObject["path"]
                if (pathRaw != null && !pathRaw.isJsonNull) {
                    if (pathRaw.asJsonArray.size() > 0) {
                        val list = ArrayList<String>()
                        pathRaw.asJsonArray.forEach { code ->
                            list.add(code.asString.trim())
                        }
                        pathMemory = list.joinToString("|")
                    }
                }

                val values = ContentValues().apply {
                    put("auxGUID", obj.auxGUID)
                    put("area", obj.area)
                    put("section", obj.section)
                    put("code", obj.code)
                    put("description", obj.description)
                    put("isDefault", obj.isDefault)
                    put("parentCode", obj.parentCode)
                    put("path", pathMemory)
                    put("sortorder", obj.sortorder)
                    put("colour", obj.colour)
                    put("hiddenOnCreate", obj.hiddenOnCreate)
                    put("created", obj.created)
                    put("updated", obj.updated)
                    put("dateModified", dateToString(Date()))
                }

                // On a unique-key conflict the existing row is replaced, so a resent aux
                // overwrites the stored one.
                db.replace("Auxs", null, values)
            }

            db.execSQL("COMMIT TRANSACTION")
          } catch (e: Throwable) {
            // Catches any Throwable, undoes this batch's writes and rethrows.
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
          }
        }
    }

    /**
     * With a projectCode the section gets it as a suffix, so section "topic" and project "P1"
     * search "topic_P1". Returns the first match, or null when none exists or the database is
     * closed.
     */
    fun find(area: String, section: String, code: String, projectCode: String? = null): Aux? {

        // Topics: Each project own aux codes
        val section = if (projectCode != null) "${section}_$projectCode" else section

        db = AppDelegate.db!!
        if (db.isOpen) {
            val sql =
                "SELECT * FROM Auxs WHERE area=? AND section=? AND code=?"
            val register = db.rawQuery(sql, arrayOf(area, section, code))
            if (register.moveToFirst()) {
                val aux = this.getValues(register)

                register.close()

                return aux
            }
            register.close()
        }
        return null

    }

    /**
     * Returns the first row with this auxGUID, or null.
     */
    fun findByGUID(GUID: String): Aux? {

        db = AppDelegate.db!!
        if (db.isOpen) {
            val sql =
                "SELECT * FROM Auxs WHERE auxGUID=?"
            val register = db.rawQuery(sql, arrayOf(GUID))
            if (register.moveToFirst()) {
                val aux = this.getValues(register)

                register.close()

                return aux
            }
            register.close()
        }
        return null
    }

    /**
     * Fills the name columns that syncTransaction leaves empty. For each project it loads the
     * visible "case"/"topic" auxs, maps code to description, and updates parentName,
     * rootParentName and pathNames on those rows. Hidden topics are never updated and never supply
     * names for other rows.
     */
    fun projectTopicAuxiliaryMaintenance() {
        // Projectes
        val projects = ProjectRepository.findAll()

        // Cada projecte carrega els seus auxiliars
        projects.forEach { project ->

            // TOPICS de cada project
            val rows: ArrayList<Aux> = getAll(
                area = "case",
                section = "topic",
                projectCode = project.code,
                showHidden = false
            )

            // Diccionari orientador per descripcions pare, arrel i ruta
            val codeToDescription =
                rows.map { it.code to it.description }.toMap()

            db = AppDelegate.db!!
            if (db.isOpen) {

                // parentName becomes an empty string when the parent code has no visible row in
                // this project.
                rows.forEach { aux ->
                    val parentDescription = codeToDescription[aux.parentCode].orEmpty()
                    // Empty when the path is empty, null when its first code has no description
                    val rootDescription =
                        if (aux.path.firstOrNull() != null) codeToDescription[aux.path.first()] else ""
                    // Codes without a description are dropped, so pathNames can be shorter than
                    // path: path A|B|C with B unknown gives "descA|descC". An aux synced with no
                    // path array has only its own code as path, so both its root name and its
                    // pathNames are its own description.
                    val pathNames = aux.path
                        .mapNotNull { p -> codeToDescription[p] }

                    // --- update columns
                    db.execSQL(
                        "UPDATE Auxs SET parentName=?, rootParentName=?, pathNames=? WHERE auxGUID=?",
                        arrayOf<Any?>(
                            parentDescription,
                            rootDescription,
                            pathNames.joinToString("|"),
                            aux.auxGUID
                        )
                    )

                }
            }
        }
    }

    /**
     * Each clause's text is appended verbatim after WHERE 1=1, so it must read as a continuation
     * of that condition. No arguments are bound.
     */
    fun get(
        clauses: Array<Clause>,
        skip: Int? = null,
        take: Int? = null,
        showHidden: Boolean,
        orderBy: String? = null
    ): ArrayList<Aux> {

        val list = java.util.ArrayList<Aux>()
        var sqlWhere = ""

        for (clause in clauses) {
            sqlWhere += " ${clause.get()}"
        }

        var sql =
            "SELECT * FROM Auxs WHERE 1=1 $sqlWhere"

        if (!showHidden) {
            sql += " AND hiddenOnCreate=0 "
        }

        // A given orderBy replaces the whole default, which sorts by sortorder as a number and
        // then by description.
        sql += " ORDER BY ${orderBy ?: "CAST(sortorder AS INTEGER) , description"} "

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(sql, null)
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    list.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return list
    }

    /**
     * Lists every row in the area and section, with the section suffixed by projectCode when one
     * is given. Hidden rows are left out unless showHidden is true. Returns an empty list when
     * nothing matches.
     */
    fun getAll(
        area: String,
        section: String,
        projectCode: String? = null,
        showHidden: Boolean
    ): ArrayList<Aux> {
        val list = java.util.ArrayList<Aux>()
        var sql: String

        // Topics: Each project own aux codes
        val section = if (projectCode != null) "${section}_$projectCode" else section

        sql =
            if (showHidden) "SELECT * FROM Auxs WHERE area=? AND section=? "
            else "SELECT * FROM Auxs WHERE area=? AND section=?  AND hiddenOnCreate=0 "


        // The cast orders sortorder numerically, so text values such as "10" come after "9" rather
        // than before "2".
        sql += "ORDER BY CAST(sortorder AS INTEGER)"

        db = AppDelegate.db!!
        if (db.isOpen) {
            val register = db.rawQuery(sql, arrayOf(area, section))
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    list.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }
        return list
    }

    /**
     * Uses the same section suffix as find and returns the first row flagged isDefault=1, or null
     * when there is none.
     */
    fun getDefaultAux(area: String, section: String, projectCode: String? = null): Aux? {
        val section = if (projectCode != null) "${section}_$projectCode" else section

        db = AppDelegate.db!!
        if (db.isOpen) {
            val sql =
                "SELECT * FROM Auxs WHERE area=? AND section=? AND isDefault=1"
            val register = db.rawQuery(sql, arrayOf(area, section))
            if (register.moveToFirst()) {
                val aux = this.getValues(register)
                register.close()
                return aux
            }
            register.close()
        }
        return null
    }


    /**
     * Fields whose column reads as null keep the defaults from Aux(). hiddenOnCreate is true only
     * when the stored value is 1. path and pathNames are split back on "|".
     */
    private fun getValues(register: Cursor): Aux {
        val aux = Aux()
        register.getString("auxGUID")?.let {
            aux.auxGUID = it
        }
        register.getString("area")?.let {
            aux.area = it
        }
        register.getString("section")?.let {
            aux.section = it
        }
        register.getString("code")?.let {
            aux.code = it
        }
        register.getString("description")?.let {
            aux.description = it
        }
        register.getInt("isDefault")?.let {
            aux.isDefault = it
        }
        register.getInt("sortorder")?.let {
            aux.sortorder = it
        }
        register.getString("colour")?.let {
            aux.colour = it
        }
        register.getInt("hiddenOnCreate")?.let {
            aux.hiddenOnCreate = it == 1
        }
        register.getString("parentCode")?.let {
            aux.parentCode = it
        }
        register.getString("parentName")?.let {
            aux.parentName = it
        }
        register.getString("rootParentName")?.let {
            aux.rootParentName = it
        }
        register.getString("path")?.let {
            aux.path = it.split("|").toTypedArray()
        }
        register.getString("pathNames")?.let {
            aux.pathNames = it.split("|").toTypedArray()
        }
        register.getDate("created", DateFormat.RFC3339Format)?.let {
            aux.created = it
        }
        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            aux.updated = it
        }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            aux.dateModified = it
        }

        return aux
    }
}
