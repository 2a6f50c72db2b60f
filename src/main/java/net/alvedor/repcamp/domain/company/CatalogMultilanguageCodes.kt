/*
 * Reads the logged-in company's "active_languages" setting and splits it on semicolons into an
 * array of language codes.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

val catalogMultilanguageCodes: Array<String>
    get() {
        val parameter = SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "", "active_languages")
        return if (parameter?.value != null && parameter.value!!.isNotEmpty()) {
            // For example "es;en" yields ["es", "en"], while a null or empty value yields an empty
            // array.
            parameter.value!!.split(";").toTypedArray()
        } else {
            arrayOf()
        }
    }
