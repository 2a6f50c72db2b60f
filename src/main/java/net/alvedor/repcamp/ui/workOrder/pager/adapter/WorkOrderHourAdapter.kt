/*
 * Shows WorkOrderHour entries as work_order_hour_cell rows in a list view. getView reuses a row's
 * inflated views through a ViewHolder kept in the row's tag. It then sends card taps and long
 * presses to the optional listener with the row's position and fills in each field. The date and
 * time text follows UserSettings.useAlternativeBulletinHourForm, which is read again on every
 * bind. In that form the row shows the start date plus a catalog product name looked up in the
 * current bulletin language; otherwise it shows a start–end range.
 */
package net.alvedor.repcamp.ui.workOrder.pager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.isSameDayAsDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.separateTextBy

class WorkOrderHourAdapter (val context: Context, val hours: ArrayList<WorkOrderHour>, val listener: OnItemClickEvents?) : BaseAdapter() {

    /**
     * Every field, including visibility, is set on each call because a recycled row still shows
     * the previous entry's values.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View  // recycled views
        val holder: ViewHolder

        if (convertView == null) {
            val vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view = vi.inflate(R.layout.work_order_hour_cell, null)

            holder = ViewHolder(view)

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Listeners are replaced on each bind so the captured position matches the entry now
        // shown. The long press returns true, which consumes the event so no click fires after it.
        holder.cardView?.let { cardView ->
            cardView.setOnClickListener { listener?.onItemClickListener(cardView, position) }
            cardView.setOnLongClickListener { listener?.onItemLongClickListener(cardView, position); true }
        }

        with (hours[position]) {
            holder.userName?.text = this.repInfo?.getName()
            // Only an isInvoice of exactly 1 shows the billable icon; 0 or any other value hides
            // it.
            holder.billableIcon?.visibility = if (this.isInvoice != 1) GONE else VISIBLE
            // An empty description hides the view instead of leaving it blank, so the row takes no
            // space for it.
            if (this.description.isNotEmpty()) {
                holder.description?.text = this.description
                holder.description?.visibility = VISIBLE
            } else {
                holder.description?.visibility = GONE
            }

            if (UserSettings.useAlternativeBulletinHourForm.invoke()) {
                holder.date?.text = startDate.dateToString("d/MM/yy", TimeZoneType.local)
                // product stays null when productGUID is null or the catalog finds no match, and
                // then productText is empty and only the parenthesised timeSpent shows.
                val product: Product? = productGUID?.let { CatalogController.sharedInstance().findProductByGUID(it, WorkOrderController.sharedInstance().getCurrentBulletinLanguage()) }
                // nameTranslation is preferred over name, and the trailing space separates it from
                // the parenthesis, e.g. a product named Pump gives "Pump (" followed by timeSpent
                // and ")".
                val productText: String = if (product != null) ("${product.nameTranslation ?: product.name} ") else ""
                holder.timeSpent?.text = "${productText}(${timeSpent})"
            } else {
                // The end date shows only the time when it falls on the same day as the start date
                val timeFormat = if (startDate.isSameDayAsDate(endDate))
                    "HH:mm"
                else
                    "d/MM/yy | HH:mm"

                // The start is always formatted with date and time, and the end uses timeFormat;
                // both go to separateTextBy with " - ". For example, an end at 17:30 on the
                // start's day adds only "17:30".
                holder.date?.text = startDate.dateToString("d/MM/yy | HH:mm", TimeZoneType.local).separateTextBy(endDate.dateToString(timeFormat, TimeZoneType.local), " - ")
                holder.timeSpent?.text = this.timeSpent
            }
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return hours[position]
    }

    override fun getCount(): Int {
        return hours.size
    }

    /**
     * Ids are list positions, so they change whenever hours is reordered or edited.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Finds each child view once per inflated row. A field stays null when the row is null or the
     * id is absent, and the ?. calls in getView then skip it.
     */
    private class ViewHolder(row: View?) {
        var cardView: MaterialCardView? = null
        var userName: TextView? = null
        var billableIcon: ImageView? = null
        var description: TextView? = null
        var date: TextView? = null
        var timeSpent: TextView? = null

        init {
            this.cardView = row?.findViewById<MaterialCardView>(R.id.card_view)
            this.userName = row?.findViewById<TextView>(R.id.user_name)
            this.billableIcon = row?.findViewById<ImageView>(R.id.billable_icon)
            this.description = row?.findViewById<TextView>(R.id.description)
            this.date = row?.findViewById<TextView>(R.id.date)
            this.timeSpent = row?.findViewById<TextView>(R.id.time_spent)
        }
    }
}
