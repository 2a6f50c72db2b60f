/*
 * Holds order history filter settings: free text, a local status, server statuses, a date range,
 * and an optional account and opportunity. Server statuses only persist while status is
 * OrderStatus.sent, because setting any other status empties them. setServerStatuses switches the
 * status to sent itself. An account or opportunity marked as forced survives clear and is ignored
 * by isSomeFilterActive.
 */
package net.alvedor.repcamp.api.services

import java.util.Date

import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OrderStatus

class OrderHistoryFilter {
    var text : String = ""
    var status: OrderStatus = OrderStatus.any
        set(value) {
            field = value
            // Keeps serverStatus only when the new value is sent, so switching to any other status
            // drops the list.
            serverStatus = if (value != OrderStatus.sent) ArrayList() else serverStatus
        }
    var serverStatus: ArrayList<String> = ArrayList()
        private set
    var from: Date? = null
    var to: Date? = null
    var account: Account? = null
        private set
    var opportunity: Opportunity? = null
        private set
    var isAccountForced: Boolean = false
        private set
    var isOpportunityForced: Boolean = false
        private set

    fun setAccountAndApportunity(account: Account?, forceAccount: Boolean = false, opportunity: Opportunity?, isOpportunityForced: Boolean = false) {
        this.account = account
        this.isAccountForced = forceAccount
        this.opportunity = opportunity
        this.isOpportunityForced = isOpportunityForced
    }

    fun setServerStatuses(values: ArrayList<String>) {
        serverStatus = values
        // This runs after serverStatus is assigned, so the setter sees sent and keeps the new
        // list.
        status = OrderStatus.sent
    }

    fun clear() {
        text = ""
        status = OrderStatus.any
        serverStatus = ArrayList()
        from = null
        to = null
        // A forced account or opportunity is the fixed scope of the view, so clear leaves it in
        // place.
        if (!isAccountForced) account = null
        if (!isOpportunityForced) opportunity = null
    }

    val isSomeFilterActive: Boolean
        get() {
            if (text.length > 0) { return true }
            // The local status is not checked on its own, so only a non-empty server status list
            // counts as active.
            if (serverStatus.isNotEmpty()) { return true }
            if (from != null) { return true }
            if (to != null) { return true }
            if (!isAccountForced && account != null) { return true }
            if (!isOpportunityForced && opportunity != null) { return true }
            return false
        }

}
