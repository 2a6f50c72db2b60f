/*
 * Opens the drafts dialog for work orders of one account when invoked. It builds the dialog with
 * the account and shows it through a new transaction on the given fragment's parent fragment
 * manager.
 */
package net.alvedor.repcamp.ui.opportunities.detail

import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType

internal class OpenWorkOrderDrafts(
    private val account: Account,
    private val fragment: OpportunityDetailFrg,
) : () -> Unit {

    override fun invoke() {
        // A new dialog instance is created on each invoke and registered under
        // ManageDraftsFrg.TAG.
        ManageDraftsFrg(
            ManageDraftsType.workorder,
            account,
        ).show(
            /* transaction = */ fragment.parentFragmentManager.beginTransaction(),
            /* tag = */ ManageDraftsFrg.TAG,
        )
    }
}
