/*
 * Fills list cells with rows from a report cursor, showing a name, a code and an amount for each
 * row. The CursorAdapter base class calls newView to inflate a cell and then bindView to fill it.
 * bindView reads the cursor's columns by name into a fresh ReportItem and writes it to three text
 * views. Only the topCustomers and topProducts report types fill the cell; for any other type
 * bindView sets no text.
 */
package net.alvedor.repcamp.ui.reports.top.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.application.reports.ReportItem
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * Flags of 0 register no content observer, so changes to the data show only after a new cursor is
 * handed to the adapter.
 */
class ReportsTopItemsAdapter(val context: Context, val c: Cursor?, val reportType: GeneralReportType, val showingValueIsMoney: Boolean) : CursorAdapter(context, c, 0) {

    /**
     * These fields are reassigned on every bind, so they point at the most recently bound cell
     * only.
     */
    private lateinit var nameTV: TextView
    private lateinit var codeTV: TextView
    private lateinit var amountTV: TextView

    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        // attachToRoot is false because the list attaches the cell itself; the parent is still
        // passed so the layout's params are resolved.
        return LayoutInflater.from(context).inflate(R.layout.reports_top_items_cell, viewGroup, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Find fields to populate in inflated template
        codeTV = view.findViewById<TextView>(R.id.code)
        nameTV = view.findViewById<TextView>(R.id.name)
        amountTV = view.findViewById<TextView>(R.id.quantity_amount)
        if (reportType == GeneralReportType.topCustomers) {
            val item = ReportItem()
            // Each ?.let keeps the ReportItem default when the column read yields null.
            cursor.getString("_id")?.let {
                item.entityGUID = it
            }
            cursor.getString("code")?.let {
                item.code = it
            }
            cursor.getString("title")?.let {
                item.title = it
            }
            cursor.getString("subtitle")?.let {
                item.subtitle = it
            }
            cursor.getInt("year")?.let {
                item.year = it
            }
            cursor.getDouble("total")?.let {
                item.value = it
            }

            // Title and subtitle are capitalized and joined with " | ", in an order that depends
            // on whether the trade name predominates in user settings.
            nameTV.text = GeneralUtils.getCompleteNameInOrder(item.title.capitalized(), item.subtitle.capitalized(), UserSettings.predominatesTradeName(), " | ")
            codeTV.text = item.code
            // The same value shows as a total with the currency symbol or as a plain quantity,
            // depending on the constructor flag.
            amountTV.text = if (showingValueIsMoney) GeneralUtils.formatTotal(item.value, currencySymbol = UserSettings.currencySymbol()) else GeneralUtils.formatQuantity(item.value)
        } else if (reportType == GeneralReportType.topProducts) {
            val item = ReportItem()
            // For products the row id holds the product code
            cursor.getString("_id")?.let {
                item.code = it
            }
            cursor.getString("title")?.let {
                item.title = it
            }
            cursor.getString("subtitle")?.let {
                item.subtitle = it
            }
            cursor.getInt("year")?.let {
                item.year = it
            }
            cursor.getDouble("total")?.let {
                item.value = it
            }

            // Product rows show the raw title, with no capitalization and no subtitle.
            nameTV.text = item.title
            codeTV.text = item.code
            amountTV.text = if (showingValueIsMoney) GeneralUtils.formatTotal(item.value, currencySymbol = UserSettings.currencySymbol()) else GeneralUtils.formatQuantity(item.value)
        }
    }
}
