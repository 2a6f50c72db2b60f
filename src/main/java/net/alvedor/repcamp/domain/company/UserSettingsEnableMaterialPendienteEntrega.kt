/*
 * Reads the "enable_mat_pend_ent" parameter for the logged-in company's user GUID, or an empty
 * GUID without one; the result is true only when the value converts to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsEnableMaterialPendienteEntrega : () -> Boolean {
    override operator fun invoke() =
            SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                    "enable_mat_pend_ent")?.value?.toInt() == 1
}
