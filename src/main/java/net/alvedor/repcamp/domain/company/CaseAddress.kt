/*
 * True only when the case_address parameter of the logged-in company is non-empty and parses as
 * the integer 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object CaseAddress : () -> Boolean {
    override operator fun invoke(): Boolean {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "case_address")
        // Elvis binds tighter than ">", so a null length counts as 0 and gives false.
        return (parameter?.value != null
                && parameter?.value?.length ?: 0 > 0
                && (parameter?.value?.toInt() ?: 0) == 1)
    }
}
