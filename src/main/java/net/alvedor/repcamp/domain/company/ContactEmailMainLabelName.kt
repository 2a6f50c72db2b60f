/*
 * Gives the label for the main contact email from the "contact_email_1_name" setting.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val contactEmailMainLabelName: String
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "contact_email_1_name")
        // A null or empty value falls back to the app's localized R.string.Main text, read through
        // AppDelegate.res.
        return if (parameter?.value != null && parameter.value!!.isNotEmpty()) parameter.value!! else AppDelegate.res.getString(R.string.Main)
    }
