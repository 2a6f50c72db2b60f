/*
 * Action that opens CartAddressPager for the order's payment address, through the fragment's
 * parent fragment manager under the pager's tag.
 */
package net.alvedor.repcamp.ui.cart.pager

import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.ui.cart.address.list.CartAddressPager

internal class CartFrgPaymentAddressAction(private val fragment: CartFrg) : () -> Unit {
    override fun invoke() {
        CartAddressPager(
            fragment.order!!.paymentAddress,
            AddressType.payment,
            inEditMode = !fragment.isDefaultAccountAddress(
                fragment.order?.paymentAddress!!,
                AddressType.payment
            ) && !fragment.order?.paymentAddress!!.isEmpty(),
            false,
            true,
            fragment
        ).show(fragment.parentFragmentManager.beginTransaction(), CartAddressPager.TAG)
    }

}
