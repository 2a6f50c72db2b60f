/*
 * Shows an address in a modal pager with two pages, the address detail page first and the new or
 * edit address form second, both built from the same address and type. The pager passes itself
 * twice to each page's constructor, so each page can call back into it. A reload request from
 * either page closes the dialog and is passed on to the optional outer listener.
 */
package net.alvedor.repcamp.ui.cart.address.list

import android.os.Bundle
import android.view.View

import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.ui.cart.address.form.CartNewAddressForm
import net.alvedor.repcamp.ui.customViews.dialogViewPager.DialogViewPager
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.dialogViewPager.ViewPagerModalType
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

class CartAddressPager(
    private val actualAddress: Address?,
    val addressType: AddressType,
    val inEditMode: Boolean,
    private val isDefaultAddress: Boolean,
    private val goToAddressForm: Boolean = false,
    val listener: ReloadCart?
) : DialogViewPager(ViewPagerModalType.modal), FullScreenViewPagerListener,
    CartAddressDetailFrg.ReloadCart, CartNewAddressForm.ShouldReload {

    companion object {
        val TAG = "CartAddressPager"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pagerAdapter = PagerAdapter(childFragmentManager)

        // A default address is never opened in edit mode in the form page
        val editMode = if (!isDefaultAddress) inEditMode else false

        // The detail page gets the caller's inEditMode unchanged, while the form gets the filtered
        // editMode.
        pagerAdapter.addFragment(
            CartAddressDetailFrg(
                actualAddress,
                addressType,
                inEditMode,
                isDefaultAddress,
                this,
                this
            ), ""
        )
        pagerAdapter.addFragment(
            CartNewAddressForm(
                addressType,
                actualAddress,
                editMode,
                this,
                this
            ), ""
        )

        viewPager?.adapter = pagerAdapter

        // Index 1 is the form because it was added second. For example, a default address with
        // inEditMode true gives editMode false, so the pager opens on the detail page unless
        // goToAddressForm is set.
        if (editMode || goToAddressForm) viewPager?.currentItem = 1
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    interface ReloadCart {
        fun shouldReloadCart()
    }

    /**
     * The dialog closes before the listener is told. When listener is null the dialog only closes.
     */
    override fun shouldReloadCart() {
        dialog?.dismiss()
        listener?.shouldReloadCart()
    }

}
