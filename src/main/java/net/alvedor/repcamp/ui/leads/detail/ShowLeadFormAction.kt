/*
 * Callback that shows the lead form in edit mode for the given lead through a new fragment
 * transaction, with the detail fragment registered as its listener.
 */
package net.alvedor.repcamp.ui.leads.detail

import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.ui.leads.form.LeadForm

internal class ShowLeadFormAction(
    private val lead: Lead,
    private val fragment: LeadDetailFrg,
) : () -> Unit {
    override operator fun invoke() {
        LeadForm(
            lead = lead,
            inEditMode = true,
            listener = fragment,
        )
            .show(fragment.parentFragmentManager.beginTransaction(), LeadForm.TAG)
    }
}
