package net.alvedor.repcamp.ui.generic.webViewToPdf

import android.app.Activity
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentInfo
import android.print.WebViewToPdfLayoutCallback
import android.print.WebViewToPdfWriteCallback
import android.webkit.WebView
import java.io.File

/**
 * Writes what a WebView shows to an A4 PDF file, through the WebView's own print adapter and
 * without the system print dialog.
 */
object WebViewToPdf {

    interface Callback {
        /** path is the absolute path of the written file. */
        fun success(path: String?)
        fun failure()
    }

    /**
     * Writes the page loaded in webView to directory/fileName (the directory is created when
     * missing, an existing file is replaced). The callback runs on the activity's main thread.
     */
    fun createWebPrintJob(activity: Activity, webView: WebView, directory: File, fileName: String, callback: Callback) {
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        val adapter = webView.createPrintDocumentAdapter(fileName)
        val finish = { ok: Boolean, path: String? ->
            adapter.onFinish()
            activity.runOnUiThread { if (ok) callback.success(path) else callback.failure() }
        }

        adapter.onStart()
        adapter.onLayout(null, attributes, CancellationSignal(), object : WebViewToPdfLayoutCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo?, changed: Boolean) {
                val file = File(directory, fileName)
                val descriptor = try {
                    directory.mkdirs()
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE)
                } catch (e: Exception) {
                    finish(false, null)
                    return
                }
                adapter.onWrite(arrayOf(PageRange.ALL_PAGES), descriptor, CancellationSignal(), object : WebViewToPdfWriteCallback() {
                    override fun onWriteFinished(pages: Array<out PageRange>?) {
                        descriptor.close()
                        finish(true, file.absolutePath)
                    }

                    override fun onWriteFailed(error: CharSequence?) {
                        descriptor.close()
                        finish(false, null)
                    }

                    override fun onWriteCancelled() {
                        descriptor.close()
                        finish(false, null)
                    }
                })
            }

            override fun onLayoutFailed(error: CharSequence?) = finish(false, null)

            override fun onLayoutCancelled() = finish(false, null)
        }, null)
    }
}
