/*
 * Parses the logged-in company's quote_lines_auxiliary_3_label setting, a flat JSON-like object,
 * into a string map, or an empty map when it is missing.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object QuoteLinesAuxiliary3ColumnLabel : () -> Map<String, String> {
	override fun invoke(): Map<String, String> {
		// Quotes and braces are stripped, then the text is split on commas and colons:
		// {"a":"X","b":"Y"} becomes a=X, b=Y.
		return SettingsController.findParameter(
			LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
			"quote_lines_auxiliary_3_label"
		)?.value?.replace("\"", "")
			?.replace("{", "")
			?.replace("}", "")
			?.split(",")
			?.mapNotNull { entry ->
				val keyValue = entry.split(":")
				// An entry that does not split into exactly two parts, such as one with a second
				// colon, is dropped.
				if (keyValue.size == 2) {
					keyValue[0] to keyValue[1]
				} else {
					null
				}
			}
			?.toMap() ?: mapOf()
	}
}
