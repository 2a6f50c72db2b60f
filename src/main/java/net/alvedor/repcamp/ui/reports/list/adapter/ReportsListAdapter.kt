/*
 * Shows GeneralReport items as title/subtitle rows and passes tapped ones to a
 * ReportListClickListener. Each holder listens for clicks on its row and converts them to its
 * current adapter position. The adapter then looks that position up in items before calling the
 * listener.
 */
package net.alvedor.repcamp.ui.reports.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.application.reports.GeneralReport

class ReportsListAdapter(
    val context: Context,
    val items: ArrayList<GeneralReport>,
    private val listener: ReportListClickListener
) : RecyclerView.Adapter<ReportsListAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.title_subtitle_cell, parent, false)
        // Two holders are built here, and the returned one is created last, so its click listener
        // is the one left on the view.
        view.tag = MyViewHolder(view)
        return MyViewHolder(view)
    }

    // binds the data to the TextViews in each row
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val report = items[position]
        viewHolder.titleTV?.text = report.title
        viewHolder.subtitleTV?.text = report.subtitle
    }

    override fun getItemCount() = items.size

    // provides the cell layout and handles clicks
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var titleTV: TextView? = view.findViewById(R.id.title)
        var subtitleTV: TextView? = view.findViewById(R.id.subtitle)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val position = bindingAdapterPosition
            // The position is NO_POSITION while the row is detached or awaiting layout, and
            // skipping it avoids indexing items with -1.
            if (position != RecyclerView.NO_POSITION) onItemClick(position)
        }
    }

    // forwards the clicked report to the listener
    fun onItemClick(position: Int) {
        listener.onItemClick(items[position])
    }
}
