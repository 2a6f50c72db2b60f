/*
 * Handles the result of a lead qualify request by closing the loading dialog and looking up the
 * lead, by the returned GUID, in the shared lead controller. When the lead is found, the fragment
 * takes the updated lead and reloads. Users with lead edit permission are then shown the
 * conversion form pager, unless the lead is already qualified or closed. When no GUID comes back
 * or no local lead matches it, a cannot-reach-server alert is shown instead.
 */
package net.alvedor.repcamp.ui.leads.detail

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.leads.detail.convert.LeadConvertFormPager
import net.alvedor.repcamp.utils.GeneralUtils

internal class QualifyResultHandler(
    private val loadingDialog: LoadingDialog,
    private val fragment: LeadDetailFrg,
    private val lead: Lead,
) : (Boolean, String?) -> Unit {
    override operator fun invoke(success: Boolean, leadGuid: String?) {
        loadingDialog.dismissDialog()
        // The first lookup only checks that a lead exists, so the second, force-unwrapped lookup
        // returns a lead.
        if (leadGuid != null && LeadController.sharedInstance().find(leadGuid) != null) {
            LeadController.sharedInstance().find(leadGuid)!!.let { updatedLead ->
                fragment.lead = updatedLead
                // The reload happens before the permission check, so the detail view refreshes
                // even when no form opens.
                fragment.loadData()

                val isQualified = updatedLead.status.code == LeadDefaultStatus.qualified.code
                val isClosed = updatedLead.status.code == LeadDefaultStatus.closed.code

                if (LoginController.sharedInstance().hasPermissions(Permission.lead_Edit)
                    && !isQualified
                    && !isClosed
                ) {
                    LeadConvertFormPager(updatedLead, fragment)
                        .show(
                            fragment.parentFragmentManager.beginTransaction(),
                            LeadConvertFormPager.TAG
                        )
                }
            }
        } else {
            // TODO: Implement logging
            print("TODO: posar log")
            GeneralUtils.showAlertDialog(
                fragment.requireContext(),
                fragment.getString(R.string.Cant_reach_server),
                fragment.getString(R.string.fancy_message_cant_download)
            )
        }
    }
}
