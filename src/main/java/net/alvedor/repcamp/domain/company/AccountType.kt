/*
 * Account categories, each tied to a fixed Int code.
 */
package net.alvedor.repcamp.domain.company

import java.io.Serializable

enum class AccountType(val intValue: Int) : Serializable {
    customer(1),
    prospect(2),
    favourites(-98),
    recents(-99)
}
