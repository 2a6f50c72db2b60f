/*
 * Supplies the rows of an AdapterView list, one per SalesDocument, showing code, date, status,
 * total and icons for linked accounts and opportunity. getView reuses convertView when one is
 * given and keeps its ViewHolder in the view's tag, so findViewById runs only when a row is first
 * inflated. Every bind sets each text and visibility again, because a reused row still carries the
 * previous document's state. The status text depends on the document type, and isShowingPrice
 * hides the total for the whole list.
 */
package net.alvedor.repcamp.ui.accounts.salesDocuments.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons

class SalesDocumentAdapter(
    val context: Context,
    val salesDocumentType: SalesDocumentType,
    val salesDocuments: ArrayList<SalesDocument> = arrayListOf(),
    private val isShowingPrice: Boolean
) : BaseAdapter() {



    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View

        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.sales_document_cell, parent, false)
            holder = ViewHolder(rowView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = convertView.tag as ViewHolder
        }


        val salesDocument = salesDocuments[position]

        holder.codeTV?.text = salesDocument.code
        // A document without a date shows an empty string, which clears any date left on a
        // recycled row.
        holder.dateTV?.text = salesDocument.date?.dateToString(UserSettings.dateFormat(), TimeZoneType.local) ?: ""
        holder.accountIconIV?.setImageDrawable(AppCompatResources.getDrawable(context, Icons.accounts.drawable))
        holder.oppIconIV?.setImageDrawable(AppCompatResources.getDrawable(context, Icons.opportunities.drawable))

        // Invoices show the pending-collection text only when hasPendingPayments is true.
        // Quotations show their own status, and every other type shows nothing.
        val statusText = when(salesDocument.type){
            SalesDocumentType.invoice -> {
                if(salesDocument.hasPendingPayments!!) AppDelegate.res.getString(R.string.Pend_Collect) else ""
            }
            SalesDocumentType.quotation -> {
                salesDocument.status
            }else -> ""
        }
        holder.statusTV?.text = statusText

        val total = salesDocument.subTotal
        // With an empty currency symbol, the currency field is used instead. For example, symbol
        // "" and currency "EUR" show the total with "EUR".
        val currencySymbol = salesDocument.currencySymbol.ifEmpty { salesDocument.currency }
        holder.totalTV?.text = GeneralUtils.formatTotal(total, currencySymbol = currencySymbol)

        val accountMain = salesDocument.getAccountMainName(AccountMasterType.main)
        val accountBilling = salesDocument.getAccountMainName(AccountMasterType.billing)
        val accountManagement = salesDocument.getAccountMainName(AccountMasterType.management)

        // INVISIBLE rather than GONE keeps the status slot's space, so rows stay aligned whether
        // or not a status is shown.
        holder.statusTV?.visibility = when{
            salesDocument.type == SalesDocumentType.quotation || salesDocument.type == SalesDocumentType.invoice -> VISIBLE
            else -> INVISIBLE
        }

        // The icon hides only when the main name is empty and both management and billing are
        // either disabled in UserSettings or also empty. For example, with management enabled and
        // a management name present, the icon shows even though the main name is empty.
        holder.accountIconIV?.visibility = when{
            accountMain.isEmpty() && (if(UserSettings.isAccountManagementEnabled())accountManagement.isEmpty() else true) && (if(UserSettings.isAccountBillingEnabled())accountBilling.isEmpty() else true) -> INVISIBLE
            else -> VISIBLE
        }

        holder.oppIconIV?.visibility = when{
            salesDocument.opportunityCode.isNotEmpty() -> VISIBLE
            else -> INVISIBLE
        }

        // One flag for the whole adapter, so totals are either shown on every row or hidden on
        // every row.
        holder.totalTV?.visibility = when{
            isShowingPrice -> VISIBLE
            else -> INVISIBLE
        }

        return rowView
    }

    override fun getItem(position: Int): Any {
        return salesDocuments[position]
    }

    /**
     * Ids are just positions, so an id does not stay with a document when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = salesDocuments.count()

    /**
     * Holds the view references for one row. Each field is null when view is null or the layout
     * lacks that id, which is why every use goes through ?.
     */
    private class ViewHolder(view: View?) {
        var codeTV: TextView? = view?.findViewById(R.id.code)
        var dateTV: TextView? = view?.findViewById(R.id.date)
        var accountIconIV: ImageView? = view?.findViewById(R.id.accounts_icon)
        var oppIconIV: ImageView? = view?.findViewById(R.id.opportunity_icon)
        var statusTV: TextView? = view?.findViewById(R.id.status)
        var totalTV: TextView? = view?.findViewById(R.id.total)
    }

}
