/*
 * Handles a tap on a grid cell's add button; the tapped view's tag must hold the item position as
 * an Int. With a current order, a product for sale opens CartLineAddOrModFrg, prefilled with the
 * product's first existing order line or null. A product not for sale instead gets a "not for
 * sale" toast. Without a current order, a user who has neither order nor quote create permission
 * gets a toast. Otherwise the product and position go to adapter.addItem.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.ui.catalog.controllers.CartLineAddOrModFrg
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

internal class GridCellAddClickHandler(
    private val product: Product,
    private val adapter: CatalogAdapter,
    private val context: Context,
) : (View) -> Unit {
    override fun invoke(it: View) {
        if (CartController.sharedInstance().existsCurrentOrder()) {
            if (product.isForSale()) {
                // The adapter fills both constructor parameters.
                val frg = CartLineAddOrModFrg(adapter, adapter)
                frg.setUpVC(
                    product,
                    it.tag as Int,
                    CartController.sharedInstance()
                        .getOrderLinesForCurrentOrder(product.productGUID)
                        .firstOrNull(),
                    false,
                    true,
                    false,
                )
                // The adapter's fragmentManager must be set, or the !! throws.
                frg.show(adapter.fragmentManager!!.beginTransaction(), CartLineAddOrModFrg.TAG)
            } else {
                CustomToast.make(
                    context,
                    context.getString(R.string.this_product_is_not_for_sale),
                    Toast.LENGTH_LONG,
                    Gravity.NO_GRAVITY,
                    true
                )
            }
        } else if (!LoginController.sharedInstance().hasPermissions(Permission.order_Create)
            && !LoginController.sharedInstance().hasPermissions(Permission.quote_Create)
        ) {
            CustomToast.make(
                context,
                context.getString(R.string.You_dont_have_permissions),
                Toast.LENGTH_LONG,
                Gravity.NO_GRAVITY,
                true
            )
        } else {
            adapter.addItem(product, it.tag as Int)
        }
    }
}
