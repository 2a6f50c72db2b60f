package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Circuito de incidencias para relaciones en las que modifican sus condiciones.
 * Origen: Parametros.account_relation_conditions_type
 */
internal object AccountRelationsCircuitConditionsFrom : () -> AccountMasterType {
    override operator fun invoke(): AccountMasterType {
        // With no logged-in company the lookup uses an empty GUID; a missing parameter or value
        // falls back to main.
        return (SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "account_relation_conditions_type")?.value?.let { type ->
            AccountMasterType.getValue(type)
        } ?: AccountMasterType.main)
    }
}
