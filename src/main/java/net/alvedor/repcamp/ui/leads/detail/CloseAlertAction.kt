/*
 * Alert-button callback that dismisses the dialog, reloads the detail fragment's data, then pops
 * the parent back stack.
 */
package net.alvedor.repcamp.ui.leads.detail

import net.alvedor.repcamp.ui.customViews.CustomAlertDialog

internal class CloseAlertAction(
    private val customAlertDialog: CustomAlertDialog,
    private val fragment: LeadDetailFrg,
) : () -> Unit {
    override operator fun invoke() {
        customAlertDialog.dismiss()
        fragment.loadData()
        fragment.parentFragmentManager.popBackStack()
    }
}
