/*
 * Shows a searchable list of opportunities, optionally limited to one account, and lets the user
 * open, create, edit or remove them. onViewCreated wires the views, shows a loading dialog and,
 * when an account is given, runs an on-demand sync for that account before the first loadData.
 * Search typing, the advanced filter, reload events, form callbacks and deletions all end in
 * loadData. loadData queries OpportunityController with its shared singleton filter and swaps in a
 * new cursor adapter. The filter outlives this fragment and is handed to the advanced filter form.
 * The event bus subscription is live only between onStart and onStop.
 */
package net.alvedor.repcamp.ui.opportunities.list

import android.os.Bundle
import android.provider.BaseColumns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle


import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.OpportunitySearchClause
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerOpportunities
import net.alvedor.repcamp.databinding.OpportunitiesListFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AroundMeLimitedToEntity
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.opportunities.advFilter.OpportunityAdvFilterForm
import net.alvedor.repcamp.ui.opportunities.detail.OpportunityDetailFrg
import net.alvedor.repcamp.ui.opportunities.form.OpportunityForm
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * isRootViewController decides whether the drawer is locked and the menu button acts as back.
 * account sets the sync scope, the reset filter and the defaults for new opportunities.
 * shouldOpenForm opens the creation form once, right after the view is created.
 */
class OpportunitiesListFrg(
    var isRootViewController: Boolean = true,
    val account: Account? = null,
    var shouldOpenForm: Boolean = false
) : Fragment(),
    MenuProvider,
    SearchView.OnQueryTextListener,
    OpportunityForm.ShouldReload,
    OpportunityAdvFilterForm.OpportunityAdvFilterFormInterface,
    OnItemClickEvents {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: OpportunitiesListFragmentBinding? = null

    /**
     * Nullable accessor, so coroutine and sync callbacks that finish after the view is destroyed
     * skip their UI work instead of crashing.
     */
    private val binding get() = _binding
    /**
     * Rebuilt on every loadData. The click handlers read its cursor, so they rely on at least one
     * load having finished.
     */
    lateinit var adapter: MainEntityAdapter
    /**
     * Created in onViewCreated or lazily by loadData. Once set it is never recreated, so later
     * loads only dismiss it and never show it again.
     */
    private var loadingDialog: LoadingDialog? = null
    private lateinit var searchView: SearchView
    /**
     * A single instance, so the exact callback posted in onViewCreated can be removed in
     * onDestroyView.
     */
    private val openFormRunnable = Runnable { openForm() }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so ShouldReloadViewEvent is only handled while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // A pushed, non-root list keeps the drawer locked while resumed. onStop unlocks it again.
        if (!isRootViewController) {
            (activity as MainActivity).lockDrawer()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        if (!isRootViewController) {
            (activity as MainActivity).unlockDrawer()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = OpportunitiesListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending delayed openForm so it cannot run after the view is gone.
        binding?.root?.removeCallbacks(openFormRunnable)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.title_opportunities))

        // The shared filter survives navigation, so the indicator is restored from its current
        // state.
        binding?.filterContainer?.visibility =
            if (OpportunityController.sharedInstance().filter.isFilterActive) View.VISIBLE else View.GONE

        binding?.filterTitle?.setOnClickListenerWithDebounce {
            // Resets to a fresh clause scoped to the account GUID, which is null when no account
            // is set. This also discards any search text.
            OpportunityController.sharedInstance().filter =
                OpportunityController.newOpportunitySearchClause(account?.GUID)
            binding?.filterContainer?.visibility = View.GONE
            loadData()
        }

        if (shouldOpenForm) {
            // Cleared before posting, so a later view recreation, such as returning from detail,
            // does not open the form again. The form appears after 500 ms.
            shouldOpenForm = false
            view.postDelayed(openFormRunnable, 500)
        }

        binding?.newBtt?.visibility =
            if (LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Create)
            ) View.VISIBLE else View.GONE
        binding?.newBtt?.setOnClickListenerWithDebounce {
            openForm()
        }

        // The new button hides while the list scrolls and reappears once scrolling is idle.
        binding?.list?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    binding?.newBtt?.show(true)
                } else {
                    binding?.newBtt?.hide(true)
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })

        // Bound to viewLifecycleOwner and RESUMED, so the menu items exist only while the view is
        // resumed and are removed with it.
        requireActivity().addMenuProvider(
            this@OpportunitiesListFrg,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.startLoadingDialog(true)
        // With an account, loading waits for that account's sync callback. loadData then finds the
        // dialog already set and does not start a second one.
        if (account != null) {
            MainScope().launch {
                SyncOnDemandControllerOpportunities.get(
                    accountGUID = account.GUID
                ) {
                    loadData()
                }
            }
        } else {
            loadData()
        }
    }

    /**
     * Builds a blank opportunity prefilled from the account, using empty strings when there is
     * none. The form calls back through shouldReload.
     */
    private fun openForm() {
        val opportunity = Opportunity()
        opportunity.account = account
        opportunity.accountGUID = account?.GUID ?: ""
        opportunity.accountName = account?.mainName ?: ""
        val opportunityForm = OpportunityForm(
            opportunity,
            false,
            listener = this
        )
        opportunityForm.show(
            parentFragmentManager.beginTransaction(),
            OpportunityForm.TAG
        )
    }

    /**
     * Edit and delete are each shown only with their permission. Delete is tinted red, and the
     * listener returns false for every item.
     */
    private fun showPopupMenu(view: View, opportunity: Opportunity) {
        val popupMenu = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        popupMenu.menuInflater.inflate(R.menu.entity_list_popup_menu, popupMenu.menu)
        popupMenu.menu.findItem(R.id.edit).isVisible =
            LoginController.sharedInstance().hasPermissions(Permission.opportunity_Edit)
        popupMenu.menu.findItem(R.id.edit).icon?.setTint(requireContext().getColor(R.color.fontColor))
        popupMenu.menu.findItem(R.id.delete).isVisible =
            LoginController.sharedInstance().hasPermissions(Permission.opportunity_Delete)
        popupMenu.menu.findItem(R.id.delete).icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        popupMenu.menu.findItem(R.id.delete).setTitleColor(requireContext(), R.color.dynamicRed)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.edit -> {
                    val opportunityForm = OpportunityForm(opportunity, true,
                        listener = this
                    )
                    opportunityForm.show(
                        parentFragmentManager.beginTransaction(),
                        OpportunityForm.TAG
                    )
                }

                R.id.delete -> {
                    removeOpportunity(opportunity)
                }
            }
            false
        }
        popupMenu.show()
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Remove deletes locally, then runs the
     * opportunities sync removal and reloads and toasts only when that completes. Cancel does
     * nothing.
     */
    private fun removeOpportunity(opportunity: Opportunity) {
        val builder = CustomAlertDialog(requireContext())
        builder.setTitle(getString(R.string.Are_You_Sure))
        builder.setMessage(getString(R.string.Do_you_want_to_remove_this_opportunity))
        builder.setCancelable(false)
        builder.cancelButton(getString(R.string.Cancel)) {}

        builder.negativeButton(getString(R.string.Remove)) {
            OpportunityController.remove(opportunity)
            SyncOnDemandController.remove(SyncItem.opportunities) { _ ->
                loadData()
                CustomToast.make(
                    requireContext(),
                    getString(R.string.opportunity_deleted_successfully)
                )
            }
        }
        builder.show()
    }


    /**
     * Writes searchText into the shared filter, so a call without an argument clears any search.
     * For example, typing "ab" filters by "ab", but a later reload event calls loadData() and sets
     * "" while the search field may still show "ab".
     */
    fun loadData(searchText: String = "") {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
            loadingDialog?.startLoadingDialog(true)
        }

        MainScope().launch {
            // No context means the fragment is detached. The coroutine stops before touching the
            // filter or adapter.
            val context = context ?: return@launch
            OpportunityController.sharedInstance().filter.searchText = searchText
            val cursor = OpportunityController.search(OpportunityController.sharedInstance().filter)
            // The previous cursor is closed before it is replaced. The isInitialized check covers
            // the first load.
            if (this@OpportunitiesListFrg::adapter.isInitialized) adapter.cursor?.close()
            adapter = MainEntityAdapter(context, cursor, Entity.opportunity, true, listener = this@OpportunitiesListFrg)
            binding?.list?.adapter = adapter
            // Attaching the empty view needs an existing view hierarchy.
            if (view != null) {
                binding?.list?.emptyView = binding?.emptyView
            }
            setEmptyView()
            // Dismissal runs as a separate main-scope coroutine, started after the new adapter is
            // set.
            MainScope().launch {
                loadingDialog?.dismissDialog()
            }
        }
    }

    /**
     * Moves the adapter cursor to the tapped row and reads its _ID. That id is then used to load
     * the full opportunity. A null id becomes "", and an opportunity that is not found is ignored.
     */
    override fun onItemClickListener(view: View, position: Int) {
        val cursor = adapter.cursor
        cursor.moveToPosition(position)
        val opportunityId = cursor.getString(BaseColumns._ID)
        val opportunity = OpportunityController.find(opportunityId ?: "")
        if (opportunity != null) {
            goToDetail(opportunity)
        }
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        // Without edit or delete permission, a long press does nothing.
        if ((LoginController.sharedInstance().hasPermissions(Permission.opportunity_Edit) ||
                    LoginController.sharedInstance()
                        .hasPermissions(Permission.opportunity_Delete))
        ) {
            val cursor = adapter.cursor
            cursor.moveToPosition(position)
            val opportunityId = cursor.getString(BaseColumns._ID)
            val opportunity = OpportunityController.find(opportunityId ?: "")
            if (opportunity != null) {
                showPopupMenu(view, opportunity)
            }
        }
    }

    /**
     * The empty state reuses the "clear search" button to reset the text query and reload.
     */
    private fun setEmptyView() {
        binding?.emptyImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.empty_list
            )
        )
        binding?.emptyTitle?.text = getString(R.string.There_is_no_opportunities)
        binding?.emptySubtitle?.visibility = View.GONE
        binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            clearSearchAndLoadData()
        }
    }

    private fun clearSearchAndLoadData() {
        (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
        OpportunityController.sharedInstance().filter.searchText = ""
        loadData()
    }

    private fun goToDetail(oppClicked: Opportunity) {
        val oppDetailFrg = OpportunityDetailFrg(oppClicked)
        (activity as MainActivity).replaceFragment(oppDetailFrg, true)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(!isRootViewController)
        menuInflater.inflate(R.menu.opportunities_menu, menu)

        val item = menu.findItem(R.id.search_view)
        searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        // Expanding animates the toolbar. Returning true from collapse lets the action view close.
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        // The Around Me item is added with id 0 and fetched back by that id to set its icon and
        // click handler.
        if (UserSettings.opportunityAddress()) {
            menu.add(0, 0, 0, getString(R.string.Around_Me))
            val item = menu.findItem(0)
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.icon = getDrawable(R.drawable.street_view_icon)
            item.icon?.setTint(requireContext().getColor(R.color.fontColor))
            item.setOnMenuItemClickListener { _ ->
                (activity as MainActivity).replaceFragment(
                    AroundMeFrg(AroundMeLimitedToEntity.opportunities),
                    true
                )
                true
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only the advanced filter item is handled. The form receives the shared filter and
        // reports back through loadAdvancedFilter.
        return when (menuItem.itemId) {
            R.id.adv_filter -> {
                OpportunityAdvFilterForm(
                    OpportunityController.sharedInstance().filter,
                    this
                ).show(
                    parentFragmentManager.beginTransaction(),
                    OpportunityAdvFilterForm.getTAG()
                )
                return true
            }

            else -> false
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submit and every text change each reload. A null or empty query becomes "", which shows
        // the unsearched list. Returning false keeps the SearchView's default handling.
        loadData(searchText = if (query.isNullOrEmpty()) "" else query)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(searchText = if (newText.isNullOrEmpty()) "" else newText)
        return false
    }

    /**
     * Called after the form saves. It refreshes the list and then opens the saved opportunity's
     * detail.
     */
    override fun shouldReload(opportunity: Opportunity) {
        loadData()
        goToDetail(opportunity)
    }

    @Subscribe
    fun onEvent(reloadViewEvent: ShouldReloadViewEvent) {
        // Events with reload set to false are ignored.
        if (reloadViewEvent.reload) {
            loadData()
        }
    }

    override fun loadAdvancedFilter(filter: OpportunitySearchClause) {
        // The new clause becomes the shared filter. loadData then overwrites its searchText with
        // "".
        OpportunityController.sharedInstance().filter = filter
        binding?.filterContainer?.visibility =
            if (filter.isFilterActive) View.VISIBLE else View.GONE
        loadData()
    }
}
