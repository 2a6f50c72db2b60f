/*
 * Shows an order's main information as one mixed list: loadData gathers section title strings, the
 * customer Account, related accounts, payment and shipping addresses, a linked opportunity item
 * and a task into an ArrayList<Any> and gives it to a MainInfoAdapter. The fragment passes itself
 * to the adapter and to the dialogs it opens, so address edits, account choices and row taps come
 * back here. Most of those paths end by rebuilding the list while keeping its scroll position. The
 * order is worked out again on every load, and the view binding exists only between onCreateView
 * and onDestroyView.
 */
package net.alvedor.repcamp.ui.cart.pager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.databinding.CartMainInfoFragmentBinding
import net.alvedor.repcamp.db.repositories.RelatedAccountsRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.OpportunityItem
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.RelatedAccount
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.quickActions.PassAccountInterface
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.cart.address.list.CartAddressPager
import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.opportunities.detail.OpportunityDetailFrg
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.workOrder.pager.adapter.MainInfoAdapter

/**
 * Panel that shows basic information (client information, related accounts,
 * addresses, linked opportunity and task).
 *
 * @property orderPassed     Order to show. If it is null, the current cart order (or an empty Order) is used.
 * @property isEditingEnabled     Whether the order can be edited.
 */
class CartMainInfoFrg(
    var orderPassed: Order? = null,
    val isEditingEnabled: Boolean = true,
    val delegate: OrderMainInfoInterface? = null
) : Fragment(), MainInfoAdapter.ReloadData, CartAddressPager.ReloadCart, OneTimeCustomerForm.ShouldReload, PassAccountInterface,
    OnItemClickEvents {

    /**
     * Set to null in onDestroyView, so the binding getter can return null and every access goes
     * through a safe call.
     */
    private var _binding: CartMainInfoFragmentBinding? = null
    private val binding get() = _binding
    lateinit var adapter: MainInfoAdapter
    /**
     * Assigned only in loadData, which first runs from onViewCreated; openAddressDetail and
     * accountSelected read it and need that load to have happened.
     */
    private lateinit var order: Order
    private var listener: MainInfoAdapter.ReloadData? = null
    /**
     * The row list given to the adapter; onItemClickListener indexes it by adapter position, so
     * its order must match the rows shown.
     */
    private var info: ArrayList<Any> = arrayListOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CartMainInfoFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    /**
     * Loads information related to the order.
     */
    fun loadData() {
        info = arrayListOf()
        
        // Order is chosen in this order: the passed order, then the current cart order, then a new
        // empty Order, so a passed order wins even when a cart exists.
        order = orderPassed ?: CartController.sharedInstance().getCurrentOrder() ?: Order()

        info = arrayListOf()

        // Rows are built only when a cart order exists or when a read-only screen received an
        // explicit order; otherwise info stays empty and the empty view is shown.
        if ((CartController.sharedInstance().existsCurrentOrder()) || (!isEditingEnabled && orderPassed != null)) {
            val customerInformation = order.customerInformation

            info.add(getString(R.string.Main_information))
            // The title row is added even when there is no customer, so the section can have a
            // heading with no entries.
            if (customerInformation != null) info.add(customerInformation)

            if (UserSettings.isAccountRelationsCircuitEnabled()) {
                // Related accounts are listed only for a customer that is not various.
                if (order.customerInformation != null && !order.customerInformation!!.isVarious()) {
                    val accounts: ArrayList<RelatedAccount> =
                        if (isEditingEnabled) {
                            CartController.sharedInstance().getRelatedAccounts(order.id)
                        } else {
                            CartController.sharedInstance().getRelatedAccounts(order.orderHeaderGUID)
                        }

                    for (account in accounts) {
                        info.add(account)
                    }
                }
            }

            // Add the order-related addresses.
            if (order.shippingAddress != null || order.paymentAddress != null) {
                // The heading is added only when at least one of the two addresses exists.
                info.add(getString(R.string.Addresses))

                val paymentAddress = order.paymentAddress
                if (paymentAddress != null) {
                    // The type is set on the order's own Address objects, so the adapter can tell
                    // the two apart; payment is always listed before shipping.
                    paymentAddress.type = AddressType.payment
                    info.add(paymentAddress)
                }

                val shippingAddress = order.shippingAddress
                if (shippingAddress != null) {
                    shippingAddress.type = AddressType.shipping
                    info.add(shippingAddress)
                }
            }

            // Only quotes with a non-empty opportunity GUID show a linked opportunity, and the
            // heading is added only if the item is found, so no heading is left without an entry.
            if (order.type == OrderType.quote) {
                if (order.opportunityGUID.isNotEmpty()) {
                    val item = OpportunityController.findItem(order.opportunityGUID)
                    if (item != null) {
                        info.add(getString(R.string.Linked_opportunity))
                        info.add(item)
                    }
                }
            }
            
            // A linked task is shown for any order type, with its heading added only when the task
            // is found.
            if (order.taskGUID.isNotEmpty()) {
                val task = TaskController.sharedInstance().find(order.taskGUID)
                if (task != null) {
                    info.add(getString(R.string.task))
                    info.add(task)
                }
            }
        }

        // The fourth flag is true only when editing is on and the customer exists and is not
        // various: a null customer gives null == false, which is false.
        binding?.list?.adapter = MainInfoAdapter(
            requireContext(), info, true,
            (isEditingEnabled && order.customerInformation?.isVarious() == false), parentFragmentManager,
            this, this
        )

        // The empty view is attached only while the fragment has a view, since loadData can also
        // run from reload callbacks.
        view?.let {
            binding?.list?.emptyView = requireView().findViewById(R.id.empty)
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        // A tap on a heading string or an Address reaches goToDetail but matches no branch there.
        goToDetail(info[position])
    }

    /**
     * Opens the address detail for the selected address.
     */
    override fun openAddressDetail(
        actualAddress: Address,
        addressType: AddressType,
        inEditMode: Boolean
    ) {
        // Address dialogs open only for a customer that is not various; otherwise the tap does
        // nothing.
        if (order.customerInformation != null && !order.customerInformation!!.isVarious()) {
            CartAddressPager(
                actualAddress, addressType, inEditMode, isAddressFromAccount(actualAddress, addressType),
                listener = this@CartMainInfoFrg
            ).show(parentFragmentManager.beginTransaction(), CartAddressPager.TAG)
        }
    }

    /**
     * The selector is always opened with OrderType.order, whatever this order's type is, and
     * reports back through accountSelected.
     */
    override fun openAccountSelector(accountMasterType: AccountMasterType) {
        QuickActionsAccountsPagerFrg(
            OrderType.order,
            shouldPassSelectedAccount = true, accountMasterType = accountMasterType,
            selectedAccountListener = this@CartMainInfoFrg
        ).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
    }

    override fun accountSelected(account: Account, accountMasterType: AccountMasterType) {
        // Only a management account choice is saved to the order; a choice of any other type is
        // dropped without reloading.
        if (accountMasterType == AccountMasterType.management) {
            CartController.sharedInstance()
                .modifyAccountRelatedToOrder(order.id, account.GUID, account.code, accountMasterType)
            reloadDataKeepingScrollPosition()
        }
    }

    override fun shouldReloadCart() {
        reloadDataKeepingScrollPosition()
    }

    /**
     * The list state is saved before loadData replaces the adapter and is restored afterwards, so
     * the user keeps their place in the list.
     */
    private fun reloadDataKeepingScrollPosition() {
        val state = binding?.list?.onSaveInstanceState()
        loadData()
        binding?.list?.onRestoreInstanceState(state)
    }

    /**
     * Whether an address is associated to the client.
     *
     * @param address current address.
     * @param addType current address type.
     *
     * @return true if it belongs, false if not.
     */
    private fun isAddressFromAccount(address: Address, addType: AddressType): Boolean {
        // Starts from the current cart's billing addresses for a payment address, and from its
        // shipping addresses for every other type.
        var list: ArrayList<Address> = if (addType == AddressType.payment) {
            CartController.sharedInstance().getAddresses(billing = true)
        } else {
            CartController.sharedInstance().getAddresses(shipping = true)
        }

        // With account relations on, a shipping address may also belong to the management account,
        // and any address may belong to the billing account, but only when that account differs
        // from the cart customer. These lookups use the cart's currentOrderID, not order.id.
        if (UserSettings.isAccountRelationsCircuitEnabled()) {
            if (addType == AddressType.shipping) {
                val managementAccount = RelatedAccountsRepository.get(Entity.order,
                    CartController.sharedInstance().currentOrderID, arrayListOf(AccountMasterType.management)).firstOrNull()

                if (managementAccount != null && managementAccount.accountGUID != CartController.sharedInstance().currentOrderCustomerGUID) {
                    list.addAll( CartController.sharedInstance().getAddresses(managementAccount.accountGUID, shipping = true) )
                }
            }
            val billingAccount = RelatedAccountsRepository.get(Entity.order,
                CartController.sharedInstance().currentOrderID, arrayListOf(AccountMasterType.billing)).firstOrNull()

            if (billingAccount != null && billingAccount.accountGUID != CartController.sharedInstance().currentOrderCustomerGUID) {
                list.addAll( CartController.sharedInstance().getAddresses(billingAccount.accountGUID, true) )
            }
        }

        // Addresses match by GUID; the return inside this inline forEach leaves the whole method
        // at the first match.
        list.forEach { element ->
            if (element.GUID == address.GUID) {
                return true
            }
        }

        return false
    }

    /**
     * Reloads the list keeping its scroll position.
     */
    override fun shouldReload() {
        // Works the same way as reloadDataKeepingScrollPosition, for the OneTimeCustomerForm
        // callback.
        val state = binding?.list?.onSaveInstanceState()
        loadData()
        binding?.list?.onRestoreInstanceState(state)
    }

    /**
     * Go to Detail.
     *
     * @param item Receives the selected item.
     */
    private fun goToDetail(item: Any) {
        // Chooses the screen by the row's runtime type. A various customer opens the one-time
        // customer form, and only when editing is on. Any other account opens its account detail
        // screen.
        if (item is Account) {
            if (item.isVarious()) {
                if (isEditingEnabled) {
                    OneTimeCustomerForm(item, true, this).show(
                        parentFragmentManager.beginTransaction(),
                        OneTimeCustomerForm.TAG
                    )
                }
            } else {
                (activity as MainActivity).replaceFragment(
                    AccountDetailFrg.newInstance(item.GUID),
                    addToBackStack = true,
                    clearStack = false
                )
            }
        } else if (item is Task) {
            (activity as MainActivity).replaceFragment(
                TaskDetailFrg(item),
                addToBackStack = true,
                clearStack = false
            )
        } else if (item is OpportunityItem) {
            // The opportunity is fetched with pull = true; if none is returned, the tap does
            // nothing.
            val opportunity = OpportunityController.find(item.GUID, pull = true)
            if (opportunity != null) {
                (activity as MainActivity).replaceFragment(
                    OpportunityDetailFrg(opportunity),
                    addToBackStack = true,
                    clearStack = false
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view.
        _binding = null
    }

    interface OrderMainInfoInterface {
        fun updateOrder(order: Order)
    }
}
