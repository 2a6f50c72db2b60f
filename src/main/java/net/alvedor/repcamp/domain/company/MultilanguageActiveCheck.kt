/*
 * Reports whether the logged-in company's catalog multilanguage setting is on, reading the
 * parameter "m_catalog_multilanguage".
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object MultilanguageActiveCheck: () -> Boolean {
    override fun invoke(): Boolean {
        val parameterValue = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "m_catalog_multilanguage")?.value
        // Missing or empty gives false; otherwise "1" gives true, "0" or "2" false, and
        // non-numeric text makes toInt throw.
        return  if (parameterValue.isNullOrEmpty()) false else {
            val value = parameterValue!!.toInt()
            value == 1
        }
    }
}
