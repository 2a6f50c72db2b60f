package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Circuito de incidencias para relaciones en las que modifican su precio.
 * Origen: Parametros.account_relation_price_type
 */
internal object AccountRelationsCircuitPriceFrom : () -> AccountMasterType {
    override operator fun invoke(): AccountMasterType {
        // A missing parameter or null value falls back to main; a present value is mapped only by
        // AccountMasterType.getValue.
        return (SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "account_relation_price_type")?.value?.let { type ->
            AccountMasterType.getValue(type)
        } ?: AccountMasterType.main)
    }
}
