/*
 * Turns a list of TaskFilter entries into rows for a ListView, inflating task_filter_cell only
 * when no recycled view is offered and caching its child lookups in a ViewHolder kept in the
 * view's tag. Separator entries show just the separator view, and every other type shows title and
 * icon. Since a recycled row may have held either kind, both branches set all three visibilities.
 */
package net.alvedor.repcamp.ui.tasks.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterType

class TaskFilterAdapter(val context: Context, val items: ArrayList<TaskFilter>)
    : BaseAdapter() {
    private class ViewHolder(view: View?) {
        var icon: ImageView? = null
        var title: TextView? = null
        var separator: View? = null
        /**
         * Lookups run once per inflated row; each field stays null if the id is absent from the
         * layout.
         */
        init {
            icon = view?.findViewById<ImageView>(R.id.icon)
            title = view?.findViewById<TextView>(R.id.title)
            separator = view?.findViewById<View>(R.id.separator)
        }
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View
        // A non-null convertView was inflated here earlier, so its tag is assumed to hold a
        // ViewHolder.
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater
            view = layoutInflater.inflate(R.layout.task_filter_cell, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        val filter = items.get(position)
        when (filter.type) {
            TaskFilterType.separator -> {
                viewHolder.title?.visibility = View.GONE
                viewHolder.icon?.visibility = View.GONE
                // Recycled views may come from a non-separator row
                viewHolder.separator?.visibility = View.VISIBLE
            }
            else -> {
                // Recycled views may come from a separator row
                viewHolder.title?.visibility = View.VISIBLE
                viewHolder.icon?.visibility = View.VISIBLE
                viewHolder.title?.text = filter.title
                // A null icon clears the image so a recycled row does not keep the previous
                // entry's icon.
                if (filter.icon != null)
                    filter.icon?.let { viewHolder.icon?.setImageResource(it) }
                else
                    viewHolder.icon?.setImageDrawable(null)
                viewHolder.separator?.visibility = View.GONE
            }
        }
        return view
    }
    override fun getItem(position: Int): Any {
        return items.get(position)
    }
    override fun getCount(): Int {
        return items.count()
    }
    override fun getItemId(position: Int): Long {
        // Row ids equal positions, so the third row has id 2.
        return position.toLong()
    }
}
