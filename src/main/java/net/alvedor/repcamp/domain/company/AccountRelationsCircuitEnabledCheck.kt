/*
 * Reports whether account relations are switched on for the logged-in company: true only when the
 * setting parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object AccountRelationsCircuitEnabledCheck : () -> Boolean {
    /**
     * A missing setting compares null to 1 and gives false; non-numeric text makes toInt throw.
     */
    override fun invoke(): Boolean = SettingsController.findParameter(LoginController.sharedInstance()
            .loggedInCompany?.companyUserGUID ?: "", "enable_account_relations")?.value?.toInt() == 1
}
