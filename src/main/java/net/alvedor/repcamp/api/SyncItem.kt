/*
 * Maps each synchronisable entity to the relative server path that ApiHelper.getData receives as
 * baseURL. ApiService inserts that path into "/{syncItem}" with encoded set to true, so a value
 * such as "customers/ids" keeps its slash instead of being escaped. The ids variants point at
 * separate paths beside their full-item endpoints.
 */
package net.alvedor.repcamp.api

enum class SyncItem(val stringValue: String) {
    auxiliaries("auxiliaries"),
    countries("countries"),
    resources("resources"),
    reps("reps"),
    customers("customers"),
    customers_ids("customers/ids"),
    prospects("prospects"),
    prospects_ids("prospects/ids"),
    contacts("contacts"),
    accountMasters("accounts"),
    contacts_ids("contacts/ids"),
    leads("leads"),
    leads_ids("leads/ids"),
    tasks("tasks"),
    tasks_ids("tasks/ids"),
    appointment_categories("appointment_categories"),
    opportunities("opportunities"),
    opportunities_ids("opportunities/ids"),
    cases("cases"),
    cases_ids("cases/ids"),
    projects("caseprojects"),
    /**
     * Both prospecting campaign values carry a query string. ApiHelper.getData matches them
     * exactly and calls the dedicated campaign_activities endpoints, passing type=prospecting as a
     * query map instead of using the generic path.
     */
    activityCampaigns("campaign_activities?type=prospecting"),
    activityCampaigns_ids("campaign_activities/ids?type=prospecting"),
    suspects("suspects"),
    categories("categories"),
    manufacturers("manufacturers"),
    products("products"),
    stock("products/stocks"),
    orders("orders"),
    workOrders("bulletins"),
    pricelist("pricelist"),
    pricelistline("pricelistline"),
    recentSales("lastsales"),
    paymethods("paymethods"),
    taxes("taxes"),
    medias("medias"),
    userRelations("user_relations"),
    costCenters("costcenters"),
    languages("languages"),
    quotations_documents("sales/quotations"),
    orders_documents("sales/orders"),
    invoices_documents("sales/invoices"),
    addresses("addresses"),
    notes("notes"),
    workLogs("worklogs"),
    validations("validations"),
    serverDeletes("private/deleted"),
    maintenanceContracts("kr/contratosmantenimiento"),
    krMatdeposito("kr/matdeposito"),
    krMatpendentrega("kr/matpendentrega"),
    krDueDelivery("kr/orders"),
    krCommercialcards("kr/commercialcards"),
    krPricequantities("kr/pricequantities"),
    krPrices("kr/prices"),
    krPresentations("kr/presentations"),
    krSaleStatistics("kr/salestatistics"),

    /**
     * Shares the path "lastsales" with recentSales, so both constants print the same text and
     * request the same endpoint.
     */
    lastSales("lastsales"),
    quotationStatistics("quotationstatistics")
    ;


    /**
     * Returning the path lets a constant stand directly in string templates that build URLs.
     */
    override fun toString(): String {
        return stringValue
    }
}
