package net.alvedor.repcamp.ui.opportunities.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * Matches only related accounts whose relation is management; others give false.
 */
internal object IsManagementRelationOnValueChange6 : (RelatedAccount) -> Boolean {
    override fun invoke(relatedAccount: RelatedAccount) =
        relatedAccount.relation == AccountMasterType.management
}
