/*
 * Shows WorkOrderMaterial entries as work_order_product_cell rows in a list view, reusing inflated
 * views through a ViewHolder kept in each row's tag. getView sends card taps and long presses to
 * the optional listener with the row's position, then fills in code, name, a type label and the
 * quantity.
 */
package net.alvedor.repcamp.ui.workOrder.pager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.WorkOrderMaterial
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class WorkOrderProductAdapter (val context: Context, val material: ArrayList<WorkOrderMaterial>, val listener: OnItemClickEvents?) : BaseAdapter() {

    /**
     * Every field is set again on each call so a recycled row shows none of its previous entry's
     * text.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View  // recycled views
        val holder: ViewHolder

        if (convertView == null) {
            val vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view = vi.inflate(R.layout.work_order_product_cell, null)

            holder = ViewHolder(view)

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Listeners are replaced per bind so the position matches the current entry; returning
        // true consumes the long press so no click follows.
        holder.cardView?.let { cardView ->
            cardView.setOnClickListener { listener?.onItemClickListener(cardView, position) }
            cardView.setOnLongClickListener { listener?.onItemLongClickListener(cardView, position); true }
        }

        with (material[position]) {
            holder.code?.text = this.code
            holder.name?.text = this.name
            // The branches are checked in order, so a billable material that is also a loan shows
            // only the billable label. When no flag matches, the label is set to an empty string.
            holder.type?.text = when { this.isBillable() -> context.getString(R.string.Is_billable).uppercase()
                                       this.isLoan == 1 -> context.getString(R.string.Is_loan).uppercase()
                                 this.isFromCustomer == 1 -> context.getString(R.string.belongs_to_customer).uppercase()
                                                     else -> ""
            }

            holder.quantity?.text = this.quantity.toString()
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return material[position]
    }

    override fun getCount(): Int {
        return material.size
    }

    /**
     * Ids are list positions and shift when material changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up each child once per inflated row; lookups that find nothing leave the field null,
     * and getView's ?. calls skip it.
     */
    private class ViewHolder(row: View?) {

        var cardView: MaterialCardView? = null
        var code: TextView? = null
        var name: TextView? = null
        var type: TextView? = null
        var quantity: TextView? = null

        init {
            this.cardView = row?.findViewById<MaterialCardView>(R.id.card_view)
            this.code = row?.findViewById<TextView>(R.id.code)
            this.name = row?.findViewById<TextView>(R.id.name)
            this.type = row?.findViewById<TextView>(R.id.type)
            this.quantity = row?.findViewById<TextView>(R.id.quantity)
        }
    }
}
