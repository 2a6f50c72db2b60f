/*
 * Shows each WorkOrderTypeListObject as one checkbox row in a list. Ticking a box writes the new
 * state straight into the shared types list, so a caller holding the same list can read the
 * selection back without asking the adapter. Rows are reused through a ViewHolder stored in the
 * view tag.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.google.android.material.checkbox.MaterialCheckBox
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class WorkOrderSendTypeAdapter(val context: Context, val types: ArrayList<WorkOrderTypeListObject> ) : BaseAdapter() {

    /**
     * Caches the checkbox lookup so a reused row does not call findViewById again.
     */
    private class ViewHolder(row: View?) {
        var checkBox: MaterialCheckBox? = null

        init {
            this.checkBox = row?.findViewById(R.id.checkbox)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        // A new row is inflated only when there is no row to reuse. Its holder is kept in the tag
        // so the else branch can find it again.
        if (convertView == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.workorder_type_cell, null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        // Vars
        val typeObject: WorkOrderTypeListObject = this.types[position]

        // Set ViewHolder
        // Detach the listener of a recycled row so it does not update its previous position
        viewHolder.checkBox?.setOnCheckedChangeListener(null)
        viewHolder.checkBox?.isChecked = typeObject.isSelected
        // The label is looked up as a string resource named by the description. If no such
        // resource exists, the raw description text is shown instead.
        viewHolder.checkBox?.text = context.resources.stringFromResourcesByName(typeObject.aux.description) ?: typeObject.aux.description

        // The listener closes over this row's position and changes the list entry in place. A row
        // reused later for another position gets a new listener after the old one is removed
        // above.
        viewHolder.checkBox?.setOnCheckedChangeListener { _, isChecked ->
            // Set work order type list object
            this.types[position].isSelected = isChecked
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return this.types[position]
    }

    /**
     * Item ids are the positions, so they are stable only while the list is not reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return this.types.size
    }
}
