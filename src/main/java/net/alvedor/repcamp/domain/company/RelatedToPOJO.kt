/*
 * Gson binding for one related-entity reference, read from the keys entity_id and entity.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class RelatedToPOJO {

    @SerializedName("entity_id")
    var relatedGUID = ""

    @SerializedName("entity")
    var relatedEntity = "" // Entity strings in mongo
}
