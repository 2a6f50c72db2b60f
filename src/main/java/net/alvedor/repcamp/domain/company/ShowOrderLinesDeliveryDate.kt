/*
 * Returns true only when the logged-in company's "show_order_lines_delivery_date" parameter is
 * found with a non-null value that parses to 1.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object ShowOrderLinesDeliveryDate : () -> Boolean {
  override fun invoke(): Boolean {

    // Uses an empty GUID when no company is logged in.
    val parameter = SettingsController.findParameter(
      LoginController.sharedInstance().loggedInCompany?.companyUserGUID?:"",
      "show_order_lines_delivery_date"
    )

    // There is no length check here, so any non-null value goes straight to toInt, and "1" gives
    // true.
    return parameter?.value != null && parameter.value!!.toInt() == 1

  }

}
