/*
 * Shows the shared controller's master task filters as a tappable list inside a dialog and hands
 * the chosen filter back through the delegate given to the constructor. onCreateView inflates the
 * view binding, onViewCreated styles the status bar and toolbar and then fills the list, and
 * onDestroyView drops the binding. Selecting a row reports it first and dismisses the dialog
 * second.
 */
package net.alvedor.repcamp.ui.tasks.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.databinding.TaskFilterFragmentBinding
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.tasks.filter.adapter.TaskFilterAdapter

class TaskFilterFrg(val delegate: TasksSideFilterVCDelegate) : FormDialogFragment() {
    private var _binding: TaskFilterFragmentBinding? = null
    /**
     * Null before onCreateView and after onDestroyView, so the safe calls in setToolbar do nothing
     * outside that span.
     */
    private val binding get() = _binding
    companion object {
        val TAG = "TaskFilterFrg"
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TaskFilterFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeStatusBarColor()
        setToolbar()
        dialog?.setCanceledOnTouchOutside(true)
        // The adapter and the click handler both use this same list, so a row position indexes
        // straight into it.
        val filters = TaskController.sharedInstance().masterFilters
        val listView: ListView = view.findViewById(R.id.list)
        val adapter = TaskFilterAdapter(requireContext(), filters)
        listView.adapter = adapter
        // Position 0 reports filters[0]; the delegate is called before dismiss, so it receives the
        // choice while the dialog is still shown.
        listView.setOnItemClickListener { _, _, position, _ ->
            delegate.didSelectTaskFilter(filters[position])
            dismiss()
        }
    }
    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        // The back arrow closes the dialog without calling the delegate, so no filter is reported.
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        binding?.toolbar?.title = getString(R.string.Quick_filters)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
    }
    private fun changeStatusBarColor() {
        dialog?.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.getWindow()?.setStatusBarColor(resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme))
    }
    interface TasksSideFilterVCDelegate {
        fun didSelectTaskFilter(filter: TaskFilter)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
