/*
 * Shows a list of customer accounts for one of three report types, with live search and, for the
 * no-sales report, a filter dialog. onViewCreated sets the title, registers the menu and calls
 * loadData. loadData picks a cursor query by report type, swaps in a new adapter, closes the
 * previous cursor and fills the empty view. Search text changes and filter choices returned
 * through selectedFilters both call loadData again. Tapping a row reads the account id from the
 * adapter's cursor and opens a screen chosen by report type.
 */
package net.alvedor.repcamp.ui.reports.customer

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
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.databinding.AccountListFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.outstandingOrders.OutstandingOrdersFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * sinceDate and rep are the current filters and are replaced by selectedFilters. loadData
 * dereferences sinceDate with !! for the no-sales report, so it must be set before the first load
 * of that report type.
 */
class ReportsCustomersListFrg(val report: GeneralReport, var sinceDate : Date? = null, var rep: Rep? = null) :
    Fragment(), MenuProvider, SearchView.OnQueryTextListener, ReportsForm.ReportsFormInterface, OnItemClickEvents {

    /**
     * Replaced with a new instance on every loadData call; ::adapter.isInitialized tells whether a
     * previous cursor exists to close.
     */
    private lateinit var adapter: MainEntityAdapter
    private var _binding: AccountListFragmentBinding? = null
    /**
     * Nullable getter, so binding calls made after onDestroyView do nothing instead of touching a
     * released view.
     */
    private val binding get() = _binding
    /**
     * Guard that drops a row click while a previous click is still being handled;
     * onItemClickListener clears it when it finishes, and onStart clears it again.
     */
    private var inAction = false

    /**
     * The drawer is locked while this screen is resumed and unlocked again in onStop.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onStart() {
        super.onStart()
        inAction = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AccountListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as MainActivity).supportActionBar?.title = getTitle()
        // Tied to the view lifecycle with RESUMED, so the search and filter items exist only while
        // the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        loadData()
    }

    private fun getTitle(): String {
        // Report types other than the three handled here get an empty title.
        return when (report.type) {
            GeneralReportType.pendingToDeliver -> getString(R.string.Customers_with_Outstanding_Orders)
            GeneralReportType.customersWithNoSales -> getString(R.string.Customers_with_no_sales)
            GeneralReportType.customersWithPendingPayments -> getString(R.string.Customers_with_pending_payments)
            else -> ""
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.generic_search_menu, menu)
        menu.findItem(R.id.accountsSearchView).icon?.setTint(requireContext().getColor(R.color.fontColor))
        val searchItem = menu.findItem(R.id.accountsSearchView)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        // Both callbacks return true so the search view is allowed to expand and collapse;
        // expanding also starts the activity's toolbar animation.
        searchItem.setOnActionExpandListener(object: MenuItem.OnActionExpandListener{
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })


        // Only the no-sales report has a filter, added as an always-visible item with id 0 and its
        // own click listener.
        if(report.type == GeneralReportType.customersWithNoSales) {
            val filterBtn = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.Filter))
            filterBtn.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            filterBtn.icon = getDrawable(this,R.drawable.filter_icon)
            filterBtn.icon?.setTint(requireContext().getColor(R.color.fontColor))
            filterBtn.setOnMenuItemClickListener {
                // The dialog receives the current filters and this fragment as listener, so the
                // chosen values come back through selectedFilters.
                val reportFilterFrg = ReportsForm(report = report, fromDate = sinceDate, selectedRep = rep, listener = this)
                val mFragmentTransaction: FragmentTransaction = parentFragmentManager.beginTransaction()
                reportFilterFrg.show(mFragmentTransaction, FormUserHelper.TAG)
                true
            }
        }


    }

    /**
     * An empty text means no search term. The loading dialog is shown before the query and
     * dismissed after the list is rebuilt.
     */
    fun loadData(text: String = "") {

        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {

            // Report types not handled here give a null cursor, which is handed to the adapter as
            // is.
            val cursor = when (report.type) {
                GeneralReportType.pendingToDeliver -> {
                    AccountController.pendingToDeliverToServeCustomersCursor(text)
                }
                GeneralReportType.customersWithNoSales -> {
                    AccountController.getCustomersWithNoSalesCursor(sinceDate!!, text, rep?.GUID)
                }
                GeneralReportType.customersWithPendingPayments -> {
                    // The pending-payments report uses a search clause instead of a dedicated
                    // query, with addvHasPendingBOE set to true and various set to 0.
                    val clause = AccountSearchClause()
                    clause.searchText = text
                    clause.addvHasPendingBOE = true
                    clause.various = 0
                    AccountController.searchViewWithBOE(clause)
                }
                else -> null
            }

            // The old cursor is taken before the adapter is replaced and closed only after the
            // list points at the new adapter, so the list never reads from a closed cursor.
            val oldCursor = if (::adapter.isInitialized) adapter.cursor else null
            adapter = MainEntityAdapter(requireContext(),cursor, Entity.account,true, "", false, this@ReportsCustomersListFrg)
            binding?.accountList?.adapter = adapter
            oldCursor?.close()
            // The empty view is attached only while the fragment has a view, since the binding may
            // already be gone.
            if (view != null) {
                binding?.accountList?.setEmptyView(binding?.emptyView)
            }

            setEmptyView(text)

            MainScope().launch(Dispatchers.Main) {
                dialog.dismissDialog()
            }
        }


    }

    /**
     * The search variant offers a clear-search button. The no-filter variant shows a
     * change-filters button, but only for the no-sales report.
     */
    private fun setEmptyView(query: String) {
        if (query.isNotEmpty()) {
            // set empty image to empty search img
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))

            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_Customers_matching_your_search_criteria)

            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.visibility = View.VISIBLE
            // Collapses the expanded search action view in the activity's toolbar.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                // Clear the search
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
        else {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))

            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_customers)

            binding?.emptyButtonTitle?.text = getString(R.string.Change_filters)
            binding?.emptyButtonTitle?.visibility = if(report.type == GeneralReportType.customersWithNoSales) View.VISIBLE else View.GONE
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                // Opens the same filter dialog as the toolbar filter item.
                val reportFilterFrg = ReportsForm(report = report, fromDate = sinceDate, selectedRep = rep, listener = this)
                val mFragmentTransaction: FragmentTransaction = parentFragmentManager.beginTransaction()
                reportFilterFrg.show(mFragmentTransaction, FormUserHelper.TAG)
            }
        }
    }


    override fun onQueryTextSubmit(query: String): Boolean {
        // Called on submit and on every text change, so each keystroke rebuilds the cursor and
        // adapter. Returning false leaves the default SearchView handling in place.
        loadData(query)
        return false
    }

    override fun onQueryTextChange(query: String): Boolean {
        loadData(query)
        return false
    }

    /**
     * No item is handled here; the filter item uses its own click listener.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * Only fromDate and selectedRep are used; the other values from the form are ignored here.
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
        sinceDate = fromDate
        rep = selectedRep
        // Reloads with empty search text, so a previously typed term is not applied to the new
        // results.
        loadData()
    }

    override fun onItemClickListener(view: View, position: Int) {
        if(!inAction) {
            inAction = true

            // The adapter's cursor is moved to the clicked row, and its "_id" column is looked up
            // as an account; a missing id is looked up as an empty string.
            val cursor = adapter.cursor
            cursor.moveToPosition(position)
            val accountId = cursor.getString("_id")
            val account = AccountController.find(accountId ?: "")

            account?.let {
                // Outstanding-orders rows open the orders screen. No-sales and pending-payments
                // rows open the account detail screen, and other types do nothing.
                when (report.type) {
                    GeneralReportType.pendingToDeliver -> {
                        (activity as MainActivity).replaceFragment(OutstandingOrdersFrg(it), true, null, false, false)
                    }
                    GeneralReportType.customersWithNoSales, GeneralReportType.customersWithPendingPayments -> {
                        (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true)
                    }
                    else -> {}
                }
            }

            // Cleared right after the navigation call returns, so a click that arrives after that
            // point is accepted again.
            inAction = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the destroyed view hierarchy is not kept alive while the
        // fragment object remains.
        _binding = null
    }
}
