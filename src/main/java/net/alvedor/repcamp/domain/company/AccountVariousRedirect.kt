/*
 * Reads the logged-in company's account_various_catalog_redirect parameter and turns its text into
 * an AccountVariousRedirection through getValue.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Redireccion a varios
 * Origen: Parametros.account_various_catalog_redirect
 */
internal object AccountVariousRedirect : () -> AccountVariousRedirection {
    override operator fun invoke(): AccountVariousRedirection {
        // A missing parameter or a null value skips getValue, and catalog is returned instead.
        return (SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "account_various_catalog_redirect")?.value?.let { type ->
            AccountVariousRedirection.getValue(type)
        } ?: AccountVariousRedirection.catalog)
    }
}
