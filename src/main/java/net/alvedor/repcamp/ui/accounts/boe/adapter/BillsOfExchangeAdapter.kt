/*
 * Binds each row of a bills-of-exchange cursor to a list cell. newView inflates the cell layout,
 * and bindView reads the current row through BillOfExchangeRepository.getValues and fills the
 * cell's text views. The isTablet flag chooses between two ways of presenting the values. On
 * tablets, remitted and rejected show as bare Yes or No, and the whole view is coloured. On
 * phones, each value gets a label prefix and only part of the text is coloured. The text view
 * fields are reassigned on every bindView call, so they only ever refer to the cell being bound.
 */
package net.alvedor.repcamp.ui.accounts.boe.adapter

import android.content.Context
import android.database.Cursor
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.BillOfExchangeRepository
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Passing 0 as the CursorAdapter flags means the adapter neither auto-requeries nor registers a
 * content observer, so new data only appears when a new cursor is supplied.
 */
class BillsOfExchangeAdapter(
        val context: Context,
        val c: Cursor?,
        private val isTablet: Boolean
) : CursorAdapter(context, c, 0) {

    /**
     * Uses attachToRoot false so the list attaches the view itself; the view is left unfilled here
     * and bindView fills it.
     */
    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.bills_of_exchange_cell, viewGroup, false);
    }

    /**
     * These fields carry no per-row state: each bind overwrites them with the views of the cell
     * being bound.
     */
    private lateinit var invoiceTV: TextView
    private lateinit var stateTV: TextView
    private lateinit var infoTV: TextView
    private lateinit var invoiceDateTV: TextView
    private lateinit var dueDateTV: TextView
    private lateinit var amountTV: TextView
    private lateinit var descriptionTV: TextView

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        invoiceTV = view.findViewById<TextView>(R.id.code);
        stateTV = view.findViewById(R.id.state);
        infoTV = view.findViewById(R.id.info);
        dueDateTV = view.findViewById<TextView>(R.id.due_date);
        invoiceDateTV = view.findViewById(R.id.invoice_date);
        amountTV = view.findViewById(R.id.amount);
        descriptionTV = view.findViewById(R.id.description);
        var billOfExchange = BillOfExchangeRepository.getValues(cursor);

        billOfExchange.krCanCollect

        invoiceTV.text = billOfExchange.invoice;
        amountTV.text = GeneralUtils.formatPrice(billOfExchange.amount, currencySymbol = UserSettings.currencySymbol())

        if (isTablet) {
            // A remitted value of 0 shows No, and any other value shows Yes; isRejected follows
            // the same rule on the next line.
            stateTV.text = if (billOfExchange.remitted == 0) context.getString(R.string.No) else context.getString(R.string.Yes);
            infoTV.text = if (billOfExchange.isRejected == 0) context.getString(R.string.No) else context.getString(R.string.Yes);

            dueDateTV.text = dateToString(billOfExchange.dueDate, UserSettings.dateFormat(), TimeZoneType.local);
            invoiceDateTV.text = dateToString(billOfExchange.invoiceDate, UserSettings.dateFormat(), TimeZoneType.local);

            // The due date is compared with the current time at bind. For example, a bill due
            // yesterday turns red. Both branches set a colour because a recycled cell would
            // otherwise keep the red from an earlier row.
            if (billOfExchange.dueDate < Date()) {
                dueDateTV.setTextColor(context.getColor(R.color.dynamicRed));
            } else {
                dueDateTV.setTextColor(context.getColor(R.color.fontColor));
            }

            if (billOfExchange.isRejected != 0) {
                infoTV.setTextColor(context.getColor(R.color.dynamicRed))
            } else {
                infoTV.setTextColor(context.getColor(R.color.fontColor))
            }
        } else {
            // The phone layout prefixes each value with a label, such as the Remitted label
            // followed by ": No".
            stateTV.text = context.getString(R.string.Remitted) + ": " + (if (billOfExchange.remitted == 0) context.getString(R.string.No) else context.getString(R.string.Yes));
            infoTV.text = context.getString(R.string.Rejected) + ": " + (if (billOfExchange.isRejected == 0) context.getString(R.string.No) else context.getString(R.string.Yes));

            invoiceDateTV.text = context.getString(R.string.Invoice_date_abreviation) + ": " + dateToString(billOfExchange.invoiceDate, UserSettings.dateFormat(), TimeZoneType.local);

            // Only the formatted date is passed as the text to colour red, so the label before it
            // keeps the default colour.
            if (billOfExchange.dueDate < Date()) {
                val dateS: Spannable = SpannableString(context.getString(R.string.Due_date_abreviation) + ": " + dateToString(billOfExchange.dueDate, UserSettings.dateFormat(), TimeZoneType.local))
                GeneralUtils.setColorForPath(dateS, arrayOf(dateToString(billOfExchange.dueDate, UserSettings.dateFormat(), TimeZoneType.local)), context.getColor(R.color.dynamicRed))
                dueDateTV.text = dateS;
            } else {
                dueDateTV.text = context.getString(R.string.Due_date_abreviation) + ": " + dateToString(billOfExchange.dueDate, UserSettings.dateFormat(), TimeZoneType.local);
            }

            // Rebuilds the rejected text and replaces the value set a few lines above, passing the
            // Yes string as the part to colour red.
            val text = context.getString(R.string.Rejected) + ": " + (if (billOfExchange.isRejected == 0) context.getString(R.string.No) else context.getString(R.string.Yes));
            val ss = SpannableString(text)
            GeneralUtils.setColorForPath(ss, arrayOf(context.getString(R.string.Yes)), context.getColor(R.color.dynamicRed))
            infoTV.text = ss;
        }

        // An empty description hides the line entirely; GONE also removes the space the view would
        // take in the cell.
        if (billOfExchange.description.length > 0) {
            // Recycled rows may have been hidden by an earlier bind
            descriptionTV.visibility = View.VISIBLE;
            descriptionTV.text = context.getString(R.string.description_abreviation) + ": " + billOfExchange.description;
        } else {
            descriptionTV.visibility = View.GONE;
        }
    }
}
