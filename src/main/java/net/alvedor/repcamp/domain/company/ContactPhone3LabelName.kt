/*
 * Gives the label for the third contact phone from the "contact_telephone_3_name" setting, falling
 * back to "3" when it is null or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val contactPhone3LabelName: String
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "contact_telephone_3_name")
        return if (parameter?.value != null && parameter.value!!.isNotEmpty()) parameter.value!! else "3"
    }
