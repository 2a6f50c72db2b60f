/*
 * Tells whether the company's "lines_of_interest_quantity" parameter is 1, giving false when it is
 * missing or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsLinesOfInterestQuantity: () -> Boolean = {
    SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "lines_of_interest_quantity")?.value.let {
        if (it.isNullOrEmpty())
            false
        else
            it!!.toInt() == 1
    }
}
