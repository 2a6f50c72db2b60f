/*
 * Tracks which steps of a sync run are still pending, one boolean per step, where false means
 * pending and true means skipped or finished, and scales a base limit by a LimitSize.
 * resetSyncData fills every step flag from a fixed plan that depends on level, and
 * resetSyncDataForAlvedorERPIntegration runs that plan and then overrides the price-list-line and
 * KR steps. level is read only inside these resets, so it has to be set before calling them.
 * Callers then flip single flags through setValue and read the count of still-false flags from
 * getNumberOfTotalItemsToSync.
 */
package net.alvedor.repcamp.api

class SyncStuff {
    /**
     * ENABLED is false, so assigning ENABLED to a step flag marks the step as still to run and
     * makes getNumberOfTotalItemsToSync count it.
     */
    val ENABLED = false
    /**
     * DISABLED is true, so a step assigned DISABLED looks finished from the start and drops out of
     * the count.
     */
    val DISABLED = !ENABLED
    /**
     * Read only when a reset runs; changing it afterwards leaves the current flags as they are
     * until the next reset.
     */
    var level : SynchLevel = SynchLevel.light
    /**
     * Base count that getLimit multiplies; setLimit replaces it with no range check, so zero or a
     * negative value passes straight through.
     */
    private var limit = 1000
    /**
     * Runtime.freeMemory reports free bytes in the JVM heap, and it is sampled once when the
     * instance is built. Later changes in memory never update this flag.
     */
    private var isLowerMemoryDevice = Runtime.getRuntime().freeMemory() < 2_000_000_000
    /**
     * Replaces the base limit used by every later getLimit call.
     */
    fun setLimit(defaultValue : Int){
        limit = defaultValue
    }

    /**
     * Returns the base limit times the size's intValue. With the default base of 1000, each unit
     * of intValue adds 1000 to the result.
     */
    fun getLimit(size : LimitSize): Int {
        // On a low-memory instance, l and xl both fall back to the m multiplier, so they give the
        // same value as m. Other sizes always use their own multiplier.
        return if (isLowerMemoryDevice &&  (size == LimitSize.l || size == LimitSize.xl)){
            limit * LimitSize.m.intValue
        } else {
            limit * size.intValue
        }
    }

    // Every step flag starts out false; getNumberOfTotalItemsToSync counts the flags that are still false.
    var removeContacts = false
    var removeLeads = false
    var removeProspects = false
    var removeCustomers = false
    var removeTasks = false
    var removeOpportunities = false
    var removeSuspects = false
    var removeCases = false
    var removeMedia = false
    var removeNotes = false
    var removeWorklogs = false
    var removeAddresses = false
    var pushPendingOrders = false
    var pushPendingWorkOrders = false
    var pushContacts = false
    var pushProspects = false
    var pushCustomers = false
    var pushNotes = false
    var pushWorklogs = false
    var pushValidations = false
    var pushAddresses = false
    var pushLeads = false
    var pushTasks = false
    var pushOpportunities = false
    var pushSuspects = false
    var pushCases = false
    var pushMedias = false
    var treatTruncateDatabase = false
    var maintenanceTasks = false
    var removeRecords = false
    var regulateCustomers = false
    var regulateProspects = false
    var regulateContacts = false
    var regulateLeads = false
    var regulateTasks = false
    var regulateOpportunities = false
    var regulateCases = false
    var regulateActivityCampaigns = false
    var downloadAuxs = false
    var downloadUserRelations = false
    var downloadCountries = false
    var downloadResources = false
    var downloadCustomers = false
    var downloadProspects = false
    var downloadAccountMasters = false
    var downloadCategories = false
    var downloadManufacturers = false
    var downloadProducts = false
    var downloadStocks = false
    var downloadOrders = false
    var downloadWorkOrders = false
    var downloadPriceLists = false
    var downloadPriceListLines = false
    var downloadRecentSales = false
    var downloadReps = false
    var downloadContacts = false
    var downloadLeads = false
    var downloadMedia = false
    var downloadPaymentMethods = false
    var downloadQuotationStatistics = false
    var downloadQuotationDocuments = false
    var downloadOrderDocuments = false
    var downloadInvoicesDocuments = false
    var downloadCostCenters = false
    var downloadTaxes = false
    var downloadTasks = false
    var downloadOpportunities = false
    var downloadCases = false
    var downloadProjects = false
    var downloadActivityCampaigns = false
    var downloadLanguages = false
    var downloadAppointmentCategories = false
    var download_KR_maintenanceContracts = false
    var download_KR_commercialCards = false
    var download_KR_exclusivities = false
    var download_KR_DueDelivery = false
    var download_KR_presentations = false
    var download_KR_prices = false
    var download_KR_pricequantities = false
    var download_KR_matPendienteEntrega = false
    var download_KR_matDeposito = false
    var download_KR_saleStatistics = false
    var auxsMaintenance = false
    var languagesMaintenance = false
    var ordersForPriceOnlyMaintenance = false
    var categoriesMaintenance = false
    /**
     * Not touched by either reset and not counted by getNumberOfTotalItemsToSync, so it keeps
     * whatever value callers last gave it.
     */
    var isRunningInBackground = false

    /**
     * Overwrites all 86 step flags at once. Steps that always run are set ENABLED, and steps never
     * wanted are set DISABLED. Catalogue-style downloads depend on level. The result is 61 pending
     * steps below the complete level and 71 at it.
     */
    fun resetSyncData(){
        removeContacts = ENABLED
        removeLeads = ENABLED
        removeProspects = ENABLED
        removeCustomers = ENABLED
        removeTasks = ENABLED
        removeOpportunities = ENABLED
        removeSuspects = ENABLED
        removeCases = ENABLED
        removeMedia = ENABLED
        removeNotes = ENABLED
        removeWorklogs = ENABLED
        removeAddresses = ENABLED
        pushPendingOrders = ENABLED
        pushPendingWorkOrders = ENABLED
        pushContacts = ENABLED
        pushProspects = ENABLED
        pushCustomers = ENABLED
        pushNotes = ENABLED
        pushWorklogs = ENABLED
        pushValidations = ENABLED
        pushAddresses = ENABLED
        pushLeads = ENABLED
        pushTasks = ENABLED
        pushOpportunities = ENABLED
        pushSuspects = ENABLED
        pushCases = ENABLED
        pushMedias = ENABLED
        treatTruncateDatabase = ENABLED
        maintenanceTasks = ENABLED
        removeRecords = ENABLED
        regulateCustomers = ENABLED
        regulateProspects = ENABLED
        regulateContacts = ENABLED
        regulateLeads = ENABLED
        regulateTasks = ENABLED
        regulateOpportunities = ENABLED
        regulateCases = ENABLED
        regulateActivityCampaigns = ENABLED
        downloadAuxs = ENABLED
        downloadUserRelations = ENABLED
        downloadCountries = ENABLED
        downloadResources = ENABLED
        downloadCustomers = ENABLED
        downloadProspects = ENABLED
        downloadAccountMasters = ENABLED
        // These eight catalogue downloads run only at the complete level; below it they start as
        // done.
        downloadCategories = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadManufacturers = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadProducts = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadStocks = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadOrders = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadWorkOrders = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadPriceLists = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadPriceListLines = if (level == SynchLevel.complete) ENABLED else DISABLED
        // Recent sales, quotation statistics and the three document downloads start DISABLED at
        // every level. A later setValue is the only way to change them.
        downloadRecentSales = DISABLED
        downloadReps = ENABLED
        downloadContacts = ENABLED
        downloadLeads = ENABLED
        downloadMedia = ENABLED
        downloadPaymentMethods = ENABLED
        downloadQuotationStatistics = DISABLED
        downloadQuotationDocuments = DISABLED
        downloadOrderDocuments = DISABLED
        downloadInvoicesDocuments = DISABLED
        downloadCostCenters = ENABLED
        downloadTaxes = ENABLED
        // Tasks download is level-dependent, while tasks removal, push and regulation above are
        // always ENABLED.
        downloadTasks = if (level == SynchLevel.complete) ENABLED else DISABLED
        downloadOpportunities = ENABLED
        downloadCases = ENABLED
        downloadProjects = ENABLED
        downloadActivityCampaigns = ENABLED
        downloadLanguages = ENABLED
        downloadAppointmentCategories = ENABLED
        // This reset skips every KR step. resetSyncDataForAlvedorERPIntegration turns most of them
        // back on at the complete level.
        download_KR_maintenanceContracts = DISABLED
        download_KR_commercialCards = DISABLED
        download_KR_exclusivities = DISABLED
        download_KR_DueDelivery = DISABLED
        download_KR_presentations = DISABLED
        download_KR_prices = DISABLED
        download_KR_pricequantities = DISABLED
        download_KR_matPendienteEntrega = DISABLED
        download_KR_matDeposito = DISABLED
        download_KR_saleStatistics = DISABLED
        auxsMaintenance = ENABLED
        languagesMaintenance = ENABLED
        ordersForPriceOnlyMaintenance = ENABLED
        // Only categoriesMaintenance depends on level among the four maintenance steps. This
        // matches the categories download gate above.
        categoriesMaintenance = if (level == SynchLevel.complete) ENABLED else DISABLED
    }

    /**
     * Applies the ERP-specific plan on top of resetSyncData. At the complete level 79 steps stay
     * pending; below it the count stays at 61, because the overrides below only switch steps on
     * for complete.
     */
    fun resetSyncDataForAlvedorERPIntegration(){
        // Must run first so that the assignments below overwrite the base plan rather than being
        // overwritten by it.
        resetSyncData()
        // Price list lines are skipped here at every level, even at complete where the base plan
        // would have run them.
        downloadPriceListLines = DISABLED
        // Nine KR downloads are turned back on at complete. download_KR_exclusivities is left out
        // and keeps the DISABLED value from the base reset.
        download_KR_maintenanceContracts = if (level == SynchLevel.complete) ENABLED else DISABLED
        download_KR_prices = if (level == SynchLevel.complete) ENABLED else DISABLED
        download_KR_pricequantities = if (level == SynchLevel.complete) ENABLED else DISABLED
    download_KR_commercialCards = if (level == SynchLevel.complete) ENABLED else DISABLED
    download_KR_presentations = if (level == SynchLevel.complete) ENABLED else DISABLED
    download_KR_matPendienteEntrega = if (level == SynchLevel.complete) ENABLED else DISABLED
    download_KR_matDeposito = if (level == SynchLevel.complete) ENABLED else DISABLED
    download_KR_DueDelivery = if (level == SynchLevel.complete) ENABLED else DISABLED
    download_KR_saleStatistics = if (level == SynchLevel.complete) ENABLED else DISABLED
    }

    /**
     * Adds one for each of the 86 step flags that is still false, with isRunningInBackground and
     * level left out, and returns the total as a Float. A fresh instance gives 86.0, because every
     * flag starts false. A complete-level resetSyncData gives 71.0, since 15 steps start DISABLED.
     */
    fun getNumberOfTotalItemsToSync() : Float{
        // Counted as an Int and converted only at the return, so the result is always a whole
        // number between 0 and 86.
        var number = 0
        if (!removeContacts) number++
        if (!removeLeads) number++
        if (!removeProspects) number++
        if (!removeCustomers) number++
        if (!removeTasks) number++
        if (!removeOpportunities) number++
        if (!removeSuspects) number++
        if (!removeCases) number++
        if (!removeMedia) number++
        if (!removeNotes) number++
        if (!removeWorklogs) number++
        if (!removeAddresses) number++
        if (!pushPendingOrders) number++
        if (!pushPendingWorkOrders) number++
        if (!pushContacts) number++
        if (!pushProspects) number++
        if (!pushCustomers) number++
        if (!pushNotes) number++
        if (!pushWorklogs) number++
        if (!pushValidations) number++
        if (!pushAddresses) number++
        if (!pushLeads) number++
        if (!pushTasks) number++
        if (!pushOpportunities) number++
        if (!pushSuspects) number++
        if (!pushCases) number++
        if (!pushMedias) number++
        if (!treatTruncateDatabase) number++
        if (!maintenanceTasks) number++
        if (!removeRecords) number++
        if (!regulateCustomers) number++
        if (!regulateProspects) number++
        if (!regulateContacts) number++
        if (!regulateLeads) number++
        if (!regulateTasks) number++
        if (!regulateOpportunities) number++
        if (!regulateCases) number++
        if (!regulateActivityCampaigns) number++
        if (!downloadAuxs) number++
        if (!downloadUserRelations) number++
        if (!downloadCountries) number++
        if (!downloadResources) number++
        if (!downloadCustomers) number++
        if (!downloadProspects) number++
        if (!downloadAccountMasters) number++
        if (!downloadCategories) number++
        if (!downloadManufacturers) number++
        if (!downloadProducts) number++
        if (!downloadStocks) number++
        if (!downloadOrders) number++
        if (!downloadWorkOrders) number++
        if (!downloadPriceLists) number++
        if (!downloadPriceListLines) number++
        if (!downloadRecentSales) number++
        if (!downloadReps) number++
        if (!downloadContacts) number++
        if (!downloadLeads) number++
        if (!downloadMedia) number++
        if (!downloadPaymentMethods) number++
        if (!downloadQuotationStatistics) number++
        if (!downloadQuotationDocuments) number++
        if (!downloadOrderDocuments) number++
        if (!downloadInvoicesDocuments) number++
        if (!downloadCostCenters) number++
        if (!downloadTaxes) number++
        if (!downloadTasks) number++
        if (!downloadOpportunities) number++
        if (!downloadCases) number++
        if (!downloadProjects) number++
        if (!downloadActivityCampaigns) number++
        if (!downloadLanguages) number++
        if (!downloadAppointmentCategories) number++
        if (!download_KR_maintenanceContracts) number++
        if (!download_KR_commercialCards) number++
        if (!download_KR_exclusivities) number++
        if (!download_KR_DueDelivery) number++
        if (!download_KR_presentations) number++
        if (!download_KR_prices) number++
        if (!download_KR_pricequantities) number++
        if (!download_KR_matPendienteEntrega) number++
        if (!download_KR_matDeposito) number++
        if (!download_KR_saleStatistics) number++
        if (!languagesMaintenance) number++
        if (!ordersForPriceOnlyMaintenance) number++
        if (!auxsMaintenance) number++
        if (!categoriesMaintenance) number++

        return number.toFloat()
    }

    /**
     * Sets the flag behind one SyncItem. Passing true makes that step count as done and lowers
     * getNumberOfTotalItemsToSync by one if it was false. The branches cover download and regulate
     * flags plus removeRecords; remove, push and maintenance flags cannot be set this way.
     */
    fun setValue(syncItem: SyncItem, value : Boolean){
        // Plain items map to a download flag, and the matching _ids items map to the regulate flag
        // for the same entity, e.g. customers_ids sets regulateCustomers.
        when(syncItem){
            SyncItem.auxiliaries -> downloadAuxs = value
            SyncItem.userRelations -> downloadUserRelations = value
            SyncItem.countries -> downloadCountries = value
            SyncItem.resources -> downloadResources = value
            SyncItem.reps -> downloadReps = value
            SyncItem.customers -> downloadCustomers = value
            SyncItem.customers_ids -> regulateCustomers = value
            SyncItem.prospects -> downloadProspects = value
            SyncItem.prospects_ids -> regulateProspects = value
            SyncItem.accountMasters -> downloadAccountMasters = value
            SyncItem.contacts -> downloadContacts = value
            SyncItem.contacts_ids -> regulateContacts = value
            SyncItem.leads -> downloadLeads = value
            SyncItem.leads_ids -> regulateLeads = value
            SyncItem.tasks -> downloadTasks = value
            SyncItem.tasks_ids -> regulateTasks = value
            SyncItem.opportunities -> downloadOpportunities = value
            SyncItem.opportunities_ids -> regulateOpportunities = value
            SyncItem.cases -> downloadCases = value
            SyncItem.cases_ids -> regulateCases = value
            SyncItem.projects -> downloadProjects = value
            SyncItem.activityCampaigns -> downloadActivityCampaigns = value
            SyncItem.activityCampaigns_ids -> regulateActivityCampaigns = value
            SyncItem.categories -> downloadCategories = value
            SyncItem.manufacturers -> downloadManufacturers = value
            SyncItem.products -> downloadProducts = value
            SyncItem.stock -> downloadStocks = value
            SyncItem.orders -> downloadOrders = value
            SyncItem.workOrders -> downloadWorkOrders = value
            SyncItem.krPresentations -> download_KR_presentations = value
            SyncItem.pricelist -> downloadPriceLists = value
            SyncItem.pricelistline -> downloadPriceListLines = value
            SyncItem.maintenanceContracts -> download_KR_maintenanceContracts = value
            SyncItem.krPrices -> download_KR_prices = value
            SyncItem.krCommercialcards -> download_KR_commercialCards = value
            SyncItem.krPricequantities -> download_KR_pricequantities = value
            SyncItem.recentSales -> downloadRecentSales = value
            SyncItem.paymethods -> downloadPaymentMethods = value
            SyncItem.taxes -> downloadTaxes = value
            // serverDeletes drives removeRecords, the general delete step, not any of the
            // per-entity remove flags.
            SyncItem.serverDeletes -> removeRecords = value
            SyncItem.krMatdeposito -> download_KR_matDeposito = value
            SyncItem.krMatpendentrega -> download_KR_matPendienteEntrega = value
            SyncItem.krDueDelivery -> download_KR_DueDelivery = value
            SyncItem.krSaleStatistics -> download_KR_saleStatistics = value
            SyncItem.quotations_documents -> downloadQuotationDocuments = value
            SyncItem.orders_documents -> downloadOrderDocuments = value
            SyncItem.invoices_documents -> downloadInvoicesDocuments = value
            SyncItem.costCenters -> downloadCostCenters = value
            SyncItem.medias -> downloadMedia = value
            SyncItem.languages -> downloadLanguages = value
            // Any SyncItem without a branch reaches the else case. It prints a message with no
            // line break and leaves every flag unchanged.
            SyncItem.appointment_categories -> downloadAppointmentCategories = value
            else -> System.out.print("couldn't set")
        }
    }
}
