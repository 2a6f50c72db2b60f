/*
 * Supplies the rows for the dialog's option list. getView inflates a cell only when the ListView
 * has no view to recycle. It caches that cell's icon and title lookups in a ViewHolder kept in the
 * view's tag. It rebinds the item for the position on every call.
 */
package net.alvedor.repcamp.ui.customViews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.setTint

class CustomAlertListAdapter (val context: Context, val items: ArrayList<CustomAlertDialogItem>) : BaseAdapter() {
    override fun getView(pos: Int, view: View?, parentViewGroup: ViewGroup): View {
        val viewHolder: ViewHolder
        var convertView: View?

        if (view == null) {
            val layoutInflater = (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.custom_alert_dialog_list_cell, parentViewGroup, false)
            viewHolder = ViewHolder(convertView)
            convertView.tag = viewHolder
        } else {
            convertView = view
            viewHolder = convertView.tag as ViewHolder
        }

        val item = items.get(pos)
        viewHolder.title?.setText(item.title)
        // The text colour is a resource id resolved through context.getColor. iconColor goes to
        // setTint unchanged.
        viewHolder.title?.setTextColor(context.getColor(item.textColor))
        viewHolder.icon?.setImageResource(item.icon)
        viewHolder.icon?.setTint(item.iconColor)
        return convertView
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    /**
     * The id is simply the position, so the third row has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Both lookups are nullable, so a cell missing either id is skipped by the safe calls in
     * getView rather than crashing.
     */
    private class ViewHolder(view: View?) {
        var icon: ImageView? = view?.findViewById(R.id.icon)
        var title: TextView? = view?.findViewById(R.id.title)
    }
}
