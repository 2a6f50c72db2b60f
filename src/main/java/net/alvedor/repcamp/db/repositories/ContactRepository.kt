/*
 * Keeps the local SQLite copy of contacts and their dependent rows (reps, social items, account
 * relations, addresses) in step with server JSON and with edits made on the device, and reads them
 * back as Contact, ContactListItem, ContactsRel or AroundMeItem objects. Every public method first
 * loads the shared database from AppDelegate into the db field, and does nothing when it is
 * closed, returning an empty list, null or zero. The localFlag column carries sync state: local
 * writes set it, findForServerUpload selects rows by it, and updateLocalIDWithServerID and
 * removeFlaggedWithGUID settle rows afterwards. Full refreshes run syncTransaction per batch and
 * regulate in the order clean, insert, delete.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressPOJO
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactItemType
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.ContactPOJO
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.domain.company.ContactsRelPOJO
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoLocation
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

object ContactRepository
{
    // Column list for queries that alias Contacts as c. contactGUID is renamed _id so the result
    // fits cursor-based adapters and the isCursor and forViewPurposes readers below, which look up
    // "_id" instead of "contactGUID".
    val allColumns = "c.contactGUID as _id, c.code, c.title, c.firstName, c.lastName, c.description, c.image_uri, c.status, c.language, c.tel1, c.tel2, c.tel3, c.fax, c.email1, c.email2, c.email3, c.updatedBy, c.created, c.updated, c.dateModified, c.localFlag, c.allowMarketing, c.lockByAdmin, c.createdByGUID, c.updatedByGUID, c.alias"
    // Overwritten from AppDelegate.db at the start of every method, so it always points at the
    // current connection. Reading it before any method has run would throw, because it is
    // lateinit.
    lateinit var db : SQLiteDatabase

    // Applies one batch of server contacts. BEGIN IMMEDIATE takes the write lock before the first
    // write. Any exception from any contact rolls the whole batch back and is rethrown, so the
    // tables never keep part of a batch.
    fun syncTransaction (dataArray: JsonArray)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try
            {

            for(data in dataArray)
            {
                // Scalar columns come from the Gson-mapped POJO, while the nested arrays below are
                // read from the raw JsonObject of the same element.
                val c = Gson().fromJson(data, ContactPOJO::class.java)

                val values = ContentValues()
                values.put("contactGUID", c.GUID)
                values.put("code", c.code)
                values.put("title", c.title)
                values.put("firstName", c.firstName)
                values.put("lastName", c.lastName)
                values.put("alias", c.alias)
                values.put("description", c.description)
                values.put("image_uri", c.imageUri)
                values.put("status", c.status)
                values.put("language", c.language)
                values.put("allowMarketing", c.allowMarketing)
                values.put("lockByAdmin", c.lockByAdmin)
                values.put("email1", c.email1)
                values.put("email2", c.email2)
                values.put("email3", c.email3)
                values.put("tel1", c.tel1)
                values.put("tel2", c.tel2)
                values.put("tel3", c.tel3)
                values.put("fax", c.fax)
                values.put("updatedBy", c.updatedByName)
                // Rows written from server data are marked synchronized, so findForServerUpload
                // does not send them back.
                values.put("localFlag", LocalFlag.synchronized.intValue)
                values.put("createdByGUID", c.createdByGUID)
                values.put("created", c.created)
                values.put("updatedByGUID", c.updatedByGUID)
                values.put("updated", c.updated)
                // dateModified records when this device wrote the row, not a server timestamp.
                values.put("dateModified", Date().dateToString())
                // INSERT OR REPLACE: a row that conflicts on a unique key is deleted and this one
                // inserted, so columns not put here are not carried over from the old row.
                db.replace("Contacts", null, values)

                //// Social Networks
                db.delete("ContactItems", "relatedGUID=?", arrayOf(c.GUID))
                // All ContactItems of this contact, of every type, were removed just above, so
                // social_network becomes the complete set after sync. Each non-null key of that
                // object becomes one Social row, with the key as name and its string value. For
                // example, {"a":"x","b":null} gives a single row with key a and value x.
                val socialData = data.asJsonObject["social_network"]
                if(socialData!=null && !socialData.isJsonNull)
                {
                    for (key in socialData.asJsonObject.keySet())
                    {
                        if(!socialData.asJsonObject[key].isJsonNull)
                        {
                            val item = ContentValues()
                            item.put("relatedGUID", c.GUID)
                            item.put("key", key)
                            item.put("value", socialData.asJsonObject[key].asString)
                            item.put("type", ContactItemType.Social.value)
                            item.put("dateModified", Date().dateToString())
                            db.replace("ContactItems", null, item)
                        }
                    }
                }

                //// Reps
                db.delete("ContactsReps", "contactGUID=?", arrayOf(c.GUID))
                // Reps are likewise replaced wholesale after the delete above. This block runs
                // only when reps is non-null JSON with at least one element.
                val repsData = data.asJsonObject["reps"]
                if(!repsData.isJsonNull && repsData.asJsonArray.size()>0)
                {
                    for (repJSONData in repsData.asJsonArray)
                    {
                        val rep = ContentValues()
                        rep.put("contactGUID", c.GUID)
                        // A missing or null user or assigned_at is stored as an empty string, not
                        // as null. For example, {"user":"u1"} gives userGUID u1 and an empty
                        // assigned.
                        rep.put("userGUID", if(repJSONData.asJsonObject.has("user") && !repJSONData.asJsonObject["user"].isJsonNull) repJSONData.asJsonObject["user"].asString else "")
                        rep.put("assigned", if(repJSONData.asJsonObject.has("assigned_at") && !repJSONData.asJsonObject["assigned_at"].isJsonNull) repJSONData.asJsonObject["assigned_at"].asString else "")
                        rep.put("dateModified", Date().dateToString())
                        db.replace("ContactsReps", null, rep)
                    }
                }

                //// RELATIONS (Customer || Prospect)
                db.delete("ContactsRel", "contactGUID=? AND relatedEntity=?", arrayOf(c.GUID, ContactRelatedEntity.customer.value))
                db.delete("ContactsRel", "contactGUID=? AND relatedEntity=?", arrayOf(c.GUID, ContactRelatedEntity.prospect.value))
                // Only customer and prospect relations were cleared above, so stored relations
                // with other relatedEntity values survive the sync. Each server relation is then
                // written back through replace.
                val contactRelData = data.asJsonObject["relations"]
                if(!contactRelData.isJsonNull && contactRelData.asJsonArray.size()>0)
                {
                    for (relData in contactRelData.asJsonArray)
                    {
                        val pojo = Gson().fromJson(relData, ContactsRelPOJO::class.java)
                        val rel = ContentValues()
                        rel.put("contactGUID", c.GUID)
                        rel.put("relatedEntity", pojo.relatedEntity)
                        rel.put("relatedGUID", pojo.relatedGUID)
                        rel.put("relationship", pojo.relationship)
                        rel.put("department", pojo.department)
                        rel.put("assigned", pojo.assigned)
                        rel.put("updated", pojo.updated)
                        rel.put("dateModified", Date().dateToString())
                        db.replace("ContactsRel", null, rel)
                    }
                }

                //// ADDRESSES
                db.delete("Addresses", "relatedGUID=? AND relatedEntity=? AND localFlag=?", arrayOf(c.GUID, AddressRelatedEntity.contact.value, LocalFlag.synchronized.intValue.toString()))
                // The delete above removes only this contact's addresses already marked
                // synchronized. Addresses created or edited on the device that still carry another
                // flag are kept. Each server address is written back as synchronized and tied to
                // the contact through relatedGUID and relatedEntity.
                val addressData = data.asJsonObject["addresses"]
                if(!addressData.isJsonNull && addressData.asJsonArray.size()>0)
                {
                    for (addrData in addressData.asJsonArray)
                    {
                        val pojo = Gson().fromJson(addrData, AddressPOJO::class.java)
                        val a = ContentValues()
                        a.put("addressGUID", pojo.GUID)
                        a.put("relatedGUID", c.GUID)
                        a.put("relatedEntity", AddressRelatedEntity.contact.value)
                        a.put("code", pojo.code)
                        a.put("name", pojo.name)
                        a.put("description", pojo.description)
                        a.put("address", pojo.address)
                        a.put("address2", pojo.address2)
                        a.put("city", pojo.city)
                        a.put("zip", pojo.zip)
                        a.put("country", pojo.country)
                        a.put("countryCode", pojo.countryCode)
                        // Server region fields go into the state and stateCode columns, which the
                        // AroundMeItem reader maps back to Address.region.
                        a.put("state", pojo.region)
                        a.put("stateCode", pojo.regionCode)
                        a.put("tel1", pojo.tel1)
                        a.put("tel2", pojo.tel2)
                        a.put("email", pojo.email)
                        a.put("latitude", pojo.latitude)
                        a.put("longitude", pojo.longitude)
                        a.put("billing", pojo.billing)
                        a.put("shipping", pojo.shipping)
                        a.put("visiting", pojo.visiting)
                        a.put("localFlag", LocalFlag.synchronized.intValue)
                        a.put("dateModified", Date().dateToString())
                        db.replace("Addresses", null, a)
                    }
                }
            }
            // Reached only after every element of dataArray has been written.
            db.execSQL("COMMIT TRANSACTION")
            }
            catch (e: Exception)
            {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    // Runs one step of a full-list reconciliation, chosen by phase. Clean empties RegulateIds,
    // insert adds the _id of each element of dataArray, and delete removes every contact whose
    // contactGUID never reached RegulateIds and then empties it. Called in that order, with as
    // many insert batches as needed, this removes contacts missing from the server's complete
    // list. Running delete right after clean, with no inserts, removes all contacts. dataArray is
    // read only in the insert phase, and a null there does nothing.
    fun regulate (dataArray: JsonArray? = null, phase: RegulateIDsPhase)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try
            {

            if(phase==RegulateIDsPhase.clean)
                db.delete("RegulateIds", null, null)
            else if(phase==RegulateIDsPhase.insert)
            {
                if(dataArray!=null)
                {
                    for (data in dataArray)
                    {
                        val values = ContentValues()
                        // Each element must be an object whose _id reads as a string. Anything
                        // else throws and rolls back the whole phase.
                        values.put("GUID", data.asJsonObject["_id"].asString)
                        db.replace("RegulateIds", null, values)
                    }
                }
            }
            else if (phase==RegulateIDsPhase.delete)
            {
                // The correlated NOT EXISTS keeps only contacts with a matching GUID. Dependent
                // tables are not touched here.
                db.delete("Contacts", "NOT EXISTS (SELECT * FROM RegulateIds WHERE Contacts.contactGUID=RegulateIds.GUID)", null)
                db.delete("RegulateIds", null, null)
            }

            db.execSQL("COMMIT TRANSACTION")
            }
            catch (e: Exception)
            {
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    // Writes a contact edited on the device with the localFlag the caller set on it, unlike
    // syncTransaction, which always writes synchronized. created and updated come from the object,
    // and dateModified is now. Only the Contacts row is written; addresses, reps and relations
    // have their own methods.
    fun addOrMod(contact: Contact)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val values = ContentValues()
            values.put("contactGUID", contact.GUID)
            values.put("code", contact.code)
            values.put("title", contact.title)
            values.put("firstName", contact.firstName)
            values.put("lastName", contact.lastName)
            values.put("alias", contact.alias)
            values.put("description", contact.description)
            values.put("image_uri", contact.imageUri)
            values.put("status", contact.status)
            values.put("language", contact.language)
            values.put("allowMarketing", contact.allowMarketing)
            values.put("lockByAdmin", contact.lockByAdmin)
            values.put("email1", contact.email1)
            values.put("email2", contact.email2)
            values.put("email3", contact.email3)
            values.put("tel1", contact.tel1)
            values.put("tel2", contact.tel2)
            values.put("tel3", contact.tel3)
            values.put("fax", contact.fax)
            values.put("updatedBy", contact.updatedByName)
            values.put("localFlag", contact.localFlag.intValue)
            values.put("createdByGUID", contact.createdByGUID)
            values.put("created", contact.created.dateToString())
            values.put("updatedByGUID", contact.updatedByGUID)
            values.put("updated", contact.updated.dateToString())
            values.put("dateModified", Date().dateToString())
            db.replace("Contacts", null, values)
        }
    }

    // Changes only the sync state and sets updated and dateModified to now. A GUID that matches no
    // row changes nothing.
    fun updateLocalFlag(contactGUID: String, flag: LocalFlag)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val values = ContentValues()
            values.put("localFlag", flag.intValue)
            values.put("updated", Date().dateToString())
            values.put("dateModified", Date().dateToString())
            db.update("Contacts", values, "contactGUID=?", arrayOf(contactGUID))
        }
    }

    // Returns the row whose contactGUID equals GUID, or null when none exists or the database is
    // closed. pull makes getValues also load addresses, social items, accounts and relations
    // through further queries.
    fun find(GUID: String, pull: Boolean = false) : Contact?
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery("SELECT * FROM Contacts WHERE contactGUID=?", arrayOf(GUID))
            if(register.moveToFirst())
            {
                val c = getValues(register, pull)
                register.close()
                return c
            }
            register.close()
        }

        return null
    }

    // Deletes only the Contacts row, without the removed flag that needsToBeRemovedFromServer
    // sets. Dependent rows stay.
    fun remove(contact: Contact)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.delete("Contacts", "contactGUID=?", arrayOf(contact.GUID))
        }
    }

    // Because of LIMIT 1, the result is 1 when at least one contact has a localFlag other than
    // synchronized and 0 otherwise. It works as a yes/no test, not as a count.
    fun countItemsToUpload() : Int
    {
        var items = 0
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery("SELECT 1 AS num FROM Contacts WHERE localFlag <> ${LocalFlag.synchronized.intValue} LIMIT 1", null)
            if (register!= null && register.moveToFirst()) {
                items = getInt(register, "num") ?: 0
            }
            register?.close()
        }

        return items
    }

    // Each Clause's get() text is appended after WHERE 1=1 with a leading space, so each must
    // start with its own AND or OR and may refer to the table as contact. For example, clauses
    // yielding "AND contact.status=1" and "AND contact.title IS NOT NULL" give "WHERE 1=1  AND
    // contact.status=1 AND contact.title IS NOT NULL". With no clauses, every contact is counted.
    fun count(clauses: Array<Clause>) : Int
    {
        var queryToFilterBy = ""
        clauses.forEach {
            queryToFilterBy += " " + it.get()
        }

        var result = 0
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery("SELECT COUNT(*) as items FROM Contacts contact WHERE 1=1 " + queryToFilterBy, null)
            if (register!= null && register.moveToFirst())
            {
                result = getInt(register, "items") ?: 0
                register.close()
            }
        }

        return result
    }

    // Returns a cursor already positioned on its first row, or null when nothing matches or the
    // database is closed. The caller then owns the cursor and must close it. contactGUID is
    // aliased _id, so rows are read with getValuesForListItem(cursor, true) or cursorToArrayList.
    fun searchAsCursor(searchText: String? = null, orderBy: String? = null) : Cursor?
    {
        var register : Cursor? = null
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            var queryStringForCodeAlias = ""
            if(searchText!=null)
            {
                // The text is accent-normalized once and then matched by DBUtils.noAccentGLOB. It
                // is tested against code, alias, the related account's fiscalName and tradeName,
                // and firstName joined to lastName with no space between them.
                val wildcardFilter = DBUtils.normalizeAccents(searchText)
                queryStringForCodeAlias = "SELECT c.contactGUID as _id, c.code, c.title, c.firstName, c.tel1, c.tel2, c.tel3, c.email1, c.email2, c.email3, c.lastName, c.status, c.alias FROM Contacts c"
                // The LEFT JOINs keep contacts that have no relation or account. For those, the
                // cust columns are null, so they can match only through their own fields.
                queryStringForCodeAlias += " LEFT JOIN ContactsRel cr ON cr.contactGUID = c.contactGUID"
                queryStringForCodeAlias += " LEFT JOIN VSearchAccounts cust ON cr.relatedGUID=cust.GUID"
                queryStringForCodeAlias += " WHERE 1=1 "
                queryStringForCodeAlias += " AND ("
                queryStringForCodeAlias += "${DBUtils.noAccentGLOB("c.code", wildcardFilter)}"
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("c.alias", wildcardFilter)} "
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("cust.fiscalName", wildcardFilter)} "
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("cust.tradeName", wildcardFilter)} "
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("c.firstName || c.lastName", wildcardFilter)}) "
            }
            else
            {
                queryStringForCodeAlias = "SELECT c.contactGUID as _id, c.code, c.title, c.firstName, c.tel1, c.tel2, c.tel3, c.email1, c.email2, c.email3, c.lastName, c.status, c.alias FROM Contacts c"
                queryStringForCodeAlias += " LEFT JOIN ContactsRel cr ON cr.contactGUID = c.contactGUID"
                queryStringForCodeAlias += " LEFT JOIN VSearchAccounts cust ON cr.relatedGUID=cust.GUID"
                queryStringForCodeAlias += " WHERE 1=1 "
            }

            // These filters apply with or without search text: localFlag must be at least the
            // created value, and status must not be -1.
            queryStringForCodeAlias += " AND c.localFlag >= ${LocalFlag.created.intValue}"
            queryStringForCodeAlias += " AND c.status <> -1 "
            // After the joins, a contact related to several accounts appears once per relation.
            // Grouping by contactGUID leaves one row for each contact.
            queryStringForCodeAlias += " GROUP BY c.contactGUID "
            if(orderBy!=null)
                // orderBy is inserted verbatim, so it must be valid SQL over the selected columns
                // or the c and cust aliases.
                queryStringForCodeAlias += " ORDER BY ${orderBy} "

            // On an empty result the cursor is closed here and null is returned.
            val registerCodeAlias = db.rawQuery(queryStringForCodeAlias, null)
            if(registerCodeAlias!= null && registerCodeAlias.moveToFirst())
                register = registerCodeAlias
            else
                registerCodeAlias?.close()
        }

        return register
    }

    // Runs the same query as searchAsCursor but keeps contactGUID under its own name. Every row is
    // copied into a ContactListItem and the cursor is closed before returning. An empty result
    // gives an empty list.
    fun search(searchText: String? = null, orderBy: String? = null) : ArrayList<ContactListItem>
    {
        val contacts = ArrayList<ContactListItem>()
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            var queryStringForCodeAlias = ""
            if(searchText!=null)
            {
                val wildcardFilter = DBUtils.normalizeAccents(searchText)
                queryStringForCodeAlias = "SELECT c.contactGUID, c.code, c.title, c.firstName, c.tel1, c.tel2, c.tel3, c.email1, c.email2, c.email3, c.lastName, c.status, c.alias FROM Contacts c"
                queryStringForCodeAlias += " LEFT JOIN ContactsRel cr ON cr.contactGUID = c.contactGUID"
                queryStringForCodeAlias += " LEFT JOIN VSearchAccounts cust ON cr.relatedGUID=cust.GUID"
                queryStringForCodeAlias += " WHERE 1=1 "
                queryStringForCodeAlias += " AND ("
                queryStringForCodeAlias += "${DBUtils.noAccentGLOB("c.code", wildcardFilter)}"
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("c.alias", wildcardFilter)} "
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("cust.fiscalName", wildcardFilter)} "
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("cust.tradeName", wildcardFilter)} "
                queryStringForCodeAlias += " OR ${DBUtils.noAccentGLOB("c.firstName || c.lastName", wildcardFilter)}) "
            }
            else
            {
                queryStringForCodeAlias = "SELECT c.contactGUID, c.code, c.title, c.firstName, c.tel1, c.tel2, c.tel3, c.email1, c.email2, c.email3, c.lastName, c.status, c.alias FROM Contacts c"
                queryStringForCodeAlias += " LEFT JOIN ContactsRel cr ON cr.contactGUID = c.contactGUID"
                queryStringForCodeAlias += " LEFT JOIN VSearchAccounts cust ON cr.relatedGUID=cust.GUID"
                queryStringForCodeAlias += " WHERE 1=1 "
            }

            queryStringForCodeAlias += " AND c.localFlag >= ${LocalFlag.created.intValue}"
            queryStringForCodeAlias += " AND c.status <> -1 "
            queryStringForCodeAlias += " GROUP BY c.contactGUID "
            if(orderBy!=null)
                queryStringForCodeAlias += " ORDER BY ${orderBy} "

            val registerCodeAlias = db.rawQuery(queryStringForCodeAlias, null)
            if(registerCodeAlias!= null && registerCodeAlias.moveToFirst())
            {
                while (!registerCodeAlias.isAfterLast)
                {
                    // The default forViewPurposes=false makes the reader use the contactGUID
                    // column selected above.
                    contacts.add(getValuesForListItem(registerCodeAlias))
                    registerCodeAlias.moveToNext()
                }
            }
            registerCodeAlias?.close()
        }

        return contacts
    }

    // Lists contacts from VSearchContactsAround that have coordinates, optionally filtered by text
    // and by distance. With a geoPoint, only contacts that GeoLocation.nearMe reports within
    // distanceInKm are kept, and each gets its distance. Without one, every located contact is
    // kept and its distance is not set.
    fun searchAroundMe(searchText: String? = null, geoPoint: GeoPoint?, distanceInKm: Double) : ArrayList<AroundMeItem>
    {
        val contacts = ArrayList<AroundMeItem>()

        var queryStringForSearchMe = ""
        if(searchText!=null)
        {
            val wildcardFilter = DBUtils.normalizeAccents(searchText)
            queryStringForSearchMe = "SELECT * FROM VSearchContactsAround contact WHERE 1=1 "
            queryStringForSearchMe += " AND ("
            queryStringForSearchMe += "${DBUtils.noAccentGLOB("code", wildcardFilter)}"
            queryStringForSearchMe += " OR ${DBUtils.noAccentGLOB("alias", wildcardFilter)} "
            // Unlike the list searches above, first and last name are joined with a space here.
            queryStringForSearchMe += " OR ${DBUtils.noAccentGLOB("firstName || ' ' || lastName", wildcardFilter)}) "
        }
        else
            queryStringForSearchMe = "SELECT * FROM VSearchContactsAround contact WHERE 1=1 "

        // The query is built before the database is checked, but it runs only when the database is
        // open.
        queryStringForSearchMe += " AND localFlag >= ${LocalFlag.created.intValue}"

        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery(queryStringForSearchMe, null)
            if(register.moveToFirst())
            {
                while (!register.isAfterLast)
                {
                    // The one-argument getValues overload builds an AroundMeItem with an Address.
                    // Latitude and longitude end up null when the stored pair is (0,0).
                    val c = getValues(register)
                    // Rows without a usable coordinate pair are skipped, even when no geoPoint is
                    // given.
                    if(c.address!=null && c.address!!.longitude!=null && c.address!!.latitude!=null)
                    {
                        // The same row is read again as a list item, looking up contactGUID, so
                        // the view must expose that column.
                        c.contact = getValuesForListItem(register, false)

                        if(geoPoint!=null)
                        {
                            val nearMe = GeoLocation.nearMe(
                                GeoPoint(
                                    c.address!!.latitude!!,
                                    c.address!!.longitude!!
                                ), geoPoint, distanceInKm)
                            if (nearMe.isNear)
                            {
                                c.distance = nearMe.distance
                                contacts.add(c)
                            }
                        }
                        else
                            contacts.add(c)
                    }

                    register.moveToNext()
                }

                if (contacts.size > 1)
                {
                    // Sorting runs only when there are two or more items. Without a geoPoint,
                    // every item keeps whatever distance AroundMeItem starts with.
                    contacts.sortBy { c -> c.distance }
                }

            }
            register.close()
        }

        return contacts
    }

    // Looks up one relation by its three key columns. Returns null when none exists or the
    // database is closed.
    fun findRelation(contactGUID: String, relatedEntity: ContactRelatedEntity, relatedGUID: String) : ContactsRel?
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery("SELECT * FROM ContactsRel WHERE contactGUID=? AND relatedEntity=? AND relatedGUID=?", arrayOf(contactGUID, relatedEntity.value, relatedGUID))
            if(register!= null && register.moveToFirst())
            {
                val relation = getValuesForContactRel(register)
                register.close()
                return relation
            }
            register?.close()
        }

        return null
    }

    // A missing assigned or updated date defaults to now, and dateModified is always now. replace
    // overwrites any stored relation that conflicts on a unique key.
    fun addContactRel(relation: ContactsRel)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val values = ContentValues()
            values.put("contactGUID", relation.contactGUID)
            values.put("relatedEntity", relation.relatedEntity.value)
            values.put("relatedGUID", relation.relatedGUID)
            values.put("relationship", relation.relationship)
            values.put("department", relation.department)
            values.put("assigned", if(relation.assigned!=null) relation.assigned!!.dateToString() else Date().dateToString())
            values.put("updated", if(relation.updated!=null) relation.updated!!.dateToString() else Date().dateToString())
            values.put("dateModified", Date().dateToString())
            db.replace("ContactsRel", null, values)
        }
    }

    // Changes only relationship and department of the relation matching the three keys, and stamps
    // updated and dateModified. assigned is left as it was, and no row is created when none
    // matches.
    fun modifyRel(relation: ContactsRel)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val values = ContentValues()
            values.put("relationship", relation.relationship)
            values.put("department", relation.department)
            values.put("updated", Date().dateToString())
            values.put("dateModified", Date().dateToString())
            db.update("ContactsRel", values, "contactGUID=? AND relatedEntity=? AND relatedGUID=?", arrayOf(relation.contactGUID, relation.relatedEntity.value, relation.relatedGUID))
        }
    }

    // Removes every relation of the contact, whatever its relatedEntity.
    fun removeContactRel(contactGUID: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.delete("ContactsRel", "contactGUID=?", arrayOf(contactGUID))
        }
    }

    // Removes only the one relation that matches all three values.
    fun removeContactRel(contactGUID: String, relatedEntity: ContactRelatedEntity, relatedGUID: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.delete("ContactsRel", "contactGUID=? AND relatedEntity=? AND relatedGUID=?", arrayOf(contactGUID, relatedEntity.value, relatedGUID))
        }
    }

    /// Search
    fun getContactsFrom(searchText: String, relatedEntity: ContactRelatedEntity, relatedGUID: String) : Cursor?
    {
        // Returns the contacts related to one record as a cursor positioned on its first row, or
        // null when none match; the caller must close it. Because the WHERE clause tests cr
        // columns, only contacts with a matching relation row are returned, despite the LEFT JOIN.
        // Both the contact and the relation must have a status other than -1.
        var register : Cursor? = null
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            var query = "SELECT $allColumns"
            query += ", cr.relationship AS relationship, cr.department AS department, cr.assigned AS assigned"
            query += " FROM Contacts c"
            query += " LEFT JOIN ContactsRel cr ON c.contactGUID=cr.contactGUID"
            query += " WHERE cr.relatedEntity='${relatedEntity.value}' AND cr.relatedGUID='${relatedGUID}' AND c.localFlag >= 0 AND c.status <> -1 AND cr.status <> -1 "
            // An empty searchText adds no text filter.
            if(searchText.isNotEmpty())
            {
                val wildcardFilter = DBUtils.normalizeAccents(searchText)
                query += " AND (${DBUtils.noAccentGLOB("c.code", wildcardFilter)}"
                query += " OR ${DBUtils.noAccentGLOB("c.alias", wildcardFilter)} "
                query += " OR ${DBUtils.noAccentGLOB("c.firstName || ' ' || c.lastName", wildcardFilter)}) "
            }
            // Results are ordered by first name, then last name, with or without a search.
            query += " ORDER BY c.firstName, c.lastName "

            val registerCodeAlias = db.rawQuery(query, null)
            if(registerCodeAlias!= null && registerCodeAlias.moveToFirst())
                register = registerCodeAlias
            else
                registerCodeAlias?.close()
        }

        return register
    }

    // Builds full Contact objects for every contact related to the given record, with the
    // relation's relationship, department and assigned date copied onto each. pull adds each
    // contact's related data through getValues. The filters match getContactsFrom, without text
    // search.
    fun getContactsArrayFrom(relatedEntity: ContactRelatedEntity, relatedGUID: String, pull: Boolean) : ArrayList<Contact>
    {
        val contacts = ArrayList<Contact>()
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            // c.* exposes contactGUID by name, which the default getValues reads.
            var query = "SELECT c.*, cr.relationship AS relationship, cr.department AS department, cr.assigned AS assigned"
            query += " FROM Contacts c"
            query += " LEFT JOIN ContactsRel cr ON c.contactGUID=cr.contactGUID"
            query += " WHERE cr.relatedEntity='${relatedEntity.value}' AND cr.relatedGUID='${relatedGUID}' AND c.localFlag >= 0 AND c.status <> -1 AND cr.status <> -1"
            query += " ORDER BY c.firstName, c.lastName "

            val queryResult = db.rawQuery(query, null)
            if(queryResult!= null && queryResult.moveToFirst())
            {
                while (!queryResult.isAfterLast)
                {
                    val contact = getValues(queryResult, pull)
                    getString(queryResult, "relationship")?.let {
                        contact.relationship = it
                    }
                    getString(queryResult, "department")?.let {
                        contact.department = it
                    }

                    // assigned comes from the relation row, not from the contact.
                    getDate(queryResult, "assigned", DateFormat.RFC3339Format)?.let {
                        contact.assigned = it
                    }

                    contacts.add(contact)
                    queryResult.moveToNext()
                }
            }
            queryResult?.close()
        }

        return contacts
    }

    /// For listing
    fun getContactsArrayFrom(searchText: String, relatedEntity: ContactRelatedEntity, relatedGUID: String, pullRelarionInfo: Boolean = false, skip: Int? = null, take: Int? = null) : ArrayList<ContactListItem>
    {
        // Listing variant that returns ContactListItem objects, optionally filtered by text and
        // paged. It keeps contacts and relations of any status.
        val contacts = ArrayList<ContactListItem>()
        var query = "SELECT c.*, cr.relationship AS relationship, cr.department AS department, cr.assigned AS assigned"
        query += " FROM Contacts c"
        query += " LEFT JOIN ContactsRel cr ON c.contactGUID=cr.contactGUID"
        query += " WHERE cr.relatedEntity='${relatedEntity.value}' AND cr.relatedGUID='${relatedGUID}' AND c.localFlag >= 0  "
        if(searchText.isNotEmpty())
        {
            val wildcardFilter = DBUtils.normalizeAccents(searchText)
            query += " AND (${DBUtils.noAccentGLOB("c.code", wildcardFilter)}"
            query += " OR ${DBUtils.noAccentGLOB("c.alias", wildcardFilter)} "
            query += " OR ${DBUtils.noAccentGLOB("c.firstName || ' ' || c.lastName", wildcardFilter)}) "
        }
        query += " ORDER BY c.firstName, c.lastName "
        // Paging applies only when both skip and take are given. For example, skip 20 and take 10
        // give LIMIT 10 OFFSET 20, the 21st to 30th rows in name order.
        if(skip!=null && take!=null)
            query += " LIMIT $take OFFSET $skip "

        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery(query, null)
            if(register!= null && register.moveToFirst())
            {
                while (!register.isAfterLast)
                {
                    // The default forViewPurposes=false reads contactGUID from c.*.
                    val contact = getValuesForListItem(register)
                    getString(register, "relationship")?.let {
                        contact.relationship = it
                    }
                    getString(register, "department")?.let {
                        contact.department = it
                    }

                    getDate(register, "assigned", DateFormat.RFC3339Format)?.let {
                        contact.assigned = it
                    }

                    contacts.add(contact)
                    register.moveToNext()
                }
            }
            register?.close()
        }

        return contacts
    }

    /////////////////////////////////////////// NETWORK METHODS /////////////////////////////////////////////////
    fun findForServerUpload(localFlags: Array<LocalFlag>) : ArrayList<Contact>
    {
        // Collects contacts whose localFlag is any of the given flags. Each is loaded with
        // pull=true, so addresses, social items, accounts and relations come with it.
        val contacts = ArrayList<Contact>()

        val flags = ArrayList<String>()
        localFlags.forEach { flags.add(it.intValue.toString()) }

        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            // The flags are joined into a quoted IN list. For example, two flags whose intValue
            // are 1 and 2 produce localFlag IN ('1','2').
            val register = db.rawQuery("SELECT * FROM Contacts WHERE localFlag IN ('${TextUtils.join("','", flags)}') ", null)
            if(register!= null && register.moveToFirst())
            {
                while (!register.isAfterLast)
                {
                    contacts.add(getValues(register, true))
                    register.moveToNext()
                }
            }
            register?.close()
        }

        return contacts
    }

    // Replaces the local GUID with serverGUID in Contacts, ContactsReps, ContactItems,
    // ContactsRel, the contact's Addresses and Media. It also sets the contact's code and marks
    // the contact and those addresses synchronized. Every table is matched by localGUID, so a GUID
    // present in none of them changes nothing.
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.execSQL("UPDATE Contacts SET contactGUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE contactGUID=?", arrayOf(serverGUID, code, localGUID))
            db.execSQL("UPDATE ContactsReps SET contactGUID=? WHERE contactGUID=?", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE ContactItems SET relatedGUID=? WHERE relatedGUID=?", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE ContactsRel SET contactGUID=? WHERE contactGUID=?", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE Addresses SET relatedGUID=?, localFlag=${LocalFlag.synchronized.intValue} WHERE relatedGUID=? AND relatedEntity='${AddressRelatedEntity.contact.value}'", arrayOf(serverGUID, localGUID))
            db.execSQL("UPDATE Media SET entityGUID=? WHERE entityGUID=?", arrayOf(serverGUID, localGUID))
        }
    }

    /// Tombstones
    /// Deletes the given contacts flagged as removed, together with their reps, items, relations and addresses
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>)
    {
        // GUIDS is joined into IN ('a','b') form for each statement. The Contacts row is deleted
        // only if it still carries the removed flag, so a contact whose flag is no longer removed
        // keeps its row. Its reps, items, relations and contact addresses are deleted for every
        // GUID given.
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.execSQL("DELETE FROM Contacts WHERE contactGUID IN ('${TextUtils.join("','", GUIDS)}') AND localFlag=${LocalFlag.removed.intValue}")
            db.execSQL("DELETE FROM ContactsReps WHERE contactGUID IN ('${TextUtils.join("','", GUIDS)}')")
            db.execSQL("DELETE FROM ContactItems WHERE relatedGUID IN ('${TextUtils.join("','", GUIDS)}')")
            db.execSQL("DELETE FROM ContactsRel WHERE contactGUID IN ('${TextUtils.join("','", GUIDS)}')")
            db.execSQL("DELETE FROM Addresses WHERE relatedGUID IN ('${TextUtils.join("','", GUIDS)}') AND relatedEntity='${AddressRelatedEntity.contact.value}'")
        }
    }

    // Deletes the Contacts row only, leaving no removed flag for upload.
    fun removeItLocally(GUID: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.delete("Contacts", "contactGUID=?", arrayOf(GUID))
        }
    }

    // Keeps the row but marks it removed, so findForServerUpload can pick it up and
    // removeFlaggedWithGUID can delete it later. Unlike updateLocalFlag, it does not touch updated
    // or dateModified.
    fun needsToBeRemovedFromServer(GUID: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val values = ContentValues()
            values.put("localFlag", LocalFlag.removed.intValue)
            db.update("Contacts", values, "contactGUID=?", arrayOf(GUID))
        }
    }
    /////////////////////////////////////////// /NETWORK METHODS /////////////////////////////////////////////////

    fun getRelateds(contactGUID: String, relatedEntities: Array<ContactRelatedEntity>) : ArrayList<ContactsRel>
    {
        // Returns every relation of contactGUID whose relatedEntity is among the given values;
        // getValues calls it with customer and prospect. contactGUID is bound as a parameter,
        // while the entity values are joined into the IN list.
        val relateds = ArrayList<ContactsRel>()
        val entities = ArrayList<String>()
        relatedEntities.forEach { entities.add(it.value) }

        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery("SELECT * FROM ContactsRel WHERE contactGUID=? AND relatedEntity IN ('${TextUtils.join("','", entities)}') ", arrayOf(contactGUID))
            if(register!= null && register.moveToFirst())
            {
                while (!register.isAfterLast)
                {
                    val relation = getValuesForContactRel(register)
                    relateds.add(relation)
                    register.moveToNext()
                }
            }
            register?.close()
        }

        return relateds
    }

    // Adds or replaces the assignment of userGUID to contactGUID, setting assigned and
    // dateModified to now.
    fun assignUserToContact(contactGUID: String, userGUID: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val rep = ContentValues()
            rep.put("contactGUID", contactGUID)
            rep.put("userGUID", userGUID)
            rep.put("assigned", Date().dateToString())
            rep.put("dateModified", Date().dateToString())
            db.replace("ContactsReps", null, rep)
        }
    }

    // Removes only that one user's assignment to the contact.
    fun unAssignUserToContact(contactGUID: String, userGUID: String)
    {
        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            db.delete("ContactsReps", "contactGUID=? AND userGUID=?", arrayOf(contactGUID, userGUID))
        }
    }

    /// Parser cursor
    fun cursorToArrayList(register: Cursor, pull: Boolean = false) : ArrayList<Contact>
    {
        // Reads each row with isCursor=true, so the cursor must expose the GUID as _id, as
        // searchAsCursor and getContactsFrom do. It moves to the first row, ends past the last
        // one, and does not close the cursor.
        val contacts = ArrayList<Contact>()
        if (register.moveToFirst())
        {
            while (!register.isAfterLast)
            {
                val contact = getValues(register, pull, true)
                contacts.add(contact)
                register.moveToNext()
            }
        }

        return contacts
    }

    fun getContactsForHTMLReport(fromDate: Date, toDate: Date) : ArrayList<Contact>
    {
        // Returns the contacts the logged-in rep created between fromDate and toDate, both ends
        // included, oldest first. Each is loaded with pull=true.
        val contacts = ArrayList<Contact>()

        // created is compared as text against bounds formatted by dateToString. The stored values
        // and the bounds must share that format for the comparison to follow time order.
        var queryString = "SELECT * FROM Contacts WHERE created >= '" + fromDate.dateToString()+"' AND created <= '" + toDate.dateToString()+"' "
        // The !! throws, before any query runs, when RepController returns no rep for the
        // logged-in user.
        queryString += " AND createdByGUID='${RepController.getRepFromLoggedInUser()!!.GUID}' "
        queryString += " ORDER BY created"

        this.db = AppDelegate.db!!
        if(this.db.isOpen)
        {
            val register = db.rawQuery(queryString, null)
            if (register != null && register.moveToFirst()) {

                while (!register.isAfterLast) {
                    val c = getValues(register, true)
                    contacts.add(c)
                    register.moveToNext()
                }

            }
            register?.close()
        }

        return contacts
    }

    // Fills a Contact from the current row. Each field is set only when its helper returns a
    // non-null value; otherwise the Contact keeps its initial value. isCursor picks _id over
    // contactGUID for the key. pull adds four lookups per contact, so it costs extra queries for
    // every row of a list.
    fun getValues(register: Cursor, pull: Boolean = false, isCursor: Boolean = false) : Contact
    {
        val c = Contact()
        getString(register, if(isCursor) "_id" else "contactGUID")?.let { c.GUID = it }
        getString(register, "code")?.let { c.code = it }
        getString(register, "title")?.let { c.title = it }
        getString(register, "firstName")?.let { c.firstName = it }
        getString(register, "lastName")?.let { c.lastName = it }
        getString(register, "alias")?.let { c.alias = it }
        getString(register, "description")?.let { c.description = it }
        getInt (register, "status")?.let { c.status = it }
        getString(register, "language")?.let { c.language = it }
        getInt (register, "allowMarketing")?.let { c.allowMarketing = it }
        getString(register, "email1")?.let { c.email1 = it }
        getString(register, "email2")?.let { c.email2 = it }
        getString(register, "email3")?.let { c.email3 = it }
        getString(register, "tel1")?.let { c.tel1 = it }
        getString(register, "tel2")?.let { c.tel2 = it }
        getString(register, "tel3")?.let { c.tel3 = it }
        getString(register, "fax")?.let { c.fax = it }
        getString(register, "updatedBy")?.let { c.updatedByName = it }
        // LocalFlag.getValue maps the stored integer back to the enum.
        getInt(register, "localFlag")?.let { c.localFlag = LocalFlag.getValue(it) }
        getInt(register, "lockByAdmin")?.let { c.lockByAdmin = it }
        getString(register, "image_uri")?.let { c.imageUri = it }
        getDate(register, "created", DateFormat.RFC3339Format)?.let { c.created = it }
        getDate(register, "updated", DateFormat.RFC3339Format)?.let { c.updated = it }
        getString(register, "createdByGUID")?.let { c.createdByGUID = it }
        getString(register, "updatedByGUID")?.let { c.updatedByGUID = it }
        getDate(register, "dateModified", DateFormat.RFC3339Format)?.let { c.dateModified = it }
        // These lookups use c.GUID, so pull works only when the key column above was read.
        if(pull)
        {
            c.addresses = AddressRepository.get(c.GUID, AddressRelatedEntity.contact)
            c.socialInfo = ContactItemRepository.get(c.GUID, ContactItemType.Social.value)
            c.accounts = AccountRepository.getRelatedAccounts(c.GUID)
            c.accountRelations = getRelateds(c.GUID, arrayOf(ContactRelatedEntity.customer, ContactRelatedEntity.prospect))
        }

        return c
    }

    // Reads only the columns a list row needs. forViewPurposes selects _id for rows from
    // searchAsCursor, and contactGUID for rows from search, searchAroundMe and the relation
    // listings.
    fun getValuesForListItem(register: Cursor, forViewPurposes: Boolean = false) : ContactListItem
    {
        val c = ContactListItem()
        getString(register, if(forViewPurposes) "_id" else "contactGUID")?.let { c.GUID = it }
        getString(register, "code")?.let { c.code = it }
        getString(register, "title")?.let { c.title = it }
        getString(register, "firstName")?.let { c.firstName = it }
        getString(register, "lastName")?.let { c.lastName = it }
        getString(register, "alias")?.let { c.alias = it }
        getString(register, "email1")?.let { c.email1 = it }
        getString(register, "email2")?.let { c.email2 = it }
        getString(register, "email3")?.let { c.email3 = it }
        getString(register, "tel1")?.let { c.tel1 = it }
        getString(register, "tel2")?.let { c.tel2 = it }
        getString(register, "tel3")?.let { c.tel3 = it }
        getInt (register, "status")?.let { c.status = it }

        return c
    }

    // Maps one ContactsRel row. relatedEntity is stored as text and turned back into the enum by
    // ContactRelatedEntity.getValue.
    private fun getValuesForContactRel(register: Cursor) : ContactsRel
    {
        val relation = ContactsRel()
        getString(register, "contactGUID")?.let { relation.contactGUID = it }
        getString(register, "relatedEntity")?.let { relation.relatedEntity = ContactRelatedEntity.getValue(it) }
        getString(register, "relatedGUID")?.let { relation.relatedGUID = it }
        getString(register, "relationship")?.let { relation.relationship = it }
        getString(register, "department")?.let { relation.department = it }
        getDate  (register, "assigned", DateFormat.RFC3339Format)?.let { relation.assigned = it }
        getDate(register, "updated", DateFormat.RFC3339Format)?.let { relation.updated = it }
        getDate(register, "dateModified", DateFormat.RFC3339Format)?.let { relation.dateModified = it }

        return relation
    }

    // AroundMeItem overload used by searchAroundMe. The key comes from contactGUID, and the
    // address from the row's address columns.
    fun getValues(register: Cursor) : AroundMeItem
    {
        val a = AroundMeItem()
        getString(register, "contactGUID")?.let { a.entityGUID = it }

        val firstName = getString(register, "firstName") ?: ""
        val lastName = getString(register, "lastName") ?: ""

        val address = Address()
        getString(register, "address")?.let { address.address = it }
        getString(register, "address2")?.let { address.address2 = it }
        getString(register, "city")?.let { address.city = it }
        getString(register, "zip")?.let { address.zip = it }
        getString(register, "country")?.let { address.country = it }
        getString(register, "state")?.let { address.region = it }
        // The coordinates pass through GeneralUtils.checkLatitude and checkLongitude before the
        // (0,0) test below.
        getDouble(register, "latitude")?.let { address.latitude = GeneralUtils.checkLatitude(it) }
        getDouble(register, "longitude")?.let { address.longitude = GeneralUtils.checkLongitude(it) }

        // (0,0) means no coordinates were stored
        if(address.latitude==0.0 && address.longitude==0.0)
        {
            address.latitude = null
            address.longitude = null
        }

        a.address = address
        // separateTextBy combines firstName and lastName into the title; missing names were
        // replaced by empty strings above.
        a.title = firstName.separateTextBy(lastName, "")
        a.entity = Entity.contact

        return a
    }
}
