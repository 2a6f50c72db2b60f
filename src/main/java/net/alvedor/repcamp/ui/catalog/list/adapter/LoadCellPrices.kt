/*
 * Fills one catalog list cell's price labels from the cart's current order. The price is computed
 * once for a quantity of 1.0 on the calling thread. A coroutine on the main dispatcher then writes
 * the final price. When there is a discount and a positive final price, it also shows the original
 * price struck through in red, along with a discount tag.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

internal fun loadCellPrices(product: Product, viewHolder: CatalogAdapter.ListCellViewHolder, context: Context) {

	// The quantity is fixed at 1.0, so the labels always show single-unit prices whatever is
	// already in the cart.
	val priceModel = CartController.sharedInstance().getPriceForCurrentOrder(product, quantity = 1.0)

	// View properties are set on the main thread, while the price lookup above stays on the
	// caller's thread.
	MainScope().launch(Dispatchers.Main) {

		// Final Unit Price
		viewHolder.finalUnitPriceTV?.text = GeneralUtils.formatPrice(priceModel.finalUnitPrice, currencySymbol = UserSettings.currencySymbol())

		// Unit Price
		viewHolder.unitPriceTV?.visibility = View.GONE

		// Discount
		if (priceModel.hasDiscount() && priceModel.finalUnitPrice > 0) {
			// The label was set to GONE just above, so a recycled cell without a discount stays
			// hidden; with unit 10 and final 8, 10 shows struck through beside 8.
			viewHolder.unitPriceTV?.visibility = View.VISIBLE
			viewHolder.unitPriceTV?.text = GeneralUtils.formatPrice(priceModel.unitPrice, currencySymbol = UserSettings.currencySymbol())
			viewHolder.unitPriceTV?.setTextColor(ContextCompat.getColor(context, R.color.dynamicRed))
			// Strickethrough Price
			viewHolder.unitPriceTV?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
		}

		// Discount Tag
		if (priceModel.hasDiscount() && priceModel.finalUnitPrice > 0) {
			viewHolder.discountTagTV?.visibility = View.VISIBLE
			viewHolder.discountTagTV?.text = priceModel.getDiscountDescription()
		} else {
			// Also hidden for a discount whose final price is 0, so a reused cell does not keep an
			// earlier tag.
			viewHolder.discountTagTV?.visibility = View.GONE
		}
	}
}
