/*
 * Reports whether the logged-in company user's "work_orders_product_active" setting is on. A null
 * or empty value gives false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsWorkOrdersProductsActive: () -> Boolean {
    override fun invoke(): Boolean {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "work_orders_product_active")

        val value = parameter?.value

        if (value.isNullOrEmpty()) {
            return false
        }

        // Only a value that parses to 1 is true, and non-numeric text throws from toInt.
        return value.toInt() == 1

    }
}
