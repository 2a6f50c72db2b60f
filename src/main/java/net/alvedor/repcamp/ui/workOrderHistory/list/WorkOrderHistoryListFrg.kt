/*
 * Shows a cursor-backed list of work orders that match a filter. From the list, a user can open
 * sent or closed orders in a detail screen, edit or delete drafts, and start a new order from the
 * empty view. On view creation, loadData asks WorkOrderHistoryController.searchBulletins for a
 * cursor, wraps it in a new MainEntityAdapter, closes the previous cursor and sets up the empty
 * view. While the fragment is started, search text arrives as EventBus SearchHelper events and
 * reruns loadData. Before navigating away, the scroll state and pager position are saved into
 * AppDelegate, and loadData restores the scroll state.
 */
package net.alvedor.repcamp.ui.workOrderHistory.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.api.services.WorkOrderHistoryController
import net.alvedor.repcamp.api.services.WorkOrderHistoryFilter
import net.alvedor.repcamp.databinding.WorkOrderPagerFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.ui.accounts.quickActions.PassAccountInterface
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.ui.workOrderHistory.detail.WorkOrderDetailFrg
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The filter passed in is mutated here: loadData overwrites its text, and the empty-view button
 * clears it, so the caller sees those changes.
 */
class WorkOrderHistoryListFrg(
    val filter: WorkOrderHistoryFilter,
    val listener: WorkOrderHistoryListInterface? = null
): Fragment(),
    PassAccountInterface,
    OnItemClickEvents {

    /**
     * clearFilter is called only after the empty-view button has cleared both filters and reloaded
     * the list.
     */
    interface WorkOrderHistoryListInterface {
        fun clearFilter()
    }

    /**
     * The binding is null from onDestroyView until the next onCreateView, which is why every view
     * access below uses safe calls.
     */
    private var _binding: WorkOrderPagerFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Each loadData call builds a new adapter, and isInitialized tells whether an old cursor
     * exists to close.
     */
    private lateinit var adapter: MainEntityAdapter
    /**
     * Blocks repeated taps from opening several dialogs or screens. It is reset in onStart and
     * after a draft dialog is shown.
     */
    private var inAction: Boolean = false

    override fun onStart() {
        super.onStart()

        // Registration runs from onStart to onStop, so search events only reload the list while
        // the fragment is started.
        EventBus.getDefault().register(this)

        inAction = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WorkOrderPagerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first load uses the default text, which replaces any search text left in the filter.
        loadData()
    }

    /**
     * Reuses the generic entity popup menu for a long-pressed draft, relabelling its edit and
     * delete items and tinting delete red.
     */
    private fun showPopupMenu(anchor: View, workOrder: WorkOrder) {
        val thisContext = requireContext()
        val popupMenu = CustomPopUp(thisContext, anchor, R.style.PopupMenuWithoutMarginStyle)
        popupMenu.menuInflater.inflate(R.menu.entity_list_popup_menu, popupMenu.menu)
        val edit = popupMenu.menu.findItem(R.id.edit)
        edit.title = getString(R.string.Modify_draft)
        edit.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val remove = popupMenu.menu.findItem(R.id.delete)
        remove.title = getString(R.string.Delete_draft)
        remove.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        remove.setTitleColor(requireContext(), R.color.dynamicRed)

        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.edit -> {
                    // The draft must be made current in the controller before WorkOrderFrg is
                    // shown, so the editor opens this draft.
                    WorkOrderController.sharedInstance().setCurrentBulletin(
                        workOrder.id,
                        workOrder.customerGUID
                    )
                    (context as MainActivity).replaceFragment(WorkOrderFrg(), true)
                    false
                }
                R.id.delete -> {
                    // This only opens a confirmation dialog; nothing is deleted until the user
                    // confirms.
                    removeWorkOrder(workOrder)
                    false
                }
                else -> false
            }
        }

        popupMenu.show()
    }

    /**
     * Shown for a tapped draft whose customer still exists; the user can delete or modify it.
     */
    private fun showDeleteOrModifyDraftAlert(workOrder: WorkOrder) {
        val thisContext = requireContext()
        CustomAlertDialog(thisContext).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.what_you_want_to_do_with_this_draft))
            cancelButton(getString(R.string.Cancel)) { }
            negativeButton(getString(R.string.Delete_draft)) {
                removeWorkOrder(workOrder)
            }
            positiveButton(getString(R.string.Modify_draft)) {
                WorkOrderController.sharedInstance().setCurrentBulletin(
                    workOrder.id,
                    workOrder.customerGUID
                )
                (this@WorkOrderHistoryListFrg.context as MainActivity).replaceFragment(WorkOrderFrg(), true)
            }
            show()
        }
    }

    /**
     * Shown when the draft's customer can no longer be found, so only keeping or removing the
     * draft is offered, not editing.
     */
    private fun showRemoveOrKeepDraft(workOrder: WorkOrder) {
        val thisContext = requireContext()
        CustomAlertDialog(thisContext).apply {
            setTitle(getString(R.string.Oops))
            setMessage("${getString(R.string.the_customer_no_longer_exists_what_do_you_want_to_do_with_this)} ${getString(R.string.Workorder).lowercase()}")
            cancelButton(getString(R.string.Keep_it)) { }
            negativeButton(getString(R.string.Remove_it)) {
                removeWorkOrder(workOrder)
            }
            show()
        }
    }

    private fun removeWorkOrder(workOrder: WorkOrder) {
        val thisContext = requireContext()
        CustomAlertDialog(thisContext).apply {
            setTitle(getString(R.string.Oops))
            setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_draft))
            cancelButton(getString(R.string.Cancel)) { }
            negativeButton(getString(R.string.Remove)) {
                // The draft is removed by its id, internal bulletin id and task GUID together.
                WorkOrderController.sharedInstance().removeBulletin(
                    workOrder.id,
                    workOrder.bulletinInternalID,
                    workOrder.taskGUID
                )
                // Rebuilds the view so that loadData runs again and the deleted row disappears.
                reloadView()
                CustomToast.make(requireContext(), getString(R.string.order_removed_correctly), Toast.LENGTH_LONG)
            }
            show()
        }
    }

    fun loadData(text: String = "") {
        filter.text = text
        val thisContext = requireContext()
        // The old cursor is taken before the adapter is replaced, so it can be closed afterwards.
        val oldCursor = if (::adapter.isInitialized) adapter.cursor else null
        val cursor = WorkOrderHistoryController.searchBulletins(filter)
        adapter = MainEntityAdapter(
            thisContext,
            cursor,
            net.alvedor.repcamp.domain.company.Entity.workOrder,
            false,
            "",
            false,
            this
        )
        binding?.list?.adapter = adapter
        // The old cursor is closed only after the list uses the new adapter, so the list is never
        // bound to a closed cursor.
        oldCursor?.close()
        // The empty view is wired only once a fragment view exists, because loadData can also run
        // from search events.
        if (view != null) {
            binding?.list?.emptyView = binding?.emptyView
        }
        setEmptyView(text)

        // The saved scroll state stays in AppDelegate, so it is applied again on every load,
        // including filtered reloads.
        AppDelegate.workOrdersAllListState?.let {
            binding?.list?.onRestoreInstanceState(AppDelegate.workOrdersAllListState)
        }
    }

    // OnItemClickEvents
    override fun onItemClickListener(view: View, position: Int) {
        if (!inAction) {
            inAction = true
            val cursor = adapter.cursor
            cursor.moveToPosition(position)
            // The row's _id column is used to look up the full work order. A null id becomes an
            // empty string, and if no order is found nothing else happens.
            WorkOrderController.sharedInstance().find(cursor.getString("_id") ?: "")?.let { workOrder ->
                AppDelegate.workOrdersCurrentPagerPosition = WorkOrderHistoryFrg.viewPager?.currentItem ?: 0
                AppDelegate.workOrdersAllListState = binding?.list?.onSaveInstanceState()
                when (workOrder.status) {
                    WorkOrderStatus.draft -> {
                        if (AccountController.find(workOrder.customerGUID) != null) {
                            showDeleteOrModifyDraftAlert(workOrder)
                        } else {
                            showRemoveOrKeepDraft(workOrder)
                        }
                        // Only the draft branch clears the guard, because the fragment stays on
                        // screen behind the dialog. After opening the detail screen, onStart
                        // clears it on return.
                        inAction = false
                    }
                    WorkOrderStatus.closedNotSent, WorkOrderStatus.sent -> {
                        (context as MainActivity).replaceFragment(WorkOrderDetailFrg.newInstance(workOrder.id), true)
                    }
                    else -> {}
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A long press acts only on drafts; other statuses are ignored.
     */
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)

        val cursor = adapter.cursor
        cursor.moveToPosition(position)
        WorkOrderController.sharedInstance().find(cursor.getString("_id") ?: "")?.let { workOrder ->
            if (workOrder.status == WorkOrderStatus.draft) {
                AppDelegate.workOrdersCurrentPagerPosition = WorkOrderHistoryFrg.viewPager?.currentItem ?: 0
                AppDelegate.workOrdersAllListState = binding?.list?.onSaveInstanceState()
                showPopupMenu(view, workOrder)
            }
        }
    }

    /**
     * The image depends on whether a search query is present, while the title, subtitle and button
     * depend on whether any filter is active.
     */
    private fun setEmptyView(query: String = "") {
        binding?.emptyImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                if (query.isEmpty()) R.drawable.empty_list else R.drawable.empty_list_search
            )
        )
        binding?.emptyTitle?.text = getString(
            if (!filter.isSomeFilterActive()) R.string.There_are_no_bulletins else R.string.Oops_no_bulletins_with_selected_filters
        )
        // The subtitle suggests synchronizing only when no filter is active; otherwise it is left
        // empty.
        binding?.emptySubtitle?.text = "${if (!filter.isSomeFilterActive()) getString(R.string.The_list_of_bulletins_appears_to_be_empty) + " " + getString(R.string.Try_Synchronizing) + "." else ""}"
        binding?.emptyButtonTitle?.text = getString(
            if (!filter.isSomeFilterActive()) R.string.New_work_order else R.string.Clear_Filters
        )
        // With no filter active, the button opens the account picker with this fragment as its
        // listener, which leads to accountSelected. Otherwise it clears the filters and reloads.
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            if (!filter.isSomeFilterActive()) {
                QuickActionsAccountsPagerFrg(OrderType.order, false, true, selectedAccountListener = this).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
            } else {
                filter.clear()
                // Also clears the filter kept by WorkOrderHistoryController's shared instance, so
                // later searches there start unfiltered.
                WorkOrderHistoryController.sharedInstance().filter.clear()
                loadData()
                val mainActivity = (requireActivity() as MainActivity)
                // Collapsing the toolbar's action view closes the open search field, so it stays
                // in line with the cleared filter.
                mainActivity.binding.appBarMain.toolbar.collapseActionView()
                listener?.clearFilter()
            }
        }
    }

    // Detaches and re-attaches the fragment so its view is rebuilt
    fun reloadView() {
        // Detaching destroys the fragment's view and attaching creates it again, which reruns
        // onCreateView and onViewCreated. Each step is committed in its own transaction.
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .commit()

        parentFragmentManager
            .beginTransaction()
            .attach(this)
            .commit()
    }

    // PassAccountInterface
    override fun accountSelected(account: Account, accountMasterType: AccountMasterType) {
        // The new bulletin is created for the chosen account before WorkOrderFrg opens, so the
        // editor starts on it.
        WorkOrderController.sharedInstance().newBulletin(account)
        (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
    }

    /**
     * Events are delivered on the main thread because loadData updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryEvent(query: SearchHelper) {
        loadData(query.query)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding so that no reference to the destroyed view is kept.
        _binding = null
    }
}
