/*
 * Returns true only when the logged-in company's "show_quote_lines_auxiliary_3" parameter is found
 * with a non-null value that parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShowQuoteLinesAuxiliary3 : () -> Boolean {
  override fun invoke(): Boolean {

    // With no logged-in company, an empty GUID is passed instead.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID?:"",
      "show_quote_lines_auxiliary_3"
    )

    // There is no length check here, so any non-null value goes straight to toInt, and "0" gives
    // false.
    return parameter?.value != null && parameter.value!!.toInt() == 1

  }

}
