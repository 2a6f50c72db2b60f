/*
 * Returns the company's "order_new_customer_default_status" value, with both a missing and an
 * empty value turned into null.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val UserSettingsOrderDefaultStatusKeyForNewCustomer = fun(): String? {
    return SettingsController
            .findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID
                    ?: "", "order_new_customer_default_status")?.value.let {
                // Collapsing "" into null means callers only need a single null check for "no
                // default status".
                if (it == null || it.isEmpty()) null else it
            }
}
