/*
 * Reads the logged-in company's "lines_of_interest" parameter and maps it to a
 * LinesOfInterestType, with none standing in for a missing or empty value.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsLinesOfInterest = fun(): LinesOfInterestType {
    return SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
            ?: "", "lines_of_interest")?.value.let {
                // let is reached through plain . rather than ?., so it also receives null, which
                // isNullOrEmpty catches.
                if (it.isNullOrEmpty())
                    LinesOfInterestType.none
                else
                    LinesOfInterestType.getValue(it)
            }
}
