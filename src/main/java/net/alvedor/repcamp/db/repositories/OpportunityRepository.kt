/*
 * Keeps opportunities and the rows that hang off them in the local SQLite database in step with
 * server payloads and local edits. Each method that queries or writes first reassigns the shared
 * db field from AppDelegate.db and skips its work when that handle is closed, so callers get null,
 * an empty list or no change instead of an error. Server data arrives through syncTransaction and
 * the three-phase regulate pass, which drops local opportunities the server no longer lists. Local
 * edits are written with addOrMod, flagged through localFlag, collected by findForServerUpload and
 * renamed to server GUIDs by updateLocalIDWithServerID. getValues, getValuesSearch and the private
 * cursor extensions turn rows back into domain objects, with pull deciding whether related
 * entities are loaded too.
 */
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
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.OpportunitySearchClause
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.ReportOpportunitiesHTMLTypes
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressPOJO
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LineOfInterestPOJO
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityItem
import net.alvedor.repcamp.domain.company.OpportunityPOJO
import net.alvedor.repcamp.domain.company.OpportunityValidation
import net.alvedor.repcamp.domain.company.OpportunityValidationPOJO
import net.alvedor.repcamp.domain.company.RelatedAccountPOJO
import net.alvedor.repcamp.domain.company.RepRelationPOJO
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoLocation
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * OpportunityRepository is the place where we retrieve, add, modify and remove Opportunities
 * from/to the database
 *
 */
object OpportunityRepository {

    /**
     * Shared handle that every database method reassigns from AppDelegate.db on entry. The !!
     * there throws when AppDelegate.db is null. Reading this field before any method has run
     * throws as well, because it is lateinit.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Applies a server batch inside one immediate transaction. For each opportunity it replaces
     * the main row, then clears and refills each child table for that GUID from the payload: reps,
     * lines of interest, synchronized addresses, validations and related accounts. Any exception
     * rolls back the whole batch and is rethrown, so the batch lands fully or not at all. When the
     * database is closed, the batch is dropped without error.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // BEGIN IMMEDIATE takes the write lock at once, so no other writer can run between the
            // deletes and re-inserts of one opportunity.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            dataArray.forEach {
                // Each element is parsed with its own Gson instance. The element must be a JSON
                // object, because its nested arrays are read below through asJsonObject and any
                // other shape throws.
                val pojo = Gson().fromJson(it, OpportunityPOJO::class.java)
                //ATTENTION With ON CONFLICT REPLACE, we lose previous values not sent by the pojo
                val values = ContentValues().apply {
                    put("opportunityGUID", pojo.GUID)
                    put("code", pojo.code)
                    put("subject", pojo.subject)
                    put("description", pojo.desc)
                    put("likelihood", pojo.likelihood)
                    put("status", pojo.statusCode)
                    put("closed", pojo.closed)
                    put("customerGUID", pojo.accountGUID)
                    put("customerName", pojo.accountName)
                    put("contactGUID", pojo.contactGUID)
                    put("contactName", pojo.contactName)
                    put("leadGUID", pojo.leadGUID)
                    put("estimatedCloseDate", pojo.estimatedCloseDate)
                    put("estimatedCloseValue", pojo.estimatedCloseValue)
                    put("estimatedQuantityValue", pojo.estimatedQuantityValue)
                    put("finalCloseDate", pojo.finalCloseDate)
                    put("finalCloseValue", pojo.finalCloseValue)
                    // Rows taken from the server are written as synchronized, so
                    // countItemsToUpload does not count them until a local edit changes the flag.
                    put("localFlag", LocalFlag.synchronized.intValue)
                    put("serverCodePrefix", pojo.serverCodePrefix)
                    put("serverCode", pojo.serverCode)
                    put("deciderGUID", pojo.deciderGUID)
                    put("contractGUID", pojo.contract)
                    put("statusReason", pojo.statusReason)
                    put("statusDescription", pojo.statusDescription)
                    put("createdAtUser", pojo.createdAtUser)
                    put("createdByGUID", pojo.createdByGUID)
                    put("createdByName", pojo.createdByName)
                    put("created", pojo.created)
                    put("updatedByGUID", pojo.updatedByGUID)
                    put("updatedByName", pojo.updatedByName)
                    put("updated", pojo.updated)
                    // dateModified is the local write time of this sync, not a value sent by the
                    // server.
                    put("dateModified", Date().dateToString())
                }
                // replace returns -1 on a constraint failure instead of throwing, so a rejected
                // opportunity row does not reach the rollback and the loop continues with its
                // children.
                db.replace("Opportunities", null, values)

                //Now retrieve the reps related to the opportunity
                db.delete("OpportunitiesReps", "opportunityGUID=?", arrayOf(pojo.GUID))
                // JsonObject.get returns null for a missing key, and the isJsonNull call on that
                // null throws, which rolls back the batch. The reps key must therefore be present,
                // although an explicit JSON null is accepted and just leaves the opportunity with
                // no reps after the delete above.
                val repsArray = it.asJsonObject.get("reps")
                // asJsonArray throws if the value is present but not an array, which also rolls
                // back the batch.
                if (!repsArray.isJsonNull && repsArray.asJsonArray.size() > 0) {
                    repsArray.asJsonArray.forEach { repPayload ->
                        val repPOJO = Gson().fromJson(repPayload, RepRelationPOJO::class.java)
                        val values = ContentValues().apply {
                            put("opportunityGUID", pojo.GUID)
                            put("userGUID", repPOJO.userGUID)
                            // assigned stores the server's assignedAt value as sent, with no date
                            // conversion.
                            put("assigned", repPOJO.assignedAt)
                            put("relation", repPOJO.relation)
                            put("dateModified", Date().dateToString())
                        }
                        db.replace("OpportunitiesReps", null, values)
                    }
                }

                // Lines of interest are keyed by entity GUID and entity type. This delete
                // therefore removes only this opportunity's lines and leaves lines of other
                // entities in the shared table alone.
                db.delete("LinesOfInterest", "entityGUID=? AND entityType=?", arrayOf(pojo.GUID, Entity.opportunity.stringValue))
                //Now retrieve the linesofinterest
                val linesOfInterestArray = it.asJsonObject.get("lines_of_interest")
                // Same rule as for reps: lines_of_interest must be present as a key, and a JSON
                // null or empty array leaves the opportunity with no lines.
                if (!linesOfInterestArray.isJsonNull && linesOfInterestArray.asJsonArray.size() > 0) {
                    linesOfInterestArray.asJsonArray.forEach { lineOfInterestPayload ->
                        val lineOfInterestPOJO = Gson().fromJson(lineOfInterestPayload, LineOfInterestPOJO::class.java)
                        val values = ContentValues().apply {
                            put("entityGUID", pojo.GUID)
                            put("entityType", Entity.opportunity.stringValue)
                            put("lineType", lineOfInterestPOJO.lineType)
                            put("code", lineOfInterestPOJO.code)
                            put("name", lineOfInterestPOJO.name)
                            put("likelihood", lineOfInterestPOJO.likelihood)
                            put("estimatedCloseValue", lineOfInterestPOJO.estimatedCloseValue)
                            put("estimatedQuantityValue", lineOfInterestPOJO.estimatedQuantityValue)
                        }
                        db.replace("LinesOfInterest", null, values)
                    }
                }

                //Now retrieve the addresses
                db.delete("Addresses", "relatedGUID=? AND relatedEntity=? AND localFlag=?", arrayOf(pojo.GUID, AddressRelatedEntity.opportunity.value, LocalFlag.synchronized.intValue.toString()))
                // The delete above clears only this opportunity's synchronized addresses.
                // Addresses created or edited locally and still carrying another flag survive the
                // sync next to the server's list.
                val addressesArray = it.asJsonObject.get("addresses")
                // Checking has first means a missing addresses key is skipped, where a missing
                // reps, lines_of_interest or related_customers key throws.
                if (it.asJsonObject.has("addresses") && !addressesArray.isJsonNull
                        && addressesArray.asJsonArray.size() > 0) {
                    addressesArray.asJsonArray.forEach { addressPayload ->
                        val cloudAddressPOJO = Gson().fromJson(addressPayload, AddressPOJO::class.java)
                        val values = ContentValues().apply {
                            put("addressGUID", cloudAddressPOJO.GUID)
                            put("relatedGUID", pojo.GUID)
                            put("relatedEntity", AddressRelatedEntity.opportunity.value)
                            put("code", cloudAddressPOJO.code)
                            put("name", cloudAddressPOJO.name)
                            put("description", cloudAddressPOJO.description)
                            put("address", cloudAddressPOJO.address)
                            put("address2", cloudAddressPOJO.address2)
                            put("city", cloudAddressPOJO.city)
                            put("zip", cloudAddressPOJO.zip)
                            put("country", cloudAddressPOJO.country)
                            put("countryCode", cloudAddressPOJO.countryCode)
                            // Server region fields go into the state and stateCode columns.
                            // getValuesAroundMe maps state back to the address region.
                            put("state", cloudAddressPOJO.region)
                            put("stateCode", cloudAddressPOJO.regionCode)
                            put("tel1", cloudAddressPOJO.tel1)
                            put("tel2", cloudAddressPOJO.tel2)
                            put("email", cloudAddressPOJO.email)
                            put("latitude", cloudAddressPOJO.latitude)
                            put("longitude", cloudAddressPOJO.longitude)
                            put("billing", cloudAddressPOJO.billing)
                            put("shipping", cloudAddressPOJO.shipping)
                            put("visiting", cloudAddressPOJO.visiting)
                            put("localFlag", LocalFlag.synchronized.intValue)
                            put("dateModified", Date().dateToString())
                        }
                        db.replace("Addresses", null, values)
                    }
                }

                //Now retrieve the validations
                db.delete("OpportunitiesValidations", "opportunityGUID=?", arrayOf(pojo.GUID))
                // All validations of the opportunity are cleared whatever their localFlag. The
                // server list then becomes the whole local set, and each row is written as
                // synchronized.
                val validationsArray = it.asJsonObject.get("validations")
                if (it.asJsonObject.has("validations") && !validationsArray.isJsonNull && validationsArray.asJsonArray.size() > 0) {
                    validationsArray.asJsonArray.forEach { validationPayload ->
                        val validationPOJO = Gson().fromJson(validationPayload, OpportunityValidationPOJO::class.java)
                        // A missing action and an explicit -1 both end up as -1 in actionNum. For
                        // example, action null stores -1, and action 2 stores 2.
                        var action = -1
                        if (validationPOJO.action != null && validationPOJO.action != -1) {
                            action = validationPOJO.action!!
                        }
                        val values = ContentValues().apply {
                            put("GUID", validationPOJO.GUID)
                            put("opportunityGUID", pojo.GUID)
                            put("actionNum", action)
                            put("repGUID", validationPOJO.repGUID)
                            put("repName", validationPOJO.repName)
                            put("date", validationPOJO.date)
                            put("comment", validationPOJO.comment)
                            put("createdBy", validationPOJO.createdByGUID)
                            put("updatedBy", validationPOJO.updatedByGUID)
                            put("createdByName", validationPOJO.createdByName)
                            put("updatedByName", validationPOJO.updatedByName)
                            put("created", validationPOJO.created)
                            put("updated", validationPOJO.updated)
                            put("localFlag", LocalFlag.synchronized.intValue)
                            put("dateModified", Date().dateToString())
                        }
                        db.replace("OpportunitiesValidations", null, values)
                    }
                }

                // Related accounts are keyed by entity type and GUID, like lines of interest. Only
                // this opportunity's links are cleared before the payload's links are written.
                db.delete("RelatedAccounts",
                        "entity=? AND entityGUID=?",
                        arrayOf(Entity.opportunity.stringValue, pojo.GUID))
                val relatedCustomersArray = it.asJsonObject.get("related_customers")
                // The related_customers key must be present, as with reps. A JSON null leaves the
                // opportunity with no related accounts.
                if (!relatedCustomersArray.isJsonNull && relatedCustomersArray.asJsonArray.size() > 0) {
                    relatedCustomersArray.asJsonArray.forEach { relatedCustomerPayload ->
                        val pojoRelatedAccounts = Gson().fromJson(relatedCustomerPayload, RelatedAccountPOJO::class.java)
                        val values = ContentValues().apply {
                            put("entity", Entity.opportunity.stringValue)
                            put("entityGUID", pojo.GUID)
                            put("accountGUID", pojoRelatedAccounts.accountGUID)
                            put("accountCode", pojoRelatedAccounts.accountCode)
                            put("relation", pojoRelatedAccounts.relation)
                        }
                        db.replace("RelatedAccounts", null, values)
                    }
                }

            }
            // The commit runs only after every element and all its children are written. A throw
            // anywhere in the loop goes to the rollback instead.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // The rollback also undoes the deletes, so child rows removed earlier in the batch
                // come back when a later element fails.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Removes local opportunities that the server no longer has, in three calls. The clean phase
     * empties RegulateIds. The insert phase adds the server's _id values. The delete phase removes
     * every opportunity whose GUID is not in that list, then empties the list. Each phase commits
     * on its own, so the list built by insert survives until delete runs. Clean, insert and delete
     * must be called in that order for one pass.
     */
    fun regulate(dataArray: JsonArray? = null, phase: RegulateIDsPhase) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            when (phase) {
                RegulateIDsPhase.clean -> {
                    db.delete("RegulateIds", null, null)
                }
                RegulateIDsPhase.insert -> {
                    // dataArray is read only in this phase. A null array inserts nothing, and the
                    // empty transaction still commits.
                    dataArray?.forEach {
                        val values = ContentValues().apply {
                            // Each element must be an object with a string _id. Anything else
                            // throws and rolls back this phase's inserts.
                            put("GUID", it.asJsonObject.get("_id").asString)
                        }
                        db.replace("RegulateIds", null, values)
                    }
                }
                RegulateIDsPhase.delete -> {
                    // This anti-join keeps an opportunity only if its GUID appears in RegulateIds.
                    // If the insert phase added nothing, NOT EXISTS is true for every row, and all
                    // opportunities are deleted, including ones not yet uploaded.
                    db.delete("Opportunities", "NOT EXISTS (SELECT * FROM RegulateIds WHERE Opportunities.opportunityGUID=RegulateIds.GUID)", null)
                    // Emptying the list here means the next pass must rebuild it through clean and
                    // insert before another delete.
                    db.delete("RegulateIds", null, null)
                }
            }
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Returns the opportunity with this GUID, or null when no row matches or the database is
     * closed. pull is passed to getValues to decide whether related entities are loaded too.
     */
    fun find(GUID: String, pull: Boolean): Opportunity? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val findStmt = db.rawQuery("SELECT * FROM Opportunities WHERE opportunityGUID=?", arrayOf(GUID))
            if (findStmt.moveToFirst()) {
                // also closes the cursor only after getValues has finished reading the row,
                // including any pull lookups.
                return getValues(findStmt, pull).also { findStmt.close() }
            }
            findStmt.close()
        }
        return null
    }

    /**
     * Same as find but keyed on code. If several rows share a code, only the first row the query
     * returns is used.
     */
    fun findByCode(code: String, pull: Boolean): Opportunity? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val findStmt = db.rawQuery("SELECT * FROM Opportunities WHERE code=?", arrayOf(code))
            if (findStmt.moveToFirst()) {
                return getValues(findStmt, pull).also { findStmt.close() }
            }
            findStmt.close()
        }
        return null
    }

    /**
     * Reads from the VSearchOpportunities view, which supplies the names getValuesSearch expects,
     * such as fiscalName and ownerName. forViewPurposes is false because SELECT * keeps the
     * opportunityGUID name instead of the _id alias.
     */
    fun findItem(GUID: String): OpportunityItem? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val findStmt = db.rawQuery("SELECT * FROM VSearchOpportunities WHERE opportunityGUID=?", arrayOf(GUID))
            if (findStmt.moveToFirst()) {
                return getValuesSearch(findStmt, false).also { findStmt.close() }
            }
            findStmt.close()
        }
        return null
    }

    /**
     * Same as findItem, but keyed on code, with the first matching view row winning.
     */
    fun findItemByCode(code: String): OpportunityItem? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val findStmt = db.rawQuery("SELECT * FROM VSearchOpportunities WHERE code=?", arrayOf(code))
            if (findStmt.moveToFirst()) {
                return getValuesSearch(findStmt, false).also { findStmt.close() }
            }
            findStmt.close()
        }
        return null
    }

    /**
     * Lists the logged-in rep's own opportunities for a report. A created report takes open ones
     * (closed=0) whose created date falls in the range, ordered by created. A closed report takes
     * closed ones by finalCloseDate. Both bounds are inclusive and are compared as the strings
     * produced by dateToString.
     */
    fun getOpportunitiesBetweenDates(fromDate: Date, toDate: Date, type: ReportOpportunitiesHTMLTypes): ArrayList<Opportunity> {
        // Only the created and closed report types build a statement. The rest of the method runs
        // the statement held here.
        var stmt = ""
        val arrayList = ArrayList<Opportunity>()

        if (type == ReportOpportunitiesHTMLTypes.created) {
            stmt = "SELECT * FROM Opportunities WHERE created >= '${fromDate.dateToString()}' AND created <= '${toDate.dateToString()}' "
            // getRepFromLoggedInUser()!! throws when no rep is logged in, before any query runs.
            stmt += " AND createdByGUID='${RepController.getRepFromLoggedInUser()!!.GUID}' "
            stmt += " AND closed=0 "
            stmt += " ORDER BY created"
        } else if (type == ReportOpportunitiesHTMLTypes.closed) {
            stmt = "SELECT * FROM Opportunities WHERE finalCloseDate >= '${fromDate.dateToString()}' AND finalCloseDate <= '${toDate.dateToString()}' "
            stmt += " AND createdByGUID='${RepController.getRepFromLoggedInUser()!!.GUID}' "
            stmt += " AND closed=1 "
            stmt += " ORDER BY finalCloseDate"
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(stmt, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // getValues is called without pull, so report rows carry no account, contact,
                    // reps or other related entities.
                    arrayList.add(getValues(cursor))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return arrayList
    }

    /**
     * Writes a locally edited opportunity with replace and keeps whatever localFlag the caller set
     * on the model, so the caller decides whether the row is queued for upload. Dates are stored
     * as dateToString strings, and status and status reason are stored by code, which is the form
     * getValues resolves back through AuxsRepository.
     */
    fun addOrMod(opportunity: Opportunity) {
        db = AppDelegate.db!!
        if (db.isOpen) {

            // Optional dates and lookups become null columns when absent on the model.
            val estimatedCloseDateParam = opportunity.estimatedCloseDate?.dateToString()
            val finalCloseDateParam = opportunity.finalCloseDate?.dateToString()
            val statusCodeParam = opportunity.status?.code
            val statusReasonCodeParam = opportunity.statusReason?.code

            val values = ContentValues().apply {

                put("opportunityGUID", opportunity.GUID)
                put("code", opportunity.code)
                put("subject", opportunity.subject)
                put("description", opportunity.desc)
                put("likelihood", opportunity.likelihood)

                put("status", statusCodeParam)
                put("closed", opportunity.closed)

                put("customerGUID", opportunity.accountGUID)
                put("customerName", opportunity.accountName)
                put("contactGUID", opportunity.contactGUID)
                put("contactName", opportunity.contactName)
                put("leadGUID", opportunity.leadGUID)

                put("estimatedCloseDate", estimatedCloseDateParam)
                put("estimatedCloseValue", opportunity.estimatedCloseValue)
                put("estimatedQuantityValue", opportunity.estimatedQuantityValue)

                put("finalCloseDate", finalCloseDateParam)
                put("finalCloseValue", opportunity.finalCloseValue)

                put("deciderGUID", opportunity.deciderGUID)
                put("statusReason", statusReasonCodeParam)
                put("statusDescription", opportunity.statusDescription)

                //local
                put("localFlag", opportunity.localFlag.intValue)

                put("createdByGUID", opportunity.createdByGUID)
                put("createdByName", opportunity.createdByName)
                // created and updated are dereferenced without a null check and are written on
                // every call.
                put("created", opportunity.created.dateToString())

                put("updatedByGUID", opportunity.updatedByGUID)
                put("updatedByName", opportunity.updatedByName)
                put("updated", opportunity.updated.dateToString())

                put("dateModified", Date().dateToString())
            }

            db.replace("Opportunities", null, values)

        }
    }

    /**
     * Returns every opportunity whose localFlag is one of the given flags. Each flag's intValue is
     * quoted into an IN list. For example, flags with intValue 1 and 2 build localFlag IN
     * ('1','2'), and an empty array builds IN ('').
     */
    public fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Opportunity> {

        val localFlagsString = arrayListOf<String>().apply {
            for (flag in localFlags) {
                this.add(flag.intValue.toString())
            }
        }

        val recordsToUpload = ArrayList<Opportunity>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            // The list is spliced into the SQL text rather than bound, because rawQuery binds one
            // value per placeholder and the number of flags varies.
            val findRecordsToUpload = db.rawQuery("SELECT * FROM Opportunities WHERE localFlag IN ('${localFlagsString.joinToString("','")}')", null)
            if (findRecordsToUpload.moveToFirst()) {
                while (!findRecordsToUpload.isAfterLast) {
                    recordsToUpload.add(getValues(findRecordsToUpload))
                    findRecordsToUpload.moveToNext()
                }
            }
            findRecordsToUpload.close()
        }
        return recordsToUpload
    }

    /**
     * Finds the opportunities whose customer is the given local account GUID
     */
    fun getToUpdateServerAccountID(localAccountGUID: String): ArrayList<Opportunity> {
        // Matches customerGUID exactly. Rows are read without pull, so only the stored columns are
        // loaded for each opportunity whose customer reference needs rewriting.
        val opps = ArrayList<Opportunity>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            val findRecordsToFix = db.rawQuery("SELECT * FROM Opportunities opp WHERE opp.customerGUID=?", arrayOf(localAccountGUID))
            if (findRecordsToFix.moveToFirst()) {
                while (!findRecordsToFix.isAfterLast) {
                    opps.add(getValues(findRecordsToFix, false))
                    findRecordsToFix.moveToNext()
                }
            }
            findRecordsToFix.close()
        }
        return opps
    }

    /**
     * Rewrites only the two customer columns of one opportunity, identified by its GUID. No other
     * column changes, including localFlag and dateModified.
     */
    fun modifyAccountInformation(id: String, account: Account) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues().apply {
                put("customerGUID", account.GUID)
                // customerName joins the fiscal and commercial names with separateTextBy and the |
                // separator. getValues later reads this back into accountName unchanged.
                put("customerName", separateTextBy(account.fiscalName, account.commercialName, "|"))
            }
            //Should we add localFlag=updated or localFlag=created?
            db.update("Opportunities", values, "opportunityGUID=?", arrayOf(id))
        }
    }

    /**
     * The result is only ever 0 or 1. SELECT 1 with LIMIT 1 just reports whether any opportunity
     * has a localFlag other than synchronized, so 50 pending rows still give 1.
     */
    fun countItemsToUpload(): Int {
        var itemsToUpload = 0
        db = AppDelegate.db!!
        if (db.isOpen) {
            val countForUpload = db.rawQuery("SELECT 1 AS num FROM Opportunities WHERE localFlag <> ${LocalFlag.synchronized.intValue} LIMIT 1", null)
            if (countForUpload.moveToFirst()) {
                // A null num, which the query cannot yield for a matched row, falls back to 0.
                itemsToUpload = countForUpload.getInt("num") ?: 0
            }
            countForUpload.close()
        }
        return itemsToUpload
    }

    /**
     * Deletes every opportunity of one customer inside an immediate transaction. Only the
     * Opportunities table is touched, and the customer GUID is bound as an argument.
     */
    fun removeAllFromCustomer(accountGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.apply {
                execSQL("BEGIN IMMEDIATE TRANSACTION")
                execSQL("DELETE FROM Opportunities WHERE customerGUID=?", arrayOf(accountGUID))
                execSQL("COMMIT TRANSACTION")
            }
        }
    }

    /**
     * Soft delete: the row stays and only its flag changes to removed, so it can be sent to the
     * server as a removal and later purged by removeFlaggedWithGUID.
     */
    fun needsToBeRemovedFromServer(GUID: String) {
        val values = ContentValues().apply {
            put("localFlag", LocalFlag.removed.intValue)
        }
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.update("Opportunities", values, "opportunityGUID=?", arrayOf(GUID))
        }
    }

    /**
     * Removes the given opportunities flagged as removed, together with their reps,
     * lines of interest and validations
     */
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Each GUID has its single quotes doubled before being spliced into the IN list, so
            // a'b becomes 'a''b'. Opportunity rows are deleted only while still flagged removed.
            // Reps, lines of interest and validations are deleted for every listed GUID whatever
            // the opportunity's flag. An empty list builds IN ('').
            var stmt = "DELETE FROM Opportunities WHERE opportunityGUID IN ('${GUIDS.joinToString("','") { it.replace("'", "''") }}') AND localFlag=${LocalFlag.removed.intValue}"
            db.execSQL(stmt)
            stmt = "DELETE FROM OpportunitiesReps WHERE opportunityGUID IN ('${GUIDS.joinToString("','") { it.replace("'", "''") }}')"
            db.execSQL(stmt)
            stmt = "DELETE FROM LinesOfInterest WHERE entityGUID IN ('${GUIDS.joinToString("','") { it.replace("'", "''") }}') AND entityType='${Entity.opportunity.stringValue}'"
            db.execSQL(stmt)
            stmt = "DELETE FROM OpportunitiesValidations WHERE opportunityGUID IN ('${GUIDS.joinToString("','") { it.replace("'", "''") }}')"
            db.execSQL(stmt)
        }
    }

    /**
     * Once the server has accepted a new opportunity, renames its local GUID to the server GUID
     * wherever it is referenced. The opportunity row also takes the server code and becomes
     * synchronized. Reps, opportunity addresses, media, lines of interest, validations, related
     * accounts and order headers then follow, so their links keep pointing at the same
     * opportunity.
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {

            var stmt = "UPDATE Opportunities SET opportunityGUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE opportunityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, code, localGUID))

            stmt = "UPDATE OpportunitiesReps SET opportunityGUID=? WHERE opportunityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))

            // Only addresses related to an opportunity are moved, and they are set to synchronized
            // at the same time.
            stmt = "UPDATE Addresses SET relatedGUID=?, localFlag=${LocalFlag.synchronized.intValue} WHERE relatedGUID=? AND relatedEntity='${AddressRelatedEntity.opportunity.value}'"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))

            // Media, LinesOfInterest and RelatedAccounts are matched on entityGUID alone, with no
            // entity type filter.
            stmt = "UPDATE Media SET entityGUID=? WHERE entityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))

            stmt = "UPDATE LinesOfInterest SET entityGUID=? WHERE entityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))

            stmt = "UPDATE OpportunitiesValidations SET opportunityGUID=? WHERE opportunityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))

            stmt = "UPDATE RelatedAccounts SET entityGUID=? WHERE entityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))

            // Order headers also take the new code, so their stored opportunityCode matches the
            // renamed opportunity.
            stmt = "UPDATE OrderHeaders SET opportunityGUID=?, opportunityCode=? WHERE opportunityGUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, code, localGUID))
        }
    }

    /**
     * Assigns a user to an opportunity, as owner when isOwner is set
     */
    fun assignUserToOpportunity(opportunityGUID: String, userGUID: String, isOwner: Boolean = false) {
        // A non-owner gets an empty relation string rather than null. assigned and dateModified
        // both take the current time as dateToString strings.
        val values = ContentValues().apply {
            put("opportunityGUID", opportunityGUID)
            put("userGUID", userGUID)
            put("relation", if (isOwner) "owner" else "")
            put("assigned", Date().dateToString())
            put("dateModified", Date().dateToString())
        }
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.replace("OpportunitiesReps", null, values)
        }
    }

    /**
     * Removes the link between this opportunity and this user. Nothing happens when no such row
     * exists.
     */
    fun unAssignUserToOpportunity(opportunityGUID: String, userGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("OpportunitiesReps", "opportunityGUID=? AND userGUID=?", arrayOf(opportunityGUID, userGUID))
        }
    }

    /**
     * Opportunity allcolumns uses an ALIAS, so opportunityGUID is returned as _id
     */
    private val allcolumns = """opportunityGUID as _id,
        code,
        subject,
        status,
        accountGUID,
        fiscalName,
        tradeName,
        contactGUID,
        contactFullName,
        city,
        leadGUID,
        leadFullName,
        estimatedCloseDate,
        estimatedCloseValue,
        likelihood,
        closed,
        created,
        ownerGUID,
        ownerName,
        ownerImage"""

    /**
     * Search returns a cursor over the VSearchOpportunities VIEW with the given query,
     * or null when nothing matches
     */
    public fun search(searchClause: OpportunitySearchClause): Cursor? {

        // trimMargin strips everything up to and including the | on each continued line.
        // whereQuery is appended as raw SQL right after localFlag >= 0, so it must begin with a
        // connective such as AND, or be empty. Rows come newest updated first, then by ascending
        // sortorder, then by descending status.
        val query =
                """SELECT $allcolumns FROM VSearchOpportunities vs 
                        |WHERE localFlag >= 0
                        |${searchClause.whereQuery}
                        |ORDER BY vs.updated DESC, vs.sortorder ASC, vs.status DESC""".trimMargin()

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            // The cursor is returned already on its first row and is still open, so the caller
            // closes it. An empty result is closed here and reported as null.
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Collects opportunities that have usable coordinates from the VSearchOpportunitiesAround
     * view. With a geoPoint, only rows that GeoLocation.nearMe reports as within distanceInKm are
     * kept, and each gets its distance. Without a geoPoint, every row with coordinates is kept and
     * distance is not set here.
     */
    public fun searchAroundMe(searchClause: OpportunitySearchClause, geoPoint: GeoPoint?, distanceInKm: Double): ArrayList<AroundMeItem> {

        val query =
                """SELECT * FROM VSearchOpportunitiesAround vs 
                        |WHERE localFlag >= 0
                        |${searchClause.whereQuery}""".trimMargin()

        val aroundMeArrayList = ArrayList<AroundMeItem>()

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    //Valid coordinates?
                    val aroundMeItem = cursor.getValuesAroundMe()
                    // Rows whose latitude or longitude is null are skipped. This includes the 0,0
                    // pair that getValuesAroundMe turns into nulls.
                    aroundMeItem.address?.longitude?.let { lon ->
                        aroundMeItem.address?.latitude?.let { lat ->
                            aroundMeItem.opportunity = getValuesSearch(cursor, false)
                            if (geoPoint != null) {
                                val geoLocation = GeoLocation.nearMe(GeoPoint(lat, lon), geoPoint, distanceInKm)
                                if (geoLocation.isNear) {
                                    aroundMeItem.distance = geoLocation.distance
                                    aroundMeArrayList.add(aroundMeItem)
                                }
                            }
                            else {
                                aroundMeArrayList.add(aroundMeItem)
                            }
                        }
                    }
                    // The list is sorted by distance again after each row, so once the loop ends
                    // it is ordered by ascending distance. sortBy is stable, so items with equal
                    // distance keep the order the view returned them in.
                    if (aroundMeArrayList.size > 1) {
                        aroundMeArrayList.sortBy { it.distance }
                    }
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return aroundMeArrayList
    }


    /**
     * Returns one rep's validation of one opportunity, or null. If several rows match, the first
     * one the query returns is used.
     */
    fun findValidation(opportunityGUID: String, repGUID: String): OpportunityValidation?{
        val sql = "SELECT * FROM OpportunitiesValidations WHERE opportunityGUID=? AND repGUID=?"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(sql, arrayOf(opportunityGUID, repGUID))
            if (cursor.moveToFirst()) {
                return cursor.getValuesForValidation().also {
                    cursor.close()
                }
            }
            cursor.close()
        }
        return null
    }


    /**
     * Stores a validation with the caller's localFlag under the same column names syncTransaction
     * uses, so getValuesForValidation reads both alike. date may be absent and becomes null.
     * created and updated are always written.
     */
    fun addOrModValidation(oppValidation: OpportunityValidation) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues().apply {
                put("GUID", oppValidation.GUID)
                put("opportunityGUID", oppValidation.opportunityGUID)
                put("actionNum", oppValidation.action)
                put("repGUID", oppValidation.repGUID)
                put("repName", oppValidation.repName)
                put("date", oppValidation.date?.dateToString())
                put("comment", oppValidation.comment)
                put("createdBy", oppValidation.createdByGUID)
                put("updatedBy", oppValidation.updatedByGUID)
                put("createdByName", oppValidation.createdByName)
                put("updatedByName", oppValidation.updatedByName)
                put("created", oppValidation.created.dateToString())
                put("updated", oppValidation.updated.dateToString())
                put("localFlag", oppValidation.localFlag.intValue)
                put("dateModified", Date().dateToString())
            }
            db.replace("OpportunitiesValidations", null, values)
        }
    }

    /**
     * Returns all validations of an opportunity whatever their localFlag, in the order the query
     * returns them. The list is empty when there are none or the database is closed.
     */
    fun getValidations(opportunityGUID: String): ArrayList<OpportunityValidation> {
        val validations = ArrayList<OpportunityValidation>()
        val sql = "SELECT * FROM OpportunitiesValidations WHERE opportunityGUID=?"

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(sql, arrayOf(opportunityGUID))
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    validations.add(cursor.getValuesForValidation())
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return validations
    }

    /**
     * Renames a validation's GUID after upload. Its localFlag is left as it is, and
     * updateValidationLocalFlag sets it separately.
     */
    fun updateValidationLocalIDWithServerID(localGUID: String, serverGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val stmt = "UPDATE OpportunitiesValidations SET GUID=? WHERE GUID=?"
            db.execSQL(stmt, arrayOf(serverGUID, localGUID))
        }
    }

    /**
     * Matches on the validation's own GUID. After updateValidationLocalIDWithServerID has run, the
     * server GUID is the one to pass.
     */
    fun updateValidationLocalFlag(GUID: String, flag: LocalFlag) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val stmt = "UPDATE OpportunitiesValidations SET localFlag=? WHERE GUID=?"
            db.execSQL(stmt, arrayOf(flag.intValue, GUID))
        }
    }

    /**
     * Builds the same quoted IN list as findForServerUpload, applied to validations. An empty list
     * builds IN ('').
     */
    public fun findValidationsForServerUpload(localFlags: ArrayList<LocalFlag>): ArrayList<OpportunityValidation> {
        val localFlagsString = arrayListOf<String>().apply {
            for (flag in localFlags) {
                this.add(flag.intValue.toString())
            }
        }
        val recordsToUpload = ArrayList<OpportunityValidation>()
        db = AppDelegate.db!!
        if (db.isOpen) {
            val findRecordsToUpload = db.rawQuery("SELECT * FROM OpportunitiesValidations WHERE localFlag IN ('${localFlagsString.joinToString("','")}')", null)
            if (findRecordsToUpload.moveToFirst()) {
                while (!findRecordsToUpload.isAfterLast) {
                    recordsToUpload.add(findRecordsToUpload.getValuesForValidation())
                    findRecordsToUpload.moveToNext()
                }
            }
            findRecordsToUpload.close()
        }
        return recordsToUpload
    }

    /**
     * Reads an OpportunityItem from a VSearchOpportunities row; with forViewPurposes
     * the GUID is read from the _id alias of allcolumns
     */
    fun getValuesSearch(register: Cursor, forViewPurposes: Boolean): OpportunityItem {
        val opportunity = OpportunityItem()
        // The names follow the order of allcolumns, with opportunityGUID in place of the _id
        // alias. The reads below index into this array, so reordering it changes which column
        // feeds each field.
        val fields = arrayOf(
                "opportunityGUID",
                "code",
                "subject",
                "status",
                "accountGUID",
                "fiscalName",
                "tradeName",
                "contactGUID",
                "contactFullName",
                "city",
                "leadGUID",
                "leadFullName",
                "estimatedCloseDate",
                "estimatedCloseValue",
                "likelihood",
                "closed",
                "created",
                "ownerGUID",
                "ownerName",
                "ownerImage")

        // Each field is set only when its column reads non-null. A null column leaves the
        // OpportunityItem default in place.
        register.getString(if (forViewPurposes) "_id" else fields[0])?.let {
            opportunity.GUID = it
        }
        register.getString(fields[1])?.let {
            opportunity.code = it
        }
        register.getString(fields[2])?.let {
            opportunity.subject = it
        }
        // status is stored as a code and resolved to its lookup entry through AuxsRepository under
        // the opportunity/status key. An unknown code leaves status unset.
        register.getString(fields[3])?.let {
            AuxsRepository.find("opportunity", "status", it)?.let {
                opportunity.status = it
            }
        }
        register.getString(fields[4])?.let {
            opportunity.accountGUID = it
        }
        register.getString(fields[5])?.let {
            opportunity.accountFiscalName = it
        }
        register.getString(fields[6])?.let {
            opportunity.accountTradeName = it
        }
        register.getString(fields[7])?.let {
            opportunity.contactGUID = it
        }
        register.getString(fields[8])?.let {
            opportunity.contactName = it
        }
        register.getString(fields[9])?.let {
            opportunity.city = it
        }
        register.getString(fields[10])?.let {
            opportunity.leadGUID = it
        }
        register.getString(fields[11])?.let {
            opportunity.leadName = it
        }
        // Dates are parsed with the RFC3339 format. A column that does not yield a date leaves the
        // field at its default.
        register.getDate(fields[12], DateFormat.RFC3339Format)?.let {
            opportunity.estimatedCloseDate = it
        }
        register.getDouble(fields[13])?.let {
            opportunity.estimatedCloseValue = it
        }
        register.getDouble(fields[14])?.let {
            opportunity.likelihood = it
        }
        register.getInt(fields[15])?.let {
            opportunity.closed = it
        }
        register.getDate(fields[16], DateFormat.RFC3339Format)?.let {
            opportunity.created = it
        }
        register.getString(fields[17])?.let {
            opportunity.ownerGUID = it
        }
        register.getString(fields[18])?.let {
            opportunity.ownerName = it
        }
        register.getString(fields[19])?.let {
            opportunity.ownerImageUri = it
        }
        return opportunity
    }

    /**
     * Reads an Opportunity from an Opportunities row; with pull its related
     * entities are loaded as well
     */
    fun getValues(register: Cursor, pull: Boolean = false, isView: Boolean = false): Opportunity {
        // isView reads the GUID from the _id alias instead of opportunityGUID, for rows selected
        // with that alias.
        val opportunity = Opportunity()

        register.getString(if (isView) "_id" else "opportunityGUID")?.let {
            opportunity.GUID = it
        }
        register.getString("code")?.let {
            opportunity.code = it
        }
        register.getString("subject")?.let {
            opportunity.subject = it
        }
        register.getString("description")?.let {
            opportunity.desc = it
        }
        // status and statusReason are resolved through AuxsRepository under different keys, status
        // and status_reason, both in the opportunity group.
        register.getString("status")?.let {
            AuxsRepository.find("opportunity", "status", it)?.let {
                opportunity.status = it
            }
        }
        register.getString("statusReason")?.let {
            AuxsRepository.find("opportunity", "status_reason", it)?.let {
                opportunity.statusReason = it
            }
        }
        register.getString("statusDescription")?.let {
            opportunity.statusDescription = it
        }

        register.getString("customerGUID")?.let {
            opportunity.accountGUID = it
        }
        register.getString("customerName")?.let {
            opportunity.accountName = it
        }
        register.getString("contactGUID")?.let {
            opportunity.contactGUID = it
        }
        register.getString("contactName")?.let {
            opportunity.contactName = it
        }
        register.getString("leadGUID")?.let {
            opportunity.leadGUID = it
        }
        register.getDate("estimatedCloseDate", DateFormat.RFC3339Format)?.let {
            opportunity.estimatedCloseDate = it
        }
        register.getDouble("estimatedCloseValue")?.let {
            opportunity.estimatedCloseValue = it
        }
        register.getDouble("estimatedQuantityValue")?.let {
            opportunity.estimatedQuantityValue = it
        }
        register.getDate("finalCloseDate", DateFormat.RFC3339Format)?.let {
            opportunity.finalCloseDate = it
        }
        register.getDouble("finalCloseValue")?.let {
            opportunity.finalCloseValue = it
        }
        register.getDouble("likelihood")?.let {
            opportunity.likelihood = it
        }
        register.getInt("closed")?.let {
            opportunity.closed = it
        }
        register.getString("createdByGUID")?.let {
            opportunity.createdByGUID = it
        }
        register.getString("createdByName")?.let {
            opportunity.createdByName = it
        }
        register.getDate("created", DateFormat.RFC3339Format)?.let {
            opportunity.created = it
        }
        register.getString("updatedByGUID")?.let {
            opportunity.updatedByGUID = it
        }
        register.getString("updatedByName")?.let {
            opportunity.updatedByName = it
        }
        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            opportunity.updated = it
        }
        // LocalFlag.getValue maps the stored integer back to the flag that addOrMod and the sync
        // wrote.
        register.getInt("localFlag")?.let {
            opportunity.localFlag = LocalFlag.getValue(it)
        }
        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            opportunity.dateModified = it
        }
        register.getString("tags")?.let {
            opportunity.tags = it
        }
        register.getString("serverCodePrefix")?.let {
            opportunity.serverCodePrefix = it
        }
        register.getInt("serverCode")?.let {
            opportunity.serverCode = it
        }
        register.getString("deciderGUID")?.let {
            opportunity.deciderGUID = it
        }
        register.getString("contractGUID")?.let {
            opportunity.contract = it
        }
        register.getString("createdAtUser")?.let {
            opportunity.createdAtUser = it
        }

        // pull runs at least one further lookup per related entity for every opportunity. List
        // readers such as findForServerUpload and getOpportunitiesBetweenDates therefore leave it
        // false, while find and findByCode pass the caller's choice.
        if (pull) {
            opportunity.account = AccountRepository.findByGUID(opportunity.accountGUID)
            opportunity.contact = ContactRepository.find(opportunity.contactGUID)
            opportunity.lead = LeadRepository.find(opportunity.leadGUID)
            opportunity.reps = RepsRepository.getAssignedToOpportunity(opportunity.GUID, RepType.all)
            // Only the first address returned for the opportunity is attached, even when several
            // are stored.
            opportunity.address = AddressRepository.get(opportunity.GUID, AddressRelatedEntity.opportunity).firstOrNull()
            opportunity.createdBy = RepsRepository.findByGUID(opportunity.createdByGUID)
            // updatedBy is looked up only when updatedByGUID is set, whereas createdBy is looked
            // up on every pull.
            opportunity.updatedByGUID?.let {
                opportunity.updatedBy = RepsRepository.findByGUID(it)
            }
            opportunity.linesOfInterest = LineOfInterestRepository.findAllArrayList(Entity.opportunity, opportunity.GUID)
            opportunity.relatedAccounts = RelatedAccountsRepository.get(Entity.opportunity, opportunity.GUID)
        }

        return opportunity
    }

    /**
     * Reads the column names written by syncTransaction and addOrModValidation, mapping createdBy
     * and updatedBy back to the GUID fields of the model.
     */
    private fun Cursor.getValuesForValidation(): OpportunityValidation {
        val oppValidation = OpportunityValidation()

        this.getString("GUID")?.let {
            oppValidation.GUID = it
        }
        this.getString("opportunityGUID")?.let {
            oppValidation.opportunityGUID = it
        }
        // actionNum comes back as -1 when the server sent no action, because syncTransaction
        // stores -1 in that case.
        this.getInt("actionNum")?.let {
            oppValidation.apply {
                oppValidation.action = it
            }
        }
        this.getString("repGUID")?.let {
            oppValidation.repGUID = it
        }
        this.getString("repName")?.let {
            oppValidation.repName = it
        }
        this.getDate("date", DateFormat.RFC3339Format)?.let {
            oppValidation.date = it
        }
        this.getString("comment")?.let {
            oppValidation.comment = it
        }
        this.getInt("localFlag")?.let {
            oppValidation.localFlag = LocalFlag.getValue(it)
        }
        this.getString("createdBy")?.let {
            oppValidation.createdByGUID = it
        }
        this.getString("createdByName")?.let {
            oppValidation.createdByName = it
        }
        this.getDate("created", DateFormat.RFC3339Format)?.let {
            oppValidation.created = it
        }
        this.getString("updatedBy")?.let {
            oppValidation.updatedByGUID = it
        }
        this.getString("updatedByName")?.let {
            oppValidation.updatedByName = it
        }
        this.getDate("updated", DateFormat.RFC3339Format)?.let {
            oppValidation.updated = it
        }
        this.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            oppValidation.dateModified = it
        }
        return oppValidation
    }

    /**
     * Reads an AroundMeItem from a row of the VIEW VSearchOpportunitiesAround
     */
    private fun Cursor.getValuesAroundMe(): AroundMeItem {
        val result = AroundMeItem()

        // entityGUID is read from the view's GUID column. The entity type below is always
        // opportunity.
        this.getString("GUID")?.let {
            result.entityGUID = it
        }
        this.getString("subject")?.let {
            result.title = it
        }

        result.entity = Entity.opportunity

        val address = Address()
        this.getString("address")?.let {
            address.address = it
        }
        this.getString("address2")?.let {
            address.address2 = it
        }
        this.getString("city")?.let {
            address.city = it
        }
        this.getString("zip")?.let {
            address.zip = it
        }
        this.getString("country")?.let {
            address.country = it
        }
        this.getString("state")?.let {
            address.region = it
        }
        // Coordinates pass through GeneralUtils.checkLatitude and checkLongitude before being
        // stored on the address.
        this.getDouble("latitude")?.let {
            address.latitude = GeneralUtils.checkLatitude(it)
        }
        this.getDouble("longitude")?.let {
            address.longitude = GeneralUtils.checkLongitude(it)
        }
        // A 0,0 pair is treated as no location, so searchAroundMe skips the row. For example,
        // latitude 0.0 with longitude 12.5 is kept, while 0.0 with 0.0 becomes null and null.
        if (address.latitude == 0.0 && address.longitude == 0.0) {
            address.latitude = null
            address.longitude = null
        }
        result.address = address

        return result
    }

}
