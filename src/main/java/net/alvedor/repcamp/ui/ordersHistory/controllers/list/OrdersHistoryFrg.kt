/*
 * Shows the order and quote history as tabs in a ViewPager, all filtered by the one filter object
 * kept in OrderQuoteHistoryController.sharedInstance(). Callers set it up first through setUpVC or
 * setUpVcForReport. onViewCreated then shows a loading dialog and either builds the tabs at once
 * or, in report mode, first runs an on-demand order sync. The status toggle, the filter label, the
 * advanced filter form and the reports form each change the shared filter or the report parameters
 * and then call setViewPager, which rebuilds every tab from scratch. Search text goes out to the
 * list tabs as SearchHelper events on EventBus, and a ShouldReloadViewEvent recreates the whole
 * view.
 */
package net.alvedor.repcamp.ui.ordersHistory.controllers.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager

import java.util.Date

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderHistoryFilter
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerOrders
import net.alvedor.repcamp.databinding.OrderHistoryPagerFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.ordersHistory.controllers.advFilter.OrderHistoryAdvFilterForm
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Besides the menu and search callbacks, it serves as the listener for its child list fragments,
 * the advanced filter form and the reports form.
 */
class OrdersHistoryFrg : Fragment(),
    MenuProvider,
    SearchView.OnQueryTextListener,
    OrderHistoryListFrg.OrderHistoryListInterface,
    OrderHistoryAdvFilterForm.OrderHistoryAdvFilterFormInterface,
    ReportsForm.ReportsFormInterface {

    /**
     * Non-null only between onCreateView and onDestroyView, so every use goes through safe calls
     * and late callbacks do nothing.
     */
    private var _binding: OrderHistoryPagerFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Shared by onViewCreated and setViewPager: setViewPager creates a dialog only when none is
     * showing, and it dismisses and nulls the dialog once the tabs are set.
     */
    var loadingDialog: LoadingDialog? = null
    private var report: GeneralReport? = null
    /**
     * Set only by setUpVcForReport. It switches the toolbar to a single Filter item, makes
     * onViewCreated sync before building tabs, and is passed to the list tabs.
     */
    private var shouldConfigForReport: Boolean = false
    private var sinceDate: Date? = null
    private var rep: Rep? = null

    /**
     * Without a reset, the earlier status and other filter fields stay, and only account and
     * opportunity are overwritten. Each forced flag is true exactly when its argument is non-null,
     * e.g. setUpVC(account = a, shouldResetFilter = false) forces the account and clears any
     * forced opportunity.
     */
    fun setUpVC(account: Account? = null, opportunity: Opportunity? = null, shouldResetFilter: Boolean) {
        if (shouldResetFilter){
            OrderQuoteHistoryController.sharedInstance().filter = OrderHistoryFilter()
        }
        OrderQuoteHistoryController.sharedInstance().filter.setAccountAndApportunity(account, account != null, opportunity, opportunity != null)
    }

    /**
     * Must run before onViewCreated, which reads shouldConfigForReport to decide whether to sync
     * first.
     */
    fun setUpVcForReport(report: GeneralReport, rep: Rep? = null, sinceDate: Date? = null) {
        shouldConfigForReport = true
        this.report = report
        this.rep = rep
        this.sinceDate = sinceDate
    }

    companion object {
        /**
         * Static, so it outlives this fragment instance; onDestroyView clears it only if it still
         * points at this instance's pager.
         */
        var viewPager : ViewPager? = null
    }

    override fun onStart() {
        super.onStart()
        //Subscribe to EventBus
        EventBus.getDefault().register(this)

        // Paired with the unlock in onStop, which checks the same flag.
        if (OrderQuoteHistoryController.sharedInstance().filter.isAccountForced){
            (activity as MainActivity).lockDrawer()
        }
    }

    override fun onStop() {
        super.onStop()
        //UNsubscribe to EventBus
        EventBus.getDefault().unregister(this)

        if (OrderQuoteHistoryController.sharedInstance().filter.isAccountForced){
            (activity as MainActivity).unlockDrawer()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = OrderHistoryPagerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title = getString(R.string.Outbox_Archive)

        (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        viewPager = binding?.viewPager

        // Runs before initListeners attaches the toggle listener, so checking the button for the
        // current status does not call setStatusFilter and rebuild the tabs a second time.
        setToggleButton()

        initListeners()

        /*
            Menu
             */
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // setViewPager finds this dialog non-null and reuses it instead of opening another.
        loadingDialog = LoadingDialog(requireContext()).apply { startLoadingDialog(true) }
        // In report mode the orders for the chosen rep's GUID and since-date are synced first, and
        // the tabs are built in the sync callback.
        if (shouldConfigForReport) {
            MainScope().launch {
                SyncOnDemandControllerOrders.get(rep?.GUID, sinceDate?.dateToString()) {
                    setViewPager()
                }
            }
        } else {
            setViewPager()
        }
    }

    // Buttons configuration
    private fun setToggleButton() {
        binding?.toggleButtonView?.buttonToggleGroup?.clearChecked()
        // Any status other than the four listed, e.g. one set by the advanced filter, shows the
        // All button.
        binding?.toggleButtonView?.buttonToggleGroup?.let { it.check(
            when (OrderQuoteHistoryController.sharedInstance().filter.status){
                OrderStatus.any -> R.id.all
                OrderStatus.draft -> R.id.drafts
                OrderStatus.closedNotSent -> R.id.pending
                OrderStatus.sent -> R.id.sent
                else -> R.id.all
            }
        ) }
    }

    private fun initListeners() {
        // The clear-filter bar is shown only while the shared filter reports an active filter.
        binding?.filterContainer?.visibility = if(OrderQuoteHistoryController.sharedInstance().filter.isSomeFilterActive) View.VISIBLE else View.GONE
        // Tapping the title clears the shared filter in place, hides the bar and rebuilds the
        // tabs.
        binding?.filterTitle?.setOnClickListenerWithDebounce {
            OrderQuoteHistoryController.sharedInstance().filter.clear()
            binding?.filterContainer?.visibility = View.GONE
            setViewPager()
        }
        // The group reports both checking and unchecking, and only the checking events are acted
        // on.
        binding?.toggleButtonView?.buttonToggleGroup?.addOnButtonCheckedListener { btnToggleGroup, checkedId, isChecked ->
            when (checkedId) {
                R.id.all -> {
                    if (isChecked) { setStatusFilter(OrderStatus.any); btnToggleGroup.check(R.id.all) }
                }
                R.id.drafts -> {
                    if (isChecked) { setStatusFilter(OrderStatus.draft); btnToggleGroup.check(R.id.drafts) }
                }
                R.id.pending -> {
                    if (isChecked) { setStatusFilter(OrderStatus.closedNotSent); btnToggleGroup.check(R.id.pending) }
                }
                R.id.sent -> {
                    if (isChecked) { setStatusFilter(OrderStatus.sent); btnToggleGroup.check(R.id.sent) }
                }
            }
        }
    }

    /**
     * Invalidating the options menu makes onCreateMenu run again after the status changes.
     */
    private fun setStatusFilter(status: OrderStatus) {
        OrderQuoteHistoryController.sharedInstance().filter.status = status
        setViewPager()
        requireActivity().invalidateOptionsMenu()
    }

    // Configure Tabs
    fun setViewPager() {
        // Checked again inside the coroutine because the launched block runs later on the main
        // thread, by which time the view may have been destroyed.
        if (_binding == null) return
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext()).apply { this.startLoadingDialog(true) }
        }
        MainScope().launch {
            if (_binding == null) return@launch
            // Get filter
            val filter = OrderQuoteHistoryController.sharedInstance().filter
            // Get adapter
            val adapter = PagerAdapter(childFragmentManager)

            // Define tabs order
            // Make True if Prospect || if Opportunity
            if ((filter.account?.entityType == AccountType.prospect || (filter.opportunity != null && filter.isOpportunityForced) ) && LoginController.sharedInstance().hasPermissions(Permission.quote_View)) {       // SHOW ONLY QUOTES
                // The quotes-only branch needs a prospect account or a forced opportunity, plus
                // quote_View permission. This tab gets false and nulls for the report arguments.
                // Example: a forced opportunity with quote_View gives a single Quotes tab, while
                // without quote_View it falls through to the else branch.
                adapter.addFragment(
                    OrderHistoryListFrg(OrderType.quote, filter, false, null, null, this@OrdersHistoryFrg),
                    getString(R.string.Quotes)
                )
            } else {    // SHOW BOTH QUOTES AND ORDERS
                // Orders comes before Quotes. With neither permission the adapter has no pages at
                // all.
                if (LoginController.sharedInstance().hasPermissions(Permission.order_View)) {
                    adapter.addFragment(
                        OrderHistoryListFrg(OrderType.order, filter, shouldConfigForReport, rep?.GUID, sinceDate, this@OrdersHistoryFrg),
                        getString(R.string.Orders)
                    )
                }
                if (LoginController.sharedInstance().hasPermissions(Permission.quote_View)) {
                    adapter.addFragment(
                        OrderHistoryListFrg(OrderType.quote, filter, shouldConfigForReport, rep?.GUID, sinceDate, this@OrdersHistoryFrg),
                        getString(R.string.Quotes)
                    )
                }
            }

            viewPager?.adapter = adapter
            // Keeps the pager from saving and restoring its own state through the parent
            // hierarchy, so the adapter set here decides the pages.
            viewPager?.setSaveFromParentEnabled(false)
            binding?.tabLayout?.setupWithViewPager(viewPager)

            // Only non-negative stored positions are applied; a negative value leaves the pager on
            // its default page.
            if (AppDelegate.ordersCurrentPagerPosition >= 0) {
                viewPager?.setCurrentItem(AppDelegate.ordersCurrentPagerPosition, true)
            }

            // Dismissing in a separately launched coroutine lets the tab setup above finish before
            // the dialog closes.
            MainScope().launch {
                loadingDialog?.dismissDialog()
                loadingDialog = null
            }
        }
    }

    /*
     * Menu
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton( OrderQuoteHistoryController.sharedInstance().filter.isAccountForced || shouldConfigForReport)
        // In report mode the menu holds one programmatic Filter item with id 0. That item opens
        // ReportsForm, and report!! relies on setUpVcForReport having set report, which is also
        // the only place shouldConfigForReport becomes true.
        if (shouldConfigForReport) {
            menuInflater.inflate(R.menu.empty_toolbar, menu)
            menu.add(0, 0, 0, getString(R.string.Filter))
            menu.findItem(0).let {
                it.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                it.setIcon(getDrawable(R.drawable.filter_icon))
                it.icon?.setTint(requireContext().getColor(R.color.fontColor))
                it.setOnMenuItemClickListener {
                    ReportsForm(report = report!!, fromDate = sinceDate, selectedRep = rep, listener =  this@OrdersHistoryFrg).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)

                    true
                }
            }
        } else {
            menuInflater.inflate(R.menu.orders_historic_navigation_menu, menu)

            /*
             * SearchView
             */
            // Getting the search view and the action items
            val searchItem: MenuItem = menu.findItem(R.id.search_view)
            val searchView: SearchView = searchItem.actionView as SearchView
            // Assigning this fragment as the query listener
            searchView.setOnQueryTextListener(this)
            // Both handlers return true so the action view is allowed to expand and collapse.
            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    (requireActivity() as MainActivity).animateSearchToolbar(
                        1,
                        true
                    )
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Handle the menu selection
        return when (menuItem.itemId) {
            // The order type comes from comparing the current page title with the Orders string.
            // Any other title gives quote, e.g. on a quotes-only pager, or on page 1 when both
            // tabs exist.
            R.id.adv_filter -> {
                OrderHistoryAdvFilterForm(
                    filter = OrderQuoteHistoryController.sharedInstance().filter,
                    orderType = if(viewPager?.adapter?.getPageTitle(viewPager?.currentItem ?: 0)?.toString() == getString(R.string.Orders)) OrderType.order else OrderType.quote,
                    listener = this@OrdersHistoryFrg).show(
                    parentFragmentManager.beginTransaction(), AccountForm.TAG
                )
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Submit and every change both post the same event, so the list tabs filter live while typing.
     * Returning false leaves SearchView's default handling in place.
     */
    override fun onQueryTextSubmit(text: String): Boolean {
        val searchHelper = SearchHelper(query = text)
        EventBus.getDefault().post(searchHelper)
        return false
    }

    override fun onQueryTextChange(text: String): Boolean {
        val searchHelper = SearchHelper(query = text)
        EventBus.getDefault().post(searchHelper)
        return false
    }

    /**
     * Replaces the shared filter object as a whole rather than changing the current one, then
     * refreshes the bar, the tabs and the toggle.
     */
    override fun loadAdvancedFilter(filter: OrderHistoryFilter) {
        OrderQuoteHistoryController.sharedInstance().filter = filter

        binding?.filterContainer?.visibility = if(filter.isSomeFilterActive) View.VISIBLE else View.GONE
        setViewPager()
        setToggleButton()
    }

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
        // Of the form's values, only fromDate and selectedRep are stored. They feed both the sync
        // below and the list tabs created in setViewPager.
        this.sinceDate = fromDate
        this.rep = selectedRep

        MainScope().launch {
            SyncOnDemandControllerOrders.get(rep?.GUID, sinceDate?.dateToString()) {
                setViewPager()
            }
        }
    }

    /**
     * Only refreshes the filter bar, the menu and the toggle from the current shared filter state.
     */
    override fun clearFilter() {
        binding?.filterContainer?.visibility = View.GONE
        requireActivity().invalidateOptionsMenu()
        setToggleButton()
    }

    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        // Detaching and then reattaching in two commits destroys and recreates the view, so
        // onCreateView and onViewCreated run again with the current filter.
        if (event.reload) {
            parentFragmentManager.beginTransaction()
                .detach(this)
                .commit()
            parentFragmentManager.beginTransaction()
                .attach(this)
                .commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaves the static pager alone if another instance has already stored its own pager
        // there.
        if (viewPager === binding?.viewPager) viewPager = null
        loadingDialog?.dismissDialog()
        loadingDialog = null
        // Nulled last so the calls above still see the binding. Afterwards setViewPager returns at
        // its first check.
        _binding = null
    }
}
