/*
 * Stores the addresses of related entities in the SQLite table Addresses and tracks each row's
 * sync state in localFlag. New or edited addresses go in through addOrModAddress. After an upload,
 * updateLocalIDWithServerID swaps the local GUID for the server's GUID. Deletion takes two steps:
 * needsToBeRemovedFromServer flags a row, and removeFlaggedWithGUID deletes it later.
 * findForServerUpload gathers the rows to send, and the find and get methods read rows; all of
 * them map rows through getValues. Every method reloads db from AppDelegate and does nothing when
 * the database is closed.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AddressRelatedEntityConverter
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

object AddressRepository {

    lateinit var db:SQLiteDatabase

    fun addOrModAddress(address: Address) {

        db = AppDelegate?.db!!
        if (db.isOpen){
            val value = ContentValues()
            value.put("addressGUID", address.GUID)
            value.put("relatedGUID", address.relatedGUID)
            value.put("relatedEntity", address.relatedEntity.value)
            value.put("code", address.code)
            value.put("name", address.name)
            value.put("description", address.description)
            value.put("address", address.address)
            value.put("address2", address.address2)
            value.put("city", address.city)
            value.put("zip", address.zip)
            value.put("country", address.country)
            value.put("countryCode", address.countryCode)
            // region and regionCode are stored in the state and stateCode columns, and getValues
            // maps them back, so both places must change together.
            value.put("state", address.region)
            value.put("stateCode", address.regionCode)
            value.put("tel1", address.tel1)
            value.put("tel2", address.tel2)
            value.put("email", address.email)
            value.put("latitude", address.latitude)
            value.put("longitude", address.longitude)
            value.put("billing", address.billing)
            value.put("shipping", address.shipping)
            value.put("visiting", address.visiting)
            // The caller's flag is stored as given, unlike the account sync, which forces
            // synchronized.
            value.put("localFlag", address.localFlag.intValue)
            value.put("dateModified", Date().dateToString())

            // replace overwrites any row that clashes on a unique constraint, so this one call
            // serves as both insert and update.
            db.replace("Addresses", null, value)
        }
    }

    fun updateLocalIDWithServerID(localGUID: String, serverGUID:String, code: String) {

        db = AppDelegate?.db!!
        if (db.isOpen) {
            val value = ContentValues()
            // This rewrites the row's key itself, so anything still holding localGUID will no
            // longer find the row. The row also adopts the server code and is marked synchronized.
            value.put("addressGUID", serverGUID)
            value.put("code", code)
            value.put("localFlag", LocalFlag.synchronized.intValue)

            db.update("Addresses", value, "addressGUID=?", arrayOf(localGUID))
        }
    }

    /**
     * Matches on addressGUID alone, unlike findByGUID, which also requires the owning entity.
     * Returns the first row, or null.
     */
    fun find(addressGUID:String): Address? {
        db = AppDelegate?.db!!
        if (db.isOpen) {
            val qry = "SELECT * FROM Addresses WHERE addressGUID=?"
            val register = db.rawQuery(qry, arrayOf(addressGUID))
            if (register.moveToFirst()) {
                val item = getValues(register)
                register.close()
                return item
            }
            register.close()
        }
        return null
    }

    /**
     * All three values must match, so an address GUID under a different owner or entity returns
     * null.
     */
    fun findByGUID(addressGUID:String, relatedGUID: String, relatedEntity: AddressRelatedEntity): Address? {
        db = AppDelegate?.db!!
        if (db.isOpen) {
            val qry = "SELECT * FROM Addresses WHERE addressGUID=? AND relatedGUID=? AND relatedEntity=?"
            val register = db.rawQuery(qry, arrayOf(addressGUID, relatedGUID, relatedEntity.value))
            if (register.moveToFirst()) {
                val item = getValues(register)
                register.close()
                return item
            }
            register.close()
        }
        return null
    }

    fun findByCode(addressCode:String, relatedGUID: String, relatedEntity: AddressRelatedEntity): Address? {
        db = AppDelegate?.db!!
        if (db.isOpen) {
            val qry = "SELECT * FROM Addresses WHERE code=? AND relatedGUID=? AND relatedEntity=?"
            val register = db.rawQuery(qry, arrayOf(addressCode, relatedGUID, relatedEntity.value))
            if (register.moveToFirst()) {
                val item = getValues(register)
                register.close()
                return item
            }
            register.close()
        }
        return null
    }

    fun needsToBeRemovedFromServer(GUID: String) {

        db = AppDelegate?.db!!
        if (db.isOpen) {
            val value = ContentValues()
            // Soft delete: the row stays, flagged as removed, until removeFlaggedWithGUID or
            // removeItLocally deletes it.
            value.put("localFlag", LocalFlag.removed.intValue)
            db.update("Addresses", value, "addressGUID=?", arrayOf(GUID))
        }

    }

    fun removeItLocally(GUID: String) {

        db = AppDelegate?.db!!
        if (db.isOpen) {
            // Hard delete of the row whatever its localFlag, with no step on the server.
            db.delete("Addresses", "addressGUID=?", arrayOf(GUID))
        }

    }

    /**
     * Deletes only rows that are both in the list and still flagged as removed; a listed row with
     * any other flag, such as one edited again after being flagged, is kept.
     */
    fun removeFlaggedWithGUID(GUIDS: ArrayList<String>) {

        db = AppDelegate?.db!!
        if (db.isOpen) {
            // Quotes inside each GUID are doubled so they stay inside the SQL string literal
            db.delete("Addresses","addressGUID IN ('${GUIDS.joinToString("','") { it.replace("'", "''") }}') AND localFlag=${LocalFlag.removed.intValue}", null)
        }

    }

    fun findForServerUpload(localFlags: Array<LocalFlag>): ArrayList<Address> {

        val addresses:ArrayList<Address> = arrayListOf()

        // Each flag becomes its int value as a string; for example, flags with intValue 1 and 3
        // give localFlag IN ('1','3').
        val flagValues = ArrayList<String>()
        for (item in localFlags){
            flagValues.add(item.intValue.toString())
        }

        db = AppDelegate?.db!!
        if (db.isOpen) {
            // Only addresses whose relatedEntity is account are picked up for upload; addresses of
            // other entities are never returned here.
            val qry = "SELECT * FROM Addresses WHERE relatedEntity='${AddressRelatedEntity.account.value}' AND localFlag IN ('${flagValues.joinToString("','")}') "
            val register = db.rawQuery(qry, null)
            if (register.moveToFirst()) {
                // Walks every row from the first to past the last; an empty result leaves the list
                // empty.
                while (!register.isAfterLast){
                    val item = getValues(register)
                    addresses.add(item)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return addresses

    }

    /**
     * relatedEntity and type are optional filters. relatedGUID is always required and is the only
     * bound argument; the other values are written into the SQL text.
     */
    fun get(relatedGUID: String, relatedEntity: AddressRelatedEntity? = null, type: AddressType? = null): ArrayList<Address> {

        val addresses:ArrayList<Address> = arrayListOf()

        db = AppDelegate?.db!!
        if (db.isOpen){

            // Keeps only rows whose flag value is at least created's intValue, which drops any
            // flag with a lower number.
            var qry = "SELECT * FROM Addresses WHERE localFlag >= ${LocalFlag.created.intValue} AND relatedGUID=? "

            if(relatedEntity != null){
                qry += " AND relatedEntity='${relatedEntity.value}' "
            }

            if(type != null){
                when(type){
                    AddressType.visiting -> {qry += " AND visiting=1 "}
                    AddressType.shipping -> {qry += " AND shipping=1 "}
                    // payment filters on the billing column. Any other AddressType adds no
                    // condition, so every address of the owner matches.
                    AddressType.payment -> {qry += " AND billing=1 "}
                    else -> {qry += " "}
                }
            }

            // The results are sorted by code; for example, with type shipping the query ends in
            // "AND shipping=1 ORDER BY code".
            qry += "ORDER BY code "

            val register = db.rawQuery(qry, arrayOf(relatedGUID))
            if (register.moveToFirst()){
                while(!register.isAfterLast){
                    val item = getValues(register)
                    addresses.add(item)
                    register.moveToNext()
                }
            }
            register.close()
        }

        return addresses

    }

    // region Helpers
    fun getValues(register: Cursor): Address {

        // Maps the cursor's current row only and neither moves nor closes the cursor; callers step
        // through rows and close the cursor themselves. A null column leaves that field of the
        // Address at its default.
        val item = Address()

        register.getString("addressGUID")?.let {
            item.GUID = it
        }

        register.getString("relatedGUID")?.let {
            item.relatedGUID = it
        }

        register.getString("relatedEntity")?.let {
            // The stored text is turned back into an AddressRelatedEntity by the converter, the
            // reverse of relatedEntity.value on write.
            item.relatedEntity = AddressRelatedEntityConverter.getAddressRelated(it)
        }

        register.getString("code")?.let {
            item.code = it
        }

        register.getString("name")?.let {
            item.name = it
        }

        register.getString("description")?.let {
            item.description = it
        }

        register.getString("address")?.let {
            item.address = it
        }

        register.getString("address2")?.let {
            item.address2 = it
        }

        register.getString("city")?.let {
            item.city = it
        }

        register.getString("zip")?.let {
            item.zip = it
        }

        register.getString("country")?.let {
            item.country = it
        }

        register.getString("countryCode")?.let {
            item.countryCode = it
        }

        register.getString("state")?.let {
            item.region = it
        }

        register.getString("stateCode")?.let {
            item.regionCode = it
        }

        register.getString("tel1")?.let {
            item.tel1 = it
        }

        register.getString("tel2")?.let {
            item.tel2 = it
        }

        register.getString("email")?.let {
            item.email = it
        }

        register.getDouble("latitude")?.let {
            item.latitude = it
        }

        register.getDouble("longitude")?.let {
            item.longitude = it
        }

        // billing, shipping and visiting stay ints as stored, and get matches them against 1.
        register.getInt("billing")?.let {
            item.billing = it
        }

        register.getInt("shipping")?.let {
            item.shipping = it
        }

        register.getInt("visiting")?.let {
            item.visiting = it
        }

        register.getInt("localFlag")?.let {
            item.localFlag = LocalFlag.getValue(it)
        }

        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            item.dateModified = it
        }

        return item
    }
    // endregion

}
