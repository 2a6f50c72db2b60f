/*
 * Binds contact rows from a database cursor into list cells. Each row shows an avatar or initials,
 * a name with the first name in bold, an optional quoted alias, and a red Locked badge when the
 * status is 0. Cells are recycled and refilled on every bind, so each branch resets any visibility
 * it changes. Replacing the cursor also rebuilds an alphabet indexer on the first-name column.
 */
package net.alvedor.repcamp.ui.contacts.list.adapter

import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AlphabetIndexer
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Flags 0 means the adapter registers no content observer, so new data arrives only through
 * swapCursor.
 */
class ContactAdapter(context: Context, c: Cursor?) : CursorAdapter(context, c, 0) {
    /**
     * These view references are overwritten on every bind and only point at the cell bound most
     * recently.
     */
    private var avatarIV: ImageView? = null
    private var avatarInitialsTV: TextView? = null
    private var nameTV: TextView? = null
    private var aliasTV: TextView? = null
    private var statusTV: TextView? = null

    private var alphabetIndexer: AlphabetIndexer? = null

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        // attachToRoot is false because the list view attaches the returned cell itself.
        return LayoutInflater.from(context).inflate(R.layout.contact_list_cell, parent, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        this.avatarIV = view.findViewById(R.id.contact_image)
        this.avatarInitialsTV = view.findViewById(R.id.contact_image_initials)
        this.nameTV = view.findViewById(R.id.contact_name)
        this.aliasTV = view.findViewById(R.id.alias)
        this.statusTV = view.findViewById(R.id.status)

        // CursorAdapter has already moved the cursor to this cell's row, so these values belong to
        // the row being shown.
        val contactData = ContactRepository.getValuesForListItem(cursor, true)
        // Elvis binds tighter than ==, so this is true only when the stored order equals
        // first_comma_last. A missing setting falls back to an empty string and gives
        // last-name-first.
        val displayFirstNameFirst =
            (AppDelegate.sharedPreferences.getString(
                LOCAL_SETTINGS.CONTACTS_DISPLAY_ORDER.stringValue,
                ""
            )
                ?: "" == "first_comma_last")
        val nameStringBuffer = SpannableStringBuilder()

        // Example: first name Ana and last name Lee become "Ana Lee" here or "Lee Ana" below, with
        // Ana bold in both.
        if (displayFirstNameFirst){
            if (contactData.firstName.isNotEmpty()){
                val boldSpan: StyleSpan = StyleSpan(Typeface.BOLD)
                val start: Int = nameStringBuffer.length
                nameStringBuffer.append(contactData.firstName)
                nameStringBuffer.setSpan(boldSpan, start, nameStringBuffer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                nameStringBuffer.append(" ")
            }
            nameStringBuffer.append(contactData.lastName)
        } else{
            if (contactData.lastName.isNotEmpty()){
                nameStringBuffer.append(contactData.lastName).append(" ")
            }

            val boldSpan: StyleSpan = StyleSpan(Typeface.BOLD)
            val start: Int = nameStringBuffer.length
            nameStringBuffer.append(contactData.firstName)

            // The bold span covers exactly the characters just appended for the first name.
            nameStringBuffer.setSpan(boldSpan, start, nameStringBuffer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // This call gets the plain name text without the bold span. Only nameTV below receives the
        // styled text.
        GeneralUtils.setImageOrInitials(
            context,
            MediaController.sharedInstance().getContactAvatarImage(contactData.GUID).toString(),
            nameStringBuffer.toString(),
            avatarIV!!,
            avatarInitialsTV!!
        )
        nameTV!!.text = nameStringBuffer

        // A recycled cell keeps its last state, so the alias view is hidden explicitly when the
        // alias is empty.
        if (contactData.alias.isNotEmpty()) {
            aliasTV!!.text = "\"" + contactData.alias + "\""
            aliasTV!!.visibility = View.VISIBLE
        } else {
            aliasTV!!.visibility = View.GONE
        }

        // The tint is applied after the background resource is set, so it colours the newly set
        // drawable.
        if (contactData.status == 0) {
            statusTV!!.visibility = View.VISIBLE
            statusTV!!.text = AppDelegate.res.getString(R.string.Locked)
            statusTV!!.setTextColor(context.getColor(android.R.color.white))
            statusTV!!.setBackgroundResource(R.drawable.background_with_25dp_radius)
            val backgroundDrawable = statusTV!!.background
            if (backgroundDrawable != null)
                DrawableCompat.setTint(
                    backgroundDrawable,
                    ContextCompat.getColor(context, R.color.dynamicRed)
                )

        } else {
            // Clearing the text and hiding the badge keeps a recycled locked cell from showing it
            // for an unlocked contact.
            statusTV!!.text = ""
            statusTV!!.visibility = View.GONE
        }
    }

    override fun swapCursor(c: Cursor?): Cursor? {
        val columnFirstName = c?.getColumnIndex("firstName") ?: -1
        alphabetIndexer = AlphabetIndexer(
            c,
            columnFirstName,
            "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        )

        // The base class returns the previous cursor without closing it, so closing it is left to
        // the caller.
        return super.swapCursor(c)
    }
}
