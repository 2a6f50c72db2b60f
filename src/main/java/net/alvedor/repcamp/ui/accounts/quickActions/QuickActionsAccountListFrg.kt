/*
 * Shows a searchable list of accounts of one type and, on a tap, either starts a new cart order
 * for that account or hands the account back through a listener. onViewCreated wires the tap
 * handler and starts the first load. loadData cancels any earlier load, runs the account search on
 * the IO dispatcher and installs a fresh adapter; search events delivered over EventBus between
 * onStart and onStop rerun it with their query text. The inAction flag keeps repeated taps from
 * starting more than one order while one is in progress.
 */
package net.alvedor.repcamp.ui.accounts.quickActions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.QuickActionsAccountListFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.ui.accounts.quickActions.adapter.QuickACtionsAccountAdapter
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.utils.extensions.getString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The flags set what a tap does: shouldPassSelectedAccount sends the account to
 * selectedAccountListener instead of creating an order, and loadVarious set to false narrows the
 * search. position is handed back to listener when the pager should close.
 */
class QuickActionsAccountListFrg(val accountType: AccountType,
                                 val orderType: OrderType? = null,
                                 val shouldGoToCatalog: Boolean = false,
                                 val shouldPassSelectedAccount:Boolean = false,
                                 val shouldRestoreFilter:Boolean = false,
                                 val accountMasterType: AccountMasterType,
                                 val listener: ShouldDismissPager? = null,
                                 val selectedAccountListener: PassAccountInterface? = null,
                                 val loadVarious: Boolean = true,
                                 var shouldShowBlockedAccounts: Boolean = true,
                                 private val position: Int? = null): Fragment() {

    private var _binding: QuickActionsAccountListFragmentBinding? = null
    /**
     * This is null after onDestroyView until the next onCreateView, so every use goes through safe
     * calls.
     */
    private val binding: QuickActionsAccountListFragmentBinding? get()= _binding

    /**
     * Set by the first accepted tap so that further taps are ignored until a failed lookup, a
     * dialog cancel or the next onStart clears it.
     */
    private var inAction = false
    /**
     * Holds the running search so that a newer query or view destruction can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Assigned inside the loadData coroutine; the tap handler reads its cursor, so a tap must not
     * come before the first load finishes.
     */
    lateinit var adapter: QuickACtionsAccountAdapter
    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so search events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this)
        // Clears the guard so that taps work again when the user comes back after an order was
        // started.
        inAction = false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = QuickActionsAccountListFragmentBinding.inflate(inflater, container, false)
        return binding?.root

    }





    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.accountList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if(!inAction) {
                inAction = true
                // Moves the adapter cursor to the tapped row before reading its "_id"; a null id
                // is looked up as "".
                adapter.cursor.moveToPosition(position)
                val accountId = adapter.cursor.getString("_id")
                val account = AccountController.find(accountId ?: "")
                // Only a failed lookup releases the guard here; the successful paths leave it set.
                if (account == null) inAction = false
                if (account != null) {
                    if (shouldPassSelectedAccount) {
                        selectedAccountListener?.accountSelected(account, accountMasterType)
                    } else {
                        if (account.isVarious()) {
                            // Accounts marked as various need a price list chosen first, but only
                            // when eligible lists exist.
                            val eligiblePriceLists = CartController.sharedInstance().findEligiblesVarious()
                            if (eligiblePriceLists.isNotEmpty()) {
                                var selectedPriceList: PriceList? = null
                                val builder = AlertDialog.Builder(requireContext())
                                        .setTitle(getString(R.string.Choose_a_price_list_to_continue))
                                val priceLists = arrayListOf<CharSequence>()
                                eligiblePriceLists.forEach { priceLists.add("${it.code} - ${it.description}") }
                                // Passing -1 preselects nothing, so if Apply is pressed with no
                                // pick, selectedPriceList stays null and the order is created as
                                // if no list applied.
                                builder.setSingleChoiceItems(priceLists.toTypedArray(), -1) { dialog, which ->
                                    selectedPriceList = eligiblePriceLists[which]
                                }
                                // orderType must be non-null whenever an order is created, or the
                                // !! throws.
                                builder.setPositiveButton(getString(R.string.apply)) { dialog, which ->
                                    createNewOrder(account, orderType!!, selectedPriceList)
                                }
                                // Both the Cancel button and a back or outside dismissal release
                                // the guard so the list can be tapped again.
                                builder.setNeutralButton(getString(R.string.Cancel)) { _, _ -> inAction = false }
                                builder.setOnCancelListener { inAction = false }
                                val dialog = builder.create()
                                dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
                                dialog.show()

                            } else {
                                createNewOrder(account, orderType!!)
                            }
                        } else {
                            createNewOrder(account, orderType!!)
                        }
                    }
                }
            }
        }
        loadData()
    }

    fun createNewOrder(account: Account, orderType: OrderType, priceList: PriceList? = null){
        // The order is created before the filter reset and navigation, so the catalog opens with
        // the new cart already in place.
        CartController.sharedInstance().newOrder(account,orderType, priceList)
        if(shouldRestoreFilter){
            CatalogController.sharedInstance().filter.restoreDefaults()
        }
        if(shouldGoToCatalog) {
            (activity as MainActivity).replaceFragment(CatalogFrg(), true)
        }
        // The listener receives this fragment's position, which is null unless one was given.
        listener?.shouldDismiss(position)
    }

    /**
     * MAIN delivery runs loadData on the main thread, the same thread on which its job is
     * cancelled and launched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryEvent(query: SearchHelper){
        loadData(query.query)
    }

    private fun loadData(query: String = ""){
        // Cancelling first stops a slower earlier search from overwriting newer results.
        loadJob?.cancel()
        loadJob = MainScope().launch(Dispatchers.Main) {
            val clause = AccountSearchClause()
            clause.searchText = query
            // When loadVarious is false, setting various to 0 restricts the search.
            if(!loadVarious){
                clause.various = 0
            }
            clause.status = 1
            val list = withContext(Dispatchers.IO) { AccountController.searchItems(clause, accountType, true, false) }
            // A new adapter is built on every load rather than swapping the cursor in the existing
            // one.
            adapter = QuickACtionsAccountAdapter(requireContext(),list )
            binding?.accountList?.adapter = adapter
            // requireView would throw once the view is gone, so the empty view is set only while
            // it exists.
            if (view != null)
                binding?.accountList?.emptyView = requireView().findViewById(R.id.empty)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending search from touching the binding after it is cleared on the next line.
        loadJob?.cancel()
        _binding = null

    }
}
