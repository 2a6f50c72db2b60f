/*
 * Tells whether the company's "opportunity_address" parameter is 1, giving false when it is
 * missing or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsOpportunityAddress = fun(): Boolean {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "opportunity_address")?.value.let {
                // After this check the value is known to be non-null, so the later !! never
                // throws, though "abc" would fail in toInt.
                if (it.isNullOrEmpty())
                    false
                else
                    it!!.toInt() == 1
            }
}
