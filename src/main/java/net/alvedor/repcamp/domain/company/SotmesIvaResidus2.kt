/*
 * Returns true only when the logged-in company's "iva_residuos2" parameter is found with a
 * non-null value that parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object SotmesIvaResidus2 : () -> Boolean {
  override fun invoke(): Boolean {
    // With no logged-in company, an empty GUID is passed instead.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID?: "",
      "iva_residuos2"
    )

    // A missing parameter or null value short-circuits to false, and "2" also gives false.
    return parameter?.value != null && parameter.value!!.toInt() == 1

  }
}
