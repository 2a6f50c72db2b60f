package net.alvedor.repcamp.ui.cart

import android.os.Bundle
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.ui.cart.pager.CartFrg

/**
 * The cart opened from a catalog row whose product is already in the current order. It is the
 * main window (drawer, toolbar, content frame) showing CartFrg as its root, so the cart screens
 * work here as in MainActivity; Back closes it and returns to the catalog that started it.
 */
class CartActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            replaceFragment(CartFrg(), false, animated = false, shouldOpenDrawer = false, clearStack = true)
        }
    }
}
