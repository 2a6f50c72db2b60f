/*
 * Feeds an AdapterView with dashboard draft rows for one of three record kinds. draftsType picks
 * which list, orders, quotes or workorders, getCount, getItem and getView all read, so a position
 * always indexes that single list and the other two go unused. Each row shows the modified date in
 * the user's date format and local time, a customer name, and a colored status label. Taps are
 * forwarded to listener with the row position.
 */
package net.alvedor.repcamp.ui.dashboard.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import java.util.Locale

import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

/**
 * The lists are stored by reference, so after changing one the caller must call
 * notifyDataSetChanged for the rows to follow.
 */
class DashboardDraftsBaseAdapter(val context: Context,
                                 val orders: ArrayList<Order> = ArrayList(),
                                 val quotes: ArrayList<Order> = ArrayList(),
                                 val workorders: ArrayList<WorkOrder> = ArrayList(),
                                 val draftsType: ManageDraftsType,
                                 val listener: OnItemClickEvents?)

    : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View{
        val view: View
        val holder: ViewHolder
        // A row is inflated only when no recycled view is offered. The holder kept in the tag
        // saves repeating the findViewById lookups when a view is reused.
        if (convertView==null){
            val inflater=context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view=inflater.inflate(R.layout.dashboard_draft_cell, parent,false)
            holder= ViewHolder(view)
            view.tag=holder
        }else{
            view=convertView
            holder=view.tag as ViewHolder
        }

        // The listener is set again on every bind because a recycled row must report its current
        // position, not the one captured when it was first shown.
        holder.cardView?.setOnClickListener{
            listener?.onItemClickListener(it, position)
        }

        when(draftsType){
            ManageDraftsType.workorder -> {

                val theWorkOrder = workorders[position]
                holder.date?.text = theWorkOrder.dateModified.dateToString(UserSettings.dateFormat(), TimeZoneType.local)

                // If customerInformation is null, the comparison is false and the else branch sets
                // null text, clearing the row. An empty mainName shows the one-time customer label
                // instead.
                if (theWorkOrder.customerInformation?.mainName?.isEmpty() == true) {
                    holder.account?.text = context.getString(R.string.One_time_customer)
                } else {
                    holder.account?.text = theWorkOrder.customerInformation?.mainName
                }


                // Draft gets the normal font on the tertiary background. closedNotSent gets an
                // uppercase Pending label in white on red.
                if (theWorkOrder.status == WorkOrderStatus.draft) {
                    holder.type?.text = context.getString(R.string.Draft)
                    holder.type?.setTextColor(context!!.getColor(R.color.fontColor))
                    holder.type?.setBackgroundColor(context.getColor(R.color.tertiaryBackgroundColor))
                } else if (theWorkOrder.status == WorkOrderStatus.closedNotSent) {
                    holder.type?.text = context.getString(R.string.Pending).uppercase(Locale.ROOT)
                    holder.type?.setTextColor(context?.getColor(android.R.color.white) ?: 0)
                    holder.type?.setBackgroundColor(context.getColor(R.color.dynamicRed))
                }
            }
            ManageDraftsType.order -> {

                // Here an empty mainName reads as the one-time customer, and any other name is
                // shown as it is.
                val theOrder = orders[position]

                holder.date?.text = theOrder.dateModified.dateToString(UserSettings.dateFormat(), TimeZoneType.local)
                // When customerInformation is null, the account text is cleared here.
                holder.account?.text = null
                theOrder.customerInformation?.let {
                    if (it.mainName.isEmpty()) {
                        holder.account?.text = context.getString(R.string.One_time_customer)
                    } else {
                        holder.account?.text = theOrder.customerInformation?.mainName
                    }
                }



                if (theOrder.status == OrderStatus.draft) {
                    holder.type?.text = context.getString(R.string.Draft)
                    holder.type?.setTextColor(context!!.getColor(R.color.fontColor))
                    holder.type?.setBackgroundColor(context.getColor(R.color.tertiaryBackgroundColor))
                } else if (theOrder.status == OrderStatus.closedNotSent) {
                    holder.type?.text = context.getString(R.string.Pending).uppercase(Locale.ROOT)
                    holder.type?.setTextColor(context?.getColor(android.R.color.white) ?: 0)
                    holder.type?.setBackgroundColor(context.getColor(R.color.dynamicRed))
                }
            }
            ManageDraftsType.quote -> {

                val theQuote = quotes[position]
                holder.date?.text = theQuote.dateModified.dateToString(UserSettings.dateFormat(), TimeZoneType.local)

                // Clearing first means a recycled row never keeps the previous row's customer when
                // this quote has no customer information.
                holder.account?.text = null
                theQuote.customerInformation?.let {
                    if (it.mainName.isEmpty()) {
                        holder.account?.text = context.getString(R.string.One_time_customer)
                    } else {
                        holder.account?.text = theQuote.customerInformation?.mainName
                    }
                }


                // Quotes use OrderStatus like orders, so the same two label styles apply.
                if (theQuote.status == OrderStatus.draft) {
                    holder.type?.text = context.getString(R.string.Draft)
                    holder.type?.setTextColor(context!!.getColor(R.color.fontColor))
                    holder.type?.setBackgroundColor(context.getColor(R.color.tertiaryBackgroundColor))
                } else if (theQuote.status == OrderStatus.closedNotSent) {
                    holder.type?.text = context.getString(R.string.Pending).uppercase(Locale.ROOT)
                    holder.type?.setTextColor(context?.getColor(android.R.color.white) ?: 0)
                    holder.type?.setBackgroundColor(context.getColor(R.color.dynamicRed))
                }
            }
            else -> {

            }
        }
        return view
    }

    /**
     * Holds the row's views, looked up once per inflated view. They are nullable, so every use
     * goes through safe calls.
     */
    private class ViewHolder(view: View?){

        var cardView =view?.findViewById<MaterialCardView>(R.id.card_view)
        var date = view?.findViewById<TextView>(R.id.draft_date)
        var account = view?.findViewById<TextView>(R.id.customer_name)
        var type = view?.findViewById<TextView>(R.id.order_type)

    }

    override fun getItem(position: Int): Any {
        // Returns the element from the same list getView reads. A position at or beyond that
        // list's size throws IndexOutOfBoundsException.
        return when(draftsType){
            ManageDraftsType.workorder -> {
                workorders[position]
            } ManageDraftsType.order -> {
                orders[position]
            } ManageDraftsType.quote -> {
                quotes[position]
            }
        }
    }

    override fun getCount(): Int {
        // The row count is only the active list's size. An empty list gives zero rows, and then
        // getView is never called.
        return when(draftsType){
            ManageDraftsType.workorder -> {
                workorders.size
            } ManageDraftsType.order -> {
                 orders.size
            } ManageDraftsType.quote -> {
                quotes.size
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they shift whenever the list changes and do not identify a
        // record across updates.
        return position.toLong()
    }
}
