/*
 * Reports whether the logged-in company's should_apply_price_list_with_price_zero setting equals
 * 1. Missing or empty values give false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShouldApplyPriceListWithPrice0 : () -> Boolean {
	override fun invoke(): Boolean {
		// Any other number, such as 2, also gives false, while a non-numeric value makes toInt
		// throw.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			"should_apply_price_list_with_price_zero"
		)?.value?.let { if (it.isNotEmpty()) it.toInt() == 1 else false } ?: false
	}
}
