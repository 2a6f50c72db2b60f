/*
 * Holds one shared history filter and a set of companion helpers that search saved work orders and
 * turn a work order into a PDF. saveAndSendWorkOrder first prints the first WebView to a PDF
 * through savePDF, which clears old files, shows a loading dialog and runs the print job. If a
 * second WebView and a linked order id are given, CartController prints the order too, and the two
 * files are merged under a name built from server codes and the customer name. The result is then
 * uploaded. Every outcome is reported through a (success, path) callback.
 */
package net.alvedor.repcamp.api.services

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.webkit.WebView
import java.io.File
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf
import net.alvedor.repcamp.utils.GeneralUtils

class WorkOrderHistoryController {

    /**
     * Kept on the shared instance, so callers that go through sharedInstance() all read and change
     * the same filter state.
     */
    var filter: WorkOrderHistoryFilter = WorkOrderHistoryFilter()

    companion object {
        private var instance: WorkOrderHistoryController? = null

        // Creates the controller on the first call and returns that same object on later calls.
        fun sharedInstance(): WorkOrderHistoryController {
            if (instance == null) {
                instance =
                    WorkOrderHistoryController()
            }
            return instance!!
        }

        fun searchBulletins(filter: WorkOrderHistoryFilter): Cursor? {
            return WorkOrderRepository.search(filter)
        }

        // An empty list adds no clause, so every bulletin is returned ordered by dateModified.
        // Values are joined as given, so ["'a'", "'b'"] becomes "bulletin.status IN ('a', 'b')".
        fun searchBulletinsByStatus(localStatus: ArrayList<String>): ArrayList<WorkOrder>? {
            val clauses: ArrayList<Clause> = ArrayList()
            if (localStatus.isNotEmpty()) clauses.add(
                Clause("AND",
                    "bulletin.status IN (" + localStatus.joinToString(", ") + ")"
                )
            )
            return WorkOrderRepository.get(clauses, "bulletin.dateModified")
        }

        // webViews must hold at least one view, because first() throws on an empty list. The first
        // view is the work order and the optional second is the linked order.
        fun saveAndSendWorkOrder(activity: Activity, context: Context, workOrder: WorkOrder, webViews: ArrayList<WebView>, linkedOrderId: String?, callback: (Boolean, String?) -> Unit) {
            savePDF(activity, context, webViews.first(), workOrder.id) { success, bulletinPathFinal ->
                if (success) {
                    // Both a second view and a linked order id are needed for the merge path;
                    // otherwise only the work order PDF is used.
                    if (webViews.size > 1 && linkedOrderId != null) {
                        var bulletinPDF: File? = null
                        var orderPDF: File? = null
                        val orderController = CartController.sharedInstance()
                        orderController.savePDF(activity, context, webViews[1], linkedOrderId) { successOrder, orderPathFinal ->
                            bulletinPDF = File(bulletinPathFinal)
                            orderPDF = File(orderPathFinal)
                            // Both files must exist with a non-zero length before merging; a
                            // failed or empty order print reports failure for the whole call.
                            if (successOrder && bulletinPDF != null && bulletinPDF!!.length() != 0L && orderPDF != null && orderPDF!!.length() != 0L) {
                                // Merge the work order PDF and the linked order PDF into one file
                                val customerName = workOrder.customerInformation?.mainName ?: ""
                                val customerNameGood = sanitizeString(customerName)
                                val codes = WorkOrderRepository.getServerCodes(workOrder.id)
                                var codesFinal = context.getString(R.string.Workorder_for_pdf)
                                // With work order codes "12", order codes "34" and customer
                                // "AcmeLtd", the name is
                                // <Workorder_for_pdf>-12-<Order>-34-AcmeLtd.pdf, using the
                                // localized resource strings.
                                if (codes.isNotEmpty()) codesFinal += "-$codes"
                                val orderCodes = OrderQuoteHistoryController.getServerCodes(linkedOrderId)
                                codesFinal += if (orderCodes.isNotEmpty()) "-" + context.getString(R.string.Order) + "-$orderCodes"
                                else "-" + context.getString(R.string.Order)
                                codesFinal += "-$customerNameGood"
                                val finalFile = FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id) + codesFinal + ".pdf"
                                val mergePath = GeneralUtils.merge(bulletinPDF!!, orderPDF!!, finalFile)
                                // The upload result is ignored, and the callback fires without
                                // waiting for it.
                                uploadPdf(workOrder.id, finalFile) {}
                                callback(true, mergePath)
                            } else {
                                callback(false, null)
                            }
                        }
                    } else {
                        // A single work order PDF is only uploaded once the work order has server
                        // codes, unlike the merged file, which is always uploaded.
                        if (WorkOrderRepository.getServerCodes(workOrder.id).isNotEmpty()) {
                            uploadPdf(workOrder.id, bulletinPathFinal) {}
                        }
                        callback(true, bulletinPathFinal)
                    }
                } else {
                    callback(false, null)
                }
            }
        }

        internal fun uploadPdf(bulletinID: String, filePath: String, callback: (success: Boolean) -> Unit) {
            val path = "bulletin/pdf/$bulletinID"
            HttpController.uploadFILE(path, filePath) { success ->
                print("PDF PUJAR SERVIDOR -> $success")
                callback(success)
            }
        }

        // On success the callback gets the printed path, or the computed path if the printer
        // returns none.
        private fun savePDF(activity: Activity, context: Context, webView: WebView, bulletinID: String, callback: (success: Boolean, filePath: String) -> Unit) {
            // An empty id falls back to the work order currently open in WorkOrderController.
            val wOId = if (bulletinID.isEmpty()) WorkOrderController.sharedInstance().currentBulletinID else bulletinID
            val workOrder = WorkOrderController.sharedInstance().find(wOId, true)
            if (workOrder != null) {
                val customerName = if (workOrder.customerInformation != null) sanitizeString(workOrder.customerInformation!!.mainName) else ""
                var fileName = context.getString(R.string.Workorder_for_pdf) + "-$customerName.pdf"
                val serverCodes = WorkOrderRepository.getServerCodes(wOId)
                // For example, codes "12" and customer "AcmeLtd" give
                // <Workorder_for_pdf>-12-AcmeLtd.pdf; without codes the name is
                // <Workorder_for_pdf>-AcmeLtd.pdf.
                if (serverCodes.isNotEmpty()) fileName = context.getString(R.string.Workorder_for_pdf) + "-$serverCodes" + "-$customerName.pdf"
                val bulletinFinalPath = FilesAndMedia.getWorkOrdersBulletinPath(wOId) + fileName
                //Delete current file
                try {
                    // Both the default-named file and the target file are deleted first, so the
                    // print job writes a new file; any error from deleting is ignored.
                    val pdf = File(FilesAndMedia.getWorkOrdersBulletinPath(wOId) + FilesAndMedia.DEFAULT_WORKORDER_PDF_NAME)
                    pdf.delete()
                } catch (e: Exception) { }
                try {
                    val pdf = File(bulletinFinalPath)
                    pdf.delete()
                } catch (e: Exception) { }
                //Print to PDF
                val loading = LoadingDialog(context)
                loading.startLoadingDialog()
                WebViewToPdf.createWebPrintJob(
                    activity,
                    webView,
                    File(FilesAndMedia.getWorkOrdersBulletinPath(wOId)),
                    fileName,
                    object : WebViewToPdf.Callback {
                        override fun success(path: String?) {
                            // The dialog is dismissed in both the success and the failure branch,
                            // so it never stays open after the print job reports back.
                            loading.dismissDialog()
                            callback(true, path ?: bulletinFinalPath)
                        }

                        override fun failure() {
                            loading.dismissDialog()
                            // The path is still passed on failure, but saveAndSendWorkOrder
                            // ignores it in that case.
                            callback(false, bulletinFinalPath)
                        }
                    }
                )
            } else {
                // An empty path means no work order was found for the id.
                callback(false, "")
            }
        }

        // Removes the listed characters rather than replacing them, so "A/B Co., Ltd." becomes
        // "ABCoLtd".
        fun sanitizeString(string: String): String {
            return string
                .replace("/", "")
                .replace("*", "")
                .replace(" ", "")
                .replace("<", "")
                .replace(">", "")
                .replace("?", "")
                .replace("%", "")
                .replace("|", "")
                .replace(".", "")
                .replace(":", "")
                .replace(",", "")
        }
    }
}
