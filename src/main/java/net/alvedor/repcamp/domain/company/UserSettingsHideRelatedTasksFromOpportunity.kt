/*
 * Reads the "hide_related_tasks_from_opportunity" parameter for the logged-in company's user GUID;
 * the null and empty checks run before toInt, so only a value parsing to 1 gives true.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

object UserSettingsHideRelatedTasksFromOpportunity : () -> Boolean {
    override operator fun invoke() =
            SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
                    "hide_related_tasks_from_opportunity")?.value.run { this != null && this.isNotEmpty() && this.toInt() == 1 }
}
