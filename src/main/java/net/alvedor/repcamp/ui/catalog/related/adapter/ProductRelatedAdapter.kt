/*
 * Supplies list rows for a set of related products, taking one Product per row from data by
 * position. getView reuses or inflates a product_related_cell row and asks CartController for the
 * price of one unit in the current order. It asks CatalogController for stock, then fills the
 * code, name, stock, price, discount and bonus labels from those results. retrieveImage shows the
 * noimage placeholder first, then loads the product's own image, or its group product's image when
 * the product has none and the group-photo setting is on.
 */
package net.alvedor.repcamp.ui.catalog.related.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.io.IOException
import java.net.MalformedURLException
import java.util.ArrayList

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.ImageUtils

class ProductRelatedAdapter(val context: Context,
                            val data: ArrayList<Product>, val account: Account? = null): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder
        // A recycled row already carries its holder in the tag, so only a freshly inflated row
        // needs a new holder stored there.
        if (convertView == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.product_related_cell, null)
            holder = ViewHolder(convertView)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as ViewHolder
        }

        val imageView = convertView!!.findViewById(R.id.product_image) as ImageView
        val productCode = convertView!!.findViewById(R.id.product_code) as TextView
        val productName = convertView!!.findViewById(R.id.product_name) as TextView
        val finalUnitPrice = convertView!!.findViewById(R.id.final_unit_price) as TextView
        val productBonus = convertView!!.findViewById(R.id.product_bonus) as TextView
        val unitPrice = convertView!!.findViewById(R.id.unit_price) as TextView
        val discountLbl = convertView!!.findViewById(R.id.product_discount) as TextView
        val productStock = convertView!!.findViewById(R.id.product_stock) as TextView
        // The list view passes positions below getCount, so the index stays within data.
        val product = data[position]

        // The price is asked for a quantity of 1.0, so every price label in the row shows per-unit
        // values.
        val priceObj = CartController.sharedInstance().getPriceForCurrentOrder(product, null, false,false, 1.0)

        retrieveImage(imageView, product)

        imageView.scaleType = UserSettings.imageDisplayMode().mode()

        productCode.text = product.code
        // Falls back to the untranslated name when no translation is set.
        productName.text = product.nameTranslation ?: product.name

        val stock = CatalogController.sharedInstance().getStock(product)
        productStock.text = stock.message
        // alertColor is a color resource id, and it is resolved through the context here.
        productStock.setTextColor(context.getColor(stock.alertColor))


        // The struck-through base price and the discount badge appear only when there is a
        // discount and the base price is positive. For example, a unitPrice of 0 hides both labels
        // even if hasDiscount is true.
        if (priceObj.hasDiscount() && priceObj.unitPrice > 0){
            discountLbl.text = "  ${priceObj.getDiscountDescription()}  "

            unitPrice.visibility = View.VISIBLE
            unitPrice.text = GeneralUtils.formatPrice(priceObj.unitPrice, currencySymbol = UserSettings.currencySymbol())
            unitPrice.setTextColor(ContextCompat.getColor(context, R.color.dynamicRed))
            // The strike-through flag is OR-ed into the paint flags and is not cleared on recycled
            // views, so the else branch hides the label instead.
            unitPrice.setPaintFlags(unitPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

            discountLbl.visibility = View.VISIBLE
            unitPrice.visibility = View.VISIBLE
        }
        else {
            discountLbl.visibility = View.GONE
            unitPrice.visibility = View.GONE
        }

        if (priceObj.hasBonus()){
            productBonus.text = "  ${priceObj.periodicBonusString} + ${priceObj.unitsBonusString}  "
            productBonus.visibility = View.VISIBLE
        }
        else
            productBonus.visibility = View.INVISIBLE

        finalUnitPrice.text = GeneralUtils.formatPrice(priceObj.finalUnitPrice, currencySymbol = UserSettings.currencySymbol())

        return convertView
    }

    private fun retrieveImage(imageView: ImageView, product: Product) {
        // Setting the placeholder first means a recycled row never keeps the previous product's
        // image when no new image is loaded.
        imageView.setImageResource(R.drawable.noimage)
        if (product.productImage == null) {
            // The group image is tried only when the product's code differs from its groupingCode.
            if (UserSettings.showGroupPhoto() && product.code != product.groupingCode) {
                val groupProd = CatalogController.sharedInstance().findProductByCode(product.groupingCode)
                if (groupProd != null && MediaController.sharedInstance().getProductImageURL(groupProd) != null)
                    try {
                        ImageUtils.loadImage(
                            context,
                            "${MediaController.sharedInstance().getProductImageURL(groupProd)}",
                            R.drawable.noimage,
                            imageView
                        )
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
            }
        } else
            try {
                ImageUtils.loadImage(
                    context,
                    "${MediaController.sharedInstance().getProductImageURL(product)}",
                    R.drawable.noimage,
                    imageView
                )
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
    }

    /**
     * The as? cast leaves tag null if the row has no content view or that view is not a TextView.
     */
    private class ViewHolder(row: View?) {
        var tag: TextView? = null
        init {
            tag = row?.findViewById(R.id.content) as? TextView
        }
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so the same id can refer to a different product after data
        // changes.
        return position.toLong()
    }
}
