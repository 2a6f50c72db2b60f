/*
 * Backs a list or spinner with the given FormRowValueObject entries and shows each entry's
 * displayText in a textview_with_separator_cell row. getView inflates a row only when no recycled
 * view is passed in, and caches its child views in a ViewHolder kept in the view's tag.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowCustomSelectorType

class FormGenericHelperAdapter(val context: Context, val type: FormRowCustomSelectorType?, val data: List<FormRowValueObject>): BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View
        val holder: ViewHolder

        // A recycled row is reused as is, so it must carry a ViewHolder tag or the cast below
        // throws.
        if (convertView == null) {

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view = inflater.inflate(R.layout.textview_with_separator_cell, null)

            holder = ViewHolder(view)
            view.tag = holder

        } else {
            view = convertView
            holder = convertView.getTag() as ViewHolder
        }

        val content = data[position]

        holder.name?.text = content.displayText


        return view
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so an item's id shifts if the data changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Looks up the title and check views once per inflated row, so reused rows skip findViewById.
     */
    private class ViewHolder(row: View?) {
        var name: TextView? = null
        var checkIcon: ImageView? = null

        init {
            name = row?.findViewById(R.id.title) as TextView?
            checkIcon = row?.findViewById(R.id.check) as ImageView?
        }
    }
}
