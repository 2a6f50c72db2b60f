/*
 * Turns a list of order lines into list rows, inflating one of two cell layouts depending on the
 * integration type and reusing rows through a holder stored in each view's tag. getView fills in
 * code, product, order reference and pending quantity for the row at the given position. The
 * quantity, cancelled and delivered fields are filled and shown only under alvedor integration.
 * Phones get a localized label before each value, while tablets get bare numbers. getItem,
 * getItemId and getCount read straight from orderLines.
 */
package net.alvedor.repcamp.ui.accounts.outstandingOrders.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized

class OutstandingOrdersAdapter(val context: Context, val orderLines: ArrayList<OrderLine> = arrayListOf(), val isTablet: Boolean = false) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var orderLineListCell: View? = convertView
        val viewHolder: ViewHolder
        if (orderLineListCell == null) {
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The layout is picked only when no view is recycled, so a recycled row keeps the
            // layout it was first inflated with.
            if (UserSettings.integrationType() == IntegrationType.alvedor) {
                orderLineListCell = inflater.inflate(R.layout.outstanding_orders_cell, parent, false)
            } else {
                orderLineListCell = inflater.inflate(R.layout.outstanding_orders_version_2_cell, parent, false)
            }
            // The holder looks up the child views once per inflated row, and the tag set next lets
            // later calls reuse it without further lookups.
            viewHolder = ViewHolder(orderLineListCell!!)
            orderLineListCell.tag = viewHolder
        } else {
            // This relies on every recycled view having been inflated by this adapter, with the
            // holder set as its tag above.
            viewHolder = orderLineListCell.tag as ViewHolder
        }

        val orderLine = orderLines[position]
        // This is read again on each call, so field visibility follows the current setting even
        // for reused rows.
        val isAlvedorMode = UserSettings.integrationType() == IntegrationType.alvedor

        with(viewHolder) {
            codeTV?.text = orderLine.code
            itemTV?.text = orderLine.name
            orderTV?.text = "${orderLine.orderPrefix}${orderLine.orderCode}"

            // Quantity, cancelled and delivered columns only apply to Alvedor integration
            qtyTV?.visibility = if(isAlvedorMode) View.VISIBLE else View.GONE
            cancelledTV?.visibility = if(isAlvedorMode) View.VISIBLE else View.GONE
            deliveredTV?.visibility = if(isAlvedorMode) View.VISIBLE else View.GONE

            if(!isTablet) {
                // Pending is billed minus cancelled minus served, so 10 billed, 2 cancelled and 3
                // served gives 7.
                pendingTV?.text = "${context.getString(R.string.Pending)}: ${GeneralUtils.formatQuantity(orderLine.quantityBilling - orderLine.quantityBillingCanceled - orderLine.quantityBillingServed)}"

                if(isAlvedorMode) {
                    qtyTV?.text = "${context.getString(R.string.Quantity)}: ${GeneralUtils.formatQuantity(orderLine.quantityBilling)}"
                    cancelledTV?.text = "${context.getString(R.string.Cancelled).capitalized()}: ${GeneralUtils.formatQuantity(orderLine.quantityBillingCanceled)}"
                    deliveredTV?.text = "${context.getString(R.string.Delivered)}: ${GeneralUtils.formatQuantity(orderLine.quantityBillingServed)}"
                }
            } else {
                // This is the same pending value as on phones, but shown without the label prefix.
                pendingTV?.text = "${GeneralUtils.formatQuantity(orderLine.quantityBilling - orderLine.quantityBillingCanceled - orderLine.quantityBillingServed)}"
                if(isAlvedorMode) {
                    qtyTV?.text = "${GeneralUtils.formatQuantity(orderLine.quantityBilling)}"
                    cancelledTV?.text = "${GeneralUtils.formatQuantity(orderLine.quantityBillingCanceled)}"
                    deliveredTV?.text = "${GeneralUtils.formatQuantity(orderLine.quantityBillingServed)}"
                }
            }



        }

        return orderLineListCell
    }

    override fun getItem(position: Int): Any {
        return orderLines[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position serves as the id, so an id follows the position and not the order line
        // when the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return orderLines.size
    }

    /**
     * The fields are nullable and assigned through safe calls, so a layout lacking one of these
     * ids leaves that field null and its updates are skipped.
     */
    private class ViewHolder(view: View?) {

        var codeTV: TextView? = view?.findViewById(R.id.code)
        var itemTV: TextView? = view?.findViewById(R.id.product)
        var orderTV: TextView? = view?.findViewById(R.id.order)
        var pendingTV: TextView? = view?.findViewById(R.id.pending)

        var qtyTV: TextView? = view?.findViewById(R.id.qty)
        var cancelledTV: TextView? = view?.findViewById(R.id.cancelled)
        var deliveredTV: TextView? = view?.findViewById(R.id.delivered)

    }
}
