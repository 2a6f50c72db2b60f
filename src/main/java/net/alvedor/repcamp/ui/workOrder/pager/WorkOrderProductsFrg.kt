/*
 * Lists the materials of a work order and opens WorkOrderProductForm to add or edit one. The
 * adapter reports item taps back to this fragment, which opens the form only in editable mode. The
 * form signals completion through ShouldReload, which is forwarded to the delegate rather than
 * refreshing this list directly. When the list is empty, an empty-state view offers an add button
 * in editable mode only.
 */
package net.alvedor.repcamp.ui.workOrder.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.WorkOrderProductsFragmentBinding
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderMaterial
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.workOrder.forms.WorkOrderProductForm
import net.alvedor.repcamp.ui.workOrder.pager.adapter.WorkOrderProductAdapter
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import java.util.Locale

/**
 * Implements ShouldReload for the product form and OnItemClickEvents for the list adapter.
 */
class WorkOrderProductsFrg(
    val workOrder: WorkOrder,
    val isEditingEnabled: Boolean = true,
    val delegate: WorkOrderProductsFrgDelegate? = null
) : Fragment(), WorkOrderProductForm.ShouldReload, OnItemClickEvents {

    interface WorkOrderProductsFrgDelegate {
        fun shouldReloadMaterialsList()
    }

    private var _binding: WorkOrderProductsFragmentBinding? = null
    private val binding get() = _binding

    lateinit var adapter: WorkOrderProductAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WorkOrderProductsFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter gets workOrder.material directly and this fragment as its click handler.
        binding?.list?.adapter = WorkOrderProductAdapter(requireContext(), workOrder.material, this)
        binding?.list?.isFocusableInTouchMode = isEditingEnabled

        // The list shows emptyView whenever the adapter has no items.
        binding?.list?.setEmptyView(binding?.emptyView)
        setEmptyView()
    }

    /**
     * The position indexes workOrder.material, so the form edits that existing material object;
     * taps are ignored when editing is disabled.
     */
    override fun onItemClickListener(view: View, position: Int) {
        if (isEditingEnabled) {
            WorkOrderProductForm(
                workOrderMaterial = workOrder.material[position],
                inEditMode = true,
                listener = this
            ).show(parentFragmentManager.beginTransaction(), WorkOrderProductForm.TAG)
        }
    }

    private fun setEmptyView() {
        binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))

        // Inserts the lowercased Used_items string into the There_are_no_xxx format. Locale.ROOT
        // keeps the lowercasing independent of the device locale.
        binding?.emptyTitle?.text = String.format(getString(R.string.There_are_no_xxx), getString(R.string.Used_items).lowercase(
            Locale.ROOT))

        binding?.emptySubtitle?.visibility = View.GONE
        // In read-only mode the button is hidden, so no material can be added.
        binding?.emptyButtonTitle?.visibility = if (isEditingEnabled) View.VISIBLE else View.GONE
        binding?.emptyButtonTitle?.text = getString(R.string.Add_item_used)
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            // A new empty WorkOrderMaterial, with inEditMode false so the form treats it as an
            // addition.
            WorkOrderProductForm(
                workOrderMaterial = WorkOrderMaterial(),
                inEditMode = false,
                listener = this
            ).show(parentFragmentManager.beginTransaction(), WorkOrderProductForm.TAG)
        }
    }

    /**
     * Passed on to the delegate; the adapter here is not refreshed by this call.
     */
    override fun shouldReloadMaterialsList() {
        delegate?.shouldReloadMaterialsList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
