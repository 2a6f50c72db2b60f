/*
 * Keeps a local SQLite copy of customer and prospect accounts and answers account queries against
 * it. Server JSON enters through syncTransaction, which upserts Customers rows and rebuilds each
 * account's rep links, addresses, contact items, bills of exchange, notes and pack hours inside
 * one transaction. regulate then prunes accounts the server no longer lists, using a clean,
 * insert, delete sequence over the RegulateIds table. Local edits go through addOrMod, addOTC and
 * the update methods; several of them set localFlag, which findForServerUpload and
 * countItemsToUpload read, and updateLocalIDWithServerID or removeFlaggedWithGUID finish the round
 * trip. Reads build SQL over Customers or the VSearchAccounts views and map rows through getValues
 * or getValuesForAccountItem, while the Cursor variants hand the caller an open cursor already on
 * its first row.
 */
package net.alvedor.repcamp.db.repositories

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

import java.util.Date
import java.util.UUID

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountPOJO
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressPOJO
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.BillOfExchangePOJO
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.ContactItemType
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.NotePOJO
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.PackHour
import net.alvedor.repcamp.domain.company.PackHourPOJO
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepRelationPOJO
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeoLocation
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * A singleton with no locking of its own: every caller shares the same db field, and most methods
 * reassign it before use, so the field only holds whatever database AppDelegate exposed at the
 * last call.
 */
object AccountRepository {
    /**
     * Column list for the cursor-returning searches. GUID is aliased to _id, the column name
     * Android's CursorAdapter requires, and every column carries the vs prefix, so any query that
     * uses this list must have the view aliased as vs in scope. Rows from these cursors must be
     * mapped with getValuesForAccountItem(cursor, true), because GUID only exists under the _id
     * name.
     */
    private const val allcollumnsVSA = "vs.GUID as _id," +
            "\n        vs.fiscalName," +
            "\n        vs.tradeName," +
            "\n        vs.code," +
            "\n        vs.address," +
            "\n        vs.zip," +
            "\n        vs.city," +
            "\n        vs.country," +
            "\n        vs.countryCode," +
            "\n        vs.state," +
            "\n        vs.stateCode," +
            "\n        vs.tel1," +
            "\n        vs.tel2," +
            "\n        vs.email," +
            "\n        vs.email2," +
            "\n        vs.fax," +
            "\n        vs.isDistributor," +
            "\n        vs.distributorCode," +
            "\n        vs.entityType," +
            "\n        vs.various," +
            "\n        vs.status," +
            "\n        vs.created," +
            "\n        vs.updated," +
            "\n        vs.createdByGUID," +
            "\n        vs.updatedByGUID," +
            "\n        vs.vat," +
            "\n        vs.activityCode," +
            "\n        vs.KrTariffid," +
            "\n        vs.favourite," +
            "\n        vs.localFlag," +
            "\n        vs.isLocalOTC," +
            "\n        vs.dateLastOpened"
    /**
     * Set from AppDelegate.db at the top of most methods. Reading it before any method has
     * assigned it throws UninitializedPropertyAccessException, and the !! on each assignment
     * throws if AppDelegate has no database yet.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Sync the local database with server data
     * @param dataArray Server data
     */
    @SuppressLint("Recycle")
    fun syncTransaction(
            dataArray: JsonArray,
    ) {
        // Writes a whole server page of accounts. A closed database makes the method return
        // without writing anything and without any error, so the caller cannot tell that nothing
        // was stored.
        db = AppDelegate.db!!

        if (!db.isOpen) {
            return
        }

        // IMMEDIATE takes SQLite's write lock at the start rather than at the first write. This
        // means all accounts in dataArray, with their child rows, are committed together or rolled
        // back together.
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {
        // For each account the Customers row is upserted first. Then each child table is cleared
        // for that account and refilled from the nested JSON arrays. As a result, the server copy
        // replaces the local child rows rather than merging with them, apart from the
        // localFlag-filtered deletes further down.
        for (jsonData in dataArray) {
            // Gson maps the JSON object onto AccountPOJO. A few fields (entity_type, created_at,
            // updated_at, reps, addresses and the other nested arrays) are read from the raw
            // JsonObject instead.
            val pojo = Gson().fromJson(jsonData, AccountPOJO::class.java)
            val values = ContentValues()
            values.put("customerGUID", pojo.GUID)
            values.put("code", pojo.code)
            values.put("fiscalName", pojo.fiscalName)
            values.put("commercialName", pojo.commercialName)
            values.put("description", pojo.description)
            values.put("vat", pojo.vat)
            values.put("address", pojo.address)
            values.put("address2", pojo.address2)
            values.put("city", pojo.city)
            values.put("zip", pojo.zip)
            values.put("country", pojo.country)
            values.put("countryCode", pojo.countryCode)
            // The JSON's region and regionCode are stored in the state and stateCode columns;
            // getValues maps them back to region and regionCode.
            values.put("state", pojo.region)
            values.put("stateCode", pojo.regionCode)
            values.put("tel1", pojo.tel1)
            values.put("tel2", pojo.tel2)
            values.put("tel3", pojo.tel3)
            values.put("fax", pojo.fax)
            values.put("email", pojo.email)
            values.put("email2", pojo.email2)
            values.put("email3", pojo.email3)
            values.put("latitude", pojo.latitude)
            values.put("longitude", pojo.longitude)
            values.put("status", pojo.status)
            values.put("paymentMethodCode", pojo.paymentMethodCode)
            // The discount is stored in the dtoesp column; getValues and addOrMod use the same
            // column, so the name has to stay in step across all three.
            values.put("dtoesp", pojo.discount)
            values.put("priceListCode", pojo.priceListCode)
            values.put("aplicarKrTasa1", pojo.aplicarKrTasa1)
            values.put("aplicarKrTasa2", pojo.aplicarKrTasa2)
            values.put("language", pojo.language)
            values.put("various", pojo.krVarious)

            // entity_type is taken straight from the JSON. If the key is missing or JSON null, an
            // empty string is stored. When read back, getValues turns entityType 1 into customer
            // and any other integer into prospect.
            values.put(
                    "entityType", if(
                    jsonData.asJsonObject.has("entity_type")
                            && jsonData.asJsonObject["entity_type"].isJsonNull.not()
                )
                     jsonData.asJsonObject["entity_type"].asString
                else
                    ""
            )

            values.put("customerCategory", pojo.categoryCode)
            values.put("risk", pojo.risk)
            values.put("hasEqualizationTax", pojo.hasEqualizationTax)
            values.put("isTaxExclude", pojo.isTaxExclude)
            values.put("groupingCode", pojo.groupingCode)
            values.put("activityCode", pojo.activityCode)
            values.put("iban", pojo.iban)
            values.put("swift", pojo.swift)
            values.put("cashDiscount", pojo.cashDiscount)
            values.put("zone", pojo.zone)
            values.put("isDistributor", pojo.isDistributor)
            values.put("distributorCode", pojo.distributorCode)
            values.put("allowMarketing", pojo.allowMarketing)
            values.put("costCenterCode", pojo.costCenterCode)

            values.put("addressBillingCode", pojo.addressBillingCode)
            values.put("addressShippingCode", pojo.addressShippingCode)
            values.put("managementAccountCode", pojo.managementAccountCode)
            values.put("managementAccountGUID", pojo.managementAccountGUID)
            values.put("billingAccountCode", pojo.billingAccountCode)
            values.put("billingAccountGUID", pojo.billingAccountGUID)
                
            // Marking the row synchronized keeps it out of findForServerUpload and
            // countItemsToUpload, which only pick rows whose localFlag differs from synchronized.
            values.put("localFlag", LocalFlag.synchronized.intValue)
            // created and updated keep the server's raw strings, or an empty string when the key
            // is missing or null. getValues later parses them with the RFC3339 layout, so the
            // server's format decides whether they come back as dates.
            values.put("created",
                    if (jsonData.asJsonObject.has("created_at")
                            && jsonData.asJsonObject["created_at"].isJsonNull.not()
                    ) jsonData.asJsonObject["created_at"].asString
                    else ""
            )
            values.put("createdByGUID", pojo.createdByGUID)
            values.put("updated", if (jsonData.asJsonObject.has("updated_at")
                    && jsonData.asJsonObject["updated_at"].isJsonNull.not())
                jsonData.asJsonObject["updated_at"].asString else "")
            values.put("updatedByGUID", pojo.updatedByGUID)
            // dateModified records the local write time, not the server's, so it changes on every
            // sync even when the account data did not.
            values.put("dateModified", dateToString(Date()))
            // SQLiteDatabase.replace is INSERT OR REPLACE. If a unique key conflicts, the old row
            // is deleted and the new one inserted, so columns not put here, such as dateLastOpened
            // or isLocalOTC, are not carried over from the old row.
            db.replace("Customers", null, values)

            // Customers Reps
            db.delete("CustomersReps", "customerGUID=?", arrayOf(pojo.GUID))
            // The account's rep links were deleted on the line above, so the reps array becomes
            // the complete list. A JSON null or an empty array leaves the account with no
            // CustomersReps rows.
            val repsJsonElement = jsonData.asJsonObject.get("reps")
            if (repsJsonElement.isJsonNull.not()) {
                if (repsJsonElement.asJsonArray.size() > 0) {
                    for (jsonCR in repsJsonElement.asJsonArray) {
                        val repRelationPojo =
                                Gson().fromJson(jsonCR, RepRelationPOJO::class.java)
                        val repRelationValues = ContentValues()
                        repRelationValues.put("customerGUID", pojo.GUID)
                        repRelationValues.put("userGUID", repRelationPojo.userGUID)
                        // The server's assignedAt goes into the assigned column, the same column
                        // that assignUserToAccount fills with the current date.
                        repRelationValues.put("assigned", repRelationPojo.assignedAt)
                        repRelationValues.put("relation", repRelationPojo.relation)
                        repRelationValues.put("dateModified", dateToString(Date()))
                        db.replace("CustomersReps", null, repRelationValues)
                    }
                }
            }

            // Addresses
            db.delete(
                    "Addresses",
                    "relatedGUID=? AND relatedEntity=? AND localFlag=?",
                    arrayOf(pojo.GUID, AddressRelatedEntity.account.value, LocalFlag.synchronized.intValue.toString())
            )
            // The delete above only removes synchronized addresses tagged as account addresses.
            // Addresses created locally and still waiting for upload carry another localFlag and
            // survive the refresh, while server addresses are rebuilt from this array.
            val addressesJsonElement: JsonElement = jsonData.asJsonObject.get("addresses")
            if (addressesJsonElement.isJsonNull.not()) {
                if (addressesJsonElement.asJsonArray.size() > 0) {
                    for (jsonAddress in addressesJsonElement.asJsonArray) {
                        val addressPojo =
                                Gson().fromJson(jsonAddress, AddressPOJO::class.java)
                        val addressValues = ContentValues()
                        addressValues.put("addressGUID", addressPojo.GUID)
                        addressValues.put("relatedGUID", pojo.GUID)
                        // The account tag separates these rows from addresses of other entities
                        // that share the Addresses table. updateLocalIDWithServerID and
                        // removeFlaggedWithGUID filter on the same tag.
                        addressValues.put("relatedEntity", AddressRelatedEntity.account.value)
                        addressValues.put("code", addressPojo.code)
                        addressValues.put("name", addressPojo.name)
                        addressValues.put("description", addressPojo.description)
                        addressValues.put("address", addressPojo.address)
                        addressValues.put("address2", addressPojo.address2)
                        addressValues.put("city", addressPojo.city)
                        addressValues.put("zip", addressPojo.zip)
                        addressValues.put("country", addressPojo.country)
                        addressValues.put("countryCode", addressPojo.countryCode)
                        addressValues.put("state", addressPojo.region)
                        addressValues.put("stateCode", addressPojo.regionCode)
                        addressValues.put("tel1", addressPojo.tel1)
                        addressValues.put("tel2", addressPojo.tel2)
                        addressValues.put("email", addressPojo.email)
                        addressValues.put("latitude", addressPojo.latitude)
                        addressValues.put("longitude", addressPojo.longitude)
                        addressValues.put("billing", addressPojo.billing)
                        addressValues.put("shipping", addressPojo.shipping)
                        addressValues.put("visiting", addressPojo.visiting)
                        addressValues.put("localFlag", LocalFlag.synchronized.intValue)
                        addressValues.put("dateModified", dateToString(Date()))
                        db.replace("Addresses", null, addressValues)
                    }
                }
            }

            // Contact items
            db.delete("ContactItems", "relatedGUID=?", arrayOf(pojo.GUID))
            // ContactItems for the account were cleared on the line above whatever their type.
            // social_network is an object whose keys become rows of type Social, and keys with
            // null values are skipped; for example {"k1":"v","k2":null} yields one row, key k1 and
            // value v.
            val socialNetwork = jsonData.asJsonObject.get("social_network")
            if (socialNetwork != null) {
                if (socialNetwork.isJsonNull.not()) {
                    for (key in socialNetwork.asJsonObject.keySet()) {
                        if (socialNetwork.asJsonObject[key].isJsonNull.not()) {
                            // This values shadows the account's ContentValues inside the block;
                            // the outer map was already written, so reusing the name does not
                            // affect the Customers row.
                            val values = ContentValues()
                            values.put("relatedGUID", pojo.GUID)
                            values.put("key", key)
                            values.put("value", socialNetwork.asJsonObject[key].asString)
                            values.put("type", ContactItemType.Social.value)
                            values.put("dateModified", dateToString(Date()))
                            db.replace("ContactItems", null, values)
                        }
                    }
                }
            }

            // Bills of exchange
            db.delete("BillsOfExchange", "customerGUID=?", arrayOf(pojo.GUID))
            // Bills of exchange are rebuilt from scratch per account: the delete above has no
            // localFlag filter, so local edits to this table do not survive a sync.
            val bills = jsonData.asJsonObject.get("boe")

            if (bills.isJsonNull.not()) {
                if (bills.asJsonArray.size() > 0) {
                    for (jsonBills in bills.asJsonArray) {
                        val pojoBills =
                                Gson().fromJson(jsonBills, BillOfExchangePOJO::class.java)
                        val values = ContentValues()
                        // The server's id is stored as is, so a replace against an existing id
                        // overwrites that bill.
                        values.put("id", pojoBills.id)
                        values.put("customerGUID", pojo.GUID)
                        values.put("code", pojoBills.code)
                        values.put("invoice", pojoBills.invoice)
                        values.put("description", pojoBills.description)
                        values.put("amount", pojoBills.amount)
                        values.put("invoiceDate", pojoBills.invoiceDate)
                        values.put("dueDate", pojoBills.dueDate)
                        values.put("isRejected", pojoBills.isRejected)
                        values.put("remitted", pojoBills.remitted)
                        values.put("grouped", pojoBills.grouped)
                        values.put("kr_docPago", pojoBills.krDocPago)
                        values.put("kr_canCollect", pojoBills.krCanCollect)
                        values.put("created", pojoBills.created)
                        db.replace("BillsOfExchange", null, values)
                    }
                }
            }

            // Notes
            db.delete(
                    "Notes",
                    "relatedGUID=? AND relatedType=? AND localFlag=?",
                    arrayOf(pojo.GUID, NoteRelatedEntity.account.value, LocalFlag.synchronized.intValue.toString())
            )
            // As with addresses, only synchronized notes of the account type were deleted, so
            // notes written locally and not yet uploaded are kept next to the refreshed server
            // notes.
            val notesJsonElement: JsonElement = jsonData.asJsonObject.get("notes")
            if (notesJsonElement.isJsonNull.not()) {
                if (notesJsonElement.asJsonArray.size() > 0) {
                    for (jsonNote in notesJsonElement.asJsonArray) {
                        val notePojo = Gson().fromJson(jsonNote, NotePOJO::class.java)
                        val noteValues = ContentValues()
                        noteValues.put("noteGUID", notePojo.GUID)
                        noteValues.put("code", notePojo.code)
                        noteValues.put("relatedGUID", pojo.GUID)
                        noteValues.put("relatedType", NoteRelatedEntity.account.value)
                        noteValues.put("header", notePojo.header)
                        noteValues.put("content", notePojo.content)
                        noteValues.put("created", notePojo.created)
                        noteValues.put("alertOnOrder", notePojo.alertOnOrder)
                        noteValues.put("alertOnWorkorder", notePojo.alertOnWorkorder)
                        noteValues.put("localFlag", LocalFlag.synchronized.intValue)
                        noteValues.put("ownerGUID", notePojo.ownerGUID)
                        noteValues.put("ownerCode", notePojo.ownerCode)
                        noteValues.put("ownerName", notePojo.ownerName)
                        // The POJO's isPrivate goes into the private column.
                        noteValues.put("private", notePojo.isPrivate)
                        noteValues.put("updatedBy", notePojo.updatedBy)
                        noteValues.put("updatedByName", notePojo.updatedByName)
                        noteValues.put("updated", notePojo.updated)
                        db.replace("Notes", null, noteValues)
                    }
                }
            }

            // PackHours
            db.delete("PackHours", "customerGUID=?", arrayOf(pojo.GUID))
            // The indexing operator returns null when pack_horas is absent, which is why it is
            // null-checked before isJsonNull is called.
            val packHours = jsonData.asJsonObject["pack_horas"]
            if (packHours != null && packHours.isJsonNull.not()) {
                if (packHours.asJsonArray.size() > 0) {
                    for (jsonPH in packHours.asJsonArray) {
                        val packHoursPOJO =
                                Gson().fromJson(jsonPH, PackHourPOJO::class.java)

                        val packHoursValues = ContentValues()
                        packHoursValues.put("GUID", packHoursPOJO.GUID)
                        packHoursValues.put("code", packHoursPOJO.code)
                        packHoursValues.put("customerGUID", pojo.GUID)
                        packHoursValues.put("hours", packHoursPOJO.hours)
                        packHoursValues.put("hoursDone", packHoursPOJO.hoursDone)
                        packHoursValues.put("hoursRealDone", packHoursPOJO.hoursRealDone)
                        packHoursValues.put("multiplier", packHoursPOJO.multiplier)
                        packHoursValues.put("subject", packHoursPOJO.subject)
                        packHoursValues.put("validityStart", packHoursPOJO.validityStart)
                        packHoursValues.put("validityEnd", packHoursPOJO.validityEnd)

                        // "closed" may come as a number or as a boolean
                        packHoursPOJO.closed?.apply {
                            // A number is stored as is and a boolean becomes 1 or 0; for example
                            // true is stored as 1. Any other kind of value puts no closed column,
                            // so the row takes the table's default. getHoursPack only returns rows
                            // whose closed equals 0.
                            if (isNumber) packHoursValues.put("closed", asInt)
                            else if (isBoolean) packHoursValues.put("closed", if (asBoolean) 1 else 0)
                        }

                        packHoursValues.put("status", packHoursPOJO.status)
                        packHoursValues.put("created", packHoursPOJO.created)
                        packHoursValues.put("createdBy", packHoursPOJO.createdBy)
                        packHoursValues.put("updated", packHoursPOJO.updated)
                        packHoursValues.put("updatedBy", packHoursPOJO.updatedBy)
                        packHoursValues.put("dateModified", dateToString(Date()))
                        // Pack hours are marked synchronized like the other rows written from
                        // server data.
                        packHoursValues.put("localFlag", LocalFlag.synchronized.intValue)
                        db.replace("PackHours", null, packHoursValues)
                    }
                }
            }
        }
        } catch (e: Throwable) {
            // Any failure undoes every account written so far in this call, and the throwable is
            // rethrown so the caller sees the failure. Without the rollback the connection would
            // stay inside the open transaction and the next BEGIN would fail.
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }

        // The commit is only reached after the whole array was written without an exception.
        db.execSQL("COMMIT TRANSACTION")
    }

    /**
     * Regulate account table (delete obsolete data)
     * @param dataArray
     * @param entityType
     */
    fun regulate(dataArray: JsonArray? = null, entityType: AccountType, phase: RegulateIDsPhase) {
        // The shared preferences supply the stored otc-guid, which the delete phase must never
        // remove.
        val sharedPreferences = AppDelegate.sharedPreferences
        db = AppDelegate.db!!
        if (!db.isOpen) {
            return
        }

        // Each phase runs in its own immediate transaction, rolled back and rethrown on failure
        // just like syncTransaction.
        db.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {

        // The phases only produce a correct result in the order clean, insert (once per page of
        // server IDs), then delete. If delete runs on an empty RegulateIds table, every
        // non-various account of that entity type except the OTC one is removed.
        if (phase == RegulateIDsPhase.clean) {
            db.delete("RegulateIds", null, null)
        } else if (phase == RegulateIDsPhase.insert) {
            // In the insert phase a null dataArray writes nothing. Each element's _id becomes one
            // RegulateIds row, written with replace so an ID sent twice does no harm where GUID is
            // a unique key.
            dataArray?.let {
                for (jsonData in it) {
                    val values = ContentValues()
                    values.put("GUID", jsonData.asJsonObject.get("_id").asString)
                    db.replace("RegulateIds", null, values)
                }
            }

        } else if (phase == RegulateIDsPhase.delete) {
            // The delete phase removes accounts of the given type with various = 0 whose GUID is
            // not in RegulateIds and is not the stored OTC GUID. For example, with RegulateIds
            // holding A and B and local customers A, B and C, only C is deleted. Only Customers
            // rows are deleted here.
            db.delete(
                    "Customers",
                    "various = 0 AND entityType = ? AND NOT EXISTS (SELECT * FROM RegulateIds WHERE Customers.customerGUID=GUID) " +
                            "AND customerGUID <> ? ",
                    arrayOf(entityType.intValue.toString(), sharedPreferences.getString("otc-guid", "") ?: "")
            )
            // The ID list is emptied after use so the next regulate cycle starts from nothing,
            // even if the caller skips the clean phase.
            db.delete("RegulateIds", null, null)
        }
        } catch (e: Throwable) {
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
        db.execSQL("COMMIT TRANSACTION")
    }

    /**
     * Add / Modify component
     * @param account Account obj
     * */
    fun addOrMod(account: Account) {
        // Upserts one account from a domain object without touching child tables. Whether the row
        // counts as pending upload depends entirely on the localFlag the caller set on the
        // account.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return

        val values = ContentValues()
        values.put("customerGUID", account.GUID)
        values.put("code", account.code)
        values.put("fiscalName", account.fiscalName)
        values.put("commercialName", account.commercialName)
        values.put("description", account.description)
        values.put("vat", account.vat)
        values.put("address", account.address)
        values.put("address2", account.address2)
        values.put("city", account.city)
        values.put("zip", account.zip)
        values.put("country", account.country)
        values.put("countryCode", account.countryCode)
        values.put("state", account.region)
        values.put("stateCode", account.regionCode)
        values.put("tel1", account.tel1)
        values.put("tel2", account.tel2)
        values.put("tel3", account.tel3)
        values.put("fax", account.fax)
        values.put("email", account.email)
        values.put("email2", account.email2)
        values.put("email3", account.email3)
        values.put("latitude", account.latitude)
        values.put("longitude", account.longitude)
        values.put("status", account.status)
        values.put("paymentMethodCode", account.paymentMethodCode)
        values.put("dtoesp", account.discount)
        values.put("priceListCode", account.priceListCode)
        values.put("language", account.language)
        values.put("entityType", account.entityType.intValue)
        values.put("risk", account.risk)
        values.put("hasEqualizationTax", account.hasEqualizationTax)
        values.put("isTaxExclude", account.isTaxExclude)
        values.put("groupingCode", account.groupingCode)
        values.put("activityCode", account.activityCode)
        values.put("iban", account.iban)
        values.put("swift", account.swift)
        values.put("cashDiscount", account.cashDiscount)
        values.put("various", account.krVarious)
        values.put("customerCategory", account.categoryCode)
        values.put("isDistributor", account.isDistributor)
        values.put("distributorCode", account.distributorCode)
        values.put("zone", account.zone)
        values.put("allowMarketing", account.allowMarketing)
        values.put("costCenterCode", account.costCenterCode)
        values.put("aplicarKrTasa1", account.aplicarKrTasa1)
        values.put("aplicarKrTasa2", account.aplicarKrTasa2)
        // dateLastOpened is only put when set, so a null value leaves the column out of the values
        // map.
        account.dateLastOpened?.let { values.put("dateLastOpened", dateToString(it)) }

        values.put("addressBillingCode", account.addressBillingCode)
        values.put("addressShippingCode", account.addressShippingCode)
        values.put("billingAccountCode", account.billingAccountCode)
        values.put("billingAccountGUID", account.billingAccountGUID)
        values.put("managementAccountCode", account.managementAccountCode)
        values.put("managementAccountGUID", account.managementAccountGUID)
        
        // Unlike syncTransaction, the caller's localFlag is stored, so a modified or new flag
        // makes the row show up in findForServerUpload.
        values.put("localFlag", account.localFlag.intValue)
        values.put("created", dateToString(account.created))
        values.put("createdByGUID", account.createdByGUID)
        // updated and dateModified are stamped with now, while created is formatted from the
        // account and updatedByGUID comes from the caller.
        values.put("updated", dateToString(Date()))
        values.put("updatedByGUID", account.updatedByGUID)
        values.put("dateModified", dateToString(Date()))

        // replace rewrites the whole row, so any column not put above, such as isLocalOTC, is not
        // kept from the previous row.
        db.replace("Customers", null, values)
    }

    /**
     * @param value the OTC account's GUID: a fresh random one unless the company's stored one is given
     * @return Guid LocalOTC
     * */
    fun addOTC(value: String = UUID.randomUUID().toString()): String {
        // Creates the local OTC placeholder account and links it to the logged-in user. The
        // default GUID is a fresh random UUID on each call, unless the caller passes the company's
        // stored one. The method returns the GUID used, or an empty string when the database is
        // closed.
        val sharedPreferences = AppDelegate.sharedPreferences
        db = AppDelegate.db!!

        if (!db.isOpen)
            return ""

        val values = ContentValues()
        values.put("customerGUID", value)
        values.put("code", "")
        values.put("fiscalName", "")
        values.put("commercialName", "")
        values.put("description", "")
        values.put("vat", "")
        values.put("address", "")
        values.put("address2", "")
        values.put("city", "")
        values.put("zip", "")
        values.put("country", "")
        values.put("countryCode", "")
        values.put("state", "")
        values.put("stateCode", "")
        values.put("tel1", "")
        values.put("tel2", "")
        values.put("tel3", "")
        values.put("fax", "")
        values.put("email", "")
        values.put("email2", "")
        values.put("email3", "")
        // Coordinates are stored as 0, not null, so searchAroundMe's null check does not exclude
        // this row.
        values.put("latitude", 0)
        values.put("longitude", 0)
        // status 1 makes getValuesForAccountItem report the account as not blocked, since only
        // status 0 counts as blocked.
        values.put("status", 1)
        values.put("paymentMethodCode", "")
        values.put("dtoesp", 0)
        values.put("language", "en")
        // various 1 and isLocalOTC 1 keep this row out of findForServerUpload and
        // countItemsToUpload. The isLocalOTC flag also hides it from the searches that filter
        // isLocalOTC = 0.
        values.put("various", 1)
        values.put("created", "")
        values.put("updated", "")
        values.put("isLocalOTC", 1)
        values.put("dateModified", dateToString(Date()))
        values.put("priceListCode", "")

        db.replace("Customers", null, values)

        // CUSTOMERS REPS
        val customerRepsValues = ContentValues()
        customerRepsValues.put("customerGUID", value)
        // The rep link uses the stored user_guid, falling back to an empty string when none is
        // stored; no relation is written.
        customerRepsValues.put("userGUID", sharedPreferences.getString("user_guid", ""))
        customerRepsValues.put("assigned", "")
        customerRepsValues.put("dateModified", dateToString(Date()))

        db.replace("CustomersReps", null, customerRepsValues)

        return value
    }

    /**
     * When a prospect is converted the linkings to the contacts is changed to customer
     * @param GUID customer GUID
     */
    fun updateContactRelWhenProspectConverted(GUID: String) {
        // Rewrites every ContactsRel row pointing at this GUID to the customer entity, whatever
        // entity it had before. It is meant to run alongside updateCodeFromConvertedProspect when
        // a prospect becomes a customer.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return

        db.execSQL(
                "UPDATE ContactsRel SET relatedEntity=? WHERE relatedGUID=?",
                arrayOf(ContactRelatedEntity.customer.value, GUID)
        )
    }

    /**
     * After a customer was created in the server, the client gets its new ID. This will replace
     * old temp ID with new received GUID
     * @param localGUID
     * @param serverGUID
     * @param code
     */
    fun updateLocalIDWithServerID(localGUID: String, serverGUID: String, code: String) {
        // Swaps a locally generated account GUID for the one the server assigned. Customers gets
        // the new GUID and code and is marked synchronized, and the rep links, addresses, contact
        // items, contact relations and notes are repointed. Each statement runs separately, and
        // none starts a transaction here.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return

        db.execSQL(
                "UPDATE Customers SET customerGUID=?, code=?, localFlag=${LocalFlag.synchronized.intValue} WHERE customerGUID=?",
                arrayOf(serverGUID, code, localGUID)
        )

        db.execSQL(
                "UPDATE CustomersReps SET customerGUID=? WHERE customerGUID=?",
                arrayOf(serverGUID, localGUID)
        )

        // Addresses and notes are filtered by their account tag so rows of other entities that
        // happen to share the local GUID are left alone; the other tables are matched on the GUID
        // only.
        db.execSQL(
                "UPDATE Addresses SET relatedGUID=? WHERE relatedGUID=? AND relatedEntity='${AddressRelatedEntity.account.value}'",
                arrayOf(serverGUID, localGUID)
        )

        db.execSQL(
                "UPDATE ContactItems SET relatedGUID=? WHERE relatedGUID=?",
                arrayOf(serverGUID, localGUID)
        )

        db.execSQL(
                "UPDATE ContactsRel SET relatedGUID=? WHERE relatedGUID=?",
                arrayOf(serverGUID, localGUID)
        )

        db.execSQL(
                "UPDATE Notes SET relatedGUID=? WHERE relatedGUID=? AND relatedType='${NoteRelatedEntity.account.value}'",
                arrayOf(serverGUID, localGUID)
        )
    }

    /**
     * update prospect with new code when converted
     * @param GUID
     * @param newCode
     */
    fun updateCodeFromConvertedProspect(GUID: String, newCode: String) {
        // Gives a converted prospect its new code and switches entityType to customer; localFlag
        // is not changed.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return

        db.execSQL(
                "UPDATE Customers SET code=?, entityType=${AccountType.customer.intValue} WHERE customerGUID=?",
                arrayOf(newCode, GUID)
        )
    }

    /**
     * Remove all customers tagged as removed from the server
     * @param GUIDS
     */
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>) {
        // Builds one placeholder per GUID and binds the list to each statement; for example three
        // GUIDs give IN (?,?,?). An empty list gives IN (), which SQLite accepts and which matches
        // nothing.
        db = AppDelegate.db!!
        if (!db.isOpen) return

        // The same placeholders and arguments are reused by all six statements, so the list must
        // not change between them.
        val placeholders = GUIDS.joinToString(",") { "?" }
        val guidArgs = GUIDS.toTypedArray()

        // Customers
        db.execSQL(
                "DELETE FROM Customers WHERE customerGUID IN ($placeholders) AND localFlag=${LocalFlag.removed.intValue}",
                guidArgs
        )

        // CUSTOMERS REPS
        db.execSQL(
                "DELETE FROM CustomersReps WHERE customerGUID IN ($placeholders)",
                guidArgs
        )

        // ADDRESSES
        db.execSQL(
                "DELETE FROM Addresses WHERE relatedGUID IN ($placeholders) AND relatedEntity='${AddressRelatedEntity.account.value}'",
                guidArgs
        )

        // CONTACT ITEMS
        db.execSQL(
                "DELETE FROM ContactItems WHERE relatedGUID IN ($placeholders)",
                guidArgs
        )

        // CONTACT RELATIONS
        db.execSQL(
                "DELETE FROM ContactsRel WHERE relatedGUID IN ($placeholders)",
                guidArgs
        )

        // NOTES
        db.execSQL(
                "DELETE FROM Notes WHERE relatedGUID IN ($placeholders) AND relatedType='${NoteRelatedEntity.account.value}'",
                guidArgs
        )
    }

    /**
     * Mark Customer as needs to be removed from the server
     * @param GUID customer guid
     */
    fun needsToBeRemovedFromServer(GUID: String) {
        // Only flags the row; it stays in Customers until removeFlaggedWithGUID deletes it.
        // Because its localFlag is no longer synchronized, countItemsToUpload counts it as
        // pending.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return

        val values = ContentValues()
        values.put("localFlag", LocalFlag.removed.intValue)
        db.update("Customers", values, "customerGUID=?", arrayOf(GUID))
    }

    /**
     * Assign user to a account
     * @param accountGUID
     * @param userGUID
     */
    fun assignUserToAccount(accountGUID: String, userGUID: String) {
        // Links a user to an account with the current date as assigned. Because it uses replace, a
        // conflict on the table's unique key overwrites the earlier link, and no relation value is
        // written.
        db = AppDelegate.db!!

        if (!db.isOpen) return

        val values = ContentValues()
        values.put("customerGUID", accountGUID)
        values.put("userGUID", userGUID)
        values.put("assigned", dateToString(Date()))
        values.put("dateModified", dateToString(Date()))
        db.replace("CustomersReps", null, values)
    }

    /**
     * Remove assignation from a account
     * @param accountGUID
     * @param userGUID
     */
    fun unAssignUserToAccount(accountGUID: String, userGUID: String) {
        // Removes only the link for this exact account and user pair; other users' links stay.
        db = AppDelegate.db!!

        if (!db.isOpen) return

        db.delete(
                "CustomersReps", "customerGUID=? AND userGUID=?",
                arrayOf(accountGUID, userGUID)
        )
    }

    /**
     * Assign rep to a account
     * @param accountGUID
     * @param userGUID
     */
    fun kr_assignRepToAccount(accountGUID: String, userGUID: String, relation: String) {
        // Same as assignUserToAccount but also stores the relation; under replace semantics an
        // existing link is overwritten whole, relation included.
        db = AppDelegate.db!!

        if (!db.isOpen) return

        val values = ContentValues()
        values.put("customerGUID", accountGUID)
        values.put("userGUID", userGUID)
        values.put("relation", relation)
        values.put("assigned", dateToString(Date()))
        values.put("dateModified", dateToString(Date()))

        db.replace("CustomersReps", null, values)
    }

    /**
     * Get open and currently valid pack hours for the account
     * @param accountGUID
     * @return PackHours
     */
    fun getHoursPack(accountGUID: String): ArrayList<PackHour> {
        // The SQL keeps open packs (closed = 0); the loop then keeps only packs whose validity
        // window contains now. A missing validityStart or validityEnd counts as unbounded on that
        // side. The empty list is returned when the database is closed.
        var packHours = ArrayList<PackHour>()
        db = AppDelegate.db!!

        if (!db.isOpen)
            return packHours

        val cursor: Cursor =
                db.rawQuery(
                        "SELECT * FROM PackHours WHERE customerGUID=? AND closed=0",
                        arrayOf(accountGUID)
                )
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val item = getValuesForPackHours(cursor)
                // The start is widened to midnight and the end to the end of its day, so a pack is
                // valid on both boundary days. For example, a pack starting today and ending today
                // passes at midday, while one that ended yesterday fails because the end of
                // yesterday is before now.
                if (((item.isValidityStartInitialized && dateAtStartOfDay(item.validityStart!!) < Date()) || !item.isValidityStartInitialized) &&
                        ((item.isValidityEndInitialized && dateAtEndOfDay(item.validityEnd!!) > Date()) || !item.isValidityEndInitialized)
                ) {
                    packHours.add(item)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packHours
    }

    /**
     * Find pack hours by a column value
     * @param column
     * @param value
     * @param accountGUID
     * @return PackHours
     */
    fun findPackHoursBy(column: String, value: String, accountGUID: String): PackHour? {
        // column is pasted into the SQL and only value is bound, so column must be a real
        // PackHours column name or rawQuery throws. Only the first matching row is returned, or
        // null if none matches or the database is closed.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return null

        val cursor: Cursor =
                db.rawQuery(
                        "SELECT * FROM PackHours WHERE customerGUID=? AND $column=?",
                        arrayOf(accountGUID, value)
                )
        if (cursor.moveToFirst()) {
            val item = getValuesForPackHours(cursor)
            cursor.close()
            return item
        }
        cursor.close()

        return null
    }

    /**
     * Update date last opened on the account
     * @param accountGUID
     */
    fun updateDateLastOpened(accountGUID: String) {
        // Only dateLastOpened changes, and localFlag is left as it is, so opening an account does
        // not queue it for upload. The recent ordering in the search methods sorts on this column.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return

        val values = ContentValues()
        values.put("dateLastOpened", dateToString(Date()))
        db.update("Customers", values, "customerGUID=?", arrayOf(accountGUID))
    }

    /**
     * Search a account by his GUID
     * @param GUID account guid
     * @return Account obj
     */
    fun findByGUID(GUID: String): Account? {
        // Looks up the Customers table by its customerGUID column.
        return findMethod("customerGUID", GUID)
    }

    /**
     * Search a account by his Code
     * @param code
     * @return Account obj
     */
    fun findByCode(code: String): Account? {
        return findMethod("code", code)
    }

    /**
     * @param field
     * @param value
     */
    @SuppressLint("Recycle")
    private fun findMethod(field: String, value: String): Account? {
        // field is pasted into the SQL while value is bound. The first row is mapped with
        // getValues using the customerGUID column. The result is null when nothing matches or the
        // database is closed.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return null

        val cursor: Cursor =
                db.query("Customers", arrayOf("*"), "$field=?", arrayOf(value), null, null, null)

        cursor.also {
            if (it.moveToFirst()) {
                val account = getValues(cursor)
                cursor.close()
                return account
            }
            cursor.close()
        }

        return null
    }

    /**
     * Search a account item by his GUID
     * @param GUID account guid
     * @return AccountItem obj
     */
    fun findItemByGUID(GUID: String): AccountItem? {
        // The view exposes the GUID as a column named GUID, unlike the Customers table's
        // customerGUID.
        return findItemMethod("GUID", GUID)
    }

    /**
     * Search a account item by his Code
     * @param code
     * @return AccountItem obj
     */
    fun findItemByCode(code: String): AccountItem? {
        return findItemMethod("code", code)
    }

    /**
     * @param field
     * @param value
     */
    @SuppressLint("Recycle")
    private fun findItemMethod(field: String, value: String): AccountItem? {
        // Reads VSearchAccounts instead of Customers and returns the lighter AccountItem for the
        // first matching row, or null.
        db = AppDelegate.db!!

        if (!db.isOpen)
            return null

        val cursor: Cursor =
                db.query("VSearchAccounts", arrayOf("*"), "$field=?", arrayOf(value), null, null, null)

        cursor.also {
            if (it.moveToFirst()) {
                val accountItem = getValuesForAccountItem(cursor)
                cursor.close()
                return accountItem
            }
            cursor.close()
        }

        return null
    }

    /**
     * Search accounts around me
     */
    @SuppressLint("Recycle")
    fun searchAroundMe(
            searchClause: AccountSearchClause,
            geoPoint: GeoPoint?,
            distanceInKm: Double
    ): ArrayList<AroundMeItem> {
        // Builds an around-me list from VSearchAccountsAround. Rows whose main address lacks
        // either coordinate are dropped. With a geoPoint, only accounts GeoLocation.nearMe reports
        // within distanceInKm are kept, each with its distance; without one, every located account
        // is kept without a distance.
        val list: ArrayList<AroundMeItem> = arrayListOf()
        db = AppDelegate.db!!

        if (!db.isOpen)
            return list

        val cursor = db.rawQuery(
                "SELECT * FROM VSearchAccountsAround ${searchClause.getWhereQuery(true)}",
                null
        )

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val accountAddress = getValuesForVSearchAccountAddresses(cursor)
                val item = AroundMeItem(
                        Entity.account,
                        accountAddress.GUID,
                        accountAddress.getMainAddress()
                )
                // The title comes from the account's mainName rather than a single column, so it
                // follows whatever rule the Account class uses.
                item.title = accountAddress.mainName

                if (item.address?.longitude != null && item.address?.latitude != null) {
                    // The same cursor row is mapped a second time into an AccountItem, reading the
                    // GUID column because isForView is false.
                    item.account = getValuesForAccountItem(cursor, false)

                    if (geoPoint != null) {
                        val nearMe = GeoLocation.nearMe(
                                GeoPoint(
                                        item.address!!.latitude!!,
                                        item.address!!.longitude!!
                                ), geoPoint, distanceInKm
                        )
                        if (nearMe.isNear) {
                            item.distance = nearMe.distance
                            list.add(item)
                        }
                    } else {
                        list.add(item)
                    }
                }
                cursor.moveToNext()
            }

            // The list is sorted ascending by distance, so the closest account comes first.
            if (list.size > 1) {
                list.sortBy { it.distance }
            }

        }
        cursor.close()

        return list
    }

    /**
     * Get Fiscal Name of the customer
     * @param GUID
     *
     *
     *
     *
     * @return Fiscal Name
     */
    @SuppressLint("Recycle")
    fun getFiscalName(GUID: String): String {
        // Returns an empty string when the database is closed, no row matches, or the stored
        // fiscal name is null.
        var fiscalName = ""
        db = AppDelegate.db!!

        if (!db.isOpen) {
            return fiscalName
        }

        val cursor =
                db.rawQuery("SELECT fiscalName FROM Customers WHERE customerGUID=?", arrayOf(GUID))

        cursor.also {
            if (it.moveToFirst()) {
                fiscalName = it.getString("fiscalName") ?: ""
            }
            cursor.close()
        }

        return fiscalName
    }

    /**
     * Search for a account with filters
     * @param clauses
     * @param order
     *
     *
     *
     *
     * @return Account
     */
    @SuppressLint("Recycle")
    operator fun get(
            clauses: Array<Clause>,
            order: String
    ): ArrayList<Account> {
        // Each clause's text is appended after WHERE 1=1 with a space, so every clause must start
        // with its own AND or OR for the SQL to parse. The Customers table is aliased as customer
        // for the clauses to use. For a clause text " AND status=1" and order "code", the query
        // ends "WHERE 1=1  AND status=1 ORDER BY code ".
        var querySearch = ""
        for (clause in clauses) {
            querySearch += " " + clause.get()
        }

        var query = ("SELECT * FROM Customers customer " +
                "WHERE 1=1 $querySearch")
        // order is pasted in as raw SQL; an empty string leaves the rows in whatever order SQLite
        // returns them.
        if (order.isNotEmpty()) query += " ORDER BY $order "

        db = AppDelegate.db!!

        val list: ArrayList<Account> = arrayListOf()
        if (!db.isOpen) {
            return list
        }
        val cursor: Cursor = db.rawQuery(query, null)

        cursor.also {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    // getValues runs two extra repository lookups per row for social info and
                    // media, so a large result means many additional queries.
                    list.add(getValues(cursor))
                    it.moveToNext()
                }
            }
            it.close()
        }

        return list
    }

    /**
     * @param searchClause
     * @return Int
     */
    @SuppressLint("Recycle")
    fun count(
            searchClause: AccountSearchClause
    ): Int {
        // Counts matching rows in VSearchAccounts with the clause's count-specific where text. The
        // result is 0 when the database is closed or the items column reads as null.
        var num = 0

        db = AppDelegate.db!!
        if (!db.isOpen) {
            return num
        }

        val cursor: Cursor = db.rawQuery(
                "SELECT COUNT(*) as items FROM VSearchAccounts ${searchClause.getWhereQuery(true, false, true)} ",
                null
        )

        cursor.also {
            if (it.moveToFirst()) {
                num = it.getInt("items") ?: 0
                cursor.close()
            }
        }

        return num
    }

    /**
     * @return Int
     */
    fun countItemsToUpload(): Int {
        // Answers yes or no rather than counting: LIMIT 1 makes the result 1 when at least one
        // account is pending and 0 otherwise. Pending means localFlag not synchronized, excluding
        // the OTC placeholder and various accounts, the same filter findForServerUpload applies
        // apart from entity type.
        var num = 0
        db = AppDelegate.db!!
        if (!db.isOpen) {
            return num
        }

        val cursor: Cursor = db.rawQuery(
                "SELECT 1 AS num FROM Customers " +
                        "WHERE localFlag <> ${LocalFlag.synchronized.intValue} " +
                        "AND isLocalOTC <> 1 " +
                        "AND various <> 1 " +
                        "LIMIT 1",
                null
        )

        cursor.also {
            if (it.moveToFirst()) {
                num = it.getInt("num") ?: 0
            }
            cursor.close()
        }

        return num
    }

    /**
     * Update customer geolocation
     * @param GUID
     * @param latitude
     * @param longitude
     */
    fun updateLocation(
            GUID: String, latitude: Double, longitude: Double
    ) {
        // Moving an account marks it modified, so the new coordinates are picked up by
        // findForServerUpload. Nothing happens when the database is closed.
        db = AppDelegate.db!!

        if (db.isOpen) {
            val values = ContentValues()
            values.put("localFlag", LocalFlag.modified.intValue)
            values.put("latitude", latitude)
            values.put("longitude", longitude)
            values.put("dateModified", dateToString(Date()))

            db.update("Customers", values, "customerGUID=?", arrayOf(GUID))
        }
    }

    /**
     * Search list view
     * @param searchClause
     * @param skip
     * @param take
     *
     *
     *
     *
     * @return ArrayList Account Item
     */
    @SuppressLint("Recycle")
    fun searchView(
            searchClause: AccountSearchClause,
            skip: Int?,
            take: Int?
    ): ArrayList<AccountItem> {
        // The isLocalOTC filter is appended with AND, so it relies on the where text already
        // containing a WHERE. In the default ordering, various accounts (various = 1) come first,
        // then the trade or fiscal name by user setting, then code; the recent mode sorts only by
        // dateLastOpened, newest first.
        val list: ArrayList<AccountItem> = arrayListOf()
        var where = " SELECT * FROM VSearchAccounts ${searchClause.getWhereQuery()}"

        if (UserSettings.integrationType() == IntegrationType.alvedor)
            where += " AND isLocalOTC = 0 "

        // Paging applies only when both values are given. For example, skip 40 and take 20 add "
        // LIMIT 20 OFFSET 40 ", which is the third page of twenty, placed after the ORDER BY.
        val paging = if (skip != null && take != null) " LIMIT $take OFFSET $skip " else ""

        val query = (if (searchClause.recent) {
            "$where ORDER BY dateLastOpened DESC"
        } else {
            var query = "$where ORDER BY various DESC, "
            query += if (UserSettings.predominatesTradeName()) " tradeName, " else "fiscalName, "
            query += " code "
            query
        }) + paging

        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        // SELECT * keeps the plain GUID column, so the default mapping without _id
                        // is the right one here.
                        list.add(getValuesForAccountItem(cursor))
                        it.moveToNext()
                    }
                }
                it.close()
            }
        }
        return list
    }

    /**
     * Search list view
     * @param searchClause
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun searchViewCursor(
            searchClause: AccountSearchClause
    ): Cursor? {
        // Same filtering and ordering as searchView, without paging, but the projection comes from
        // allcollumnsVSA so a CursorAdapter gets its _id column. The method returns null when
        // there are no rows or the database is closed; otherwise the caller owns the returned
        // cursor and must close it.
        var where = " SELECT $allcollumnsVSA FROM VSearchAccounts ${searchClause.getWhereQuery()}"

        if (UserSettings.integrationType() == IntegrationType.alvedor)
            where += " AND isLocalOTC = 0 "

        val query = if (searchClause.recent) {
            "$where ORDER BY dateLastOpened DESC"
        } else {
            var query = "$where ORDER BY various DESC, "
            query += if (UserSettings.predominatesTradeName()) " tradeName, " else "fiscalName, "
            query += " code "
            query
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    // The cursor is returned open and already positioned on its first row.
                    return it
                }
                it.close()
            }
        }
        return null
    }


    /**
     * Search view for server entity list
     * @param searchText
     * @param accountType
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun searchViewForEntityList(
            searchText: String,
            accountType: AccountType,
    ): Cursor? {
        // Lists accounts of one entity type for picking, leaving out various accounts and, under
        // the alvedor integration, the local OTC account. A search text of "*" disables the text
        // filter.
        var query = "SELECT $allcollumnsVSA FROM VSearchAccounts vs WHERE 1=1 "

        if (UserSettings.integrationType() == IntegrationType.alvedor)
            query += " AND isLocalOTC = 0 "

        query += " AND entityType = ${accountType.intValue} "

        query += " AND various = 0 "

        if (searchText != "*") {
            val normalizedSearch = DBUtils.normalizeAccents(searchText)
            // The normalized text is tried against code, names, city, zip and VAT, and the names
            // are also tried with only its first three and last three characters. For example
            // "garcia" is matched as a whole, as "gar" and as "cia", which widens the hits for
            // near spellings.
            query += " AND (" +
                    DBUtils.noAccentGLOB("vs.code", normalizedSearch) +
                    " OR ${DBUtils.noAccentGLOB("vs.fiscalName", normalizedSearch)}" +
                    " OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearch)}" +
                    " OR ${DBUtils.noAccentGLOB("vs.city", normalizedSearch)}" +
                    " OR ${DBUtils.noAccentGLOB("vs.zip", normalizedSearch)}" +
                    " OR ${DBUtils.noAccentGLOB("vs.vat", normalizedSearch)}" +
                    " OR ${DBUtils.noAccentGLOB("vs.fiscalName", normalizedSearch.take(3))}" +
                    " OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearch.take(3))}" +
                    " OR ${DBUtils.noAccentGLOB("vs.fiscalName", normalizedSearch.takeLast(3))}" +
                    " OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearch.takeLast(3))}" +
                    ") "
        }


        // The cursor is handed over open on its first row, and null is returned when nothing
        // matches.
        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    return it
                }
                it.close()
            }
        }
        return null
    }


    /**
     * Search view for converting leads
     * @param searchClause
     * @param skip
     * @param take
     *
     *
     *
     *
     * @return ArrayList AccountItem
     */
    @SuppressLint("Recycle")
    fun searchViewForConvertingLeads(
            searchClause: AccountSearchClause,
            skip: Int?,
            take: Int?
    ): ArrayList<AccountItem> {
        // Uses the clause's lead-conversion variant of the where text and applies no ORDER BY, so
        // the page order is SQLite's. LIMIT and OFFSET are added only when both skip and take are
        // given.
        val list: ArrayList<AccountItem> = arrayListOf()
        var query =
                "SELECT vs.* FROM VSearchAccounts ${searchClause.getWhereQuery(true, true, false)}"

        if (UserSettings.integrationType() == IntegrationType.alvedor)
            query += " AND isLocalOTC = 0 "

        query += if (skip != null && take != null) " LIMIT $take OFFSET $skip " else ""

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor))
                        it.moveToNext()
                    }
                }
                it.close()
            }
        }
        return list
    }


    /**
     * Search view for converting leads
     * @param searchClause
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun searchViewForConvertingLeadsCursor(
            searchClause: AccountSearchClause
    ): Cursor? {
        // The open check comes before the query is built here, but the effect matches the other
        // cursor methods: null when closed or empty, otherwise an open cursor on the first row.
        db = AppDelegate.db!!
        if (db.isOpen) {
            var query =
                    "SELECT $allcollumnsVSA FROM VSearchAccounts ${searchClause.getWhereQuery(true, true, false)}"

            if (UserSettings.integrationType() == IntegrationType.alvedor)
                query += " AND isLocalOTC = 0 "

            val cursor = db.rawQuery(query, null)

            cursor.also {
                if (it.moveToFirst()) {
                    return it
                }
                it.close()
            }
        }
        return null
    }


    /**
     * Search list view with pending boe
     * @param searchClause
     * @param skip
     * @param take
     *
     *
     *
     *
     * @return ArrayList AccountItem
     */
    @SuppressLint("Recycle")
    fun searchViewWithBOE(
            searchClause: AccountSearchClause,
            skip: Int?,
            take: Int?
    ): ArrayList<AccountItem> {
        // GROUP BY vs.GUID keeps one row per account even when the where text yields several rows
        // for it, and it sits before ORDER BY as SQL requires. Rows are mapped with isForView true
        // because the projection only has GUID as _id.
        val list: ArrayList<AccountItem> = arrayListOf()
        var where = " SELECT $allcollumnsVSA FROM VSearchAccounts ${searchClause.getWhereQuery()}"

        if (UserSettings.integrationType() == IntegrationType.alvedor)
            where += " AND vs.isLocalOTC = 0 "

        where += " GROUP BY vs.GUID "

        val query = if (searchClause.recent) {
            "$where ORDER BY vs.dateLastOpened DESC"
        } else {
            var query = "$where ORDER BY various DESC, "
            query += if (UserSettings.predominatesTradeName()) " vs.tradeName, " else "vs.fiscalName, "
            query += " vs.code "
            query
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor, true))
                        it.moveToNext()
                    }
                }
                it.close()
            }
        }
        return list
    }


    /**
     * Search list view with pending boe
     * @param searchClause
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun searchViewWithBOECursor(
            searchClause: AccountSearchClause
    ): Cursor? {
        // Cursor form of searchViewWithBOE with the same grouping and ordering and no paging; the
        // caller must close the returned cursor.
        var where =
                " SELECT $allcollumnsVSA FROM VSearchAccounts ${searchClause.getWhereQuery()}"

        if (UserSettings.integrationType() == IntegrationType.alvedor)
            where += " AND vs.isLocalOTC = 0 "

        where += " GROUP BY vs.GUID "

        val query = if (searchClause.recent) {
            "$where ORDER BY vs.dateLastOpened DESC"
        } else {
            var query = "$where ORDER BY various DESC, "
            query += if (UserSettings.predominatesTradeName()) " vs.tradeName, " else "vs.fiscalName, "
            query += " vs.code "
            query
        }

        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    return it
                }
                it.close()
            }
        }

        return null
    }

    /**
     * Get Customers for report
     * @param fromDate
     * @param toDate
     * @param accountType
     *
     *
     *
     *
     * @return ArrayList AccountItem
     */
    @SuppressLint("Recycle")
    fun getAccountItemsForHTMLReport(
            fromDate: Date,
            toDate: Date,
            accountType: AccountType
    ): ArrayList<AccountItem> {
        // Lists accounts of one type that the logged-in rep created within the range, ordered by
        // creation. The bounds are compared as dateToString strings, both inclusive, so an account
        // created later on the last day than toDate's own time is left out.
        val list: ArrayList<AccountItem> = arrayListOf()
        var query = "SELECT vs.* FROM VSearchAccounts vs " +
                " WHERE entityType=${accountType.intValue} " +
                " AND created >= '${dateToString(fromDate)}' " +
                " AND created <= '${dateToString(toDate)}' "

        // The !! throws when no rep is logged in, before any query runs.
        val currentUser: Rep = RepController.getRepFromLoggedInUser()!!

        query += " AND createdByGUID='${currentUser.GUID}' "
        query += " ORDER BY created"

        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, null)
            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor))
                        it.moveToNext()
                    }
                }
                it.close()
            }
        }
        return list
    }

    /**
     * The flags' integer values are joined into a quoted IN list; for flags whose values were 2
     * and 3 the clause reads IN ('2','3'). Rows of the given type are returned as full Accounts,
     * skipping the OTC placeholder and various accounts.
     */
    fun findForServerUpload(
            localFlags: Array<LocalFlag>, accountType: AccountType
    ): ArrayList<Account> {
        var flagsInt: ArrayList<String> = arrayListOf()
        for (flag in localFlags) {
            flagsInt.add(flag.intValue.toString())
        }

        var list: ArrayList<Account> = arrayListOf()
        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor: Cursor = db.rawQuery(
                    "SELECT * FROM Customers " +
                            "WHERE entityType=${accountType.intValue} " +
                            "AND localFlag IN ('${TextUtils.join("','", flagsInt)}') " +
                            "AND isLocalOTC <> 1 " +
                            "AND various <> 1 "
                    , null
            )
            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValues(cursor))
                        it.moveToNext()
                    }
                }
                cursor.close()
            }
        }

        return list
    }

    /** Get child customers of a distributor account
     * @param accountGUID
     * @param limit
     *
     *
     *
     *
     * @return AccountItem list
     */
    @SuppressLint("Recycle")
    fun getDistributorChilds(accountGUID: String, limit: Int? = null): ArrayList<AccountItem> {
        // A distributor's children are found through the distributor's code, not its GUID.
        // findByGUID is called first, and it reassigns db too. Only non-distributor accounts
        // carrying that distributorCode are returned, capped at limit when one is given.
        val list: ArrayList<AccountItem> = arrayListOf()

        val distributor = AccountRepository.findByGUID(accountGUID)

        val distributorCode = distributor?.code ?: ""

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cursor = db.rawQuery(
                    "SELECT * FROM VSearchAccounts " +
                            "WHERE isDistributor = 0 AND distributorCode = ? ${if (limit != null) " LIMIT $limit " else ""}",
                    arrayOf(distributorCode)
            )

            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor))
                        it.moveToNext()
                    }
                }
                it.close()
            }
        }

        return list
    }

    /** Get child customers of a distributor account
     * @param accountGUID
     * @param limit
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun getDistributorChildsCursor(accountGUID: String, limit: Int? = null): Cursor? {
        // Cursor form of getDistributorChilds; it returns null when no child matches, and
        // otherwise an open cursor that the caller must close.
        val distributor = AccountRepository.findByGUID(accountGUID)

        val distributorCode = distributor?.code ?: ""

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cursor = db.rawQuery(
                    "SELECT $allcollumnsVSA FROM VSearchAccounts vs WHERE vs.isDistributor = 0 AND vs.distributorCode = ? ${if (limit != null) " LIMIT $limit " else ""}",
                    arrayOf(distributorCode)
            )

            cursor.also {
                if (it.moveToFirst()) {
                    return it
                }
                it.close()
            }
        }

        return null
    }

    /**
     * Get Distributors
     *
     *
     *
     *
     * @return AccountItem list
     */
    @SuppressLint("Recycle")
    fun getDistributors(): ArrayList<AccountItem> {
        // Returns every row of VSearchAccounts flagged isDistributor = 1, with no ordering
        // applied.
        val list: ArrayList<AccountItem> = arrayListOf()

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cursor =
                    db.rawQuery("SELECT * FROM VSearchAccounts WHERE isDistributor=1", null)

            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor))
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        }

        return list
    }


    /**
     * Get accounts related to a contact
     *
     *
     *
     *
     * @return AccountItem list
     */
    @SuppressLint("Recycle")
    fun getRelatedAccounts(contactGUID: String): ArrayList<AccountItem> {
        // Accounts linked to a contact through ContactsRel as customer or prospect. The WHERE on
        // cr columns drops rows without a match, so the LEFT JOIN acts like an inner join. Rows
        // are sorted by trade or fiscal name according to the user setting.
        val list: ArrayList<AccountItem> = arrayListOf()

        var query = "SELECT va.* FROM VSearchAccounts va " +
                " LEFT JOIN ContactsRel cr ON va.GUID=cr.relatedGUID " +
                " WHERE cr.contactGUID=? AND cr.relatedEntity IN('${ContactRelatedEntity.customer.value}','${ContactRelatedEntity.prospect.value}') "

        query += if (UserSettings.predominatesTradeName()) " ORDER BY va.tradeName " else " ORDER BY va.fiscalName "

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cursor =
                    db.rawQuery(query, arrayOf(contactGUID))

            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor))
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        }

        return list
    }

    /**
     * Get accounts related to a contact, optionally limited to the given entity types
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun getRelatedAccountsCursor(contactGUID: String, entityTypes: Array<String>): Cursor? {
        // When entityTypes is not empty, its values are bound through one placeholder each after
        // the contact GUID. For example ["1","2"] adds IN (?,?) with arguments [contactGUID, "1",
        // "2"]; an empty array applies no type filter.
        var query = "SELECT $allcollumnsVSA FROM VSearchAccounts vs " +
                " LEFT JOIN ContactsRel cr ON _id=cr.relatedGUID " +
                " WHERE cr.contactGUID=? AND cr.relatedEntity IN('${ContactRelatedEntity.customer.value}','${ContactRelatedEntity.prospect.value}') "

        val args: ArrayList<String> = arrayListOf(contactGUID)
        if(entityTypes.isNotEmpty()) {
            query += " AND vs.entityType IN (${entityTypes.joinToString(",") { "?" }}) "
            args.addAll(entityTypes)
        }

        query += if (UserSettings.predominatesTradeName()) " ORDER BY vs.tradeName " else " ORDER BY vs.fiscalName "

        db = AppDelegate.db!!

        if (db.isOpen) {
            val cursor =
                    db.rawQuery(query, args.toTypedArray())

            cursor.also {
                if (it.moveToFirst()) {
                    return it
                }
                it.close()
            }
        }

        return null
    }

    /**
     * Get list of customers without sales
     * @param date
     *
     *
     *
     *
     * @return ArrayList Account Item
     */
    @SuppressLint("Recycle")
    fun getCustomersWithNoSales(
            date: Date,
            searchText: String = "",
            repGUID: String? = null
    ): ArrayList<AccountItem> {
        // Finds customers with no report on or after the start of the given day. The LEFT JOIN on
        // VReports plus vr.customerGUID IS NULL keeps only accounts without a matching report.
        // entityType 1, which getValues maps to customer, various 0 and non-OTC rows are required.
        val list: ArrayList<AccountItem> = arrayListOf()
        val args: ArrayList<String> = arrayListOf()
        var query =
                "SELECT va.* FROM VSearchAccounts va " +
                        " LEFT JOIN VReports vr ON va.GUID = vr.customerGUID AND vr.date >= '${dateToString(dateAtStartOfDay(date))}' "

        query += " WHERE vr.customerGUID IS NULL AND va.entityType = 1 AND va.various = 0 AND va.isLocalOTC = 0 "

        // With a rep GUID, only accounts that rep is linked to in CustomersReps are kept, and the
        // GUID is bound as the only argument.
        repGUID?.let {
            query += " AND EXISTS(SELECT * FROM CustomersReps AS cr WHERE va.GUID=cr.customerGUID AND cr.userGUID=?) "
            args.add(it)
        }

        // Both "" and "*" mean no text filter. Otherwise code, fiscal name and trade name are
        // matched with the accent-insensitive GLOB built by DBUtils.
        if (searchText != "*" && searchText != "") {
            var normalizedSearch = DBUtils.normalizeAccents(searchText)
            query += " AND (${DBUtils.noAccentGLOB("va.code", normalizedSearch)} OR ${
                DBUtils.noAccentGLOB("va.fiscalName", normalizedSearch)
            } OR ${
                DBUtils.noAccentGLOB("va.tradeName", normalizedSearch)
            })"
        }

        query += " ORDER BY ${if (UserSettings.predominatesTradeName()) " va.tradeName, " else " va.fiscalName, "} "
        query += " va.code "

        db = AppDelegate.db!!
        if (db.isOpen) {
            var cursor = db.rawQuery(query, args.toTypedArray())
            cursor.also {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        list.add(getValuesForAccountItem(cursor))
                        it.moveToNext()
                    }
                }
                it.close()
            }
        }
        return list
    }

    /**
     * Get list of customers without sales
     * @param date
     *
     *
     *
     *
     * @return Cursor
     */
    @SuppressLint("Recycle")
    fun getCustomersWithNoSalesCursor(
            date: Date,
            searchText: String = "",
            repGUID: String? = null
    ): Cursor? {
        // Cursor form of getCustomersWithNoSales with the same anti-join, rep filter and text
        // filter. It returns null when empty; otherwise the caller must close the cursor.
        val args: ArrayList<String> = arrayListOf()

        var query =
                "SELECT $allcollumnsVSA FROM VSearchAccounts vs " +
                        " LEFT JOIN VReports vr ON vs.GUID = vr.customerGUID AND vr.date >= '${
                            dateToString(
                                    dateAtStartOfDay(
                                            date
                                    )
                            )
                        }' "

        query += " WHERE vr.customerGUID IS NULL AND vs.entityType = 1 AND vs.various = 0 AND vs.isLocalOTC = 0 "

        repGUID?.let {
            query += " AND EXISTS(SELECT * FROM CustomersReps AS cr WHERE vs.GUID=cr.customerGUID AND cr.userGUID=?) "
            args.add(it)
        }
        if (searchText != "*" && searchText != "") {
            var normalizedSearch = DBUtils.normalizeAccents(searchText)
            query += " AND (${DBUtils.noAccentGLOB("vs.code", normalizedSearch)} OR ${
                DBUtils.noAccentGLOB(
                        "vs.fiscalName",
                        normalizedSearch
                )
            } OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearch)})"
        }

        query += " ORDER BY ${if (UserSettings.predominatesTradeName()) " vs.tradeName, " else " vs.fiscalName, "} "
        query += " vs.code "

        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(query, args.toTypedArray())
            cursor.also {
                if (it.moveToFirst()) {
                    return it
                }
                it.close()
            }
        }

        return null
    }

    /**
     * Get customer telephones
     * @param GUID
     *
     *
     *
     *
     * @return ArrayList String
     */
    fun getTelephones(GUID: String): ArrayList<String> {
        // Collects tel1, tel2 and tel3 in that order, skipping values the getString extension
        // returns as null. The list is empty when the account is missing or the database is
        // closed.
        var telephones: ArrayList<String> = arrayListOf()
        db = AppDelegate.db!!

        if (db.isOpen) {
            val cursor: Cursor =
                    db.rawQuery("SELECT tel1, tel2, tel3 FROM Customers WHERE customerGUID = ?", arrayOf(GUID))
            cursor.also {
                if (it.moveToFirst()) {
                    cursor.getString("tel1")?.let {
                        telephones.add(it)
                    }
                    cursor.getString("tel2")?.let {
                        telephones.add(it)
                    }
                    cursor.getString("tel3")?.let {
                        telephones.add(it)
                    }
                }
                cursor.close()
            }
        }
        return telephones
    }

    /**
     * Maps a Customers row into a full Account. Each field is set only when the extension getter
     * returns non-null, so missing columns and NULL values leave the Account's defaults in place.
     * isForView true reads the GUID from _id instead of customerGUID.
     */
    @SuppressLint("Range")
    fun getValues(register: Cursor, isForView: Boolean = false): Account {
        val account = Account()

        // MARK: Main
        register.getString( if(isForView) "_id" else "customerGUID" )?.let {
            account.GUID = it
        }

        register.getString("code")?.let {
            account.code = it
        }

        register.getString("fiscalName")?.let {
            account.fiscalName = it
        }

        register.getString("commercialName")?.let {
            account.commercialName = it
        }

        register.getString("description")?.let {
            account.description = it
        }

        register.getString("vat")?.let {
            account.vat = it
        }

        // MARK: Address
        register.getString("address")?.let {
            account.address = it
        }

        register.getString("address2")?.let {
            account.address2 = it
        }

        register.getString("city")?.let {
            account.city = it
        }

        register.getString("zip")?.let {
            account.zip = it
        }

        register.getString("country")?.let {
            account.country = it
        }

        register.getString("countryCode")?.let {
            account.countryCode = it
        }

        register.getString("state")?.let {
            account.region = it
        }

        register.getString("stateCode")?.let {
            account.regionCode = it
        }

        // MARK: Contact info
        register.getString("tel1")?.let {
            account.tel1 = it
        }

        register.getString("tel2")?.let {
            account.tel2 = it
        }

        register.getString("tel3")?.let {
            account.tel3 = it
        }

        register.getString("fax")?.let {
            account.fax = it
        }

        register.getString("email")?.let {
            account.email = it
        }

        register.getString("email2")?.let {
            account.email2 = it
        }

        register.getString("email3")?.let {
            account.email3 = it
        }

        // MARK: Geolocation
        register.getDouble("latitude")?.let {
            account.latitude = it
        }

        register.getDouble("longitude")?.let {
            account.longitude = it
        }

        // MARK: Config
        register.getInt("status")?.let {
            account.status = it
        }

        register.getString("paymentMethodCode")?.let {
            account.paymentMethodCode = it
        }

        register.getDouble("dtoesp")?.let {
            account.discount = it
        }

        register.getString("priceListCode")?.let {
            account.priceListCode = it
        }

        register.getString("language")?.let {
            account.language = it
        }

        // MARK: Entity
        register.getInt("entityType")?.let {
            // Only 1 maps to customer; any other integer, for example 0 or 2, becomes prospect.
            account.entityType = if (it == 1) AccountType.customer else AccountType.prospect
        }

        register.getDouble("risk")?.let {
            account.risk = it
        }

        register.getInt("hasEqualizationTax")?.let {
            account.hasEqualizationTax = it
        }

        register.getInt("isTaxExclude")?.let {
            account.isTaxExclude = it
        }

        register.getString("groupingCode")?.let {
            account.groupingCode = it
        }

        register.getString("activityCode")?.let {
            account.activityCode = it
        }

        register.getString("iban")?.let {
            account.iban = it
        }

        register.getString("swift")?.let {
            account.swift = it
        }

        register.getDouble("cashDiscount")?.let {
            account.cashDiscount = it
        }

        register.getInt("localFlag")?.let {
            // The stored integer is turned back into the LocalFlag enum that the write methods
            // stored through intValue.
            account.localFlag = LocalFlag.getValue(it)
        }

        // MARK: Alvedor
        register.getInt("various")?.let {
            account.krVarious = it
        }

        register.getString("customerCategory")?.let {
            account.categoryCode = it
        }

        register.getInt("isDistributor")?.let {
            account.isDistributor = it
        }

        register.getString("distributorCode")?.let {
            account.distributorCode = it
        }

        register.getString("addressBillingCode")?.let {
            account.addressBillingCode = it
        }

        register.getString("addressShippingCode")?.let {
            account.addressShippingCode = it
        }

        register.getString("managementAccountCode")?.let {
            account.managementAccountCode = it
        }

        register.getString("managementAccountGUID")?.let {
            account.managementAccountGUID = it
        }

        register.getString("billingAccountCode")?.let {
            account.billingAccountCode = it
        }

        register.getString("billingAccountGUID")?.let {
            account.billingAccountGUID = it
        }

        // Dates are parsed with the RFC3339 layout, matching what dateToString writes in this
        // object. A stored string in another shape would come back from the getDate extension
        // unparsed.
        register.getDate("dateLastOpened", DateFormat.RFC3339Format)?.let {
            account.dateLastOpened = it
        }

        // MARK: Other
        register.getString("zone")?.let {
            account.zone = it
        }

        register.getInt("allowMarketing")?.let {
            account.allowMarketing = it
        }

        register.getString("costCenterCode")?.let {
            account.costCenterCode = it
        }

        register.getInt("aplicarKrTasa1")?.let {
            account.aplicarKrTasa1 = it
        }

        register.getInt("aplicarKrTasa2")?.let {
            account.aplicarKrTasa2 = it
        }


        // MARK: Timeline
        register.getDate("created", DateFormat.RFC3339Format )?.let {
            account.created = it
        }

        register.getDate( "updated", DateFormat.RFC3339Format )?.let {
            account.updated = it
        }

        register.getString("createdByGUID")?.let {
            account.createdByGUID = it
        }

        register.getString("updatedByGUID")?.let {
            account.updatedByGUID = it
        }

        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            account.dateModified = it
        }

        // MARK: Extra info
        account.socialInfo = ContactItemRepository.get(account.GUID, ContactItemType.Social.value)
        account.complementaryMedia =
                MediaRepository.findMediaForItem("", Entity.account, account.GUID, 1)

        return account
    }

    @SuppressLint("Range")
    private fun getValuesForVSearchAccountAddresses(register: Cursor): Account {
        val entity = Account()
        register.getString("GUID")?.let {
            entity.GUID = it
        }

        register.getString("fiscalName")?.let {
            entity.fiscalName = it
        }

        register.getString("commercialName")?.let {
            entity.commercialName = it
        }

        register.getInt("entityType")?.let {
            entity.entityType = if (it == 1) AccountType.customer else AccountType.prospect
        }

        register.getString("description")?.let {
            entity.description = it
        }

        register.getString("address")?.let {
            entity.address = it
        }

        register.getString("address2")?.let {
            entity.address2 = it
        }

        register.getString("city")?.let {
            entity.city = it
        }

        register.getString("zip")?.let {
            entity.zip = it
        }

        register.getString("country")?.let {
            entity.country = it
        }

        register.getString("state")?.let {
            entity.region = it
        }

        register.getString("tel1")?.let {
            entity.tel1 = it
        }

        register.getString("tel2")?.let {
            entity.tel2 = it
        }

        register.getString("email")?.let {
            entity.email = it
        }

        register.getDouble("latitude")?.let {
            entity.latitude = it
        }

        register.getDouble("longitude")?.let {
            entity.longitude = it
        }

        return entity
    }

    /**
     * Maps a search-view row into an AccountItem: fiscalName becomes the title and tradeName the
     * subtitle. isForView selects the _id alias used by allcollumnsVSA in place of the GUID
     * column.
     */
    @SuppressLint("Range")
    fun getValuesForAccountItem(register: Cursor, isForView: Boolean = false): AccountItem {
        val accountItem = AccountItem()

        // MARK: Main
        register.getString(if (isForView) "_id" else "GUID")?.let {
            accountItem.GUID = it
        }

        register.getString("fiscalName")?.let {
            accountItem.title = it
        }

        register.getString("tradeName")?.let {
            accountItem.subtitle = it
        }

        register.getString("code")?.let {
            accountItem.code = it
        }

        // MARK: Address
        register.getString("city")?.let {
            accountItem.city = it
        }

        register.getString("country")?.let {
            accountItem.country = it
        }

        register.getString("countryCode")?.let {
            accountItem.countryCode = it
        }

        register.getString("state")?.let {
            accountItem.region = it
        }

        register.getString("stateCode")?.let {
            accountItem.regionCode = it
        }

        // MARK: Contact Info
        register.getString("tel1")?.let {
            accountItem.telephone = it
        }

        register.getString("tel2")?.let {
            accountItem.telephone2 = it
        }

        register.getString("fax")?.let {
            accountItem.fax = it
        }

        register.getString("email")?.let {
            accountItem.email = it
        }

        register.getString("email2")?.let {
            accountItem.email2 = it
        }

        // MARK: Alvedor
        register.getInt("isDistributor")?.let {
            accountItem.isDistributor = it
        }

        register.getString("distributorCode")?.let {
            accountItem.distributorCode = it
        }

        // MARK: Entity
        register.getInt("entityType")?.let {
            accountItem.type = if (it == 1) AccountType.customer else AccountType.prospect
        }

        register.getInt("various")?.let {
            // Only various = 1 marks the item as various; 0 or any other value does not.
            accountItem.isVarious = it == 1
        }

        register.getInt("status")?.let {
            // Only status 0 counts as blocked, so the status 1 that addOTC writes, or any other
            // non-zero value, leaves the account unblocked.
            accountItem.isBlocked = it == 0
        }

        register.getDate("dateLastOpened", DateFormat.RFC3339Format)?.let {
            accountItem.dateLastOpened = it
        }

        // MARK: Timeline
        register.getDate("created", DateFormat.RFC3339Format)?.let {
            accountItem.created = it
        }

        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            accountItem.updated = it
        }

        register.getString("createdByGUID")?.let {
            accountItem.createdByGUID = it
        }

        register.getString("updatedByGUID")?.let {
            accountItem.updatedByGUID = it
        }
        return accountItem
    }

    /**
     * get text with customer billing info
     *
     *
     * @return String
     */
    fun getCustomerBillingInfo(account: Account, lineBreak: String, address: Address): String {
        // Builds a text block with one field group per line, using lineBreak as the separator or
        // "\n" when it is empty. The VAT line is left out when vat is empty. Every line, the last
        // included, ends with the separator, so with "<br>" the result ends in "<br>".
        val separatorText = if (lineBreak.isNotEmpty()) lineBreak else "\n"
        var customerText: String =
                if (account.vat
                                .isNotEmpty()
                ) account.vat + separatorText else ""
        customerText += account.fiscalName + separatorText
        customerText += account.commercialName + separatorText
        // The address pairs come from the given Address, not from the account's own columns, so a
        // shipping or billing address can be printed under the account's names.
        customerText += separateTextBy(address.address, address.address2, "") + separatorText
        customerText += separateTextBy(address.zip, address.city, "-") + separatorText
        customerText +=
                separateTextBy(address.region, address.country, "-") + separatorText
        customerText += separateTextBy(address.tel1, address.email, "-") + separatorText
        return customerText
    }

    /**
     * Maps a PackHours row into a PackHour for getHoursPack and findPackHoursBy, reading the
     * validity dates in the RFC3339 layout.
     */
    @SuppressLint("Range")
    private fun getValuesForPackHours(register: Cursor): PackHour {
        val packHour = PackHour()
        register.getString("GUID")?.let {
            packHour.GUID = it
        }

        register.getString("code")?.let {
            packHour.code = it
        }

        register.getString("customerGUID")?.let {
            packHour.customerGUID = it
        }

        register.getInt("hours")?.let {
            packHour.hours = it
        }

        register.getInt("hoursDone")?.let {
            packHour.hoursDone = it
        }

        register.getInt("hoursRealDone")?.let {
            packHour.hoursRealDone = it
        }

        register.getInt("multiplier")?.let {
            packHour.multiplier = it
        }

        register.getString("subject")?.let {
            packHour.subject = it
        }

        register.getDate("validityStart", DateFormat.RFC3339Format)?.let {
            packHour.validityStart = it
        }

        register.getDate("validityEnd", DateFormat.RFC3339Format)?.let {
            packHour.validityEnd = it
        }

        register.getInt("closed")?.let {
            // Only 1 means closed; 0, which getHoursPack selects on, and any other value give
            // false.
            packHour.closed = it == 1
        }

        register.getString("status")?.let {
            packHour.status = it
        }

        register.getString("createdBy")?.let {
            packHour.createdBy = it
        }

        register.getString("updatedBy")?.let {
            packHour.updatedBy = it
        }

        register.getDate("created", DateFormat.RFC3339Format)?.let {
            packHour.created = it
        }

        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            packHour.updated = it
        }

        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            packHour.dateModified = it
        }

        return packHour
    }
}
