/*
 * Callback that receives a chosen account, with the master type defaulting to main when omitted.
 */
package net.alvedor.repcamp.ui.accounts.quickActions

import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType

interface PassAccountInterface {
    fun accountSelected(account: Account, accountMasterType: AccountMasterType = AccountMasterType.main)
}
