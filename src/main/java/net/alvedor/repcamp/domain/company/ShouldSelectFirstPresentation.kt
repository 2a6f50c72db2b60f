/*
 * Reports whether the logged-in company's select_first_presentation setting equals 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShouldSelectFirstPresentation : () -> Boolean {
	override fun invoke(): Boolean {
		// toIntOrNull makes empty or non-numeric values, such as "yes", give false instead of
		// throwing.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			"select_first_presentation"
		)?.value?.let { it.toIntOrNull() == 1 } ?: false
	}

}
