/*
 * Reads the "work_orders_billable" parameter for the logged-in company's user GUID; a null or
 * empty value short-circuits to false before toInt runs, and only 1 gives true.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsGenerateOrderFromWorkOrder : () -> Boolean {
    override operator fun invoke() =
            SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                    "work_orders_billable")?.value.run { this != null && this.isNotEmpty() && this.toInt() == 1 }
}
