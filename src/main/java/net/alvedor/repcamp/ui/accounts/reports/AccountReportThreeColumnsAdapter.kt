/*
 * Shows a RecyclerView list where each row has a title and three yearly values for one Pollinico,
 * formatted as money or as a quantity depending on sumColumn. onCreateViewHolder inflates the
 * three-column cell, MyViewHolder finds its four text views and makes itself the row's click
 * listener, and onBindViewHolder fills them for the item at that position. A tap goes from
 * MyViewHolder.onClick through onItemClick to the supplied AccountReportThreeColumnsListener,
 * carrying the item at the tapped position. sumColumn and years are mutable, but rows that are
 * already bound show a change only after they are bound again.
 */
package net.alvedor.repcamp.ui.accounts.reports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.company.Pollinico
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

class AccountReportThreeColumnsAdapter(
    val context: Context,
    val items: ArrayList<Pollinico>,
    var sumColumn: ReportsRepoColumnName,
    var years: ArrayList<String>,
    private val listener: AccountReportThreeColumnsListener
) : RecyclerView.Adapter<AccountReportThreeColumnsAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.account_three_year_comparison_cell, parent, false)
        view.tag = MyViewHolder(view)
        return MyViewHolder(view)
    }

    /**
     * Reads values for years[0], years[1] and years[2] in that order, so years must hold at least
     * three entries or the bind throws. A year with no value from findValue shows as zero: for
     * example, a null for the second year becomes formatPrice(0.0) in the middle column.
     */
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val item = items[position]

        var firstValue = ""
        var secondValue = ""
        var thirdValue = ""

        // Read once per bind, so all three amount cells use the same symbol.
        val currencySymbol = UserSettings.currencySymbol()

        // One column per year in `years`
        when (sumColumn) {
            ReportsRepoColumnName.amount -> {
                firstValue = GeneralUtils.formatPrice(
                    item.findValue(years[0]) ?: 0.0,
                    currencySymbol = currencySymbol
                )
                secondValue = GeneralUtils.formatPrice(
                    item.findValue(years[1]) ?: 0.0,
                    currencySymbol = currencySymbol
                )
                thirdValue = GeneralUtils.formatPrice(
                    item.findValue(years[2]) ?: 0.0,
                    currencySymbol = currencySymbol
                )
            }
            ReportsRepoColumnName.quantity -> {
                firstValue = GeneralUtils.formatQuantity(item.findValue(years[0]) ?: 0.0)
                secondValue = GeneralUtils.formatQuantity(item.findValue(years[1]) ?: 0.0)
                thirdValue = GeneralUtils.formatQuantity(item.findValue(years[2]) ?: 0.0)
            }
            else -> {}
        }
        // For any sumColumn other than amount or quantity, the three cells get empty strings,
        // which also clears text left from the row's previous item.
        viewHolder.nameTV?.text = item.title
        viewHolder.firstColumnTV?.text = firstValue
        viewHolder.secondColumnTV?.text = secondValue
        viewHolder.thirdColumnTV?.text = thirdValue


    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun onItemClick(position: Int) {
        listener.onItemClick(items[position])
    }

    /**
     * Inner class, so onClick can reach the adapter's onItemClick and items.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var nameTV: TextView? = null
        var firstColumnTV: TextView? = null
        var secondColumnTV: TextView? = null
        var thirdColumnTV: TextView? = null

        init {
            nameTV = view.findViewById(R.id.product_name)
            firstColumnTV = view.findViewById(R.id.first_column)
            secondColumnTV = view.findViewById(R.id.second_column)
            thirdColumnTV = view.findViewById(R.id.third_column)

            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // bindingAdapterPosition is NO_POSITION when the row was removed or is waiting for
            // layout, so such a tap is dropped instead of indexing items with -1.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            onItemClick(position)
        }
    }
}
