/*
 * Pairs a possibly null contact with a selection flag and a new-contact marker.
 */
package net.alvedor.repcamp.ui.leads.detail.convert

import net.alvedor.repcamp.domain.company.ContactListItem

data class LeadContact(
        var contact : ContactListItem?,
        var selected : Boolean,
        val isNew: Boolean
)
