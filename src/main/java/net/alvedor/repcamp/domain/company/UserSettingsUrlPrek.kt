/*
 * Returns the logged-in company user's "url_prek" setting only when that user holds the
 * customer_Prek_View permission, and null otherwise.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsUrlPrek: () -> String? {
    override fun invoke(): String? {
        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "url_prek")

        // The result stays null unless both the permission check and the value check below pass.
        var prekURL: String? = null
        val hasPermissions = LoginController.sharedInstance().hasPermissions(Permission.customer_Prek_View)
        if (hasPermissions) {
            // An empty string is also turned into null, so callers only need to check for null.
            if (!parameter?.value.isNullOrEmpty()) {
                prekURL = parameter?.value
            }
        }

        return prekURL
    }
}
