package net.alvedor.repcamp.ui.cases.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * Returns true for a related account whose relation is management.
 */
internal object SetupFormIsManagement10 : (RelatedAccount) -> Boolean {
    override operator fun invoke(it: RelatedAccount) = it.relation == AccountMasterType.management
}
