/*
 * Reports whether the logged-in company's account relation types setting contains the billing
 * type's value; a missing or empty setting gives false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object AccountBillingEnabledCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val parameterValue = SettingsController
                .findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                        "enable_account_relations_types")?.value
        // The match is on text containment, so a value naming several types still matches.
        return !(parameterValue.isNullOrEmpty()) && parameterValue!!.contains(AccountMasterType.billing.value)
    }
}
