/*
 * Reports whether the logged-in company user's "use_alternative_bulletin_hour_form" setting is on,
 * read through SettingsController.findParameter.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsUseAlternativeBulletinHourForm: () -> Boolean {
    override fun invoke(): Boolean {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "use_alternative_bulletin_hour_form")

        val value = parameter?.value
        // A null value gives false and "1" gives true. Any other integer gives false, and
        // non-numeric text throws from toInt.
        return (value != null && value.toInt() == 1)

    }
}
