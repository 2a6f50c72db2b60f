/*
 * Shows lines of interest in a list view, choosing a lead cell layout or the general lines cell
 * layout from the entity type fixed at construction. getView inflates a cell only when no recycled
 * view is given, and keeps a ViewHolder in the row's tag so later binds reuse its looked-up views.
 * Taps on a cell's card go to the optional listener with that row's position. Only opportunity
 * rows get quantity, price and likelihood, formatted with the user's settings.
 */
package net.alvedor.repcamp.ui.linesOfInterest.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LineOfInterest
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils

class LinesOfInterestAdapter : BaseAdapter {

    val lines: ArrayList<LineOfInterest>

    val context: Context

    val type: Entity

    val onClickListener: OnItemClickEvents?

    constructor(context: Context, lines: ArrayList<LineOfInterest>, type: Entity, onClickListener: OnItemClickEvents?) {
        this.context = context
        this.lines = lines
        this.type = type
        this.onClickListener = onClickListener
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val holder: ViewHolder
        val row: View
        if (view == null) {
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (type == Entity.lead) {
                row = inflater.inflate(R.layout.lead_line_of_interest_cell, null)
            } else {
                row = inflater.inflate(R.layout.line_of_interest_cell, null)
            }
            holder = ViewHolder(row, type)
            // The holder rides on the row's tag, so the cast on the recycle path assumes every
            // recycled view was built by this adapter with the same type.
            row.tag = holder
        } else {
            holder = view.tag as ViewHolder
            row = view
        }
        val line = this.lines[i]

        // The listener is set again on every bind so a recycled card reports its current position
        // i, not the position it was first built for.
        holder.cardView?.setOnClickListener {
            holder.cardView?.let {
                onClickListener?.onItemClickListener(it, i)
            }
        }

        holder.name?.text = line.name
        if (type == Entity.opportunity) {
            holder.quantity?.text = GeneralUtils.formatQuantity(line.estimatedQuantityValue)
            // The quantity text is still set when the setting hides the view.
            holder.quantity?.visibility = if (UserSettings.linesOfInterestQuantity.invoke()) View.VISIBLE else View.GONE
            holder.amount?.text = GeneralUtils.formatPrice(line.estimatedCloseValue, currencySymbol = UserSettings.currencySymbol.invoke())
            // toInt drops any fraction, so a likelihood of 72.9 shows as "72%".
            holder.percent?.text = "${line.likelihood.toInt()}%"
        }

        return row
    }

    override fun getItem(i: Int): Any {
        return this.lines[i]
    }

    override fun getItemId(i: Int): Long {
        // The id is just the position, so it changes when items move.
        return i.toLong()
    }

    override fun getCount(): Int {
        return lines.size
    }

    /**
     * Lead rows look up only the card and title, so quantity, amount and percent stay null there
     * and the ?. calls in getView skip them.
     */
    class ViewHolder(row: View?, type: Entity) {
        var cardView: MaterialCardView?

        var name: TextView?
        var quantity: TextView? = null
        var amount: TextView? = null
        var percent: TextView? = null

        init {
            this.cardView = row?.findViewById(R.id.card_view)
            if (type == Entity.lead) {
                this.name = row?.findViewById(R.id.title)
            } else {
                this.name = row?.findViewById(R.id.lines_description)
                this.quantity = row?.findViewById(R.id.lines_quantity)
                this.amount = row?.findViewById(R.id.lines_amount)
                this.percent = row?.findViewById(R.id.lines_percentage)
            }
        }
    }

}
