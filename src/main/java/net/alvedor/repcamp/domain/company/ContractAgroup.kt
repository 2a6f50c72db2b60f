/*
 * Reports whether the logged-in company's "contract_agroup" setting equals 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val contractAgroup: Boolean
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "contract_agroup")
        // toIntOrNull turns empty or non-numeric text into 0, so those values read as false.
        return if (parameter?.value != null) (parameter.value?.toIntOrNull() ?: 0) == 1 else false
    }
