/*
 * Reads the logged-in company's quote_new_customer_default_status parameter, giving null when it
 * is missing or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object QuoteDefaultStatusKeyForNewCustomer : () -> String? {
	override fun invoke(): String? {
		// takeIf turns an empty value into null, so callers handle a single absent case.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			"quote_new_customer_default_status"
		)?.value?.takeIf { it.isNotEmpty() }
	}
}
