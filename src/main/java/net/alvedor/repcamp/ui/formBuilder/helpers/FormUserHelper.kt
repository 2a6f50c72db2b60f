/*
 * Lets the user pick one Rep in a dialog, with a toolbar search that filters the list as the query
 * changes. Each query change calls loadData, which filters reps on the main thread, stores the
 * result in data, and replaces the list adapter with a new one built from that result. A tap reads
 * data at the tapped position, so data and the current adapter must always hold the same list. The
 * binding exists only between onCreateView and onDestroyView, and every use of it goes through a
 * null-safe call.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.FormBuilderUserSelectorHelperBinding
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.OnValueChangeListener
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserBaseAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.normalizeAccents

/**
 * Full-screen picker for one Rep out of reps. The choice goes to listener with row,
 * rowPosition and sectionPosition, then the dialog closes.
 */
class FormUserHelper(
    val title: String,
    var accountGUID: String? = null,
    private val reps: ArrayList<Rep>,
    val row: FormRow,
    private val rowPosition: Int,
    private val sectionPosition: Int,
    val listener: OnValueChangeListener?
) : FormDialogFragment(FormDialogTransition.fromLeft), SearchView.OnQueryTextListener,
    OnItemClickEvents {

    /**
     * Set in onCreateView and cleared in onDestroyView. Because binding is nullable, any UI update
     * that runs after the view is destroyed does nothing instead of throwing.
     */
    private var _binding: FormBuilderUserSelectorHelperBinding? = null
    private val binding get() = _binding

    /**
     * Starts empty and is replaced on every loadData call. It starts as all of reps, or a filtered
     * subset when there is a query.
     */
    private var data = listOf<Rep>()
    private var searchView: SearchView? = null
    private var inAction = false

    override fun onStart() {
        super.onStart()
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        inAction = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FormBuilderUserSelectorHelperBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps cannot close the picker. It closes only through the navigation icon or a
        // selection.
        dialog?.setCanceledOnTouchOutside(false)
        setToolbar()
        loadData()
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        binding?.toolbar?.title = title
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        // Search view
        binding?.toolbar?.menu?.findItem(R.id.search_view)?.actionView?.let {
            (it as? SearchView)?.setOnQueryTextListener(this)
        }
        // Expanding the search item plays the circular reveal. Collapsing plays no animation. Both
        // callbacks return true so the expand or collapse still happens.
        binding?.toolbar?.menu?.findItem(R.id.search_view)
            ?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    animateSearchToolbar(1, true)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
    }

    /**
     * The reveal centre is the toolbar width minus the overflow button's minimum width, minus half
     * of numberOfMenuIcon action-button widths. Integer division applies after the multiplication.
     * For example, a 1000 px toolbar with a 40 px overflow width and a 48 px button width, with
     * one icon, gives 1000 - 40 - 24 = 936. The radius grows from 0 to that value when show is
     * true, and shrinks back to 0 otherwise.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        binding?.toolbar?.let { toolbar ->
            val width = toolbar.width -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2

            val createCircularReveal = ViewAnimationUtils.createCircularReveal(
                toolbar, width, toolbar.height / 2, if (show) 0f else width.toFloat(),
                if (show) width.toFloat() else 0f
            )
            createCircularReveal.duration = 250
            createCircularReveal.start()
        }
    }

    /**
     * A loading dialog is shown for each call. Filtering runs in MainScope, which uses the main
     * dispatcher, so the whole list is scanned on the UI thread. The query and each rep's name and
     * email are normalized the same way, and a match on either field keeps the rep.
     */
    private fun loadData(text: String = "") {
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        MainScope().launch {
            val query = normalizeAccents(text, clearStrings = true)
            // Empty text shows all of reps unfiltered.
            data = if (text.isNotEmpty()) {
                reps.filter {
                    normalizeAccents(it.getName(), clearStrings = true).contains(query, ignoreCase = true) ||
                            normalizeAccents(it.email, clearStrings = true).contains(query, ignoreCase = true)
                }
            } else {
                reps
            }
            // Each call builds a fresh adapter over a copy of data and passes this fragment as the
            // click handler.
            binding?.list?.adapter = ContactUserBaseAdapter(requireContext(), ArrayList(data), arrayListOf(), false, this@FormUserHelper)
            if(data.isNotEmpty()){
                binding?.list?.visibility = View.VISIBLE
                binding?.empty?.visibility = View.GONE
            } else{
                binding?.list?.visibility = View.GONE
                binding?.empty?.visibility = View.VISIBLE
            }
            // A grid with one span lays the rows out as a single column. It is set again on every
            // reload.
            binding?.list?.let {
                it.isNestedScrollingEnabled = false
                it.layoutManager = GridLayoutManager(it.context, 1)
            }
            // Launched as a separate coroutine, so the dismissal is queued on the main dispatcher
            // rather than run inline.
            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        // position refers to the filtered data behind the current adapter, not to reps.
        listener?.onValueChange(row, FormRowValueObject(data[position], data[position].getName()), rowPosition, sectionPosition)
        dismiss()
    }

    /**
     * Null or empty input reloads the full list. Returning false leaves the SearchView to perform
     * its default submit action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(if (query.isNullOrEmpty()) "" else query)
        return false
    }

    /**
     * Every keystroke triggers a complete refilter and a new adapter.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(if (newText.isNullOrEmpty()) "" else newText)
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        val TAG = "FormUserHelper"
    }
}
