/*
 * Handles the answer of the prospect removal sync started from the account detail screen. Whatever
 * the result, it shows a long toast, pops the detail screen off the parent back stack and
 * dismisses the loading dialog it was given. It calls requireContext, so the fragment must still
 * be attached when the answer arrives.
 */
package net.alvedor.repcamp.ui.accounts.detail

import android.widget.Toast
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class RemoveAccountResultHandler(
    private val frg: AccountDetailFrg,
    private val loading: LoadingDialog
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            CustomToast.make(
                frg.requireContext(),
                frg.getString(R.string.Account_removed_successfully),
                Toast.LENGTH_LONG
            )
            frg.parentFragmentManager.popBackStack()
            loading.dismissDialog()
        } else {
            CustomToast.make(
                frg.requireContext(),
                frg.getString(R.string.Account_removed_successfully),
                Toast.LENGTH_LONG
            )
            frg.parentFragmentManager.popBackStack()
            loading.dismissDialog()
        }
    }
}
