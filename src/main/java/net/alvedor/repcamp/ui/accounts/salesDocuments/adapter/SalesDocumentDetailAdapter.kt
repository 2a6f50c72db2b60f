/*
 * Builds the list rows for a sales document's lines. A line whose productCode is "*" becomes a
 * comment cell; every other line becomes a detail cell with code, name, date, quantities, price,
 * discount and total. getItemViewType and getViewTypeCount keep recycled rows on the layout that
 * matches their line, and getView reuses the ViewHolder kept in each row's tag. isTablet picks
 * bare values or "label: value" text, and UserSettings, read on every bind, picks the date source
 * and whether the second quantity column shows.
 */
package net.alvedor.repcamp.ui.accounts.salesDocuments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.Locale
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * shouldShowPrices only toggles the price, discount and total views, not their text. A null
 * documentType matches no type check, so such rows fall back to line.date and show the plain
 * product code.
 */
class SalesDocumentDetailAdapter(
    val context: Context,
    val documentType: SalesDocumentType?,
    val lines: java.util.ArrayList<SalesDocumentsLine> = ArrayList(),
    val isTablet: Boolean,
    private val shouldShowPrices: Boolean
) : BaseAdapter() {

    /**
     * Both layouts go through this holder, so any id missing from the inflated layout leaves its
     * field null. Every write in getView uses ?. so those views are skipped.
     */
    private class ViewHolder(view: View?) {
        var commentTV: TextView? = null
        var codeTV: TextView? = null
        var itemTV: TextView? = null
        var dateTV: TextView? = null
        var priceTV: TextView? = null
        var qtyTV: TextView? = null
        var qty2TV: TextView? = null
        var discTV: TextView? = null
        var totalTV: TextView? = null

        init {
            commentTV = view?.findViewById(R.id.comment)
            codeTV = view?.findViewById(R.id.code)
            itemTV = view?.findViewById(R.id.item)
            dateTV = view?.findViewById(R.id.date)
            priceTV = view?.findViewById(R.id.price)
            qtyTV = view?.findViewById(R.id.unit_stock)
            qty2TV = view?.findViewById(R.id.unit_billing)
            discTV = view?.findViewById(R.id.discount)
            totalTV = view?.findViewById(R.id.total)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val line = lines[position]
        val holder: ViewHolder
        val rowView: View

        // The "*" test here matches getItemViewType. Because of that, a recycled convertView
        // always comes from the same layout, and the holder cast below finds the views this line
        // needs.
        if (convertView == null) {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (line.productCode == "*") { // Comment
                rowView = inflater.inflate(R.layout.comment_cell, parent, false)
            }
            else {
                rowView = inflater.inflate(R.layout.sales_document_detail_line_cell, parent, false)
            }
            holder = ViewHolder(rowView)
            rowView.tag = holder
        }
        else {
            rowView = convertView
            // This relies on the tag set when the row was first inflated.
            holder = convertView.tag as ViewHolder
        }

        if (line.productCode == "*") { // Comment
            holder.commentTV?.text = line.productName
        }
        else {
            var dateString = ""
            // The order of checks decides the date column. A quotation with auxiliary3 enabled
            // wins, then an order with delivery dates enabled, then the line's own date. On
            // tablets the value is shown without a label.
            if (isTablet) {
                if (documentType == SalesDocumentType.quotation && UserSettings.showQuoteLinesAuxiliary3.invoke()) {
                    dateString = line.auxiliary3.toString()
                }
                else if (documentType == SalesDocumentType.order && UserSettings.showOrderLinesDeliveryDate.invoke()) {
                    dateString = line.deliveryDate?.dateToString(UserSettings.dateFormat.invoke(), TimeZoneType.local) ?: ""
                }
                else {
                    dateString = line.date?.dateToString(UserSettings.dateFormat.invoke(), TimeZoneType.local) ?: ""
                }
            }
            else {
                if (documentType == SalesDocumentType.quotation && UserSettings.showQuoteLinesAuxiliary3.invoke()) {
                    // The label comes from the setting's entry for the device language, then its
                    // "default" entry, then the Auxiliary string. For example, with language "fr"
                    // and only a "default" entry, that entry is used, upper-cased.
                    val label = UserSettings.quoteLinesAuxiliary3ColumnLabel.invoke()[Locale.getDefault().language]?.uppercase() ?: UserSettings.quoteLinesAuxiliary3ColumnLabel.invoke()["default"]?.uppercase() ?: context.getString(R.string.Auxiliary)
                    dateString = separateTextBy(label, line.auxiliary3.toString(), ": ")
                }
                else if (documentType == SalesDocumentType.order && UserSettings.showOrderLinesDeliveryDate.invoke()) {
                    // A null delivery date leaves dateString empty instead of showing the Delivery
                    // label alone.
                    line.deliveryDate?.dateToString(UserSettings.dateFormat.invoke(), TimeZoneType.local)?.let {
                        dateString = separateTextBy(context.getString(R.string.Delivery), it, ": ") ?: ""
                    }
                }
                else {
                    dateString = line.date?.dateToString(UserSettings.dateFormat.invoke(), TimeZoneType.local) ?: ""
                }
            }

            // The code column shows productCode and the item column productName.
            val productName = line.productName
            val productCode = line.productCode
            var qty = GeneralUtils.formatQuantity(line.quantityStock)
            var qty2 = GeneralUtils.formatQuantity(line.quantityBilling)
            val unitStock = line.unitStock
            val unitBilling = line.unitBilling
            var price = GeneralUtils.formatPrice(line.unitPrice, currencySymbol = line.currencySymbol)
            var disc = line.dtoDesc
            var totalPrice = GeneralUtils.formatTotal(line.subTotal, currencySymbol = line.currencySymbol)

            // Each label is added only when its value is non-empty, so blank values stay blank
            // instead of turning into a bare "Qty: ".
            if (!isTablet) {
                var qtyLabel = context.getString(R.string.Qty)
                // With the second quantity column on, the first quantity takes the S_U_ label,
                // pairing it with the B_U label on the second.
                if (UserSettings.showSecondStockColumn.invoke()) {
                    qtyLabel = context.getString(R.string.S_U_)
                }

                if (qty.isNotEmpty()) {
                    qty = separateTextBy(qtyLabel, qty, ": ") ?: ""
                }
                if (qty2.isNotEmpty()) {
                    qty2 = separateTextBy(context.getString(R.string.B_U), qty2, ": ") ?: ""
                }
                if (price.isNotEmpty()) {
                    price = separateTextBy(context.getString(R.string.Price).capitalized(), price, ": ") ?: ""
                }
                if (disc.isNotEmpty()) {
                    disc = separateTextBy(context.getString(R.string.Dto), disc, ": ") ?: ""
                }
                if (totalPrice.isNotEmpty()) {
                    totalPrice = separateTextBy(context.getString(R.string.Total).capitalized(), totalPrice, ": ") ?: ""
                }
            }

            // Set Visibility
            holder.qty2TV?.visibility = if (UserSettings.showSecondStockColumn.invoke()) View.VISIBLE else View.GONE

            // Set Columns
            holder.codeTV?.text = if (documentType == SalesDocumentType.invoice) {
                // On invoices the code column joins the delivery note code and the product code
                // with " - ".
                separateTextBy(line.deliveryNoteCode, productCode, " - ")
            } else {
                productCode
            }
            holder.itemTV?.text = productName
            holder.dateTV?.text = dateString
            // Units are added right after the formatted quantities, and only when both quantity
            // columns show. In single-column mode the unit is left out.
            if (UserSettings.showSecondStockColumn.invoke()) {
                holder.qtyTV?.text = qty + unitStock
                holder.qty2TV?.text = qty2 + unitBilling
            } else {
                holder.qtyTV?.text = qty
            }
            holder.priceTV?.text = price
            holder.discTV?.text = disc
            holder.totalTV?.text = totalPrice

            // INVISIBLE instead of GONE keeps the hidden price columns' space, so the other
            // columns do not shift.
            holder.discTV?.visibility = if (shouldShowPrices) View.VISIBLE else View.INVISIBLE
            holder.priceTV?.visibility = if (shouldShowPrices) View.VISIBLE else View.INVISIBLE
            holder.totalTV?.visibility = if (shouldShowPrices) View.VISIBLE else View.INVISIBLE
        }
        return rowView
    }

    override fun getItem(position: Int): Any = lines[position]
    override fun getCount(): Int = lines.size
    override fun getViewTypeCount(): Int = 2
    /**
     * Comment rows are type 0 and detail rows type 1. These must stay within 0 until
     * getViewTypeCount() minus one.
     */
    override fun getItemViewType(position: Int): Int = if (lines[position].productCode == "*") 0 else 1
    /**
     * The id is just the position, so it changes whenever lines are added or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
