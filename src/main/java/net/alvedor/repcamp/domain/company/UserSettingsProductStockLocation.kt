/*
 * Maps the company's "show_stock_method" parameter to a ShowStockMethod, with onUsersChoice
 * standing in for a missing or empty value.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsProductStockLocation = fun(): ShowStockMethod {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "show_stock_method")?.value.let {
                // After this check the value is smart-cast to non-null String, so toInt needs no
                // !!, and non-numeric text throws NumberFormatException.
                if (it.isNullOrEmpty())
                    ShowStockMethod.onUsersChoice
                else
                    ShowStockMethod.getValue(it.toInt())
            }
}
