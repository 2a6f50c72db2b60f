/*
 * Binds a list of Company objects to list rows and reuses row views through a holder kept in each
 * view's tag. getView inflates a new row only when no recycled view is passed in. It then fills in
 * the upper-cased name, a status line and a cover image. The status line shows the last sync date
 * or an invitation label, depending on whether the company has an invitation link.
 */
package net.alvedor.repcamp.ui.login.companies.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import java.net.MalformedURLException
import java.util.Locale
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.utils.ImageUtils

class CompaniesAdapter(val context: Context, val companies: ArrayList<Company>) : BaseAdapter() {

    /**
     * Caches the row's three child views so recycled rows skip findViewById; a field stays null if
     * row is null or the id is absent from the layout.
     */
    private class ViewHolder(row: View?) {
        var companyCover: ImageView? = row?.findViewById(R.id.company_cover)
        var companyName: TextView? = row?.findViewById(R.id.company_name)
        var companyLastConnection: TextView? = row?.findViewById(R.id.company_last_connection)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A null convertView means nothing can be recycled, so a row is inflated and its holder
        // stored in the tag; otherwise the holder tagged earlier is reused.
        if (convertView == null) {
            val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.sign_in_company_cell, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val company = companies[position]
        holder.companyName?.text = company.name.uppercase(Locale.ROOT)

        // An empty invitation link means an ordinary company: show the last sync date in local
        // time, or the no-data string if there is none, in the soft colour; otherwise show the
        // invitation label in the primary colour.
        if (company.invitationLink.isEmpty()) {
            holder.companyLastConnection?.text = company.serverDateLastSync?.dateToString(DateFormat.humanReadableComplete.format,TimeZoneType.local) ?: context.getString(R.string.No_Data_yet)
            holder.companyLastConnection?.setTextColor(context.getColor(R.color.fontColorSoft))
        } else {
            holder.companyLastConnection?.text = context.getString(R.string.Invitation)
            holder.companyLastConnection?.setTextColor(context.getColor(R.color.colorPrimary))
        }

        // Malformed URL and I/O failures are only printed, so one bad image still lets the row be
        // returned.
        try {
            ImageUtils.loadImage(context, company.imageUri, R.drawable.cover_company, holder.companyCover!!)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return companies[position]
    }

    override fun getCount(): Int {
        return companies.size
    }

    /**
     * The id is just the position, so it changes when items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
