/*
 * Runs the work order sending steps in a full-screen dialog pager with six pages in a fixed order:
 * general info, type selection, a signature page built with true, contact info, a signature page
 * built with false, and the closing send page. Every page is built with this pager as its
 * listener, so the pages drive navigation through it. The closing page reports the finished send
 * through DidSendWorkOrder. The pager then passes the shouldShowPdf flag on to its own optional
 * listener and closes the dialog.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.customViews.dialogViewPager.DialogViewPager
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.dialogViewPager.ViewPagerModalType
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

class WorkOrderSendPager(val workorder: WorkOrder, val listener: DidSendWorkOrder?) : DialogViewPager(ViewPagerModalType.fullScreen), FullScreenViewPagerListener, WorkOrderClosingSendFrg.DidSendWorkOrder {

    interface DidSendWorkOrder {
        fun didSendWorkOrder(shouldShowPdf: Boolean = true)
    }

    companion object {
        val TAG = "WorkOrderReviewClosePager"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeStatusBarColor()
        val adapter = PagerAdapter(childFragmentManager)
        // The page order matters: WorkOrderSendTypeFrg calls jumpToPage(3) when a default
        // technician signature exists, so inserting or reordering pages changes where that jump
        // lands.
        adapter.addFragment(WorkOrderSendGeneralInfoFrg(listener = this),"")
        adapter.addFragment(WorkOrderSendTypeFrg(this),"")
        adapter.addFragment(WorkOrderSendSignatureFrg(true,this),"")
        adapter.addFragment(WorkOrderSendContactInfoFrg(this),"")
        adapter.addFragment(WorkOrderSendSignatureFrg(false,this),"")
        adapter.addFragment(WorkOrderClosingSendFrg(this),"")
        // If viewPager is null, no adapter is set and the dialog shows no pages.
        this.viewPager?.setAdapter(adapter)
    }

    private fun changeStatusBarColor(){
        this.dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.dialog?.window?.statusBarColor = resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
    }

    override fun dismiss() {
        this.dialog?.dismiss()
    }

    /**
     * When workOrder was sent by DidSendWorkOrder delegate, this method
     * forwards the result to the listener and closes the dialog
     */
    override fun didSendWorkOrder(shouldShowPdf: Boolean) {
        // With a null listener the result is dropped, but the dialog still closes.
        this.listener?.didSendWorkOrder(shouldShowPdf)
        this.dialog?.dismiss()
    }

}
