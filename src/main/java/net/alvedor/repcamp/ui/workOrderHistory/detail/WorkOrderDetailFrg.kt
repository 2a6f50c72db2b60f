/*
 * Shows one work order's details in a four-tab pager and adds toolbar actions to upload it, view
 * its PDF, rebuild and resend the PDF, or open the related order. onCreate looks the work order up
 * once from the id in the arguments and keeps it in workOrder. The tabs, the menu visibility rules
 * and every action read that one field. After a successful upload the field is reloaded, and
 * detaching and reattaching the fragment rebuilds its views. Viewing a PDF first looks for a local
 * file by its composed name and only then downloads one, while resending renders HTML in one or
 * two WebViews and saves once every page has finished loading.
 */
package net.alvedor.repcamp.ui.workOrderHistory.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import java.io.File

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.api.services.WorkOrderHistoryController
import net.alvedor.repcamp.databinding.WorkOrderDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.detail.OrderDetailFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderHoursFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderInfoFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderMainInfoFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderProductsFrg
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Argument key: newInstance stores the work order id under it, and onCreate reads it back.
 */
private const val WORK_ORDER_ID = "id"

class WorkOrderDetailFrg : Fragment(), MenuProvider{

    /**
     * Backing field for the view binding. It is null before onCreateView and after onDestroyView,
     * so all access goes through binding with safe calls.
     */
    private var _binding: WorkOrderDetailFragmentBinding? = null
    private val binding get() = _binding
    private var workOrderID: String? = null
    /**
     * Assigned only in onCreate when arguments exist, so the fragment must be built through
     * newInstance before onViewCreated reads it.
     */
    lateinit var workOrder: WorkOrder

    /**
     * Locks the drawer while the fragment is resumed. onStop unlocks it again, so the two calls
     * stay paired across navigation.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()

        (activity as MainActivity).unlockDrawer()
    }

    companion object{
        /**
         * Use this factory method to create a new instance of
         * this fragment using the keys.
         * @param workOrderID id of workOrder to show details.
         * @return A new instance of fragment [WorkOrderDetailFrg].
         */
        @JvmStatic
        fun newInstance(workOrderID: String) =
            WorkOrderDetailFrg().apply {
                arguments = Bundle().apply {
                    putString(WORK_ORDER_ID, workOrderID)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            workOrderID = it.getString(WORK_ORDER_ID)
            // A null id is passed on as an empty string. When find returns null, a default
            // WorkOrder is used so later code always has an instance to read.
            workOrder = WorkOrderController
                .sharedInstance()
                .find(workOrderID?:"", true) ?: WorkOrder()

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WorkOrderDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title joins the server prefix and code through separateTextBy with an empty
        // separator. A null serverCode contributes an empty code, and an empty result falls back
        // to the generic detail title.
        val prefix = workOrder.serverCodePrefix
        val code = workOrder.serverCode?.toString() ?: ""
        val title = prefix.separateTextBy(code, "")

        val activity = activity as MainActivity
        activity.supportActionBar?.title = title.ifEmpty { getString(R.string.Work_order_detail) }

        // Tints the toolbar's navigation icon to fontColor, matching the tint applied to the menu
        // icons in onCreateMenu.
        val btnIcon = (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon
        btnIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))

        // The provider is tied to viewLifecycleOwner at RESUMED. The menu is added while the view
        // is resumed and removed with the view, so a detach/attach in reloadView rebuilds it with
        // the current status.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )


        setViewPager()
    }

    private fun setViewPager() {
        // Each of the four tabs receives the same workOrder instance and a false flag, and the tab
        // order follows the order of these calls.
        val adapter = PagerAdapter(childFragmentManager)
        adapter.addFragment(
            WorkOrderInfoFrg(workOrder, false),
            getString(R.string.Main_information))
        adapter.addFragment(
            WorkOrderMainInfoFrg(workOrder, false),
            getString(R.string.Workorder_info))
        adapter.addFragment(
            WorkOrderHoursFrg(workOrder, false),
            getString(R.string.Worked_Hours))
        adapter.addFragment(
            WorkOrderProductsFrg(workOrder, false),
            getString(R.string.Used_items))
        binding?.viewPager?.adapter = adapter
        // Keeps the pager from restoring its state from the parent hierarchy, so a recreated view
        // starts from the freshly built adapter.
        binding?.viewPager?.isSaveFromParentEnabled = false
        binding?.pagerBody?.setupWithViewPager(binding?.viewPager)
    }

    /**
     * Send shows only for closedNotSent, and resend only for sent. The related-order item also
     * needs order view permission and an order matched by GUID or by id. The visibility of
     * show_pdf is not changed here; only its icon is tinted.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.work_order_detail_menu, menu)

        val sendItem = menu.findItem(R.id.send_work_order)
        sendItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        sendItem.isVisible = (workOrder.status == WorkOrderStatus.closedNotSent)

        val pdfItem = menu.findItem(R.id.show_pdf).icon
        pdfItem?.setTint(requireContext().getColor(R.color.fontColor))
        val resendPdf = menu.findItem(R.id.resend_pdf)
        resendPdf.icon?.setTint(requireContext().getColor(R.color.fontColor))
        resendPdf.isVisible = (workOrder.status == WorkOrderStatus.sent)

        val relatedOrderMenu = menu.findItem(R.id.go_to_related_order)
        relatedOrderMenu.icon?.setTint(requireContext().getColor(R.color.fontColor))
        relatedOrderMenu.isVisible =
            workOrder.status == WorkOrderStatus.sent &&
            LoginController.sharedInstance().hasPermissions(Permission.order_View) &&
            (OrderQuoteHistoryController.findByWorkOrderId(workOrder.GUID) != null ||
                    OrderQuoteHistoryController.findByWorkOrderId(workOrder.id) != null)
    }

    /**
     * Returns true for the four handled ids. Any other id returns false so that other menu
     * handlers can take it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when(menuItem.itemId){
            R.id.send_work_order -> {
                sendPendingWorkOrder()
                true
            }
            R.id.show_pdf -> {
                showPdf()
                true
            }
            R.id.resend_pdf -> {
                generateAndResendPdf()
                true
            }
            R.id.go_to_related_order -> {
                // Looks up by GUID first and then by id, the same order onCreateMenu uses. If
                // neither lookup finds an order, a toast is shown instead of navigating.
                val relatedOrders = OrderQuoteHistoryController.findByWorkOrderId(workOrder.GUID)
                val relatedOrderID = relatedOrders?.id ?:
                        OrderQuoteHistoryController.findByWorkOrderId(workOrder.id)
                            ?.id // Fall back to matching by work order id
                relatedOrderID?.let {
                    (context as MainActivity).replaceFragment(OrderDetailFrg.newInstance(relatedOrderID), true)

                } ?: CustomToast.make(requireContext(), getString(R.string.Order_not_found))

                true
            }
            else -> false
        }
    }

    /**
     * Shows a loading dialog while uploading by id. The callback dismisses the dialog before
     * checking isAdded, so the dialog is closed even if the fragment has left.
     */
    private fun sendPendingWorkOrder() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog()
        WorkOrderController.sharedInstance().uploadToServer(workOrder.id) { success ->
            loadingDialog.dismissDialog()
            if (!isAdded) return@uploadToServer
            if (success){
                CustomToast.make(requireContext(), getString(R.string.work_order_uploaded_successfully))
                // If the reload finds nothing, the old workOrder is kept. The view is then
                // rebuilt, and pending transactions are run so the detach/attach has finished
                // before generateAndResendPdf writes into the new binding.
                WorkOrderController.sharedInstance().find(workOrder.id)?.let { workOrder = it }
                reloadView()
                parentFragmentManager.executePendingTransactions()
                generateAndResendPdf()
            }else {
                CustomToast.make(requireContext(), getString(R.string.Couldnt_send_pending_workorder))
            }
        }
    }

    /**
     * Only sent work orders have a PDF to show. It first tries a local file, then downloads when
     * serverCode is set and the pdf field is not empty, and finally probes the local path again
     * after the download.
     */
    private fun showPdf() {
        if (workOrder.status == WorkOrderStatus.sent){
            getWorkOrdersPdfPath {
                it?.let{
                    val pdfViewer = PdfViewerFrg(it, getString(R.string.Workorder))
                    pdfViewer.show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                }?: run {
                    if(workOrder.serverCode != null && workOrder.pdf.isNotEmpty()){
                        val loadingDialog = LoadingDialog(requireContext())
                        loadingDialog.startLoadingDialog()
                        // The download targets the work order's bulletin directory, named from
                        // prefix and code joined the same way as the title.
                        HttpController.downloadPDF(workOrder.pdf,
                            workOrder
                                .serverCodePrefix
                                .separateTextBy((workOrder.serverCode?.toString()?: ""), "")
                            ,
                            FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)) { success ->
                            loadingDialog.dismissDialog()

                            if(success){
                                getWorkOrdersPdfPath {
                                    it?.let{
                                        val pdfViewer = PdfViewerFrg(it, getString(R.string.Workorder))
                                        pdfViewer.show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                                    }?: run {
                                        CustomToast.make(requireContext(), getString(R.string.Couldnt_open_file), Toast.LENGTH_LONG, isError = true)
                                    }
                                }
                            }else {
                                CustomToast.make(requireContext(), getString(R.string.Impossible_to_download), Toast.LENGTH_LONG, isError = true)
                            }
                        }
                    }else {
                        CustomToast.make(requireContext(), getString(R.string.Couldnt_open_file), Toast.LENGTH_LONG, isError = true)
                    }

                }
            }
        }else {
            CustomToast.make(requireContext(), getString(R.string.Can_not_show_pdf_if_work_order_is_pending_to_be_sent), Toast.LENGTH_LONG, isError = true)
        }
    }

    /**
     * Resolves an existing local PDF path and calls callback exactly once, synchronously, with
     * that path or null. Work orders with an order use one name, while the others try a name
     * without the order part, then the _pdfLast file. The three flags switch off the individual
     * probes in the second branch.
     */
    private fun getWorkOrdersPdfPath(workorderpdf: Boolean = true, codespdf: Boolean = true, pdfLast: Boolean = true, callback: (String?) -> Unit) {

        if(workOrder.checkHasOrder()){
            val accountName = workOrder.customerInformation?.mainName ?: ""

            val orderCustomerName = WorkOrderHistoryController.sanitizeString(accountName)
            val workOrderCodes =  WorkOrderRepository.getServerCodes(workOrder.id)
            // Example: with work order codes W1, order codes O2 and a sanitized customer Acme, the
            // file is <Workorder_for_pdf>-W1-<Order>-O2-Acme.pdf inside the bulletin path. The
            // order segment is skipped when no order is found by id or its codes are empty.
            var workOrderStringPdfOrder = "${getString(R.string.Workorder_for_pdf)}-$workOrderCodes"

            val relatedOrders = OrderQuoteHistoryController.findByWorkOrderId(workOrder.id)
            relatedOrders?.id?.let{
                OrderQuoteHistoryController.getServerCodes(it).takeIf { it.isNotEmpty() }?.let { orderCodes ->
                    workOrderStringPdfOrder += "-${getString(R.string.Order)}-${orderCodes}"
                }
            }

            workOrderStringPdfOrder += "-".plus(orderCustomerName)

            val workOrderStringPdfOrderFilePathDir = "${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}$workOrderStringPdfOrder.pdf"
            // The path is only returned if the file is already on disk. Nothing is created here,
            // and null tells showPdf to try a download.
            if (File(workOrderStringPdfOrderFilePathDir).exists()){
                return callback("${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}$workOrderStringPdfOrder.pdf")
            } else
                callback(null)
        }else {

            var workOrderString = getString(R.string.Workorder_for_pdf)
            val workOrderCode = WorkOrderController.sharedInstance().getServerCodes(workOrder.id)
            val customerName = WorkOrderHistoryController.sanitizeString(workOrder.customerInformation?.mainName ?: "")
            // Without an order, the name is Workorder_for_pdf, then the work order code, then the
            // sanitized customer name, all joined by hyphens.
            workOrderString += "-".plus(workOrderCode).plus("-").plus(customerName)

            if(workorderpdf){
                val workOrderStringPdfFilePathDir = "${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}$workOrderString.pdf"
                if (File(workOrderStringPdfFilePathDir).exists()){
                    return callback("${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}$workOrderString.pdf")
                }
            }
            if (codespdf){
                val workOrderStringPdfFilePathDir = "${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}$workOrderString.pdf"
                if (File(workOrderStringPdfFilePathDir).exists()){
                    return callback("${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}$workOrderString.pdf")
                }
            }
            // Last fallback: a file named from the server prefix and code with a _pdfLast suffix,
            // in the same bulletin directory.
            if (pdfLast){
                val workOrderStringPdfFilePathDir = "${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}${workOrder.serverCodePrefix}" +
                        "${workOrder.serverCode}_pdfLast.pdf"
                if (File(workOrderStringPdfFilePathDir).exists()){
                    return callback("${FilesAndMedia.getWorkOrdersBulletinPath(workOrder.id)}" +
                            "${workOrder.serverCodePrefix}" +
                            "${workOrder.serverCode}_pdfLast.pdf")
                }
            }
            callback(null)
        }
    }

    /**
     * Renders the work order's bulletin HTML into webView and, when a related order exists, the
     * order's HTML into webView2. Both views are then passed to saveAndSendWorkOrder, which
     * reports a saved file path or a failure.
     */
    fun generateAndResendPdf() {
        val webViews = arrayListOf<WebView>()
        // Resolved by GUID first and then by id, as in the menu handlers. Its presence decides
        // both the number of pages to wait for and whether webView2 is used.
        val relatedOrderId =
            OrderQuoteHistoryController.findByWorkOrderId(workOrder.GUID)?.id ?:
            OrderQuoteHistoryController.findByWorkOrderId(workOrder.id)?.id // Fall back to matching by work order id


        val html = WorkOrderController.sharedInstance().getBulletinCompleteHTML(requireContext(), workOrder.id)
        binding?.webView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        relatedOrderId?.let{
            val orderHtml = CartController.sharedInstance().getOrderCompleteHTML(requireContext(), it)
            binding?.webView2?.loadDataWithBaseURL(null, orderHtml, "text/html", "utf-8", null)
        }

        // Both webViews share this client; saving starts only after every loaded page finishes.
        // saveAndSendWorkOrder receives the views in this order: work order first, then order.
        var pendingPages = if (relatedOrderId != null) 2 else 1
        val client = object : WebViewClient(){
            override fun onPageFinished(view: WebView, url: String) {
                // Each finished page lowers the count, and calls return early while pages remain.
                // With a related order, the first finish goes from 2 to 1 and returns, and the
                // second goes to 0 and saves.
                pendingPages--
                if (pendingPages > 0) return
                // Only the views whose pages were loaded are collected, so webViews holds one or
                // two entries.
                binding?.webView?.let{ webViews.add(it) }
                relatedOrderId?.let{ binding?.webView2?.let { webView -> webViews.add(webView) } }

                WorkOrderHistoryController.saveAndSendWorkOrder(
                    requireActivity(),
                    requireContext(),
                    workOrder,
                    webViews,
                    relatedOrderId
                ) { success, result ->
                    if (success && result != null){
                        val pdfViewer = PdfViewerFrg(result, getString(R.string.Workorder))
                        pdfViewer.show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                    }else {

                        CustomToast.make(requireContext(), getString(R.string.Couldnt_save_and_upload_work_order_file))
                    }
                }
            }
        }
        binding?.webView?.webViewClient = client
        // webView2 gets the client only when a related order exists, matching the count of 2 set
        // above.
        relatedOrderId?.let{ binding?.webView2?.webViewClient = client }
    }

    /**
     * Detaching and reattaching in one transaction destroys and recreates this fragment's view, so
     * onViewCreated and the menu run again with the updated workOrder. onCreate does not run
     * again. The commit is asynchronous, which is why sendPendingWorkOrder runs pending
     * transactions afterwards.
     */
    fun reloadView(){
        this.let {
            val transaction = parentFragmentManager.beginTransaction()
            transaction.detach(it).attach(it).commit()
        }
    }



    /**
     * Drops the binding with the view. Callbacks that arrive later, such as onPageFinished, then
     * find binding null and skip their view work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
