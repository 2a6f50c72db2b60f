/*
 * Mirrors a case record as Gson reads it, binding each property to a snake_case JSON key through
 * @SerializedName. Dates, status, type and topic stay raw strings, and closed and billable stay
 * Int, where CaseItem uses Date, Aux and Boolean. The class has a no-argument constructor, so a
 * key missing from the JSON leaves the initial value shown here.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CasePOJO {

    /**
     * Gson fills GUID from either "_id" or "id", so payloads that use either key both work.
     */
    @SerializedName("_id", alternate = ["id"])
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("topic_sort_order")
    var topicSortOrder: Int = 0

    @SerializedName("type_sort_order")
    var typeSortOrder: Int = 0

    @SerializedName("subject")
    var subject: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("type_name")
    var typeName: String = ""

    @SerializedName("topic")
    var topic: String = ""

    @SerializedName("topic_name")
    var topicName: String = ""

    /**
     * The Kotlin name differs from the JSON key "description".
     */
    @SerializedName("description")
    var desc: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("resolution_date")
    var resolutionDate: String = ""

    @SerializedName("resolution_description")
    var resolutionDescription: String = ""

    /**
     * This property holds the value of "resolution_type", not a description or a date.
     */
    @SerializedName("resolution_type")
    var resolution: String = ""

    @SerializedName("customer_id")
    var accountGUID: String = ""

    @SerializedName("customer")
    var accountName: String = ""

    @SerializedName("contact_id")
    var contactGUID: String = ""

    @SerializedName("contact")
    var contactName: String = ""

    @SerializedName("reporter_id")
    var reporterGUID: String = ""

    @SerializedName("reporter")
    var reporterName: String = ""

    @SerializedName("created_at_user")
    var createdAtUser: String = ""

    @SerializedName("updated_at_user")
    var updatedAtUser: String = ""

    @SerializedName("created_by")
    var createdByGUID: String = ""

    @SerializedName("updated_by")
    var updatedByGUID: String = ""

    @SerializedName("due_date")
    var dueDate: String = ""

    /**
     * Nullable, so an absent estimate stays null instead of becoming zero.
     */
    @SerializedName("estimated_time")
    var estimatedTime: Int? = null

    @SerializedName("project_code")
    var projectCode: String = ""

    /**
     * Nullable with no default text, so it stays null unless the payload carries the key.
     */
    @SerializedName("krcontratomantenimiento")
    var krMaintenanceContractCode: String? = null

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_at")
    var updated: String = ""

    @SerializedName("read_by_user")
    var readByUser: Int = 0

    @SerializedName("read_by_contact")
    var readByContact: Int = 0

    @SerializedName("priority")
    var priority: Int = 0

    @SerializedName("flag")
    var flag: Int = 0

    /**
     * Unlike CaseItem.closed, this is an Int as sent, not a Boolean.
     */
    @SerializedName("closed")
    var closed: Int = 0

    @SerializedName("billable")
    var billable: Int = 0
}
