/*
 * Holds one support case as the app shows it, with typed dates, Aux references for status, topic
 * and type, and a priority that defaults to major. The three name methods capitalize the account's
 * fiscal and trade names and pass them to GeneralUtils together with
 * UserSettings.predominatesTradeName(). The order of the names therefore follows the user setting
 * at the moment of each call and is never stored on the item.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized

class CaseItem {
    var GUID: String = ""
    /**
     * Starts as an empty array, not null, so callers can iterate it before it is filled.
     */
    var topicPath: Array<String> = emptyArray()
    var billable: Int = 0
    var closed: Boolean = false
    var created: Date? = null
    var flag: Int = 0
    var readByUser: Int = 0
    var code: String = ""
    var subject: String = ""
    var status: Aux? = null
    var topic: Aux? = null
    var type: Aux? = null
    var accountGUID: String = ""
    var accountFiscalName: String = ""
    var accountTradeName: String = ""
    var contactGUID: String = ""
    var contactName: String = ""
    var city: String = ""
    var projectCode: String = ""
    var updated: Date? = null
    /**
     * When no priority is assigned, the case counts as major rather than as an empty value.
     */
    var priority: CustServicePriority = CustServicePriority.major
    var ownerGUID: String = ""
    var ownerName: String = ""
    var ownerImageUri: String = ""

    // Métodos para obtener el nombre según la preferencia de nombre fiscal o comercial
    fun getMainName(): String {
        return GeneralUtils.getMainName(
            this.accountFiscalName.capitalized(),
            this.accountTradeName.capitalized(),
            UserSettings.predominatesTradeName())
    }

    fun getSecondaryName(): String {
        return GeneralUtils.getSecondaryName(
            this.accountFiscalName.capitalized(),
            this.accountTradeName.capitalized(),
            UserSettings.predominatesTradeName())
    }

    /**
     * Unless the caller passes another separator, the two names are joined with " | ".
     */
    fun getCompleteNameInOrder(separator: String = " | "): String {
        return GeneralUtils.getCompleteNameInOrder(
            this.accountFiscalName.capitalized(),
            this.accountTradeName.capitalized(),
            UserSettings.predominatesTradeName(),
            separator)
    }
}
