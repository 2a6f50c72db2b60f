/*
 * Fills a catalog grid cell's image, price and discount views for one product. The price for one
 * unit in the current order is computed first. Next an image is chosen: the product's own image,
 * or, when it has none, the first media of its grouping product from the adapter's
 * nonComplementariMedia map (keyed by product GUID). A coroutine on the main dispatcher then loads
 * that image and writes the price labels. The old price is struck through and the discount label
 * shown only for a discounted, non-zero final price.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import java.io.IOException
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.ImageUtils

internal fun CatalogAdapter.bindGridCellImageAndPrice(
    product: Product,
    context: Context,
    viewHolder: CatalogAdapter.GridCellViewHolder,
) {
    // Priced for a quantity of 1; finalUnitPrice is the main label and unitPrice the
    // struck-through one.
    val price = CartController.sharedInstance().getPriceForCurrentOrder(product, quantity = 1.0)
    var productImage: Media? = null
    // With no usable image, productImage stays null and productCode stays empty, but both still go
    // to the URL lookup.
    var productCode = ""
    if (product.productImage == null) {
        // Fall back to the grouping product's first image
        if (UserSettings.showGroupPhoto()
            && product.code != product.groupingCode
        ) {
            val productGUID =
                CatalogController.sharedInstance()
                    .getProductGUIDByCode(product.groupingCode)
            // An empty GUID means the grouping code did not resolve, so no fallback image is
            // chosen.
            if (productGUID.isNotEmpty()) {
                val media = nonComplementariMedia[productGUID]
                // A missing map entry or an empty media list leaves productImage null.
                productImage = media?.firstOrNull()
                productCode = product.groupingCode
            }
        }
    } else {
        productImage = product.productImage
        productCode = product.code
    }

    MainScope().launch(Dispatchers.Main) {
        try {
            // A null URL is passed as an empty string, with R.drawable.noimage as the placeholder
            // drawable. Malformed-URL and IO failures are only logged, so the price labels below
            // are still set.
            ImageUtils.loadImage(
                context,
                MediaController.sharedInstance()
                    .getProductImageURL(productImage, productCode)
                    ?: "",
                R.drawable.noimage,
                viewHolder.productImage!!
            )
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        viewHolder.productPriceTV?.text = GeneralUtils.formatPrice(
            price.finalUnitPrice,
            currencySymbol = UserSettings.currencySymbol()
        )
        // Reset to GONE first so a reused holder does not keep another product's old price
        // visible.
        viewHolder.productPriceBeforeDiscTV?.visibility = View.GONE
        // Example: unitPrice 10 with finalUnitPrice 8 shows 8 plus a red, struck-through 10. A
        // discount that brings the final price to 0 shows no old price.
        if (price.hasDiscount() && price.finalUnitPrice > 0) {
            viewHolder.productPriceBeforeDiscTV?.visibility = View.VISIBLE
            viewHolder.productPriceBeforeDiscTV?.text = GeneralUtils.formatPrice(
                price.unitPrice,
                currencySymbol = UserSettings.currencySymbol()
            )
            viewHolder.productPriceBeforeDiscTV?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.dynamicRed
                )
            )
            // OR adds the strike-through flag while keeping the view's other paint flags.
            viewHolder.productPriceBeforeDiscTV?.paintFlags = viewHolder.productPriceBeforeDiscTV
                ?.paintFlags
                ?.or(Paint.STRIKE_THRU_TEXT_FLAG)!!
        }
        // INVISIBLE, unlike GONE, keeps the label's space in the layout.
        if (price.hasDiscount() && price.finalUnitPrice > 0) {
            viewHolder.itemDiscTV?.visibility = View.VISIBLE
            viewHolder.itemDiscTV?.text = price.getDiscountDescription()
        } else {
            viewHolder.itemDiscTV?.visibility = View.INVISIBLE
        }
    }
}
