/*
 * Splits the logged-in company's brands parameter on semicolons into a list of brand strings.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object BrandsAllowed : () -> List<String> {
    override operator fun invoke(): List<String> {
        val data = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "brands")?.value
        // "A;B" gives [A, B], while a null or empty value gives an empty list.
        return if (data != null && data.isNotEmpty()) data.split(";") else emptyList()
    }
}
