/*
 * Handles the outcome of deleting an opportunity. The caller passes a success flag. In both
 * branches it makes a long custom toast from a string resource, pops the detail screen off the
 * back stack, and then dismisses the loading dialog.
 */
package net.alvedor.repcamp.ui.opportunities.detail

import android.widget.Toast
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class OpportunityDeleteResult(
    private val fragment: OpportunityDetailFrg,
    private val loadingDialog: LoadingDialog,
) : (Boolean) -> Unit {

    /**
     * The toast is built before popping because requireContext throws an IllegalStateException
     * once the fragment is no longer attached.
     */
    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            CustomToast.make(
                fragment.requireContext(),
                fragment.getString(R.string.opportunity_deleted_successfully),
                Toast.LENGTH_LONG,
            )
            // FragmentManager.popBackStack only enqueues the pop, so the loading dialog is still
            // dismissed right after while the fragment remains in place.
            fragment.parentFragmentManager.popBackStack()
            loadingDialog.dismissDialog()
        } else {
            CustomToast.make(
                fragment.requireContext(),
                fragment.getString(R.string.opportunity_deleted_successfully),
                Toast.LENGTH_LONG,
            )
            fragment.parentFragmentManager.popBackStack()
            loadingDialog.dismissDialog()
        }
    }

}
