/*
 * Models one line of interest (a category, auxiliary or product line) attached to an entity, and
 * serializes it to a Gson JsonObject. The constructors set the owner and line type, and optionally
 * the code and name. toJSON writes only the line data, not the owner.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject

class LineOfInterest() {
    /**
     * The lateinit properties are unset after the no-argument constructor, and reading them before
     * assignment throws.
     */
    lateinit var entityType: Entity

    var estimatedCloseValue = 0.0
    var estimatedQuantityValue = 0.0
    var likelihood = 0.0

    lateinit var lineType: LinesOfInterestType

    var entityGUID = ""

    var code = ""
    var name = ""

    constructor(entityGUID: String, entityType: Entity, lineType: LinesOfInterestType) : this() {
        this.entityGUID = entityGUID
        this.entityType = entityType
        this.lineType = lineType
    }
    constructor(entityGUID: String, entityType: Entity, lineType: LinesOfInterestType, code: String, name: String) : this() {
        this.entityGUID = entityGUID
        this.entityType = entityType
        this.lineType = lineType
        this.code = code
        this.name = name
    }

    /**
     * lineType must be assigned first, because its stringValue becomes the "entity" key.
     * LineOfInterestPOJO reads that key back.
     */
    fun toJSON(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("code", this.code)
        obj.addProperty("entity", this.lineType.stringValue)
        obj.addProperty("name", this.name)
        obj.addProperty("likelihood", this.likelihood)
        obj.addProperty("estimated_value", this.estimatedCloseValue)
        obj.addProperty("estimated_quantity", this.estimatedQuantityValue)

        return obj
    }
}
