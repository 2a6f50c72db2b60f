/*
 * Returns the logged-in company's raw "commercial_combo" setting, or an empty string when it is
 * null.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val commercialCombo: String
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "commercial_combo")
        return parameter?.value ?: ""
    }
