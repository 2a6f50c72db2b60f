/*
 * Holds one rep's profile, hierarchy links, dates, status and products as mutable fields, and maps
 * a subset of them to and from a Gson JsonObject. The JSON constructor and toJSON use the same
 * keys, so GUID, codes, names and email survive a round trip while every other field keeps its
 * default.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import java.util.Date
import net.alvedor.repcamp.utils.extensions.separateTextBy

class Rep{
    var GUID = ""
    var code = ""
    var repCode = ""
    var alias = ""
    var userUriImage = ""
    var firstName = ""
    var lastName = ""
    var email = ""
    var parent = ""
    var isRep = 0
    var isSubordinate = 0
    var defaultProductGUID = ""
    var childrens = arrayListOf<Rep>()
    /**
     * No constructor sets the lateinit dates, so reading one before assigning it throws.
     */
    lateinit var created: Date
    var assigned: Date? = null
    lateinit var updated: Date
    lateinit var dateModified: Date
    var relation = ""
    var status = RepStatus.bloqued
    var products = arrayListOf<Product>()
    var defaultProduct: Product? = null

    constructor()
    constructor(name: String, lastName: String){
        firstName = name
        this.lastName = lastName
    }
    constructor(name: String) {
        firstName = name
    }

    fun getName() = separateTextBy(this.firstName, this.lastName, " ")

    constructor(json: JsonObject) {
        // When both "id" and "_id" are present, "_id" wins because it is read second; a key
        // holding JSON null makes asString throw.
        this.GUID = if (json.has("id")) json.get("id").asString else ""
        if (json.has("_id")) this.GUID = json.get("_id").asString
        this.code = if (json.has("code")) json.get("code").asString else ""
        this.repCode = if (json.has("rep_code")) json.get("rep_code").asString else ""
        this.firstName = if (json.has("firstname")) json.get("firstname").asString else ""
        this.lastName = if (json.has("lastname")) json.get("lastname").asString else ""
        this.email = if (json.has("email")) json.get("email").asString else ""

    }
    fun toJSON(): JsonObject{
        val json = JsonObject()
        // GUID is written under both "id" and "_id", so the JSON constructor restores it from
        // either key.
        json.addProperty("id", this.GUID)
        json.addProperty("_id", this.GUID)
        json.addProperty("code", this.code)
        json.addProperty("rep_code", this.repCode)
        json.addProperty("firstname", this.firstName)
        json.addProperty("lastname", this.lastName)
        json.addProperty("email", this.email)

        return json
    }




}
