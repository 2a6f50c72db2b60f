/*
 * Passes a contact, relation, optional card image and rep GUIDs to a pager, defaulting to null and
 * empty.
 */
package net.alvedor.repcamp.ui.accounts.contacts

import android.graphics.Bitmap

import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactsRel

interface UpdatePagerData {
    fun updatePagerData(contact: Contact, contactRel: ContactsRel, cardImage: Bitmap? = null, repsGUIDs: ArrayList<String> = arrayListOf())
}
