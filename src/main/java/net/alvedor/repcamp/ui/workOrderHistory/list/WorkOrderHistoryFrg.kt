/*
 * Runs the work order history screen, keeping a status toggle group, a filter banner, a search
 * field and a one-page ViewPager in step with the filter held by the shared
 * WorkOrderHistoryController. setUpVC has to run before the fragment starts, because onStart,
 * onCreateMenu and the toggle all read the filter it sets. Each filter change (toggle, banner tap,
 * advanced filter form) writes to that shared filter and then calls setViewPager, which builds a
 * new WorkOrderHistoryListFrg for the current filter. Search text is not applied here; it is
 * posted on the default EventBus as a SearchHelper. Reload requests arrive the same way and detach
 * and reattach this fragment.
 */
package net.alvedor.repcamp.ui.workOrderHistory.list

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

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.services.WorkOrderHistoryController
import net.alvedor.repcamp.api.services.WorkOrderHistoryFilter
import net.alvedor.repcamp.databinding.WorkOrderHistoryFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.workOrderHistory.advFilter.WorkOrderHistoryAdvFilterForm
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class WorkOrderHistoryFrg : Fragment(),
        MenuProvider,
        SearchView.OnQueryTextListener,
        WorkOrderHistoryListFrg.WorkOrderHistoryListInterface,
        WorkOrderHistoryAdvFilterForm.WorkOrderHistoryAdvFilterFormInterface {

    companion object {
        /**
         * Shared by every instance. It is set in onViewCreated and cleared in onDestroyView only
         * while it still points at this instance's pager.
         */
        var viewPager: ViewPager? = null
    }

    private var _binding: WorkOrderHistoryFragmentBinding? = null
    /**
     * Null before onCreateView and after onDestroyView, so each use goes through safe calls and
     * does nothing once the view is gone.
     */
    private val binding get() = _binding
    private lateinit var searchView: SearchView
    private var account: Account? = null

    /**
     * When shouldResetFilter is false, the earlier filter's status and other settings stay as they
     * were and only the account is replaced.
     */
    fun setUpVC(account: Account? = null, shouldResetFilter: Boolean) {
        if(shouldResetFilter){
            WorkOrderHistoryController.sharedInstance().filter = WorkOrderHistoryFilter()
        }
        this.account = account
        // The second argument marks the account as forced whenever one is passed. isAccountForced
        // then drives the drawer lock and the back-style menu button.
        WorkOrderHistoryController.sharedInstance().filter.setAccount(account, account != null)
    }

    override fun onStart() {
        super.onStart()

        // Registering here and unregistering in onStop keeps onEvent active only while the
        // fragment is started.
        EventBus.getDefault().register(this)

        ///Lock drawer if passed account.
        if(WorkOrderHistoryController.sharedInstance().filter.isAccountForced) {
            val activity = activity as MainActivity
            activity.lockDrawer()
        }
    }

    override fun onStop() {
        super.onStop()

        // Unlocking mirrors the lock in onStart by reading the same flag.
        EventBus.getDefault().unregister(this)

        ///Unlock drawer if passed account.
        if(WorkOrderHistoryController.sharedInstance().filter.isAccountForced) {
            val activity = activity as MainActivity
            activity.unlockDrawer()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = WorkOrderHistoryFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity() as MainActivity
        activity.binding.appBarMain.toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))

        (this.activity as MainActivity).supportActionBar?.title = account?.let { getString(R.string.work_order_history_of, it.mainName) } ?: run { getString(R.string.Workorder_archive) }

        setToggleButton()
        initListeners()
        // The provider is bound to viewLifecycleOwner at RESUMED, so the menu is added on resume
        // and removed when the view leaves that state.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        viewPager = binding?.workOrderHistoricViewPager
        setViewPager()

        // A negative stored position means there is nothing to restore.
        if(AppDelegate.workOrdersCurrentPagerPosition >= 0) viewPager?.setCurrentItem(AppDelegate.workOrdersCurrentPagerPosition, true)
    }

    private fun setToggleButton() {
        // Once initListeners has attached the checked listener, check reports the chosen button to
        // it, and it writes that status back and rebuilds the pager.
        binding?.toggleButtonView?.buttonToggleGroup?.clearChecked()

        binding?.toggleButtonView?.buttonToggleGroup?.check(
            when (WorkOrderHistoryController.sharedInstance().filter.status) {
                // For example, a closedNotSent filter selects the pending button. Any status other
                // than these three, including any, selects all.
                WorkOrderStatus.closedNotSent -> R.id.pending
                WorkOrderStatus.sent -> R.id.sent
                WorkOrderStatus.draft -> R.id.drafts
                else -> R.id.all
            }
        )
    }

    private fun initListeners() {
        // The banner is shown only while isSomeFilterActive reports an active filter.
        binding?.filterContainer?.visibility = if(!WorkOrderHistoryController.sharedInstance().filter.isSomeFilterActive()) View.GONE else View.VISIBLE

        binding?.filterTitle?.setOnClickListenerWithDebounce {
            // Clears the shared filter, hides the banner and rebuilds the list. The toggle
            // selection is left as it is.
            WorkOrderHistoryController.sharedInstance().filter.clear()
            binding?.filterContainer?.visibility = View.GONE
            setViewPager()
        }

        // Each branch acts only when isChecked is true, so the unchecked event from the previously
        // selected button is ignored.
        binding?.toggleButtonView?.buttonToggleGroup?.addOnButtonCheckedListener { group, checkedId, isChecked ->
            when (checkedId) {
                R.id.all -> if (isChecked) {
                    setStatusFilter(WorkOrderStatus.any)
                    group.check(R.id.all)
                }

                R.id.sent -> if (isChecked) {
                    setStatusFilter(WorkOrderStatus.sent)
                    group.check(R.id.sent)
                }

                R.id.drafts -> if (isChecked) {
                    setStatusFilter(WorkOrderStatus.draft)
                    group.check(R.id.drafts)
                }

                R.id.pending -> if (isChecked) {
                    setStatusFilter(WorkOrderStatus.closedNotSent)
                    group.check(R.id.pending)
                }
            }
        }
    }

    private fun setStatusFilter(status: WorkOrderStatus) {
        WorkOrderHistoryController.sharedInstance().filter.status = status
        setViewPager()
        // Rebuilds the options menu, which runs onCreateMenu again against the updated filter.
        requireActivity().invalidateOptionsMenu()
    }

    private fun setViewPager() {
        // The dialog opens before the rebuild. Its dismissal is queued as a separate coroutine on
        // the main dispatcher, so it runs after the outer block finishes.
        val loadingDialog = LoadingDialog(requireContext()).apply { startLoadingDialog(true) }

        MainScope().launch {
            // A new adapter and list fragment are made on every call. The list receives the shared
            // filter and this fragment as its callback.
            val pager = PagerAdapter(childFragmentManager)

            pager.addFragment(
                    WorkOrderHistoryListFrg(
                            WorkOrderHistoryController.sharedInstance().filter,
                            this@WorkOrderHistoryFrg
                    ),
                    getString(R.string.Workorder)
            )

            viewPager?.adapter = pager
            // The pager's state is excluded from the parent's saved state, because it is rebuilt
            // from the filter instead.
            viewPager?.isSaveFromParentEnabled = false
            binding?.workOrderHistoricPagerBody?.visibility = View.GONE

            MainScope().launch { loadingDialog.dismissDialog() }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(WorkOrderHistoryController.sharedInstance().filter.isAccountForced)
        menuInflater.inflate(R.menu.orders_historic_navigation_menu, menu)

        val searchItem = menu.findItem(R.id.search_view)
        // searchView is lateinit and holds a value only after this menu has been created.
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)

                // Returning true lets the search item expand. The collapse handler below likewise
                // allows collapse.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.adv_filter) {
            // Opens the advanced filter form on the shared filter. Its result comes back through
            // loadAdvancedFilter.
            WorkOrderHistoryAdvFilterForm(
                    WorkOrderHistoryController.sharedInstance().filter, this@WorkOrderHistoryFrg
            ).show(parentFragmentManager.beginTransaction(), AccountForm.TAG)

            return true
        }

        return false
    }

    override fun onQueryTextSubmit(text: String?): Boolean {
        // A null query is sent as an empty string. Returning false leaves the SearchView's default
        // handling in place.
        EventBus.getDefault().post(SearchHelper(text ?: ""))
        return false
    }

    override fun onQueryTextChange(text: String?): Boolean {
        EventBus.getDefault().post(SearchHelper(text ?: ""))
        return false
    }

    /**
     * Callback for a cleared filter. It hides the banner, refreshes the menu and re-syncs the
     * toggle to the filter's status.
     */
    override fun clearFilter() {
        binding?.filterContainer?.visibility = View.GONE
        requireActivity().invalidateOptionsMenu()
        setToggleButton()
    }

    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        if (event.reload) {
            // Detaching and then reattaching in two commits destroys the view and creates it
            // again, so onCreateView and onViewCreated run again with the current filter.
            parentFragmentManager.beginTransaction().detach(this@WorkOrderHistoryFrg).commit()
            parentFragmentManager.beginTransaction().attach(this@WorkOrderHistoryFrg).commit()
        }
    }

    override fun loadAdvancedFilter(filter: WorkOrderHistoryFilter) {
        // The form's filter replaces the shared one before the banner, pager and toggle are
        // brought in line with it.
        WorkOrderHistoryController.sharedInstance().filter = filter
        binding?.filterContainer?.visibility = if(!filter.isSomeFilterActive()) View.GONE else View.VISIBLE
        setViewPager()
        setToggleButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (viewPager === binding?.workOrderHistoricViewPager) viewPager = null
        // Dropping the binding releases the destroyed view hierarchy.
        _binding = null
    }
}
