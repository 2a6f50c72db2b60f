/*
 * Shows a full-screen dialog that uploads the current work order through the shared
 * WorkOrderController and reports the outcome to the optional listener. The upload starts from
 * setMenuVisibility(true), not from the view lifecycle. On success the dialog closes and
 * didSendWorkOrder() is called with its default true. On failure, if the fragment is still
 * attached, an alert lets the user retry the upload or accept it, which closes the dialog and
 * calls didSendWorkOrder(false).
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.WorkOrderClosingSendFragmentBinding
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog

class WorkOrderClosingSendFrg(val listener: DidSendWorkOrder? = null): DialogFragment() {
    companion object {
        val TAG = WorkOrderClosingSendFrg::class.simpleName
    }


    //Interface
    interface DidSendWorkOrder {
        /**
         * The default of true is what the success path sends; only the failure alert's OK button
         * passes false.
         */
        fun didSendWorkOrder(shouldShowPdf: Boolean = true)
    }
    //Binding
    private var _binding: WorkOrderClosingSendFragmentBinding? = null
    /**
     * The getter returns null outside onCreateView..onDestroyView, so callers go through ?. on it.
     */
    private val binding get() = _binding

    //Life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if(menuVisible){
            // Each call with true starts a new upload, so repeated visibility changes upload
            // again.
            sendWorkOrder()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = WorkOrderClosingSendFragmentBinding.inflate(inflater,container,false)

        return binding?.root
    }

    @SuppressLint("InlinedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        // Stretches the dialog window to fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

        changeStatusBarColor()
    }

    //Functions
    private fun sendWorkOrder(){
        WorkOrderController.sharedInstance().uploadToServer(null){ success ->
            if(success) {
                dialog?.dismiss()
                listener?.didSendWorkOrder()
            }
            else if(isAdded){
                orderNotUploadedAlert()
            }
        }
    }

    private fun orderNotUploadedAlert(){
        var alert = CustomAlertDialog(requireContext())
        alert.setTitle(getString(R.string.Oops))
        alert.setMessage(getString(R.string.Bulletin_not_uploaded))
        // Non-cancelable, so the user must pick OK or retry.
        alert.setCancelable(false)
        alert.cancelButton(requireContext().getString(R.string.Ok)){
            dialog?.dismiss()
            listener?.didSendWorkOrder(false)
        }
        alert.positiveButton(getString(R.string.Try_again)){
            // Retry calls sendWorkOrder again; another failure shows a fresh alert.
            sendWorkOrder()
        }
        alert.show()
    }

    private fun changeStatusBarColor(){
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.setStatusBarColor(resources.getColor(R.color.secondaryBackgroundColor, requireContext().theme) )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding so the destroyed view is no longer referenced.
        _binding = null
    }
}
