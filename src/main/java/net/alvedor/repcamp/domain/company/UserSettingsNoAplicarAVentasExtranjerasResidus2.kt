/*
 * Tells whether the company's "novta_extranjero2" parameter is 1, giving false when it is missing.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsNoAplicarAVentasExtranjerasResidus2: () -> Boolean = {
    SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "novta_extranjero2")?.value.let {
        // Only null is tested, so an empty value reaches toInt and throws NumberFormatException,
        // unlike the checks that use isNullOrEmpty.
        if (it == null)
            false
        else
            it.toInt() == 1
    }
}
