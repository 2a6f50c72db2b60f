/*
 * Returns the logged-in company's rapport_emails setting split on semicolons, as a new mutable
 * list.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object RapportEmails : () -> ArrayList<String> {
	override fun invoke(): ArrayList<String> {
		// A missing parameter gives an empty list, while an empty value gives a list holding one
		// empty string.
		return ArrayList(
			SettingsController.findParameter(
				LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
				"rapport_emails"
			)?.value?.split(";") ?: listOf()
		)
	}
}
