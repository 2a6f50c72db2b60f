/*
 * Renders each FormSection in data as one list item: a title, a nested single-column list of its
 * visible rows driven by a new FormRowsAdapter, an optional footer and an optional right-bottom
 * button. The adapter registers itself as the rows adapter's listener. Row clicks, value changes
 * and multi-row removals therefore come back here. Each is given the index of the section that
 * holds the row and passed on to the OnValueChangeListener. Button clicks are forwarded with the
 * section and its adapter position.
 */
package net.alvedor.repcamp.ui.formBuilder.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowsAdapter
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class FormAdapter(val context: Context, val data: ArrayList<FormSection>, val listener: OnValueChangeListener?): RecyclerView.Adapter<FormAdapter.MyViewHolder>(),
    FormRowsAdapter.OnItemClickListeners {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Set on every bind to that section's nested list, so it holds the grid of the most recently
     * bound item, or null when the layout has no R.id.list view.
     */
    var recyclerView: RecyclerView? = null

    class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var sectionTitleTV: TextView? = view.findViewById(R.id.title)
        var recyclerViewGrid: RecyclerView? = view.findViewById(R.id.list)
        var footerInfoTV: TextView? = view.findViewById(R.id.footer_info)
        var rightBottomButtonTV: TextView? = view.findViewById(R.id.right_bottom_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.form_builder_section, parent, false)
        view.tag = MyViewHolder(view)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: MyViewHolder,
        position: Int
    ) {
        val section = data[position]
        val sectionRows = data[position].rows
        // Keeps only rows whose isHidden equals false, leaving section.rows unchanged. The rows
        // adapter is given this copy, so hidden rows never reach it.
        val filteredSectionRows = ArrayList(sectionRows.filter { r -> r.isHidden == false })
        // A new rows adapter is built on every bind and stored on the section, replacing the
        // earlier one.
        section.adapter = FormRowsAdapter(context, filteredSectionRows, this)

        viewHolder.sectionTitleTV?.text = data[position].title
        viewHolder.sectionTitleTV?.visibility = if (data[position].hideTitle) View.GONE else View.VISIBLE

        viewHolder.recyclerViewGrid.let {
            recyclerView = it
            it?.apply {
                // A span count of 1 lays the rows out in a single column.
                layoutManager = GridLayoutManager(context, 1)
                adapter = data[position].adapter
                setHasFixedSize(false)
            }
        }

        if (data[position].footerInfo.isNotEmpty()) {
            viewHolder.footerInfoTV?.text = data[position].footerInfo
            viewHolder.footerInfoTV?.visibility = View.VISIBLE
        } else {
            viewHolder.footerInfoTV?.visibility = View.GONE
        }

        if (data[position].footerInfo.isNotEmpty()) {
            viewHolder.footerInfoTV?.text = data[position].footerInfo
            viewHolder.footerInfoTV?.visibility = View.VISIBLE
        } else {
            viewHolder.footerInfoTV?.visibility = View.GONE
        }

        //        ======================================== RightBottomButton ==========================================
        if (!data[position].rightBottomButtonIsHidden) {
            // The click reports the section and position as they were at this bind.
            viewHolder.rightBottomButtonTV?.setOnClickListenerWithDebounce {
                listener?.onRightBottomButtonClickListener(
                    data[position],
                    position
                )
            }

            viewHolder.rightBottomButtonTV?.text = data[position].rightBottomButtonText
            viewHolder.rightBottomButtonTV?.visibility = View.VISIBLE
        } else {
            viewHolder.rightBottomButtonTV?.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onItemClick(row: FormRow, rowPosition: Int) {
        // The section index is that of the first section holding a row with the same tag, or -1 if
        // no section does. Rows that share a tag across sections resolve to the earliest of them.
        listener?.onClickListener(row, rowPosition, data.indexOfFirst { r -> r.rows.any { it.tag ==  row.tag} })
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int) {
        listener?.onValueChange(row, newValue, rowPosition,  data.indexOfFirst { r -> r.rows.any { it.tag ==  row.tag} })
    }

    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int) {
        listener?.onRemoveMultiRowClick(row, rowPosition,  data.indexOfFirst { r -> r.rows.any { it.tag ==  row.tag} })
    }
}
