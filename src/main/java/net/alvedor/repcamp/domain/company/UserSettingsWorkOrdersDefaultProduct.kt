/*
 * Returns the logged-in company user's "work_orders_def_prod" setting text, or an empty string
 * when the parameter or its value is null or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsWorkOrdersDefaultProduct: () -> String {
    override fun invoke(): String {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "work_orders_def_prod")

        val value = parameter?.value

        // The isNullOrEmpty contract smart-casts value to a non-null String inside this branch.
        if (!value.isNullOrEmpty()) {
            return value
        }

        return ""

    }
}
