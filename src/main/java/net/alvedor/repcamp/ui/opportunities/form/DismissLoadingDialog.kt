/*
 * Suspend function that dismisses the given loading dialog in one call.
 */
package net.alvedor.repcamp.ui.opportunities.form

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal suspend fun dismissLoadingDialog(loadingDialog: LoadingDialog) {
    loadingDialog.dismissDialog()
}
