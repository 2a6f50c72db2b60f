package net.alvedor.repcamp.api.services

/**
 * Each flag starts as false. A bare ReportHTMLContent() call resolves to the empty primary
 * constructor, so every flag keeps that false value.
 */
class ReportHTMLContent() {
    var showCollected: Boolean = false
    var showWorkLogs: Boolean = false
    var showTasks: Boolean = false
    var showAppointments: Boolean = false
    var showOrders: Boolean = false
    var showQuotes: Boolean = false
    var showWorkOrders: Boolean = false
    var showProspects: Boolean = false
    var showCustomers: Boolean = false
    var showContacts: Boolean = false
    var showLeads: Boolean = false
    var showOpportunities: Boolean = false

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
