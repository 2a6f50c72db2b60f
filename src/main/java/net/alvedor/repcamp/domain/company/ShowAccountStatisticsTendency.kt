/*
 * Returns true only when the logged-in company's "show_estatistic_tendencies" parameter is found,
 * has a non-empty value, and that value parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShowAccountStatisticsTendency : () -> Boolean {
  override fun invoke(): Boolean {
    // Uses an empty GUID when no company is logged in.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
      "show_estatistic_tendencies"
    )

    // The length check keeps an empty value from reaching toInt, and "0" or "2" both give false.
    return parameter?.value != null && parameter.value!!.length > 0 && parameter.value!!.toInt() == 1
  }

}
