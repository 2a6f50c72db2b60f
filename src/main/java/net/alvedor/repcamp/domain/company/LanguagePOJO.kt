/*
 * Gson maps a language JSON record onto these fields, with timestamps kept as raw strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class LanguagePOJO {
    @SerializedName("languageID")               var languageID = 0
    @SerializedName("sortOrder")                var sortOrder = 0
    /**
     * Gson fills GUID from "_id", or from "id" when the payload uses that key instead.
     */
    @SerializedName(value="_id", alternate =["id"])
    var GUID = ""
    @SerializedName("name")                     var name = ""
    @SerializedName("code")                     var code = ""
    @SerializedName("locale")                   var locale = ""
    /**
     * Kept as text; it is not parsed into a Date here.
     */
    @SerializedName("created_at")               var created = ""
    @SerializedName("updated_at")               var updated = ""

}
