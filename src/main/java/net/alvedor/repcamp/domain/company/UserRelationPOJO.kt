/*
 * Maps one user relation from JSON through Gson SerializedName keys. It keeps created_at and
 * updated_at as raw strings and has no dateModified field.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class UserRelationPOJO {

    @SerializedName("_id")
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("name")
    var name: String = ""

    /**
     * When the key is missing, this keeps 10000, the same default UserRelation uses.
     */
    @SerializedName("sort_order")
    var sortOrder: Int = 10000

    @SerializedName("num")
    var num: Int = 1

    @SerializedName("section")
    var section: String = ""

    @SerializedName("contract")
    var contract: String = ""

    @SerializedName("created_at")
    var createdAt: String = ""

    @SerializedName("updated_at")
    var updatedAt: String = ""

    @SerializedName("only_reps")
    var onlyReps: Int = 0
}
