/*
 * Shows a work order's worked hours in a list and, when editing is enabled, opens a
 * WorkOrderHourForm dialog to edit a tapped hour or add a new one. The adapter is built from
 * workOrder.hours, and the click handler indexes that same list, so adapter positions match list
 * indexes. When the list is empty, a configured empty view with an add button takes its place.
 * Reload requests from the form are passed on to the optional delegate rather than handled here.
 */
package net.alvedor.repcamp.ui.workOrder.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.WorkOrderHoursFragmentBinding
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.workOrder.forms.WorkOrderHourForm
import net.alvedor.repcamp.ui.workOrder.pager.adapter.WorkOrderHourAdapter
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class WorkOrderHoursFrg(
    val workOrder: WorkOrder,
    val isEditingEnabled: Boolean = true,
    val delegate: WorkOrderHoursFrgDelegate? = null
) : Fragment(), WorkOrderHourForm.ShouldReload, OnItemClickEvents {
    private var _binding: WorkOrderHoursFragmentBinding? = null
    /**
     * Nullable getter, so view calls made after onDestroyView become no-ops instead of crashing.
     */
    private val binding: WorkOrderHoursFragmentBinding? get() = _binding
    lateinit var adapter: WorkOrderHourAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = WorkOrderHoursFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter and onItemClickListener must share workOrder.hours, otherwise a click
        // position could select the wrong hour.
        binding?.list?.adapter = WorkOrderHourAdapter(requireContext(), workOrder.hours, this)
        binding?.list?.isFocusableInTouchMode = isEditingEnabled
        binding?.list?.emptyView = binding?.emptyView

        setEmptyView()
    }

    override fun onItemClickListener(view: View, position: Int) {
        if (isEditingEnabled) {
            // Assumes position lies within workOrder.hours.
            val clickedItem: WorkOrderHour = workOrder.hours[position]
            // Edits an existing hour with true, while the empty-view button opens a new
            // WorkOrderHour with false.
            val workOrderHourForm = WorkOrderHourForm(clickedItem, true, this)
            workOrderHourForm.show(parentFragmentManager.beginTransaction(), WorkOrderHourForm.TAG)
        }
    }

    private fun setEmptyView() {
        binding?.emptyImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.empty_list
            )
        )
        binding?.emptyTitle?.text = String.format(
            getString(R.string.There_are_no_xxx),
            getString(R.string.Worked_Hours).lowercase()
        )
        binding?.emptySubtitle?.visibility = View.GONE
        // Hidden in read-only mode, so no hour can be added from the empty view.
        binding?.emptyButtonTitle?.visibility = if (isEditingEnabled) View.VISIBLE else View.GONE
        binding?.emptyButtonTitle?.text = getString(R.string.Add_worked_hour)
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            val workOrderHourForm = WorkOrderHourForm(WorkOrderHour(), false, this)
            workOrderHourForm.show(parentFragmentManager.beginTransaction(), WorkOrderHourForm.TAG)
        }
    }

    override fun shouldReloadHoursList() {
        // Without a delegate, a saved change triggers no reload.
        delegate?.shouldReloadHoursList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    interface WorkOrderHoursFrgDelegate {
        fun shouldReloadHoursList()
    }
}
