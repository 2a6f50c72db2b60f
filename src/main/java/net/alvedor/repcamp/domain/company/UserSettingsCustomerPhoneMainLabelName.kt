/*
 * Resolves the main customer telephone label from the logged-in company's parameters.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsCustomerPhoneMainLabelName : () -> String {
    override fun invoke(): String {
        // A missing parameter, a null value or an empty string all fall back to the localized
        // R.string.Main text, loaded through AppDelegate.res on each call.
        return SettingsController.findParameter(
            LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
            "customer_telephone_1_name")?.value?.takeIf { it.isNotEmpty() } ?:
            AppDelegate.res.getString(R.string.Main)
    }
}
