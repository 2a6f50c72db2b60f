/*
 * Closes the given loading dialog through its dismissDialog method.
 */
package net.alvedor.repcamp.ui.leads.form

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal fun dismissLoadingDialog(loadingDialog: LoadingDialog) {
    loadingDialog.dismissDialog()
}
