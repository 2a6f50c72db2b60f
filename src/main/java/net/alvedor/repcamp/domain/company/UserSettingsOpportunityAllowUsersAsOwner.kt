/*
 * Tells whether the company's "opportunity_allow_users_as_owner" parameter is 1, giving false when
 * it is missing or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsOpportunityAllowUsersAsOwner = fun(): Boolean {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "opportunity_allow_users_as_owner")?.value.let {
                // let also receives null because of the plain .let, and both null and "" lead to
                // false, while "1" gives true.
                if (it.isNullOrEmpty())
                    false
                else
                    it!!.toInt() == 1
            }
}
