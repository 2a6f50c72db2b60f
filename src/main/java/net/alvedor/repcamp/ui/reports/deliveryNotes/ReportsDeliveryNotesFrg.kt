/*
 * Shows the delivery notes dated from `sinceDate`, optionally limited to one rep, in a searchable
 * list with a filter form. `loadData` queries `AccountController.searchLastSales` in a main-thread
 * coroutine, puts the returned cursor in a new adapter and closes the previous cursor. Tapping a
 * row builds a customer `AccountItem` from that row's columns and opens
 * `ReportsDeliveryNotesDetailFrg`. The search box and the filter form both feed back into
 * `loadData`; the form does so through `selectedFilters`, which first stores the new date and rep.
 * The navigation drawer is locked from `onResume` until `onStop`.
 */
package net.alvedor.repcamp.ui.reports.deliveryNotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.databinding.ReportsDeliveryNotesFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.reports.deliveryNotes.adapter.ReportsDeliveryNotesAdapter
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import java.util.Date
import java.util.Locale

/**
 * A null `sinceDate` makes each load query from the current time, and a null `rep` passes a null
 * GUID to the query.
 */
class ReportsDeliveryNotesFrg(val report: GeneralReport, var sinceDate: Date? = null, var rep: Rep? = null): Fragment(), MenuProvider, SearchView.OnQueryTextListener, ReportsForm.ReportsFormInterface {

    private var _binding : ReportsDeliveryNotesFragmentBinding? = null
    /**
     * Returns null after `onDestroyView`, and every access uses safe calls, so a load that
     * finishes after the view is gone changes no views.
     */
    private val binding get() = _binding
    /**
     * Replaced on every load, so the code checks `isInitialized` before touching it when no load
     * may have run yet.
     */
    private lateinit var adapter: ReportsDeliveryNotesAdapter

    // Prevents handling a second item tap while one is being processed
    private var inAction = false

    override fun onStart() {
        super.onStart()
        // Cleared again on each start, so taps are accepted when the user comes back to this
        // fragment.
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ReportsDeliveryNotesFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val actionBar = (activity as MainActivity).supportActionBar
        actionBar?.title = getString(R.string.Delivery_notes)

        // The column header is hidden when the `is_phone` resource is true and shown otherwise.
        binding?.header?.root?.visibility = if (resources.getBoolean(R.bool.is_phone)) View.GONE else View.VISIBLE

        binding?.list?.setOnItemClickListener { _, _, position, _ ->
            if (!inAction) {
                inAction = true
                val cursor = adapter.cursor
                // The adapter's cursor is shared, so it must be moved to the tapped row before any
                // column is read.
                cursor.moveToPosition(position)

                val item = AccountItem()
                cursor.getString("_id")?.let { item.GUID = it }

                item.type = AccountType.customer
                // When trade names predominate, the trade name is the title and the fiscal name
                // the subtitle; otherwise the two swap. A null column leaves that field at its
                // default.
                if (UserSettings.predominatesTradeName()) {
                    cursor.getString("tradeName")?.let { item.title = it }
                    cursor.getString("fiscalName")?.let { item.subtitle = it }
                } else {
                    cursor.getString("fiscalName")?.let { item.title = it }
                    cursor.getString("tradeName")?.let { item.subtitle = it }
                }
                // A row with no `documentCode` opens the detail screen with an empty code.
                val fragment = ReportsDeliveryNotesDetailFrg(cursor.getString("documentCode") ?: "",item)
                (activity as MainActivity).replaceFragment(fragment, true)
                inAction = false
            }
        }

        // Tied to the view lifecycle, so the menu shows only while the view is resumed and is
        // removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.generic_search_menu, menu)
        val menuAccountsSearchView = menu.findItem(R.id.accountsSearchView)
        menuAccountsSearchView.icon?.setTint(requireContext().getColor(R.color.fontColor))

        val searchView = menuAccountsSearchView.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        menuAccountsSearchView.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        // The filter item is added with id `Menu.NONE` (0). The next line looks it up by that same
        // id, so it gets this item only if the inflated search menu has no item with id 0.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.Filter))
        val filterMenuItem = menu.findItem(Menu.NONE)
        filterMenuItem.apply {
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            icon = getDrawable(R.drawable.filter_icon)
        }
        filterMenuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        filterMenuItem.setOnMenuItemClickListener {
            // The form starts with the current date and rep, and this fragment is its listener, so
            // the chosen values come back through `selectedFilters`.
            val reportsForm = ReportsForm(report, fromDate = sinceDate, selectedRep = rep, listener = this)
            reportsForm.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            true
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returns false for every item because the filter item handles its own click through its
        // listener.
        return false
    }

    /**
     * Both submit and every text change reload the list with the current text. Returning false
     * leaves the search view's default handling in place.
     */
    override fun onQueryTextSubmit(text: String): Boolean {
        loadData(text)
        return false
    }

    override fun onQueryTextChange(text: String): Boolean {
        loadData(text)
        return false
    }

    /**
     * Shows a loading dialog and then runs the query on the main dispatcher. The empty default
     * text picks the filter-oriented empty view instead of the search one.
     */
    fun loadData(text: String = "") {
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        MainScope().launch(Dispatchers.Main) {
            val cursor = AccountController.searchLastSales(sinceDate ?: Date(), text, rep?.GUID)
            // The old cursor is kept here and closed only after the new adapter is attached, so
            // the list never holds a closed cursor.
            val previousCursor = if (::adapter.isInitialized) adapter.cursor else null
            adapter = ReportsDeliveryNotesAdapter(requireContext(), cursor)
            binding?.list?.setAdapter(adapter)
            previousCursor?.close()
            // The empty view is linked only while the fragment has a view.
            if (view != null) {
                binding?.list?.emptyView = binding?.emptyView
            }

            setEmptyView(text)
            // The dismissal is launched as a separate main-thread coroutine, so it runs after this
            // block has finished rather than inline.
            MainScope().launch(Dispatchers.Main) {
                dialog.dismissDialog()
            }
        }


    }

    /**
     * Non-empty search text shows a search-specific message with a button that collapses the
     * toolbar search. Otherwise it shows a generic no-results message with a button that reopens
     * the filter form.
     */
    private fun setEmptyView(searchText: String = "") {

        if (searchText.isNotEmpty()) {
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list_search
                )
            )
            binding?.emptyTitle?.text = getString(R.string.Oops)
            var emptyMessage =
                getString(R.string.There_are_no_xxx_matching_your_search_criteria)
            // Puts the lowercase name of the delivery-notes list into the message's placeholder;
            // `Locale.ROOT` keeps the lowercasing independent of the device locale.
            emptyMessage = String.format(
                emptyMessage,
                getString(R.string.Sales_documents_delivery_notes).lowercase(Locale.ROOT)
            )
            binding?.emptySubtitle?.text = emptyMessage

            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        } else {
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list
                )
            )
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.No_Results_Found)
            binding?.emptyButtonTitle?.text = getString(R.string.Change_filters)
            // Opens the same form, with the same current values, as the filter menu item.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                val reportsForm = ReportsForm(
                    report,
                    fromDate = sinceDate,
                    selectedRep = rep,
                    listener = this
                )
                reportsForm.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
        }

    }

    /**
     * Only `fromDate` and `selectedRep` are kept; the other form results are ignored here. The
     * reload uses empty search text.
     */
    override fun selectedFilters(
        report: GeneralReport,
        reportHTMLContent: ReportHTMLContent?,
        fromDate: Date?,
        toDate: Date?,
        sumColumn: ReportsRepoColumnName,
        showingValueIsMoney: Boolean,
        selectedRep: Rep?,
        take: Int?
    ) {
        this.sinceDate = fromDate
        this.rep = selectedRep
        loadData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the current adapter's cursor, and nulling the binding makes later loads skip all
        // view updates.
        if (::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }
}
