package net.alvedor.repcamp.ui.cases.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * Matches related accounts with a billing relation; all others give false.
 */
internal object SetManagementBillingIsBilling2 : (RelatedAccount) -> Boolean {
    override operator fun invoke(it: RelatedAccount) = it.relation == AccountMasterType.billing
}
