/*
 * Shows a list of stored addresses of one type and lets the user pick one for the current
 * bulletin. onCreate sets the dialog style, onCreateView inflates the binding, and onViewCreated
 * sets up the toolbar and then fills the list. A tap marks the picked address as the billing or
 * shipping one and sends it to WorkOrderController. It then asks the reload listener to refresh
 * and closes the dialog. Close and save go through the pager listener when there is one.
 */
package net.alvedor.repcamp.ui.workOrder.addresses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.WorkOrderSelectAddressFragmentBinding
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.ui.cart.address.adapter.CartAddressAdapter
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class WorkOrderAddressDetailFrg(
    val actualAddress: Address?,
    val addressType: AddressType,
    val inEditMode: Boolean,
    val isDefaultAddress: Boolean,
    val listener: ReloadWorkOrder?,
    val pagerListener: FullScreenViewPagerListener?
): FormDialogFragment(), OnItemClickEvents {

    companion object {
        val TAG = "WorkOrderAddressDetailFrg"
    }
    /**
     * Holds the view binding only between onCreateView and onDestroyView; every access below uses
     * safe calls.
     */
    private var _binding: WorkOrderSelectAddressFragmentBinding? = null

    lateinit var adapter: CartAddressAdapter
    /**
     * Set in loadData from onViewCreated, so onItemClickListener relies on the list having been
     * loaded first.
     */
    lateinit var addresses : ArrayList<Address>

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = WorkOrderSelectAddressFragmentBinding.inflate(inflater, container, false)
        return binding?.root

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the toolbar's close button or picking an item closes the dialog; touches outside it
        // do nothing.
        dialog?.setCanceledOnTouchOutside(false)
        setToolbar()
        loadData()
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor,requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener(View.OnClickListener {
            // Inside the pager, the pager closes the whole dialog; on its own, this fragment
            // closes its own dialog.
            if(pagerListener != null) {
                pagerListener.dismiss()
            } else {
                dialog?.dismiss()
            }
        })
        binding?.toolbar?.title = getString(R.string.Select_address)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.inflateMenu(R.menu.generic_form_menu)
        // Shows the add icon for a default address or when not editing, and the edit icon
        // otherwise; for example isDefaultAddress false and inEditMode true gives the edit icon.
        binding?.toolbar?.menu?.findItem(R.id.save_btt)?.setIcon(
            if (isDefaultAddress || !inEditMode) R.drawable.add_address_icon else R.drawable.edit_address_icon
        )
        binding?.toolbar?.setOnMenuItemClickListener {
            when(it?.itemId) {
                R.id.save_btt -> {
                    // Without a pager listener the save button does nothing, yet the click is
                    // still reported as handled.
                    pagerListener?.goForward()
                }
            }
            true
        }
    }

    private fun loadData() {
        // Payment addresses pass true as the first positional argument; every other type passes
        // shipping = true by name.
        addresses = if(addressType == AddressType.payment) {
            WorkOrderController.sharedInstance().getAddresses(true)
        } else {
            WorkOrderController.sharedInstance().getAddresses(shipping = true)
        }
        adapter = CartAddressAdapter(requireContext(), addresses, this)
        binding?.list?.adapter = adapter
    }

    override fun onItemClickListener(view: View, position: Int) {
        val address = addresses[position]
        // Clears the flag on the current address and sets it on the picked one; if both are the
        // same object, the second write leaves its flag at 1.
        if(addressType == AddressType.payment) {
            actualAddress?.billing = 0
            address.billing = 1
        } else {
            actualAddress?.shipping = 0
            address.shipping = 1
        }
        // Sends the change for the bulletin that WorkOrderController currently holds.
        WorkOrderController.sharedInstance().modifyBulletinAddress(WorkOrderController.sharedInstance().currentBulletinID, address, addressType)
        listener?.shouldReloadWorkOrder()
        dialog?.dismiss()
    }

    interface ReloadWorkOrder {
        fun shouldReloadWorkOrder()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive after this point.
        _binding = null
    }
}
