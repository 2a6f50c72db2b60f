/*
 * Stores leads in the local SQLite database, reads them back and keeps them in step with a server.
 * Server data enters through syncTransaction, which rewrites each lead and its contact items,
 * lines of interest, reps and addresses in one transaction. regulate, run in the clean, insert and
 * delete phases, removes local leads that the server no longer lists. Local edits are saved with a
 * localFlag, collected by findForServerUpload, and then renamed to server GUIDs or purged. Every
 * method first reloads the shared db field from AppDelegate.db and does nothing if that database
 * is closed. getValues turns a cursor row into a Lead for every reader.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LeadsFilter
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.ReportLeadsHTMLTypes
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressPOJO
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.ContactItemType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadPOJO
import net.alvedor.repcamp.domain.company.LineOfInterestPOJO
import net.alvedor.repcamp.domain.company.RepRelationPOJO
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoLocation
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

object LeadRepository {

    /**
     * Column list for search. It aliases leadGUID as _id, the column that getValues reads when
     * isForView is true, so rows from this projection must be mapped with isForView set.
     */
    private val allColumms = " leadGUID as _id, fullSearch , code , title , firstName , lastName , " +
                "position , department , customerName , customerGUID , description , source , " +
                "subject , language , attendedBy , attendedByGUID , createdByGUID , updatedByGUID , " +
                "status , isConverted , cancelledCode , cancelledReason , closeDate , zone , " +
                "activityCode , categoryCode , costCenterCode , allowMarketing , telephone , " +
                "mobile , fax , email , localFlag , created , updated , dateModified "

    /**
     * Shared handle that each method reassigns from AppDelegate.db before use. The !! throws if
     * AppDelegate.db is null, so no method can run before the app database exists.
     */
    lateinit var db: SQLiteDatabase


// sync
    fun syncTransaction(dataArray: JsonArray) {

        db = AppDelegate.db!!
        if (db.isOpen) {

            // BEGIN IMMEDIATE takes the write lock at once. Every lead in dataArray is then
            // committed together at the end, or rolled back together by the catch block.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            try {
            // Each element is read twice: once as a LeadPOJO for the flat lead columns, and once
            // as a raw JsonObject for the nested social_network, lines_of_interest, reps and
            // addresses nodes.
            for (element in dataArray) {

                val data = Gson().fromJson(element, LeadPOJO::class.java)
                // 1. Lead
                var values = ContentValues()
                values.put("leadGUID", data.GUID)
                values.put("code", data.code)
                values.put("title", data.title)
                values.put("firstName", data.firstName)
                values.put("lastName", data.lastName)
                values.put("position", data.position)
                values.put("department", data.department)
                values.put("customerName", data.customerName)
                values.put("customerGUID", data.customerGUID)
                values.put("description", data.desc)
                values.put("source", data.source)
                values.put("subject", data.subject)
                values.put("language", data.language)
                values.put("attendedBy", data.attendedBy)
                values.put("attendedByGUID", data.attendedByGUID)
                values.put("createdByGUID", data.createdByGUID)
                values.put("updatedByGUID", data.updatedByGUID)
                values.put("status", data.status)
                values.put("isConverted", data.isConverted)
                values.put("cancelledCode", data.cancelledAuxCode)
                values.put("cancelledReason", data.cancelledReason)
                values.put("closeDate", data.closeDate)
                values.put("zone", data.zoneCode)
                values.put("activityCode", data.activityCode)
                values.put("categoryCode", data.categoryCode)
                values.put("costCenterCode", data.costCenterCode)
                values.put("allowMarketing", data.allowMarketing)
                values.put("telephone", data.telephone)
                values.put("mobile", data.mobile)
                values.put("fax", data.fax)
                values.put("email", data.email)
                // Rows coming from the server are marked synchronized. This keeps them out of
                // countItemsToUpload and out of findForServerUpload calls that ask only for other
                // flags.
                values.put("localFlag", LocalFlag.synchronized.intValue)
                values.put("created", data.created)
                values.put("updated", data.updated)
                values.put("dateModified", dateToString(Date()))
                // db.replace runs INSERT OR REPLACE, so a row that conflicts on a unique key is
                // overwritten rather than duplicated.
                db.replace("Leads", null, values)


                // 2a. Contact Items
                db.delete("ContactItems", "relatedGUID=?", arrayOf(data.GUID))

                // social_network is a JSON object whose keys become ContactItems rows of type
                // Social. A missing node or a JSON null node inserts nothing, which leaves the
                // lead with no contact items after the delete above.
                val socialNode = element.asJsonObject["social_network"]
                if (socialNode != null && !socialNode.isJsonNull) {
                    val socialObject = socialNode.asJsonObject
                    for (key in socialObject.keySet()) {
                        // Keys whose value is JSON null are skipped, so they produce no row.
                        if (!socialObject.get(key).isJsonNull) {
                            values = ContentValues()
                            values.put("relatedGUID", data.GUID)
                            values.put("key", key)
                            values.put("value", socialObject[key].asString)
                            values.put("type", ContactItemType.Social.value)
                            values.put("dateModified", dateToString(Date()))
                            db.replace("ContactItems", null, values)
                        }
                    }
                }

                // 2b. Line of Interest
                db.delete("LinesOfInterest", "entityGUID=? AND entityType=?",
                    arrayOf(data.GUID, Entity.lead.stringValue))

                val linesOfInterestNode = element.asJsonObject["lines_of_interest"]
                if (linesOfInterestNode != null && !linesOfInterestNode.isJsonNull && linesOfInterestNode.asJsonArray.size() > 0) {
                    for (lineNode in linesOfInterestNode.asJsonArray) {
                        val line = Gson().fromJson(lineNode, LineOfInterestPOJO::class.java)
                        values = ContentValues()
                        values.put("entityGUID", data.GUID)
                        values.put("entityType", Entity.lead.stringValue)
                        values.put("lineType", line.lineType)
                        values.put("code", line.code)
                        values.put("name", line.name)
                        db.replace("LinesOfInterest", null, values)
                    }
                }

                // 3a. Assigned Reps
                db.delete("LeadsReps", "leadGUID=?", arrayOf(data.GUID))

                val repsNode = element.asJsonObject["reps"]
                if (repsNode != null && !repsNode.isJsonNull && repsNode.asJsonArray.size() > 0) {
                    for (repNode in repsNode.asJsonArray) {
                        val repRelation = Gson().fromJson(repNode, RepRelationPOJO::class.java)
                        values = ContentValues()
                        values.put("leadGUID", data.GUID)
                        values.put("userGUID", repRelation.userGUID)
                        values.put("assigned", repRelation.assignedAt)
                        // assigned comes from the server's assignedAt, while dateModified records
                        // the time of this sync.
                        values.put("dateModified", dateToString(Date()))
                        db.replace("LeadsReps", null, values)
                    }
                }

                // 4. Address
                // Only synchronized addresses are deleted; locally changed ones are kept.
                db.delete("Addresses", "relatedGUID=? AND relatedEntity=? AND localFlag=?", arrayOf(data.GUID, AddressRelatedEntity.lead.value, LocalFlag.synchronized.intValue.toString()))

                // Server addresses are inserted as synchronized. Locally flagged addresses that
                // survived the delete above remain next to them.
                val addressesNode = element.asJsonObject["addresses"]
                if (addressesNode != null && !addressesNode.isJsonNull && addressesNode.asJsonArray.size() > 0) {
                    for (address in addressesNode.asJsonArray) {
                        val addressData = Gson().fromJson(address, AddressPOJO::class.java)
                        values = ContentValues()
                        values.put("addressGUID", addressData.GUID)
                        values.put("relatedGUID", data.GUID)
                        values.put("relatedEntity", AddressRelatedEntity.lead.value)
                        values.put("code", addressData.code)
                        values.put("name", addressData.name)
                        values.put("description", addressData.description)
                        values.put("address", addressData.address)
                        values.put("address2", addressData.address2)
                        values.put("city", addressData.city)
                        values.put("zip", addressData.zip)
                        values.put("country", addressData.country)
                        values.put("countryCode", addressData.countryCode)
                        values.put("state", addressData.region)
                        values.put("stateCode", addressData.regionCode)
                        values.put("tel1", addressData.tel1)
                        values.put("tel2", addressData.tel2)
                        values.put("email", addressData.email)
                        values.put("latitude", addressData.latitude)
                        values.put("longitude", addressData.longitude)
                        values.put("billing", addressData.billing)
                        values.put("shipping", addressData.shipping)
                        values.put("visiting", addressData.visiting)
                        values.put("localFlag", LocalFlag.synchronized.intValue)
                        values.put("dateModified", dateToString(Date()))
                        db.replace("Addresses", null, values)
                    }
                }
            }
            // Reached only after every element has been written, so a failure on the tenth lead
            // also undoes the first nine.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Throwable) {
                // Any exception, including a Gson parse error, undoes the whole batch before it
                // propagates to the caller.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }


    /**
     * Three-phase pruning that must run in order: clean empties RegulateIds, insert adds server
     * GUIDs (and may be called several times with successive arrays), and delete removes leads
     * absent from the collected set. Each call is its own transaction.
     */
    fun regulate(dataArray: JsonArray? = null, phase: RegulateIDsPhase) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")

            if (phase == RegulateIDsPhase.clean) {
                db.delete("RegulateIds", null, null)
            } else if (phase == RegulateIDsPhase.insert) {
                if (dataArray != null)
                    for (number in dataArray) {
                        val values = ContentValues()
                        // Each array element must be an object with a string "_id". Replacing into
                        // RegulateIds keeps a GUID that is sent twice from adding a second row.
                        values.put("GUID", number.asJsonObject["_id"].asString)
                        db.replace("RegulateIds", null, values)
                    }
            } else if (phase == RegulateIDsPhase.delete) {
                // Deletes every Leads row whose leadGUID is not in RegulateIds, whatever its
                // localFlag. Example: with RegulateIds holding A and B and Leads holding A, B and
                // C, only C is deleted.
                db.delete("Leads", "NOT EXISTS (SELECT * FROM RegulateIds WHERE Leads.leadGUID=RegulateIds.GUID)", null)

                // Emptied again so the next run's insert phase starts from an empty set.
                db.delete("RegulateIds", null, null)
            }

            db.execSQL("COMMIT TRANSACTION")
        }
    }


    /**
     * Writes a Lead edited in the app. The caller chooses localFlag through lead.localFlag, and no
     * child tables are touched here.
     */
    fun addOrMod(lead: Lead) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            // A null closeDate is stored as an empty string instead of a formatted date.
            val closeDate = if (lead.closeDate != null) {
                dateToString(lead.closeDate!!)
            } else {
                ""
            }


            val values = ContentValues()

            values.put("leadGUID", lead.GUID)
            values.put("code", lead.code)
            values.put("title", lead.title)
            values.put("firstName", lead.firstName)
            values.put("lastName", lead.lastName)
            values.put("position", lead.position)
            values.put("department", lead.department)
            values.put("customerName", lead.customerName)
            values.put("customerGUID", lead.customerGUID)
            values.put("description", lead.desc)
            values.put("source", lead.source)
            values.put("subject", lead.subject)
            values.put("language", lead.language)
            values.put("attendedBy", lead.attendedBy)
            values.put("attendedByGUID", lead.attendedByGUID)
            values.put("createdByGUID", lead.createdByGUID)
            values.put("updatedByGUID", lead.updatedByGUID)
            // Status and cancel reason are stored as their Aux codes. getValues looks the codes up
            // again in AuxsRepository to rebuild the objects.
            values.put("status", lead.status.code)
            values.put("isConverted", lead.isConverted)
            values.put("cancelledCode", lead.cancelledAux.code)
            values.put("cancelledReason", lead.cancelledReason)
            values.put("closeDate", closeDate)
            values.put("zone", lead.zoneCode)
            values.put("activityCode", lead.activityCode)
            values.put("categoryCode", lead.categoryCode)
            values.put("costCenterCode", lead.costCenterCode)
            values.put("allowMarketing", lead.allowMarketing)
            values.put("telephone", lead.telephone)
            values.put("mobile", lead.mobile)
            values.put("fax", lead.fax)
            values.put("email", lead.email)
            values.put("localFlag", lead.localFlag.intValue)
            values.put("created", dateToString(lead.created))
            values.put("updated", dateToString(lead.updated))
            // dateModified is set to now, and search sorts by it in descending order, so a lead
            // saved last appears first there.
            values.put("dateModified", dateToString(Date()))

            db.replace("Leads", null, values)
        }
    }

    fun find(GUID: String): Lead? {

        db = AppDelegate.db!!
        if (db.isOpen) {
            // Returns the first matching row mapped by getValues. The cursor is closed on both the
            // found and the not-found paths.
            db.rawQuery("SELECT * FROM Leads WHERE leadGUID=?", arrayOf(GUID)).apply {
                if (moveToFirst()) {

                    val item = getValues(this)
                    close()
                    return item
                }
                close()
            }
        }
        return null
    }



    /**
     * Marks an existing lead as modified so that an upload pass asking for that flag picks it up.
     * leadGUID is rewritten with the same value.
     */
    fun updateFlag(leadGUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("leadGUID", leadGUID)
            values.put("localFlag", LocalFlag.modified.intValue)

            db.update("Leads", values, "leadGUID=?", arrayOf(leadGUID))
        }
    }

    /**
     * Removes all contact items of the lead, of every type.
     */
    fun removeLeadContactItems(leadGUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("ContactItems", "relatedGUID=?", arrayOf(leadGUID))
        }
    }


    /**
     * Assignment time is now. replace means that assigning the same user again can overwrite the
     * earlier row instead of adding one, if the table's key spans leadGUID and userGUID.
     */
    fun assignUserToLead(leadGUID: String, userGUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("leadGUID", leadGUID)
            values.put("userGUID", userGUID)
            values.put("assigned", dateToString(Date()))
            values.put("dateModified", dateToString(Date()))

            db.replace("LeadsReps", null, values)
        }
    }


    fun unAssignUserToLead(leadGUID: String, userGUID: String) {

        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("LeadsReps", "leadGUID=? AND userGUID=?", arrayOf(leadGUID, userGUID))
        }
    }

    /**
     * Builds SQL by concatenating each Clause's text after "WHERE 1=1", so each clause has to
     * bring its own connector such as AND. The table is aliased lead for clauses that qualify
     * columns. Example: clauses yielding "AND status='X'" and order "created" give "SELECT * FROM
     * Leads lead WHERE 1=1  AND status='X' ORDER BY created".
     */
    fun get(clauses: Array<Clause>, order: String): ArrayList<Lead> {

        val list = ArrayList<Lead>()

        var parameters = ""
        for (i in clauses.indices) {
            parameters += " ${clauses[i].get()}"
        }

        var query = "SELECT * FROM Leads lead WHERE 1=1 $parameters"
        // An empty order string omits ORDER BY, so rows come back in whatever order SQLite returns
        // them.
        if (order.isNotEmpty()) {
            query += " ORDER BY $order "
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            db.rawQuery(query, null).apply {
                if (moveToFirst()) {
                    while (!isAfterLast) {
                        list.add(getValues(this))
                        moveToNext()
                    }
                }
                close()
            }
        }
        return list
    }

    /**
     * Uses the same clause assembly as get and returns the COUNT(*) value. It returns 0 when the
     * database is closed or no row is returned.
     */
    fun count(clauses: Array<Clause>): Int {

        var parameters = ""
        for (i in clauses.indices) {
            parameters += " ${clauses[i].get()}"
        }

        val query = "SELECT COUNT(*) as items FROM Leads lead WHERE 1=1 $parameters"

        db = AppDelegate.db!!
        if (db.isOpen) {
            db.rawQuery(query, null).apply {
                if (moveToFirst()) {

                    val item = getInt(this, "items") ?: 0
                    close()
                    return item
                }
            }
        }
        return 0
    }



    /**
     * A presence check rather than a count. LIMIT 1 makes the result 1 when any lead has a flag
     * other than synchronized, and 0 otherwise.
     */
    fun countItemsToUpload(): Int {

        db = AppDelegate.db!!
        if (db.isOpen) {
            val query = "SELECT 1 AS num FROM Leads WHERE localFlag <> ${LocalFlag.synchronized.intValue} LIMIT 1"

            db.rawQuery(query, null).apply {
                if (moveToFirst()) {
                    val item = getInt(this, "num") ?: 0
                    close()
                    return item
                }
                close()
            }
        }
        return 0
    }

    /**
     * Queries the VSearchLeads view with the filter's WHERE fragment, newest dateModified first.
     * It returns the open cursor already positioned on the first row, or null when nothing
     * matches, and the caller owns closing it.
     */
    fun search(filter: LeadsFilter): Cursor? {
        val query = "SELECT $allColumms FROM VSearchLeads WHERE 1=1 ${filter.getWhereQuery()} " +
                " ORDER BY dateModified DESC"


        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }



    /**
     *
     *  SearchAround views
     *
     */

    fun searchAroundMe(searchClause: LeadsFilter, geoPoint: GeoPoint?, distanceInKm: Double): ArrayList<AroundMeItem> {

        // Collects leads from VSearchLeadsAround that have coordinates. When geoPoint is given,
        // only those within distanceInKm of it are kept, each with its distance set.
        val list = ArrayList<AroundMeItem>()
        val query = "SELECT * FROM VSearchLeadsAround l WHERE 1=1 ${searchClause.getWhereQuery()}"

        db = AppDelegate.db!!
        if (db.isOpen) {
            db.rawQuery(query, null).apply {
                if (moveToFirst()) {

                    while (!isAfterLast) {

                        val item = getValuesAroundMe(this)
                        // Rows without both coordinates are skipped. That includes rows at exactly
                        // 0,0, which getValuesAroundMe sets to null.
                        if (item.address?.longitude != null && item.address?.latitude != null) {

                            // The same row is mapped a second time as a full Lead. This works
                            // because the view exposes the leadGUID column that getValues reads by
                            // default.
                            item.lead = getValues(this)

                            if (geoPoint != null) {
                                // GeoLocation.nearMe compares the address point with the reference
                                // point and radius. Only results it marks isNear are kept,
                                // carrying its distance.
                                val nearMe = GeoLocation.nearMe(GeoPoint(item.address!!.latitude!!, item.address!!.longitude!!), geoPoint, distanceInKm)
                                if (nearMe.isNear) {
                                    item.distance = nearMe.distance
                                    list.add(item)
                                }
                            } else {
                                // Without a reference point, every located lead is kept and
                                // distance is never assigned.
                                list.add(item)
                            }
                        }
                        moveToNext()
                    }
                    if (list.size > 1)
                        // Sorted in ascending order by distance, nearest first. A list of 0 or 1
                        // items is left as it is.
                        list.sortBy { it.distance }

                }
                close()
            }
        }
        return list
    }



    /**
     * Returns every lead whose localFlag is one of the given flags, each mapped through getValues
     * with its children.
     */
    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Lead> {

        val list = ArrayList<Lead>()
        val stringArray = ArrayList<String>()

        for (flag in localFlags) {
            stringArray.add(flag.intValue.toString())
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            // The flag integers are quoted and joined into an IN list. Example: two flags with int
            // values m and r produce "localFlag IN ('m','r')".
            val query = "SELECT * FROM Leads WHERE localFlag IN ('${stringArray.joinToString("','")}')"
            db.rawQuery(query, null).apply {


                if (moveToFirst()) {
                    while (!isAfterLast) {
                        list.add(getValues(this))
                        moveToNext()
                    }
                }
                close()

            }
        }
        return list
    }




    /**
     * After an upload, renames a locally created GUID to the server's GUID in Leads and in every
     * child table so the relations stay linked. The lead takes the server code and becomes
     * synchronized, and so do its lead addresses. Contact items, reps and lines of interest are
     * renamed without a type filter.
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val queryLeadTable = "UPDATE Leads SET leadGUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE leadGUID=?"
            db.execSQL(queryLeadTable, arrayOf(serverGUID, code, localGUID))

            val queryLeadsRepTable = "UPDATE LeadsReps SET leadGUID=? WHERE leadGUID=?"
            db.execSQL(queryLeadsRepTable, arrayOf(serverGUID, localGUID))

            val queryAddressesTable = "UPDATE Addresses SET relatedGUID=?, localFlag=${LocalFlag.synchronized.intValue} WHERE relatedGUID=? AND relatedEntity='${AddressRelatedEntity.lead.value}'"
            db.execSQL(queryAddressesTable, arrayOf(serverGUID, localGUID))

            val queryContactItemsTable = "UPDATE ContactItems SET relatedGUID=? WHERE relatedGUID=?"
            db.execSQL(queryContactItemsTable, arrayOf(serverGUID, localGUID))

            val queryLinesTable = "UPDATE LinesOfInterest SET entityGUID=? WHERE entityGUID=?"
            db.execSQL(queryLinesTable, arrayOf(serverGUID, localGUID))
        }
    }


    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Returns early on an empty list. Otherwise the placeholder list would be empty and
            // "IN ()" would be sent.
            if (GUIDS.isEmpty()) return
            // One "?" per GUID. Example: three GUIDs give "?,?,?" bound to those three values.
            val placeholders = GUIDS.joinToString(",") { "?" }
            val guidArgs = GUIDS.toTypedArray()

            // Only leads still flagged removed are deleted here, while the reps rows below are
            // deleted for every given GUID.
            db.execSQL("DELETE FROM Leads WHERE leadGUID IN ($placeholders) AND localFlag=${LocalFlag.removed.intValue}", guidArgs)

            db.execSQL("DELETE FROM LeadsReps WHERE leadGUID IN ($placeholders)", guidArgs)

            // The entity type is appended as the last bind argument to match the trailing
            // "entityType=?". Example: [g1, g2] are bound as g1, g2 and the lead type.
            db.execSQL("DELETE FROM LinesOfInterest WHERE entityGUID IN ($placeholders) AND entityType=?", guidArgs + Entity.lead.stringValue)

        }
    }



    /**
     * Deletes only the Leads row. Reps, addresses, contact items and lines of interest keeping
     * this GUID stay in their tables.
     */
    fun removeItLocally(GUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete("Leads", "leadGUID=?", arrayOf(GUID))
        }
    }




    /**
     * Keeps the row but flags it removed, so findForServerUpload can report it, and
     * removeFlaggedWithGUID deletes it afterwards.
     */
    fun needsToBeRemovedFromServer(GUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("localFlag", LocalFlag.removed.intValue)
            db.update("Leads", values, "leadGUID=?", arrayOf(GUID))
        }
    }



    fun getLeadsForReportHTML(fromDate: Date, toDate: Date, type: ReportLeadsHTMLTypes): ArrayList<Lead> {
        db = AppDelegate.db!!
        val list = ArrayList<Lead>()
        var query = ""
        var queryArgs: Array<String>? = null

        if (type == ReportLeadsHTMLTypes.created) {
            // The range is widened to whole days: fromDate from its start and toDate through its
            // end. The bounds are compared with the stored text, so both sides must use the
            // dateToString format.
            val startDateString = dateToString(fromDate.dateAtStartOfDay())
            val endDateString = dateToString(toDate.dateAtEndOfDay())
            query = "SELECT * FROM Leads WHERE created >= ? AND created <= ? AND createdByGUID=? AND isConverted=0 ORDER BY created"
            // The logged-in rep's GUID limits the report to that rep's own leads. The !! throws if
            // no rep is logged in.
            queryArgs = arrayOf(startDateString, endDateString, RepController.getRepFromLoggedInUser()!!.GUID)
        } else if (type == ReportLeadsHTMLTypes.closed) {
            val startDateString = dateToString(fromDate.dateAtStartOfDay())
            val endDateString = dateToString(toDate.dateAtEndOfDay())
            // Closed leads are matched on closeDate, on the rep as last updater, and on
            // isConverted=1. Created leads are matched on created, on the rep as creator, and on
            // isConverted=0.
            query = "SELECT * FROM Leads WHERE closeDate >= ? AND closeDate <= ? AND updatedByGUID=? AND isConverted=1 ORDER BY closeDate"
            queryArgs = arrayOf(startDateString, endDateString, RepController.getRepFromLoggedInUser()!!.GUID)
        }

        if (db.isOpen) {
            db.rawQuery(query, queryArgs).apply {
                if (moveToFirst()) {
                    while (!isAfterLast) {
                        val item = getValues(this)
                        list.add(item)
                        moveToNext()
                    }
                }
                close()
            }
        }

        return list
    }


    /**
     * Maps the current cursor row to a Lead. A column that reads as null leaves the Lead's default
     * value in place. isForView picks _id instead of leadGUID for cursors built from the
     * allColumms projection.
     */
    fun getValues(register: Cursor, isForView: Boolean = false): Lead {

        val lead = Lead()
        getString(register, if (isForView) "_id" else "leadGUID")?.let { lead.GUID = it }
        getString(register, "code")?.let { lead.code = it }
        getString(register, "title")?.let { lead.title = it }
        getString(register, "firstName")?.let { lead.firstName = it }
        getString(register, "lastName")?.let { lead.lastName = it }
        getString(register, "position")?.let { lead.position = it }
        getString(register, "department")?.let { lead.department = it }
        getString(register, "customerName")?.let { lead.customerName = it }
        getString(register, "customerGUID")?.let { lead.customerGUID = it }
        getString(register, "description")?.let { lead.desc = it }
        getString(register, "source")?.let { lead.source = it }
        getString(register, "subject")?.let { lead.subject = it }
        getString(register, "language")?.let { lead.language = it }
        getString(register, "attendedBy")?.let { lead.attendedBy = it }
        getString(register, "attendedByGUID")?.let { lead.attendedByGUID = it }
        getString(register, "createdByGUID")?.let { lead.createdByGUID = it }
        getString(register, "updatedByGUID")?.let { lead.updatedByGUID = it }
        getString(register, "zone")?.let { lead.zoneCode = it }
        getString(register, "activityCode")?.let { lead.activityCode = it }
        getString(register, "categoryCode")?.let { lead.categoryCode = it }
        getString(register, "costCenterCode")?.let { lead.costCenterCode = it }
        getInt(register, "allowMarketing")?.let { lead.allowMarketing = it }
        getString(register, "telephone")?.let { lead.telephone = it }
        getString(register, "mobile")?.let { lead.mobile = it }
        getString(register, "fax")?.let { lead.fax = it }
        getString(register, "email")?.let { lead.email = it }



        val saCode = getString(register, "status")
        // The status code is resolved through AuxsRepository under "lead"/"status". A null code
        // gives an empty Aux.
        lead.status = saCode?.let { AuxsRepository.find("lead", "status", saCode) } ?: Aux()

        getInt(register, "localFlag")?.let { lead.localFlag = LocalFlag.getValue(it) }
        // isConverted is true only for a stored 1, so any other integer reads as false.
        getInt(register, "isConverted")?.let { lead.isConverted = it == 1 }

        val sacsCode = getString(register, "cancelledCode")
        // The cancel code is resolved under "lead"/"status_reason" and falls back to an empty Aux
        // in the same way as status.
        lead.cancelledAux = sacsCode?.let { AuxsRepository.find("lead", "status_reason", sacsCode) } ?: Aux()
        getString(register, "cancelledReason")?.let { lead.cancelledReason = it }

        getDate(register, "closeDate", DateFormat.RFC3339Format)?.let { lead.closeDate = it }

        // The GUID is read at the top of the method, and these lookups rely on it. Each mapped row
        // runs extra queries for addresses, social items and lines of interest, so get or search
        // over N leads adds three lookups per lead.
        lead.addresses = AddressRepository.get(lead.GUID, AddressRelatedEntity.lead)
        lead.socialInfo = ContactItemRepository.get(lead.GUID, ContactItemType.Social.value)


        getDate(register, "created", DateFormat.RFC3339Format)?.let { lead.created = it }
        getDate(register, "updated", DateFormat.RFC3339Format)?.let { lead.updated = it }
        getDate(register, "dateModified", DateFormat.RFC3339Format)?.let { lead.dateModified = it }

        lead.linesOfInterest = LineOfInterestRepository.findAllArrayList(Entity.lead, lead.GUID)
        return lead

    }



    /**
     * Builds a map item from the row's lead and address columns. It does not load the full Lead,
     * which searchAroundMe attaches separately.
     */
    private fun getValuesAroundMe(register: Cursor): AroundMeItem {

        val item = AroundMeItem()
        val firstName = getString(register, "firstName") ?: ""
        val lastName = getString(register, "lastName") ?: ""
        var title = getString(register, "customerName") ?: ""
        val subject = getString(register, "subject") ?: ""

        getString(register, "leadGUID")?.let { item.entityGUID = it }

        // Title choice order: customerName, then the first and last names joined by separateTextBy
        // with a space, then subject. Example: with an empty customerName and both names empty,
        // the subject becomes the title.
        if (title.isEmpty()) {
            if (firstName.isEmpty() && lastName.isEmpty()) {
                title = subject
            } else {
                title = separateTextBy(firstName, lastName, " ")
            }
        }

        item.title = title
        item.entity = Entity.lead


        val addr = Address()
        getString(register, "address")?.let { addr.address = it }
        getString(register, "address2")?.let { addr.address2 = it }
        getString(register, "city")?.let { addr.city = it }
        getString(register, "zip")?.let { addr.zip = it }
        getString(register, "country")?.let { addr.country = it }
        getString(register, "state")?.let { addr.region = it }

        // Coordinates are passed through GeneralUtils.checkLatitude and checkLongitude before
        // being stored on the address.
        getDouble(register, "latitude")?.let { addr.latitude = GeneralUtils.checkLatitude(it) }
        getDouble(register, "longitude")?.let { addr.longitude = GeneralUtils.checkLongitude(it) }

        // A point at exactly 0,0 is treated as having no location. Both coordinates are nulled, so
        // searchAroundMe drops the row.
        if (addr.latitude == 0.0 && addr.longitude == 0.0) {
            addr.latitude = null
            addr.longitude = null
        }

        item.address = addr

        return item
    }

}
