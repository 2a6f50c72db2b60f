/*
 * Picks the catalog's opening filter from the logged-in company's catalog_default_filter
 * parameter, starting from allArticles.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.CategoryFilterType
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsDefaultFilterWhenOpeningCatalog : () -> CategoryFilterType {
    override fun invoke(): CategoryFilterType {
        // This stays the result when the parameter or its value is null.
        var defaultFilterType = CategoryFilterType.allArticles
        SettingsController.findParameter(
            LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
            "catalog_default_filter")?.value?.let {
            // Any non-null value, including an empty one, goes to CategoryFilterType.getValue, and
            // its result replaces the default.
            defaultFilterType = CategoryFilterType.getValue(it)
        }

        return defaultFilterType
    }
}
