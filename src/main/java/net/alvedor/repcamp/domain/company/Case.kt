/*
 * Models a customer-service case and turns it into a Gson JsonObject. The name getters prefer the
 * linked account's fiscal and trade names and fall back to the flat accountName. They pass those
 * names to GeneralUtils together with the user's trade-name preference to get a main, secondary or
 * combined name. toJSON writes the flat GUID fields instead of the nested account, contact and
 * reporter objects, so those GUIDs must be filled for the payload to point at the right records.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized

class Case {
    var account: Account? = null
    var address: Address? = null
    var billable: Int = 0
    var closed: Boolean = false
    var contact: Contact? = null
    lateinit var created: Date
    var createdAtUser: Date? = null
    var createdBy: Rep? = null
    var dueDate: Date? = null
    var estimatedTime: Int? = null
    var flag: Int = 0
    var krMaintenanceContractCode: String? = null
    var readByContact: Int = 0
    var readByUser: Int = 0
    var reporter: Contact? = null
    var resolution: Aux? = null
    var resolutionDate: Date? = null
    var status: Aux? = null
    var topic: Aux? = null
    var topicSortOrder: Int = 0
    var type: Aux? = null
    var typeSortOrder: Int = 0
    lateinit var updated: Date
    var updatedAtUser: Date? = null
    var updatedBy: Rep? = null

    /**
     * Sent as id, and the only field a delete-only payload carries.
     */
    var GUID = ""
    var code = ""
    var projectCode = ""
    var priority: CustServicePriority = CustServicePriority.major
    var typeName = ""
    var topicName = ""
    var subject = ""
    var desc = ""
    var resolutionDescription = ""

    /**
     * These flat ids and names are what toJSON sends as customer_id, contact_id and reporter_id.
     * They are kept apart from the account, contact and reporter objects above.
     */
    var accountGUID = ""
    var accountName = ""
    var contactGUID = ""
    var contactName = ""
    var reporterGUID = ""
    var reporterName = ""

    var relatedTo: Array<RelatedTo> = emptyArray()
    var reps: Array<Rep> = emptyArray()
    var watchers: Array<Rep> = emptyArray()
    var comments: Array<Comment> = emptyArray()
    var links: Array<Link> = emptyArray()

    var createdByGUID = ""
    var updatedByGUID = ""
    var ownerGUID = ""

    var relatedAccounts = ArrayList<RelatedAccount>()

    var localFlag = LocalFlag.synchronized

    /**
     * Returns account.fiscalName when both account and fiscalName are non-null, otherwise
     * accountName. Either result is capitalized.
     */
    fun getAccountFiscalName(): String {
        return this.account?.fiscalName?.capitalized() ?: accountName.capitalized()
    }

    /**
     * Returns an empty string, never null, when there is no account or no commercial name.
     */
    fun getAccountTradeName(): String {
        return this.account?.commercialName?.capitalized() ?: ""
    }

    /**
     * UserSettings.predominatesTradeName() decides whether the trade name or the fiscal name is
     * treated as the main one.
     */
    fun getMainName(): String {
        return GeneralUtils.getMainName(this.getAccountFiscalName(), this.getAccountTradeName(), UserSettings.predominatesTradeName())
    }

    fun getSecondaryName(): String {
        return GeneralUtils.getSecondaryName(this.getAccountFiscalName(), this.getAccountTradeName(), UserSettings.predominatesTradeName())
    }

    fun getCompleteNameInOrder(separator: String = " | "): String {
        return GeneralUtils.getCompleteNameInOrder(this.getAccountFiscalName(), this.getAccountTradeName(), UserSettings.predominatesTradeName(), separator)
    }

    /**
     * Builds the payload field by field. Nested lookups such as type?.code, status?.code and
     * dueDate go through safe calls, so those parts can be null.
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false, reps: ArrayList<Rep> = ArrayList<Rep>()): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", this.GUID)
        // This returns before created and updated are read, so a delete payload can be built even
        // when those lateinit dates were never set.
        if (prepareForDeleteOnly) return jsonObject
        jsonObject.addProperty("code", this.code)

        jsonObject.addProperty("subject", this.subject)
        jsonObject.addProperty("description", this.desc)

        // When code is null, Gson's addProperty stores JSON null, so the key is still present.
        jsonObject.addProperty("type", this.type?.code)
        jsonObject.addProperty("type_sort_order", this.typeSortOrder)
        jsonObject.addProperty("type_name", this.typeName)
        jsonObject.addProperty("topic", this.topic?.code)
        jsonObject.addProperty("topic_sort_order", this.topicSortOrder)
        jsonObject.addProperty("topic_name", this.topicName)

        jsonObject.addProperty("status", this.status?.code)
        jsonObject.addProperty("resolution_date", this.resolutionDate?.let{ it.dateToString() })
        jsonObject.addProperty("resolution_type", this.resolution?.code)
        jsonObject.addProperty("resolution_description", this.resolutionDescription)

        // closed is sent as 1 or 0, not as a JSON boolean.
        jsonObject.addProperty("closed", if (this.closed) 1 else 0)

        jsonObject.addProperty("customer_id", this.accountGUID)
        jsonObject.addProperty("contact_id", this.contactGUID)
        jsonObject.addProperty("reporter_id", this.reporterGUID)

        jsonObject.addProperty("created_by", this.createdByGUID)
        // Reading created or updated throws UninitializedPropertyAccessException if either was
        // never assigned.
        jsonObject.addProperty("created_at", this.created.dateToString())
        jsonObject.addProperty("updated_by", this.updatedByGUID)
        jsonObject.addProperty("updated_at", this.updated.dateToString())

        val place = this.address
        // With no address, the address key is left out entirely, unlike the null-valued keys
        // above.
        if (place != null) {
            jsonObject.add("address", place.toJSON())
        }

        // Each rep becomes an object with user, relation and, only when assigned is set,
        // assigned_at. For example, a rep with no assigned date yields just user and relation. An
        // empty reps array gives [].
        val repsForCase = JsonArray()
        for (rep in this.reps) {
            val repObject = JsonObject()
            repObject.addProperty("user", rep.GUID)
            repObject.addProperty("relation", rep.relation)
            rep.assigned?.let {
                repObject.addProperty("assigned_at", it.dateToString())
            }
            repsForCase.add(repObject)
        }
        jsonObject.add("reps", repsForCase)

        // Watchers are written in the same per-person shape as reps.
        val watchersForCase = JsonArray()
        for (rep in this.watchers) {
            val repObject = JsonObject()
            repObject.addProperty("user", rep.GUID)
            repObject.addProperty("relation", rep.relation)
            rep.assigned?.let {
                repObject.addProperty("assigned_at", it.dateToString())
            }
            watchersForCase.add(repObject)
        }
        jsonObject.add("watchers", watchersForCase)

        jsonObject.addProperty("flag", this.flag)
        jsonObject.addProperty("project_code", this.projectCode)
        // Priority is sent as its string value. It defaults to major when never changed.
        jsonObject.addProperty("priority", this.priority.value)
        jsonObject.addProperty("due_date", this.dueDate?.let{ it.dateToString() })
        // A null estimatedTime or maintenance contract code is written as JSON null.
        jsonObject.addProperty("estimated_time", this.estimatedTime)
        jsonObject.addProperty("billable", this.billable)
        jsonObject.addProperty("krcontratomantenimiento", this.krMaintenanceContractCode)
        jsonObject.addProperty("read_by_user", this.readByUser)
        jsonObject.addProperty("read_by_contact", this.readByContact)

        // This local shadows the relatedAccounts property. Each entry is written through its own
        // toJSON, and an empty list sends [].
        val relatedAccounts = JsonArray()
        for (relatedAccount in this.relatedAccounts) {
            relatedAccounts.add(relatedAccount.toJSON())
        }
        jsonObject.add("related_customers", relatedAccounts)

        return jsonObject
    }

}
