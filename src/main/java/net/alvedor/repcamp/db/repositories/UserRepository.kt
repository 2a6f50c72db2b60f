/*
 * Stores and reads user profiles in the Users table of the SupervisDB database. The object opens a
 * writable connection when first touched and keeps it in db; most methods then swap in the
 * helper's readable or writable database before running their statement. Writes go through add,
 * remove and setShouldRememberPwd. Reads build User objects through getValues, which decodes the
 * endpoint columns and, when pull is set, attaches the user's companies from CompanyRepository;
 * getUsersCursor instead hands back a raw cursor that the caller must close.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.db.SupervisDB
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.EndpointType
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Date

object UserRepository {
    private var db: SQLiteDatabase
    var dbHelper: SupervisDB

    /**
     * Runs on first access to the object; the !! throws if AppDelegate.supervisDBHelper is still
     * null at that point.
     */
    init {
        dbHelper = AppDelegate.supervisDBHelper!!
        db = dbHelper.writableDatabase
    }

    /**
     * userGUID is aliased to _id, the column name Android's CursorAdapter requires; only
     * getUsersCursor uses this projection.
     */
    private val allColumnsCursor: Array<String> = arrayOf("userGUID as _id", "userImage", "firstName", "lastName", "email", "country", "password", "isBlocked", "created", "updated", "dateModified")

    fun add(user: User) {
        dbHelper.writableDatabase
        // Writes through whatever connection db currently holds.
        if (db.isOpen) {
            val values = ContentValues()
            values.put("userGUID", user.userGUID)
            values.put("userImage", user.imageUri)
            values.put("firstName", user.firstName)
            values.put("lastName", user.lastName)
            values.put("email", user.email)
            values.put("country", user.country)
            values.put("isBlocked", user.isBlocked)
            // Endpoint encoding: cloud is stored as 0 and any other type as 1, while name, web and
            // api are kept only for onPremise and blank otherwise; getValues reverses this
            // mapping.
            values.put("endpointType", if (user.targetEndpoint.type == EndpointType.cloud) 0 else 1)
            values.put("endpointName", if (user.targetEndpoint.type == EndpointType.onPremise) user.targetEndpoint.name else "")
            values.put("endpointWeb", if (user.targetEndpoint.type == EndpointType.onPremise) user.targetEndpoint.web else "")
            values.put("endpointAPI", if (user.targetEndpoint.type == EndpointType.onPremise) user.targetEndpoint.api else "")
            values.put("rememberPwd", user.rememberPwd.remember)
            values.put("created", dateToString(user.created))
            values.put("updated", dateToString(user.updated))
            // dateModified starts empty; in this repository only setShouldRememberPwd fills it
            // later.
            values.put("dateModified", "")
            // replace overwrites a row that clashes on a unique constraint, so adding an already
            // stored user refreshes its record instead of failing.
            db.replace("Users", null, values)
        }
    }

    fun find(userGUID: String, pull: Boolean = false): User? {
        var user: User? = null

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            val query = "SELECT * FROM Users WHERE userGUID=?"
            val cursor = db.rawQuery(query, arrayOf(userGUID))
            if (cursor.moveToFirst()) {
                // Only the first matching row is read; pull also loads the user's companies.
                user = getValues(cursor, pull)
            }
            cursor.close()
        }

        return user
    }

    fun howMany(): Int {
        var number = 0

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            val query = "SELECT COUNT(*) AS number FROM Users"
            // COUNT(*) always yields one row, so number stays 0 only if the database is closed.
            val cursor = db.rawQuery(query, arrayOf<String>())

            if (cursor.moveToFirst()) {
                getInt(cursor, "number")?.let { number = it }
                cursor.close()
            }
        }

        return number
    }

    fun remove(userGUID: String) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            db.delete("Users", "userGUID=?", arrayOf(userGUID))
        }
    }

    fun setShouldRememberPwd(userGUID: String, value: RememberPwd) {
        db = dbHelper.writableDatabase
        if (db.isOpen) {
            val values = ContentValues()
            values.put("rememberPwd", value.remember)
            values.put("dateModified", dateToString(Date()))
            db.update("Users", values, "userGUID=?", arrayOf(userGUID))
        }
    }

    fun shouldRememberPwd(userGUID: String): RememberPwd {
        // Stays unknown when no row matches or the rememberPwd cell is NULL.
        var remember: RememberPwd = RememberPwd.unknown

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            val query = "SELECT rememberPwd FROM Users WHERE userGUID=?"
            val cursor = db.rawQuery(query, arrayOf(userGUID))
            if (cursor.moveToFirst()) {
                getInt(cursor, "rememberPwd")?.let { remember = RememberPwd.getValue(it) }
            }
            cursor.close()
        }

        return remember
    }

    fun existsStoredUsers(): Boolean {
        var exists = false

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            // LIMIT 1 is enough because only the presence of any row matters.
            val query = "SELECT * FROM Users LIMIT 1"
            val cursor = db.rawQuery(query, arrayOf())
            exists = cursor.moveToFirst()
            cursor.close()
        }

        return exists
    }

    fun get(clauses: Array<Clause> = arrayOf(), order: String? = null, pull: Boolean = false): ArrayList<User> {
        var query = ""
        var users = ArrayList<User>()

        // Each clause's get() text is appended with a leading space after WHERE 1=1, so it has to
        // carry its own connective such as AND, as in the Clause("AND", ...) built in getValues.
        for(i in clauses.indices ) {
            query += " ${clauses[i].get()}"
        }

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            // The alias user lets clauses and order name columns as user.email; clause text and
            // order go into the SQL verbatim, with no bound arguments.
            var sqlQuery = "SELECT * FROM Users user WHERE 1=1 $query"
            sqlQuery = if(order.isNullOrEmpty()) sqlQuery else "$sqlQuery ORDER BY $order"
            val cursor = db.rawQuery(sqlQuery, arrayOf())
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    users.add(UserRepository.getValues(cursor, pull))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return users
    }

    fun getUsersCursor(): Cursor? {

        var usersCursor: Cursor? = null

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            // Sorted by email; an empty result is closed and replaced by null, so callers receive
            // either null or a cursor already on its first row, which they must close.
            usersCursor = db.query("Users", allColumnsCursor, null, null, null, null, "email", null)
            if (!usersCursor.moveToFirst()) {
                usersCursor.close()
                usersCursor = null
            }
        }

        return usersCursor
    }

    fun localLogin(username: String): User? {

        var user: User? = null

        db = dbHelper.readableDatabase
        if (db.isOpen) {
            // Matches on email alone and returns the first row found, without loading companies.
            val cursor = db.query("Users", arrayOf("*"), "email=?", arrayOf(username), null, null, null, null)
            if (cursor.moveToFirst()) {
                user = getValues(cursor, false)
            }
            cursor.close()
        }

        return user

    }

    /**
     * Builds a User from the cursor's current row without moving the cursor; any NULL cell leaves
     * the User default untouched.
     */
    fun getValues(register: Cursor, pull: Boolean): User {

        var user = User()

        getString(register, "userGUID")?.let { user.userGUID = it }
        getString(register, "userImage")?.let { user.imageUri = it }
        getString(register, "firstName")?.let { user.firstName = it }
        getString(register, "lastName")?.let { user.lastName = it }
        getString(register, "email")?.let { user.email = it }
        getString(register, "country")?.let { user.country = it }
        getInt(register, "isBlocked")?.let { user.isBlocked = it }
        getDate(register, "created", DateFormat.RFC3339Format)?.let { user.created = it }
        getDate(register, "updated", DateFormat.RFC3339Format)?.let { user.updated = it }
        getDate(register, "dateModified", DateFormat.RFC3339Format)?.let { user.dateModified = it }
        getInt(register, "rememberPwd")?.let { user.rememberPwd = RememberPwd.getValue(it) }

        // endpointType 0 is the cloud endpoint; anything else is an on-premise endpoint
        getInt(register, "endpointType")?.let { if(it == 0) user.targetEndpoint = Endpoint() else {val name: String = getString(register, "endpointName") ?: ""
            val webPort: String = getString(register, "endpointWeb") ?: ""
            val apiPort: String = getString(register, "endpointAPI") ?: ""
            user.targetEndpoint = Endpoint(name = name, web = webPort, api = apiPort, type = EndpointType.onPremise) }}
                ?: run { user.targetEndpoint = Endpoint() }

        // companies is always reset to a new empty list; with pull, it is filled from
        // CompanyRepository for this userGUID, most recently selected first, then by name, without
        // pulling anything further.
        user.companies = ArrayList()
        if (pull) {
            user.companies = CompanyRepository.get(arrayOf(Clause("AND", "company.userGUID='${user.userGUID}'")), "company.lastSelection DESC, company.name", false)
        }

        return user
    }
}
