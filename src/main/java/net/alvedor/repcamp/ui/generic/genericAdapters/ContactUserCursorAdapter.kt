/*
 * Binds the rows of a database cursor into a shared contact or user list cell, and the
 * ContactUserType given at construction decides how each row is read. CursorAdapter calls newView
 * only when it has no recycled cell to reuse, and it calls bindView for every row that is shown.
 * bindView restyles the card, ties the click callbacks to the row position and fills the text from
 * a ContactListItem or a Rep built from the current cursor row. Clicks go to the optional
 * listener, and with a null listener they do nothing.
 */
package net.alvedor.repcamp.ui.generic.genericAdapters

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Passing 0 as the CursorAdapter flags turns off automatic requery and content observer
 * registration, so the adapter never re-reads its cursor by itself.
 */
class ContactUserCursorAdapter(
    val context: Context,
    val c: Cursor?,
    val type: ContactUserType,
    val retrieveRelationData: Boolean = false,
    val listener: OnItemClickEvents?
) : CursorAdapter(context, c, 0) {

    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        // The cell is inflated with attachToRoot set to false because the list attaches the
        // returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.contact_and_user_cell, viewGroup, false)
    }

    override fun bindView(view: View, lContext: Context, cursor: Cursor) {
        val cardView = view.findViewById<MaterialCardView>(R.id.card_view)
        val avatar = view.findViewById<ImageView>(R.id.avatar)
        val avatarInitials = view.findViewById<TextView>(R.id.avatar_initials)
        val title = view.findViewById<TextView>(R.id.title)
        val complementaryText = view.findViewById<TextView>(R.id.complementary_text)
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        val body = view.findViewById<TextView>(R.id.body)
        val separator = view.findViewById<View>(R.id.separator)
        // The styling is applied again on every bind because CursorAdapter hands back recycled
        // cells, and doing so keeps every reused cell flat and inset the same way.
        GeneralUtils.setMargins(cardView, 10, 0, 10, 0)
        view.setBackgroundColor(lContext.getColor(R.color.secondaryBackgroundColor))
        cardView.setBackgroundColor(lContext.getColor(R.color.secondaryBackgroundColor))
        cardView.radius = 0f
        cardView.cardElevation = 0f
        cardView.strokeWidth = 0
        separator.visibility = View.VISIBLE

        // The position is copied now because the cursor moves on as other rows bind, so the
        // lambdas report the row this cell shows, for example 3 even after the cursor has reached
        // 10.
        val position = cursor.position
        cardView.setOnClickListener {
            listener?.onItemClickListener(cardView, position)
        }
        cardView.setOnLongClickListener {
            listener?.onItemLongClickListener(cardView, position)
            // Not consumed, so a long press still ends in the click, as before.
            false
        }
        if (type == ContactUserType.contact) {
            val item: ContactListItem = ContactRepository.getValuesForListItem(cursor, true)
            // The relation columns are read only when requested, and each field is overwritten
            // only when its column gives a non-null value.
            if (retrieveRelationData) {
                cursor.getString("relationship")?.let { item.relationship = it }
                cursor.getString("department")?.let { item.department = it }
                cursor.getDate("assigned", DateFormat.RFC3339Format)?.let { item.assigned = it }
            }
            GeneralUtils.setImageOrInitials(lContext, "", item.getName(), avatar, avatarInitials)
            title.text = item.getName().capitalized()
            complementaryText.visibility = View.GONE
            subtitle.text = item.getInfo().separateTextBy(item.getRelation(), "\n")
            body.visibility = View.GONE
        } else {
            val rep: Rep = RepsRepository.getValues(cursor)
            GeneralUtils.setImageOrInitials(lContext, rep.userUriImage, rep.getName(), avatar, avatarInitials)
            title.text = rep.getName()
            complementaryText.text = lContext.getString(R.string.Rep)
            // The badge is shown only when isRep is exactly 1, and a value of 0 or any other
            // number hides it.
            complementaryText.visibility = if (rep.isRep != 1) View.GONE else View.VISIBLE
            subtitle.text = rep.email
            body.visibility = View.GONE
        }
    }
}
