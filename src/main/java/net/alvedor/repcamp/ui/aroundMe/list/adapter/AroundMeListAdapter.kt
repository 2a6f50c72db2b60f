/*
 * Supplies rows for an Android list widget from a list of AroundMeItem, choosing for each item
 * between a title row and an entity row. Each getView call inflates a new view. Title rows are
 * filled by configTitle through a ViewHolder. Other rows are filled by the
 * MainEntityConfigFunctions routine that matches item.entity, and taps on them go to
 * onClickListener.
 */
package net.alvedor.repcamp.ui.aroundMe.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityConfigFunctions
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class AroundMeListAdapter(val context: Context, val data: ArrayList<AroundMeItem>, val onClickListener: OnItemClickEvents?): BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * The id is the position itself, so a row's id changes whenever items are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = data[position]
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView: View

        // Title rows get no click listener, so only entity rows report taps.
        if (item.isTitle) {
            //Inflate Title View
            rowView = inflater.inflate(R.layout.around_me_title_cell, parent, false)
            val viewHolder = ViewHolder(rowView)
            rowView.tag = viewHolder
            configTitle(item, viewHolder)
        } else {
            rowView = inflater.inflate(R.layout.main_entity_cell, parent, false)
            //inflate entity cell
            // The cards' own callbacks stay no-ops; a tap on the row goes to onClickListener.
            rowView.setOnClickListener { onClickListener?.onItemClickListener(it, position) }
            // An entity value outside these five, or a matching payload that is null, leaves the
            // row as the bare inflated layout with no data bound.
            when(item.entity) {
                Entity.lead -> {
                    item.lead?.let { MainEntityConfigFunctions.configLead(it, rowView, context, false) { } }
                }
                Entity.opportunity -> {
                    item.opportunity?.let { MainEntityConfigFunctions.configOpportunityItem(it, rowView, context, false) { } }
                }
                Entity.caseEntity -> {
                    item.case?.let { MainEntityConfigFunctions.configCaseItem(it, rowView, context, false) { } }
                }
                Entity.account -> {
                    item.account?.let { MainEntityConfigFunctions.configAccountItem(it, "", rowView, context, false) { } }
                }
                Entity.contact -> {
                    item.contact?.let { MainEntityConfigFunctions.configContactListItem(it, rowView, context, false) { } }
                }
                else -> {}
            }
        }

        return rowView
    }

    /**
     * Each field is null when row is null or the layout lacks that id, and configTitle relies on
     * this to skip absent views.
     */
    class ViewHolder(row: View?) {
        var icon: ImageView? = row?.findViewById(R.id.icon)
        var title: TextView? = row?.findViewById(R.id.title)
        var auxView: FrameLayout? = row?.findViewById(R.id.aux_color_view)
    }

    /**
     * iconImage and pinColor are used as resource ids and must resolve in context, except an
     * iconImage of 0, which shows no icon; views missing from the layout are skipped.
     */
    private fun configTitle(item: AroundMeItem, viewHolder: ViewHolder) {
        viewHolder.icon?.let {
            // For example, an iconImage of 0 yields null here and clears any drawable, while a
            // nonzero id is loaded through ContextCompat.
            it.setImageDrawable(item.getIconImage().takeIf { id -> id != 0 }?.let { id -> ContextCompat.getDrawable(context, id) })
        }
        viewHolder.title?.let { it.text = item.title }
        viewHolder.auxView?.setBackgroundColor(ContextCompat.getColor(context, item.getPinColor()))
    }
}
