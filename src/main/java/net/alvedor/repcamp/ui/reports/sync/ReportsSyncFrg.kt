/*
 * Full-screen dialog that, once its view exists, shows the locale's infinity symbol as progress
 * text and syncs delivery-note sales document lines, then outstanding orders, then closes itself.
 * The second sync starts only from the first one's completion callback, and dismissal happens only
 * from the second's. The view binding is set in onCreateView and cleared in onDestroyView, so it
 * is null outside that span.
 */
package net.alvedor.repcamp.ui.reports.sync

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import java.text.DecimalFormatSymbols

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerOutstandingOrders
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocumentLines
import net.alvedor.repcamp.databinding.ReportsSyncFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType

class ReportsSyncFrg : DialogFragment(){
    private var _binding: ReportsSyncFragmentBinding? = null
    /**
     * The getter is nullable, so view access after onDestroyView becomes a no-op instead of a
     * crash.
     */
    private val binding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //inflate view
        _binding = ReportsSyncFragmentBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setWindowAnimations(R.style.SlideFromBottomAnimation)

        // Callback posterior a realizar pel finalitzar la transacció entrada:
        dialog?.setOnShowListener {
            Handler(Looper.getMainLooper()).post {
                dialog?.window?.setWindowAnimations(R.style.SlideToBottomAnimation)
            }
        }

        //init layout
        binding?.progressBarPercentatge?.text = DecimalFormatSymbols.getInstance().infinity
        SyncOnDemandControllerSalesDocumentLines.get(
            null,
            null,
            SalesDocumentType.deliveryNote,
            null
        ){
            SyncOnDemandControllerOutstandingOrders.get {
                dialog?.dismiss()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    companion object {
        val TAG = "ReportsSyncFrg"
    }

}
