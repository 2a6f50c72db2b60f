/*
 * Models a full contact, extending the list item with marketing and lock flags, addresses, social
 * entries, account links and timestamps. It can be built from a list item, copying only identity
 * and name fields, or from a JSON object, reading each key only when present. toJSON turns it back
 * into a request body, either a short form or a full form with nested arrays. created and updated
 * are lateinit, so they must be assigned before the full form is built.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag

class Contact(): ContactListItem() {
    var allowMarketing: Int = 0
    var fax: String = ""
    var lockByAdmin: Int = 0
    var updatedByName: String = ""
    var createdByGUID: String = ""
    var updatedByGUID: String = ""
    var description: String = ""
    var language: String = "en"

    var addresses: ArrayList<Address> = arrayListOf()
    var socialInfo: ArrayList<ContactItem> = arrayListOf()
    var accounts: ArrayList<AccountItem> = arrayListOf()
    var accountRelations: ArrayList<ContactsRel> = arrayListOf()

    var imageUri: String = ""
    lateinit var dateModified: Date

    lateinit var updated: Date
    lateinit var created: Date

    var localFlag: LocalFlag = LocalFlag.synchronized

    /**
     * Derived from the inherited status: blocked exactly when status equals 0.
     */
    val isBlocked: Boolean
        get() = status == 0

    /**
     * Copies only GUID, code, title and names; every other field keeps its default and the
     * lateinit dates stay unset.
     */
    constructor(listItem: ContactListItem): this() {
        GUID = listItem.GUID
        code = listItem.code
        title = listItem.title
        firstName = listItem.firstName
        lastName = listItem.lastName
    }

    /**
     * Each key is optional and a missing one leaves an empty string; title, status, language,
     * addresses and the dates are not read here.
     */
    constructor(json: JsonObject): this() {
        GUID = if (json.has("id")) json["id"].asString else ""
        // When both keys are present, "_id" overwrites "id", e.g. {"id":"a","_id":"b"} gives GUID
        // "b".
        if (json.has("_id")) GUID = json["_id"].asString
        code = if (json.has("code")) json["code"].asString else ""
        firstName = if (json.has("firstname")) json["firstname"].asString else ""
        lastName = if (json.has("lastname")) json["lastname"].asString else ""
        description = if (json.has("description")) json["description"].asString else ""
        email1 = if (json.has("email")) json["email"].asString else ""
        email2 = if (json.has("email_2")) json["email_2"].asString else ""
        email3 = if (json.has("email_3")) json["email_3"].asString else ""

        tel1 = if (json.has("telephone")) json["telephone"].asString else ""
        tel2 = if (json.has("telephone_2")) json["telephone_2"].asString else ""
        tel3 = if (json.has("telephone_3")) json["telephone_3"].asString else ""
        fax = if (json.has("fax")) json["fax"].asString else ""
    }

    /**
     * With prepareForDeleteOnly, the body holds only identity, name, description, email, telephone
     * and fax; otherwise it also carries title, status, language, flags, dates, social networks,
     * addresses, reps and relations. The reps are passed in by the caller rather than taken from
     * the contact.
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false, reps: ArrayList<Rep> = arrayListOf()): JsonObject {
        val obj = JsonObject()
        // id is written in both forms.
        obj.addProperty("id", GUID)
        when {
            prepareForDeleteOnly -> {
                obj.addProperty("code", code)
                obj.addProperty("firstname", firstName)
                obj.addProperty("lastname", lastName)
                obj.addProperty("description", description)
                obj.addProperty("email", email1)
                obj.addProperty("email_2", email2)
                obj.addProperty("email_3", email3)
                obj.addProperty("telephone", tel1)
                obj.addProperty("telephone_2", tel2)
                obj.addProperty("telephone_3", tel3)
                obj.addProperty("fax", fax)
            }
            !prepareForDeleteOnly -> {
                obj.addProperty("code", code)
                obj.addProperty("title", title)
                obj.addProperty("firstname", firstName)
                obj.addProperty("lastname", lastName)
                obj.addProperty("description", description)
                obj.addProperty("status", status)
                obj.addProperty("language", language)
                obj.addProperty("allow_marketing", allowMarketing)
                obj.addProperty("lock_by_admin", lockByAdmin)
                obj.addProperty("updated_by_name", updatedByName)
                // Reading these lateinit dates throws if either was never assigned, as after the
                // list-item constructor.
                obj.addProperty("created_at", created.dateToString())
                obj.addProperty("updated_at", updated.dateToString())

                obj.addProperty("email", email1)
                obj.addProperty("email_2", email2)
                obj.addProperty("email_3", email3)
                obj.addProperty("telephone", tel1)
                obj.addProperty("telephone_2", tel2)
                obj.addProperty("telephone_3", tel3)
                obj.addProperty("fax", fax)

                // Social entries become one object keyed by type; a repeated type keeps the last
                // value, because addProperty replaces an existing key.
                val networks = JsonObject()
                socialInfo.forEach {
                    networks.addProperty(it.type, it.value)
                }
                obj.add("social_network", networks)

                val jArrayAddr = JsonArray()
                addresses.forEach {
                    jArrayAddr.add(it.toJSON())
                }
                obj.add("addresses", jArrayAddr)

                // Each rep becomes an object with its GUID as user, plus assigned_at only when the
                // rep has an assignment date.
                val arrRep = JsonArray()
                reps.forEach {
                    val jRep = JsonObject()
                    jRep.addProperty("user", it.GUID)
                    it.assigned?.let {assigned ->
                        jRep.addProperty("assigned_at", assigned.dateToString())
                    }
                    arrRep.add(jRep)
                }
                obj.add("reps", arrRep)

                val array = JsonArray()
                // Each relation serializes itself through its own toJSON.
                accountRelations.forEach {
                    array.add(it.toJSON())
                }
                obj.add("relations", array)
            }
        }
        return obj
    }
}
