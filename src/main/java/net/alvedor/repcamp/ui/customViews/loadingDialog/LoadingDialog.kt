package net.alvedor.repcamp.ui.customViews.loadingDialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * Modal spinner shown over the screen while work runs. startLoadingDialog shows it and
 * dismissDialog closes it; dismissing when nothing is shown does nothing.
 */
class LoadingDialog(val context: Context) {

    private var dialog: AlertDialog? = null

    /**
     * With cancelable, the back button (or a touch outside) closes the spinner; otherwise only
     * dismissDialog does. A second call while the spinner is up keeps the one already shown.
     */
    fun startLoadingDialog(cancelable: Boolean = false) {
        if (dialog?.isShowing == true) return
        val spinner = ProgressBar(context).apply { isIndeterminate = true }
        dialog = AlertDialog.Builder(context)
            .setView(spinner)
            .setCancelable(cancelable)
            .create()
            .also {
                it.setCanceledOnTouchOutside(cancelable)
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.show()
            }
    }

    /**
     * Dialog.dismiss may be called from any thread; it is posted to the dialog's own thread.
     */
    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
