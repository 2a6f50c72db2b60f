package net.alvedor.repcamp.ui.opportunities.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * True only for billing relations; every other relation yields false.
 */
internal object IsBillingRelationForSetAccount2 : (RelatedAccount) -> Boolean {
    override fun invoke(relatedAccount: RelatedAccount) =
        relatedAccount.relation == AccountMasterType.billing
}
