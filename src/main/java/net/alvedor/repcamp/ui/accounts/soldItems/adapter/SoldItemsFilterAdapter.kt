package net.alvedor.repcamp.ui.accounts.soldItems.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.view.isVisible
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.DeliveryNoteFilteredObject

/**
 * Rows of the sold-items groups: column1 (product code or year) as title and column2 (product
 * name, empty for years) as subtitle.
 */
class SoldItemsFilterAdapter(
    val context: Context,
    val data: ArrayList<DeliveryNoteFilteredObject>
) : BaseAdapter() {

    private class ViewHolder(row: View?) {
        var title: TextView? = row?.findViewById(R.id.title)
        var subtitle: TextView? = row?.findViewById(R.id.subtitle)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.title_subtitle_cell, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        val item = data[position]
        holder.title?.text = item.column1
        holder.subtitle?.text = item.column2
        holder.subtitle?.isVisible = item.column2.isNotEmpty()
        return view
    }

    override fun getItem(position: Int): Any = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = data.size
}
