/*
 * Reports whether the logged-in company's "enable_costcenter" setting equals 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val costCenterIsEnabled: Boolean
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "enable_costcenter")
        // toIntOrNull turns empty or non-numeric text into 0, so those values read as false.
        return if (parameter?.value != null) (parameter.value?.toIntOrNull() ?: 0) == 1 else false
    }
