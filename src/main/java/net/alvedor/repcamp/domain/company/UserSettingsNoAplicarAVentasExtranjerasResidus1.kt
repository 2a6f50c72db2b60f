/*
 * Tells whether the company's "novta_extranjero" parameter is 1, giving false when it is missing.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsNoAplicarAVentasExtranjerasResidus1: () -> Boolean = {
    SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "novta_extranjero")?.value.let {
        // Only null is tested here, so an empty value reaches toInt and throws
        // NumberFormatException.
        if (it == null)
            false
        else
            it.toInt() == 1
    }
}
