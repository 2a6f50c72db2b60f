/*
 * Shows a full-screen dialog pager that walks through four order-closing pages and, once the last
 * page reports a send, tells the optional listener and closes the dialog.
 */
package net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.ui.customViews.dialogViewPager.DialogViewPager
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.dialogViewPager.ViewPagerModalType
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

class OrderReviewClosePager(val order: Order, val listener: DidSendOrder?): DialogViewPager(ViewPagerModalType.fullScreen), FullScreenViewPagerListener, OrderReviewSendFrg.DidSendOrder {
    companion object {
        val TAG = "OrderReviewClosePager"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        changeStatusBarColor()

        // Child fragment manager keeps the pages owned by this dialog; the add order sets the
        // swipe order: general information, contact, signature, send.
        val adapter = PagerAdapter(childFragmentManager)
        adapter.addFragment(OrderSendGeneralInformationFrg(listener = this), "")
        adapter.addFragment(OrderReviewContactInfoFrg(listener = this), "")
        adapter.addFragment(OrderReviewSignatureFrg(listener = this), "")
        adapter.addFragment(OrderReviewSendFrg(listener = this), "")
        viewPager?.adapter = adapter
    }

    private fun changeStatusBarColor() {
        // Without this flag, the status bar color set on the next line has no effect.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor = resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
    }

    override fun dismiss() {
        // Calls the dialog directly; if no dialog exists, nothing happens.
        dialog?.dismiss()
    }

    override fun didSendOrder(shouldShowPdf: Boolean) {
        // The listener is told first; with no listener, the dialog still closes.
        listener?.didSendOrder(shouldShowPdf)
        dialog?.dismiss()
    }

    interface DidSendOrder {
        /**
         * Callers that leave out the argument ask for the PDF.
         */
        fun didSendOrder(shouldShowPdf: Boolean = true)
    }
}
