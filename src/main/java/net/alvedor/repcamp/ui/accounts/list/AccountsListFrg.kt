/*
 * Shows one AccountType's accounts in a list, filtered by a shared AccountSearchClause and backed
 * by a cursor from AccountController wrapped in a MainEntityAdapter. Every refresh goes through
 * loadData. It is called when the view is created, on EventBus search and reload events, after
 * form and sync dialogs call back, and after favourite or delete actions. Each call swaps in a new
 * adapter, closes the previous cursor and rebuilds the empty-state view. A tap opens the account
 * detail, or a popup menu for "various" accounts. A long press always opens that popup, whose
 * actions are gated by cached permissions and account status. Order, quote and work-order actions
 * may first ask about existing drafts or a price list before navigating through MainActivity.
 */
package net.alvedor.repcamp.ui.accounts.list

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.AccountListFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.synchro.SynchFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the AccountForm and SynchFrg reload callbacks so those dialogs can refresh this list.
 * Implements OnItemClickEvents so the adapter reports taps and long presses here.
 */
class AccountsListFrg : Fragment,
    AccountForm.ShouldReload, SynchFrg.ReloadView, OnItemClickEvents {

    /**
     * Implemented by the hosting pager. updateAccountCount is called after a favourite toggle,
     * savePagerPosition before navigating or opening the popup, and clearSearchBar from the empty
     * view's Clear search button.
     */
    interface AccountListPagerInterface {
        fun updateAccountCount()
        fun savePagerPosition()
        fun clearSearchBar()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. The getter stays nullable, so every view
     * access uses ?. and does nothing once the view is gone.
     */
    private var _binding: AccountListFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Filled from shared preferences in onViewCreated before the first loadData. It is passed to
     * the adapter, and an account with this GUID cannot be favourited; the toast shown then calls
     * it a one-time customer.
     */
    private var OTCGUID = ""
    /**
     * Guards onItemClickListener against re-entry. It is reset in onStart, after order or
     * work-order creation, and when a drafts dialog opens.
     */
    var inAction = false

    var listener : AccountListPagerInterface?
    val type: AccountType


    /**
     * The list type, initial search clause and pager listener are fixed at construction. The
     * clause object is later mutated in place by loadData and the Clear search button.
     */
    constructor(type: AccountType, accountSearchClause: AccountSearchClause, listener: AccountListPagerInterface?) : super() {
        this.type = type
        this.accountSearchClause = accountSearchClause
        this.listener = listener
    }

    /**
     * Shared with whoever passed it in. loadData overwrites searchText on every call, and
     * setEmptyView reads it to choose between the no-data and no-match messages.
     */
    var accountSearchClause: AccountSearchClause
    /**
     * Replaced on every loadData. It is checked with isInitialized because the first load and
     * onDestroyView may run before it has ever been set.
     */
    private lateinit var adapter: MainEntityAdapter

    /**
     * These three permission flags are cached in onViewCreated and read only when building the
     * popup menu. They stay false until then.
     */
    private var OrderCreate = false
    private var QuoteCreate = false
    private var WorkOrderCreate = false


    override fun onStart() {
        super.onStart()
        // Registration is limited to the started state, so search and reload events reach only a
        // visible list. Clearing inAction here re-enables taps after returning from another
        // screen.
        EventBus.getDefault().register(this)
        inAction = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = AccountListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val sharedPreferences = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        // Read before loadData because the adapter built there receives OTCGUID.
        OTCGUID = sharedPreferences.getString("otc-guid","")!!
        OrderCreate = LoginController.sharedInstance().hasPermissions(Permission.order_Create)
        QuoteCreate = LoginController.sharedInstance().hasPermissions(Permission.quote_Create)
        WorkOrderCreate = LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)
        loadData()
    }

    /**
     * Runs after every loadData, whether or not the list is empty. The AdapterView shows emptyView
     * only when the adapter has no rows. Search text of "" or "*" counts as no search: the message
     * per type plus an optional create or sync button. Any other text shows a "no matches" message
     * with a Clear search button.
     */
    private fun setEmptyView() {
        var buttonTitle: String
        if (accountSearchClause.searchText == "" || accountSearchClause.searchText == "*") {
            buttonTitle = ""
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.empty_list))
            binding?.emptyTitle?.setText(
                when(type){
                    AccountType.customer -> getString(R.string.There_are_no_customers)
                    AccountType.prospect -> getString(R.string.There_are_no_prospects)
                    AccountType.favourites -> getString(R.string.There_are_no_favourites)
                    AccountType.recents -> getString(R.string.There_are_no_recent)
                }
            )
            // Builds the subtitle by appending each applicable hint through separateTextBy with
            // the given separator. For a customer list with hierarchy and customer_Create
            // permissions, the result is the base text, the sync hint, the hierarchy hint and the
            // create hint, followed by a final period.
            var msg = getString(R.string.The_list_of_customers_appears_to_be_empty)
            if(type == AccountType.customer || type == AccountType.prospect)
                msg = msg.separateTextBy(getString(R.string.Try_Synchronizing), ". ")
            if (LoginController.sharedInstance().hasPermissions(Permission.hierarchy)) {
                msg = msg.separateTextBy(getString(R.string.Try_selecting_another_rep_from_the_hierarchy), ", ")
            }
            if (type == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Create)) {
                msg = msg.separateTextBy(getString(R.string.or_create_a_prospect_from_the_bottom_right_button), ", ")
            }
            if (type == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Create)) {
                msg = msg.separateTextBy(getString(R.string.or_create_a_prospect_from_the_bottom_right_button), ", ")
            }
            binding?.emptySubtitle?.setText("$msg.")
            // Checked in order: prospect with prospect_Create gives New prospect; customer with
            // customer_Create gives New customer; any other customer list gives Synchronize.
            // Favourites, recents and prospects without permission get an empty title, and the
            // button is hidden.
            buttonTitle = if (type == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Create)) {
                getString(R.string.New_prospect)
            } else if (type == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Create)) {
                getString(R.string.New_customer)
            } else if (type == AccountType.customer) {
                getString(R.string.Synchronize)
            } else {
                ""
            }
            binding?.emptyButtonTitle?.setText(buttonTitle)
            binding?.emptyButtonTitle?.visibility = if (buttonTitle.isEmpty()) View.GONE else View.VISIBLE
            // Repeats the same conditions as the title, so the action matches the label shown.
            // Both the form and SynchFrg get this fragment as their callback, so saving or syncing
            // triggers loadData.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                if (type === AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Create)) {
                    AccountForm(
                        Account(AccountType.prospect),
                        false,
                        AccountType.prospect,
                        this@AccountsListFrg
                    ).show(parentFragmentManager.beginTransaction(), AccountForm.TAG)
                } else if (type === AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Create)) {
                    AccountForm(
                        Account(AccountType.customer),
                        false,
                        AccountType.customer,
                        this@AccountsListFrg
                    ).show(parentFragmentManager.beginTransaction(), AccountForm.TAG)
                } else if (type === AccountType.customer) {
                    val synchFrg = SynchFrg(this)
                    val ft = parentFragmentManager.beginTransaction()
                    synchFrg.show(ft, SynchFrg.TAG)
                }
            }
        }
        else {
            // A search is active, so the message names the filtered list instead of suggesting
            // creation.
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.empty_list_search))
            binding?.emptyTitle?.setText(getString(R.string.Oops))
            // The else branch also covers favourites, because the three other types are listed
            // explicitly.
            val filter = when (type) {
                AccountType.customer -> getString(R.string.Customers)
                AccountType.prospect -> getString(R.string.Prospects)
                AccountType.recents -> getString(R.string.Recent)
                else -> getString(R.string.Favourites)
            }
            binding?.emptySubtitle?.setText(
                String.format(
                    getString(R.string.There_are_no_xxx_matching_your_search_criteria),
                    filter
                )
            )
            binding?.emptyButtonTitle?.setText(getString(R.string.Clear_search))
            binding?.emptyButtonTitle?.visibility = View.VISIBLE
            // Resets the shared clause and the pager's search bar before reloading. loadData's
            // default argument would empty searchText anyway.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                accountSearchClause.searchText = ""
                listener?.clearSearchBar()
                loadData()
            }
        }
    }

    /**
     * The favourite state is read once when the menu opens and handed to markAsFavourite, so the
     * toggle acts on that state. Catalog needs product_View and status 1. New order needs a
     * customer with status not 0. Quote and work order only need their permission and status not
     * 0. Delete is offered only for prospects with prospect_Delete.
     */
    private fun showPopupMenu(v: View, account: Account) {
        val isFav = AccountController.isAccountFavourite(account.GUID)
        val favIndexText = getString(if (isFav) R.string.Unmark_as_fav else R.string.Mark_as_fav)
        val favIcon = if (isFav) Icons.heartSlashed.drawable else Icons.heart.drawable
        val popup = CustomPopUp(requireContext(),v, R.style.PopupMenuWithoutMarginStyle)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.entity_accounts_popup_menu, popup.menu)
        popup.menu.findItem(R.id.catalog).apply {
            title =
                getString(if (account.entityType === AccountType.customer) R.string.See_customer_catalog else R.string.See_prospect_catalog)
            this.isVisible = LoginController.sharedInstance().hasPermissions(Permission.product_View) && account.status == 1
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.new_order).apply {
            this.isVisible = OrderCreate && account.entityType === AccountType.customer && account.status != 0
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.new_quote).apply {
            this.isVisible = QuoteCreate && account.status != 0
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.new_work_order).apply {
            this.isVisible = WorkOrderCreate && account.status != 0
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.send_email).apply {
            // Shown only when the first entry from getFirstAvailableEmail exists and is non-empty;
            // that address is also used as the item title.
            this.isVisible = account.getFirstAvailableEmail().firstOrNull()?.isNotEmpty() ?: false
            title = account.getFirstAvailableEmail().firstOrNull()
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.mark_as_favourite).apply {
            title = favIndexText
            setIcon(ContextCompat.getDrawable(requireContext(), favIcon))
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.edit).apply {
            // && binds tighter than ||, so this reads as (prospect_Edit and prospect) or
            // (customer_Edit and customer and not various).
            this.isVisible =
                LoginController.sharedInstance().hasPermissions(Permission.prospect_Edit) && account.entityType === AccountType.prospect || LoginController.sharedInstance()
                    .hasPermissions(Permission.customer_Edit) && account.entityType === AccountType.customer && !account.isVarious()
            icon?.setTint(requireContext()?.getColor(R.color.fontColor)!!)
        }
        popup.menu.findItem(R.id.delete).apply {
            this.isVisible =
                LoginController.sharedInstance().hasPermissions(Permission.prospect_Delete) && account.entityType === AccountType.prospect
            icon?.setTint(requireContext()?.getColor(R.color.dynamicRed)!!)
            setTitleColor(requireContext(),R.color.dynamicRed)
        }

        // Every branch falls through to return false.
        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.mark_as_favourite -> {
                    markAsFavourite(account, isFav)
                }
                R.id.catalog -> {
                    showCatalogWithAccountPrices(account)
                }
                R.id.new_order -> {
                    newOrderOrQuote(account, OrderType.order)
                }
                R.id.new_quote -> {
                    newOrderOrQuote(account, OrderType.quote)
                }
                R.id.new_work_order -> {
                    newWorkOrder(account)
                }
                R.id.edit -> {
                    AccountForm(account, true, account.entityType, this)
                        .show(parentFragmentManager.beginTransaction(), AccountForm.TAG)
                }
                R.id.delete -> {
                    removeAccount(account)
                }
                R.id.send_email -> {
                    GeneralUtils.sendEmail(requireContext(),account.getFirstAvailableEmail())
                }
            }
            false
        }
        popup.show()
    }

    /**
     * The cart is set up for this account only to display prices, and then the catalog replaces
     * this screen.
     */
    private fun showCatalogWithAccountPrices(account: Account) {
        CartController.sharedInstance().newOrderOnlyToDisplayPrices(account)

        (activity as MainActivity).replaceFragment(CatalogFrg(), true)
    }

    /**
     * Deletes only after confirmation. It removes the account locally, then asks
     * SyncOnDemandController to remove it from the customers or prospects item matching its type.
     * The list reloads in the callback whatever the refreshed value is.
     */
    private fun removeAccount(account: Account) {
        CustomAlertDialog(requireContext()).apply {
            setTitle(String.format(getString(R.string.Delete)+account.mainName))
            setMessage(getString(R.string.This_action_cant_be_undone))
            setCancelable(false)
            cancelButton(getString(R.string.Cancel)) {
            }
            negativeButton(getString(R.string.Remove)) {
                AccountController.remove(account)
                SyncOnDemandController.remove(if (account.entityType === AccountType.customer) SyncItem.customers else SyncItem.prospects) { refreshed: Boolean ->
                    loadData()
                }
            }
        }.show()
    }

    /**
     * Records the account as last opened before navigating to its detail screen by GUID.
     */
    private fun goToDetail(currentAccount: Account) {
        AccountController.updateLastOpened(currentAccount.GUID)

        (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(currentAccount.GUID), true)
    }

    /**
     * The one-time-customer account is refused with a toast. Otherwise the favourite flag is
     * flipped from the state captured when the menu opened. For example, isFav true removes the
     * favourite and shows the unmarked toast. The list and the pager count are then refreshed.
     */
    private fun markAsFavourite(currentAccount: Account, isFav: Boolean) {
        if (currentAccount.GUID != OTCGUID) {
            if (isFav) {
                AccountController.removeAccountAsFavourite(currentAccount.GUID)
            } else {
                AccountController.setAccountAsFavourite(currentAccount.GUID)
            }
            loadData()
            CustomToast.make(requireContext(),if (isFav) getString(R.string.unmarked_as_favourite) else getString(R.string.marked_as_favourite),Toast.LENGTH_LONG)
            listener?.updateAccountCount()
        } else {
            CustomToast.make(requireContext(),getString(R.string.Can_not_mark_as_favourite_one_time_customer),Toast.LENGTH_LONG)
        }
    }

    /**
     * Three paths. A various account may need a price list chosen first. An account with drafts of
     * this orderType gets a create-new or pick-existing dialog. Any other account goes straight to
     * a new order.
     */
    private fun newOrderOrQuote(account: Account, orderType: OrderType) {
        if (account.isVarious()) {
            val priceListsWithProducts = CartController.sharedInstance().findEligiblesVarious()
            // With no eligible price lists, the order is created with a null price list, as it
            // would be without a selection.
            if (priceListsWithProducts.isEmpty()) {
                createNewOrder(account, orderType)
            } else {
                var priceListSelected: PriceList? = null
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(getString(R.string.Choose_a_price_list_to_continue))
                val items = ArrayList<CharSequence>()
                for (list in priceListsWithProducts) {
                    // Labels are built in the same order as priceListsWithProducts, so the dialog
                    // index i maps straight back into that list.
                    items.add(list.code + " - " + list.description)
                }
                // Initial checked index -1 leaves nothing selected. If Apply is pressed without a
                // choice, priceListSelected is still null and the order is created without a price
                // list.
                builder.setSingleChoiceItems(items.toTypedArray(), -1) { dialogInterface: DialogInterface, i: Int -> priceListSelected = priceListsWithProducts[i] }
                builder.setPositiveButton(getString(R.string.apply)) { dialogInterface: DialogInterface, i: Int -> createNewOrder(account, orderType, priceListSelected) }
                builder.setNeutralButton(getString(R.string.Cancel), null)
                val alertDialog = builder.create()
                alertDialog.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
                alertDialog.show()
            }
        } else if (OrderQuoteHistoryController.hasDrafts(account.GUID, orderType = orderType)) {
            val customAlertDialog = CustomAlertDialog(requireContext()).apply {
                setTitle(getString(if (orderType == OrderType.order) R.string.create_new_order else R.string.create_new_quote))
                setMessage(getString(R.string.Theres_some_existing_drafts))
                this.cancelButton(getString(R.string.Cancel)) {
                }
                this.negativeButton(getString(R.string.Create_new_one), R.color.colorPrimary) {
                    createNewOrder(account, orderType)
                }
                positiveButton(getString(R.string.Select_an_existing_one)) {
                    // Opens the drafts manager filtered to this account and order type, and
                    // releases the tap guard because no navigation happens here.
                    val dialog = ManageDraftsFrg(ManageDraftsType.order, account, orderType = orderType)
                    val ft = parentFragmentManager.beginTransaction()
                    dialog.show(ft, ManageDraftsFrg.TAG)
                    inAction = false
                }
            }
            customAlertDialog.show()
        } else {
            createNewOrder(account, orderType)
        }
    }

    /**
     * Same draft check as orders, but it uses WorkOrderController's drafts and opens the manager
     * in workorder mode.
     */
    private fun newWorkOrder(account: Account) {
        if (WorkOrderController.sharedInstance().hasDrafts(account.GUID)) {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Create_new_work_order))
                setMessage(getString(R.string.Theres_some_existing_drafts))
                cancelButton(getString(R.string.Cancel)) {
                }
                negativeButton(getString(R.string.Create_new_one), R.color.colorPrimary) {
                    createWorkOrder(account)
                }
                positiveButton(getString(R.string.Select_an_existing_one)) {
                    val dialog = ManageDraftsFrg(ManageDraftsType.workorder, account)
                    val ft = parentFragmentManager.beginTransaction()
                    dialog.show(ft, ManageDraftsFrg.TAG)
                    inAction = false
                }
            }.show()
        } else {
            createWorkOrder(account)
        }
    }

    /**
     * The controller creates the new work order for the account before the work order screen
     * replaces this one.
     */
    private fun createWorkOrder(account: Account) {
        WorkOrderController.sharedInstance().newBulletin(account)

        (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
        inAction = false
    }

    /**
     * priceList defaults to null and is only set by the various-account price-list dialog.
     */
    private fun createNewOrder(account: Account, orderType: OrderType, priceList: PriceList? = null) {
        CartController.sharedInstance().newOrder(account, orderType, priceList)

        (activity as MainActivity).replaceFragment(CatalogFrg(), true)
        inAction = false
    }


    /**
     * Delivered on the main thread because loadData replaces the adapter and touches views. The
     * event's query becomes the clause's searchText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryEvent(query: SearchHelper) {
        loadData(query.query)
    }

    /**
     * A reload event with reload false is ignored. A true one reloads with empty search text.
     */
    @Subscribe
    fun onEvent(reload: AccountReloadProspectsList) {
        if (reload.reload)
            loadData()
    }

    /**
     * Every call without text clears the current search, including reloads from forms, sync,
     * favourites and deletion. The old cursor is taken before the new adapter is built and closed
     * only after the list is bound to the new one, so the list is never left on a closed cursor.
     */
    fun loadData(text: String = "") {
        accountSearchClause.searchText = text
        val cursor = AccountController.searchItems(accountSearchClause, type)
        val oldCursor = if (::adapter.isInitialized) adapter.cursor else null
        adapter = MainEntityAdapter(requireContext(), cursor, Entity.account, true, OTCGUID, listener = this)
        binding?.accountList?.adapter = adapter
        oldCursor?.close()
        // emptyView is attached only once the fragment has a view, since binding may be null
        // before that.
        if (view != null) {
            binding?.accountList?.emptyView = binding?.emptyView
        }
        setEmptyView()
        // Restores the scroll state saved before leaving for detail or opening a popup. The saved
        // state is kept, so each reload returns to that position.
        AppDelegate.accountsCustomersListState?.let { binding?.accountList?.onRestoreInstanceState(it) }
    }


    /**
     * Various accounts open the action popup instead of a detail screen. Before navigating to
     * detail, the pager position and list scroll state are saved so the return trip can restore
     * them. The guard is set and cleared within this call.
     */
    override fun onItemClickListener(view: View, position: Int) {
        if (!inAction) {
            inAction = true
            val cursor = adapter.cursor
            cursor.moveToPosition(position)
            // A null _id becomes an empty string. If find returns no account, the tap does
            // nothing.
            val id = cursor.getString("_id")
            val account = AccountController.find(id ?: "")
            if (account != null) {
                if (account.isVarious()) {
                    showPopupMenu(view, account)
                } else {
                    listener?.savePagerPosition()
                    AppDelegate.accountsCustomersListState = binding?.accountList?.onSaveInstanceState()
                    goToDetail(account)
                }
            }
            inAction = false
        }
    }

    /**
     * Unlike a tap, this does not check inAction, and it opens the popup for every account type,
     * saving pager and scroll state first.
     */
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        val cursor = adapter.cursor
        cursor.moveToPosition(position)
        val id = cursor.getString("_id")
        val account = AccountController.find(id ?: "")
        if (account != null) {
            listener?.savePagerPosition()
            AppDelegate.accountsCustomersListState = binding?.accountList?.onSaveInstanceState()
            showPopupMenu(view, account)
        }
    }

    /**
     * Called by AccountForm after a save. This reload also clears any active search.
     */
    override fun shouldReload(account: Account?) {
        loadData()
    }

    /**
     * Called by SynchFrg after synchronizing, with the same full reload.
     */
    override fun shouldReloadView() {
        loadData()
    }

    /**
     * Balances the registration in onStart, so no events arrive while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closes the cursor still held by the adapter and drops the binding, so later binding?. calls
     * become no-ops.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }
}
