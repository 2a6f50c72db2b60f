/*
 * Wraps a LoadingDialog so that calling the instance like a function dismisses that dialog.
 */
package net.alvedor.repcamp.ui.cases.form

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal class DismissLoadingDialog(private val loadingDialog: LoadingDialog) {

    operator fun invoke() {
        loadingDialog.dismissDialog()
    }
}
