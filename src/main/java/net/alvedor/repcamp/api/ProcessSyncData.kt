/*
 * Routes one downloaded JSON array to the local repository that stores its sync item. The caller
 * passes the array together with the SyncItem it was fetched for, and a single when expression
 * picks the repository and the method: most items go to syncTransaction, every _ids item goes to
 * regulate with the insert phase, and serverDeletes goes to a delete call. Items that match no
 * branch fall into an empty else, so their data is dropped without error. The method returns
 * nothing, so any result or failure comes from the repository call alone.
 */
package net.alvedor.repcamp.api

import com.google.gson.JsonArray
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.AppointmentCategoryRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.CampaignActivityRepository
import net.alvedor.repcamp.db.repositories.CaseRepository
import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.CostCenterRepository
import net.alvedor.repcamp.db.repositories.DeleteRecordsRepository
import net.alvedor.repcamp.db.repositories.LanguageRepository
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.ManufacturerRepository
import net.alvedor.repcamp.db.repositories.MasterRepository
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.PaymentMethodRepository
import net.alvedor.repcamp.db.repositories.PriceListLineRepository
import net.alvedor.repcamp.db.repositories.PriceListRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.ProjectRepository
import net.alvedor.repcamp.db.repositories.RegulateIDsPhase
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.ResourceRepository
import net.alvedor.repcamp.db.repositories.StockRepository
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.db.repositories.TaxesRepository
import net.alvedor.repcamp.db.repositories.UserRelationRepository
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRCommercialCardsRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRMaintenanceContractRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRMatDepositoRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRMatPendienteEntregaRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPresentationsRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPriceQuantityRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPricesRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRSaleStatisticsRepository
import net.alvedor.repcamp.domain.company.AccountType

/**
 * Serves only as a namespace; its companion holds the dispatcher, so callers use
 * ProcessSyncData.treatDownloadedData without creating an instance.
 */
class ProcessSyncData {

    companion object {

        /**
         * dataArray is handed on unchanged; the chosen repository decides how its elements are
         * read, so an array passed with the wrong syncItem reaches the wrong repository.
         */
        fun treatDownloadedData(dataArray: JsonArray, syncItem: SyncItem) {
            // Because of the else branch, a new SyncItem value compiles without a route here; it
            // must be added explicitly or its data is silently ignored.
            when (syncItem) {
                // Branch order has no effect because each SyncItem value is listed at most once.
                SyncItem.auxiliaries -> AuxsRepository.syncTransaction(dataArray)
                SyncItem.userRelations -> UserRelationRepository.syncTransaction(dataArray)
                // countries is stored through MasterRepository rather than a repository of its
                // own.
                SyncItem.countries -> MasterRepository.syncTransaction(dataArray)
                SyncItem.resources -> ResourceRepository.syncTransaction(dataArray)
                SyncItem.reps -> RepsRepository.syncTransaction(dataArray)
                // customers and prospects share AccountRepository.syncTransaction with no type
                // argument, so nothing here tells the repository which of the two kinds the array
                // holds.
                SyncItem.customers -> AccountRepository.syncTransaction(dataArray)
                // The account ID lists are the only regulate calls that carry an AccountType,
                // since customers and prospects share one repository; the other _ids items pass
                // just the array and the phase.
                SyncItem.customers_ids -> AccountRepository.regulate(dataArray, AccountType.customer, RegulateIDsPhase.insert)
                SyncItem.prospects -> AccountRepository.syncTransaction(dataArray)
                SyncItem.prospects_ids -> AccountRepository.regulate(dataArray, AccountType.prospect, RegulateIDsPhase.insert)
                SyncItem.accountMasters -> AccountMasterRepository.syncTransaction(dataArray)
                SyncItem.contacts -> ContactRepository.syncTransaction(dataArray)
                // Contact, lead, task, opportunity, case and campaign-activity ID lists all call
                // regulate with RegulateIDsPhase.insert; no branch here uses any other phase.
                SyncItem.contacts_ids -> ContactRepository.regulate(dataArray, RegulateIDsPhase.insert)
                SyncItem.leads -> LeadRepository.syncTransaction(dataArray)
                SyncItem.leads_ids -> LeadRepository.regulate(dataArray, RegulateIDsPhase.insert)
                SyncItem.tasks -> TaskRepository.syncTransaction(dataArray)
                SyncItem.tasks_ids -> TaskRepository.regulate(dataArray, RegulateIDsPhase.insert)
                SyncItem.appointment_categories -> AppointmentCategoryRepository.syncTransaction(dataArray)
                SyncItem.opportunities -> OpportunityRepository.syncTransaction(dataArray)
                SyncItem.opportunities_ids -> OpportunityRepository.regulate(dataArray, RegulateIDsPhase.insert)
                SyncItem.cases -> CaseRepository.syncTransaction(dataArray)
                SyncItem.cases_ids -> CaseRepository.regulate(dataArray, RegulateIDsPhase.insert)
                SyncItem.projects -> ProjectRepository.syncTransaction(dataArray)
                SyncItem.activityCampaigns -> CampaignActivityRepository.syncTransaction(dataArray)
                SyncItem.activityCampaigns_ids -> CampaignActivityRepository.regulate(dataArray, RegulateIDsPhase.insert)
                SyncItem.categories -> CategoryRepository.syncTransaction(dataArray)
                SyncItem.manufacturers -> ManufacturerRepository.syncTransaction(dataArray)
                SyncItem.products -> ProductRepository.syncTransaction(dataArray)
                SyncItem.stock -> StockRepository.syncTransaction(dataArray)
                SyncItem.orders -> OrderRepository.syncTransaction(dataArray)
                SyncItem.workOrders -> WorkOrderRepository.syncTransaction(dataArray)
                // The kr-prefixed items and maintenanceContracts use repositories from the alvedor
                // subpackage.
                SyncItem.krPresentations -> KRPresentationsRepository.syncTransaction(dataArray)
                SyncItem.krSaleStatistics -> KRSaleStatisticsRepository.syncTransaction(dataArray)
                SyncItem.pricelist -> PriceListRepository.syncTransaction(dataArray)
                SyncItem.pricelistline -> PriceListLineRepository.syncTransaction(dataArray)
                SyncItem.maintenanceContracts -> KRMaintenanceContractRepository.syncTransaction(dataArray)
                SyncItem.krPrices -> KRPricesRepository.syncTransaction(dataArray)
                SyncItem.krCommercialcards -> KRCommercialCardsRepository.syncTransaction(dataArray)
                SyncItem.krPricequantities -> KRPriceQuantityRepository.syncTransaction(dataArray)
                SyncItem.paymethods -> PaymentMethodRepository.syncTransaction(dataArray)
                SyncItem.taxes -> TaxesRepository.syncTransaction(dataArray)
                // serverDeletes is the only branch that calls delete instead of syncTransaction or
                // regulate, handing the array to DeleteRecordsRepository rather than to the
                // repository for each record's type.
                SyncItem.serverDeletes -> DeleteRecordsRepository.delete(dataArray)
                SyncItem.krMatdeposito -> KRMatDepositoRepository.syncTransaction(dataArray)
                SyncItem.krMatpendentrega -> KRMatPendienteEntregaRepository.syncTransaction(dataArray)
                SyncItem.medias -> MediaRepository.syncTransaction(dataArray)
                SyncItem.costCenters -> CostCenterRepository.syncTransaction(dataArray)
                SyncItem.languages -> LanguageRepository.syncTransaction(dataArray)
                else -> {}
            }
        }
    }
}
