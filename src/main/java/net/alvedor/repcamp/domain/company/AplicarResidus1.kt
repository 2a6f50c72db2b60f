/*
 * True only when the logged-in company's act_carnicas parameter value parses as the integer 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object AplicarResidus1 : () -> Boolean {
    override operator fun invoke(): Boolean {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "act_carnicas")
        // "0" gives false, and text that is not an integer makes toInt throw.
        return (parameter?.value != null
                && (parameter?.value?.toInt() ?: 0) == 1)
    }
}
