/*
 * Reads the logged-in company user's "working_hours_per_day" setting as an integer. It returns 8
 * when the parameter or its value is null or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsWorkingHoursPerDay: () -> Int {
    override fun invoke(): Int {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "working_hours_per_day")

        val value = parameter?.value

        if (value.isNullOrEmpty()) {
            return 8
        }

        // Non-numeric text such as "7.5" makes toInt throw NumberFormatException.
        return value.toInt()

    }
}
