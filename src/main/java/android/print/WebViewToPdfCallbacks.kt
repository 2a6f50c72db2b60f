package android.print

/**
 * The print adapter's result callbacks for WebViewToPdf. The platform SDK hides their constructors
 * from app code but leaves them open to this package, so the app extends them here.
 */
abstract class WebViewToPdfLayoutCallback : PrintDocumentAdapter.LayoutResultCallback()

abstract class WebViewToPdfWriteCallback : PrintDocumentAdapter.WriteResultCallback()
