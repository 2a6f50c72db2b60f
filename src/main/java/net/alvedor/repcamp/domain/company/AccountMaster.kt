/*
 * Holds an account's code, fiscal and commercial names, type and local flag. A new instance starts
 * as a customer with localFlag synchronized. Its three dates are lateinit and throw if they are
 * read before they are set. Display names are derived on each access from the capitalized names
 * and the current UserSettings.predominatesTradeName() value.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized

class AccountMaster {
    lateinit var created: Date
    lateinit var dateModified: Date
    lateinit var updated: Date
    var type: AccountType = AccountType.customer
    var GUID = ""
    var code = ""
    var fiscalName: String = ""
    var commercialName: String = ""
    var localFlag: LocalFlag = LocalFlag.synchronized

    /**
     * fiscalName takes the place of title and commercialName the place of subtitle when calling
     * GeneralUtils, as AccountItem does.
     */
    val mainName: String get() = GeneralUtils.getMainName(fiscalName.capitalized(), commercialName.capitalized(), UserSettings.predominatesTradeName())
    val secondaryName: String get() = GeneralUtils.getSecondaryName(fiscalName.capitalized(), commercialName.capitalized(), UserSettings.predominatesTradeName())

    fun getCompleteNameInOrder(separator: String = " | "): String {
        return GeneralUtils.getCompleteNameInOrder(fiscalName.capitalized(), commercialName.capitalized(), UserSettings.predominatesTradeName(), separator)
    }
}
