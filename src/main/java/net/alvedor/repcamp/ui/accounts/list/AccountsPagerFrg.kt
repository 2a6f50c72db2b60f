/*
 * Shows the user's accounts as tabs (customers, prospects, favourites and recents) in a ViewPager,
 * with each tab title holding the account count under the current filter. The shared filter in
 * AccountController.sharedInstance() drives every list. The advanced-filter form, the filter
 * banner and the child AccountsListFrg callbacks all change that state and then call setViewPager
 * to rebuild the tabs. Search text goes out as EventBus SearchHelper events. The tab position is
 * stored in AppDelegate.accountCurrentPagerPosition so that it can be restored the next time the
 * view is built.
 */
package net.alvedor.repcamp.ui.accounts.list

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
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.AccountPagerFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AroundMeLimitedToEntity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.accounts.advFilter.AccountAdvFilterForm
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import org.greenrobot.eventbus.EventBus

class AccountsPagerFrg : Fragment(), MenuProvider, SearchView.OnQueryTextListener, AccountForm.ShouldReload, AccountAdvFilterForm.AccountAdvFilterFormInterface, AccountsListFrg.AccountListPagerInterface {
    /**
     * Nullable binding that is cleared in onDestroyView; every access uses safe calls, so any
     * callback arriving after the view is gone does nothing.
     */
    private var _binding: AccountPagerFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Only assigned in onCreateMenu, so reading it before the menu is created throws.
     */
    private lateinit var searchView: SearchView
    /**
     * The tab rebuild in progress, kept so a newer rebuild or onDestroyView can cancel it.
     */
    private var pagerJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = AccountPagerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //ActionMenus
        val supActionBar = (activity as MainActivity).supportActionBar
        supActionBar?.title = getString(R.string.title_accounts)

        // The filter banner is shown only while an advanced filter is set; tapping its title
        // clears that filter and rebuilds the tabs with fresh counts.
        binding?.filterContainer?.visibility = if (AccountController.sharedInstance().filter.isAdvFilterEmpty()) View.GONE else View.VISIBLE
        binding?.filterTitle?.setOnClickListenerWithDebounce {
            AccountController.sharedInstance().filter.deleteAdvancedFilter()
            binding?.filterContainer?.visibility = View.GONE
            setViewPager()
        }

        // Add menu items without using the Fragment Menu APIs
        // Note how we can tie the MenuProvider to the viewLifecycleOwner
        // and an optional Lifecycle.State (here, RESUMED) to indicate when
        // the menu should be visible
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)


        setViewPager(true)

        // Tab order follows setViewPager: with both view permissions the prospects tab is index 1
        // (customers is 0); with only prospect permission it is index 0. The FAB creates
        // prospects, so it is shown only on that tab.
        if (LoginController.sharedInstance().hasPermissions(Permission.customer_View) && LoginController.sharedInstance().hasPermissions(Permission.prospect_View)) {
            if (binding?.viewPager?.currentItem == 1)
                binding?.fab?.show(true)
            else
                binding?.fab?.hide(true)
        } else if (LoginController.sharedInstance().hasPermissions(Permission.prospect_View) && binding?.viewPager?.currentItem == 0)
            if (binding?.viewPager?.currentItem == 0)
                binding?.fab?.show(true)
            else
                binding?.fab?.hide(true)
        else
            binding?.fab?.hide(true)


        // Opens the form on a new prospect and passes this fragment as the ShouldReload callback,
        // so saving it ends up in shouldReload.
        binding?.fab?.setOnClickListenerWithDebounce {
            AccountForm(Account(AccountType.prospect), false, AccountType.prospect, this@AccountsPagerFrg).show(parentFragmentManager.beginTransaction(), AccountForm.TAG)
        }

        // Repeats the FAB rule from onViewCreated for each tab the user moves to.
        binding?.viewPager?.addOnPageChangeListener(object : ViewPageOnnPageChangeListenerImplementation() {
            override fun onPageSelected(position: Int) {
                if (LoginController.sharedInstance().hasPermissions(Permission.customer_View) && LoginController.sharedInstance().hasPermissions(Permission.prospect_View)) {
                    if (position == 1)
                        binding?.fab?.show(true)
                    else
                        binding?.fab?.hide(true)
                } else if (LoginController.sharedInstance().hasPermissions(Permission.prospect_View))
                    if (position == 0)
                        binding?.fab?.show(true)
                    else
                        binding?.fab?.hide(true)
                else
                    binding?.fab?.hide(true)
            }
        })
    }

    /**
     * Rebuilds the whole adapter on the main thread under a loading dialog. Any rebuild still
     * running is cancelled first, so only the latest filter's tabs are applied.
     */
    private fun setViewPager(goToSavedPagerPosition: Boolean = false) {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        pagerJob?.cancel()
        pagerJob = MainScope().launch {
            val filter = AccountController.sharedInstance().filter

            val mAdapter = PagerAdapter(childFragmentManager)


            // Customer and prospect tabs depend on permissions, while favourites and recents are
            // always added. A user with neither permission therefore gets two tabs, at indices 0
            // and 1. Each title is the count, a newline, then the label, for example
            // "12\nCustomers".
            if (LoginController.sharedInstance().hasPermissions(Permission.customer_View))
                mAdapter.addFragment(AccountsListFrg(AccountType.customer, filter, this@AccountsPagerFrg), "${AccountController.countAccounts(filter, AccountType.customer)}\n${getString(R.string.pager_customers)}")
            if (LoginController.sharedInstance().hasPermissions(Permission.prospect_View))
                mAdapter.addFragment(AccountsListFrg(AccountType.prospect, filter, this@AccountsPagerFrg), "${AccountController.countAccounts(filter, AccountType.prospect)}\n${getString(R.string.pager_prospects)}")
            mAdapter.addFragment(AccountsListFrg(AccountType.favourites, filter, this@AccountsPagerFrg), "${AccountController.countAccounts(filter, AccountType.favourites)}\n${getString(R.string.pager_favourites)}")
            mAdapter.addFragment(AccountsListFrg(AccountType.recents, filter, this@AccountsPagerFrg), "${AccountController.countAccounts(filter, AccountType.recents)}\n${getString(R.string.pager_recent)}")


            binding?.viewPager?.adapter = mAdapter

            // Stops the ViewPager from saving and restoring its own state with the parent
            // hierarchy; the position comes from AppDelegate instead.
            binding?.viewPager?.isSaveFromParentEnabled = false

            binding?.viewPager?.let { binding?.tabLayout?.setupWithViewPager(it) }

            // Queued as a child of the rebuild, so it runs after the adapter and tabs are in
            // place. A negative saved position skips the restore.
            launch {
                loadingDialog.dismissDialog()
                if (goToSavedPagerPosition && AppDelegate.accountCurrentPagerPosition >= 0)
                    binding?.viewPager?.setCurrentItem(AppDelegate.accountCurrentPagerPosition, true)
            }
        }.apply { invokeOnCompletion { if (it != null) loadingDialog.dismissDialog() } }
    }

    /** This is where we could add additional entries into the menu with
     * menuInflater.inflate or menu.add and also modifying them as needed
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(false)
        menuInflater.inflate(R.menu.accounts_navigation_menu, menu)
        val searchMenuItem = menu.findItem(R.id.accountsSearchView)

        // The SearchView reports both text changes and submits to this fragment.
        searchView = searchMenuItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true lets the search view expand.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true);
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        // Adds an Around Me item with id 0. Its own click listener consumes the click, so
        // onMenuItemSelected never sees it.
        menu.add(0, 0, 0, getString(R.string.Around_Me))
        menu.findItem(0).apply {
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            icon = getDrawable(this@AccountsPagerFrg, R.drawable.street_view_icon)
            icon?.setTint(requireContext().getColor(R.color.fontColor))
            setOnMenuItemClickListener {
                (activity as MainActivity).replaceFragment(AroundMeFrg(AroundMeLimitedToEntity.accounts), true)
                true
            }
        }
    }

    /**
     * Only the advanced-filter item is handled here; returning false for every other item leaves
     * them to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.account_adv_filter -> {
                AccountAdvFilterForm(AccountController.sharedInstance().filter, this@AccountsPagerFrg).show(parentFragmentManager.beginTransaction(), AccountAdvFilterForm.TAG)
                true
            }
            else -> false
        }
    }

    /**
     * Submitting and typing post the same event, so the lists filter live as the user types.
     * Returning false leaves the SearchView's default handling in place.
     */
    override fun onQueryTextSubmit(text: String): Boolean {
        EventBus.getDefault().post(SearchHelper(text))

        return false
    }

    override fun onQueryTextChange(text: String): Boolean {
        EventBus.getDefault().post(SearchHelper(text))
        return false
    }

    /**
     * Called by AccountForm after a save. Posting true tells listeners to reload their lists, and
     * a non-null account then opens in its detail screen.
     */
    override fun shouldReload(account: Account?) {
        EventBus.getDefault().post(AccountReloadProspectsList(true))

        if (account != null)
            (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(account.GUID), true)

    }

    /**
     * Stores the new filter as the shared one before rebuilding, because setViewPager reads the
     * filter from AccountController.
     */
    override fun loadAdvancedFilter(filter: AccountSearchClause) {
        binding?.filterContainer?.visibility = if (filter.isAdvFilterEmpty()) View.GONE else View.VISIBLE

        AccountController.sharedInstance().filter = filter

        setViewPager()
    }

    /**
     * Called by a child list to keep the current tab, so that setViewPager(true) can restore it.
     */
    override fun savePagerPosition() {
        binding?.viewPager?.let { AppDelegate.accountCurrentPagerPosition = it.currentItem }
    }

    /**
     * A full rebuild is needed because the counts live only in the tab titles.
     */
    override fun updateAccountCount() {
        setViewPager()
    }

    /**
     * Collapsing the toolbar's action view closes the expanded search field.
     */
    override fun clearSearchBar() {
        (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView();
    }

    /**
     * Cancels the rebuild so it cannot set an adapter on a destroyed view, then drops the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pagerJob?.cancel()
        _binding = null
    }

}
