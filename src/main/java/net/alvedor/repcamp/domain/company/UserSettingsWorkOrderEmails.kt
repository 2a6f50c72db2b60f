/*
 * Returns the logged-in company user's "work_order_emails" setting as a list split on semicolons.
 * When there is no value, the list is empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsWorkOrderEmails: () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "work_order_emails")

        val value = parameter?.value
        if (value != null) {
            // Entries are neither trimmed nor filtered, so "a;b;" gives "a", "b" and an empty
            // string.
            return ArrayList(value.split(";"))
        }

        return ArrayList()

    }
}
