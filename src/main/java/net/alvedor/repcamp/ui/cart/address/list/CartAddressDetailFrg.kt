/*
 * Shows a dialog where the user picks the billing or shipping address for the current cart order.
 * The list can come from the order customer or, when account relations are enabled, from the
 * order's related billing or management account. On view creation the fragment looks up those
 * related accounts, sets up the toolbar and the account toggle, then loads the main customer's
 * addresses. Each toggle change calls loadData, which replaces `addresses` and builds a new
 * adapter. Tapping an address flags it on the order through CartController, asks the listener to
 * reload the cart and closes the dialog.
 */
package net.alvedor.repcamp.ui.cart.address.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.databinding.SelectAddressListFragmentBinding
import net.alvedor.repcamp.db.repositories.RelatedAccountsRepository
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.RelatedAccount
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.cart.address.adapter.CartAddressAdapter
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

/**
 * actualAddress is the currently chosen address, whose flag is cleared when another one is picked.
 * When pagerListener is present, it handles closing and the save button instead of the dialog
 * itself.
 */
class CartAddressDetailFrg(val actualAddress: Address?, val addressType: AddressType, val inEditMode: Boolean, val isDefaultAddress: Boolean, val listener: ReloadCart?, val pagerListener: FullScreenViewPagerListener?) : FormDialogFragment(), OnItemClickEvents {
    companion object { val TAG = "CartAddressDetailFrg" }

    /**
     * This is non-null only between onCreateView and onDestroyView, so every view access goes
     * through getBinding() with safe calls.
     */
    private var _binding: SelectAddressListFragmentBinding? = null
    private var managementRelatedAccount: RelatedAccount? = null
    private var billingRelatedAccount: RelatedAccount? = null
    /**
     * loadData reassigns this on every load, and onItemClickListener indexes it by adapter
     * position, so it must match the list currently shown.
     */
    private lateinit var addresses: ArrayList<Address>
    private lateinit var adapter: CartAddressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SelectAddressListFragmentBinding.inflate(inflater, container, false)
        return getBinding()?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        // Only the first related account of each type is used; the field stays null when the order
        // has none.
        billingRelatedAccount = RelatedAccountsRepository.get(Entity.order, CartController.sharedInstance().currentOrderID, arrayListOf(AccountMasterType.billing)).firstOrNull()
        managementRelatedAccount = RelatedAccountsRepository.get(Entity.order, CartController.sharedInstance().currentOrderID, arrayListOf(AccountMasterType.management)).firstOrNull()

        setToolbar()
        setToggleButton()
        loadData(AccountMasterType.main)
    }

    private fun getBinding() = _binding

    private fun setToolbar() {
        getBinding()?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        getBinding()?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        getBinding()?.toolbar?.setNavigationOnClickListener {
            if(pagerListener != null)
                pagerListener.dismiss()
            else
                dialog?.dismiss()
        }
        getBinding()?.toolbar?.title = getString(R.string.Select_address)
        getBinding()?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))

        getBinding()?.toolbar?.inflateMenu(R.menu.generic_form_menu)

        val saveItem = getBinding()?.toolbar?.menu?.findItem(R.id.save_btt)
        // The edit icon appears only when editing a non-default address. For example, inEditMode =
        // true with isDefaultAddress = true still shows the add icon.
        saveItem?.setIcon(if (!isDefaultAddress && inEditMode){ R.drawable.edit_address_icon } else { R.drawable.add_address_icon })

        getBinding()?.toolbar?.setOnMenuItemClickListener { menuItem ->
            when(menuItem?.itemId){
                R.id.save_btt -> {
                    // Save only advances the pager; without a pagerListener the tap does nothing
                    // but is still consumed by returning true.
                    if(pagerListener != null)
                        pagerListener.goForward()
                }
            }
            true
        }
    }

    private fun setToggleButton(){
        getBinding()?.toggleButton?.check(R.id.main)
        // True when there is no related account distinct from the order customer
        val managementAccount = managementRelatedAccount?.accountGUID == CartController.sharedInstance().currentOrderCustomerGUID || managementRelatedAccount == null
        val billingAccount = billingRelatedAccount?.accountGUID == CartController.sharedInstance().currentOrderCustomerGUID || billingRelatedAccount == null
        // The toggle is hidden when the circuit is disabled, or when the related account that
        // matters is missing or is the customer itself. For example, a payment address whose
        // billing account equals the customer gives billingAccount = true, so the toggle is GONE.
        getBinding()?.toggleButton?.visibility = if ((UserSettings.isAccountRelationsCircuitEnabled() && ((addressType == AddressType.payment && billingAccount || addressType == AddressType.shipping && managementAccount))) || !UserSettings.isAccountRelationsCircuitEnabled()) {View.GONE} else { View.VISIBLE }
        // Shipping can only offer the management account and payment only the billing account, so
        // at most one alternative button sits beside main.
        getBinding()?.management?.visibility = if (addressType == AddressType.shipping && !managementAccount) { View.VISIBLE } else { View.GONE }
        getBinding()?.billing?.visibility = if (addressType == AddressType.payment && !billingAccount) { View.VISIBLE } else { View.GONE }

        // The listener fires for both checking and unchecking, so only the isChecked event reloads
        // the list.
        getBinding()?.toggleButton?.addOnButtonCheckedListener { toggleButton, checkedId, isChecked ->
            when(checkedId){
                R.id.main -> {
                    if(isChecked){
                        loadData(AccountMasterType.main)
                        toggleButton.check(R.id.main)
                    }
                }
                R.id.management -> {
                    if (isChecked){
                        loadData(AccountMasterType.management)
                        toggleButton.check(R.id.management)
                    }
                }
                R.id.billing -> {
                    if(isChecked){
                        loadData(AccountMasterType.billing)
                        toggleButton.check(R.id.billing)
                    }
                }
            }
        }
    }

    private fun loadData(accountMasterType : AccountMasterType){
        // Payment lists call getAddresses with a single true flag, and shipping lists pass false,
        // true. The billing branch under shipping uses the payment-style call.
        if(addressType == AddressType.payment){
            if (accountMasterType == AccountMasterType.main) {
                getBinding()?.accountName?.text = CartController.sharedInstance().currentOrderCustomer?.mainName ?: ""
                addresses = CartController.sharedInstance().getAddresses(CartController.sharedInstance().currentOrderCustomerGUID, true)
            } else {
                // For payment, any non-main type reads the billing account. The name and list
                // change only when the circuit is enabled and that account differs from the
                // customer; otherwise the previous values stay.
                billingRelatedAccount?.also { billingRelatedAccount ->
                    if(UserSettings.isAccountRelationsCircuitEnabled() && billingRelatedAccount.accountGUID != CartController.sharedInstance().currentOrderCustomerGUID){
                        getBinding()?.accountName?.text = billingRelatedAccount.accountName
                        addresses = CartController.sharedInstance().getAddresses(billingRelatedAccount.accountGUID, true)
                    }
                }
            }
        } else {
            if (accountMasterType == AccountMasterType.main) {
                // Only the shipping path sets the main button visible here.
                getBinding()?.main?.visibility = View.VISIBLE
                getBinding()?.accountName?.text = CartController.sharedInstance().currentOrderCustomer?.mainName ?: ""
                addresses = CartController.sharedInstance().getAddresses(CartController.sharedInstance().currentOrderCustomerGUID, false, true)
            } else {
                if(UserSettings.isAccountRelationsCircuitEnabled()){
                    if(accountMasterType == AccountMasterType.billing){
                        billingRelatedAccount?.also { billingRelatedAccount ->
                            if(billingRelatedAccount.accountGUID != CartController.sharedInstance().currentOrderCustomerGUID){
                                    getBinding()?.accountName?.text = billingRelatedAccount.accountName
                                    addresses = CartController.sharedInstance().getAddresses(billingRelatedAccount.accountGUID, true)
                                }
                            }
                        } else if (accountMasterType == AccountMasterType.management) {
                            managementRelatedAccount?.also { managementRelatedAccount ->
                            if(managementRelatedAccount.accountGUID != CartController.sharedInstance().currentOrderCustomerGUID){
                                getBinding()?.accountName?.text = managementRelatedAccount.accountName
                                addresses = CartController.sharedInstance().getAddresses(managementRelatedAccount.accountGUID, false, true)
                                }
                            }
                        }
                    }
                }

        }

        // A new adapter is built on every load, with this fragment receiving its item clicks.
        adapter = CartAddressAdapter(requireContext(), addresses, this)
        getBinding()?.list?.adapter = adapter
    }

    override fun onItemClickListener(view: View, position: Int) {
        // The position refers to the list from the most recent loadData call, whichever account it
        // came from.
        val address = addresses[position]
        if (addressType == AddressType.payment) {
            // The 0/1 flags move the billing or shipping role from the old address to the chosen
            // one. If actualAddress is null, only the new address gets flagged.
            actualAddress?.billing = 0
            address.billing = 1
        } else {
            actualAddress?.shipping = 0
            address.shipping = 1
        }

        // The change is saved to the order before the listener reloads the cart. The dialog is
        // then dismissed directly, even when shown inside a pager.
        CartController.sharedInstance().modifyOrderAddress(CartController.sharedInstance().currentOrderID, address, addressType)
        listener?.shouldReloadCart()
        dialog?.dismiss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding views after they are
        // destroyed.
        _binding = null
    }

    /**
     * The host implements this to refresh the cart once an order address has been changed.
     */
    interface ReloadCart {
        fun shouldReloadCart()
    }
}
