/*
 * Shows the list of cases, either all of them or only those of one account. The search clause that
 * drives the list lives in the shared case controller, so filter choices outlive this screen.
 * Every path that changes the list ends in loadData, which queries a new cursor and swaps in a
 * fresh adapter: the search box, the toggle group, the advanced filter form, the filter reset,
 * form saves, deletes and reload events. Item taps read the case id from the adapter's cursor row
 * and open either the detail screen or a permission-gated edit/delete popup.
 */
package net.alvedor.repcamp.ui.cases.list

import android.os.Bundle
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
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerCases
import net.alvedor.repcamp.databinding.CasesListFragmentBinding
import net.alvedor.repcamp.db.repositories.searchclauses.CaseSearchClause
import net.alvedor.repcamp.db.repositories.searchclauses.CasesFilterBy
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AroundMeLimitedToEntity
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.cases.advFilter.CaseAdvFilterForm
import net.alvedor.repcamp.ui.cases.detail.CaseDetailFrg
import net.alvedor.repcamp.ui.cases.form.CaseForm
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Timer
import java.util.TimerTask

/**
 * When isRootViewController is false, the drawer is locked while the screen is resumed and the
 * menu button becomes a back button. A non-null account causes that account's cases to be synced
 * before the first load, prefills new cases and is passed to the forms. shouldOpenForm is consumed
 * once by openFormIfNecessary.
 */
class CasesListFrg(
    var isRootViewController: Boolean = true,
    val account: Account? = null,
    var shouldOpenForm: Boolean = false
): Fragment(), MenuProvider, SearchView.OnQueryTextListener, CaseForm.ShouldReload, CaseAdvFilterForm.CaseAdvFilterFormInterface, OnItemClickEvents {
    /**
     * Non-null only between onCreateView and onDestroyView. Every use goes through binding?, so
     * callbacks that arrive after the view is gone leave the UI untouched.
     */
    private var _binding: CasesListFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Replaced on every loadData, and its cursor is the one that item clicks read rows from.
     */
    lateinit var adapter: MainEntityAdapter
    /**
     * Non-null while a loading dialog is showing. loadData creates one only when none exists and
     * clears it when loading ends, so a load started during another one reuses the same dialog.
     */
    var loadingDialog: LoadingDialog? = null
    private lateinit var searchView: SearchView

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so ShouldReloadViewEvent reloads reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The lock taken here for non-root instances is released in onStop.
        if (!isRootViewController) (this.activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        if (!isRootViewController) (this.activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CasesListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.Cases)

        // Tied to the view lifecycle with RESUMED, so the menu items exist only while the screen
        // is resumed and are removed with the view without manual cleanup.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // This runs before initListeners attaches the toggle listener, so restoring the checked
        // button from the shared filter does not call changeFilter or trigger an extra load.
        setToggleButton()
        initListeners()
        openFormIfNecessary()

        // Creating the dialog here means the later loadData sees a non-null dialog and does not
        // open a second one. With an account, its cases are synced on demand first and the list
        // loads only in the callback, and only if the fragment is still added; without one, local
        // data loads at once.
        loadingDialog = LoadingDialog(requireContext()).also { it.startLoadingDialog(true) }
        if (account != null) MainScope().launch {
            SyncOnDemandControllerCases.get(accountGUID = account.GUID) { if (isAdded) loadData() }
        } else loadData()
    }

    private fun initListeners() {
        binding?.newBtt?.isVisible = LoginController.sharedInstance().hasPermissions(Permission.case_Create)
        binding?.newBtt?.setOnClickListenerWithDebounce { openForm() }
        // The new-case button hides while the list scrolls and comes back once scrolling is idle.
        binding?.list?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) binding?.newBtt?.show(true)
                else binding?.newBtt?.hide(true)
            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {}
        })
        // Only the checked event acts. The unchecked event sent for the previously selected button
        // is ignored, so it causes no reload.
        binding?.toggleButton?.addOnButtonCheckedListener { group, checkedId, isChecked ->
            when (checkedId) {
                R.id.all -> {
                    if (isChecked) changeFilter(CasesFilterBy.all).also { group.check(R.id.all) }
                }
                R.id.assigned_to_me -> {
                    if (isChecked) changeFilter(CasesFilterBy.assigned).also { group.check(R.id.assigned_to_me) }
                }
                R.id.watching -> {
                    if (isChecked) changeFilter(CasesFilterBy.watcher).also { group.check(R.id.watching) }
                }
            }
        }
        // The filter bar, whose title doubles as a reset control, is visible only while the shared
        // clause reports an active filter.
        binding?.filterContainer?.isVisible = CaseController.sharedInstance().filter.isFilterActive
        binding?.filterTitle?.setOnClickListenerWithDebounce {
            // The reset replaces the shared clause with a fresh one for the same account (null
            // GUID when there is none). It then hides the bar, re-syncs the toggle and reloads
            // with an empty search text.
            CaseController.sharedInstance().filter = CaseController.sharedInstance().newCaseSearchClause(account?.GUID)
            binding?.filterContainer?.isVisible = false
            setToggleButton()
            loadData()
        }
    }

    private fun setToggleButton() {
        binding?.toggleButton?.clearChecked()
        // clearChecked runs first so that only the button matching the shared clause ends up
        // checked. The when covers all three CasesFilterBy values.
        binding?.toggleButton?.check(
            when(CaseController.sharedInstance().filter.filterBy) {
                CasesFilterBy.all -> { R.id.all }
                CasesFilterBy.assigned -> {R.id.assigned_to_me }
                CasesFilterBy.watcher -> { R.id.watching }
            }
        )
    }

    private fun openFormIfNecessary() {
        if (!shouldOpenForm) return
        // The flag is cleared before scheduling, so a later onViewCreated on the same instance
        // does not open the form again.
        shouldOpenForm = false
        // Opens the form after 500 ms. TimerTask.run executes on the Timer's own thread, so the
        // form is opened on the main thread, and only while the fragment is still added.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { if (isAdded) openForm() }
            }
        }, 500)
    }

    private fun openForm() {
        // The new case is prefilled with the list's account. With no account, GUID and name become
        // empty strings rather than null. Passing this as the listener routes a successful save to
        // shouldReload.
        val case = Case()
        case.account = account
        case.accountGUID = account?.GUID ?: ""
        case.accountName = account?.mainName ?: ""

        CaseForm(
            case = case,
            inEditMode = false,
            listener = this
        ).show(parentFragmentManager.beginTransaction(), CaseForm.TAG)
    }

    private fun goToDetail(case: Case) {
        (activity as MainActivity)
            .replaceFragment(CaseDetailFrg(case), true)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(!isRootViewController)
        menuInflater.inflate(R.menu.cases_menu, menu)
        val searchItem = menu.findItem(R.id.search_view)
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        // The Around Me item is added only when UserSettings.caseAddress() is true. It gets id 0
        // in group 0 and is looked up by that id. It opens the map limited to cases and to the
        // same account.
        if (UserSettings.caseAddress()) {
            menu.add(0, 0, 0, getString(R.string.Around_Me))
            val aroundDealersButton = menu.findItem(0)
            aroundDealersButton.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            aroundDealersButton.icon = getDrawable(R.drawable.street_view_icon)
            aroundDealersButton.icon?.setTint(requireContext().getColor(R.color.fontColor))
            aroundDealersButton.setOnMenuItemClickListener {
                (activity as MainActivity).replaceFragment(AroundMeFrg(AroundMeLimitedToEntity.cases, account = account), true)
                true
            }
        }
    }

    /**
     * Only adv_filter is handled here. Returning false for any other item leaves it to other menu
     * handlers. The form receives the shared clause and reports its result through
     * loadAdvancedFilter.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when(menuItem.itemId){
            R.id.adv_filter -> {
                CaseAdvFilterForm(
                    filter = CaseController.sharedInstance().filter,
                    account = account,
                    listener = this,
                ).show(parentFragmentManager.beginTransaction(), CaseAdvFilterForm.TAG)
            }
            else -> return false
        }
        return true
    }

    private fun showPopupMenu(view: View, case: Case){
        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        popup.menuInflater.inflate(R.menu.entity_list_popup_menu, popup.menu)
        // Edit and delete are each shown only with their own permission. The popup itself is
        // reached only when at least one of the two is granted.
        popup.menu.findItem(R.id.edit).also {
            it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.case_Edit)
            it.icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
        popup.menu.findItem(R.id.delete).also {
            it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.case_Delete)
            it.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            it.setTitleColor(requireContext(), R.color.dynamicRed)
        }
        popup.setOnMenuItemClickListener { menuItem ->
            when(menuItem.itemId){
                R.id.edit -> {
                    CaseForm(
                        case = case,
                        inEditMode = true,
                        listener = this
                    ).show(parentFragmentManager.beginTransaction(), CaseForm.TAG)
                }
                R.id.delete -> {
                    removeCase(case)
                }
            }
            // Both choices start their action and then return false.
            return@setOnMenuItemClickListener false
        }
        popup.show()
    }

    /**
     * Cancel does nothing. Remove deletes the case through the controller and then runs the
     * on-demand sync removal for cases. The reload and the toast happen in that callback only if
     * the fragment is still added, since requireContext throws once it is detached.
     */
    private fun removeCase(case: Case) {
        val removeAlert = CustomAlertDialog(requireContext())
        removeAlert.setTitle(getString(R.string.Are_You_Sure))
        removeAlert.setMessage(getString(R.string.Do_you_want_to_remove_this_case))
        removeAlert.setCancelable(false)
        removeAlert.cancelButton(getString(R.string.Cancel)) {}
        removeAlert.negativeButton(getString(R.string.Remove)) {
            CaseController.sharedInstance().remove(case)
            SyncOnDemandController.remove(SyncItem.cases) {
                if (isAdded) {
                    loadData()
                    CustomToast.make(requireContext(), getString(R.string.case_deleted_successfully))
                }
            }
        }
        removeAlert.show()
    }

    /**
     * The current search text is passed on, unlike the other reloads, which default to an empty
     * string. This way switching the toggle keeps the typed query, and the options menu is rebuilt
     * afterwards.
     */
    private fun changeFilter(filterBy: CasesFilterBy) {
        CaseController.sharedInstance().filter.filterBy = filterBy
        loadData(CaseController.sharedInstance().filter.searchText)
        requireActivity().invalidateOptionsMenu()
        binding?.filterContainer?.isVisible = CaseController.sharedInstance().filter.isFilterActive
    }

    /**
     * Because of the default, any caller that passes no argument also clears the search text
     * stored in the shared clause.
     */
    fun loadData(searchText: String = "") {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext()).also { it.startLoadingDialog(true) }
        }
        MainScope().launch {
            // The search text is written into the shared clause before searchCursor reads that
            // clause, so the query uses it.
            CaseController.sharedInstance().filter.searchText = searchText
            // The old adapter is kept so its cursor is closed only after the list points at the
            // new adapter. Closing it first would leave the ListView reading a closed cursor.
            val oldAdapter = if (::adapter.isInitialized) adapter else null
            adapter = MainEntityAdapter(
                context = requireContext(),
                c = CaseController.sharedInstance().searchCursor(CaseController.sharedInstance().filter),
                entity = Entity.caseEntity,
                shouldLoadView = true,
                listener = this@CasesListFrg
            )
            binding?.list?.adapter = adapter
            oldAdapter?.cursor?.close()
            view?.let {
                binding?.list?.emptyView = binding?.emptyView
            }
            // The empty view's content depends on whether a search text is set.
            setEmptyView(searchText)
            // The dismissal is launched as a separate coroutine, so it is queued on the main
            // thread after the rest of this block has run.
            MainScope().launch {
                loadingDialog?.dismissDialog()
                loadingDialog = null
            }
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        // The list position is used as the cursor row. The case is then found by the string in its
        // "_id" column. A missing id becomes "", and an id that matches no case does nothing.
        val cursor = adapter.cursor
        cursor.moveToPosition(position)
        CaseController.sharedInstance().findCase(cursor.getString("_id") ?: "")?.let { goToDetail(it) }
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        // Long presses are ignored unless the user has edit or delete permission.
        if (LoginController.sharedInstance().hasPermissions(Permission.case_Edit) || LoginController.sharedInstance().hasPermissions(Permission.case_Delete)) {
            val cursor = adapter.cursor
            cursor.moveToPosition(position)
            CaseController.sharedInstance().findCase(cursor.getString("_id") ?: "")?.let { showPopupMenu(view, it) }
        }
    }

    internal fun setEmptyView(text: String = ""){
        // With no search text, the button offers a new case and is shown only with create
        // permission. With a search text, the button collapses the toolbar's expanded action view.
        if (text.isEmpty()) {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            binding?.emptyTitle?.text = getString(R.string.There_are_no_cases)
            binding?.emptySubtitle?.isVisible = false
            binding?.emptyButtonTitle?.text = getString(R.string.New_case)
            binding?.emptyButtonTitle?.isVisible = LoginController.sharedInstance().hasPermissions(Permission.case_Create)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce { openForm() }
        }
        else {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.There_are_no_cases)
            binding?.emptySubtitle?.isVisible = false
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.isVisible = true
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Null and empty queries are both normalized to "". Returning false leaves the
        // SearchView's default handling in place. onQueryTextChange rebuilds the adapter on every
        // keystroke.
        val newText = if (query.isNullOrEmpty()) "" else query
        loadData(newText)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val text = if (newText.isNullOrEmpty()) "" else newText
        loadData(text)
        return false
    }

    override fun shouldReload(case: Case) {
        // Called by CaseForm after a save. The list is reloaded first, and then the saved case's
        // detail opens.
        loadData()
        goToDetail(case)
    }

    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        // Only events whose reload flag is true trigger a load, and that load clears the search
        // text.
        if (event.reload) loadData()
    }

    override fun loadAdvancedFilter(filter: CaseSearchClause) {
        filter.run {
            // The form's clause becomes the shared filter. The bar, the toggle and the list then
            // follow it, and the reload clears the search text.
            CaseController.sharedInstance().filter = this
        }
        binding?.filterContainer?.isVisible = filter.isFilterActive
        setToggleButton()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, every binding? access is a no-op until onCreateView runs again.
        _binding = null
    }
}
