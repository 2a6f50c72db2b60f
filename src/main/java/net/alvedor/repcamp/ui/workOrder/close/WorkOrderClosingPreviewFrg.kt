/*
 * Shows an HTML preview of the current work order (the "bulletin") and, when the bulletin has an
 * order, of that order too. The two previews sit in two WebViews, and a toggle group switches
 * between them. onViewCreated decides whether an order exists: it either calls newOrder and keeps
 * the returned id, or removes any earlier linked order, and then calls loadData. loadData renders
 * the HTML behind a loading dialog and installs a page-finished hook that hands the WebViews to
 * the delegate once shouldMakePdf is set. The "next" menu item opens WorkOrderSendPager, whose
 * didSendWorkOrder callback either reloads with shouldMakePdf set or clears the bulletin and
 * leaves the screen.
 */
package net.alvedor.repcamp.ui.workOrder.close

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
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import java.util.ArrayList

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.WorkOrderClosingPreviewFragmentBinding
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.workOrder.close.closePager.WorkOrderSendPager
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

/**
 * The delegate is nullable; when it is null, a PDF request is dropped without any visible effect.
 */
class WorkOrderClosingPreviewFrg(
	val delegate: WorkOrderClosingPreviewDelegate?
) : Fragment(), MenuProvider, WorkOrderSendPager.DidSendWorkOrder {
	interface WorkOrderClosingPreviewDelegate {
		/**
		 * The list holds the bulletin WebView first, followed by the order WebView only when the
		 * bulletin has an order.
		 */
		fun presentPDFVisor(context: Context, webViews: ArrayList<WebView>, linkedOrderId: String?)
	}
	
	/**
	 * Set once in onViewCreated and read later by loadData and onPageFinished to decide whether
	 * the order preview and the toggle are used.
	 */
	var currentBulletinHasOrder = false
	/**
	 * Stays null when the bulletin has no order, and then language changes touch only the
	 * bulletin.
	 */
	var linkedOrderId: String? = null
	
	private var _binding: WorkOrderClosingPreviewFragmentBinding? = null
	/**
	 * Null outside the view lifecycle, so every access uses a safe call and late callbacks become
	 * no-ops.
	 */
	private val binding get() = _binding
	
	/**
	 * One-shot flag raised by didSendWorkOrder. It is cleared inside onPageFinished before the
	 * delegate call, so later reloads such as a language change do not open the PDF visor again.
	 */
	var shouldMakePdf = false
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		_binding = WorkOrderClosingPreviewFragmentBinding.inflate(inflater, container, false)
		return binding?.root
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		(activity as MainActivity).supportActionBar?.setTitle(getString(R.string.Preview))
		
		binding?.webView?.webViewClient = WebViewClient()
		// Allows pinch zoom without drawing the on-screen zoom buttons.
		binding?.webView?.settings?.builtInZoomControls = true
		binding?.webView?.settings?.displayZoomControls = false
		
		// Tied to viewLifecycleOwner, so the menu is present only while the view is RESUMED and is
		// removed when the view is destroyed.
		requireActivity().addMenuProvider(
			this,
			viewLifecycleOwner,
			Lifecycle.State.RESUMED
		)
		
		currentBulletinHasOrder =
			WorkOrderController.sharedInstance().bulletinHasOrder(WorkOrderController.sharedInstance().currentBulletinID)
		
		if (currentBulletinHasOrder) {
			linkedOrderId = WorkOrderController.sharedInstance().newOrder(WorkOrderController.sharedInstance().currentBulletinID, true)
		} else {
			WorkOrderController.sharedInstance().removePreviousLinkedOrderForWorkOrderId(WorkOrderController.sharedInstance().currentBulletinID)
		}
		
		// Checked before the listener is attached, so this initial selection triggers none of its
		// visibility changes.
		binding?.toggleButton?.check(R.id.workorder)
		
		binding?.toggleButton?.addOnButtonCheckedListener { group, checkedId, isChecked ->
			when (checkedId) {
				R.id.workorder -> {
					// Only check events change visibility; uncheck events for the same button are
					// ignored.
					if (isChecked) {
						binding?.webView?.visibility = View.VISIBLE
						binding?.webView2?.visibility = View.GONE
						group.check(R.id.workorder)
					}
				}
				R.id.order -> {
					if (isChecked) {
						binding?.webView?.visibility = View.GONE
						binding?.webView2?.visibility = View.VISIBLE
						group.check(R.id.order)
					}
				}
			}
		}
		
		loadData()
	}
	
	fun loadData() {
		val loadingDialog = LoadingDialog(requireContext())
		loadingDialog.startLoadingDialog(true)
		MainScope().launch {
			if (currentBulletinHasOrder) {
				// Example: with "workorder" checked, webView is VISIBLE and webView2 is GONE,
				// which keeps the current tab across reloads.
				binding?.webView?.visibility = if (binding?.toggleButton?.checkedButtonId == R.id.order) View.GONE else View.VISIBLE
				binding?.webView2?.visibility = if (binding?.toggleButton?.checkedButtonId == R.id.workorder) View.GONE else View.VISIBLE
				
				val bulletinHtml = WorkOrderController.sharedInstance().getBulletinCompleteHTML(requireContext(), WorkOrderController.sharedInstance().currentBulletinID)
				binding?.webView?.loadDataWithBaseURL(null, bulletinHtml, "text/html", "utf-8", null)
				
				// A null linkedOrderId leaves webView2 empty even though the toggle is still
				// shown.
				linkedOrderId?.let {
					val orderHtml = CartController.sharedInstance().getOrderCompleteHTML(requireContext(), it)
					binding?.webView2?.loadDataWithBaseURL(null, orderHtml, "text/html", "utf-8", null)
				}
				
				binding?.toggleButton?.visibility = View.VISIBLE
			} else {
				binding?.toggleButton?.visibility = View.GONE
				
				val bulletinHtml = WorkOrderController.sharedInstance().getBulletinCompleteHTML(requireContext(), WorkOrderController.sharedInstance().currentBulletinID)
				binding?.webView?.loadDataWithBaseURL(null, bulletinHtml, "text/html", "utf-8", null)
			}
			
			// Only the bulletin WebView gets this client, so the PDF hand-off waits for the
			// bulletin page and not for the order page.
			binding?.webView?.webViewClient = object : WebViewClient() {
				override fun onPageFinished(view: WebView, url: String) {
					if (shouldMakePdf) {
						shouldMakePdf = false
						
						// Haz algo una vez que se haya cargado completamente el contenido
						val webViewsArray = arrayListOf<WebView>()
						binding?.webView?.let {
							webViewsArray.add(it)
						}
						if (currentBulletinHasOrder) {
							binding?.webView2?.let {
								webViewsArray.add(it)
							}
						}
						// requireContext throws if the fragment is detached by the time the page
						// finishes.
						delegate?.presentPDFVisor(requireContext(), webViewsArray, linkedOrderId)
					}
				}
			}
			
			// The nested launch queues the dismissal on the main dispatcher, so it runs after this
			// block has finished.
			MainScope().launch {
				loadingDialog.dismissDialog()
			}
		}
	}
	
	override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
		(activity as MainActivity).setMenuButtonAsBackButton(true)
		menuInflater.inflate(R.menu.order_close_form_generic_menu, menu)
		// If the action view is not a FrameLayout, no click handler is attached and the language
		// popup cannot open.
		menu.findItem(R.id.language).actionView.let { view ->
			(view as? FrameLayout)?.let { menuItemView ->
				menuItemView.setOnClickListenerWithDebounce {
					showPopupMenu(menuItemView)
				}
			}
		}
	}
	
	override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
		return when (menuItem.itemId) {
			R.id.next -> {
				// Throws if there is no current bulletin, because of the !! assertion.
				val workOrderComplete = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!
				val workOrderSendPager = WorkOrderSendPager(workOrderComplete, this)
				// This fragment is passed as the DidSendWorkOrder listener, so the pager's result
				// returns through didSendWorkOrder.
				workOrderSendPager.show(parentFragmentManager.beginTransaction(), WorkOrderSendPager.TAG)
				true
			}
			else -> false
		}
	}
	
	/**
	 * Builds three language items with ids 0, 1 and 2, and colours the current bulletin language
	 * with colorPrimary. Each click stores the new language on the bulletin and, if an order
	 * exists, on the order, then reloads.
	 */
	private fun showPopupMenu(v: View) {
		val popup = CustomPopUp(requireContext(), v, R.style.PopupMenuWithoutMarginStyle)
		popup.menuInflater.inflate(R.menu.empty_toolbar, popup.menu)
		
		//English
		popup.menu.add(0, 0, 0, getString(R.string.English))
		val englishMenuItem = popup.menu.findItem(0)
		val englishColor =
			if (WorkOrderController.sharedInstance().getCurrentBulletinComplete(false)?.language == "en") R.color.colorPrimary else R.color.fontColor
		englishMenuItem.setTitleColor(requireContext(), englishColor)
		englishMenuItem.setOnMenuItemClickListener {
			WorkOrderController.sharedInstance().setCurrentBulletinLanguage("en")
			linkedOrderId?.let {
				// bulletinHasOrder is checked again at click time instead of reusing
				// currentBulletinHasOrder.
				if (WorkOrderController.sharedInstance().bulletinHasOrder(WorkOrderController.sharedInstance().currentBulletinID)) {
					OrderQuoteHistoryController.setLanguage(it, "en")
				}
			}
			// Reloads so that both previews are rendered again in the chosen language.
			loadData()
			true
		}
		
		//Spanish
		popup.menu.add(0, 1, 0, getString(R.string.Spanish))
		val spanishMenuItem = popup.menu.findItem(1)
		val spanishColor =
			if (WorkOrderController.sharedInstance().getCurrentBulletinComplete(false)?.language == "es") R.color.colorPrimary else R.color.fontColor
		spanishMenuItem.setTitleColor(requireContext(), spanishColor)
		spanishMenuItem.setOnMenuItemClickListener {
			WorkOrderController.sharedInstance().setCurrentBulletinLanguage("es")
			linkedOrderId?.let {
				if (WorkOrderController.sharedInstance().bulletinHasOrder(WorkOrderController.sharedInstance().currentBulletinID)) {
					OrderQuoteHistoryController.setLanguage(it, "es")
				}
			}
			loadData()
			true
		}
		
		//Catalan
		popup.menu.add(0, 2, 0, getString(R.string.Catalan))
		val catalanMenuItem = popup.menu.findItem(2)
		val catalanColor =
			if (WorkOrderController.sharedInstance().getCurrentBulletinComplete(false)?.language == "ca") R.color.colorPrimary else R.color.fontColor
		catalanMenuItem.setTitleColor(requireContext(), catalanColor)
		catalanMenuItem.setOnMenuItemClickListener {
			WorkOrderController.sharedInstance().setCurrentBulletinLanguage("ca")
			linkedOrderId?.let {
				if (WorkOrderController.sharedInstance().bulletinHasOrder(WorkOrderController.sharedInstance().currentBulletinID)) {
					OrderQuoteHistoryController.setLanguage(it, "ca")
				}
			}
			loadData()
			true
		}
		popup.show()
	}
	
	override fun didSendWorkOrder(shouldShowPdf: Boolean) {
		if (shouldShowPdf) {
			// The PDF is produced only after the reload finishes, through onPageFinished.
			shouldMakePdf = true
			loadData()
		} else {
			// The bulletin is cleared before popping, so the controller no longer holds it once
			// this screen is gone.
			WorkOrderController.sharedInstance().clearCurrentBulletin()
			// A null name together with POP_BACK_STACK_INCLUSIVE pops every entry on the parent
			// back stack.
			parentFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
		}
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// Releases the binding so the destroyed view hierarchy is not kept alive by this fragment.
		_binding = null
	}
}
