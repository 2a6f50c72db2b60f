/*
 * Models a price list header (identifier, code, description, type, validity dates, flags, revision
 * and timestamps) and converts it to and from a Gson JsonObject. The JSON constructor reads each
 * snake_case key only when present and falls back to empty strings, zero or the current time.
 * toJSON writes the same keys back, with dates formatted by dateToString.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import java.util.Date

class PriceList {
    var GUID : String = ""
    var code : String = ""
    var description: String = ""
    var type: PriceListType = PriceListType.none
    /**
     * These lateinit dates are assigned only by the JSON constructor, and toJSON reads startDate,
     * endDate, created and updated, so it needs an instance built from JSON.
     */
    lateinit var startDate: Date
    lateinit var endDate: Date
    var useVarious: Int = 0
    var revision: Int = 0
    var showIt: Int = 0
    lateinit var created: Date
    lateinit var updated: Date
    lateinit var dateModified: Date

    constructor()

    /**
     * type is written as its value but never read by the JSON constructor, so after a round trip
     * it stays none, and dateModified is not written.
     */
    fun toJSON(): JsonObject {
        val json = JsonObject()
        json.addProperty("id", this.GUID)
        json.addProperty("code", this.code)
        json.addProperty("description", this.description)
        json.addProperty("type", this.type.value)
        json.addProperty("start_date", dateToString(this.startDate))
        json.addProperty("end_date", dateToString(this.endDate))
        json.addProperty("use_various", this.useVarious)
        json.addProperty("show_it", this.showIt)
        json.addProperty("revision", this.revision)
        json.addProperty("created_at", dateToString(this.created))
        json.addProperty("updated_at", dateToString(this.updated))
        return json
    }

    constructor(code : String) {
        this.code = code
    }

    constructor(code : String, description : String){
        this.code = code
        this.description = description
    }

    constructor(json: JsonObject) {
        // When both keys exist, "_id" wins because it is checked second.
        this.GUID = if (json.has("id")) json["id"].asString else ""
        if (json.has("_id"))
            this.GUID = json["_id"].asString
        this.code = if (json.has("code")) json["code"].asString else ""
        this.description = if (json.has("description")) json["description"].asString else ""

        // A missing key or a string that stringToDate cannot parse both give the current time.
        this.startDate = if (json.has("start_date")) {
            stringToDate(json["start_date"].asString) ?: Date()
        } else Date()

        this.endDate = if (json.has("end_date")) {
            stringToDate(json["end_date"].asString) ?: Date()
        } else Date()

        this.useVarious = if (json.has("use_various")) json["use_various"].asInt else 0
        this.revision = if (json.has("revision")) json["revision"].asInt else 0

        this.created = if (json.has("created_at")) {
            stringToDate(json["created_at"].asString) ?: Date()
        } else Date();

        this.updated = if (json.has("updated_at")) {
            stringToDate(json["updated_at"].asString) ?: Date()
        } else Date();

        this.showIt = if (json.has("show_it")) json["show_it"].asInt else 0
    }
}
