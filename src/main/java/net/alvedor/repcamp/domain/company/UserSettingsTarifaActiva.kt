/*
 * Reports whether the logged-in company user's "tarifa_activa" setting is on, read through
 * SettingsController.findParameter; only a value that parses to 1 counts as true.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsTarifaActiva: () -> Boolean {
    override fun invoke(): Boolean {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "tarifa_activa")

        val value = parameter?.value
        // A missing parameter or null value gives false, and non-numeric text makes toInt throw.
        return (value != null && value.toInt() == 1)

    }
}
