/*
 * Binds each Contact from data into a pastilla_contact_user cell, showing its picture or initials,
 * its name as the title, getInfo as the subtitle in the primary colour, and getRelation as the
 * body. Each ViewHolder registers its click and long-click handlers once, when it is created. The
 * contact is read from data at the moment of the tap, using the holder's current position, so the
 * listener receives the contact now shown in that cell. If there is no listener, taps do nothing,
 * but long presses are still consumed.
 */
package net.alvedor.repcamp.ui.generic.customDetailAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Lists each Contact with avatar, name and first phone/email, plus its relationship and
 * department as body text. The contact twin of CustomDetailUserAdapter.
 */
class CustomDetailContactAdapter(
    val context: Context,
    val data: ArrayList<Contact>,
    val listener: OnItemClickListeners? = null
) : RecyclerView.Adapter<CustomDetailContactAdapter.ViewHolder>() {

    /**
     * Created once and reused to inflate every cell.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Both callbacks receive the Contact itself, not its position.
     */
    interface OnItemClickListeners {
        fun onItemClick(contact: Contact)
        fun onItemLongClick(contact: Contact)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(mInflater.inflate(R.layout.pastilla_contact_user, parent, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val contact = data[position]
        // Shows the picture at imageUri, or the initials of the name.
        GeneralUtils.setImageOrInitials(context, contact.imageUri, contact.getName(), viewHolder.avatar, viewHolder.avatarInitials)
        viewHolder.title.text = contact.getName()
        viewHolder.subtitle.text = contact.getInfo()
        // The colour is set again on every bind, so a recycled cell always ends up with it.
        viewHolder.subtitle.setTextColor(context.getColor(R.color.colorPrimary))
        // Cells are recycled, so the body is hidden again when this contact has no relation.
        val relation = contact.getRelation()
        viewHolder.body.text = relation
        viewHolder.body.visibility = if (relation.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = data.size

    /**
     * An inner class, so it can reach data and listener.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        var avatar: ImageView = view.findViewById(R.id.avatar)
        var avatarInitials: TextView = view.findViewById(R.id.avatar_initials)
        var title: TextView = view.findViewById(R.id.title)
        var subtitle: TextView = view.findViewById(R.id.subtitle)
        var body: TextView = view.findViewById(R.id.body)

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            // The position is read at tap time, so a cell rebound to another contact reports that
            // contact.
            listener?.onItemClick(data[bindingAdapterPosition])
        }

        override fun onLongClick(view: View): Boolean {
            listener?.onItemLongClick(data[bindingAdapterPosition])
            // true marks the press as handled, so no click follows it, even when there is no
            // listener.
            return true
        }
    }
}
