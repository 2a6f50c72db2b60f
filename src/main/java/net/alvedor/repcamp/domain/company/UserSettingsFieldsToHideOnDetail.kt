/*
 * Reads the valueLong of "fields_to_hide_on_detail" for the logged-in company and splits it on
 * commas; a missing or empty value gives an empty array, while "a,b" gives ["a", "b"].
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsFieldsToHideOnDetail : () -> Array<String> {
    override operator fun invoke(): Array<String> =
            (SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                    "fields_to_hide_on_detail")?.valueLong ?: "")
                    .let { if (it.isNotEmpty()) it.split(",").toTypedArray() else emptyArray() }

}
