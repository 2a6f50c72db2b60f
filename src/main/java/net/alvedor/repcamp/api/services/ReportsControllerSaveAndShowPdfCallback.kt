/*
 * Adapts a WebViewToPdf result to a single path callback. On either outcome it first dismisses the
 * loading dialog, then invokes the callback with the saved path on success or with null on
 * failure.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf

class ReportsControllerSaveAndShowPdfCallback (private val customDialog: LoadingDialog, private val callback: (filePath: String?) -> Unit) : WebViewToPdf.Callback {
    override fun success(path: String?) {
        this.customDialog.dismissDialog()
        callback.invoke(path)
    }

    override fun failure() {
        this.customDialog.dismissDialog()
        callback.invoke(null)
    }
}
