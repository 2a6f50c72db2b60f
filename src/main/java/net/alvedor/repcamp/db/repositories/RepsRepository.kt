/*
 * Keeps a local SQLite copy of company reps and reads it back as Rep objects. syncTransaction
 * takes a server JSON array and, inside one transaction, writes each rep row, rebuilds its
 * RepProducts links and then sets the subordinate flags. The query methods read Reps on its own or
 * joined with a link table (cases, watchers, customers, contacts, tasks, leads, opportunities,
 * campaigns), and turn each row into a Rep through getValues. Every method that touches storage
 * first reloads the shared db field from AppDelegate.db. When the database is closed, a method
 * returns an empty list, false or null instead of failing.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.RepListLevel
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepPOJO
import net.alvedor.repcamp.domain.company.RepStatus
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.RepUserPOJO
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * Stateless apart from db, so every caller shares one instance and the handle that was assigned to
 * it most recently.
 */
object RepsRepository {
    /**
     * Reassigned from AppDelegate.db!! at the start of each database method, so a null
     * AppDelegate.db throws there before any SQL runs.
     */
    lateinit var db: SQLiteDatabase

    // Stores the reps and their products; the current user's children and the user itself are marked as subordinates
    fun syncTransaction(dataArray: JsonArray) {
        // The "company_user" entry names the current user; it is used below to choose whose
        // childrens list to read and which row to flag itself.
        val sharedPreferences = AppDelegate.sharedPreferences

        db = AppDelegate.db!!

        // Collected across the whole array and applied only after every rep row is written, so a
        // child listed before its own row has been stored still gets flagged.
        val childGUIDs = ArrayList<String>()

        // A closed database makes the sync do nothing, without an exception.
        if (db.isOpen) {
            // IMMEDIATE takes the write lock up front, so all rep rows, product links and flags
            // commit together or not at all.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

            for (repData in dataArray) {
                // The whole element is parsed as RepPOJO and its nested "user" object is parsed
                // separately as RepUserPOJO. A missing or non-object "user" throws, which rolls
                // back the entire sync.
                val rep = Gson().fromJson(repData, RepPOJO::class.java)
                val user =
                    Gson().fromJson(repData.asJsonObject.get("user"), RepUserPOJO::class.java)

                // repCode stays empty unless seller_codes is a non-empty array; then it takes the
                // first entry. For example ["A7","B2"] gives "A7".
                var repCode = ""
                if (repData.asJsonObject.get("user").asJsonObject.has("seller_codes")
                ) {
                    val codesField =
                        repData.asJsonObject.get("user").asJsonObject.get("seller_codes")
                    if (!codesField.isJsonNull && codesField.isJsonArray && codesField.asJsonArray.size() > 0) {
                        val sellerCodes = ArrayList<String>()
                        for (sellerCode in codesField.asJsonArray) {
                            // asString throws on a non-primitive entry, which aborts the sync
                            // through the catch below.
                            sellerCodes.add(sellerCode.asString)
                        }
                        if (sellerCodes.isNotEmpty())
                            repCode = sellerCodes.first()

                    }
                }


                // isSubordinate is never put here, so replace writes rows without it and the flag
                // is restored in the second pass after the loop.
                val values = ContentValues()
                values.put("userGUID", rep.GUID)
                values.put("code", rep.code)
                values.put("repCode", repCode)
                values.put("userUriImage", user.userUriImage)
                values.put("firstName", user.firstName)
                values.put("lastName", user.lastName)
                values.put("alias", rep.alias)
                values.put("email", user.email)

                values.put("parent", rep.parent)
                values.put("isRep", rep.isRep)

                // products may be an array of GUIDs or an object whose values are GUIDs. Either
                // way the first one becomes the row's default productGUID and all of them are
                // relinked below. For example {"a":"P1","b":"P2"} gives [P1, P2] and default P1.
                var productGUID = ""

                val productGUIDs = ArrayList<String>()
                if (repData.asJsonObject.has("params")) {
                    val params = repData.asJsonObject.get("params")
                    if (params.asJsonObject.has("products")) {
                        val products = params.asJsonObject.get("products")
                        if (!products.isJsonNull) {
                            // An empty array fails this test and is not an object either, so it
                            // leaves productGUIDs empty and productGUID "".
                            if (products.isJsonArray && products.asJsonArray.size() > 0) {
                                for (product in products.asJsonArray) {
                                    productGUIDs.add(product.asString)
                                }
                            } else if (products.isJsonObject) {
                                val keys = products.asJsonObject.keySet()
                                if (keys != null) {
                                    for (key in keys) {
                                        productGUIDs.add(products.asJsonObject.get(key).asString)
                                    }
                                }
                            }
                            if (productGUIDs.isNotEmpty()) {
                                productGUID = productGUIDs.first()
                            }
                        }
                        // The column is set only when a products key exists. An explicit null or
                        // empty list stores "", while a missing key leaves the column out of the
                        // replace.
                        values.put(
                            "productGUID",
                            productGUID
                        )
                    }
                }

                values.put("status", rep.status)

                values.put("created", rep.created)
                values.put("updated", rep.updated)
                // Stamped with the device's current time, not a server value.
                values.put("dateModified", Date().dateToString())

                // Inserts the row, or replaces the existing row when the insert hits a table
                // constraint.
                db.replace("Reps", null, values)

                // Only the current user's own entry supplies child GUIDs. That entry must carry a
                // "childrens" key, because calling isJsonNull on a missing key throws.
                if (rep.GUID == sharedPreferences.getString(
                        "company_user",
                        ""
                    )
                ) {
                    val childrens = repData.asJsonObject.get("childrens")
                    if (!childrens.isJsonNull && childrens.asJsonArray.size() > 0) {
                        for (children in childrens.asJsonArray) {
                            childGUIDs.add(children.asString)
                        }
                    }
                }

                //RepProducts - delete all product relations and refresh
                db.delete(
                    "RepProducts",
                    "repGUID=?",
                    arrayOf(rep.GUID)
                )

                // The delete above runs even when productGUIDs is empty, so a rep sent with no
                // products ends up with no RepProducts links.
                for (product in productGUIDs) {
                    val repProductsValues = ContentValues()
                    repProductsValues.put("repGUID", rep.GUID)
                    repProductsValues.put("productGUID", product)
                    repProductsValues.put("dateModified", Date().dateToString())

                    db.replace("RepProducts", null, repProductsValues)
                }
            }

            // Second pass: now that all rows are written, flags each child of the current user as
            // a subordinate.
            for (child in childGUIDs) {
                val childRep = ContentValues()
                childRep.put("isSubordinate", 1)
                db.update(
                    "Reps",
                    childRep,
                    "userGUID=?",
                    arrayOf(child)
                )
            }

            // The current user is flagged too, so subordinate filters in search include the user's
            // own row.
            val myChildRep = ContentValues()
            myChildRep.put("isSubordinate", 1)
            db.update(
                "Reps",
                myChildRep,
                "userGUID=?",
                arrayOf(
                    sharedPreferences.getString(
                        "company_user",
                        ""
                    )
                )
            )
            // Reached only after every element succeeded.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Any failure undoes the partial writes, and the exception is rethrown so the
                // caller still sees it.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Returns null when no row matches or the database is closed.
     */
    fun findByGUID(GUID: String): Rep? {
        return findMethod("userGUID", GUID)
    }

    fun findByEmail(email: String): Rep? {
        return findMethod("email", email)
    }

    /**
     * field is placed into the SQL text and only value is bound. Just the first matching row is
     * mapped.
     */
    private fun findMethod(field: String, value: String): Rep? {
        db = AppDelegate.db!!
        var rep: Rep? = null

        if (db.isOpen) {
            val sqlQuery = "SELECT * FROM Reps WHERE $field = ?"

            val register = db.rawQuery(sqlQuery, arrayOf(value))
            if (register.moveToFirst()) {
                rep = getValues(register)
            }
            register.close()
        }

        return rep
    }

    /**
     * Builds the WHERE clause piece by piece. selectionArgs must be added in the same order as the
     * ? placeholders: the level subquery first, then exceptGUID. For example, peers with ownGUID
     * "U1" and exceptGUID "U1" gives args ["U1","U1"].
     */
    fun search(
        searchText: String? = null,
        level: RepListLevel,
        krReps: Boolean = false,
        exceptGUID: String? = null,
        ownGUID: String? = null,
        status: RepStatus = RepStatus.active
    ): ArrayList<Rep> {
        val items = ArrayList<Rep>()
        db = AppDelegate.db!!
        val selectionArgs = ArrayList<String>()
        // The status value is concatenated into the SQL rather than bound.
        var sqlQuery = "SELECT DISTINCT * FROM Reps WHERE status=" + status.value + " "
        // When krReps is true, only rows with isRep = 1 are returned.
        if (krReps) {
            sqlQuery += " AND isRep = 1 "
        }
        var levelQuery = ""
        when (level) {
            RepListLevel.all -> {
            }
            RepListLevel.subordinates -> {
                levelQuery = " AND isSubordinate = 1 "
            }
            // With a null ownGUID neither peer level adds a filter, so the result matches
            // RepListLevel.all.
            RepListLevel.peers -> {
                ownGUID?.let {
                    // Peers are rows that share the parent of the row whose userGUID is ownGUID.
                    // That row matches its own filter, so it is returned unless exceptGUID removes
                    // it.
                    levelQuery = " AND parent = (SELECT parent FROM Reps where userGUID = ?) "
                    selectionArgs.add(it)
                }
            }
            // Returns the union of peers and the rows flagged by syncTransaction.
            RepListLevel.peersAndSubordinates -> {
                ownGUID?.let {
                    levelQuery =
                        " AND (parent = (SELECT parent FROM Reps where userGUID = ?) OR isSubordinate=1) "
                    selectionArgs.add(it)
                }
            }
        }
        sqlQuery += levelQuery

        if (exceptGUID != null) {
            sqlQuery += " AND userGUID <> ? "
            selectionArgs.add(exceptGUID)
        }

        // The normalized text is turned into GLOB fragments that are appended to the SQL text
        // rather than bound. A match on either firstName or lastName is enough.
        if (searchText != null) {
            val noAccentSearchText = DBUtils.normalizeAccents(searchText)
            sqlQuery += " AND ("
            sqlQuery += DBUtils.noAccentGLOB("firstName", noAccentSearchText)
            sqlQuery += " OR ${DBUtils.noAccentGLOB("lastName", noAccentSearchText)}) "
        }

        sqlQuery += " ORDER BY firstName, lastName"

        // The query is built even when the database is closed; in that case an empty list is
        // returned.
        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, selectionArgs.toTypedArray())
            if (register.moveToFirst()) {
                while (!register.isAfterLast) {
                    items.add(getValues(register))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return items
    }

    /**
     * Deletes only the Reps row; RepProducts and the assignment tables are left as they are.
     */
    fun remove(userGUID: String) {

        db = AppDelegate.db!!

        if (db.isOpen) {
            db.delete(
                "Reps",
                "userGUID=?",
                arrayOf(userGUID)
            )
        }
    }

    /**
     * Joins Reps with CaseReps and copies the link's relation and assignment date onto each Rep.
     */
    fun getAssignedToCase(
        caseGUID: String,
        type: RepType
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        var sqlQuery =
            "SELECT rep.*, CaseReps.relation AS relation, CaseReps.assigned AS assignedAt  FROM Reps rep, CaseReps caseReps WHERE rep.userGUID=caseReps.userGUID AND caseReps.caseGUID=? "

        // RepType.all adds no filter, owner keeps relation 'owner', and any other type keeps
        // relations other than 'owner'. Because of SQL's <> rule, that last filter also drops rows
        // whose relation is NULL.
        if (type.value != RepType.all.value) {
            val condition: String = if (type.value == RepType.owner.value) "=" else "<>"
            sqlQuery += " AND caseReps.relation $condition 'owner' "
        }

        sqlQuery += " ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(caseGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)
                    // relation and assignedAt are read by their SELECT aliases. When either is
                    // null, or the date does not parse as RFC3339, the Rep keeps its default.
                    val relation = register.getString("relation")
                    if (relation != null) {
                        rep.relation = relation
                    }
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Same mapping as getAssignedToCase but over CaseWatchers, with no type filter.
     */
    fun getCaseWatchers(
        caseGUID: String
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        val sqlQuery =
            "SELECT rep.*, cw.relation AS relation, cw.assigned AS assignedAt  FROM Reps rep INNER JOIN CaseWatchers cw WHERE rep.userGUID=cw.userGUID AND cw.caseGUID=? ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(caseGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)
                    val relation = register.getString("relation")
                    if (relation != null) {
                        rep.relation = relation
                    }
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * LIMIT 1 stops at the first match, so moveToFirst alone answers whether any link exists. A
     * closed database gives false.
     */
    fun isUserAssignedToCase(
        caseGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM CaseReps WHERE caseGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(caseGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * Same existence test as isUserAssignedToCase, applied to CaseWatchers.
     */
    fun isWatcherAssignedToCase(
        caseGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM CaseWatchers WHERE caseGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(caseGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * Joins CustomersReps and left-joins UserRelations to sort by the relation's sortOrder. An
     * empty or null relation sorts as 99999999, after relations with smaller orders. A relation
     * with no UserRelations row casts to NULL, which SQLite sorts first in ascending order.
     */
    fun getAssignedToAccount(
        accountGUID: String,
        take: Int? = null
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        var sqlQuery =
            "SELECT rep.*, custRep.assigned AS assignedAt, custRep.relation as relation FROM Reps rep, CustomersReps custRep LEFT JOIN UserRelations ur ON custRep.relation = ur.code WHERE rep.userGUID=custRep.userGUID AND custRep.customerGUID=? ORDER BY CASE WHEN custRep.relation == '' OR custRep.relation IS NULL THEN 99999999 ELSE CAST(ur.sortOrder AS INTEGER) END ASC"

        // take is an Int, so the LIMIT text is always numeric. A null take returns every row.
        if (take != null) {
            sqlQuery += " LIMIT $take "
        }

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(accountGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)

                    val relation = register.getString("relation")
                    if (relation != null) {
                        rep.relation = relation
                    }
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Exposes userGUID as _id, the column name Android's CursorAdapter requires. Rows read through
     * these columns must go to getValues with isForViewPurposes true.
     */
    private val allColumns =
        "rep.userGUID as _id,\n" +
                "       rep.code,\n" +
                "       rep.alias,\n" +
                "       rep.userUriImage,\n" +
                "       rep.firstName,\n" +
                "       rep.lastName,\n" +
                "       rep.email,\n" +
                "       rep.created,\n" +
                "       rep.updated,\n" +
                "       rep.dateModified,\n" +
                "       rep.isSubordinate,\n" +
                "       rep.parent, \n" +
                "       rep.isRep, \n" +
                "       rep.productGUID"

    /**
     * Keeps only customer links whose relation is empty or null. It returns the open cursor
     * already on its first row, and the caller must close it. It returns null when there are no
     * rows or the database is closed.
     */
    fun getAssignedToAccountCursor(
        accountGUID: String
    ): Cursor? {

        val sqlQuery =
            "SELECT $allColumns" +
                    ", custRep.assigned AS assignedAt, custRep.relation as relation FROM Reps rep, CustomersReps custRep WHERE _id=custRep.userGUID AND custRep.customerGUID=? AND (relation = '' OR relation IS NULL)"

        db = AppDelegate.db!!

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(accountGUID))

            if (register.moveToFirst()) {
                return register
            }
            register.close()
        }
        return null
    }

    /**
     * Existence test on CustomersReps, with the same LIMIT 1 and moveToFirst pattern.
     */
    fun isUserAssignedToAccount(
        accountGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM CustomersReps WHERE customerGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(accountGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * ContactsReps has no relation column here, so only the assignment date is copied.
     */
    fun getAssignedToContact(
        contactGUID: String
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        val sqlQuery =
            "SELECT rep.*, contactRep.assigned AS assignedAt  FROM Reps rep, ContactsReps contactRep WHERE rep.userGUID=contactRep.userGUID AND contactRep.contactGUID=? ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(contactGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Same cursor contract as getAssignedToAccountCursor, with no relation filter and ordering by
     * firstName.
     */
    fun getAssignedToContactCursor(
        contactGUID: String
    ): Cursor? {

        db = AppDelegate.db!!

        val sqlQuery =
            "SELECT $allColumns" +
                    ", contactRep.assigned AS assignedAt FROM Reps rep, ContactsReps contactRep WHERE _id=contactRep.userGUID AND contactRep.contactGUID=? ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(contactGUID))

            if (register.moveToFirst()) {
                return register
            }
            register.close()
        }
        return null
    }

    /**
     * Existence test on ContactsReps.
     */
    fun isUserAssignedToContact(
        contactGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM ContactsReps WHERE contactGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(contactGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * Attendees come from TasksReps keyed by taskGUID, with each link's assigned date copied onto
     * the Rep.
     */
    fun getAppointmentAttendees(
        taskGUID: String
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        val sqlQuery =
            "SELECT rep.*, taskRep.assigned AS assignedAt  FROM Reps rep, TasksReps taskRep WHERE rep.userGUID=taskRep.userGUID AND taskRep.taskGUID=? ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(taskGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Existence test on TasksReps; a closed database reports the user as not invited.
     */
    fun isUserInvitedToAppointment(
        taskGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM TasksReps WHERE taskGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(taskGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * Same shape as getAssignedToContact, over LeadsReps.
     */
    fun getAssignedToLead(
        leadGUID: String
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        val sqlQuery =
            "SELECT rep.*, leadRep.assigned AS assignedAt  FROM Reps rep, LeadsReps leadRep WHERE rep.userGUID=leadRep.userGUID AND leadRep.leadGUID=? ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(leadGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Existence test on LeadsReps.
     */
    fun isUserAssignedToLead(
        leadGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM LeadsReps WHERE leadGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(leadGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * Same owner / non-owner / all filtering as getAssignedToCase, applied to OpportunitiesReps.
     */
    fun getAssignedToOpportunity(
        opportunityGUID: String,
        type: RepType
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        var sqlQuery =
            "SELECT rep.*, OpportunitiesReps.relation AS relation, OpportunitiesReps.assigned AS assignedAt  FROM Reps rep, OpportunitiesReps opportunitiesReps WHERE rep.userGUID=opportunitiesReps.userGUID AND opportunitiesReps.opportunityGUID=? "

        if (type.value != RepType.all.value) {
            val condition: String = if (type.value == RepType.owner.value) "=" else "<>"
            sqlQuery += " AND opportunitiesReps.relation $condition 'owner' "
        }

        sqlQuery += " ORDER BY firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(opportunityGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)
                    val relation = register.getString("relation")
                    if (relation != null) {
                        rep.relation = relation
                    }
                    val assigned = register.getDate("assignedAt", DateFormat.RFC3339Format)
                    if (assigned != null) {
                        rep.assigned = assigned
                    }

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Existence test on OpportunitiesReps.
     */
    fun isUserAssignedToOpportunity(
        opportunityGUID: String,
        userGUID: String
    ): Boolean {
        db = AppDelegate.db!!

        var isAssigned = false

        if (db.isOpen) {
            val sqlQuery =
                "SELECT 1 AS num FROM OpportunitiesReps WHERE opportunityGUID=? AND userGUID=? LIMIT 1"

            val register = db.rawQuery(sqlQuery, arrayOf(opportunityGUID, userGUID))

            isAssigned = register.moveToFirst()

            register.close()
        }
        return isAssigned
    }

    /**
     * Only Reps columns are selected, so neither relation nor assigned is set on these Reps.
     */
    fun getAssignedToCampaign(
        campaignGUID: String
    ): ArrayList<Rep> {

        val items = ArrayList<Rep>()

        db = AppDelegate.db!!

        val sqlQuery =
            "SELECT rep.*  FROM Reps rep, CampaignReps campaignReps WHERE rep.userGUID=campaignReps.userGUID AND campaignReps.campaignGUID=? ORDER BY rep.firstName"

        if (db.isOpen) {
            val register = db.rawQuery(sqlQuery, arrayOf(campaignGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {

                    val rep = getValues(register)

                    items.add(rep)

                    register.moveToNext()
                }
            }
            register.close()
        }
        return items
    }

    /**
     * Maps the cursor's current row without moving it. Each column is read by name, and a null
     * value leaves the Rep's default in place. isForViewPurposes selects the _id alias used by
     * allColumns in place of userGUID.
     */
    fun getValues(register: Cursor, isForViewPurposes: Boolean = false): Rep {

        val rep = Rep()

        val guidField = if (isForViewPurposes) "_id" else "userGUID"
        val guid = register.getString(guidField)
        if (guid != null) {
            rep.GUID = guid
        }

        val code = register.getString("code")
        if (code != null) {
            rep.code = code
        }

        val repCode = register.getString("repCode")
        if (repCode != null) {
            rep.repCode = repCode
        }

        val alias = register.getString("alias")
        if (alias != null) {
            rep.alias = alias
        }

        val userUriImage = register.getString("userUriImage")
        if (userUriImage != null) {
            rep.userUriImage = userUriImage
        }

        val firstName = register.getString("firstName")
        if (firstName != null) {
            rep.firstName = firstName
        }

        val lastName = register.getString("lastName")
        if (lastName != null) {
            rep.lastName = lastName
        }

        val email = register.getString("email")
        if (email != null) {
            rep.email = email
        }

        // isSubordinate and isRep are copied as stored integers; syncTransaction writes 1 for
        // subordinates.
        val isSubordinate = register.getInt("isSubordinate")
        if (isSubordinate != null) {
            rep.isSubordinate = isSubordinate
        }

        val isRep = register.getInt("isRep")
        if (isRep != null) {
            rep.isRep = isRep
        }

        // The stored productGUID column fills defaultProductGUID, which is the first product from
        // the sync.
        val productGUID = register.getString("productGUID")
        if (productGUID != null) {
            rep.defaultProductGUID = productGUID
        }

        // The stored integer is turned back into a RepStatus through RepStatus.getValue.
        val status = register.getInt("status")
        if (status != null) {
            rep.status = RepStatus.getValue(status)
        }

        // created, updated and dateModified are all parsed as RFC3339; a value that fails to parse
        // leaves the default.
        val created = register.getDate("created", DateFormat.RFC3339Format)
        if (created != null) {
            rep.created = created
        }

        val updated = register.getDate("updated", DateFormat.RFC3339Format)
        if (updated != null) {
            rep.updated = updated
        }

        val dateModified = register.getDate("dateModified", DateFormat.RFC3339Format)
        if (dateModified != null) {
            rep.dateModified = dateModified
        }

        return rep
    }
}
