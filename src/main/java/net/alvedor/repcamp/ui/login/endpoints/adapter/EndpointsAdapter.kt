/*
 * Shows each Endpoint's name and web address in end_point_cell rows. It uses the same holder
 * pattern as the other adapters: a new row gets a ViewHolder stored in its tag, and a recycled row
 * reuses that holder. Count, item and id all come straight from the endpoints list by position.
 */
package net.alvedor.repcamp.ui.login.endpoints.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.supervis.Endpoint

class EndpointsAdapter (val context: Context, val endpoints: ArrayList<Endpoint>): BaseAdapter() {

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView: View? = v

        val holder: ViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.end_point_cell, null)
            holder = ViewHolder(convertView)

            convertView?.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.name?.text = endpoints[position].name
        holder.webLink?.text = endpoints[position].web

        // By this point convertView was either passed in or just inflated, so the `!!` assertion
        // holds.
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return endpoints[position]
    }

    /**
     * The position is used as the id, so ids are not stable across changes to the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return endpoints.size
    }

    /**
     * Each field is null if its id is missing from the row. Binding then skips that field instead
     * of throwing.
     */
    private class ViewHolder(row: View?)  {
        var name: TextView? = row?.findViewById(R.id.name) as TextView?
        var webLink: TextView? = row?.findViewById(R.id.web_link) as TextView?
    }
}
