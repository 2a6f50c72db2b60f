/*
 * Displays one saved order or quote. It loads the order by id, with its lines and totals, in
 * onCreate, then builds the toolbar title, the status badge, the totals text and a two-page pager
 * when the view is created. While the fragment is resumed it serves as the activity's menu
 * provider, offering: retry a pending upload, repeat the order through a copy dialog, view its PDF
 * (a local file first, otherwise a download), regenerate and resend the PDF through the embedded
 * WebView, and show more information. Every step reads the shared `order` field. A successful
 * upload replaces `order` with a reloaded copy and rebuilds the view by detaching and reattaching
 * the fragment.
 */
package net.alvedor.repcamp.ui.ordersHistory.controllers.detail

import android.content.res.Configuration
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
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.io.File
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.databinding.OrderDetailFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Quantity
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.copyorder.CopyOrderFrg
import net.alvedor.repcamp.ui.accounts.copyorder.ItemsToCopy
import net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager.OrderSendGeneralInformationFrg
import net.alvedor.repcamp.ui.cart.pager.CartLinesFrg
import net.alvedor.repcamp.ui.cart.pager.CartMainInfoFrg
import net.alvedor.repcamp.ui.cart.total.CartTotalsFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * Argument key written by newInstance and read back in onCreate.
 */
private const val ORDER_ID = "param1"

class OrderDetailFrg : Fragment() , MenuProvider {
    /**
     * Set in onCreateView and cleared in onDestroyView. Safe calls through `binding` make view
     * updates that arrive after the view is gone do nothing.
     */
    private var _binding: OrderDetailFragmentBinding? = null
    private val binding get() = _binding
    private var account: Account? = null
    /**
     * Assigned only in onCreate when arguments are present, so the fragment must be built with
     * newInstance before onViewCreated reads it. Later replaced by sendPendingWorkOrder after a
     * successful upload.
     */
    internal lateinit var order : Order


    /**
     * Locks the drawer while the detail is visible. The matching unlock is in onStop.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    private var orderID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            orderID = it.getString(ORDER_ID)
            // Lines and totals are pulled here because the Lines page and the totals dialog read
            // them from this object. The !! throws if no order matches the id.
            order = OrderQuoteHistoryController.findByOrderId(orderID.orEmpty(), pullLines = true, pullTotals = true)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = OrderDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The menu provider is tied to the view lifecycle at RESUMED, so the menu items appear on
     * resume and are removed when the view drops below that state. The title joins the server code
     * prefix and code, and a null code adds nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        account = order.customerInformation

        // addMenuProvider
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        (activity as MainActivity).supportActionBar?.title = "${order.serverCodePrefix}${order.serverCode ?: ""}"
        (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        // Objects
        initObjects()

        // Listeners
        initListeners()

        // Data
        loadData()
    }

    private fun initObjects() {
        // A null total is shown as a formatted 0.0 in the user's currency.
        binding?.totals?.text = GeneralUtils.formatTotal(
            number = order.totalToPrint ?: 0.0,
            currencySymbol = UserSettings.currencySymbol()
        )
        setStatusView()
    }

    /**
     * Looks up the status record for this order's type and flag. When none is found, the badge
     * keeps the placeholder dash and the soft font colour. When one is found, closedNotSent shows
     * Pending in red, sent shows the record's description and colour, and draft shows Draft in the
     * soft colour. Any other status keeps the dash.
     */
    private fun setStatusView() {
        val type = order.type
        val aux = OrderQuoteHistoryController.findStatus(type, order.flag)
        var status = "  -  "
        var colour = R.color.fontColorSoft
        if(aux != null){
            when (order.status) {
                OrderStatus.closedNotSent -> {
                    status = "  ${getString(R.string.Pending).uppercase()}  "
                    colour = R.color.dynamicRed
                }
                OrderStatus.sent -> {
                    // For codes starting with "RCS", the description is first tried as a string
                    // resource name, and the uppercased raw text is used if no resource matches.
                    status = if(aux.code.startsWith("RCS"))
                        "  ${stringFromResourcesByName(resources, aux.description) ?: aux.description.uppercase()}  "
                    else
                        "  ${aux.description.uppercase()}  "
                    colour = GeneralUtils.colourMatch(aux.colour)
                }
                OrderStatus.draft -> {
                    status = "  ${getString(R.string.Draft).uppercase()}  "
                }
                else -> {}
            }
        }
        // The composed text is tried once more as a resource name before being uppercased.
        binding?.status?.text = (stringFromResourcesByName(resources, status) ?: status).uppercase()
        binding?.status?.setBackgroundResource(R.drawable.background_with_25dp_radius)
        // Tints the rounded background set on the line above. The !! assumes the view still exists
        // at this point.
        DrawableCompat.setTint(binding?.status!!.background, resources.getColor(colour, requireContext().getTheme()))
    }

    private fun initListeners() {
        binding?.totals?.setOnClickListener{
            // The totals dialog receives the whole order, whose totals were pulled in onCreate.
            val frg = CartTotalsFrg(order)
            frg.show(parentFragmentManager.beginTransaction(), CartTotalsFrg.TAG)
        }
    }


    /**
     * Runs each time the provider is added. Try again is visible only for closedNotSent orders and
     * resend only for sent ones. The repeat title depends on whether this is an order or a quote.
     * Show PDF stays visible in every status, but showPdf acts only on sent orders.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.order_detail_menu, menu)
        // If order or quote is pending to send, display the try again option.
        menu.findItem(R.id.try_again).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
            isVisible = this@OrderDetailFrg.order.status == OrderStatus.closedNotSent
        }
        menu.findItem(R.id.repeat_order).apply {
            title = getString(if (this@OrderDetailFrg.order.type == OrderType.order) R.string.Repeat_order else R.string.Repeat_quote)
            icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
        menu.findItem(R.id.show_pdf).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
        menu.findItem(R.id.resend_pdf).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
            isVisible = this@OrderDetailFrg.order.status == OrderStatus.sent
        }
        menu.findItem(R.id.more_info).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
    }

    /**
     * Returns false for ids it does not own so other menu handlers can take them, and true
     * otherwise.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.try_again -> sendPendingWorkOrder()
            R.id.show_pdf -> showPdf()
            R.id.resend_pdf -> generateAndResendPdf()
            R.id.repeat_order -> {
                // Repeating is offered only while the customer account can still be found locally.
                // Otherwise an error toast is shown.
                if(AccountController.find(order.customerGUID) != null){
                    val itemsToCopy: ArrayList<ItemsToCopy> = ArrayList()
                    for (line in order.lines) {
                        // Each line is copied with its stock and billing quantities and marked to
                        // be copied, so the dialog starts with every line selected.
                        val quantity = line.run { Quantity(stock = quantityStock, billing = quantityBilling) }
                        val item = line.run { ItemsToCopy(code = code, name = name, quantity = quantity, shouldCopy = true) }
                        itemsToCopy.add(item)
                    }

                    CopyOrderFrg(
                        items = itemsToCopy,
                        account = order.customerInformation ?: Account(),
                        type = order.type,
                        languageCode = order.languageUsedAtCatalog
                    ).show(parentFragmentManager.beginTransaction(), CopyOrderFrg.TAG)
                }else{
                    CustomToast.make(requireContext(), getString(R.string.Account_not_found), isError = true)
                }
            }
            R.id.more_info -> {
                OrderSendGeneralInformationFrg(order, null).show(parentFragmentManager.beginTransaction(), OrderSendGeneralInformationFrg.TAG)
            }
            else -> return false
        }
        return true
    }

    /**
     * Shows a spinner, uploads the order by id, and dismisses the spinner in both outcomes. On
     * success the order is reloaded and the view is rebuilt so the status badge and menu reflect
     * the new state. If the reload returns null, the old object is kept.
     */
    private fun sendPendingWorkOrder() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog()
        CartController.sharedInstance().uploadToServer(order.id) { response ->
            if (response) {
                loadingDialog.dismissDialog()
                val message = getString(if (order.type == OrderType.order) R.string.order_uploaded_successfully else R.string.quote_uploaded_successfully)
                CustomToast.make(requireContext(), message, Toast.LENGTH_LONG)
                // This lookup does not pass the pullLines and pullTotals flags that onCreate sets.
                val reloadedOrder = OrderQuoteHistoryController.findByOrderId(order.id)
                if (reloadedOrder != null) {
                    order = reloadedOrder
                }
                reloadView()
            } else {
                loadingDialog.dismissDialog()
                val message = getString(R.string.Couldnt_send_pending_order)
                CustomToast.make(requireContext(), message, Toast.LENGTH_LONG, isError = true)
            }
        }
    }

    /**
     * Works only for sent orders. It tries existing local files first. If none exists and the
     * order has both a server code and a PDF reference, it downloads the file into the order's
     * folder under a name built from the prefix and code, then searches the folder again. Each
     * failure ends in an error toast.
     */
    private fun showPdf() {
        if(order.status == OrderStatus.sent)
        {
            getOrdersPdfPath{ path -> // orderpdf, codespdf, pdfLast
                if(path != null)
                {
                    PdfViewerFrg(
                        path = path,
                        title = getString(if (order.type == OrderType.order) R.string.Order else R.string.Quote)
                    ).show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                }
                else
                {
                    // Without a server code or a PDF reference there is nothing to download, so
                    // the user only gets the error.
                    if (order.serverCode == null || order.pdf.isNullOrEmpty())
                        CustomToast.make(requireContext(), getString(R.string.Couldnt_open_file), Toast.LENGTH_LONG, isError = true)
                    else
                    {
                        val loadingDialog = LoadingDialog(requireContext())
                        loadingDialog.startLoadingDialog()

                        OrderQuoteHistoryController.downloadPDF(order.pdf!!, separateTextBy(order.serverCodePrefix, order.serverCode?.toString().orEmpty(), ""), FilesAndMedia.getOrdersPath(order.id)) { newresponse ->
                            loadingDialog.dismissDialog()
                            if (newresponse) {
                                getOrdersPdfPath{newpath -> // orderpdf, codespdf, pdfLast
                                    if(newpath != null)
                                    {
                                        PdfViewerFrg(
                                            path = newpath,
                                            title = getString(if (order.type == OrderType.order) R.string.Order else R.string.Quote)
                                        ).show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                                    }
                                    else
                                        CustomToast.make(requireContext(), getString(R.string.Couldnt_open_file), Toast.LENGTH_LONG, isError = true)
                                }
                            }
                            else
                                CustomToast.make(requireContext(), getString(R.string.Impossible_to_download), Toast.LENGTH_LONG, isError = true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls back exactly once, synchronously, with the first existing candidate in the order's
     * folder, or null. The first candidate is "<Order|Quote>-<server codes>-<sanitized customer
     * name>.pdf". For example, an order with codes "X7" and customer "Shop" gives
     * "Order-X7-Shop.pdf". The last candidate is "<prefix><serverCode>_pdfLast.pdf". Each flag
     * defaults to true and lets a caller skip its candidate.
     */
    private fun getOrdersPdfPath(orderpdf:Boolean = true, codespdf:Boolean = true, PDFLast:Boolean = true,  callback:(String?) -> Unit){
        val partTitle = requireContext().getString(if (order.type == OrderType.order) R.string.Order else R.string.Quote)
        val code = OrderQuoteHistoryController.getServerCodes(order.id)
        val customerName = CartController.sharedInstance().sanitizeString(order.customerInformation?.mainName.orEmpty())
        val fileName = "$partTitle-$code-$customerName"
        if(orderpdf)
            if(File("${FilesAndMedia.getOrdersPath(order.id)}${fileName}.pdf").exists()){
                callback("${FilesAndMedia.getOrdersPath(order.id)}${fileName}.pdf")
                return
            }
        if(codespdf)
            // Tests the same file name as the orderpdf branch above.
            if(File("${FilesAndMedia.getOrdersPath(order.id)}${fileName}.pdf").exists()){
                callback("${FilesAndMedia.getOrdersPath(order.id)}${fileName}.pdf")
                return
            }
        if(PDFLast)
            if(File("${FilesAndMedia.getOrdersPath(order.id)}${order.serverCodePrefix}${order.serverCode}_pdfLast.pdf").exists()){
                callback("${FilesAndMedia.getOrdersPath(order.id)}${order.serverCodePrefix}${order.serverCode}_pdfLast.pdf")
                return
            }

        callback(null)
    }

    /**
     * Renders the order's complete HTML into the layout's WebView, then saves and sends it once
     * the page has loaded.
     */
    private fun generateAndResendPdf()
    {
        // Build saving the information into an HTML web view
        val orderHTML = CartController.sharedInstance()
            .getOrderCompleteHTML(requireContext(), order.id)

        // Load the web view.
        binding?.webView?.loadDataWithBaseURL(null, orderHTML, "text/html", "utf-8", null)

        // WebView loads asynchronously, so a client set right after the load call on the same
        // thread is in place before onPageFinished fires. Each resend installs a new client.
        binding?.webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                binding?.webView?.also {
                    // Receives the rendered WebView. On success with a path, the resulting PDF
                    // opens in the viewer; otherwise a toast reports that saving or uploading
                    // failed.
                    OrderQuoteHistoryController.saveAndSendOrder(
                        requireActivity(),
                        requireContext(),
                        order,
                        it)
                    { response, path ->
                        if (response && path != null)
                        {
                            val newdialog = PdfViewerFrg(
                                path = path,
                                title = getString(if (order.type == OrderType.order) R.string.Order else R.string.Quote)
                            )

                            newdialog.show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                        }
                        else
                        {
                            CustomToast.make(requireContext(), getString(R.string.Couldnt_save_and_upload_order_file))
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        setViewPager()
    }

    private fun setViewPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        val adapter = PagerAdapter(childFragmentManager)
        adapter.addFragment(CartMainInfoFrg(order, false), getString(R.string.Main_information))

        adapter.addFragment(CartLinesFrg(order, false), getString(R.string.Lines))

        binding?.viewPager?.adapter = adapter
        // The pager does not restore its state from the parent hierarchy, so after a reattach or a
        // configuration change it starts fresh and the page selection below applies.
        binding?.viewPager?.isSaveFromParentEnabled = false

        // Opens on Lines, which is index 1. Index 0 is Main information.
        binding?.viewPager?.currentItem = 1

        // Binds the tab strip to the pager so it shows the titles registered above.
        binding?.pagerBody?.setupWithViewPager(binding?.viewPager)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout is rebuilt on configuration changes rather than kept.
        reloadView()
    }

    /**
     * Detach destroys the view, so onDestroyView clears the binding. Attach runs onCreateView and
     * onViewCreated again against the current `order`. onCreate does not run again, so a reloaded
     * order is kept instead of being fetched anew.
     */
    internal fun reloadView() {
        val activityFragmentManager = parentFragmentManager
        val fragmentTransaction = activityFragmentManager.beginTransaction()
        fragmentTransaction.detach(this).commit()
        activityFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param orderID The ID of the order to show.
         * @return A new instance of fragment OrderDetailFrg.
         */
        @JvmStatic
        fun newInstance(orderID: String): OrderDetailFrg {
            // The id travels in the arguments so onCreate can look the order up again if the
            // system recreates the fragment.
            val fragment = OrderDetailFrg()
            val args = Bundle()
            args.putString(ORDER_ID, orderID)
            fragment.arguments = args
            return fragment
        }
    }
}
