/*
 * Passes the end of a PDF export to the caller's callback. In both outcomes it first dismisses the
 * loading dialog. On success it reports true with the produced path, or pathFinal when that path
 * is null; on failure it reports false with pathFinal.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf

internal class SavePdfCallback(
    private val customDialog: LoadingDialog,
    private val callback: (Boolean, String) -> Unit,
    private val pathFinal: String
) : WebViewToPdf.Callback {
    override fun success(path: String?) {
        customDialog.dismissDialog()
        callback.invoke(true, path ?: pathFinal)
    }

    override fun failure() {
        customDialog.dismissDialog()
        callback.invoke(false, pathFinal)
    }
}
