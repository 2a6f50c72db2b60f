/*
 * Links an entity to an account under a relation type. It writes the account GUID, the account
 * code and the relation value to a Gson JsonObject. The keys it uses are the ones
 * RelatedAccountPOJO reads back.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject

class RelatedAccount {

    lateinit var entityType: Entity
    lateinit var relation: AccountMasterType
    var id = -1
    var entityGUID = ""
    var accountGUID = ""
    var accountCode = ""
    var accountName = ""

    constructor()
    constructor(entityType: Entity,entityGUID: String, accountGUID: String, accountCode: String, relation: AccountMasterType) : this() {
        this.entityType = entityType
        this.entityGUID = entityGUID
        this.accountGUID = accountGUID
        this.accountCode = accountCode
        this.relation = relation
    }

    /**
     * Needs relation set, as the full constructor does; after the empty constructor this throws
     * until relation is assigned. Only the account fields and relation are written.
     */
    fun toJSON(): JsonObject {
        val jsonObj = JsonObject()
        jsonObj.addProperty("customer_id", accountGUID)
        jsonObj.addProperty("customer_code", accountCode)
        jsonObj.addProperty("relation", relation.value)
        return jsonObj
    }
}
