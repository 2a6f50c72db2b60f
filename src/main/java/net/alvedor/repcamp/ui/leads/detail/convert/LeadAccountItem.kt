/*
 * Pairs a possibly null account with a selection flag and a new-account marker.
 */
package net.alvedor.repcamp.ui.leads.detail.convert

import net.alvedor.repcamp.domain.company.AccountItem

data class LeadAccountItem(
        var accountItem : AccountItem?,
        var selected : Boolean,
        val isNew : Boolean
)
