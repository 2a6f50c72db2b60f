/*
 * Holds a flat summary of an opportunity, with account, contact, lead and owner kept as plain IDs
 * and names rather than linked objects. It orders the stored fiscal and trade names through
 * GeneralUtils by the user's trade-name preference, as Opportunity does. Unlike there, the names
 * are passed on as stored, without capitalizing.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.utils.GeneralUtils

class OpportunityItem {
    var GUID: String = ""
    var code: String = ""
    var accountGUID: String = ""
    var accountFiscalName: String = ""
    var accountTradeName: String = ""
    var contactGUID: String = ""
    var contactName: String = ""
    var city: String = ""
    var leadGUID: String = ""
    var leadName: String = ""
    var subject: String = ""
    var created: Date? = null
    var status: Aux? = null
    var closed: Int = 0
    var likelihood: Double = 0.0
    var estimatedQuantityValue: Double = 0.0
    var estimatedCloseValue: Double = 0.0
    var estimatedCloseDate: Date? = null
    var ownerGUID: String = ""
    var ownerName: String = ""
    var ownerImageUri: String = ""

    /**
     * The preference is read on each access, so the choice between the fiscal and trade names
     * follows the current setting.
     */
    val mainName: String
        get() = GeneralUtils.getMainName(accountFiscalName, accountTradeName, UserSettings.predominatesTradeName())

    val secondaryName: String
        get() = GeneralUtils.getSecondaryName(accountFiscalName, accountTradeName, UserSettings.predominatesTradeName())

    /**
     * Joins both names in preference order with " | " unless another separator is given.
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
}
