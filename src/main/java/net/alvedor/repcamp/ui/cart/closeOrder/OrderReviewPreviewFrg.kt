/*
 * Shows the current cart order as HTML in a WebView and lets the user switch the catalog language
 * or go on to send the order. loadData gets the order's HTML from the shared CartController and
 * loads it into the WebView. It then sets a WebViewClient whose onPageFinished checks
 * shouldMakePdf. The "next" menu item opens one of two send dialogs, and both call back into
 * didSendOrder. Asking for a PDF sets the flag and reloads the page, so the finished page goes to
 * the delegate and the order and catalog filter are cleared. A language change updates both
 * controllers, reloads the lines and renders the page again.
 */
package net.alvedor.repcamp.ui.cart.closeOrder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.databinding.OrderPreviewFragmentBinding
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager.OrderReviewClosePager
import net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager.OrderSendFastFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

/**
 * The delegate can be null; the PDF path still clears the order then, but nothing is shown.
 */
class OrderReviewPreviewFrg(val delegate: OrderCloseReviewDelegate?) : Fragment(), MenuProvider,
    OrderReviewClosePager.DidSendOrder, OrderSendFastFrg.DidSendOrder {


    /**
     * The binding is set in onCreateView and cleared in onDestroyView. Every access goes through
     * ?. so work that runs after the view is gone does nothing.
     */
    private var _binding: OrderPreviewFragmentBinding? = null
    private val binding get() = _binding

    /**
     * This is a one-shot flag. didSendOrder(true) sets it, and the next page finish reads it and
     * resets it, so later reloads (for example after a language change) do not show the PDF again.
     */
    var shouldMakePdf = false

    interface OrderCloseReviewDelegate {
        fun presentPDFVisor(context: Context, webView: WebView)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        _binding = OrderPreviewFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.setTitle(getString(R.string.Preview))

        // A plain WebViewClient keeps link loads inside this WebView. loadData replaces it with a
        // client that handles the PDF step.
        binding?.webView?.webViewClient = WebViewClient()

        // Pinch zoom is on, but the on-screen zoom buttons are hidden.
        binding?.webView?.settings?.builtInZoomControls = true
        binding?.webView?.settings?.displayZoomControls = false

        // The menu is shown only while the view lifecycle is at least RESUMED, and it is removed
        // together with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }

    fun loadData() {
        // The loading dialog is dismissed once the HTML has been handed to the WebView, not when
        // the page finishes rendering.
        val loadingDialog = LoadingDialog(this.requireContext())
        loadingDialog.startLoadingDialog(true)

        MainScope().launch {
            val dataHtml = CartController.sharedInstance().getOrderCompleteHTML(requireContext(), CartController.sharedInstance().currentOrderID)
            binding?.webView?.loadDataWithBaseURL(null, dataHtml, "text/html", "utf-8", null)
            binding?.webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Only the reload started by didSendOrder(true) takes this branch. The page is
                    // shown as a PDF before the order is cleared and the filter reset, so the
                    // shown content is the finished order.
                    if (shouldMakePdf) {
                        shouldMakePdf = false
                        binding?.webView?.let { webView ->
                            delegate?.presentPDFVisor(requireContext(), webView)
                        }
                        CartController.sharedInstance().clearCurrentOrder()
                        CatalogController.sharedInstance().filter.restoreDefaults()
                    }
                }
            }

            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }

    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.order_close_form_generic_menu, menu)
        (menu.findItem(R.id.language).actionView as? FrameLayout)?.let { menuItemView ->
            menuItemView.setOnClickListenerWithDebounce {
                showPopupMenu(menuItemView)
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.next -> {
                if (UserSettings.fastCheckOut()) {
                    // Both dialogs need a current order; the !! throws if there is none. The
                    // fragment passes itself so the dialog can report back through didSendOrder.
                    val orderSendFastFrg = OrderSendFastFrg(CartController.sharedInstance().getCurrentOrder()!!, this)
                    orderSendFastFrg.show(this.parentFragmentManager.beginTransaction(), OrderSendFastFrg.TAG)
                } else {
                    val orderReviewClosePager = OrderReviewClosePager(CartController.sharedInstance().getCurrentOrder()!!, this)
                    orderReviewClosePager.show(this.parentFragmentManager.beginTransaction(), OrderReviewClosePager.TAG)
                }
                true
            }
            else -> false
        }
    }

    private fun showPopupMenu(view: View) {
        var selectedLanguage = CartController.sharedInstance().getCurrentCatalogLanguage()
        // Any code other than these four, including null, falls back to "en". For example, "de"
        // highlights English.
        selectedLanguage =
            if (arrayListOf<String?>("ca", "es", "en", "fr").contains(selectedLanguage)) selectedLanguage else "en"

        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        popup.menuInflater.inflate(R.menu.empty_toolbar, popup.menu)

        // Each item's id equals its position, 0 to 3. A title falls back to a string resource when
        // LanguageController has no entry, and the active language is coloured colorPrimary.
        popup.menu.add(0, 0, 0, LanguageController.findByCode("en")?.name ?: getString(R.string.English))
        popup.menu.findItem(0).setTitleColor(requireContext(),
            if (selectedLanguage == "en") R.color.colorPrimary else R.color.fontColor)
        popup.menu.findItem(0).setOnMenuItemClickListener {
            changeLanguage("en")
            true
        }

        popup.menu.add(0, 1, 0, LanguageController.findByCode("es")?.name ?: getString(R.string.Spanish))
        popup.menu.findItem(1).setTitleColor(requireContext(),
            if (selectedLanguage == "es") R.color.colorPrimary else R.color.fontColor)
        popup.menu.findItem(1).setOnMenuItemClickListener {
            changeLanguage("es")
            true
        }

        popup.menu.add(0, 2, 0, LanguageController.findByCode("ca")?.name ?: getString(R.string.Catalan))
        popup.menu.findItem(2).setTitleColor(requireContext(),
            if (selectedLanguage == "ca") R.color.colorPrimary else R.color.fontColor)
        popup.menu.findItem(2).setOnMenuItemClickListener {
            changeLanguage("ca")
            true
        }

        popup.menu.add(0, 3, 0, LanguageController.findByCode("fr")?.name ?: getString(R.string.fr))
        popup.menu.findItem(3).setTitleColor(requireContext(),
            if (selectedLanguage == "fr") R.color.colorPrimary else R.color.fontColor)
        popup.menu.findItem(3).setOnMenuItemClickListener {
            changeLanguage("fr")
            true
        }
        popup.show() //show the popup menu
    }

    private fun changeLanguage(languageCode: String) {
        // The filter and the order get the new language before reloadLines, so the lines reload in
        // that language. loadData then renders them, and invalidateOptionsMenu rebuilds the
        // toolbar.
        CatalogController.sharedInstance().filter.setCatalogLanguage(languageCode)
        CartController.sharedInstance().setCurrentOrderCatalogLanguage(languageCode)
        CartController.sharedInstance().reloadLines()
        loadData()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Both send dialogs call this after the order is sent.
     */
    override fun didSendOrder(shouldShowPdf: Boolean) {
        if (shouldShowPdf){
            shouldMakePdf = true
            loadData()
        } else {
            // With a null name and flag 1, this pops only the top entry of the parent back stack,
            // at once, which leaves the preview.
            this.parentFragmentManager.popBackStackImmediate(null, 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This drops the view binding so the fragment does not hold on to destroyed views.
        _binding = null
    }


}
