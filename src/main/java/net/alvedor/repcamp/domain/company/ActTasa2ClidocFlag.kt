/*
 * True only when the act_tasa2clidoc parameter of the logged-in company holds a value equal to the
 * integer 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ActTasa2ClidocFlag : () -> Boolean {
    override operator fun invoke(): Boolean {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "act_tasa2clidoc")
        // A null value gives false before toInt runs, and any other number also gives false.
        return (parameter?.value != null
                && (parameter?.value?.toInt() ?: 0) == 1)
    }
}
