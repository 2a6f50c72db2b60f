/*
 * A predicate object that returns true when a related account's relation equals
 * AccountMasterType.management. It can be passed wherever a (RelatedAccount) -> Boolean is
 * expected.
 */
package net.alvedor.repcamp.ui.cases.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

internal object IsManagementRelation : (RelatedAccount) -> Boolean {
    override operator fun invoke(relatedAccount: RelatedAccount) = relatedAccount.relation == AccountMasterType.management
}
