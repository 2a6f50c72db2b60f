/*
 * Fills draft list cells from a database cursor. newView inflates draft_cell once per recycled
 * view and caches its views in a ViewHolderItem stored as the view's tag, and bindView reuses that
 * holder for each row. bindView reads the current row as an order or work order, depending on
 * type, and writes its date, total and customer name. Taps on a card pass the bound row position
 * to listener. getValues builds an Order from one row, loads its totals and chooses which total to
 * print from its discounts.
 */
package net.alvedor.repcamp.ui.generic.manageDrafts.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.TotalTag
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.OrderTotalRepository
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import java.util.Locale

class DraftAdapter(val context: Context, val c: Cursor?, val showCustomer: Boolean = false, val type: ManageDraftsType? = null, val listener: OnItemClickEvents?) : CursorAdapter(context, c, 0) {
    /**
     * Holds the cell's views so bindView can reach them through the tag without searching the
     * layout again.
     */
    class ViewHolderItem {
        lateinit var dateTV: TextView
        lateinit var totalTV: TextView
        lateinit var customerTV: TextView
        lateinit var cardView: MaterialCardView
    }

    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        // Returns a new View from layout xml
        val inflater = LayoutInflater.from(context)
        // Inflate a new view and set it to the view holder
        val view = inflater.inflate(R.layout.draft_cell, viewGroup, false)
        val viewHolder = ViewHolderItem()
        viewHolder.cardView = view.findViewById(R.id.card_view)
        viewHolder.dateTV = view.findViewById(R.id.date)
        viewHolder.totalTV = view.findViewById(R.id.total)
        viewHolder.customerTV = view.findViewById(R.id.customer)
        // Setting the tag with the viewHolder
        view.tag = viewHolder
        return view
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Get the viewHolder from the view
        val viewHolder = view.tag as ViewHolderItem
        //watch out for recycled views.
        val recyclePosition = cursor.position
        // The listener is set again on every bind, so a recycled card reports the row it currently
        // shows.
        viewHolder.cardView.setOnClickListener {
            listener?.onItemClickListener(viewHolder.cardView, recyclePosition)
        }
        // Rows with any other type, including null, get no text set here.
        when (type) {
            ManageDraftsType.order -> {
                val order = OrderRepository.getValues(cursor, true, true, true, true)

                if (showCustomer) {
                    // With customers shown, the date line starts with the uppercased Order or
                    // Quote label, then a newline and the local modified date.
                    viewHolder.dateTV.text = (if (order.type == OrderType.order) context.resources.getString(R.string.Order) else context.resources.getString(R.string.Quote)).uppercase(Locale.ROOT) + "\n" + dateToString(order.dateModified, DateFormat.simpleFormat.format, TimeZoneType.local)
                    // This line needs totalToPrint to be set, because the !! throws if it is null.
                    viewHolder.totalTV.text = GeneralUtils.formatTotal(order.totalToPrint!!, currencySymbol = UserSettings.currencySymbol())
                    viewHolder.customerTV.text = if (order.customerInformation != null) order.customerInformation!!.mainName else ""
                } else {
                    viewHolder.dateTV.text = dateToString(order.dateModified, DateFormat.simpleFormat.format, TimeZoneType.local)
                    viewHolder.totalTV.text = GeneralUtils.formatTotal(order.totalToPrint!!, currencySymbol = UserSettings.currencySymbol())
                    viewHolder.customerTV.visibility = View.GONE
                }
            }
            ManageDraftsType.workorder -> {
                val order = WorkOrderRepository.getValues(cursor, true)
                viewHolder.dateTV.text = dateToString(order.dateModified, DateFormat.simpleFormat.format, TimeZoneType.local)
                // Work orders have no total, so the total text is blanked.
                viewHolder.totalTV.text = ""
                viewHolder.customerTV.text = order.customerInformation?.mainName
            }
            else -> {}
        }
    }

    /**
     * Reads the row's columns into a new Order, keeping the Order defaults for any column that
     * yields null. A type of 0 maps to order and any other value maps to quote.
     */
    fun getValues(register: Cursor): Order {
        val order = Order()
        // The adapter's cursors name the order id "_id".
        register.getString("_id")?.let { order.id = it }
        register.getDouble("dto")?.let { order.discount = it }
        register.getDouble("cashDiscount")?.let { order.cashDiscount = it }

        val customer = register.getString("customerInformation")
        // An empty account is used when the column is missing or not valid JSON
        order.customerInformation = customer?.let { GeneralUtils.parseJSON(it) }?.let { Account(it) } ?: Account()

        // The modified date is parsed with the yyyyMMddHHmmss pattern.
        register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let { order.dateModified = it }

        // totals
        order.totals = arrayListOf()
        // Loads the total rows whose orderInternalID matches this order's id, ordered by their
        // sorting column.
        order.totals = OrderTotalRepository.get(arrayOf(Clause("AND", "ordertotal.orderInternalID='" + order.id + "'")), "ordertotal.sorting")

        // If either discount is above zero, the printed total uses the subtotal after header
        // discount. Otherwise it uses the subtotal with line discount only. For example, with dto
        // 0.0 and cashDiscount 2.0 the header-discount code is used. If no matching total is
        // found, totalToPrint keeps its previous value.
        if (order.discount > 0.0 || order.cashDiscount > 0.0)
            CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.let {
                order.totalToPrint = it.value
            }
        else
            CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.subtotalWithLineDiscount.stringValue)?.let {
                order.totalToPrint = it.value
            }

        // type
        register.getInt("type")?.let { order.type = if (it == 0) OrderType.order else OrderType.quote }

        return order
    }
}
