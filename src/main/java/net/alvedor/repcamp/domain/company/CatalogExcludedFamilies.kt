/*
 * Yields the product families kept out of the catalog, split on semicolons from the logged-in
 * company's catalog_hide_product_families parameter.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Lista de familias de articulos excluidos del catalogo
 * Origen: Parametros.catalog_hide_product_families
 */
internal object CatalogExcludedFamilies : () -> List<String> {
    override operator fun invoke(): List<String> {
        val data = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "catalog_hide_product_families")?.value
        // "F1;;F2" keeps an empty middle entry, and null or empty text gives an empty list.
        return if (data != null && data.isNotEmpty()) data.split(";") else emptyList()
    }
}
