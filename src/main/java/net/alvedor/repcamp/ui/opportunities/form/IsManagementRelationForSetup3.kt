package net.alvedor.repcamp.ui.opportunities.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * Selects related accounts whose relation equals management, rejecting all others.
 */
internal object IsManagementRelationForSetup3 : (RelatedAccount) -> Boolean {
    override fun invoke(relatedAccount: RelatedAccount) =
        relatedAccount.relation == AccountMasterType.management
}
