/*
 * Reports whether the logged-in company's "contact_address" setting parses to 1, treating a null
 * or empty value as false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val contactAddress: Boolean
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "contact_address")
        return if (parameter?.value != null && parameter.value!!.isNotEmpty()) parameter.value!!.toInt() == 1 else false
    }
