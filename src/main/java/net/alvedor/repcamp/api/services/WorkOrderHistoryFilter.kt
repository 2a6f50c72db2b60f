/*
 * Holds the search criteria for the work order history. status and serverStatus are tied together:
 * setting any status other than sent empties serverStatus, while setServerStatuses stores the list
 * and then switches status to sent. An account set as forced survives clear() and is not counted
 * as an active filter.
 */
package net.alvedor.repcamp.api.services

import java.util.Date
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.WorkOrderStatus

class WorkOrderHistoryFilter {

    var account: Account? = null
        private set

    var text: String = ""
    var status: WorkOrderStatus = WorkOrderStatus.any
        set(value) {
            field = value
            // Only sent keeps the server status list; any other status empties it.
            if (value != WorkOrderStatus.sent) {
                serverStatus = ArrayList()
            }
        }
    var serverStatus: ArrayList<String> = ArrayList()
        private set
    var from: Date? = null
    var to: Date? = null
    var isAccountForced = false
        private set

    fun setServerStatuses(values: ArrayList<String>) {
        // The list must be stored before status is set to sent, because the setter only keeps
        // serverStatus when the value is sent.
        serverStatus = values
        status = WorkOrderStatus.sent
    }

    fun setAccount(account: Account?, forceAccount: Boolean = false) {
        this.account = account
        isAccountForced = forceAccount
    }

    fun clear() {
        this.text = ""
        this.status = WorkOrderStatus.any
        this.serverStatus = ArrayList()
        this.from = null
        this.to = null

        if (!isAccountForced) this.account = null
    }

    /**
     * status itself is not checked here; only a non-empty serverStatus counts, so a status of sent
     * with no server statuses reads as inactive.
     */
    fun isSomeFilterActive(): Boolean {
        if (this.text.isNotEmpty()) return true
        if (this.serverStatus.isNotEmpty()) return true
        if (this.from != null) return true
        if (this.to != null) return true
        if (!isAccountForced and (this.account != null)) return true

        return false
    }

    /**
     * Both are fixed values: opportunity is always null and never forced.
     */
    val isOpportunityForced = false

    val opportunity: Opportunity? = null
}
