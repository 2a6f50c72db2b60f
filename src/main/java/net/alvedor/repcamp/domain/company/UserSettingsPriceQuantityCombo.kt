/*
 * Returns the company's "price_quantity_combo" parameter text, or an empty string when it is
 * missing.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsPriceQuantityCombo: () -> String = {
    SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "price_quantity_combo")?.value.let {
                // The let block never yields null, so the trailing !! cannot throw.
                if (it == null) "" else it
            }!!
}
