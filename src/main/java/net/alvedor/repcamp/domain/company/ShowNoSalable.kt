/*
 * Returns true only when the logged-in company's "products_show_no_salable" parameter is found,
 * has a non-empty value, and that value parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShowNoSalable : () -> Boolean {
  override fun invoke(): Boolean {
    // With no logged-in company, an empty GUID is passed instead.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
      "products_show_no_salable"
    )

    // The length check keeps an empty value from reaching toInt, and any number other than 1 gives
    // false.
    return parameter?.value != null && parameter.value!!.length > 0 && parameter.value!!.toInt() == 1

  }

}
