/*
 * Binds a list of Address values to recycled card rows and routes taps back to the host. getView
 * inflates account_address_cell for a new row, caches its views in a ViewHolder on the row's tag,
 * then fills the text and styles the call and email buttons from the address at that position.
 * Card taps go to onClickListener with the position, while button taps go to the
 * AccountAddressAction listener with an AccountAddressActionType and the Address. Position 0 is
 * treated as the main address.
 */
package net.alvedor.repcamp.ui.accounts.addresses.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTint

/**
 * Either listener may be null, in which case its taps are dropped.
 */
class AccountAddressAdapter constructor(
        val context: Context,
        val addresses: ArrayList<Address>,
        val lístener: AccountAddressAction?,
        val onClickListener: OnItemClickEvents?
) :
        BaseAdapter() {

    /**
     * Reports taps on a row's buttons, as distinct from taps on the card itself.
     */
    interface AccountAddressAction {
        fun didSelectAction(actionType: AccountAddressActionType, address: Address)
    }

    override fun getCount(): Int {
        return addresses.size
    }

    override fun getItem(position: Int): Any {
        return addresses[position]
    }

    /**
     * The position doubles as the id, so an id follows list order rather than the address.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Rows are reused for other positions, so each view's content and listener is set on every
     * call, not only when the row is first created.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView: View? = convertView
        val holder: ViewHolder
        if (convertView == null) {
            val vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = vi.inflate(R.layout.account_address_cell, null)
            holder = ViewHolder(convertView)
            // The tag lets the else branch recover the holder from a recycled row without new view
            // lookups.
            convertView?.tag = holder
        } else
            holder = convertView.tag as ViewHolder

        val address = addresses[position]

        // The lambda captures this call's position, so a reused row reports its current position.
        holder.cardView?.setOnClickListener {
            holder.cardView?.let { cardView ->
                onClickListener?.onItemClickListener(cardView, position)
            }
        }

        // Example: position 0 shows the Main_Address string in upper case, whatever its
        // addressDescription holds, while position 1 shows its own addressDescription in upper
        // case.
        holder.title?.text = if (position == 0) context.getString(R.string.Main_Address).uppercase()
        else address.addressDescription.uppercase()

        holder.addressTV?.text = address.firstLine
        holder.cityTV?.text = address.secondLine
        // Coordinates are shown only when both are non-null. The pair is passed to separateTextBy
        // with ", ", and that result is combined with thirdLine using a newline. Otherwise
        // thirdLine is shown alone.
        holder.countryTV?.text = if (address.latitude != null && address.longitude != null) {
            separateTextBy(
                address.thirdLine, separateTextBy(
                    address.latitude.toString(),
                    address.longitude.toString(),
                    ", "
                ), "\n"
            )
        } else
            address.thirdLine

        // Visibility is set in both branches because a recycled row may carry either state.
        if (address.getTypes().isNotEmpty()) {
            holder.usagesTV?.visibility = View.VISIBLE
            holder.usagesTV?.text = address.getTypes().uppercase()
        } else
            holder.usagesTV?.visibility = View.GONE

        holder.editView?.visibility = if (position == 0) View.GONE else View.VISIBLE

        // The call button is dimmed only when both numbers are empty, so one number is enough to
        // enable it.
        if (address.tel1.isEmpty() && address.tel2.isEmpty()) {
            holder.callView?.strokeColor =
                ContextCompat.getColor(context, R.color.fontColorSoft)
            holder.callIV?.setTint(R.color.fontColorSoft)
            // A recycled row may still carry the listener of another address
            holder.callView?.setOnClickListener(null)
        } else {
            holder.callView?.strokeColor =
                ContextCompat.getColor(context, R.color.colorPrimary)
            holder.callIV?.setTint(R.color.colorPrimary)

            holder.callView?.setOnClickListenerWithDebounce {
                lístener?.didSelectAction(AccountAddressActionType.call, address)
            }
        }

        // Email follows the call button's pattern, but the enabled case is tested first.
        if (address.email.isNotEmpty()) {
            holder.emailView?.strokeColor =
                ContextCompat.getColor(context, R.color.colorPrimary)
            holder.emailIV?.setTint(R.color.colorPrimary)

            holder.emailView?.setOnClickListenerWithDebounce {
                lístener?.didSelectAction(AccountAddressActionType.email, address)
            }
        } else {
            holder.emailView?.strokeColor =
                ContextCompat.getColor(context, R.color.fontColorSoft)
            holder.emailIV?.setTint(R.color.fontColorSoft)
            // A recycled row may still carry the listener of another address
            holder.emailView?.setOnClickListener(null)
        }

        // Update and edit have no enabled check and report for any address, including position 0,
        // where the edit button is hidden.
        holder.updateAddressView?.setOnClickListenerWithDebounce {
            lístener?.didSelectAction(AccountAddressActionType.update, address)
        }

        holder.editView?.setOnClickListenerWithDebounce {
            lístener?.didSelectAction(AccountAddressActionType.edit, address)
        }

        return convertView
    }

    /**
     * Each field stays null if the row or the view id is missing, so every use in getView goes
     * through a safe call.
     */
    private class ViewHolder(row: View?) {
        var cardView: MaterialCardView? = null
        var title: TextView? = null
        var addressTV: TextView? = null
        var cityTV: TextView? = null
        var countryTV: TextView? = null
        var usagesTV: TextView? = null
        var callView: MaterialCardView? = null
        var callIV: ImageView? = null
        var emailView: MaterialCardView? = null
        var emailIV: ImageView? = null
        var updateAddressView: MaterialCardView? = null
        var updateAddressIV: ImageView? = null
        var editView: MaterialCardView? = null
        var editIV: ImageView? = null

        init {
            cardView = row?.findViewById(R.id.card_view)
            title = row?.findViewById(R.id.address_title)
            addressTV = row?.findViewById(R.id.address_name)
            cityTV = row?.findViewById(R.id.address_city)
            countryTV = row?.findViewById(R.id.address_country)
            usagesTV = row?.findViewById(R.id.address_usages)

            callView = row?.findViewById(R.id.call_button_view)
            callIV = row?.findViewById(R.id.call_button_image)

            emailView = row?.findViewById(R.id.message_button_view)
            emailIV = row?.findViewById(R.id.message_button_image)

            updateAddressView = row?.findViewById(R.id.refresh_address_button_view)
            updateAddressIV = row?.findViewById(R.id.refresh_address_button_image)

            editView = row?.findViewById(R.id.edit_button_view)
            editIV = row?.findViewById(R.id.edit_button_image)
        }
    }
}
