/*
 * Returns the logged-in company user's "work_orders_prod_list" setting as a list split on
 * semicolons. The value field only gates the read, and the entries come from valueLong.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController

internal object UserSettingsWorkOrdersDefaultProducts: () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {

        // get the parameter
        val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        val parameter = SettingsController.findParameter(userGUID, "work_orders_prod_list")

        val value = parameter?.value

        if (value.isNullOrEmpty()) {
            return ArrayList<String>()
        }

        val valueLong = parameter?.valueLong
        // A null or empty valueLong also yields an empty list, while "p1;p2" yields two entries.
        if (!valueLong.isNullOrEmpty()) {
            return ArrayList(valueLong.split(";"))
        }

        return ArrayList()

    }
}
