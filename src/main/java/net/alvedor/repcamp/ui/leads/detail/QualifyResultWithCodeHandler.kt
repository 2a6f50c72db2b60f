/*
 * Handles a qualify result that carries a status code. After closing the loading dialog, it
 * re-reads the lead by its own GUID from the shared lead controller. On success with the lead
 * found, the fragment takes the updated lead and reloads, and editors see the conversion form
 * pager unless the lead is qualified or closed. On failure, code 0 shows a try-later alert whose
 * OK button runs CloseAlertAction; any other code shows the cannot-reach-server alert.
 */
package net.alvedor.repcamp.ui.leads.detail

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.leads.detail.convert.LeadConvertFormPager
import net.alvedor.repcamp.utils.GeneralUtils

internal class QualifyResultWithCodeHandler(
    private val loadingDialog: LoadingDialog,
    private val lead: Lead,
    private val fragment : LeadDetailFrg,
) : (Boolean, Int) -> Unit {
    override fun invoke(success: Boolean, code: Int) {
        loadingDialog.dismissDialog()
        // Both the success flag and a locally found lead are needed, so a success whose lead is
        // not found falls through to the error branch.
        if (success && LeadController.sharedInstance().find(lead.GUID) != null) {
            val updatedLead = LeadController.sharedInstance().find(lead.GUID)!!
            fragment.lead = updatedLead

            val isQualified = updatedLead.status.code == LeadDefaultStatus.qualified.code
            val isClosed = updatedLead.status.code == LeadDefaultStatus.closed.code

            if (LoginController.sharedInstance().hasPermissions(Permission.lead_Edit)
                && !isQualified
                && !isClosed
            ) {
                fragment.loadData()
                LeadConvertFormPager(
                    updatedLead,
                    fragment
                )
                    .show(
                        fragment.parentFragmentManager.beginTransaction(),
                        LeadConvertFormPager.TAG
                    )
            } else{
                fragment.loadData()
            }
        } else {
            // TODO: Implement logging
            print("TODO: posar log")
            // For example, code 0 gives the try-later dialog, while a code of 500 or -1 gives the
            // server alert.
            if (code == 0) {
                val dialog = CustomAlertDialog(fragment.requireContext()).apply {
                    setTitle(fragment.getString(R.string.Oops))
                    setMessage(fragment.getString(R.string.You_cant_convert_lead_now_try_later))
                    // The dialog passes itself as this, so the action can dismiss it before
                    // reloading and popping back.
                    cancelButton(
                        fragment.getString(R.string.Ok),
                        callback = CloseAlertAction(this, fragment))
                }

                dialog.show()
            } else {
                GeneralUtils.showAlertDialog(
                    fragment.requireContext(),
                    fragment.getString(R.string.Cant_reach_server),
                    fragment.getString(R.string.fancy_message_cant_download)
                )
            }
        }
    }
}
