/*
 * Names the application areas from dashboard to changeCompany. Each constant's ordinal follows
 * this declaration order.
 */
package net.alvedor.repcamp.ui.menu

enum class ApplicationArea {
    dashboard,
    tasks,
    accounts,
    contacts,
    leads,
    opportunities,
    campaignActivities,
    catalog,
    orderHistory,
    quoteHistory,
    currentOrder,
    bulletinHistory,
    currentBulletin,
    cases,
    mediaFiles,
    settings,
    quickAdd,
    synchronization,
    signOut,
    portal,
    reports,
    maintenance,
    storage,
    loading,
    changeCompany
}
