/*
 * True only when the company's "predominant_name" parameter is exactly "comercial_name", and a
 * missing parameter gives false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsPredominatesTradeName = fun(): Boolean {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "predominant_name")?.value == "comercial_name"
}
