/*
 * Binds a list of PriceListLine items to rows inflated from volume_discount_cell, for a list
 * widget that asks for one view per position. Inflated rows are reused: getView stores a
 * ViewHolder in each new row's tag and reads it back when given a recycled row. Each row shows the
 * code and description joined by " - ", a formatted price and three discount percentages, with " -
 * " for a missing or non-positive value.
 */
package net.alvedor.repcamp.ui.cart.modifyPriceList.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

class CartLinePriceListAdapter(val context: Context, val data: List<PriceListLine>) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolder

        if (view == null) {
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            // With a null parent the row is inflated without layout parameters from the list.
            view = inflater.inflate(R.layout.volume_discount_cell, null)
            holder = ViewHolder(view)
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            view.tag = holder
        } else
            holder = view.tag as ViewHolder
        val priceListLine = data[position]
        holder.priceList?.text = separateTextBy(priceListLine.priceListCode, priceListLine.priceListDesc, " - ")
        // Both a null price and a price of 0.0 or less show " - "; only a positive price is
        // formatted with the user's currency symbol.
        holder.price?.text =
            if (priceListLine.price != null) if (priceListLine.price!! > 0.0) GeneralUtils.formatPrice(
                priceListLine.price!!,
                currencySymbol = UserSettings.currencySymbol()
            ) else " - " else " - "
        // A discount of 5.0 shows "5.0%", and 0.0 shows " - ".
        holder.disc1?.text = if (priceListLine.disc1 > 0.0) "${priceListLine.disc1}%" else " - "
        holder.disc2?.text = if (priceListLine.disc2 > 0.0) "${priceListLine.disc2}%" else " - "
        holder.disc3?.text = if (priceListLine.disc3 > 0.0) "${priceListLine.disc3}%" else " - "
        return view!!
    }

    private class ViewHolder internal constructor(row: View?) {
        /**
         * The row's units view holds the price list text; any view not found leaves its field
         * null, and getView then skips that assignment.
         */
        var priceList: TextView? = row?.findViewById(R.id.units) as TextView?
        var price: TextView? = row?.findViewById(R.id.price) as TextView?
        var disc1: TextView? = row?.findViewById(R.id.disc1) as TextView?
        var disc2: TextView? = row?.findViewById(R.id.disc2) as TextView?
        var disc3: TextView? = row?.findViewById(R.id.disc3) as TextView?
    }
}
