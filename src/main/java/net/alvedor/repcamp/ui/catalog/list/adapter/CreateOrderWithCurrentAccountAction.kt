/*
 * Callback that clears the cart's current order, opens a new one for the stored account and order
 * type, then notifies the adapter's listener with true.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.OrderType

internal class CreateOrderWithCurrentAccountAction(val account: Account, val orderType: OrderType, val adapter: CatalogAdapter): Function0<Unit> {

	override fun invoke() {
		CartController.sharedInstance().removeCurrentOrder()
		CartController.sharedInstance().newOrder(account, orderType)
		adapter.listener.didUpdate(true)
	}
}
