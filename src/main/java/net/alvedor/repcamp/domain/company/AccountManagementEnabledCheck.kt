/*
 * Reports whether the logged-in company's account relation types setting contains the management
 * type's value, by text containment on the stored setting.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object AccountManagementEnabledCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val parameterValue = SettingsController.findParameter(LoginController.sharedInstance()
                .loggedInCompany?.companyUserGUID ?: "", "enable_account_relations_types")?.value
        // The emptiness test runs first, so the non-null assertion cannot fail.
        return !(parameterValue.isNullOrEmpty()) && parameterValue!!.contains(AccountMasterType.management.value)
    }
}
