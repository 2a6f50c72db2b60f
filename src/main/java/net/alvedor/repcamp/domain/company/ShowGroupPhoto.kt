/*
 * Returns true only when the logged-in company's "products_show_group_photo" parameter is found,
 * has a non-empty value, and that value parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShowGroupPhoto : () -> Boolean {
  override fun invoke(): Boolean {
    // Uses an empty GUID when no company is logged in.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "",
      "products_show_group_photo"
    )

    // Only the integer 1 gives true, so "0", "2" and a missing parameter all give false.
    return parameter?.value != null && parameter.value!!.length > 0 && parameter.value!!.toInt() == 1

  }

}
