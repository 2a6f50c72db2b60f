/*
 * Shows each delivery-note row from a cursor in a cell layout. newView inflates the cell. bindView
 * reads the row's account, document code and date columns into a LastSaleDocument, then writes
 * them to the cell's three text views.
 */
package net.alvedor.repcamp.ui.reports.deliveryNotes.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.LastSaleDocument
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getString

class ReportsDeliveryNotesAdapter(val context: Context, val c: Cursor?):CursorAdapter(context, c, 0)
{
    /**
     * These three fields are reassigned on every bindView, so they only refer to the cell most
     * recently bound.
     */
    private lateinit var codeTV: TextView
    private lateinit var customerTV: TextView
    private lateinit var dateTV: TextView

    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View
    {
        return LayoutInflater.from(context).inflate(R.layout.reports_delivery_notes_cell, viewGroup, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor)
    {
        codeTV =  view.findViewById(R.id.code)
        customerTV =  view.findViewById(R.id.customer)
        dateTV =  view.findViewById(R.id.date)

        // The trade-name setting decides which name becomes the title and which becomes the
        // subtitle.
        val predominatesTradeName = UserSettings.predominatesTradeName()

        val lastSale = LastSaleDocument()
        val item = AccountItem()
        // A column that reads as null leaves the matching property unset, so the cell shows
        // whatever default that property holds.
        cursor.getString("_id")?.let { item.GUID = it }
        item.type =  AccountType.customer
        if (predominatesTradeName)
        {
            cursor.getString("tradeName")?.let { item.title = it }
            cursor.getString("fiscalName")?.let { item.subtitle = it }
        }
        else
        {
            cursor.getString("fiscalName")?.let { item.title = it }
            cursor.getString("tradeName")?.let { item.subtitle = it }
        }
        lastSale.account = item

        cursor.getString("documentCode")?.let { lastSale.documentCode = it }
        // The date is read in RFC 3339 form and shown below as a human-readable date in the local
        // time zone.
        cursor.getDate("documentDate", DateFormat.RFC3339Format)?.let { lastSale.date = it }

        codeTV.text = lastSale.documentCode
        // The customer text comes from mainName, which this adapter fills only through the title
        // and subtitle chosen above.
        customerTV.text = lastSale.account.mainName
        dateTV.text = lastSale.date.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local)
    }

}
