/*
 * Returns the logged-in company's raw "catalog_customer" setting, or an empty string when it is
 * null.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val clienteCatalogo: String
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "catalog_customer")
        return parameter?.value ?: ""
    }
