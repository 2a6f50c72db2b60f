/*
 * Gson target for a comment as it arrives in JSON, keeping origin, author entity and dates as raw
 * text and the portal flag as a number, unlike the typed Comment.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CommentPOJO {
    /**
     * Accepts either "_id" or "id" as the key.
     */
    @SerializedName(value = "_id", alternate = ["id"])
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("origin")
    var origin: String = ""

    /**
     * Nullable, unlike every other field here.
     */
    @SerializedName("author_entity")
    var authorEntity: String? = ""

    @SerializedName("author_entity_id")
    var authorGUID: String = ""

    @SerializedName("author_label")
    var authorName: String = ""

    @SerializedName("comment")
    var comment: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""

    @SerializedName("visible_in_portal")
    var isVisibleInPortal: Int = 0
}
