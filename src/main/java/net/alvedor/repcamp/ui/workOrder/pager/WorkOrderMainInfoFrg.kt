/*
 * Shows a work order's service description and date, and in read-only mode its reference, customer
 * comments, comments and attendant. In editable mode each change to the description is written
 * into the shared WorkOrder object, reported to the delegate and saved through WorkOrderController
 * under its current bulletin ID. All form setup happens in setupForm once the view exists, and the
 * binding is cleared when the view is destroyed.
 */
package net.alvedor.repcamp.ui.workOrder.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.TextWatchInterfaceOverrided
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.WorkOrderDescriptionFragmentBinding
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import java.util.Date

/**
 * The passed workOrder is changed in place, and isEditingEnabled decides between the editable
 * description form and the disabled read-only detail view.
 */
class WorkOrderMainInfoFrg(
    val workOrder: WorkOrder,
    val isEditingEnabled: Boolean = true,
    val delegate: WorkOrderMainInfoFrgDelegate? = null
) : Fragment() {

    /**
     * Receives the same mutated workOrder instance after every description edit.
     */
    interface WorkOrderMainInfoFrgDelegate {
        fun updateWorkOrder(workOrder: WorkOrder)
    }

    private var _binding: WorkOrderDescriptionFragmentBinding? = null
    /**
     * Null between onDestroyView and the next onCreateView, so every access uses safe calls and
     * does nothing in that window.
     */
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WorkOrderDescriptionFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only after inflation, so the binding is set while the form is filled.
        setupForm()
    }

    private fun setupForm() {
        binding?.descriptionInput?.setText(workOrder.serviceDescription)
        binding?.descriptionInput?.isEnabled = isEditingEnabled

        // Attached after the initial setText so filling in the stored description does not count
        // as an edit or trigger a save.
        binding?.descriptionInput?.addTextChangedListener(object: TextWatchInterfaceOverrided {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                workOrder.serviceDescription = text.toString()
                delegate?.updateWorkOrder(workOrder)

                // Saves on every text change, not on leaving the screen, and uses the controller's
                // current bulletin ID rather than anything stored in workOrder.
                WorkOrderController.sharedInstance().saveServiceDescription(
                    requireContext(),
                    WorkOrderController.sharedInstance().currentBulletinID,
                    workOrder.serviceDescription
                )
            }
        })

        // When editing, the field shows today's date; when read-only, it shows workOrder.created,
        // both in the local time zone.
        val workOrderDate = if (isEditingEnabled) Date() else workOrder.created
        binding?.dateInput?.setText(workOrderDate.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local))
        // The date is display-only in both modes.
        binding?.dateInput?.isEnabled = false

        // Hidden in either mode when the user setting for the alternative bulletin hour form is
        // on.
        binding?.dateInput?.visibility = if (UserSettings.useAlternativeBulletinHourForm()) View.GONE else View.VISIBLE

        // These four fields appear only in read-only mode and are all disabled; a null repInfo
        // leaves the attendant text empty.
        if (!isEditingEnabled) {
            binding?.refInputLayout?.visibility = View.VISIBLE
            binding?.customerCommentsInputLayout?.visibility = View.VISIBLE
            binding?.commentsInputLayout?.visibility = View.VISIBLE
            binding?.attendedByInputLayout?.visibility = View.VISIBLE

            binding?.refInput?.setText(workOrder.ref)
            binding?.refInput?.isEnabled = false

            binding?.customerCommentsInput?.setText(workOrder.customerComments)
            binding?.customerCommentsInput?.isEnabled = false

            binding?.commentsInput?.setText(workOrder.comments)
            binding?.commentsInput?.isEnabled = false

            binding?.attendedByInput?.setText(workOrder.repInfo?.getName())
            binding?.attendedByInput?.isEnabled = false
        }
        else {
            binding?.refInputLayout?.visibility = View.GONE
            binding?.customerCommentsInputLayout?.visibility = View.GONE
            binding?.commentsInputLayout?.visibility = View.GONE
            binding?.attendedByInputLayout?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
