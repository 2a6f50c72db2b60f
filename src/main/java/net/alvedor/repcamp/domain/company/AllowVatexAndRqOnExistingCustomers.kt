package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Esta opcion es para modificar el tipo de identificacion fiscal en clientes existentes
 * Origen: Parametros.allow_vatex_rq_customer
 */
internal object AllowVatexAndRqOnExistingCustomers : () -> Boolean {
    override operator fun invoke(): Boolean {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "allow_vatex_rq_customer")
        // Only the integer 1 allows changing the fiscal identification type; empty or non-numeric
        // text makes toInt throw.
        return (parameter?.value != null
                && (parameter?.value?.toInt() ?: 0) == 1)
    }
}
