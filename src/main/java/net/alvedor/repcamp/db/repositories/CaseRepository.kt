package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.db.repositories.searchclauses.CaseSearchClause
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressPOJO
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.CaseItem
import net.alvedor.repcamp.domain.company.CasePOJO
import net.alvedor.repcamp.domain.company.CommentPOJO
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LinkPOJO
import net.alvedor.repcamp.domain.company.RelatedAccountPOJO
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.domain.company.RelatedToPOJO
import net.alvedor.repcamp.domain.company.RepRelationPOJO
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoLocation
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.separateTextBy

object CaseRepository {

    /**
     * Reassigned from AppDelegate.db at the start of every method; the !! there throws if the app
     * database has not been set.
     */
    lateinit var db: SQLiteDatabase                  //SQLiteDatabase object or our DB
    /**
     * caseGUID is aliased to _id because Android's CursorAdapter needs a column with that name;
     * rows from this cursor are read with getValuesSearch(forView = true) to pick the GUID up from
     * _id.
     */
    val allColumns = " caseGUID AS _id,code,subject,flag,readByUser,priority,projectCode," +
            "status,type,topic,accountGUID,fiscalName,tradeName,contactGUID,contactFullName,city,created," +
            "updated,ownerGUID,ownerName,ownerImage,closed, billable" //all the columns we need (VSearchCases)

    /**
     * Writes each server case, then rebuilds its reps, watchers, comments, links, synchronized
     * address and related items from the same JSON item. Nothing runs when the database is closed.
     */
    fun syncTransaction(dataArray: JsonArray){

        db = AppDelegate.db!!

        if (db.isOpen) {

            // BEGIN IMMEDIATE takes the write lock before the first statement, so all cases and
            // their children are written as one unit and only become visible at the COMMIT below.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")   //begin transaction
            try {

            for (item in dataArray) {

                val p = Gson().fromJson(item, CasePOJO::class.java)

                //first we do "insert or update" or the case
                val cv = ContentValues()
                cv.put("GUID", p.GUID)
                cv.put("code", p.code)
                cv.put("subject", p.subject)
                cv.put("description", p.desc)
                cv.put("type", p.type)
                cv.put("typeSortOrder", p.typeSortOrder)
                cv.put("typeName", p.typeName)
                cv.put("status", p.status)
                cv.put("resolutionDate", p.resolutionDate)
                cv.put("resolution", p.resolution)
                cv.put("resolutionDescription", p.resolutionDescription)
                cv.put("closed", p.closed)
                cv.put("customerGUID", p.accountGUID)
                cv.put("customerName", p.accountName)
                cv.put("contactGUID", p.contactGUID)
                cv.put("contactName", p.contactName)
                cv.put("reporterGUID", p.reporterGUID)
                cv.put("reporterName", p.reporterName)
                cv.put("createdAtUser", p.createdAtUser)
                cv.put("updatedAtUser", p.updatedAtUser)
                cv.put("flag", p.flag)
                cv.put("projectCode", p.projectCode)
                cv.put("priority", p.priority)
                cv.put("topic", p.topic)
                cv.put("topicSortOrder", p.topicSortOrder)
                cv.put("topicName", p.topicName)
                cv.put("dueDate", p.dueDate)
                cv.put("estimatedTime", p.estimatedTime)
                cv.put("billable", p.billable)
                cv.put("krMaintenanceContractCode", p.krMaintenanceContractCode)
                cv.put("readByUser", p.readByUser)
                cv.put("readByContact", p.readByContact)
                cv.put("createdByGUID", p.createdByGUID)
                cv.put("updatedByGUID", p.updatedByGUID)
                cv.put("created", p.created)
                cv.put("updated", p.updated)
                // Server rows are stamped synchronized, which keeps them out of countItemsToUpload
                // and out of any upload query that does not ask for that flag.
                cv.put("localFlag", LocalFlag.synchronized.intValue)

                // replace is SQLite INSERT OR REPLACE: a row clashing on a unique constraint is
                // deleted and this one inserted, so any Cases column not put above takes its
                // default instead of keeping the old value.
                db.replace("Cases", null, cv)

                //Now, let's delete all linking reps
                db.delete("CaseReps", "caseGUID=?", arrayOf(p.GUID))

                //now let's insert the reps
                if (!item.asJsonObject.get("reps").isJsonNull) {
                    // The reps delete above runs first, so reps are rebuilt wholesale from the
                    // server copy. The item must contain the reps key, because JsonObject.get
                    // returns null for an absent key; a JSON null or an empty array leaves the
                    // case with no reps.
                    if (item.asJsonObject.get("reps").asJsonArray.size() > 0) {
                        for (repJson in item.asJsonObject.get("reps").asJsonArray) { //iterate on all reps

                            val rp = Gson().fromJson(repJson, RepRelationPOJO::class.java)

                            val cvrep = ContentValues()
                            cvrep.put("caseGUID", p.GUID)
                            cvrep.put("userGUID", rp.userGUID)
                            cvrep.put("assigned", rp.assignedAt)
                            cvrep.put("relation", rp.relation)
                            // dateModified is the local write time, taken per row.
                            cvrep.put("dateModified", Date().dateToString())

                            db.replace("CaseReps", null, cvrep)
                        }
                    }
                }


                //Now, let's delete all linking watchers
                db.delete("CaseWatchers", "caseGUID=?", arrayOf(p.GUID))

                //now let's insert the watchers
                if (!item.asJsonObject.get("watchers").isJsonNull) {
                    // Same contract as reps: the watchers key must be present, and null or empty
                    // leaves the case with no watchers after the delete above.
                    if (item.asJsonObject.get("watchers").asJsonArray.size() > 0) {
                        for (repJson in item.asJsonObject.get("watchers").asJsonArray) { //iterate on all watchers

                            val rp = Gson().fromJson(repJson, RepRelationPOJO::class.java)

                            val cvrep = ContentValues()
                            cvrep.put("caseGUID", p.GUID)
                            cvrep.put("userGUID", rp.userGUID)
                            cvrep.put("assigned", rp.assignedAt)
                            cvrep.put("relation", rp.relation)
                            cvrep.put("dateModified", Date().dateToString())

                            db.replace("CaseWatchers", null, cvrep)
                        }
                    }
                }

                //now let's delete the comments of this case
                db.delete(
                    "Comments",
                    "relatedEntity=? AND relatedGUID=?",
                    arrayOf(Entity.caseEntity.stringValue, p.GUID)
                )
                //now insert the comments
                if (!item.asJsonObject.get("comments").isJsonNull) {
                    // The comments key must be present; null or empty leaves the case without
                    // comments, since all its comments were deleted just above.
                    if (item.asJsonObject.get("comments").asJsonArray.size() > 0) {
                        for (celJson in item.asJsonObject.get("comments").asJsonArray) {
                            //convert the JSON to a POJO
                            val commentItem = Gson().fromJson(celJson, CommentPOJO::class.java)

                            val cv = ContentValues()
                            cv.put("GUID", commentItem.GUID)
                            cv.put("relatedEntity", Entity.caseEntity.stringValue)
                            cv.put("relatedGUID", p.GUID)
                            cv.put("code", commentItem.code)
                            cv.put("origin", commentItem.origin)
                            // With no authorEntity the column is not put, so the row takes the
                            // table default for it.
                            if (commentItem.authorEntity != null) {
                                cv.put(
                                    "authorEntity",
                                    RelatedEntity.convertMongoEntityToSQLiteEntity(commentItem.authorEntity!!)
                                )
                            }
                            cv.put("authorEntityGUID", commentItem.authorGUID)
                            cv.put("authorEntityName", commentItem.authorName)
                            cv.put("comment", commentItem.comment)
                            cv.put("visibleInPortal", commentItem.isVisibleInPortal)
                            cv.put("localFlag", LocalFlag.synchronized.intValue)
                            cv.put("created", commentItem.created)
                            cv.put("updated", commentItem.updated)
                            cv.put("dateModified", Date().dateToString())

                            db.replace("Comments", null, cv)
                        }
                    }
                }

                //now insert the links
                //first let's delete all links related to this case
                db.delete(
                    "Links",
                    "entity=? AND entityGUID=?",
                    arrayOf(Entity.caseEntity.stringValue, p.GUID)
                )

                //now insert the synchronized links
                if (!item.asJsonObject.get("links").isJsonNull) {
                    // The links key must be present; null or empty leaves the case with no links
                    // after the delete above.
                    if (item.asJsonObject.get("links").asJsonArray.size() > 0) {
                        for (lnkJson in item.asJsonObject.get("links").asJsonArray) { //iterate on all links

                            val lnk = Gson().fromJson(lnkJson, LinkPOJO::class.java)

                            val cv = ContentValues()
                            cv.put("GUID", lnk.GUID)
                            cv.put("entity", Entity.caseEntity.stringValue)
                            cv.put("entityGUID", p.GUID)
                            cv.put("code", lnk.code)
                            cv.put(
                                "relatedEntity",
                                RelatedEntity.convertMongoEntityToSQLiteEntity(lnk.relatedEntity)
                            )
                            cv.put("relatedGUID", lnk.relatedGUID)
                            cv.put("relatedEntityName", lnk.relatedEntityName)
                            cv.put("relation", lnk.relation)
                            cv.put("description", lnk.desc)

                            cv.put("createdByGUID", lnk.createdByGUID)
                            cv.put("createdByName", lnk.createdByName)
                            cv.put("created", lnk.created)
                            cv.put("updatedByGUID", lnk.updatedByGUID)
                            cv.put("updatedByName", lnk.updatedByName)
                            cv.put("updated", lnk.updated)
                            cv.put("dateModified", Date().dateToString())

                            db.replace("Links", null, cv)
                        }
                    }
                }

                //now insert the address
                //first let's delete the synchronized addresses related to this case
                db.delete(
                    "Addresses",
                    "relatedGUID=? AND relatedEntity=? AND localFlag=?",
                    arrayOf(
                        p.GUID,
                        AddressRelatedEntity.caseEntity.value,
                        LocalFlag.synchronized.intValue.toString()
                    )
                )

                //now insert the synchronized address
                if (item.asJsonObject.get("address") != null && !item.asJsonObject.get("address").isJsonNull) {
                    // Unlike the other children, the address key may be missing as well as null;
                    // both leave the case without a synchronized address. The delete above only
                    // removed rows flagged synchronized, so addresses still waiting for upload
                    // survive the sync.
                    val cadd = Gson().fromJson(
                        item.asJsonObject.get("address"),
                        AddressPOJO::class.java
                    )
                    val cvAddress = ContentValues()
                    cvAddress.put("addressGUID", cadd.GUID)
                    cvAddress.put("relatedGUID", p.GUID)
                    cvAddress.put("relatedEntity", AddressRelatedEntity.caseEntity.value)
                    cvAddress.put("code", cadd.code)
                    cvAddress.put("name", cadd.name)
                    cvAddress.put("description", cadd.description)
                    cvAddress.put("address", cadd.address)
                    cvAddress.put("address2", cadd.address2)
                    cvAddress.put("city", cadd.city)
                    cvAddress.put("zip", cadd.zip)
                    cvAddress.put("country", cadd.country)
                    cvAddress.put("countryCode", cadd.countryCode)
                    cvAddress.put("state", cadd.region)
                    cvAddress.put("stateCode", cadd.regionCode)
                    cvAddress.put("tel1", cadd.tel1)
                    cvAddress.put("tel2", cadd.tel2)
                    cvAddress.put("email", cadd.email)
                    cvAddress.put("latitude", cadd.latitude)
                    cvAddress.put("longitude", cadd.longitude)
                    cvAddress.put("billing", cadd.billing)
                    cvAddress.put("shipping", cadd.shipping)
                    cvAddress.put("visiting", cadd.visiting)
                    cvAddress.put("localFlag", LocalFlag.synchronized.intValue)
                    cvAddress.put("dateModified", Date().dateToString())

                    db.replace("Addresses", null, cvAddress)
                }


                //now let's delete all the related items
                db.delete("RelatedTo", "entityGUID=?", arrayOf(p.GUID))
                //now insert the items that are related to this case
                if (!item.asJsonObject.get("related_to").isJsonNull) {
                    // The related_to key must be present; null or empty leaves nothing related to
                    // this case.
                    if (item.asJsonObject.get("related_to").asJsonArray.size() > 0) {
                        for (relatedJson in item.asJsonObject.get("related_to").asJsonArray) { //iterate on all related items
                            val p2 =
                                Gson().fromJson(relatedJson, RelatedToPOJO::class.java)

                            val cv2 = ContentValues()
                            cv2.put("entityGUID", p.GUID)
                            cv2.put("entity", Entity.caseEntity.stringValue)
                            cv2.put("relatedGUID", p2.relatedGUID)
                            cv2.put(
                                "relatedEntity",
                                RelatedEntity.convertMongoEntityToSQLiteEntity(p2.relatedEntity)
                            )
                            // assignedAt is the time the row was written on this device, not a
                            // value from the server.
                            cv2.put("assignedAt", Date().dateToString())
                            db.replace("RelatedTo", null, cv2)
                        }
                    }
                }

                //now let's insert the related accounts
                if (!item.asJsonObject.get("related_customers").isJsonNull) {
                    // The related_customers key must be present as well; null or empty adds no
                    // related accounts.
                    if (item.asJsonObject.get("related_customers").asJsonArray.size() > 0) {
                        for (accJson in item.asJsonObject.get("related_customers").asJsonArray) { //iterate on all accounts that are related

                            val rac = Gson().fromJson(accJson, RelatedAccountPOJO::class.java)

                            val cv = ContentValues()
                            cv.put("entity", Entity.caseEntity.stringValue)
                            cv.put("entityGUID", p.GUID)
                            cv.put("accountGUID", rac.accountGUID)
                            cv.put("accountCode", rac.accountCode)
                            cv.put("relation", rac.relation)
                            db.replace("RelatedAccounts", null, cv)
                        }
                    }
                }
            }


            db.execSQL("COMMIT TRANSACTION") //close transaction
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }

        }
    }

    /**
     * This method is used to regulate the entities that were removed and should not be here anymore
     * @param dataArray (JsonArray) the array with the data regarding the regulation to work
     * @param phase (RegulateIDsPhase) the phase to start with
     */
    fun regulate(dataArray: JsonArray? = null, phase: RegulateIDsPhase) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            db.execSQL("BEGIN IMMEDIATE TRANSACTION")   //begin transaction

            // Each call runs one phase in its own transaction. The delete phase keeps only cases
            // whose GUID sits in RegulateIds, so if no insert phase ran after the last clean,
            // every case is removed.
            if (phase == RegulateIDsPhase.clean) {

                db.delete("RegulateIds", null, null)

            } else if (phase == RegulateIDsPhase.insert) {

                if (dataArray != null) {
                    for (item in dataArray) {

                        val cv = ContentValues()
                        // Each item must carry a string _id; it is stored as a GUID to keep in the
                        // delete phase.
                        cv.put("GUID", item.asJsonObject.get("_id").asString)
                        db.replace("RegulateIds", null, cv)
                    }
                }
            } else if (phase == RegulateIDsPhase.delete) {

                // Only Cases rows are removed; reps, watchers, comments, links and addresses of
                // those cases are left in place. RegulateIds is emptied afterwards so the next run
                // starts from nothing.
                db.delete(
                    "Cases",
                    "NOT EXISTS (SELECT * FROM RegulateIds WHERE Cases.GUID=RegulateIds.GUID)",
                    null
                )
                db.delete("RegulateIds", null, null)
            }
            db.execSQL("COMMIT TRANSACTION") //close transaction
        }
    }

    /**
     * Returns null when no case has this GUID or the database is not open; pull also loads the
     * children.
     */
    fun find(GUID: String, pull: Boolean): Case? {

        var case: Case? = null
        db = AppDelegate.db!! //initialize database object

        if (db.isOpen) {
            val registro: Cursor =
                db.rawQuery("SELECT * FROM Cases WHERE GUID=?", arrayOf(GUID))
            if (registro.moveToFirst()) {
                case = getValues(registro, pull)
            }
            registro.close()
        }
        return case
    }


    /**
     * This method is used to get a case minimal information.
     * @param GUID (String) the GUID of the case to get
     * @return caseItem (CaseItem) the case minimal information, it could be null if it wasn't found
     */
    fun findItem(GUID: String): CaseItem? {
        // Returns null when VSearchCases has no row with this caseGUID or the database is not
        // open.
        var caseItem: CaseItem? = null
        db = AppDelegate.db!! //and we assign the reference to the database
        if (db.isOpen) {
            val registro: Cursor =
                db.rawQuery("SELECT * FROM VSearchCases WHERE caseGUID=?", arrayOf(GUID))
            if (registro.moveToFirst()) {
                caseItem = getValuesSearch(registro)
            }
            registro.close()
        }
        return caseItem
    }


    fun searchCursor(filter: CaseSearchClause): Cursor?{
        // WHERE 1=1 lets whereQuery be appended as it stands, whether or not it adds conditions.
        var sql = "SELECT $allColumns FROM VSearchCases vs WHERE 1=1 "
        sql += filter.getWhereQuery()
        //now let's add the ordering clause
        sql += " ORDER BY vs.updated DESC, vs.subject ASC "
        //now let's return

        db = AppDelegate.db!! //and we assign the reference to the database
        if (db.isOpen) {
            // The caller owns the returned cursor and has to close it; null means the database was
            // not open.
            return db.rawQuery(sql, null)
        }
        return null
    }

    /**
     * This method is used to search for cases.
     *
     * @param filter (CaseSearchClause) the search clause that will be used to filter the ocntent
     * @param skip (Int?) in case that you defined the values for pagination, here is the number of item to skip from the beginning
     * @param take (Int?) in case that you defined the values for pagination, here is the number of items to return
     * @return items (ArrayList<CaseItem>) the cases found
     */
    fun search(filter: CaseSearchClause, skip: Int?, take: Int?): ArrayList<CaseItem> {

        val items: ArrayList<CaseItem> = ArrayList()
        var sql: String = "SELECT * FROM VSearchCases vs WHERE 1=1 "
        sql += filter.getWhereQuery()

        //now let's add the ordering clause

        sql += " ORDER BY vs.updated DESC, vs.subject ASC "
        // Paging only applies when both values are given; skip 20 and take 10 return rows 21 to 30
        // of the updated-then-subject order.
        if ((skip != null) && (take != null)){
            sql += " LIMIT $take OFFSET $skip "
        }

        db = AppDelegate.db!! //and we assign the reference to the database
        if (db.isOpen) { //check if the database is open
            val registro: Cursor = db.rawQuery(sql, null)
            if (registro.moveToFirst()) { //move to the first item and check if the list has at least one entry
                while (!registro.isAfterLast) {
                    items.add(getValuesSearch(registro))
                    registro.moveToNext()
                }
            }
            registro.close()
        }
        return items
    }


    /**
     * This method is used to search for cases around a point
     */
    fun searchAroundMe(searchClause: CaseSearchClause, geoPoint: GeoPoint?, distanceInKm: Double): ArrayList<AroundMeItem> {
        val results = ArrayList<AroundMeItem>()

        var sql: String = "SELECT * FROM VSearchCasesAround vs WHERE 1=1"
        sql += searchClause.getWhereQuery()

        db = AppDelegate.db!! //and we assign the reference to the database
        if (db.isOpen) { //check if the database is open
            val registro: Cursor = db.rawQuery(sql, null)
            if (registro.moveToFirst()) { //move to the first item and check if the list has at least one entry
                while (!registro.isAfterLast) {

                    val obj = getValuesAroundMe(registro)
                    // Rows without coordinates are skipped, including those getValuesAroundMe
                    // turned from 0.0/0.0 into null.
                    if (obj.address?.longitude != null && obj.address?.latitude != null) {

                        obj.case = getValuesSearch(registro, false)

                        // With no geoPoint every located case is kept and distanceInKm is not
                        // used; with one, only cases GeoLocation.nearMe reports as within
                        // distanceInKm are kept, each carrying that distance.
                        if (geoPoint != null) {

                            val calculateTheDistance = GeoLocation.nearMe(
                                GeoPoint(obj.address!!.latitude!!, obj.address!!.longitude!!),
                                geoPoint,
                                distanceInKm
                            )
                            if (calculateTheDistance.isNear) { //in case it is in the valid radius
                                obj.distance =
                                    calculateTheDistance.distance //assign the distance value

                                results.add(obj)

                            }

                        } else {
                            results.add(obj)
                        }


                    }
                    registro.moveToNext()
                }

                //sort the items by distance
                if (results.size > 1) {
                    // Ascending sort, so the nearest case comes first.
                    results.sortBy { it.distance }
                }
            }
            registro.close()
        }
        return results
    }


    /**
     * This method is used to add a new case (or replace an older one)
     * @param case (Case) the case to add or replace in our database
     */
    fun addOrMod(case: Case) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cv = ContentValues()
            cv.put("GUID", case.GUID)
            cv.put("code", case.code)
            cv.put("subject", case.subject)
            cv.put("description", case.desc)
            cv.put("projectCode", case.projectCode)
            cv.put("priority", case.priority.value)

            // Type, topic, status and resolution are stored by code only; getValues resolves them
            // back through AuxsRepository for the case's project.
            cv.put("type", case.type?.code)
            cv.put("topic", case.topic?.code)
            cv.put("status", case.status?.code)
            cv.put("resolutionDate", case.resolutionDate?.dateToString())
            cv.put("resolution", case.resolution?.code)
            cv.put("resolutionDescription", case.resolutionDescription)
            cv.put("closed", case.closed)
            cv.put("dueDate", case.dueDate?.dateToString())
            cv.put("estimatedTime", case.estimatedTime)
            cv.put("billable", case.billable)
            cv.put("krMaintenanceContractCode", case.krMaintenanceContractCode)

            cv.put("customerGUID", case.accountGUID)
            cv.put("customerName", case.accountName)
            cv.put("contactGUID", case.contactGUID)
            cv.put("contactName", case.contactName)

            cv.put("reporterGUID", case.reporterGUID)
            cv.put("reporterName", case.reporterName)

            cv.put("createdAtUser", case.createdAtUser?.dateToString())
            cv.put("updatedAtUser", case.updatedAtUser?.dateToString())

            cv.put("createdByGUID", case.createdByGUID)
            cv.put("updatedByGUID", case.updatedByGUID)

            cv.put("created", case.created.dateToString())
            cv.put("updated", case.updated.dateToString())
            // Same replace rule as in sync: columns not put here, such as localFlag, flag and
            // readByUser, go back to their column defaults when an existing case is overwritten.
            db.replace("Cases", null, cv)
        }
    }

    /**
     * This method is used to assign a billable to a case
     * @param billable (Int) indicates if this billed (or not)
     * @param GUID (String) The GUID of the case
     */
    fun updateBillable (billable: Int, GUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            // billable is an Int, so the concatenated part can only be a number; the GUID goes
            // through a bound argument.
            db.execSQL("UPDATE Cases SET billable=" + billable + " WHERE GUID=?", arrayOf(GUID))
        }
    }

    /**
     * This method is used to remove all local relation with a specific customer ID.
     * This is used from the Sync Utils to remove an account, after it was uploaded to the server
     * So, all cases using this (deleted) local ID will not be synchronized
     */
    fun removeAllFromCustomer(accountGUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            // Only Cases rows are removed; their reps, comments, links and addresses stay.
            db.execSQL("DELETE FROM Cases WHERE customerGUID=?", arrayOf(accountGUID))
            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * This method is used to mark a specific case (using it's Local GUID) as it now is in the need to be removed from the server
     * @param GUID (String) the local GUID of the case we are using
     */
    fun needsToBeRemovedFromServer(GUID: String){

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cv = ContentValues()
            // The case stays in the table with the removed flag; removeFlaggedWithGUID deletes it
            // later, and only while that flag is still set.
            cv.put("localFlag", LocalFlag.removed.intValue)
            db.update("Cases", cv, "GUID=?", arrayOf(GUID))
        }
    }

    /** This method is used to remove from the local database all flagged cases with a GUID contained in the list, and their children
     * @param GUIDS (ArrayList<String>) the list of cases to remove
     */
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>){
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Each GUID is wrapped in single quotes with inner quotes doubled, so a'b becomes
            // 'a''b' and stays one literal. The Cases row only goes while flagged removed, but the
            // child deletes below carry no flag condition and run for every GUID in the list.
            db.execSQL("DELETE FROM Cases WHERE GUID IN ('" + GUIDS.joinToString("','") { it.replace("'", "''") }  + "') AND localFlag=" + LocalFlag.removed.intValue)
            //this will remove from CaseReps any related item with the case
            db.execSQL("DELETE FROM CaseReps WHERE caseGUID IN ('" + GUIDS.joinToString("','") { it.replace("'", "''") }   + "')")
            //this will remove from Addresses any related item with the case
            db.execSQL("DELETE FROM Addresses WHERE relatedGUID IN ('" + GUIDS.joinToString("','") { it.replace("'", "''") }    + "') AND relatedEntity='" + Entity.caseEntity.stringValue + "'")
            //this will remove from CaseWatchers any related item with the case
            db.execSQL("DELETE FROM CaseWatchers WHERE caseGUID IN ('" + GUIDS.joinToString("','") { it.replace("'", "''") }  + "')")
            //this will remove from Comments any related item with the case
            db.execSQL("DELETE FROM Comments WHERE relatedGUID IN ('" + GUIDS.joinToString("','") { it.replace("'", "''") } + "') AND relatedEntity='" + Entity.caseEntity.stringValue + "'")
            //this will remove from Links any related item with the case
            db.execSQL("DELETE FROM Links WHERE entityGUID IN ('" + GUIDS.joinToString("','") { it.replace("'", "''") } + "') AND entity='" + Entity.caseEntity.stringValue + "'")

        }
    }

    /**
     * This method is used to replace the local ID with the server ID
     * @param localGUID (String) the local ID of the current case
     * @param serverGUID (String) the SERVER GUID we will replace for the local GUID
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            //cases
            db.execSQL("UPDATE Cases SET GUID=?, code=?, localFlag=" + LocalFlag.synchronized.intValue + " WHERE GUID=?", arrayOf(serverGUID, code,localGUID))
            //caseReps
            db.execSQL("UPDATE CaseReps SET caseGUID=? WHERE caseGUID=?", arrayOf(serverGUID,localGUID))
            //media
            db.execSQL("UPDATE Media SET entityGUID=? WHERE entityGUID=? AND entity='" + Entity.caseEntity.stringValue + "'", arrayOf(serverGUID,localGUID))
            //addresses
            db.execSQL("UPDATE Addresses SET relatedGUID=?, localFlag=" + LocalFlag.synchronized.intValue + " WHERE relatedGUID=? AND relatedEntity='" + AddressRelatedEntity.caseEntity.value + "'", arrayOf(serverGUID,localGUID))
            //CaseWatchers
            db.execSQL("UPDATE CaseWatchers SET caseGUID=? WHERE caseGUID=?", arrayOf(serverGUID,localGUID))
            //Comments
            db.execSQL("UPDATE Comments SET relatedGUID=?, localFlag=" + LocalFlag.synchronized.intValue + " WHERE relatedGUID=? AND relatedEntity='" + Entity.caseEntity.stringValue + "'", arrayOf(serverGUID,localGUID))
            //Links
            db.execSQL("UPDATE Links SET entityGUID=? WHERE entityGUID=? AND entity='" + Entity.caseEntity.stringValue + "'", arrayOf(serverGUID,localGUID))
            //RelatedAccounts
            db.execSQL("UPDATE RelatedAccounts SET entityGUID=? WHERE entityGUID=?", arrayOf(serverGUID,localGUID))
        }

    }

    /**
     * This method is used to return the cases that are flagged and needs to be synchronized
     * with the server
     * @param localFlags (Array<LocalFlag>) the flags we must take in consideration
     * @return list of cases to upload
     */
    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Case> {
        val values = ArrayList<Case>()

        val strToInClause = ArrayList<String>()
        for (flag in localFlags) {
            strToInClause.add(flag.intValue.toString())
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Cases are loaded with pull true, so each one carries reps, watchers, comments, links
            // and address for upload.
            val result: Cursor = db.rawQuery("SELECT * FROM Cases WHERE localFlag IN ('" + strToInClause.joinToString("','") + "')", null)
            if (result.moveToFirst()) {
                while (!result.isAfterLast) {
                    values.add(getValues(result, true))
                    result.moveToNext()
                }
            }
            result.close()
        }
        return values
    }

    /**
     * This method returns the number of items we have locally to upload (different from synchronized)
     */
    fun countItemsToUpload(): Int {

        var response = 0
        db = AppDelegate.db!!
        if (db.isOpen) {
            // This yields 1 when at least one case has a localFlag other than synchronized and 0
            // otherwise; LIMIT 1 stops at the first match, so the result is a yes/no flag, not a
            // count.
            val result: Cursor =
                db.rawQuery("SELECT 1 AS num FROM Cases WHERE localFlag <> " + LocalFlag.synchronized.intValue + " LIMIT 1", null)
            if (result.moveToFirst()) {
                response = result.getInt("num") ?: 0
            }
            result.close()
        }
        return response
    }

    /**
     * This method returns the cases linked to a local account GUID
     */
    fun getToUpdateServerAccountID(localAccountGUID: String): ArrayList<Case> {

        val returnedArray = ArrayList<Case>()
        db = AppDelegate.db!!
        if (db.isOpen) { //check if the database is open

            val args: Array<String> = arrayOf(localAccountGUID)
            // pull is false, so only the case row is read, without children.
            val registro: Cursor = db.rawQuery("SELECT * FROM Cases WHERE customerGUID=?", args)
            if (registro.moveToFirst()) { //move to the first item and check if the list has at least one entry
                while (!registro.isAfterLast) {
                    returnedArray.add(getValues(registro, false))
                    registro.moveToNext()
                }
            }
            registro.close()
        }
        return returnedArray
    }

    /**
     * This method is used to update the account information of a case
     * @param caseGUID
     * @param account
     */
    fun modifyAccountInformation(caseGUID: String, account: Account) {
        db = AppDelegate.db!! //initialize database object

        if (db.isOpen) { //check if the database is open

            val cv: ContentValues = ContentValues()
            cv.put("customerGUID", account.GUID)
            // customerName keeps both names, joined by separateTextBy with "|" as separator.
            cv.put("customerName", separateTextBy(account.fiscalName, account.commercialName, "|"))

            db.update("Cases", cv, "GUID=?", arrayOf(caseGUID))
        }
    }

    /**
     * This method is used to link a user to a case as a rep
     * @param caseGUID (String) the GUID of the case we are going to link the rep
     * @param userGUID (String) the GUID of the user we are linking to this case
     * @param isOwner (Boolean) indicates if the user is the owner of the case, it is false by default
     */
    fun assignUserToCase(caseGUID: String, userGUID: String, isOwner: Boolean = false) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cv = ContentValues()
            cv.put("caseGUID", caseGUID)
            cv.put("userGUID", userGUID)
            // The owner gets the relation "owner"; any other rep gets an empty relation.
            cv.put("relation", if (isOwner) "owner" else "")
            cv.put("assigned", Date().dateToString())
            cv.put("dateModified", Date().dateToString())
            db.replace("CaseReps", null, cv)
        }
    }

    /**
     * This method is used to UN-link a user to a case as a rep
     * @param caseGUID (String) the GUID of the case we are going to UN-link the rep
     * @param userGUID (String) the GUID of the user we are UN-linking to this case
     */
    fun unAssignUserToCase(caseGUID: String, userGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("CaseReps", "caseGUID=? AND userGUID=?", arrayOf(caseGUID, userGUID))
        }
    }

    /**
     * This method is used to link a user to a case as a watcher
     * @param caseGUID (String) the GUID of the case we are going to link the rep
     * @param userGUID (String) the GUID of the user we are linking to this case
     */
    fun assignWatcherToCase(caseGUID: String, userGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cv = ContentValues()
            cv.put("caseGUID", caseGUID)
            cv.put("userGUID", userGUID)
            // Watchers use the same columns as reps, always with an empty relation.
            cv.put("relation", "")
            cv.put("assigned", Date().dateToString())
            cv.put("dateModified", Date().dateToString())
            db.replace("CaseWatchers", null, cv)
        }
    }

    /**
     * This method is used to UN-link a watcher to a case
     * @param caseGUID (String) the GUID of the case we are going to UN-link the rep
     * @param userGUID (String) the GUID of the user we are UN-linking to this case
     */
    fun unAssignWatcherToCase(caseGUID: String, userGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {

            db.delete("CaseWatchers", "caseGUID=? AND userGUID=?", arrayOf(caseGUID, userGUID))
        }
    }


    fun getRelatedItem(caseGUID: String, relatedEntity: Entity, relatedGUID: String): Any? {
        var returnValue: Any? = null

        // account and prospect both resolve through AccountRepository; any other entity gives
        // null.
        returnValue = when (relatedEntity) {
            Entity.contact -> {
                ContactRepository.find(relatedGUID)
            }
            Entity.account -> {
                AccountRepository.findByGUID(relatedGUID)
            }
            Entity.prospect -> {
                AccountRepository.findByGUID(relatedGUID)
            }
            Entity.lead -> {
                LeadRepository.find(relatedGUID)
            }
            Entity.opportunity -> {
                OpportunityRepository.find(relatedGUID, false)
            }
            else -> null
        }
        return returnValue
    }


    /**
     * This method is used to remove a case from local DB with a specific GUID
     * @param GUID (String) the GUID of the case we are using
     */
    fun removeItLocally (GUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Only the Cases row is deleted; children keyed by this GUID are left in place.
            db.delete("Cases", "GUID=?", arrayOf(GUID))
        }
    }

    /**
     * This method is used to convert a cursor to an object Case
     * @param register (Cursor) the cursor object that is pointing to the corresdponding record
     * @param pull (Boolean) in case that you also want to load and assign children items. If you are running a processing method with a long list of items, you must consider this property as a best practice, in order to avoid performance issues.
     * @param isForView (Boolean) in case that the object is only to be used in UI and you are not going to upload it. In this case we change the GUID field
     * @return Case (Case) the converted object from the cursor
     */
    fun getValues(register: Cursor, pull: Boolean, isForView: Boolean = false): Case {
        val case: Case = Case()

        //basic fields
        register.getString(if(isForView)"_id" else "GUID")?.let { case.GUID = it }
        // Each field is only assigned when its column is non-null, so a null column leaves the
        // value Case() starts with.
        register.getString("code")?.let { case.code = it }
        register.getString("subject")?.let { case.subject = it }
        register.getString("description")?.let { case.desc = it }
        register.getString("customerGUID")?.let { case.accountGUID = it }
        register.getString("customerName")?.let { case.accountName = it }
        register.getString("contactGUID")?.let { case.contactGUID = it }
        register.getString("contactName")?.let { case.contactName = it }
        register.getString("reporterGUID")?.let { case.reporterGUID = it }
        register.getString("reporterName")?.let { case.reporterName = it }
        register.getInt("flag")?.let { case.flag = it }
        register.getInt("readByUser")?.let { case.readByUser = it }
        register.getInt("readByContact")?.let { case.readByContact = it }
        register.getDate("dueDate", DateFormat.RFC3339Format)?.let { case.dueDate = it }
        register.getInt("estimatedTime")?.let { case.estimatedTime = it }
        register.getInt("billable")?.let { case.billable = it }
        register.getString("krMaintenanceContractCode")?.let { case.krMaintenanceContractCode = it }

        register.getInt("priority")?.let { case.priority = CustServicePriority.getValue(it) }

        // projectCode must be read before type, topic, status and resolution, because every
        // AuxsRepository lookup below is scoped by case.projectCode; moved lower, those lookups
        // would use whatever value Case() starts with.
        register.getString("projectCode")?.let { case.projectCode = it }

        var rsHelper: String?
        if (register.getString("type")
                .also { rsHelper = it } != null
        ) { //check if there is type, otherwise avoid the execution (which could end in a crash)
            val typeAux =
                AuxsRepository.find("case", "type", rsHelper!!, case.projectCode)
            if (typeAux != null) {
                case.type = typeAux
                // Sort order and name come from the aux row, not from the typeSortOrder and
                // typeName columns written during sync.
                case.typeSortOrder = typeAux.sortorder
                case.typeName = typeAux.description
            }
        }
        if (register.getString("topic")
                .also { rsHelper = it } != null
        ) { //check if there is topic, otherwise avoid the execution (which could end in a crash)
            val topicAux =
                AuxsRepository.find("case", "topic", rsHelper!!, case.projectCode)
            if (topicAux != null) {
                case.topic = topicAux
                case.topicSortOrder = topicAux.sortorder
                case.topicName = topicAux.description
            }
        }
        if (register.getString("status")
                .also { rsHelper = it } != null
        ) { //check if there is status, otherwise avoid the execution (which could end in a crash)
            val statusAux =
                AuxsRepository.find("case", "status", rsHelper!!, case.projectCode)
            if (statusAux != null) {
                case.status = statusAux
            }
        }
        // A missing status, or one unknown for this project, falls back to the project's default
        // case status when one exists.
        if (case.status == null){   //we try to get it from the default status
            val defaultStatus = AuxsRepository.getDefaultAux("case", "status", case.projectCode)
            if (defaultStatus != null) {
                case.status = defaultStatus
            }
        }
        if (register.getString("resolution")
                .also { rsHelper = it } != null
        ) { //check if there is resolution, otherwise avoid the execution (which could end in a crash)
            val resolutionAux =
                AuxsRepository.find("case", "resolution_type", rsHelper!!, case.projectCode)
            if (resolutionAux != null) {
                case.resolution = resolutionAux
            }
        }

        //we get the data related to the resolution
        register.getDate("resolutionDate", DateFormat.RFC3339Format)?.let { case.resolutionDate = it }
        register.getString("resolutionDescription")?.let { case.resolutionDescription = it }

        val closedHelper = register.getInt("closed")
        if (closedHelper != null) {
            // Only 1 means closed; any other stored number means open, and null keeps the default.
            case.closed = closedHelper == 1
        }

        register.getDate("createdAtUser", DateFormat.RFC3339Format)?.let { case.createdAtUser = it }
        register.getDate("updatedAtUser", DateFormat.RFC3339Format)?.let { case.updatedAtUser = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { case.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { case.updated = it }

        register.getInt("localFlag")?.let { case.localFlag = LocalFlag.getValue(it) }
        register.getString("createdByGUID")?.let { case.createdByGUID = it }
        register.getString("updatedByGUID")?.let { case.updatedByGUID = it }

        //we do this because in some cases, loading all these related items could return on performance issues
        if (pull) {
            case.createdBy = RepsRepository.findByGUID(case.createdByGUID)
            case.updatedBy = RepsRepository.findByGUID(case.updatedByGUID)
            case.account = AccountController.find(case.accountGUID)
            case.contact = ContactController.find(case.contactGUID)
            case.reporter = ContactController.find(case.reporterGUID)
            case.reps = RepsRepository.getAssignedToCase(case.GUID, RepType.all).toTypedArray()
            case.watchers = RepsRepository.getCaseWatchers(case.GUID).toTypedArray()
            // Only the first address found for the case is kept.
            case.address = AddressRepository.get(case.GUID, AddressRelatedEntity.caseEntity).firstOrNull()
            case.relatedTo = RelatedToRepository.getItemsRelatedTo(Entity.caseEntity, case.GUID).toTypedArray()
            case.comments = CommentsRepository.findAll(Entity.caseEntity, case.GUID).toTypedArray()
            case.links = LinksRepository.findAll(Entity.caseEntity, case.GUID).toTypedArray()
            case.relatedAccounts = RelatedAccountsRepository.get(Entity.caseEntity, case.GUID)
        }

        return case
    }

    fun getValuesSearch(register: Cursor, forView: Boolean = false): CaseItem {
        val item: CaseItem = CaseItem()

        // forView reads the GUID from the _id alias in allColumns; otherwise from caseGUID.
        register.getString(if(forView)"_id" else "caseGUID")?.let { item.GUID = it }
        register.getString("code")?.let { item.code = it }
        register.getString("subject")?.let { item.subject = it }

        register.getInt("billable")?.let { item.billable = it }
        register.getInt("flag")?.let { item.flag = it }
        register.getInt("readByUser")?.let { item.readByUser = it }

        register.getInt("priority")?.let { item.priority = CustServicePriority.getValue(it) }

        register.getString("projectCode")?.let { item.projectCode = it }

        val typeHelper = register.getString("type")
        if (typeHelper != null) {
            val typeAux = AuxsRepository.find("case", "type", typeHelper, item.projectCode)
            if (typeAux != null) {
                item.type = typeAux
            }
        }
        val topicHelper = register.getString("topic")
        if (topicHelper != null) {
            val topicAux = AuxsRepository.find("case", "topic", topicHelper, item.projectCode)
            if (topicAux != null) {
                item.topic = topicAux
            }
        }
        val statusHelper = register.getString("status")
        if (statusHelper != null) {
            val statusAux = AuxsRepository.find("case", "status", statusHelper, item.projectCode)
            if (statusAux != null) {
                item.status = statusAux
            }
        }
        // Same fallback as getValues: the project's default case status when none is stored or
        // found.
        if (item.status == null) {   //we get the default status
            val defaultStatus = AuxsRepository.getDefaultAux("case", "status", item.projectCode, )
            if (defaultStatus != null) {
                item.status = defaultStatus
            }
        }

        register.getString("accountGUID")?.let { item.accountGUID = it }
        register.getString("fiscalName")?.let { item.accountFiscalName = it }
        register.getString("tradeName")?.let { item.accountTradeName = it }
        register.getString("contactGUID")?.let { item.contactGUID = it }
        register.getString("contactFullName")?.let { item.contactName = it }
        register.getString("city")?.let { item.city = it }

        register.getDate("created", DateFormat.RFC3339Format)?.let { item.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { item.updated = it }

        register.getString("ownerGUID")?.let { item.ownerGUID = it }
        register.getString("ownerName")?.let { item.ownerName = it }
        register.getString("ownerImage")?.let { item.ownerImageUri = it }

        // Only 1 means closed; a null keeps the default.
        val closedHelper = register.getInt("closed")
        if (closedHelper != null) {
            item.closed = closedHelper == 1
        }

        return item
    }




    /**
     * Builds only the title and address part of an around-me row; the entity is always caseEntity
     * and the case item is filled in by searchAroundMe.
     */
    private fun getValuesAroundMe(registro: Cursor): AroundMeItem {
        val item: AroundMeItem = AroundMeItem()

        registro.getString("caseGUID")?.let { item.entityGUID = it }
        registro.getString("subject")?.let { item.title = it }
        item.entity = Entity.caseEntity

        val a: Address = Address()
        registro.getString("address")?.let { a.address = it }
        registro.getString("address2")?.let { a.address2 = it }
        registro.getString("city")?.let { a.city = it }
        registro.getString("zip")?.let { a.zip = it }
        registro.getString("country")?.let { a.country = it }
        registro.getString("state")?.let { a.region = it }

        val latitudeHelper = registro.getDouble("latitude")
        if (latitudeHelper != null) {
            a.latitude = GeneralUtils.checkLatitude(latitudeHelper)
        }
        val longitudeHelper = registro.getDouble("longitude")
        if (longitudeHelper != null) {
            a.longitude = GeneralUtils.checkLongitude(longitudeHelper)
        }

        //a 0.0/0.0 position means that the address has no coordinates
        if(a.latitude == 0.0 && a.longitude == 0.0) {
            // Both coordinates must be exactly 0.0 after the check calls above; a point with only
            // one zero coordinate keeps its values.
            a.latitude = null
            a.longitude = null
        }

        item.address = a

        return item
    }
}
