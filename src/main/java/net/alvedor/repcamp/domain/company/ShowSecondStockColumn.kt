/*
 * Returns true only when the logged-in company's "multiunit" parameter is found, has a non-empty
 * value, and that value parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShowSecondStockColumn : () -> Boolean {
  override fun invoke(): Boolean {
    // The company GUID comes from the login session, with an empty fallback when none is logged
    // in.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
      "multiunit"
    )

    // The length check keeps an empty value from reaching toInt, and "1" is the only value giving
    // true.
    return parameter?.value != null && parameter.value!!.length > 0 && parameter.value!!.toInt() == 1

  }

}
