/*
 * Opens as a dialog that slides in from the left, with a toolbar holding a back arrow, the title
 * and a search field. onViewCreated sets up the toolbar and list, then fills the list through
 * loadData. Each change or submit of the search text calls loadData again, which replaces both
 * shown and the list's adapter. A tap reads its option from shown by position, so shown and the
 * adapter must always hold the same list. The binding exists only between onCreateView and
 * onDestroyView.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.FormBuilderContactSelectorHelperBinding
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.OnValueChangeListener
import net.alvedor.repcamp.ui.formBuilder.helpers.adapter.FormGenericHelperAdapter
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowCustomSelectorType
import net.alvedor.repcamp.utils.extensions.normalizeAccents

/**
 * Searchable list of row's options (its spinnerArray). Picking one hands it to listener for row
 * and closes the dialog.
 */
class FormGenericHelper(
    val title: String,
    val type: FormRowCustomSelectorType?,
    val row: FormRow,
    private val rowPosition: Int,
    private val sectionPosition: Int,
    val listener: OnValueChangeListener?
) : FormDialogFragment(FormDialogTransition.fromLeft), SearchView.OnQueryTextListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use goes through binding?.
     */
    private var _binding: FormBuilderContactSelectorHelperBinding? = null
    private val binding get() = _binding
    /**
     * The options now in the list, in adapter order; tap positions index into it.
     */
    private var shown: List<FormRowValueObject> = listOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FormBuilderContactSelectorHelperBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.toolbar?.let { toolbar ->
            toolbar.setNavigationIcon(R.drawable.left_icon)
            toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
            toolbar.setNavigationOnClickListener { dismiss() }
            toolbar.title = title
            toolbar.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
            // The menu's search view reports each query to this fragment.
            toolbar.inflateMenu(R.menu.generic_form_search_view)
            (toolbar.menu.findItem(R.id.search_view)?.actionView as? SearchView)?.setOnQueryTextListener(this)
        }
        // The empty view shows whenever the filter matches nothing.
        binding?.list?.emptyView = binding?.empty
        binding?.list?.setOnItemClickListener { _, _, position, _ ->
            listener?.onValueChange(row, shown[position], rowPosition, sectionPosition)
            dismiss()
        }
        // Fills the list before any search is typed.
        loadData("")
    }

    private fun loadData(query: String) {
        // Accents and case are ignored, so "cafe" finds "Café".
        val text = normalizeAccents(query, clearStrings = true)
        // Keeps spinnerArray's order; with options "Lima", "Málaga" and "Oslo", the query "ma"
        // leaves "Lima" and "Málaga".
        shown = row.spinnerArray.filter { normalizeAccents(it.displayText, clearStrings = true).contains(text, ignoreCase = true) }
        // A new adapter is built on each query, right after shown is set, so both stay in step.
        binding?.list?.adapter = FormGenericHelperAdapter(requireContext(), type, shown)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        // false lets the SearchView run its default submit handling.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(newText ?: "")
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so the fragment does not hold them once its view is gone.
        _binding = null
    }

    companion object {
        const val TAG = "FormGenericHelper"
    }
}
