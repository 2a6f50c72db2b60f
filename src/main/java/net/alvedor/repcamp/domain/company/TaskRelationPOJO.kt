/*
 * Gson-mapped pair naming an entity type and its identifier.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class TaskRelationPOJO {

    @SerializedName("entity") var entity = ""
    @SerializedName("entity_id") var entityGUID = ""

}
