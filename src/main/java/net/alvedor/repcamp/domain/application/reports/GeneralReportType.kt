/*
 * Enumerates the ten report kinds a GeneralReport can carry, named in lowercase camelCase.
 */
package net.alvedor.repcamp.domain.application.reports

enum class GeneralReportType {
    downloadData,
    generalActivity,
    graphics,
    topCustomers,
    topProducts,
    deliveryNotes,
    pendingToDeliver,
    customersWithNoSales,
    customersWithPendingPayments,
    allOrders
}
