/*
 * Shows a product's volume discount tiers as list rows, one row per PriceRank in the given order.
 * Each row gives the quantity, the price with the user's currency symbol, and three discount
 * percentages. Rows handed back for reuse keep a ViewHolder in their tag, so the child views are
 * looked up only once per row.
 */
package net.alvedor.repcamp.ui.catalog.discounts.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.PriceRank
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

class ProductVolumeDiscAdapter(
    val context: Context,
    val priceRanks: List<PriceRank>
) : BaseAdapter() {


    @SuppressLint("ViewHolder", "InflateParams", "SetTextI18n")
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View? {
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // ViewHolder is stored in the tag; a reused row takes its holder back from that tag.
        var view = convertView
        val viewHolder: ViewHolder

        if (view == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view = inflater.inflate(R.layout.volume_discount_cell, null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else viewHolder = view.tag as ViewHolder

        val cell: PriceRank = priceRanks[position]

        viewHolder.unit?.text = GeneralUtils.formatQuantity(cell.quantity)
        viewHolder.price?.text = when {
            // A null or 0.0 price leaves the cell blank; a price of 12.5 is formatted with the
            // currency symbol from UserSettings.
            cell.price != null && cell.price != 0.0 -> GeneralUtils.formatPrice(
                cell.price!!,
                currencySymbol = UserSettings.currencySymbol()
            )
            else -> ""
        }
        // Each discount appears as its string form followed by a percent sign, with no formatting.
        viewHolder.disc1?.text = "${cell.discount1}%"
        viewHolder.disc2?.text = "${cell.discount2}%"
        viewHolder.disc3?.text = "${cell.discount3}%"
        return view!!
    }

    override fun getItem(position: Int): Any {
        return priceRanks[position]
    }

    override fun getCount(): Int {
        return priceRanks.size
    }

    /**
     * The id is just the row position, so ids change if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * If a layout id is missing, its field stays null and the safe calls in getView skip that
     * cell.
     */
    private class ViewHolder(row: View?) {
        var unit: TextView? = null
        var price: TextView? = null
        var disc1: TextView? = null
        var disc2: TextView? = null
        var disc3: TextView? = null

        init {
            unit = row?.findViewById(R.id.units)
            price = row?.findViewById(R.id.price)
            disc1 = row?.findViewById(R.id.disc1)
            disc2 = row?.findViewById(R.id.disc2)
            disc3 = row?.findViewById(R.id.disc3)
        }
    }
}
