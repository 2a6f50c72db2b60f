/*
 * Supplies the rows for a list of addresses shown as cards. The list widget asks for the count,
 * item and id, then calls getView for each visible position. getView inflates a new row or reuses
 * an old one, keeps the row's child views in a ViewHolder stored on the row's tag, and fills them
 * from the Address at that position. A click on a card goes to the optional listener with that
 * row's position.
 */
package net.alvedor.repcamp.ui.cart.address.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class CartAddressAdapter(
    val context: Context,
    val addresses: ArrayList<Address>,
    val listener: OnItemClickEvents?
) : BaseAdapter() {
    override fun getCount(): Int {
        return addresses.size
    }

    override fun getItem(position: Int): Any {
        return addresses[position]
    }

    /**
     * The id is the position itself, so an id stays with a slot in the list and not with the
     * address in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
                it.inflate(R.layout.select_address_cell, null)
            }
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // A reused row already carries the holder stored when it was inflated, so the
            // findViewById lookups run once per row.
            holder = convertView.tag as ViewHolder
        }
        // The listener is set again on every bind so that a reused row reports its current
        // position.
        holder.cardView?.setOnClickListener { listener?.onItemClickListener(it, position) }
        val address = addresses[position]
        // Position 0 always shows the main-address string, even when that address has its own
        // description.
        holder.title?.text = if(position == 0) context.getString(R.string.Main_Address) else address.addressDescription
        holder.addressTV?.text = address.firstLine
        holder.cityTV?.text = address.secondLine
        holder.countryTV?.text = address.thirdLine
        if(address.getTypes().isNotEmpty()){
            holder.usagesTV?.text = address.getTypes()
            holder.usagesTV?.visibility = View.VISIBLE
        } else {
            // The usages line is hidden when there are no types, so text left from an earlier
            // binding of a reused row is not shown.
            holder.usagesTV?.visibility = View.GONE
        }
        return view
    }

    /**
     * Each lookup is null-safe, so a missing view leaves its field null and updates to it are
     * skipped.
     */
    private class ViewHolder(row: View?) {
        var cardView: MaterialCardView? = null
        var title: TextView? = null
        var addressTV: TextView? = null
        var cityTV: TextView? = null
        var countryTV: TextView? = null
        var usagesTV: TextView? = null

        init {
            cardView = row?.findViewById(R.id.card_view) as MaterialCardView?
            title = row?.findViewById(R.id.address_title) as TextView?
            addressTV = row?.findViewById(R.id.address_name) as TextView?
            cityTV = row?.findViewById(R.id.address_city) as TextView?
            countryTV = row?.findViewById(R.id.address_country) as TextView?
            usagesTV = row?.findViewById(R.id.address_usages) as TextView?
        }
    }
}
