/*
 * Picks the BarcodeScannerTargetVC to show after a scan from the logged-in company user's
 * "show_on_scanner" setting.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsViewToShowAfterScanner: () -> BarcodeScannerTargetVC {
    override fun invoke(): BarcodeScannerTargetVC {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "show_on_scanner")
        // productDetail stays the result whenever the parameter or its value is null.
        var toReturn = BarcodeScannerTargetVC.productDetail

        val value = parameter?.value

        if (value != null) {
            // Non-numeric text makes toInt throw. An integer such as "2" becomes 2 and is passed
            // to getValue.
            val intValue = value.toInt()
            toReturn = BarcodeScannerTargetVC.getValue(intValue)
        }

        return toReturn

    }
}
