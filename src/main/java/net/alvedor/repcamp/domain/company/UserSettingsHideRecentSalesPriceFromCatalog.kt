/*
 * Looks up the "hide_price_products_last_sales" parameter for the logged-in company's user GUID,
 * or an empty GUID without one; true only when the value converts to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsHideRecentSalesPriceFromCatalog : () -> Boolean {
    override operator fun invoke() =
            SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                    "hide_price_products_last_sales")?.value?.toInt() == 1
}
