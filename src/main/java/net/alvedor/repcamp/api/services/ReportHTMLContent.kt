package net.alvedor.repcamp.api.services

import kotlin.properties.Delegates

/**
 * Each flag uses notNull, so reading it before assignment throws IllegalStateException. A bare
 * ReportHTMLContent() call resolves to the empty primary constructor and leaves every flag unset.
 */
class ReportHTMLContent() {
    var showCollected: Boolean by Delegates.notNull<Boolean>()
    var showWorkLogs: Boolean by Delegates.notNull<Boolean>()
    var showTasks: Boolean by Delegates.notNull<Boolean>()
    var showAppointments: Boolean by Delegates.notNull<Boolean>()
    var showOrders: Boolean by Delegates.notNull<Boolean>()
    var showQuotes: Boolean by Delegates.notNull<Boolean>()
    var showWorkOrders: Boolean by Delegates.notNull<Boolean>()
    var showProspects: Boolean by Delegates.notNull<Boolean>()
    var showCustomers: Boolean by Delegates.notNull<Boolean>()
    var showContacts: Boolean by Delegates.notNull<Boolean>()
    var showLeads: Boolean by Delegates.notNull<Boolean>()
    var showOpportunities: Boolean by Delegates.notNull<Boolean>()

    // Tasks and appointments always start hidden
    constructor(initialValue: Boolean = false) : this() {
        this.showCollected = initialValue
        this.showWorkLogs = initialValue
        this.showTasks = false
        this.showAppointments = false
        this.showOrders = initialValue
        this.showQuotes = initialValue
        this.showWorkOrders = initialValue
        this.showProspects = initialValue
        this.showCustomers = initialValue
        this.showContacts = initialValue
        this.showLeads = initialValue
        this.showOpportunities = initialValue
    }
}
