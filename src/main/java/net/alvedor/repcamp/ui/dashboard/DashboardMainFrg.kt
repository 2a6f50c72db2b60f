/*
 * Builds the dashboard screen: company name, logo and last sync time, account and product counts,
 * permission-dependent shortcut buttons and a tabbed pager of pending drafts. On each view
 * creation, onViewCreated runs initViews, initListeners, setData and then setDraftsViewPager, so
 * every value is read again from the controller singletons. A full refresh detaches and reattaches
 * the fragment, which destroys and recreates the view and reruns that whole sequence. Refreshes
 * come from configuration changes, a ShouldReloadViewEvent on the EventBus, and callbacks from the
 * sync dialog. The account picker uses accountSelected to return a chosen account when starting a
 * work order.
 */
package net.alvedor.repcamp.ui.dashboard

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.DashboardFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.list.AccountsPagerFrg
import net.alvedor.repcamp.ui.accounts.quickActions.PassAccountInterface
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.dashboard.list.DashboardDraftListPagerFrg
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import net.alvedor.repcamp.ui.quickActions.QuickActionsFrg
import net.alvedor.repcamp.ui.synchro.SynchFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.ui.workOrderHistory.list.WorkOrderHistoryFrg
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.IOException
import java.net.MalformedURLException

/**
 * Besides its own screen, the fragment acts as the callback target for the sync dialog, for the
 * account picker and for each draft list page it creates.
 */
class DashboardMainFrg: Fragment(), MenuProvider, SynchFrg.ReloadView, PassAccountInterface,
    DashboardDraftListPagerFrg.HidePagerHeader {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is null at all other
     * times.
     */
    private var _binding: DashboardFragmentBinding? = null

    /**
     * Nullable on purpose, so every binding?. call below silently does nothing when no view
     * exists.
     */
    private val binding get() = _binding

    companion object{
        @JvmStatic
        fun newInstance(): DashboardMainFrg {
            return DashboardMainFrg()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so events are received only while
        // the fragment is started; registering the same subscriber twice would make EventBus
        // throw.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager inserts the returned root into the
        // container itself.
        _binding = DashboardFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.title_dashboard)
        // Tying the provider to viewLifecycleOwner with RESUMED removes the menu items when the
        // view is paused or destroyed, so a detach/attach reload does not leave duplicate items.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        initViews()
        initListeners()
        setData()
        setDraftsViewPager()
    }

    private fun initViews() {
        // Hidden views use INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift between users with different permissions.
        if(LoginController.sharedInstance().hasPermissions(Permission.product_View)){
            binding?.numItems?.visibility = View.VISIBLE
            binding?.numItemsLabel?.visibility = View.VISIBLE
            binding?.separator?.visibility = View.VISIBLE
        }else{
            binding?.numItems?.visibility = View.INVISIBLE
            binding?.numItemsLabel?.visibility = View.INVISIBLE
            binding?.separator?.visibility = View.INVISIBLE
        }
        if(LoginController.sharedInstance().hasPermissions(Permission.customer_View) || LoginController.sharedInstance().hasPermissions(Permission.prospect_View)){
            binding?.numAccounts?.visibility = View.VISIBLE
            binding?.numAccountsLabel?.visibility = View.VISIBLE
        }else{
            binding?.numAccounts?.visibility = View.INVISIBLE
            binding?.numAccountsLabel?.visibility = View.INVISIBLE
        }

        // The checks run in priority order order, quote, then work order, so a user with both
        // quote_View and workOrder_View sees the quote archive label.
        if(LoginController.sharedInstance().hasPermissions(Permission.order_View)){
            binding?.secondActionBtt?.text = getString(R.string.Order_archive)
            binding?.secondActionBtt?.visibility = View.VISIBLE
            binding?.secondActionIcon?.visibility = View.VISIBLE
        }else if(LoginController.sharedInstance().hasPermissions(Permission.quote_View)){
            binding?.secondActionBtt?.text = getString(R.string.Quote_archive)
            binding?.secondActionBtt?.visibility = View.VISIBLE
            binding?.secondActionIcon?.visibility = View.VISIBLE
        }else if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_View)){
            binding?.secondActionBtt?.text = getString(R.string.Workorder_archive)
            binding?.secondActionBtt?.visibility = View.VISIBLE
            binding?.secondActionIcon?.visibility = View.VISIBLE
        }else{
            binding?.secondActionBtt?.text = ""
            binding?.secondActionBtt?.visibility = View.INVISIBLE
            binding?.secondActionIcon?.visibility = View.INVISIBLE
        }

        // Same priority as above; the icon changes to the work order drawable only when the user
        // can create work orders but not orders or quotes.
        if(LoginController.sharedInstance().hasPermissions(Permission.order_Create)){
            binding?.thirdActionBtt?.text = getString(R.string.create_order)
            binding?.thirdActionIcon?.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                Icons.shoppingCartAdd.drawable))
            binding?.thirdActionBtt?.visibility = View.VISIBLE
            binding?.thirdActionIcon?.visibility = View.VISIBLE
        }else if (LoginController.sharedInstance().hasPermissions(Permission.quote_Create)){
            binding?.thirdActionBtt?.text = getString(R.string.create_quote)
            binding?.thirdActionIcon?.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                Icons.shoppingCartAdd.drawable))
            binding?.thirdActionBtt?.visibility = View.VISIBLE
            binding?.thirdActionIcon?.visibility = View.VISIBLE
        }else if (LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)){
            binding?.thirdActionBtt?.text = getString(R.string.Create_new_work_order)
            binding?.thirdActionIcon?.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                Icons.workOrder.drawable))
            binding?.thirdActionBtt?.visibility = View.VISIBLE
            binding?.thirdActionIcon?.visibility = View.VISIBLE
        }else{
            binding?.thirdActionBtt?.text = ""
            binding?.thirdActionBtt?.visibility = View.INVISIBLE
            binding?.thirdActionIcon?.visibility = View.INVISIBLE
        }
    }

    private fun initListeners() {
        // SynchFrg gets this fragment as its ReloadView, so after syncing it calls back into
        // shouldReloadView or shouldLoadData.
        binding?.goToSync?.setOnClickListenerWithDebounce {
            val frg = SynchFrg(this)
            val ft = parentFragmentManager.beginTransaction()
            frg.show( ft, SynchFrg.TAG )
        }
        binding?.goOrderArchive?.setOnClickListenerWithDebounce {
            // A single check covers order_View and quote_View because OrdersHistoryFrg serves
            // both, which matches the second button label chosen in initViews.
            if(LoginController.sharedInstance().hasPermissions(Permission.order_View) || LoginController.sharedInstance().hasPermissions(Permission.quote_View)){
                (activity as MainActivity).replaceFragment(OrdersHistoryFrg().also {
                    it.setUpVC(null, null, true)
                }, true)
            }else if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_View)) {
                (activity as MainActivity).replaceFragment(WorkOrderHistoryFrg().also {
                    it.setUpVC(null, true)
                }, true)
            }
        }

        binding?.goToCart?.setOnClickListenerWithDebounce {
            // These branches follow the same priority as the third button label, so the action
            // always matches the text the user sees.
            if(LoginController.sharedInstance().hasPermissions(Permission.order_Create)){
                val frg = QuickActionsAccountsPagerFrg(orderType = OrderType.order, shouldGoToCatalog = true)
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, "QuickActionsAccountsListFrg")
            }else if(LoginController.sharedInstance().hasPermissions(Permission.quote_Create)){
                val frg = QuickActionsAccountsPagerFrg(orderType = OrderType.quote, shouldGoToCatalog = true)
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, "QuickActionsAccountsListFrg")
            }else if(LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)){
                // Only this branch passes the fragment as selectedAccountListener. The chosen account comes
                // back through accountSelected.
                val frg = QuickActionsAccountsPagerFrg(orderType = OrderType.order, shouldPassSelectedAccount = true, selectedAccountListener = this)
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, "QuickActionsAccountsListFrg")
            }
        }

        binding?.goToMedia?.setOnClickListenerWithDebounce {
            (activity as MainActivity).replaceFragment(MediaFrg(), true, null, false, false)
        }

        binding?.numAccountsContainer?.setOnClickListenerWithDebounce {
            // Replaces any filter left by earlier account searches with a new default clause
            // before the accounts list opens.
            AccountController.sharedInstance().filter =
                AccountSearchClause()
            (activity as MainActivity).replaceFragment(AccountsPagerFrg(), true)
        }

        binding?.numItemsContainer?.setOnClickListenerWithDebounce {
            (activity as MainActivity).replaceFragment(CatalogFrg(), true)
        }
    }

    /**
     * Runs on every view creation and again from shouldLoadData, so counts and sync time reflect
     * the controllers' current data without rebuilding the pager.
     */
    private fun setData() {
        val loggedInCompany = LoginController.sharedInstance().getLoggedInCompany()
        binding?.companyName?.text = loggedInCompany?.name
        binding?.numAccounts?.text = AccountController.countAccounts().toString()
        binding?.numItems?.text = CatalogController.sharedInstance().countProducts().toString()
        val lastSincro = loggedInCompany?.serverDateLastSync
        // When the company has no sync date, the label keeps whatever text the layout already
        // gives it.
        if(lastSincro != null){
            binding?.lastSyncro?.text = lastSincro.dateToString(DateFormat.humanReadableComplete.format, TimeZoneType.local)
        }
        if(binding?.companyLogo != null && loggedInCompany != null) {
            try {
                // The logo path joins the generic document folder, the company GUID and the logo
                // extension; for GUID "abc" and extension "png" it ends in "/abc_logo.png".
                val file =
                    File(FilesAndMedia.getGenericDocPath() + "/" + loggedInCompany.companyUserGUID + "_logo." + loggedInCompany.getLogoExt())
                // cover_company is passed as the fallback drawable; the !! cannot fail here
                // because the enclosing check already confirmed companyLogo is not null.
                ImageUtils.loadImage(requireContext(),
                    file.absolutePath,
                    R.drawable.cover_company,
                    binding?.companyLogo!!,
                    isFile = true)
            } catch (mue: MalformedURLException) {
                // Failures are only printed; the screen continues without a logo rather than
                // failing.
                mue.printStackTrace()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            }
        }

        // The drafts tabs are only shown when there is at least one draft of any kind
        binding?.let { frg ->
            frg.tabLayout.visibility = if(
                WorkOrderController.sharedInstance().getDraftsAndPending().isNotEmpty() ||
                OrderQuoteHistoryController.getOrderListByStatus(arrayListOf(OrderStatus.draft, OrderStatus.closedNotSent), OrderType.order, true, 20).isNotEmpty() ||
                OrderQuoteHistoryController.getOrderListByStatus(arrayListOf(OrderStatus.draft, OrderStatus.closedNotSent), OrderType.quote, true, 20).isNotEmpty())
                // GONE fully removes the tab strip, while setDraftsViewPager still sets up the
                // pager from the same three queries.
                View.VISIBLE else View.GONE
        }
    }

    /**
     * Adds a tab only for each draft kind that has entries, in the fixed order orders, quotes,
     * work orders, so a user with only quote drafts gets a single Quote tab.
     */
    private fun setDraftsViewPager(){
        // The limit of 20 matches setData; only emptiness matters here, because each page loads
        // its own list by ManageDraftsType.
        val todoOrders = OrderQuoteHistoryController.getOrderListByStatus(
            arrayListOf(
                OrderStatus.draft,
                OrderStatus.closedNotSent
            ), OrderType.order, true, 20
        )
        val todoQuotes = OrderQuoteHistoryController.getOrderListByStatus(
            arrayListOf(
                OrderStatus.draft,
                OrderStatus.closedNotSent
            ), OrderType.quote, true, 20
        )
        val workOrders = WorkOrderController.sharedInstance().getDraftsAndPending()
        // Uses childFragmentManager because the pages are nested inside this fragment and must
        // share its lifecycle.
        val adapter = PagerAdapter(childFragmentManager)
        if(todoOrders.isNotEmpty()) adapter.addFragment(DashboardDraftListPagerFrg(ManageDraftsType.order, this), getString(R.string.Order))
        if(todoQuotes.isNotEmpty()) adapter.addFragment(DashboardDraftListPagerFrg(ManageDraftsType.quote, this), getString(R.string.Quote))
        if(workOrders.isNotEmpty()) adapter.addFragment(DashboardDraftListPagerFrg(ManageDraftsType.workorder, this), getString(R.string.Workorder))

        binding?.viewPager?.adapter = adapter
        // Stops the pager from restoring state saved by the parent hierarchy, so after a
        // detach/attach reload it starts from the freshly built adapter instead of an old page
        // set.
        binding?.viewPager?.isSaveFromParentEnabled = false
        // Builds one tab per adapter page, using the titles passed to addFragment.
        binding?.tabLayout?.setupWithViewPager(binding?.viewPager)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (requireActivity() as MainActivity).setMenuButtonAsBackButton(false)
        menuInflater.inflate(R.menu.dashboard_nav_menu, menu)
        // Kotlin's && binds tighter than ||, so opportunity and case permissions count only when
        // their address setting is also on, while lead, customer or prospect permission alone is
        // enough.
        menu.findItem(R.id.around_me).isVisible =
            LoginController.sharedInstance().hasPermissions(Permission.lead_View)
                    || LoginController.sharedInstance()
                .hasPermissions(Permission.opportunity_View) && UserSettings.opportunityAddress()
                    || LoginController.sharedInstance().hasPermissions(Permission.case_View) && UserSettings.caseAddress()
                    || LoginController.sharedInstance().hasPermissions(Permission.customer_View)
                    || LoginController.sharedInstance().hasPermissions(Permission.prospect_View)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returns true for handled items and false otherwise, so the activity can process items
        // this fragment does not own.
        return when (menuItem.itemId) {
            R.id.around_me -> {
                (activity as MainActivity).replaceFragment(
                    AroundMeFrg(isCustomersFilter = true),
                    true
                )
                true
            }
            R.id.quick_actions -> {
                val ft = parentFragmentManager.beginTransaction()
                QuickActionsFrg().show(ft, QuickActionsFrg.TAG)
                true
            }
            else -> false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilding rather than adjusting lets the layout resources for the new configuration be
        // inflated again.
        reloadView()
    }

    /**
     * With the default posting mode the handler runs on whatever thread posted the event, and it
     * reloads only when the event's reload flag is true.
     */
    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent){
        if(event.reload){
            reloadView()
        }
    }

    override fun accountSelected(account: Account, accountMasterType: AccountMasterType) {
        // The new bulletin is created for the chosen account before WorkOrderFrg opens, so the
        // work order screen starts with it already in place.
        WorkOrderController.sharedInstance().newBulletin(account)
        val frg = WorkOrderFrg()
        (activity as MainActivity).replaceFragment(frg, true)
    }

    private fun reloadView(){
        // Detaching destroys the view through onDestroyView; the separate attach transaction then
        // recreates it, rerunning onCreateView and onViewCreated with all their setup steps.
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .commit()
        parentFragmentManager
            .beginTransaction()
            .attach(this)
            .commit()
    }

    /**
     * Called by SynchFrg when a full rebuild is wanted, including the drafts pager and the
     * permission-based buttons.
     */
    override fun shouldReloadView() {
        reloadView()
    }

    /**
     * Lighter path for SynchFrg that only refreshes the values written by setData.
     */
    override fun shouldLoadData() {
        setData()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding when the view is destroyed lets the old view hierarchy be
        // garbage-collected while the fragment instance itself stays around.
        _binding = null
    }
}
