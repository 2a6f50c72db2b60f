/*
 * Shows a full-screen dialog that uploads the current order through CartController as soon as it
 * becomes the visible page, then reports the outcome to an optional DidSendOrder listener. A
 * successful upload dismisses the dialog and calls didSendOrder with its default true. A failure
 * opens a blocking alert that either retries the upload or dismisses the dialog with false.
 */
package net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.FragmentOrderReviewSendFrgBinding
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog

class OrderReviewSendFrg(val listener: DidSendOrder?) : DialogFragment() {

	var appDelegate = AppDelegate.Companion

	private var _binding: FragmentOrderReviewSendFrgBinding? = null
	/**
	 * Nullable getter, so reads before onCreateView or after onDestroyView give null instead of
	 * throwing.
	 */
	private val binding get() = _binding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NORMAL, R.style.DialogStyle)
	}

	override fun setMenuVisibility(menuVisible: Boolean) {
		super.setMenuVisibility(menuVisible)

		// Every call with true starts a new upload, so becoming visible again sends the order
		// again.
		if (menuVisible) sendOrder()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		_binding = FragmentOrderReviewSendFrgBinding.inflate(inflater, container, false)

		return binding?.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, 0)

		dialog?.window?.setLayout(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)

		changeStatusBarColor()
	}

	private fun changeStatusBarColor() {
		dialog?.window?.apply {
			addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		}
		// The draws-system-bar-backgrounds flag is added first because the window only paints
		// statusBarColor when that flag is set.
		dialog?.window?.statusBarColor =
            resources.getColor(R.color.secondaryBackgroundColor, requireContext().theme)
	}

	fun sendOrder() {
		// The callback's done flag alone picks between the success path and the failure alert.
		CartController.sharedInstance().uploadToServer { done ->
			if (done) {
				dialog?.dismiss()
				listener?.didSendOrder()
			}
			else {
				orderNotUploadedAlert()
			}
		}
	}
	fun clearCart() {
		CartController.sharedInstance().clearCurrentOrder()
		CatalogController.sharedInstance().filter.restoreDefaults()
	}

	private fun orderNotUploadedAlert() {
		CustomAlertDialog(requireContext()).apply {
			setTitle(getString(R.string.Oops))
			setMessage(getString(R.string.Order_not_uploaded))
			// Not cancelable, so the user must pick OK or Try again.
			setCancelable(false)
			cancelButton(getString(R.string.Ok)) {
				this@OrderReviewSendFrg.dialog?.dismiss()
				// Passes false, unlike the success path, which relies on the default true.
				listener?.didSendOrder(false)
			}
			// Retrying goes through sendOrder again, so another failure opens a fresh alert.
			positiveButton(getString(R.string.Try_again)) { sendOrder() }
			show()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	/* Interface */
	interface DidSendOrder {
		fun didSendOrder(shouldShowPdf: Boolean = true)
	}

	/* Companion */
	companion object {
		val TAG = "OrderReviewSendFrg"
	}
}
