/*
 * Dismisses the loading dialog it receives, as a standalone top-level step.
 */
package net.alvedor.repcamp.ui.accounts.form

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal fun dismissAccountFormLoading(loadingDialog: LoadingDialog) {
    loadingDialog.dismissDialog()
}
