/*
 * Resolves the second customer telephone label from the logged-in company's parameters; missing,
 * null or empty values all yield "2".
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsCustomerPhone2LabelName : () -> String {
    override fun invoke(): String {
        // With no logged-in company, the lookup GUID is an empty string.
        return SettingsController.findParameter(
            LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
            "customer_telephone_2_name")?.value?.takeIf { it.isNotEmpty() } ?: "2"
    }
}
