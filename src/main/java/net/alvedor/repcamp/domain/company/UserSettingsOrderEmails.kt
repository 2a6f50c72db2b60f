/*
 * Splits the company's "order_emails" parameter on semicolons into a mutable list, and a missing
 * parameter yields an empty list.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsOrderEmails = fun(): ArrayList<String> {
    return SettingsController
            .findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
                    ?: "", "order_emails")?.value.let {
                // Entries are not trimmed or filtered, so "a;b;" gives three entries, the last one
                // empty.
                if (it != null) ArrayList(it.split(";")) else ArrayList<String>()
            }
}
