/*
 * Gson mapping of a user-to-rep relation, keeping "assigned_at" as the raw string.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class RepRelationPOJO{
    @SerializedName("user") var userGUID = ""
    @SerializedName("assigned_at") var assignedAt = ""
    @SerializedName("name") var name = ""
    @SerializedName("relation") var relation = ""
}
