/*
 * Reports whether the ENABLE_BCKG_SYNCH local setting is on for the logged-in company, keyed by
 * that constant's string form.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object BackgroundSyncEnabledCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val parameterValue = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", LOCAL_SETTINGS.ENABLE_BCKG_SYNCH.toString())?.value
        // Missing or empty gives false; otherwise "1" gives true, "0" or "2" false, and
        // non-numeric text makes toInt throw.
        return if (parameterValue.isNullOrEmpty()) false else {
            val value = parameterValue!!.toInt()
            value == 1
        }
    }
}
