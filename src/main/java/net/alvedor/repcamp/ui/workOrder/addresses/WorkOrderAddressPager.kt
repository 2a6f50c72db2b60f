/*
 * Shows a modal two-page pager for choosing a work order address. Page 0 lists the existing
 * addresses and page 1 is the new-address form. The pager acts as both pages' callback: it closes
 * the dialog when asked and passes reload requests to its own listener. It opens on the form when
 * editing a non-default address or when goToAddressForm is set.
 */
package net.alvedor.repcamp.ui.workOrder.addresses

import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.ui.customViews.dialogViewPager.DialogViewPager
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.dialogViewPager.ViewPagerModalType
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

class WorkOrderAddressPager(
    private val actualAddress: Address?,
    val addressType: AddressType,
    val inEditMode: Boolean,
    private val isDefaultAddress: Boolean,
    private val goToAddressForm: Boolean = false,
    val listener: ReloadWorkOrder?

): DialogViewPager(ViewPagerModalType.modal), FullScreenViewPagerListener,
WorkOrderAddressDetailFrg.ReloadWorkOrder, WorkOrderNewAddressForm.ShouldReload {

    companion object {
        val TAG = "WorkOrderAddressPager"
    }

    interface ReloadWorkOrder {
        fun shouldReloadWorkOrder()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PagerAdapter(childFragmentManager)
        // A default address is never edited in place, so the form gets false whenever
        // isDefaultAddress is true.
        val edit = if(isDefaultAddress) false else inEditMode

        // The list page gets the raw inEditMode so it can pick its save icon; the form page gets
        // the adjusted edit flag.
        adapter.addFragment(WorkOrderAddressDetailFrg(actualAddress, addressType, inEditMode, isDefaultAddress, this, this), "")
        adapter.addFragment(WorkOrderNewAddressForm(addressType,
            actualAddress,
            edit,
            this,
            this
            ), "")

        viewPager?.adapter = adapter
        // Either flag opens the pager on the form page (index 1); otherwise it starts on the list.
        if (edit || goToAddressForm) {
            viewPager?.currentItem = 1
        }
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * Closes the pager before telling the outer listener to reload the work order.
     */
    override fun shouldReloadWorkOrder() {
        dialog?.dismiss()
        listener?.shouldReloadWorkOrder()
    }
}
