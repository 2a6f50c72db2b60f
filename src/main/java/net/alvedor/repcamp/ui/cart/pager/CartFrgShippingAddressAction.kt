/*
 * Action that opens CartAddressPager for the order's shipping address, through the fragment's
 * parent fragment manager under the pager's tag.
 */
package net.alvedor.repcamp.ui.cart.pager

import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.ui.cart.address.list.CartAddressPager

internal class CartFrgShippingAddressAction(private val fragment: CartFrg) : () -> Unit {
    override fun invoke() {
        CartAddressPager(
            fragment.order!!.shippingAddress,
            AddressType.shipping,
            inEditMode = !fragment.isDefaultAccountAddress(
                fragment.order?.shippingAddress!!,
                AddressType.shipping
            ) && !fragment.order?.shippingAddress!!.isEmpty(),
            false,
            true,
            fragment
        ).show(fragment.parentFragmentManager.beginTransaction(), CartAddressPager.TAG)
    }
}
