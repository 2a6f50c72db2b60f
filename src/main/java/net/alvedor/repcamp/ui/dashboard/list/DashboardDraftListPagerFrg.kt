/*
 * Shows one dashboard page of drafts and closed-but-unsent items: work orders, orders or quotes,
 * depending on the draftsType given to the constructor. loadData fetches the matching list from a
 * controller, wraps it in a new DashboardDraftsBaseAdapter with this fragment as click listener,
 * and then notifies the delegate. Tapping a draft opens a dialog chain (modify or delete, or keep
 * or remove when the customer is gone, then a delete confirmation). Tapping a closed-not-sent item
 * uploads it, and on success the fragment is detached and re-attached, which runs loadData again.
 * The binding exists only between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.dashboard.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import android.widget.Toast
import androidx.fragment.app.Fragment

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.DashboardPagerContainerBinding
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.dashboard.list.adapter.DashboardDraftsBaseAdapter
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg

/**
 * draftsType fixes which of the three lists this instance fills and reads; delegate is optional
 * and is called after every load.
 */
class DashboardDraftListPagerFrg(private val draftsType: ManageDraftsType, val delegate: HidePagerHeader?): Fragment(), OnItemClickEvents {
    /**
     * Implemented by the host; shouldLoadData is invoked at the end of each loadData run,
     * including reloads after a removal or upload.
     */
    interface HidePagerHeader{
        fun shouldLoadData()
    }
    /**
     * Null outside the view lifecycle, so binding?. calls simply do nothing once the view is
     * destroyed.
     */
    private var _binding: DashboardPagerContainerBinding? = null
    private val binding get() = _binding

    /**
     * Only the list matching draftsType is filled; onItemClickListener indexes it by adapter
     * position, so it must be the same instance passed to the adapter.
     */
    var orders = ArrayList<Order>()
    var quotes = ArrayList<Order>()
    var workorders = ArrayList<WorkOrder>()

    /**
     * Assigned in loadData, which first runs from onViewCreated; onItemClickListener calls
     * notifyDataSetChanged on it and relies on that having happened.
     */
    lateinit var adapter: DashboardDraftsBaseAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DashboardPagerContainerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    /**
     * Replaces the list and builds a fresh adapter on every call instead of updating the old one.
     * Orders and quotes are queried with both draft and closedNotSent statuses, forDashboardOrders
     * and take = 20.
     */
    internal fun loadData(){
        when(draftsType){
            ManageDraftsType.workorder -> {
                workorders = WorkOrderController.sharedInstance().getDraftsAndPending()
                adapter = DashboardDraftsBaseAdapter(requireContext(), workorders = workorders, draftsType =  ManageDraftsType.workorder, listener = this)

            }
            ManageDraftsType.order -> {
                orders = OrderQuoteHistoryController.getOrderListByStatus(arrayListOf(OrderStatus.draft, OrderStatus.closedNotSent), OrderType.order, forDashboardOrders = true, take = 20)
                adapter = DashboardDraftsBaseAdapter(requireContext(), orders = orders, draftsType = ManageDraftsType.order, listener = this)

            }
            ManageDraftsType.quote -> {
                quotes = OrderQuoteHistoryController.getOrderListByStatus(arrayListOf(OrderStatus.draft, OrderStatus.closedNotSent), OrderType.quote, forDashboardOrders = true, take = 20)
                adapter = DashboardDraftsBaseAdapter(requireContext(), quotes = quotes, draftsType = ManageDraftsType.quote, listener = this)

            }
        }
        // The adapter is attached only if the view still exists, but the delegate is notified
        // either way.
        binding?.list?.adapter = adapter
        delegate?.shouldLoadData()
    }

    /**
     * The item is taken from the list selected by draftsType; an Order comes from the order or
     * quote lists, and anything else is cast to WorkOrder, which only the workorder list yields.
     * Statuses other than draft and closedNotSent are ignored.
     */
    override fun onItemClickListener(view: View, position: Int) {
        when (val item = when (draftsType) {
            ManageDraftsType.workorder -> {
                workorders[position]
            }
            ManageDraftsType.order -> {
                orders[position]
            }
            ManageDraftsType.quote -> {
                quotes[position]
            }
        }) {
            is Order -> {
                when (item.status) {
                    OrderStatus.draft -> {
                        // A null result from AccountController.find is treated as the customer no
                        // longer existing, which switches to the keep-or-remove dialog.
                        if(AccountController.find(item.customerGUID) != null) showDeleteOrModifyDraftAlert(order = item)
                        else showRemoveOrKeepDraft(order = item)
                    }
                    OrderStatus.closedNotSent -> {
                        // The callback checks isAdded first, because requireContext and getString
                        // fail once the fragment is detached.
                        CartController.sharedInstance().uploadToServer(item.id, callback = { success ->
                            if (!isAdded) return@uploadToServer
                            if (success) {
                                reloadView()
                                CustomToast.make(requireContext(), getString(R.string.order_uploaded_successfully),  Toast.LENGTH_LONG)
                            } else CustomToast.make(requireContext(), getString(R.string.Order_not_uploaded),  Toast.LENGTH_LONG, isError = true)
                        })
                    }
                    else -> {}
                }
            }
            else -> {
                when ((item as WorkOrder).status) {
                    WorkOrderStatus.draft -> {
                        if(AccountController.find(item.customerGUID) != null) showDeleteOrModifyDraftAlert(workOrder = item)
                        else showRemoveOrKeepDraft(workOrder = item)
                    }
                    WorkOrderStatus.closedNotSent -> {
                        // Non-cancelable, so the user can't act while the upload runs; every
                        // callback path dismisses it, including the detached case.
                        val progress = LoadingDialog(requireContext())
                        progress.startLoadingDialog(cancelable = false)
                        WorkOrderController.sharedInstance().uploadToServer(bulletinID = item.id, callback = { uploaded ->
                            if (!isAdded) { progress.dismissDialog(); return@uploadToServer }
                            if (uploaded) {
                                reloadView()
                                CustomToast.make(requireContext(), getString(R.string.work_order_uploaded_successfully),  Toast.LENGTH_LONG)
                                progress.dismissDialog()
                            } else {
                                CustomToast.make(requireContext(), getString(R.string.work_order_not_uploaded), Toast.LENGTH_LONG, isError = true)
                                progress.dismissDialog()
                            }
                        })
                    }
                    else -> {}
                }
            }
        }
        // Runs right after dispatch, before any dialog choice or upload result; those later
        // changes are shown by loadData or reloadView instead.
        adapter.notifyDataSetChanged()
    }

    /**
     * Both parameters are optional; if both are set, workOrder wins. Modify first sets the current
     * bulletin or order in its controller, then replaces the screen, so the opened fragment finds
     * that selection. The context is cast to MainActivity.
     */
    private fun showDeleteOrModifyDraftAlert(order: Order? = null, workOrder: WorkOrder? = null) {
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.what_you_want_to_do_with_this_draft))
            cancelButton(getString(R.string.Cancel)) {
            }
            negativeButton(getString(R.string.Delete_draft)) {
                removeOrderDialog(order = order, workOrder = workOrder)
            }
            positiveButton(getString(R.string.Modify_draft)) {
                if(workOrder != null) {
                    net.alvedor.repcamp.api.services.WorkOrderController.sharedInstance().setCurrentBulletin(currentBulletinID = workOrder.id, currentBulletinAccountGUID = workOrder.customerGUID)
                    (this@DashboardDraftListPagerFrg.context as MainActivity).replaceFragment(WorkOrderFrg(), true)
                } else if(order != null) {
                    CartController.sharedInstance().setCurrentOrder(orderID = order.id, accountGUID = order.customerGUID, retrieveLanguageFromOrder = true)
                    (this@DashboardDraftListPagerFrg.context as MainActivity).replaceFragment(CatalogFrg(), true, shouldOpenDrawer = false)
                }
            }
            show()
        }
    }

    private fun showRemoveOrKeepDraft(order: Order? = null, workOrder: WorkOrder? = null){
        // The label defaults to Quote, so a null order or a quote both read as Quote; e.g. a quote
        // draft gives the message text followed by " Quote".
        var type = getString(R.string.Quote)
        if(workOrder != null) type = getString(R.string.Workorder)
        else if(order?.type == OrderType.order) type = getString(R.string.Order)
        val text = getString(R.string.the_customer_no_longer_exists_what_do_you_want_to_do_with_this) + " $type"

        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Oops))
            setMessage(text)
            // Keep it only closes the dialog; the draft stays in the list.
            cancelButton(getString(R.string.Keep_it)) {
            }
            negativeButton(getString(R.string.Remove_it)) {
                removeOrderDialog(order = order, workOrder = workOrder)
            }
            show()
        }
    }

    /**
     * Cancel does nothing. Remove deletes through the matching controller and, for orders, also
     * restores the catalog filter defaults, then calls loadData so the list and adapter are
     * rebuilt without the deleted item.
     */
    private fun removeOrderDialog(order: Order? = null, workOrder: WorkOrder? = null){
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_draft))
            cancelButton(getString(R.string.Cancel)) {

            }
            negativeButton(getString(R.string.Remove)) {
                if(workOrder != null) {
                    WorkOrderController.sharedInstance().removeBulletin(bulletinID = workOrder.id, bulletinInternalID = workOrder.bulletinInternalID, taskGUID = workOrder.taskGUID)
                    loadData()
                    CustomToast.make(requireContext(), getString(R.string.work_order_removed_correctly),  Toast.LENGTH_LONG)
                } else if(order != null) {
                    OrderQuoteHistoryController.removeOrder(id = order.id)
                    CatalogController.sharedInstance().filter.restoreDefaults()
                    loadData()
                    CustomToast.make(requireContext(), getString(R.string.order_removed_correctly),  Toast.LENGTH_LONG)
                }
            }
            show()
        }
    }

    // Detaches and re-attaches this fragment so its view is rebuilt
    private fun reloadView(){
        // Two separate transactions: the detach destroys the view, so onDestroyView clears the
        // binding; the attach recreates it, and onViewCreated calls loadData.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped here so the fragment holds no reference to a destroyed view; later binding?.
        // calls become no-ops.
        _binding = null
    }

}
