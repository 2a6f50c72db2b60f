/*
 * Shows each MenuQuickItem as a card with its title and icon, and passes a tapped card and its
 * position to an optional listener. getView inflates a cell only when no recycled view is given.
 * It keeps the cell's looked-up views in a ViewHolder stored in the view's tag, so recycled cells
 * skip findViewById.
 */
package net.alvedor.repcamp.ui.quickActions.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.menu.MenuQuickItem
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class QuickActionsAdapter(
    val context: Context,
    val items: ArrayList<MenuQuickItem>,
    val onClickListener: OnItemClickEvents?,
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val item = items[position]
        var finalConvertView = convertView

        var holder: ViewHolder
        if (finalConvertView == null) {
            val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.quick_action_cell, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
            finalConvertView = view
        } else {
            // A recycled view is assumed to carry the ViewHolder set in its tag when this adapter
            // inflated it.
            holder = finalConvertView.tag as ViewHolder
        }
        // The listener is set again on every bind, so a recycled card reports its current position
        // rather than an earlier one.
        holder.cardView?.setOnClickListener {
            // Re-read the card view at click time; skip if it is gone
            holder.cardView?.let { cardView ->
                onClickListener?.onItemClickListener(cardView, position)
            }
        }
        holder.title?.text = item.title
        holder.image?.setImageResource(item.icon)
        return finalConvertView
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids equal positions, so they change whenever items is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The fields are nullable because view may be null or lack an id, and binding then skips that
     * part.
     */
    private class ViewHolder(view: View?) {
        var cardView: MaterialCardView? = view?.findViewById(R.id.card_view)
        var image: ImageView? = view?.findViewById(R.id.image)
        var title: TextView? = view?.findViewById(R.id.title)
    }
}
