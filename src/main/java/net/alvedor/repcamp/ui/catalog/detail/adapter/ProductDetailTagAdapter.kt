/*
 * Feeds a list of ProductTag values to an AdapterView, with one row per tag that shows its label
 * tinted by its color. getView reuses a recycled row through the ViewHolder cached in the row's
 * tag, and the other overrides index the same list.
 */
package net.alvedor.repcamp.ui.catalog.detail.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import net.alvedor.repcamp.R

class ProductDetailTagAdapter
constructor(val context: Context,
        val tags: ArrayList<ProductTag>
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // view lookup cache stored in tag
        val view: View
        val holder: ViewHolder
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is cached.
        if (convertView == null) {
            // Inflate the layout
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Because the root is null, the layout's own root layout params are not resolved
            // against the parent.
            view = inflater.inflate(R.layout.product_detail_tag_item, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val tag = tags[position]

        holder.tag?.text = tag.label
        // backgroundColor is resolved as a color resource id through getColor and becomes a
        // single-state tint.
        holder.tag?.backgroundTintList = ColorStateList.valueOf(context?.getColor(tag.backgroundColor)!!)



        return view
    }

    override fun getItem(position: Int): Any {
        return tags[position]
    }

    override fun getCount(): Int {
        return tags.size
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids change whenever the list changes.
        return position.toLong()
    }

    private class ViewHolder(row: View?) {

        var tag: TextView? = null

        init {
            // If the row lacks R.id.content, tag stays null and the ?. calls in getView skip the
            // update.
            tag = row?.findViewById<View>(R.id.content) as TextView?
        }
    }

}
