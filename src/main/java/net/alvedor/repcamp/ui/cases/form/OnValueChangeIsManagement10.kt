package net.alvedor.repcamp.ui.cases.form

import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.RelatedAccount

/**
 * Predicate that matches related accounts whose relation is management.
 */
internal object OnValueChangeIsManagement10 : (RelatedAccount) -> Boolean {
    override operator fun invoke(it: RelatedAccount) = it.relation == AccountMasterType.management
}
