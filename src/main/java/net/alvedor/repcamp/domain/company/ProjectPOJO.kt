/*
 * Maps a project's JSON keys to properties through Gson, keeping wire types: timestamps stay
 * strings, and flags and the view method stay integers.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class ProjectPOJO {
    @SerializedName("_id") var GUID = ""
    @SerializedName("code") var code = ""
    @SerializedName("name") var name = ""
    @SerializedName("description") var desc = ""
    @SerializedName("created_at") var created = ""
    @SerializedName("updated_at") var updated = ""
    @SerializedName("status") var status = 0
    /**
     * Integer here but Boolean in Project.
     */
    @SerializedName("public") var isPublic: Int = 0
    @SerializedName("serie_code") var serieCode = ""
    @SerializedName("must_have_topic") var isTopicRequired: Int = 0
    @SerializedName("sort_order") var sortOrder: Int = 0
    /**
     * Integer form of the value that Project holds as a TopicViewMethod.
     */
    @SerializedName("view_method_topic") var topicViewMethod: Int = 0
}
