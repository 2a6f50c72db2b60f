/*
 * Reports whether the logged-in company's parameter keyed by LOCAL_SETTINGS.CLOSE_DETAIL equals 1.
 * Missing or empty values give false.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShouldCloseProductDetailAfterAddToCart : () -> Boolean {
	override fun invoke(): Boolean {
		// The key is LOCAL_SETTINGS.CLOSE_DETAIL.toString(), so that string must match the stored
		// parameter name. A non-numeric value makes toInt throw.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			LOCAL_SETTINGS.CLOSE_DETAIL.toString()
		)?.value?.let { if (it.isNotEmpty()) it.toInt() == 1 else false } ?: false
	}
}
