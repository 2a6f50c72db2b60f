/*
 * Shows the saved orders or quotes as a list and lets the user open, modify or delete them. On
 * view creation, loadData queries OrderQuoteHistoryController, either with the report arguments or
 * with the shared filter, and binds the resulting cursor to a new MainEntityAdapter. Row taps look
 * the order up by its "_id" column. Sent and closed orders open the detail screen, while drafts
 * lead to dialogs that either load the draft into the cart and open the catalog, or delete it
 * after a confirmation. Before navigating, the list scroll state is saved in
 * AppDelegate.ordersAllListState, and each loadData restores it. Search text arrives as
 * SearchHelper events, which are received only between onStart and onStop.
 */
package net.alvedor.repcamp.ui.ordersHistory.controllers.list

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderHistoryFilter
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.databinding.OrderHistoryListFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.ordersHistory.controllers.detail.OrderDetailFrg
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * When shouldConfigForReport is true, the list searches by repGUID and sinceDate and ignores the
 * filter's text. Otherwise it searches with filter, and filter is also what decides the empty-view
 * texts and button.
 */
class OrderHistoryListFrg(val orderType: OrderType,
                          val filter: OrderHistoryFilter,
                          val shouldConfigForReport: Boolean = false,
                          val repGUID: String? = null,
                          val sinceDate: Date? = null,
                          val listener: OrderHistoryListInterface? = null): Fragment(), OnItemClickEvents {


    /**
     * Set in onCreateView and cleared in onDestroyView. Every access uses a safe call, so a
     * loadData or click that arrives without a view leaves the UI untouched.
     */
    private var _binding: OrderHistoryListFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Replaced on every loadData call. The click handlers read its cursor, so they depend on
     * loadData having run at least once.
     */
    private lateinit var adapter: MainEntityAdapter

    /**
     * Called after the user taps Clear Filters, so the host can reset its own filter UI.
     */
    interface OrderHistoryListInterface {
        fun clearFilter()
    }

    // Ignores further taps while a click on a row is being handled
    private var inAction = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        _binding = OrderHistoryListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
    }

    /**
     * Builds a fresh cursor and adapter on every call. In filter mode it writes the text into the
     * shared filter object, so a call with the default empty text also wipes any earlier search
     * text from that filter.
     */
    fun loadData(text: String = "") {

        val cursor: Cursor? = if (shouldConfigForReport) {
            OrderQuoteHistoryController.search(text, orderType, repGUID, sinceDate)
        } else {
            filter.text = text
            OrderQuoteHistoryController.search(filter, orderType)
        }
        adapter = MainEntityAdapter(requireContext(), cursor, Entity.order, listener = this)

        binding?.orderHistoricList?.adapter = adapter
        if (view != null) {
            binding?.orderHistoricList?.emptyView = binding?.emptyView
        }
        setEmptyView(text)

        // The saved state is written only by the click handlers below and is not cleared in this
        // class, so every reload, searches included, scrolls back to the last saved position.
        if (AppDelegate.ordersAllListState != null) {
            binding?.let {
                binding?.orderHistoricList?.onRestoreInstanceState(AppDelegate.ordersAllListState)
            }
        }
    }

    /**
     * inAction is reset at once for drafts, unknown statuses and orders that cannot be found. For
     * sent or closedNotSent orders it stays true until onStart runs again after returning from the
     * detail screen. For example, a quick double tap on a sent order opens OrderDetailFrg only
     * once.
     */
    override fun onItemClickListener(view: View, position: Int) {

        if (!inAction) {
            inAction = true

            val cursor = adapter.getCursor()
            cursor.moveToPosition(position)

            val id = cursor.getString("_id")
            OrderQuoteHistoryController.findByOrderId(id ?: "")?.let {
                // The pager page and list scroll state are saved before any dialog or navigation,
                // so they can be restored when this list is rebuilt.
                AppDelegate.ordersCurrentPagerPosition = OrdersHistoryFrg.viewPager?.currentItem ?: 0
                AppDelegate.ordersAllListState = binding?.orderHistoricList?.onSaveInstanceState()
                when(it.status) {
                    OrderStatus.draft -> {

                        // If the draft's customer is no longer found, only Keep or Remove is
                        // offered, because modifying the draft would need that customer.
                        if (AccountController.find(it.customerGUID) == null) {
                            showRemoveOrKeepDraft(it)
                        } else {
                            showDeleteOrModifyDraftAlert(it)
                        }
                        inAction = false
                    }
                    OrderStatus.closedNotSent, OrderStatus.sent -> {
                        (context as MainActivity).replaceFragment(OrderDetailFrg.newInstance(it.id), true)
                    }
                    else -> { inAction = false }
                }
                adapter.notifyDataSetChanged()
            } ?: run { inAction = false }
        }
    }

    /**
     * Only drafts get the long-press menu; long presses on other statuses are ignored.
     */
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)

        val cursor = adapter.getCursor()
        cursor.moveToPosition(position)

        val id = cursor.getString("_id")
        OrderQuoteHistoryController.findByOrderId(id ?: "")?.let {

            if (it.status == OrderStatus.draft) {
                AppDelegate.ordersCurrentPagerPosition = OrdersHistoryFrg.viewPager?.currentItem ?: 0
                AppDelegate.ordersAllListState = binding?.orderHistoricList?.onSaveInstanceState()
                showPopupMenu(view, it)
            }
        }
    }

    /**
     * The image depends only on whether search text is present. The titles and button depend on
     * filter.isSomeFilterActive and on orderType. For example, an order list with no active filter
     * and no search text shows the plain empty image, "There are no orders" and a New order
     * button.
     */
    private fun setEmptyView(text: String = "") {
        binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (text.isNotEmpty()) {
            R.drawable.empty_list_search
        } else {
            R.drawable.empty_list
        }))

        binding?.emptyTitle?.text = if (!filter.isSomeFilterActive) {
            if (orderType == OrderType.order) {
                getString(R.string.There_are_no_orders)
            } else {
                getString(R.string.There_are_no_quotes)
            }
        } else {
            getString(R.string.Oops_no_orders_with_selected_filters)
        }

        binding?.emptySubtitle?.text = if (!filter.isSomeFilterActive) {
            getString(R.string.The_list_of_orders_appears_to_be_empty) + " " + getString(R.string.Try_creating_a_new_one).lowercase() + "."
        } else {
            getString(R.string.There_are_no_items_matching_your_search_criteria)
        }

        binding?.emptyButtonTitle?.text = if (!filter.isSomeFilterActive) {
            if (orderType == OrderType.order) {
                this.getString(R.string.New_order)
            } else {
                this.getString(R.string.New_quote)
            }
        } else {
            getString(R.string.Clear_Filters)
        }

        // With no filter active, the create button is shown only if the user may create orders or
        // quotes. With a filter active, the button always appears, as Clear Filters.
        if (!filter.isSomeFilterActive) {
            binding?.emptyButtonTitle?.visibility = if (LoginController.sharedInstance().hasPermissions(key = Permission.order_Create) || LoginController.sharedInstance().hasPermissions(key = Permission.quote_Create)) View.VISIBLE else View.GONE
        } else {
            binding?.emptyButtonTitle?.visibility = View.VISIBLE
        }

        // With no filter, this opens the account quick-action sheet for the current orderType.
        // With a filter, it clears both this fragment's filter and the controller's shared filter,
        // reloads, collapses the toolbar's action view and tells the listener.
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            if (!filter.isSomeFilterActive) {

                if (this.orderType == OrderType.order) {
                    val quickActions = QuickActionsAccountsPagerFrg(OrderType.order, true)
                    val transaction = parentFragmentManager.beginTransaction()
                    quickActions.show(transaction, "QuickActionsAccountsListFrg")
                } else {
                    val quickActions = QuickActionsAccountsPagerFrg(OrderType.quote, true)
                    val transaction = parentFragmentManager.beginTransaction()
                    quickActions.show(transaction, "QuickActionsAccountsListFrg")
                }
            } else {
                filter.clear()
                OrderQuoteHistoryController.sharedInstance().filter.clear()
                loadData()
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
                listener?.clearFilter()
            }
        }
    }

    /**
     * Offers the same two actions as the draft dialog, with the delete entry tinted red.
     */
    private fun showPopupMenu(view: View, order: Order) {
        val popup = CustomPopUp(context = requireContext(), view = view, style = R.style.PopupMenuWithoutMarginStyle)
        popup.menuInflater.inflate(R.menu.entity_list_popup_menu, popup.menu)

        val modifyMenuItem = popup.menu.findItem(R.id.edit)
        modifyMenuItem.title = getString(R.string.Modify_draft)
        modifyMenuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))

        val removeMenuItem = popup.menu.findItem(R.id.delete)
        removeMenuItem.title = getString(R.string.Delete_draft)
        removeMenuItem.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        removeMenuItem.setTitleColor(requireContext(), R.color.dynamicRed)

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.edit -> {
                    // The draft becomes the cart's current order before CatalogFrg opens, so the
                    // catalog works on this draft.
                    CartController.sharedInstance().setCurrentOrder(order.id, order.customerGUID, retrieveLanguageFromOrder = true)
                    (context as MainActivity).replaceFragment(CatalogFrg(), true, opacityTransition = true)
                }
                R.id.delete -> {
                    removeOrder(order)
                }
            }
            // Returning false reports the menu click as not consumed.
            false
        }
        popup.show()
    }

    /**
     * Cancel does nothing. Delete still goes through the confirmation in removeOrder.
     */
    private fun showDeleteOrModifyDraftAlert(order: Order) {
        val dialog = CustomAlertDialog(requireContext())

        dialog.setTitle(getString(R.string.Hey))
        dialog.setMessage(getString(R.string.what_you_want_to_do_with_this_draft))
        dialog.cancelButton(getString(R.string.Cancel)) {

        }
        dialog.negativeButton(getString(R.string.Delete_draft)) {
            removeOrder(order)
        }
        dialog.positiveButton(getString(R.string.Modify_draft)) {
            CartController.sharedInstance().setCurrentOrder(order.id, order.customerGUID, retrieveLanguageFromOrder = true)
            (context as MainActivity).replaceFragment(CatalogFrg(), true, opacityTransition = true)
        }

        dialog.show()
    }

    private fun showRemoveOrKeepDraft(order: Order) {
        // Relies on the type's string form being numeric: "0" gives the Order label and any other
        // number the Quote label.
        val orderString = if (order.type.toString().toInt() == 0) getString(R.string.Order) else getString(R.string.Quote)

        val dialog = CustomAlertDialog(requireContext())

        dialog.setTitle(getString(R.string.Oops))
        dialog.setMessage(getString(R.string.the_customer_no_longer_exists_what_do_you_want_to_do_with_this) + " " + orderString.uppercase())
        dialog.cancelButton(getString(R.string.Keep_it)) {
        }
        dialog.negativeButton(getString(R.string.Remove_it)) {
            removeOrder(order)
        }
        dialog.show()
    }

    /**
     * This second dialog is shown however deletion was chosen. The row is removed only when the
     * user confirms, and the view is then rebuilt with reloadView.
     */
    private fun removeOrder(order: Order) {
        val dialog = CustomAlertDialog(requireContext())

        dialog.setTitle(getString(R.string.Hey))
        dialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_draft))
        dialog.cancelButton(getString(R.string.Cancel)) {}
        dialog.negativeButton(getString(R.string.Remove)) {
            OrderQuoteHistoryController.removeOrder(order.id)
            reloadView()
            CustomToast.make(requireContext(), getString(R.string.order_removed_correctly), Toast.LENGTH_LONG)
        }
        dialog.show()
    }

    /**
     * Two separate transactions detach and then re-attach the fragment. Detaching destroys the
     * view, and re-attaching runs onCreateView and onViewCreated again, so loadData rebuilds the
     * list with empty search text.
     */
    fun reloadView() {
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    /**
     * Delivered on the main thread because loadData replaces the adapter and changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onQueryEvent(query: SearchHelper) {
        loadData(query.query)
    }

    /**
     * Registering here and unregistering in onStop limits search events to a started fragment.
     * Clearing inAction here re-enables taps after returning from the detail screen.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        inAction = false
    }

    /**
     * Dropping the binding lets the destroyed view be released, and later calls then skip it
     * through the safe calls.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
