/*
 * Tells whether the company's "opportunity_validation" parameter is 1, giving false when it is
 * missing or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsOpportunityValidation = fun(): Boolean {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "opportunity_validation")?.value.let {
                // Any number other than 1, for example "0" or "2", also yields false, while
                // non-numeric text throws in toInt.
                if (it.isNullOrEmpty())
                    false
                else
                    it!!.toInt() == 1
            }
}
