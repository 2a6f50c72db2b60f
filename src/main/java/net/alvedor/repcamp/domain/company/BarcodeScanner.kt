/*
 * True only when the logged-in company's scan_wizard parameter value is non-empty and parses as
 * the integer 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object BarcodeScanner : () -> Boolean {
    override operator fun invoke(): Boolean {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "scan_wizard")
        // The length check stops an empty value before toInt, so "" gives false.
        return (parameter?.value != null
                && parameter?.value?.length ?: 0 > 0
                && (parameter?.value?.toInt() ?: 0) == 1)
    }
}
