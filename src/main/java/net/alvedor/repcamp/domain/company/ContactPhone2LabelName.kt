/*
 * Gives the label for the second contact phone from the "contact_telephone_2_name" setting,
 * falling back to "2" when it is null or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val contactPhone2LabelName: String
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "contact_telephone_2_name")
        return if (parameter?.value != null && parameter.value!!.isNotEmpty()) parameter.value!! else "2"
    }
