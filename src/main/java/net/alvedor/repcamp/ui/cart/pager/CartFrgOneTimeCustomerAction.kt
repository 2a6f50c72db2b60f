/*
 * Action that opens OneTimeCustomerForm as a dialog for the fragment's account, passing true and
 * the fragment, under the form's tag.
 */
package net.alvedor.repcamp.ui.cart.pager

import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm

internal class CartFrgOneTimeCustomerAction(private val fragment: CartFrg) : () -> Unit {
    override fun invoke() {
        // Throws unless the account is set.
        OneTimeCustomerForm(fragment.account!!, true, fragment).show(
            fragment.parentFragmentManager.beginTransaction(),
            OneTimeCustomerForm.TAG
        )
    }
}
