package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

/**
 * Lista de usuarios que se asignan por defecto a las relaciones de un cliente. Es string con ids de usuario separados por punto y coma
 * Origen: Parametros.account_user_relation
 */
internal object AccountDefaultUserRelations : () -> Array<String> {
    override operator fun invoke(): Array<String> {
        val data = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "account_user_relation")?.valueLong
        // Reads valueLong, not value. Empty text yields an empty array rather than one blank id;
        // "a;b" gives [a, b].
        return if (data != null && data.isNotEmpty()) data.split(";").toTypedArray() else arrayOf()
    }
}
