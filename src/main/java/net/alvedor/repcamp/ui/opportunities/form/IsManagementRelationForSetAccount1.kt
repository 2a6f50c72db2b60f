package net.alvedor.repcamp.ui.opportunities.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * True only for management relations; every other relation yields false.
 */
internal object IsManagementRelationForSetAccount1 : (RelatedAccount) -> Boolean {
    override fun invoke(relatedAccount: RelatedAccount) =
        relatedAccount.relation == AccountMasterType.management
}
