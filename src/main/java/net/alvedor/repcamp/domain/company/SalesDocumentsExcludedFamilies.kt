/*
 * Returns the entries of the logged-in company's sales_hide_product_families setting, split on
 * semicolons.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object SalesDocumentsExcludedFamilies : () -> List<String> {
	override fun invoke(): List<String> {
		// Both an empty value and a missing one give an empty list, not a list holding one empty
		// string.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			"sales_hide_product_families"
		)?.value?.let { if (it.isNotEmpty()) it.split(";") else null } ?: emptyList()
	}
}
