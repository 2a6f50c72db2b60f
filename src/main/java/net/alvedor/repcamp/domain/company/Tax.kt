/*
 * Holds a tax code with its rate and equalization tax. It reads the fields from a Gson object and
 * writes them back under the same keys, apart from the id.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import java.util.Date

class Tax {
    var GUID = ""
    var code = ""
    var description = ""
    var type = ""
    var rate: Double = 0.0
    var equalizationTax: Double = 0.0
    var isDocHeader: Int = 0

    lateinit var dateModified: Date

    constructor() {}

    /**
     * Each absent key keeps its default. A key that is present with a JSON null value passes the
     * has check, and then Gson's asString or asDouble throws.
     */
    constructor(json: JsonObject) {
        GUID = if(json.has("id")) json["id"].asString else ""
        // "_id" wins when both keys are present, so {"id":"a","_id":"b"} gives GUID "b".
        if(json.has("_id")) {
            GUID = json["_id"].asString
        }
        code = if(json.has("code")) json["code"].asString else ""
        description = if(json.has("description")) json["description"].asString else ""
        rate = if(json.has("rate")) json["rate"].asDouble else 0.0
        equalizationTax = if(json.has("equalization_tax")) json["equalization_tax"].asDouble else 0.0
        type = if(json.has("type")) json["type"].asString else ""
        isDocHeader = if(json.has("is_document_header")) json["is_document_header"].asInt else 0
    }

    /**
     * Only 1 counts as true. Values such as 0 or 2 give false.
     */
    fun isDocumentHeader(): Boolean {
        return isDocHeader == 1
    }

    fun toJSON(): JsonObject {
        val json = JsonObject()
        // Writes the key "id" only, which the JSON constructor also accepts. dateModified is
        // neither read nor written.
        json.addProperty("id", GUID)
        json.addProperty("code", code)
        json.addProperty("description", description)
        json.addProperty("rate", rate)
        json.addProperty("equalization_tax", equalizationTax)
        json.addProperty("type", type)
        json.addProperty("is_document_header", isDocHeader)

        return json
    }
}
