/*
 * Suspending wrapper that hands dismissal to the given loading dialog.
 */
package net.alvedor.repcamp.ui.tasks.form

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal suspend fun dismissLoadingDialog(loadingDialog: LoadingDialog) = loadingDialog.dismissDialog()
