/*
 * Suspending helper that closes the given loading dialog by calling its dismissDialog.
 */
package net.alvedor.repcamp.ui.contacts.form

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

// MARK: - Supporting functions

private suspend fun dismissLoadingDialog(loadingDialog: LoadingDialog) {
    loadingDialog.dismissDialog()
}
