/*
 * Gson target for a category read from JSON; keys missing from the payload keep the empty or zero
 * defaults set here.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CategoryPOJO {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("_id")
    var categoryGUID: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("path")
    var path: String = ""

    @SerializedName("parent")
    var parent: String = ""

    /**
     * Sort order and level arrive as text, not numbers.
     */
    @SerializedName("sort_order")
    var sortOrder: String = ""

    @SerializedName("level")
    var level: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""
}
