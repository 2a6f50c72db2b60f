/*
 * Holds one sales opportunity, with its account, contact, status, money and date figures, reps and
 * related lists, and turns it into a Gson JsonObject for sending. The secondary constructor fills
 * the account fields from an Account. The name properties capitalize the account names and hand
 * them to GeneralUtils, together with the user's trade-name preference, to decide their order.
 * toJSON reads the fields directly, so created and updated must be set before a full
 * serialization.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

class Opportunity() {
    var GUID: String = ""
    var code: String = ""
    var subject: String = ""
    var desc: String = ""
    var status: Aux? = null
    var statusReason: Aux? = null
    var closed: Int = 0
    var likelihood: Double = 0.0
    var account: Account? = null
    var accountGUID: String = ""
    var accountName: String = ""
    var contact: Contact? = null
    var contactGUID: String = ""
    var contactName: String = ""
    var lead: Lead? = null
    var leadGUID: String = ""
    var address: Address? = null
    var distance: Double? = null
    var estimatedCloseDate: Date? = null
    var estimatedCloseValue: Double = 0.0
    var estimatedQuantityValue: Double = 0.0
    var finalCloseDate: Date? = null
    var finalCloseValue: Double = 0.0
    var statusDescription: String = ""
    var linesOfInterest: ArrayList<LineOfInterest> = ArrayList()
    var reps: ArrayList<Rep> = ArrayList()
    var validations: ArrayList<OpportunityValidation> = ArrayList()
    var localFlag: LocalFlag = LocalFlag.synchronized
    var serverCode: Int? = null
    var tags: String = ""
    var serverCodePrefix: String = ""
    var deciderGUID: String = ""
    var deciderName: String = ""
    var contract: String = ""
    var createdAtUser: String = ""
    var createdBy: Rep? = null
    var createdByGUID: String = ""
    var createdByName: String = ""
    /**
     * Must be set before toJSON runs with prepareForDeleteOnly false, because toJSON reads it and
     * a lateinit property throws UninitializedPropertyAccessException when it is read unset.
     */
    lateinit var created: Date
    var updatedBy: Rep? = null
    var updatedByGUID: String? = null
    var updatedByName: String? = null
    /**
     * Like created, this must be assigned before a full toJSON call, which writes it as
     * updated_at.
     */
    lateinit var updated: Date
    lateinit var dateModified: Date
    var ownerGUID: String = ""
    var relatedAccounts: ArrayList<RelatedAccount> = ArrayList()

    /**
     * Keeps the Account object and also copies its GUID and a combined name into the flat fields,
     * so that toJSON, which reads only the flat fields, still has them. The combined name joins
     * the fiscal and commercial names with a space as the separator.
     */
    constructor(account: Account): this(){
        this.account = account
        this.accountGUID = account.GUID
        this.accountName = account.fiscalName.separateTextBy(account.commercialName, " ")
    }

    /**
     * Takes the attached account's fiscal name and falls back to the stored accountName when
     * account is null. In that case it may hold the combined fiscal and commercial text built by
     * the constructor.
     */
    val accountFiscalName: String
        get() = (account?.fiscalName ?: accountName).capitalized()

    /**
     * Is empty when no Account object is attached, since the flat fields keep no separate trade
     * name.
     */
    val accountTradeName: String
        get() = account?.let { acc -> acc.commercialName.capitalized() } ?: ""

    /**
     * UserSettings.predominatesTradeName() is read on each access, so the result follows the
     * current setting rather than being fixed at creation.
     */
    val mainName: String
        get() = GeneralUtils.getMainName(accountFiscalName, accountTradeName, UserSettings.predominatesTradeName())

    val secondaryName: String
        get() = GeneralUtils.getSecondaryName(accountFiscalName, accountTradeName, UserSettings.predominatesTradeName())

    /**
     * Uses the same capitalized names and preference as mainName, joined with " | " unless another
     * separator is given.
     */
    fun getCompleteNameInOrder(
        separator: String = " | ",
    ): String =
        GeneralUtils.getCompleteNameInOrder(
            accountFiscalName,
            accountTradeName,
            UserSettings.predominatesTradeName(),
            separator,
        )

    /**
     * With prepareForDeleteOnly true, only "id" is written. The reps array is built from the reps
     * parameter, which shadows the field of the same name, so the default empty list gives an
     * empty array whatever the field holds.
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false, reps: ArrayList<Rep> = ArrayList()): JsonObject {
        return JsonObject().also {
            it.addProperty("id", GUID)
            if (!prepareForDeleteOnly) {
                it.addProperty("code", code)
                it.addProperty("subject", subject)
                it.addProperty("description", desc)
                // Gson's addProperty stores a JSON null when the value is null, so a missing
                // status or reason still yields the key.
                it.addProperty("status_reason", statusReason?.code)
                it.addProperty("status_description", statusDescription)
                it.addProperty("status", status?.code)
                it.addProperty("closed", closed)
                it.addProperty("likelihood", likelihood)
                it.addProperty("customer_id", accountGUID)
                it.addProperty("customer", accountName)
                it.addProperty("contact_id", contactGUID)
                it.addProperty("contact", contactName)
                it.addProperty("lead_source", leadGUID)
                it.addProperty("created_by", createdByGUID)
                it.addProperty("created_by_name", createdByName)
                it.addProperty("created_at", created.dateToString())
                // These two fields are nullable, so they can come out as JSON null.
                it.addProperty("updated_by", updatedByGUID)
                it.addProperty("updated_by_name", updatedByName)
                it.addProperty("updated_at", updated.dateToString())
                // The address key is left out entirely when address is null, unlike the close
                // dates below, which are written as explicit nulls.
                address?.let { adr ->
                    it.add("address", adr.toJSON())
                }
                // addProperty returns Unit, so let yields a non-null value when a date exists and
                // the elvis branch runs only for a null date.
                estimatedCloseDate?.let { date ->
                    it.addProperty("estimated_close_date", date.dateToString())
                }?: it.add("estimated_close_date", null)
                it.addProperty("estimated_quantity", estimatedQuantityValue)
                it.addProperty("estimated_value", estimatedCloseValue)
                it.add("lines_of_interest", JsonArray().also { jArr ->
                    linesOfInterest.forEach { loi ->
                        jArr.add(loi.toJSON())
                    }
                })
                it.add("validations", JsonArray().also { jArr ->
                    validations.forEach { validation ->
                        jArr.add(validation.toJSON())
                    }
                })
                finalCloseDate?.let { date ->
                    it.addProperty("final_close_date", date.dateToString())
                }?: it.add("final_close_date", null)
                it.addProperty("final_value", finalCloseValue)
                it.add("reps", JsonArray().also {jArr ->
                    reps.forEach { rep ->
                        jArr.add(JsonObject().also { repJson ->
                            repJson.addProperty("user", rep.GUID)
                            // assigned_at is added only when the rep has an assigned date, so reps
                            // without one send just user and relation.
                            rep.assigned?.let { date ->
                                repJson.addProperty("assigned_at", date.dateToString())
                            }
                            repJson.addProperty("relation", rep.relation)
                        })
                    }
                })
                it.addProperty("decider_id", deciderGUID)
                it.add("related_customers", JsonArray().also { jArr ->
                    relatedAccounts.forEach { rAccount ->
                        jArr.add(rAccount.toJSON())
                    }
                })
            }
        }
    }
}
