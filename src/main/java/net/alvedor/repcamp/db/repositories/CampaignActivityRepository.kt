/*
 * Mirrors server JSON for campaign activities into local SQLite tables and reads those rows back
 * as domain objects. syncTransaction writes each activity together with its campaign, the
 * campaign's reps and the activity's suspects. regulate is called three times, in the order clean,
 * insert and delete, to drop local activities whose GUIDs the server did not list. Every method
 * except the two row mappers first takes the shared db from AppDelegate.db and skips its work if
 * that database is closed. find and findCampaign map one row through getValues and
 * getCampaignValues, while search hands its open cursor to the caller.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.CampaignActivitySearchClause
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Campaign
import net.alvedor.repcamp.domain.company.CampaignActivity
import net.alvedor.repcamp.domain.company.CampaignActivityPOJO
import net.alvedor.repcamp.domain.company.CampaignActivityStatus
import net.alvedor.repcamp.domain.company.CampaignActivityType
import net.alvedor.repcamp.domain.company.CampaignPOJO
import net.alvedor.repcamp.domain.company.RepRelationPOJO
import net.alvedor.repcamp.domain.company.SuspectPOJO
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getString

object CampaignActivityRepository {

    /**
     * Reassigned from AppDelegate.db at the start of each public read or write method, so it
     * always holds the database of the latest call.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Column list for search. GUID is aliased to _id, so rows from that cursor must be read with
     * getValues(isForViewPurposes = true).
     */
    private val allcollumnsVSA = " act.GUID as _id,\n" +
            "        act.campaignGUID,\n" +
            "        act.type,\n" +
            "        act.objective,\n" +
            "        act.description,\n" +
            "        act.status,\n" +
            "        act.createdByGUID,\n" +
            "        act.createdByName,\n" +
            "        act.created,\n" +
            "        act.updatedByGUID,\n" +
            "        act.updatedByName,\n" +
            "        act.updated,\n" +
            "        act.startAt,\n" +
            "        act.endAt "

    /**
     * Writes the whole array in a single transaction: an exception on any element rolls back every
     * element and is rethrown. An empty array commits an empty transaction.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock at once, so a competing writer is blocked before any
            // row of this batch is written.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION");
            try {

            for (pojo in dataArray) {
                val item = Gson().fromJson(pojo, CampaignActivityPOJO::class.java)
                val cv = ContentValues()
                cv.put("GUID", item.GUID)
                cv.put("campaignGUID", item.campaignGUID)
                cv.put("type", item.type)
                cv.put("objective", item.objective)
                cv.put("description", item.description)
                cv.put("status", item.status)
                cv.put("createdByGUID", item.createdByGUID)
                cv.put("createdByName", item.createdByName)
                cv.put("created", item.created)
                cv.put("updatedByGUID", item.updatedByGUID)
                cv.put("updatedByName", item.updatedByName)
                cv.put("updated", item.updated)
                cv.put("startAt", item.startAt)
                cv.put("endAt", item.endAt)
                // replace inserts the row, or on a unique-key clash deletes the old row and
                // inserts this one, so re-syncing an activity overwrites it.
                db.replace("CampaignActivities", null, cv)


                // Delete campaign with GUID item.campaignGUID
                db.delete("Campaigns", "GUID=?", arrayOf(item.campaignGUID));

                // Start: Get Update the campaign from campaign_info
                val campaign_info = pojo.asJsonObject.get("campaign_info")
                // The campaign row was deleted unconditionally just above, so when campaign_info
                // is absent or JSON null this activity's campaign stays missing locally.
                if(campaign_info != null && !campaign_info.isJsonNull){
                    val campaignPojo = Gson().fromJson(campaign_info, CampaignPOJO::class.java)
                    val ccv = ContentValues()
                    ccv.put("GUID", campaignPojo.GUID)
                    ccv.put("code", campaignPojo.code)
                    ccv.put("name", campaignPojo.name)
                    ccv.put("status", campaignPojo.status)
                    ccv.put("createdByGUID", campaignPojo.createdByGUID)
                    ccv.put("createdByName", campaignPojo.createdByName)
                    ccv.put("created", campaignPojo.created)
                    ccv.put("updatedByGUID", campaignPojo.updatedByGUID)
                    ccv.put("updatedByName", campaignPojo.updatedByName)
                    ccv.put("updated", campaignPojo.updated)
                    db.replace("Campaigns", null, ccv)

                    // Now the reps...
                    db.delete("CampaignReps", "campaignGUID=?", arrayOf(campaignPojo.GUID));
                    // CampaignReps for this campaign were cleared just above, so an absent, null
                    // or empty reps array leaves the campaign with no rep rows.
                    val reps = campaign_info.asJsonObject.get("reps")
                    if(reps != null && !reps.isJsonNull && reps.asJsonArray.size() > 0) {
                        for ( repPojo in reps.asJsonArray) {
                            var rprPojo = Gson().fromJson(repPojo, RepRelationPOJO::class.java)
                            var rcv = ContentValues()
                            rcv.put("campaignGUID", campaignPojo.GUID)
                            rcv.put("userGUID", rprPojo.userGUID)
                            // The rep's name is stored in the assigned column, and assignedAt is
                            // stored in dateModified.
                            rcv.put("assigned", rprPojo.name)
                            rcv.put("relation", rprPojo.relation)
                            rcv.put("dateModified", rprPojo.assignedAt)
                            db.replace("CampaignReps", null, rcv)
                        }
                    }
                }
                // End: Get Update the campaign from campaign_info

                // Update the suspects
                db.delete("Suspects", "campaignActivityGUID=?", arrayOf(item.GUID));
                // The activity's Suspects rows were deleted just above, so the payload's list
                // fully replaces them and an absent list leaves none.
                val suspects = pojo.asJsonObject.get("suspects")
                if(suspects != null && !suspects.isJsonNull && suspects.asJsonArray.size() > 0) {
                    for ( suspPojo in suspects.asJsonArray) {
                        var spPojo = Gson().fromJson(suspPojo, SuspectPOJO::class.java)
                        var spcv = ContentValues()
                        spcv.put("GUID", spPojo.GUID)
                        spcv.put("campaignActivityGUID", item.GUID)
                        spcv.put("code", spPojo.companyName)
                        spcv.put("email", spPojo.email)
                        spcv.put("name", spPojo.name)
                        spcv.put("companyName", spPojo.companyName)
                        spcv.put("allowMarketing", spPojo.allowMarketing)
                        spcv.put("status", spPojo.status)
                        spcv.put("language", spPojo.language)
                        spcv.put("comment", spPojo.comment)
                        spcv.put("attendedByGUID", spPojo.attendedByGUID)
                        spcv.put("attendedByName", spPojo.attendedByName)
                        spcv.put("createdByGUID", spPojo.createdByGUID)
                        spcv.put("createdByName", spPojo.createdByName)
                        spcv.put("created", spPojo.created)
                        spcv.put("updatedByGUID", spPojo.updatedByGUID)
                        spcv.put("updatedByName", spPojo.updatedByName)
                        spcv.put("updated", spPojo.updated)
                        spcv.put("likelihood", spPojo.likelihood)
                        spcv.put("localFlag", LocalFlag.synchronized.intValue) // Synchronized with server already

                        db.replace("Suspects", null, spcv)

                    }
                }
            }

            // Reached only when every element and all of its nested rows were written.
            db.execSQL("COMMIT TRANSACTION");
            } catch (e: Exception) {
                // Undoes the whole batch and rethrows so the caller sees the failure.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Each phase is a separate call with its own transaction, and the RegulateIds table carries
     * state between calls. Example: local activities A, B and C, with insert called on ids A and
     * B, means delete removes only C. dataArray is read only in the insert phase.
     */
    fun regulate(dataArray: JsonArray? = null, phase: RegulateIDsPhase){
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION");
            try {

            // Phase 1
            if(phase == RegulateIDsPhase.clean) {
                // Empties the staging table so ids left by an earlier, unfinished run cannot keep
                // stale activities alive.
                db.delete("RegulateIds", null, null)
            }
            // Phase 2
            else if(phase == RegulateIDsPhase.insert) {
                // Insert all the active ids
                if (dataArray != null) {
                    for (idObj in dataArray) {
                        val cv = ContentValues()
                        // Each element must be an object with a string _id; anything else throws
                        // and rolls back this insert batch only. replace makes repeated ids
                        // harmless.
                        cv.put("GUID", idObj.asJsonObject.get("_id").asString)
                        db.replace("RegulateIds", null, cv)
                    }
                }
            }
            // Phase 3
            else if(phase == RegulateIDsPhase.delete) {
                // Remove the not found in the db
                db.delete(
                        "CampaignActivities",
                        "NOT EXISTS (SELECT * FROM RegulateIds WHERE CampaignActivities.GUID=RegulateIds.GUID)",
                        null
                )
                // clean Regulate IDs table.
                db.delete("RegulateIds", null, null)
            }


            db.execSQL("COMMIT TRANSACTION");
            } catch (e: Exception) {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Returns null when no row matches or the database is closed. With pull set, the campaign and
     * the creating and updating reps are loaded too.
     */
    fun find(GUID: String, pull: Boolean): CampaignActivity? {
        db = AppDelegate.db!!
        var pojo: CampaignActivity? = null
        if (db.isOpen) {
            // SELECT * keeps the real GUID column, so getValues is called with its default
            // isForViewPurposes = false.
            val cursor = db.rawQuery("SELECT * FROM CampaignActivities WHERE GUID = ?", arrayOf(GUID))
            if (cursor.moveToFirst()) {
                pojo = getValues(cursor, pull)
            }
            cursor.close()
        }

        return pojo
    }

    /**
     * Returns a cursor already moved to its first row, or null when there are no rows or the
     * database is closed; the caller must close a returned cursor.
     */
    fun search(filter: CampaignActivitySearchClause): Cursor? {
        var cursor: Cursor? = null
        var query = "SELECT " + allcollumnsVSA
        query += " FROM CampaignActivities act LEFT JOIN Campaigns cam ON _id = cam.GUID "
        // 1=1 lets the filter's text follow unchanged, whether or not it adds conditions.
        query += " WHERE 1=1 "
        // The filter text is concatenated into the SQL with no bound arguments.
        query += filter.getWhereQuery()
        query += " ORDER BY act.startAt DESC"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val c = db.rawQuery(query, null)

            if (c.moveToFirst()) {
                cursor = c
            } else {
                c.close()
            }
        }

        return cursor
    }

    /**
     * Returns null when the campaign row is missing, which getValues replaces with an empty
     * Campaign.
     */
    fun findCampaign(campaignGUID: String): Campaign? {
        db = AppDelegate.db!!
        var pojo: Campaign? = null
        if (db.isOpen) {
            val cursor = db.rawQuery("SELECT * FROM Campaigns WHERE GUID = ?", arrayOf(campaignGUID))
            if (cursor.moveToFirst()) {
                pojo = getCampaignValues(cursor)
            }
            cursor.close()
        }

        return pojo
    }

    /**
     * Reads only GUID and name, so the other Campaign fields keep their defaults. The reps are
     * loaded by the GUID just read.
     */
    private fun getCampaignValues(register:Cursor) : Campaign {
        var pojo = Campaign()
        var s : String?
        s = register.getString("GUID");         if (s != null)  {pojo.GUID = s }
        s = register.getString("name");         if (s != null)  {pojo.name = s }

        pojo.reps = RepsRepository.getAssignedToCampaign(pojo.GUID)

        return pojo
    }

    /**
     * Maps the cursor's current row without moving it. A null column leaves the CampaignActivity
     * default, and dates are parsed as RFC 3339.
     */
    fun getValues(register:Cursor, pull: Boolean = false, isForViewPurposes : Boolean = false) : CampaignActivity {
        var pojo = CampaignActivity()
        var s : String?
        var ndate : Date?

        // If this is for view purposes the _id is the alias for GUID. When using view querys the original column might be replaced
        val GUIDName = if(isForViewPurposes) "_id" else "GUID"

        s = register.getString(GUIDName);         if (s != null)  {pojo.GUID = s }
        s = register.getString("campaignGUID");   if (s != null)  {pojo.campaignGUID = s }
        s = register.getString("type");           if (s != null)  {pojo.type = CampaignActivityType.getValue(s) }
        s = register.getString("objective");      if (s != null)  {pojo.objective = s }
        s = register.getString("description");    if (s != null)  {pojo.description = s }
        s = register.getString("createdByGUID");  if (s != null)  {pojo.createdByGUID = s }
        s = register.getString("createdByName");  if (s != null)  {pojo.createdByName = s }
        ndate = register.getDate("created", DateFormat.RFC3339Format);   if (ndate != null)  {pojo.created = ndate }
        s = register.getString("updatedByGUID");  if (s != null)  {pojo.updatedByGUID = s }
        s = register.getString("updatedByName");  if (s != null)  {pojo.updatedByName = s }
        ndate = register.getDate("updated", DateFormat.RFC3339Format);   if (ndate != null)  {pojo.updated = ndate }

        ndate = register.getDate("startAt", DateFormat.RFC3339Format);   if (ndate != null)  {pojo.startAt = ndate }
        ndate = register.getDate("endAt", DateFormat.RFC3339Format);   if (ndate != null)  {pojo.endAt = ndate }
        s = register.getString("status");    if (s != null)       {pojo.status = CampaignActivityStatus.getValue(s) }

        if(pull){
            // Each of these lookups runs another query per row, which matters when mapping many
            // rows from search.
            pojo.campaignInfo = findCampaign(pojo.campaignGUID) ?: Campaign()
            pojo.createdBy = RepController.find(pojo.createdByGUID)
            pojo.updatedBy = RepController.find(pojo.updatedByGUID)
        }

        return pojo
    }

}
