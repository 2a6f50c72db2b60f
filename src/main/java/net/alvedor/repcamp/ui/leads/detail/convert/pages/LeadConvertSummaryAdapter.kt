/*
 * Supplies the rows of an AdapterView from items, one row per entry, with getItemId equal to the
 * position. getView reuses a recycled row when the widget passes one, keeping its looked-up views
 * in a ViewHolder stored in the row's tag.
 */
package net.alvedor.repcamp.ui.leads.detail.convert.pages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.setTint

/**
 * Lists the lines of the lead conversion summary. A line with showUserImage (a rep assignation)
 * shows the user icon; every other line shows a check mark.
 */
class LeadConvertSummaryAdapter(val context: Context, val items: ArrayList<LeadConvertSummaryObj>) : BaseAdapter() {
    override fun getView(pos: Int, view: View?, parentViewGroup: ViewGroup): View {
        val viewHolder: ViewHolder
        val convertView: View

        // A new row is inflated only when nothing is recycled; the holder in its tag saves the
        // findViewById lookups on later reuse.
        if (view == null) {
            val layoutInflater = (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.lead_convert_summary_cell, parentViewGroup, false)
            viewHolder = ViewHolder(convertView)
            convertView.tag = viewHolder
        } else {
            convertView = view
            viewHolder = convertView.tag as ViewHolder
        }

        val item = items[pos]
        viewHolder.title?.text = item.text
        // Image and tint are set on every call, since a recycled row still shows the previous
        // item's icon.
        viewHolder.icon?.setImageResource(if (item.showUserImage) R.drawable.user_icon else R.drawable.checkmark_icon)
        viewHolder.icon?.setTint(R.color.fontColor)
        return convertView
    }

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size

    private class ViewHolder(view: View?) {
        var icon: ImageView? = view?.findViewById(R.id.icon)
        var title: TextView? = view?.findViewById(R.id.title)
    }
}
