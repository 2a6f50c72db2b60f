/*
 * Stores Company records in the Companies table of the database from AppDelegate.supervisDBHelper
 * and keeps the related Parameters rows alongside. Writes come in three kinds: add inserts or
 * replaces a full row, modify updates by companyUserGUID and then saves every parameter through
 * ParameterRepository, and narrow updates change a few columns. Reads go through find or get,
 * which map rows with getValues and load parameters only when pull is true. Every method first
 * takes a fresh database from the helper: writable for writes, readable for reads. add, modify and
 * the narrow updates except rememberSelection stamp dateModified with the current time.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.domain.supervis.Parameter
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object CompanyRepository {

    private const val tblName = "Companies"

    /**
     * Resolved when the object is first used; if supervisDBHelper is null at that moment, the !!
     * throws and the object fails to initialize.
     */
    private val dbHelper = AppDelegate.supervisDBHelper!!

    /**
     * Only an initial value; each method reassigns it before use.
     */
    private var db = dbHelper.writableDatabase

    /**
     * db.replace inserts the row, or deletes a row that clashes on a unique constraint and inserts
     * this one instead. Columns not listed here, such as permissions, lastSelection and the sync
     * dates, are not carried over from the old row.
     */
    fun add (company: Company) {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            val values = ContentValues().apply {
                put("companyUserGUID", company.companyUserGUID)
                put("companyGUID", company.companyGUID)
                put("companyCover", company.companyCover)
                put("userGUID", company.userGUID)
                put("deviceGUID", company.deviceGUID)
                put("contractGUID", company.contractGUID)
                put("name", company.name)
                put("code", company.code)
                put("created", dateToString(company.created))
                put("updated", dateToString(company.updated))
                put("status", company.status)
                put("field", company.field)
                put("imageUri", company.imageUri)
                put("logoUri", company.logoUri)
                put("companyLogo", company.companyLogo)
                put("erpId", company.erpId)
                put("repAlias", company.repAlias)
                put("repCode", company.repCode)
                put("flag", company.flag)
                put("isIntegratedWithOffice", company.isIntegratedWithOffice)
                put("dateModified", dateToString(Date()))
            }
            this.db.replace(tblName, null, values)
        }
    }

    /**
     * Writes more columns than add, including sync dates, permissions and lastSelection, but only
     * updates an existing row; if no row has this companyUserGUID, nothing is inserted.
     */
    fun modify (company: Company) {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            val values = ContentValues().apply {
                put("companyGUID", company.companyGUID)
                put("companyCover", company.companyCover)
                put("companyLogo", company.companyLogo)
                put("dataBaseVersion", company.dataBaseVersion)
                put("userGUID", company.userGUID)
                put("deviceGUID", company.deviceGUID)
                put("contractGUID", company.contractGUID)
                put("name", company.name)
                put("code", company.code)
                put("created", dateToString(company.created))
                put("updated", dateToString(company.updated))
                put("status", company.status)
                put("field", company.field)
                put("flag", company.flag)
                put("imageUri", company.imageUri)
                put("logoUri", company.logoUri)
                put("lastSelection", company.lastSelection)
                put("erpId", company.erpId)
                put("repAlias", company.repAlias)
                put("repCode", company.repCode)
                put("serverDateLastSync", company.getServerDateLastSyncString())
                put("serverImageDateLastSync", company.getServerImageDateLastSyncString())
                // Stored as one string, for example permissions a and b become "a;b"; getValues
                // hands this string back to company.setPermissions.
                put("permissions", company.permissions.joinToString(separator = ";"))
                put("shouldDeleteAllData", company.shouldDeleteAllData)
                put("isIntegratedWithOffice", company.isIntegratedWithOffice)
                put("dateModified", dateToString(Date()))
            }
            this.db.update(tblName, values, "companyUserGUID=?", arrayOf(company.companyUserGUID))

            // Each parameter is saved whether or not the company update matched a row.
            company.parameters.forEach {
                // modificar los parametros
                ParameterRepository.modify(it.value)
            }
        }
    }

    /**
     * With pull true, the parameters are also loaded through getValues; otherwise the company has
     * an empty parameter map.
     */
    fun find (companyUserGUID: String, pull: Boolean = false): Company? {
        this.db = this.dbHelper.readableDatabase
        if (db.isOpen) {
            val c = this.db.rawQuery("SELECT * FROM $tblName WHERE companyUserGUID=?", arrayOf(companyUserGUID))
            if (c.moveToFirst()) {
                val r = getValues(c, pull)
                c.close()
                return r
            }
            c.close()
        }
        return null
    }

    /**
     * The string is stored exactly as given; the caller must already use the ";" format that
     * modify writes.
     */
    fun setPermissions (companyUserGUID: String, permissionsString: String) {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            val values = ContentValues().apply {
                put("permissions", permissionsString)
                put("dateModified", dateToString(Date()))
            }
            this.db.update(tblName, values, "companyUserGUID=?", arrayOf(companyUserGUID))
        }
    }

    /**
     * Changes the flag on every company of this user in one update.
     */
    fun flagAll(flag: Int, userGUID: String) {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            val values = ContentValues().apply {
                put("flag", flag)
                put("dateModified", dateToString(Date()))
            }
            this.db.update(tblName, values, "userGUID=?", arrayOf(userGUID))
        }
    }

    /**
     * The clear must run before the set: in the reverse order the clear would also reset the
     * chosen company, leaving none selected.
     */
    fun rememberSelection (user: User, company: Company) {

        this.db = this.dbHelper.writableDatabase

        if (this.db.isOpen) {

            // mark all companies of the user as unselected
            var values = ContentValues()
            values.put("lastSelection", 0)
            this.db.update(tblName, values, "userGUID=?", arrayOf(user.userGUID))

            //mark the current company as the last selected
            values = ContentValues()
            values.put("lastSelection", 1)
            this.db.update(tblName, values, "companyUserGUID=?", arrayOf(company.companyUserGUID))

        }

    }

    /**
     * Parameters rows with the same companyUserGUID are deleted too, so no orphan parameters
     * remain.
     */
    fun remove (company: Company) {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            this.db.delete(tblName, "companyUserGUID=?", arrayOf(company.companyUserGUID))
            this.db.delete("Parameters", "companyUserGUID=?", arrayOf(company.companyUserGUID))
        }
    }

    /**
     * Empties both the Companies and Parameters tables.
     */
    fun removeAll() {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            this.db.delete(tblName, null, null)
            this.db.delete("Parameters", null, null)
        }
    }

    /**
     * Clause texts are joined with leading spaces after the always-true 1=1. That lets each clause
     * open with a connective such as the "AND" used in getValues. The table alias company lets
     * clause text refer to columns as company.column.
     */
    fun get (clauses: Array<Clause>, order: String? = null, pull: Boolean = false): ArrayList<Company> {
        val list = ArrayList<Company>()
        var sql = ""
        for (c in clauses) { sql += " ${c.get()}"}
        this.db = this.dbHelper.readableDatabase
        if (this.db.isOpen) {
            var q = "SELECT * FROM $tblName company WHERE 1=1 $sql"
            // A null or empty order adds no ORDER BY, so the row order is whatever SQLite returns.
            if (order != null && !order.isEmpty()) { q += " ORDER BY $order" }
            val c = this.db.rawQuery(q, arrayOf())
            if (c.moveToFirst()) {
                while (!c.isAfterLast) {
                    val r = getValues(c, pull)
                    list.add(r)
                    c.moveToNext()
                }
            }
            c.close()
        }
        return list
    }

    /**
     * Puts empty strings in both server sync timestamp columns, so they no longer hold a date.
     */
    fun setForceSynch(companyUserGUID: String) {
        this.db = this.dbHelper.writableDatabase
        if (this.db.isOpen) {
            val values = ContentValues().apply {
                put("serverDateLastSync", "")
                put("serverImageDateLastSync", "")
                put("dateModified", dateToString(Date()))
            }
            this.db.update(tblName, values, "companyUserGUID=?", arrayOf(companyUserGUID))
        }
    }

    //region set values from cursor

    private fun getValues(register: Cursor, pull: Boolean = false): Company {
        // Builds a Company from the cursor's current row without moving the cursor. A null from
        // any getter keeps the Company's default for that field.
        val company = Company()
        var str: String?
        var i: Int?
        var dt: Date?
        // codigos
        str = register.getString("companyUserGUID")
        if (str != null) { company.companyUserGUID = str }
        str = register.getString("companyGUID")
        if (str != null) { company.companyGUID = str }
        str = register.getString("companyCover")
        if (str != null) { company.companyCover = str }
        str = register.getString("companyLogo")
        if (str != null) { company.companyLogo = str }
        str = register.getString("dataBaseVersion")
        if (str != null) { company.dataBaseVersion = str }
        str = register.getString("userGUID")
        if (str != null) { company.userGUID = str }
        str = register.getString("deviceGUID")
        if (str != null) { company.deviceGUID = str }
        str = register.getString("contractGUID")
        if (str != null) { company.contractGUID = str }
        // nombres
        str = register.getString("name")
        if (str != null) { company.name = str }
        str = register.getString("code")
        if (str != null) { company.code = str }
        // fechas
        dt = register.getDate("created" ,DateFormat.RFC3339Format)
        if (dt != null) { company.created = dt }
        dt = register.getDate("updated" ,DateFormat.RFC3339Format)
        if (dt != null) { company.updated = dt }
        // estados
        i = register.getInt("status")
        if (i != null) { company.status = i }
        // actividad
        str = register.getString("field")
        if (str != null) { company.field = str }
        // banderas
        i = register.getInt("flag")
        if (i != null) { company.flag = i }
        i = register.getInt("isIntegratedWithOffice")
        if (i != null) { company.isIntegratedWithOffice = i }
        // imagen
        str = register.getString("imageUri")
        if (str != null) { company.imageUri = str }
        str = register.getString("logoUri")
        if (str != null) { company.logoUri = str }
        i = register.getInt("lastSelection")
        if (i != null) { company.lastSelection = i }
        // otros
        str = register.getString("erpId")
        if (str != null) { company.erpId = str }
        str = register.getString("repAlias")
        if (str != null) { company.repAlias = str }
        str = register.getString("repCode")
        if (str != null) { company.repCode = str }
        // fechas de sincronizacion
        dt = register.getDate("serverDateLastSync" ,DateFormat.RFC3339Format)
        if (dt != null) { company.serverDateLastSync = dt }
        dt = register.getDate("serverImageDateLastSync" ,DateFormat.RFC3339Format)
        if (dt != null) { company.serverImageDateLastSync = dt }
        dt = register.getDate("dateModified" ,DateFormat.RFC3339Format)
        if (dt != null) { company.dateModified = dt }

        str = register.getString("permissions")
        if (str != null) { company.setPermissions(str) }

        i = register.getInt("shouldDeleteAllData")
        if (i != null) { company.shouldDeleteAllData = i}

            // Always reset to an empty map first, so without pull the company has no parameters. A
            // later modify on such a company then saves no parameters.
            company.parameters = HashMap<String, Parameter>()

            if (pull) {
                // sqlEscapeString wraps the GUID in quotes and escapes embedded quotes, because
                // get does not bind arguments; the empty order adds no ORDER BY.
                company.parameters = ParameterRepository.get(arrayOf(Clause("AND", "parameter.companyUserGUID=${DatabaseUtils.sqlEscapeString(company.companyUserGUID)}")), "")
            }

        return company

    }

//endregion

}
