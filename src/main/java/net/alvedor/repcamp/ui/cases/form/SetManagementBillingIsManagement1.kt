package net.alvedor.repcamp.ui.cases.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * Matches related accounts with a management relation; all others give false.
 */
internal object SetManagementBillingIsManagement1 : (RelatedAccount) -> Boolean {
    override operator fun invoke(it: RelatedAccount) = it.relation == AccountMasterType.management
}
