/*
 * Counts the semicolon-separated entries of the "working_days_per_week" setting to get the working
 * days per week. When there is no value, it uses 5.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsWorkingDaysPerWeek: () -> Int {
    override fun invoke(): Int {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "working_days_per_week")

        val value = parameter?.value
        val list = value?.split(";")

        // "1;2;3" counts as 3, and an empty value still counts as 1.
        return list?.count() ?: 5

    }
}
