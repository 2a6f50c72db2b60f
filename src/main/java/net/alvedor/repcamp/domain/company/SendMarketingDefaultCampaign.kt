/*
 * Reads the logged-in company's send_marketing_default_campaign setting as an integer, or 0 when
 * it is missing or empty.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object SendMarketingDefaultCampaign : () -> Int {
	override fun invoke(): Int {
		// toInt throws NumberFormatException on a non-numeric value such as "abc". Only empty or
		// missing values fall back to 0.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			"send_marketing_default_campaign"
		)?.value?.let { if (it.isNotEmpty()) it.toInt() else 0 } ?: 0
	}
}
