/*
 * Shows report pages as rows with a title and a subtitle. It passes the page of a tapped row to
 * the listener given at construction. Binding and clicks both look pages up in the same items list
 * by position, so the list and the adapter must stay in step.
 */
package net.alvedor.repcamp.ui.accounts.reports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.ReportPage

class AccountReportListAdapter(
    val context: Context,
    val items: ArrayList<ReportPage>,
    private val listener: AccountReportListClickListener,
) : RecyclerView.Adapter<AccountReportListAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.title_subtitle_cell, parent, false).apply {
            tag = MyViewHolder(this)
        }

        return MyViewHolder(view)
    }

    /**
     * The row's title comes from the page title and its subtitle from the page description. The
     * safe calls leave a text unset if its view lookup found nothing.
     */
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val reportPage = items[position]
        viewHolder.titleTV?.text = reportPage.title
        viewHolder.subtitleTV?.text = reportPage.description
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var titleTV = itemView.findViewById<TextView>(R.id.title)
        var subtitleTV = itemView.findViewById<TextView>(R.id.subtitle)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * bindingAdapterPosition is NO_POSITION while a row is being removed or is not yet laid
         * out. Such taps are dropped so the list is never indexed with -1.
         */
        override fun onClick(view: View) {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClick(position)
        }
    }

    /**
     * The position must lie within items, because the page is read from items again at click time.
     */
    fun onItemClick(position: Int) {
        listener.onItemClick(items[position])
    }
}
