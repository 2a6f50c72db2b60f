/*
 * Reports whether the logged-in company's "show_grouping_art" setting parses to 1, treating a null
 * or empty value as false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val catalogShouldHideParentItem: Boolean
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "show_grouping_art")
        return if (parameter?.value != null && parameter.value!!.isNotEmpty()) parameter.value!!.toInt() == 1 else false
    }
