/*
 * Shows a list of Note objects as card rows in an AdapterView. Inflated rows are reused, and each
 * row keeps its ViewHolder in the view's tag. getView takes the note at the given position and
 * passes taps and long presses to the optional listener along with that position. It then fills
 * the avatar, dates, privacy icon, title, content, relation and alert labels, and hides any view
 * whose data is absent. Count, item and id are all read straight from the notes list by position.
 */
package net.alvedor.repcamp.ui.notes.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getInitials
import net.alvedor.repcamp.utils.extensions.separateTextBy

class NotesAdapter(
    val context: Context,
    val notes: ArrayList<Note> = arrayListOf(),
    val hideAlertLabel: Boolean = false,
    private val shouldUseSecondaryBackground: Boolean = false,
    val listener: OnItemClickEvents? = null
) : BaseAdapter() {

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val holder: ViewHolder
        val view: View

        // A row is inflated only when no recycled view is offered. A recycled view already carries
        // its ViewHolder, so every field below must be set or hidden again on each bind, or values
        // from another note would remain.
        if (convertView == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.note_cell, parent, false)
            holder = ViewHolder(view).also {
                view.tag = it
            }
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val note = notes[position]

        // The listeners are replaced on every bind so that a recycled card reports its current
        // position, not the one it was first bound to.
        holder.cardView?.setOnClickListener {
            holder.cardView?.let { cardView ->
                listener?.onItemClickListener(cardView, position)
            }
        }

        holder.cardView?.setOnLongClickListener {
            listener?.onItemLongClickListener(it, position)
            // Returning true consumes the long press, so no ordinary click is also delivered.
            true
        }

        holder.cardView?.setCardBackgroundColor(
            ContextCompat.getColor(
                context,
                if (shouldUseSecondaryBackground) {
                    R.color.tertiaryBackgroundColor
                } else {
                    R.color.secondaryBackgroundColor
                }
            )
        )

        // The owner is looked up by ownerGUID. If found, setImageOrInitials fills either the image
        // or the initials. If find returns null, the initials of the No_owner_assigned string are
        // shown and the image view is hidden.
        RepController.find(note.ownerGUID)?.let { owner ->
            GeneralUtils.setImageOrInitials(
                context = context,
                url = owner.userUriImage,
                initialsSource = owner.getName(),
                imageView = holder.avatar,
                textView = holder.avatarInitials
            )
        } ?: run {
            holder.avatarInitials?.text =
                context.getString(R.string.No_owner_assigned).getInitials()
            holder.avatarInitials?.visibility = View.VISIBLE
            holder.avatar?.visibility = View.GONE
        }

        holder.updatedByNameTV?.text = note.updatedByName
        holder.updatedTV?.text = context
            .getString(R.string.Updated_at)
            .separateTextBy(note.updated.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local), " ")
        // Only an isPrivate value of 0 hides the icon; any other number shows it.
        holder.privateIcon?.visibility = if (note.isPrivate == 0) View.GONE else View.VISIBLE
        holder.titleTV?.text = note.header.capitalized()
        holder.descriptionTV?.text = note.content

        // The label appears if either relatedCode or relatedName is non-empty, but its text uses
        // only relatedName.
        if (note.relatedCode.isNotEmpty() || note.relatedName.isNotEmpty()) {
            holder.relationTV?.text = context
                .getString(R.string.Related_to)
                .separateTextBy(note.relatedName, ": ")
            holder.relationTV?.visibility = View.VISIBLE
        } else {
            holder.relationTV?.visibility = View.GONE
        }

        // The alert flags are ints where nonzero means on. For example, alertOnOrder=1 and
        // alertOnWorkorder=0 select Will_alert_on_order, and both nonzero select the combined
        // string. When hideAlertLabel is set, the result is always empty, which hides the label
        // below.
        val alerts: String = if (hideAlertLabel) {
            ""
        } else {
            when {
                note.alertOnOrder != 0 && note.alertOnWorkorder != 0 -> {
                    context.getString(R.string.Will_alert_on_order_workorder)
                }
                note.alertOnOrder != 0 -> {
                    context.getString(R.string.Will_alert_on_order)
                }
                note.alertOnWorkorder != 0 -> {
                    context.getString(R.string.Will_alert_on_workorder)
                }
                else -> ""
            }
        }

        if (alerts.isNotEmpty()) {
            holder.alertTV?.text = alerts
            holder.alertTV?.visibility = View.VISIBLE
        } else {
            holder.alertTV?.visibility = View.GONE
        }

        // The owner is only named when someone else made the last update
        val ownerName =
            if (note.ownerGUID != note.updatedBy) {
                note.ownerName
            } else {
                ""
            }

        // The local created date is joined to ownerName with the localized "by". That whole string
        // is then appended to Created_at with a two-space separator.
        holder.createdTV?.text = context
            .getString(R.string.Created_at)
            .separateTextBy(
                note.created.dateToString(
                    DateFormat.humanReadableDateAndTime.format,
                    TimeZoneType.local
                ).separateTextBy(
                    ownerName, " ${context.getString(R.string.by)} "
                ),
                "  "
            )

        return view
    }

    override fun getItem(position: Int): Any = notes[position]

    override fun getCount(): Int = notes.size

    /**
     * Ids are just positions, so they do not follow a note when the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each child view is found once, when the row is inflated. Every field is nullable, so a
     * layout missing one of these ids leaves that field null, and all its later updates are
     * skipped by the safe calls.
     */
    private class ViewHolder(view: View?) {
        var cardView: MaterialCardView? = view?.findViewById(R.id.card_view)
        var avatar: ImageView? = view?.findViewById(R.id.owner_image)
        var avatarInitials: TextView? = view?.findViewById(R.id.owner_image_initials)
        var updatedByNameTV: TextView? = view?.findViewById(R.id.updated_by_name)
        var privateIcon: ImageView? = view?.findViewById(R.id.private_icon)
        var updatedTV: TextView? = view?.findViewById(R.id.updated_date)
        var titleTV: TextView? = view?.findViewById(R.id.title)
        var descriptionTV: TextView? = view?.findViewById(R.id.description)
        var relationTV: TextView? = view?.findViewById(R.id.related_entity_name)
        var alertTV: TextView? = view?.findViewById(R.id.alert)
        var createdTV: TextView? = view?.findViewById(R.id.created_date)
    }
}
