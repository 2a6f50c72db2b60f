/*
 * Reads the company parameter dec_residuos2 as an Int and returns 2 when it is absent.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsDecimalsRoundResidus2 : () -> Int {
    override fun invoke(): Int {
        // toInt throws on a value that is not numeric, for example "two".
        return SettingsController.findParameter(
            LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
            "dec_residuos2")?.value?.toInt() ?: 2
    }
}
