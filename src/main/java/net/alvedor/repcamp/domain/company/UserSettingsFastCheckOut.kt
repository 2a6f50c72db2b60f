/*
 * Looks up the "fast_checkout" parameter for the logged-in company's user GUID, falling back to an
 * empty GUID; true only when the value parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsFastCheckOut : () -> Boolean {
    override operator fun invoke() =
            SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                    "fast_checkout")?.value?.toInt() == 1
}
