/*
 * Shows a full-screen pager page where the customer signs for the current cart order. It saves the
 * signature and then advances the pager. If the order is linked to a task that is not yet
 * completed, it first offers to close that task. The current order is read from CartController
 * when the view is created and again each time the page becomes visible. The back icon calls the
 * listener's goBack. Each path that finishes the page goes through finishWizard to goForward,
 * including dismissDialog, the callback from the task form.
 */
package net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.databinding.SignatureFragmentBinding
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.generic.signatureCanvas.SignatureCanvasView
import net.alvedor.repcamp.ui.tasks.form.TaskCloseResultsForm
import net.alvedor.repcamp.utils.BitmapUtils

class OrderReviewSignatureFrg(val listener: FullScreenViewPagerListener?) :
    DialogFragment(), TaskCloseResultsForm.TaskWorkLogFormInterface {

    /**
     * Null before onCreateView and after onDestroyView; every access uses safe calls, so UI
     * updates made outside that window are silently skipped.
     */
    private var _binding: SignatureFragmentBinding? = null

    lateinit var order: Order
    lateinit var myCanvasView: SignatureCanvasView

    /**
     * Reloads the order whenever this page becomes visible so the contact name matches the current
     * order; the !! throws if the cart has no current order.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            order = CartController.sharedInstance().getCurrentOrder()!!
            _binding?.contactInput?.setText(order.contactInformation?.getName())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignatureFragmentBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretches the dialog window to full screen; when the fragment is embedded rather than
        // shown as a dialog, dialog is null and this does nothing.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        changeStatusBarColor()
        order = CartController.sharedInstance().getCurrentOrder()!!
        setToolbar()
        _binding?.inputLayout?.hint = getString(R.string.Customer_signature)
        _binding?.input?.setText(" ")
        // Prefers the name from the contact information and falls back to the order's own
        // contactName when that is null.
        _binding?.contactInput?.setText(order.contactInformation?.getName() ?: order.contactName)
        _binding?.contactInput?.isEnabled = false
        myCanvasView = SignatureCanvasView(requireContext())
        _binding?.signatureContainer?.addView(myCanvasView)
        // Clearing replaces the whole canvas instead of erasing it; myCanvasView must be
        // reassigned because the done action reads its bitmap.
        _binding?.clearBtt?.setOnClickListener {
            _binding?.signatureContainer?.removeAllViews()
            myCanvasView = SignatureCanvasView(requireContext())
            _binding?.signatureContainer?.addView(myCanvasView)
        }
    }

    private fun setToolbar() {
        _binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        _binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        _binding?.toolbar?.setNavigationOnClickListener {
            listener?.goBack()
        }
        _binding?.toolbar?.setTitle(getString(R.string.Customer_signature))
        _binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        _binding?.toolbar?.inflateMenu(R.menu.ok_toolbar)
        _binding?.toolbar?.menu?.findItem(R.id.done_btt)?.icon?.setTint(requireContext().getColor(R.color.fontColor))

        _binding?.toolbar?.setOnMenuItemClickListener { item: MenuItem? ->
            if (item?.itemId == R.id.done_btt) {

                // Scales the drawn bitmap to fit 400 by 300 while keeping its proportions, and
                // saves it before any task decision, so the signature is stored even if the user
                // defers the task; the !! throws if the resize returns null.
                CartController.sharedInstance().saveSignature(
                    BitmapUtils.resizeMaintainingScale(
                        myCanvasView.extraBitmap,
                        400,
                        300
                    )!!
                )

                // An empty taskGUID, an unknown task or an already completed task all finish
                // straight away; only an incomplete linked task opens the prompt.
                if (order.taskGUID.isNotEmpty()) {
                    TaskController.sharedInstance().find(order.taskGUID)?.let { task ->
                        if (!task.isCompleted()) {
                            val dialog = CustomAlertDialog(requireContext())
                            dialog.setTitle(getString(R.string.Hey))
                            dialog.setMessage(getString(R.string.Hey_this_is_related_to_task))
                            dialog.setCanceledOnTouchOutside(false)
                            // Advances without touching the task.
                            dialog.negativeButton(getString(R.string.do_it_later)) { finishWizard() }
                            dialog.positiveButton(getString(R.string.mark_it_as_completed)) {

                                // Passes this fragment as the listener, so when the form calls
                                // dismissDialog the wizard moves forward.
                                val form = TaskCloseResultsForm(
                                    task,
                                    TaskWorkLog(),
                                    shouldCloseTask = true,
                                    listener = this
                                )
                                form.show(parentFragmentManager.beginTransaction(), TaskCloseResultsForm.TAG)
                            }
                            dialog.show()
                        } else finishWizard()
                    } ?: finishWizard()
                } else finishWizard()
            }
            // Returning true consumes every menu click, including items other than done_btt.
            true
        }
    }

    /**
     * Does nothing when no listener was supplied.
     */
    fun finishWizard() {
        listener?.goForward()
    }

    override fun dismissDialog() {
        finishWizard()
    }


    private fun changeStatusBarColor() {
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor =
            resources.getColor(R.color.secondaryBackgroundColor, requireContext().theme)
    }

    companion object {
        val TAG: String = "OrderSendSignatureFrg"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not retained; a later setMenuVisibility then
        // only refreshes order.
        _binding = null
    }
}
