/*
 * Runs a client–server synchronization as a chain of steps whose done-flags live in a SyncStuff
 * object. A caller runs prepareFoySync to reset the flags, page limit and since-date, then calls
 * syncData to start. Each syncData call starts the first step whose flag is still false, in a
 * fixed order: local removals, uploads, database maintenance, server deletes, id regularization,
 * paged downloads and local maintenance. Each step sets its flag and calls syncData again when
 * done, so the run advances by recursion through callbacks. Progress, status text, completion and
 * errors go out as EventBus events, and an HTTP failure during a download ends the chain through
 * someErrorHappened.
 */
package net.alvedor.repcamp.api

import android.content.SharedPreferences
import android.os.PowerManager

import androidx.fragment.app.Fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.Logger
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.db.CompanyDB
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.CampaignActivityRepository
import net.alvedor.repcamp.db.repositories.CaseRepository
import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.db.repositories.CompanyRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.LanguageRepository
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.RegulateIDsPhase
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.UserSettings

import org.greenrobot.eventbus.EventBus

/**
 * Holds the state of one sync run: inAction, the two counters, sinceDate, the wake lock and
 * syncStuff are shared by every step, and prepareFoySync has to set them up before syncData is
 * first called.
 */
class SynchroController {
    /**
     * Per-step completion flags plus level, background mode and page limits; syncData reads it to
     * choose the next step and each step writes its own flag back.
     */
    private var syncStuff = SyncStuff()
    private var sinceDate = ""
    private var integrationType = IntegrationType.none

    fun getSyncStuff() = syncStuff
    /**
     * Replacing this object during a run changes which steps syncData treats as already done.
     */
    fun setSyncStuff(syncStuff: SyncStuff) {
        this.syncStuff = syncStuff
    }


    /**
     * Set on every syncData call and cleared only by the finishing branch of syncData,
     * someErrorHappened or setInAction.
     */
    private var inAction: Boolean = false

    /**
     * The wake lock handed to the first syncData call, kept so releaseWakeLock can free it at the
     * end of the run or on an error.
     */
    private var syncWakeLock: PowerManager.WakeLock? = null

    fun getInAction() = inAction

    fun setInAction(inAction: Boolean) {
        this.inAction = inAction
    }

    fun getSinceDate() = sinceDate

    fun setSinceDate(sinceDate: String) {
        this.sinceDate = sinceDate
    }

    fun getIntegrationType() = integrationType

    fun setIntegrationType(integrationType: IntegrationType) {
        this.integrationType = integrationType
    }


    /**
     * Number of syncData calls in the current run and the numerator of the progress ratio; it is
     * -1 until prepareFoySync sets it to 0.
     */
    private var numberOfItemsSynced: Float = -1F
    fun getNumberOfItemsSynced(): Float {
        return numberOfItemsSynced
    }

    fun setNumberOfItemsSynced(itemsSynced: Float) {
        this.numberOfItemsSynced = itemsSynced
    }

    /**
     * Denominator of the progress ratio, taken from syncStuff in prepareFoySync after the flags
     * are reset.
     */
    private var numberOfItemsToSync: Float = 0F
    fun getNumberOfItemsToSync(): Float {
        return numberOfItemsToSync
    }

    fun setNumberOfItemsToSync(itemsSynced: Float) {
        this.numberOfItemsToSync = itemsSynced
    }


    fun isInAction(): Boolean {
        return inAction
    }

    /**
     * Must run before syncData: it zeroes the call counter, records the mode and level, resets the
     * flags and only then reads the total from the freshly reset syncStuff. The page limit comes
     * from the page_limit preference and is 1000 when unset. The since-date is read from the
     * logged-in company, and the !! throws if none is logged in. A progress of 0 is posted in both
     * modes, unlike updateProgress, which stays silent in background runs.
     */
    fun prepareFoySync(mode: SynchMode, level: SynchLevel = SynchLevel.complete) {

        numberOfItemsSynced = 0F
        // Background runs post no progress events apart from the initial 0 below and the status
        // messages from currentlyDoing.
        syncStuff.isRunningInBackground = (mode == SynchMode.background)
        syncStuff.level = level
        // The Alvedor ERP integration uses its own reset, which decides which steps are left to do.
        if(UserSettings.integrationType() == IntegrationType.alvedor){
            syncStuff.resetSyncDataForAlvedorERPIntegration()
        }
        else{
            syncStuff.resetSyncData()
        }
        numberOfItemsToSync = syncStuff.getNumberOfTotalItemsToSync()
        syncStuff.setLimit(sharedPreferences.getInt("page_limit", 1000))
        sinceDate = LoginController.sharedInstance().loggedInCompany!!.getServerDateLastSyncString()
        print("Prepare for sync - Since date: $sinceDate")
        print(if (mode == SynchMode.background) "Preparing for a sync in the background" else "Preparing for a sync triggerd by user action")
        EventBus.getDefault().post(synchroControllerdidUpdateProgress(0F))

    }

    /**
     * Downloads one item type page by page with the current sinceDate, hands each page to
     * ProcessSyncData and calls itself with skip advanced by the page limit while pages come back
     * full. With a limit of 1000, a page of 1000 rows leads to a request at skip 1000, and a page
     * of 300 rows ends the item. At the end the item is marked through setValue, progress is
     * posted and syncData moves to the next step. A failed response goes to someErrorHappened
     * instead, and nothing calls syncData again.
     */
    fun downloadData(skip: Int = 0, syncItem: SyncItem, limitSize: LimitSize = LimitSize.l, isIdsRegularization: Boolean = false) {
        val item = syncItem.stringValue


        // For id regularization the clean phase is started once, before the first page only; it is
        // launched on the main dispatcher and not run inline, so this method goes on to the
        // request without waiting for it.
        if (isIdsRegularization && skip == 0)
            regulateIdsFromDataBase(syncItem, RegulateIDsPhase.clean)

        print("Download $item start: $limitSize (${limitSize.intValue})")

        HttpController.getData(item, skip, syncStuff.getLimit(limitSize), sinceDate) { httpResponse: HttpResponse ->
                if (httpResponse.success) {
                    print("Download $item start: skip ($skip) take (${syncStuff.getLimit(limitSize)}) # of downloaded items ${httpResponse.data!!.size()}")

                    if (!httpResponse.data!!.isJsonNull) {
                        ProcessSyncData.treatDownloadedData(httpResponse.data!!, syncItem)

                        // A single-row page is treated as the last page even if it reaches the
                        // limit; otherwise a page at least as large as the limit means more rows
                        // may follow.
                        if (httpResponse.data!!.size() != 1 && (httpResponse.data!!.size() >= syncStuff.getLimit(limitSize))) {
                            this.downloadData(skip + syncStuff.getLimit(limitSize), syncItem, limitSize, isIdsRegularization)
                        } else {
                            print("Download $item finished")

                            // The delete phase is started once, after the last page has been
                            // handed to ProcessSyncData.
                            if (isIdsRegularization) {
                                regulateIdsFromDataBase(syncItem, RegulateIDsPhase.delete)
                            }
                            syncStuff.setValue(syncItem, true)

                            updateProgress()


                            this.syncData() //Process next item
                        }
                    }
                } else
                    someErrorHappened(httpResponse)
            }
    }

    /**
     * Maps each *_ids item to its repository's regulate call with the given phase, and does
     * nothing for any other item. Customers and prospects share AccountRepository and differ only
     * in the account type passed. The work is launched as a coroutine on the main dispatcher, so
     * this method returns before the repository call runs.
     */
    fun regulateIdsFromDataBase(syncItem: SyncItem, phase: RegulateIDsPhase) {

        MainScope().launch(Dispatchers.Main) {
            when (syncItem) {
                SyncItem.customers_ids -> {
                    AccountRepository.regulate(entityType = AccountType.customer, phase = phase)
                }
                SyncItem.prospects_ids -> {
                    AccountRepository.regulate(entityType = AccountType.prospect, phase = phase)
                }
                SyncItem.contacts_ids -> {
                    ContactRepository.regulate(phase = phase)
                }
                SyncItem.leads_ids -> {
                    LeadRepository.regulate(phase = phase)
                }
                SyncItem.tasks_ids -> {
                    TaskRepository.regulate(phase = phase)
                }
                SyncItem.opportunities_ids -> {
                    OpportunityRepository.regulate(phase = phase)
                }
                SyncItem.cases_ids -> {
                    CaseRepository.regulate(phase = phase)
                }
                SyncItem.activityCampaigns_ids -> {
                    CampaignActivityRepository.regulate(phase = phase)
                }
                else -> {}
            }
        }
    }

    /**
     * One step of the sync state machine: the when checks the flags top to bottom and starts the
     * first step not yet done, so the order of the branches is the order of the run. Each step
     * ends by setting its flag and calling syncData again, either from a network callback or
     * directly for local work, so the counter rises by one per step. A wake lock is passed only on
     * the first call; the recursive calls pass none and the stored lock stays in place.
     */
    fun syncData(wakeLock: PowerManager.WakeLock? = null) {

        inAction = true
        // Acquired without a timeout, so it stays held until releaseWakeLock runs in the finishing
        // branch or in someErrorHappened.
        if (wakeLock != null) {
            wakeLock.acquire()
            syncWakeLock = wakeLock
        }
        numberOfItemsSynced += 1F

        when {
            // Local removals come first, before any upload or download in this run.
            !syncStuff.removeContacts  -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.contacts)
            }
            !syncStuff.removeLeads     -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.leads)
            }
            !syncStuff.removeProspects -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.prospects)
            }
            !syncStuff.removeCustomers -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.customers)
            }
            !syncStuff.removeTasks     -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.tasks)
            }
            !syncStuff.removeOpportunities -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.opportunities)
            }
            !syncStuff.removeSuspects  -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.suspects)
            }
            !syncStuff.removeCases     -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.cases)
            }
            !syncStuff.removeMedia     -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.medias)
            }
            !syncStuff.removeNotes     -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.notes)
            }
            !syncStuff.removeWorklogs -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.workLogs)
            }
            !syncStuff.removeAddresses -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                removeData(SyncItem.addresses)
            }
            // Accounts are uploaded before opportunities, cases, orders, contacts and the other
            // items further down.
            !syncStuff.pushProspects   -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Accounts))
                pushData(SyncItem.prospects)
            }
            !syncStuff.pushCustomers   -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Accounts))
                pushData(SyncItem.customers)
            }
            !syncStuff.pushOpportunities -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Opportunities))
                pushData(SyncItem.opportunities)
            }
            !syncStuff.pushSuspects    -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Suspects))
                pushData(SyncItem.suspects)
            }
            !syncStuff.pushCases       -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Cases))
                pushData(SyncItem.cases)
            }
            // Orders and work orders go through their own upload methods, not through
            // SyncOnDemandController.
            !syncStuff.pushPendingOrders -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Orders))
                pushPendingOrders()
            }
            !syncStuff.pushPendingWorkOrders -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Work_Orders))
                pushPendingWorkOrders()
            }
            !syncStuff.pushContacts    -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Contacts))
                pushData(SyncItem.contacts)
            }
            !syncStuff.pushLeads       -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Leads))
                pushData(SyncItem.leads)
            }
            !syncStuff.pushTasks       -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Tasks))
                pushData(SyncItem.tasks)
            }
            !syncStuff.pushMedias -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_media))
                pushData(SyncItem.medias)
            }
            !syncStuff.pushNotes       -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Notes))
                pushData(SyncItem.notes)
            }
            !syncStuff.pushWorklogs   -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Notes))
                pushData(SyncItem.workLogs)
            }
            !syncStuff.pushValidations   -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Notes))
                pushData(SyncItem.validations)
            }
            !syncStuff.pushAddresses -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Uploading_Account_Addresses))
                pushData(SyncItem.addresses)
            }
            // Truncation and report maintenance run after every upload branch has been passed.
            !syncStuff.treatTruncateDatabase -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                treatTruncateDatabase()
            }
            !syncStuff.maintenanceTasks -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                maintenanceTasks()
            }
            // Without a since-date there is no point from which to fetch server deletions, so the
            // step is marked done, progress is posted and syncData is re-entered directly.
            !syncStuff.removeRecords   -> {
                if (sinceDate == "") {
                    syncStuff.removeRecords = true
                    updateProgress()
                    syncData()
                } else {
                    currentlyDoing(AppDelegate.res.getString(R.string.Regularizing_Data)) //Removing Data
                    downloadData(0, SyncItem.serverDeletes)
                }
            }
            // Each regularization step downloads the server's id list for one entity type, wrapped
            // in downloadData by the clean phase before the first page and the delete phase after
            // the last.
            !syncStuff.regulateCustomers -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.customers_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateProspects -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.prospects_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateContacts -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.contacts_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateLeads   -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.leads_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateTasks   -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.tasks_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateOpportunities -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.opportunities_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateCases -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.cases_ids, isIdsRegularization = true)
            }
            !syncStuff.regulateActivityCampaigns -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                downloadData(0, SyncItem.activityCampaigns_ids, isIdsRegularization = true)
            }
            !syncStuff.downloadLanguages -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Languages))
                downloadData(0, SyncItem.languages)
            }
            !syncStuff.downloadAuxs -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Auxiliaries))
                downloadData(0, SyncItem.auxiliaries)
            }
            !syncStuff.downloadUserRelations -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Countries))
                downloadData(0, SyncItem.userRelations)
            }
            !syncStuff.downloadCountries -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Countries))
                downloadData(0, SyncItem.countries)
            }
            !syncStuff.downloadResources -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Resources))
                downloadData(0, SyncItem.resources)
            }
            !syncStuff.downloadReps -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Reps))
                downloadData(0, SyncItem.reps)
            }
            // Customers and prospects page with the s limit size; every other download uses the
            // default l.
            !syncStuff.downloadCustomers -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Customers))
                downloadData(0, SyncItem.customers, LimitSize.s)
            }
            !syncStuff.downloadProspects -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Prospects))
                downloadData(0, SyncItem.prospects, LimitSize.s)
            }
            !syncStuff.downloadAccountMasters -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Contacts))
                downloadData(0, SyncItem.accountMasters)
            }
            !syncStuff.downloadContacts -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Contacts))
                downloadData(0, SyncItem.contacts)
            }
            !syncStuff.downloadLeads -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Leads))
                downloadData(0, SyncItem.leads)
            }
            !syncStuff.downloadTasks -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Tasks))
                downloadData(0, SyncItem.tasks)
            }
            !syncStuff.downloadAppointmentCategories -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Appointment_Categories))
                downloadData(0, SyncItem.appointment_categories)
            }
            !syncStuff.downloadOpportunities -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Opportunities))
                downloadData(0, SyncItem.opportunities)
            }
            !syncStuff.downloadProjects -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Cases))
                downloadData(0, SyncItem.projects)
            }
            !syncStuff.downloadCases -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Cases))
                downloadData(0, SyncItem.cases)
            }
            !syncStuff.downloadActivityCampaigns -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Campaigns))
                downloadData(0, SyncItem.activityCampaigns)
            }
            !syncStuff.downloadCategories -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Categories))
                downloadData(0, SyncItem.categories)
            }
            !syncStuff.downloadManufacturers -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Brands))
                downloadData(0, SyncItem.manufacturers)
            }
            !syncStuff.downloadProducts -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Products))
                downloadData(0, SyncItem.products)
            }
            !syncStuff.downloadStocks -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Stock))
                downloadData(0, SyncItem.stock)
            }
            !syncStuff.download_KR_presentations -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Presentations))
                downloadData(0, SyncItem.krPresentations)
            }
            !syncStuff.download_KR_saleStatistics -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Sales_Earnings))
                downloadData(0, SyncItem.krSaleStatistics)
            }
            !syncStuff.downloadOrders -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Orders))
                downloadData(0, SyncItem.orders)
            }
            !syncStuff.downloadWorkOrders -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Work_Orders))
                downloadData(0, SyncItem.workOrders)
            }
            !syncStuff.downloadPriceLists -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Price_List))
                downloadData(0, SyncItem.pricelist)
            }
            !syncStuff.downloadPriceListLines -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Price_List_Lines))
                downloadData(0, SyncItem.pricelistline)
            }
            !syncStuff.download_KR_maintenanceContracts -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Maintenance_Contracts))
                downloadData(0, SyncItem.maintenanceContracts)
            }
            !syncStuff.download_KR_prices -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Price_List_Lines))
                downloadData(0, SyncItem.krPrices)
            }
            !syncStuff.download_KR_pricequantities -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Price_Quantities))
                downloadData(0, SyncItem.krPricequantities)
            }
            !syncStuff.download_KR_commercialCards -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Special_Prices))
                downloadData(0, SyncItem.krCommercialcards)
            }
            !syncStuff.downloadPaymentMethods -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Payment_Methods))
                downloadData(0, SyncItem.paymethods)
            }
            !syncStuff.downloadCostCenters -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Cost_Centers))
                downloadData(0, SyncItem.costCenters)
            }
            !syncStuff.downloadTaxes -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Taxes))
                downloadData(0, SyncItem.taxes)
            }
            !syncStuff.download_KR_matPendienteEntrega -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Inv_due_delivery))
                downloadData(0, SyncItem.krMatpendentrega)
            }
            !syncStuff.downloadMedia -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Downloading_Media))
                downloadData(0, SyncItem.medias)
            }
            // Local maintenance runs only after every download branch has been passed.
            !syncStuff.auxsMaintenance -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                auxsMaintenance()
            }
            !syncStuff.categoriesMaintenance ->{
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                categoriesMaintenance()
            }
            !syncStuff.languagesMaintenance -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Languages))
                languagesMaintenance()
            }
            !syncStuff.ordersForPriceOnlyMaintenance -> {
                currentlyDoing(AppDelegate.res.getString(R.string.Maintenance_Tasks))
                ordersForPriceOnlyMaintenance()
            }
            else                         -> {

                //Every step done: store the sync date and notify
                val loggedInCompany = CompanyRepository.find(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID, false)
                if (loggedInCompany != null) {
                    // Only a complete-level run stores the provisional_sync_datetime preference as
                    // both the data and the image last-sync date; other levels leave the stored
                    // dates unchanged. The stored company is still reloaded and published below in
                    // both cases.
                    if (syncStuff.level == SynchLevel.complete) {
                        loggedInCompany.serverDateLastSync =
                                sharedPreferences.getString("provisional_sync_datetime", "")!!.stringToDate()
                        loggedInCompany.serverImageDateLastSync =
                                sharedPreferences.getString("provisional_sync_datetime", "")!!.stringToDate()
                        CompanyRepository.modify(loggedInCompany)
                    }
                    // The reloaded company replaces the logged-in one before permissions are
                    // loaded and the finish event is posted, so listeners see the new state.
                    LoginController.sharedInstance().loggedInCompany = loggedInCompany
                    LoginController.sharedInstance().loadPermissions()
                    EventBus.getDefault().post(synchroControllerdidFinish(true))
                }

                // The final 1.0 progress is sent only for foreground runs, like the events from
                // updateProgress.
                if (!syncStuff.isRunningInBackground) EventBus.getDefault().post(synchroControllerdidUpdateProgress(1F))

                // Together with someErrorHappened, this is one of the two places where a run ends,
                // clears inAction and releases the wake lock.
                inAction = false
                releaseWakeLock()
                print("Just finished synchronizing")
            }
        }
    }

    /**
     * Returns false when any of the six repositories still has items waiting for upload, and true
     * only when all six counts are zero.
     */
    fun requestAFullSynchronization(): Boolean {

        if (OrderRepository.countItemsToUpload() > 0 ||
            WorkOrderRepository.countItemsToUpload() > 0 ||
            ContactRepository.countItemsToUpload() > 0 ||
            AccountRepository.countItemsToUpload() > 0 ||
            LeadRepository.countItemsToUpload() > 0 ||
            OpportunityRepository.countItemsToUpload() > 0)
                return false
        else
            return true
    }

    /**
     * Pages through one item like downloadData, but passes null instead of sinceDate and neither
     * touches syncStuff nor calls syncData. The caller gets the outcome through callback: true
     * after the last page and false on the first failed request. A page of one row or a page
     * smaller than the limit ends the loop; with a limit of 500, a page of 250 rows stops it. A
     * null body does not end the loop: the next page is requested with skip advanced.
     */
    fun downloadFullData(skip: Int = 0, syncItem: SyncItem, limitSize: LimitSize = LimitSize.l, callback: (isInAction: Boolean) -> (Unit)) {
        val item = syncItem.stringValue

        Logger.sharedInstance.trace(LogLevel.debug,"Download $item start: $limitSize (${limitSize.intValue})")

        HttpController.getData(item, skip, syncStuff.getLimit(limitSize), null){ httpResponse: HttpResponse ->
                if (httpResponse.success) {

                    if (httpResponse.data != null){

                        // Empty arrays are not handed to ProcessSyncData; asJsonArray throws if
                        // the body is not a JSON array.
                        if (httpResponse.data!!.asJsonArray.size()>0) {
                            ProcessSyncData.treatDownloadedData(httpResponse.data!!, syncItem)
                        }

                        if (httpResponse.data!!.size() == 1 || (httpResponse.data!!.size() < syncStuff.getLimit(limitSize))) {
                            callback(true)
                        }else{
                            downloadFullData(skip + syncStuff.getLimit(limitSize), syncItem, limitSize, callback)
                        }
                    } else{
                        downloadFullData(skip + syncStuff.getLimit(limitSize), syncItem, limitSize, callback)
                    }
                } else
                    callback(false)
            }
    }

    /**
     * Posts a status text for the UI; unlike the progress events, it is sent in background runs
     * too.
     */
    private fun currentlyDoing(msg: String) {
        EventBus.getDefault().post(synchroControllercurrentlyDoing(msg))
    }

    /**
     * Releases only while the lock is still held, because releasing a lock that is not held
     * throws, then drops the reference so the next run starts without one.
     */
    private fun releaseWakeLock() {
        syncWakeLock?.let { if (it.isHeld) it.release() }
        syncWakeLock = null
    }

    /**
     * Posts numberOfItemsSynced / numberOfItemsToSync for foreground runs only; with 40 steps in
     * total, the tenth syncData call gives 10 / 40 = 0.25. Steps call it after setting their flag
     * and before the next syncData raises the counter.
     */
    fun updateProgress() {
        if (!syncStuff.isRunningInBackground) EventBus.getDefault().post(synchroControllerdidUpdateProgress(numberOfItemsSynced / numberOfItemsToSync))
    }

    /**
     * Removes local records of one type through SyncOnDemandController, then sets the matching
     * remove flag and continues the chain. Every item that syncData passes here has a branch
     * below; an item without one would leave its flag false, and the same step would run again on
     * the next syncData call.
     */
    private fun removeData(syncItem: SyncItem) {
        SyncOnDemandController.remove(syncItem, true) {
            if (syncItem == SyncItem.prospects) syncStuff.removeProspects = true
            if (syncItem == SyncItem.contacts) syncStuff.removeContacts = true
            if (syncItem == SyncItem.customers) syncStuff.removeCustomers = true
            if (syncItem == SyncItem.leads) syncStuff.removeLeads = true
            if (syncItem == SyncItem.tasks) syncStuff.removeTasks = true
            if (syncItem == SyncItem.opportunities) syncStuff.removeOpportunities = true
            if (syncItem == SyncItem.suspects) syncStuff.removeSuspects = true
            if (syncItem == SyncItem.cases) syncStuff.removeCases = true
            if (syncItem == SyncItem.medias) syncStuff.removeMedia = true
            if (syncItem == SyncItem.addresses) syncStuff.removeAddresses = true
            if (syncItem == SyncItem.notes) syncStuff.removeNotes = true
            if (syncItem == SyncItem.workLogs) syncStuff.removeWorklogs = true

            updateProgress()
            syncData()
        }
    }


    /**
     * Uploads one item type and, once SyncOnDemandController calls back, sets the matching push
     * flag and continues. Both callback arguments are ignored, so the step counts as done whatever
     * the upload result.
     */
    private fun pushData(syncItem: SyncItem) {

        SyncOnDemandController.push(syncItem = syncItem) { _, _ ->
            if (syncItem == SyncItem.prospects) syncStuff.pushProspects = true
            if (syncItem == SyncItem.customers) syncStuff.pushCustomers = true
            if (syncItem == SyncItem.contacts) syncStuff.pushContacts = true
            if (syncItem == SyncItem.leads) syncStuff.pushLeads = true
            if (syncItem == SyncItem.tasks) syncStuff.pushTasks = true
            if (syncItem == SyncItem.opportunities) syncStuff.pushOpportunities = true
            if (syncItem == SyncItem.cases) syncStuff.pushCases = true
            if (syncItem == SyncItem.suspects) syncStuff.pushSuspects = true
            if (syncItem == SyncItem.medias) syncStuff.pushMedias = true
            if (syncItem == SyncItem.addresses) syncStuff.pushAddresses = true
            if (syncItem == SyncItem.notes) syncStuff.pushNotes = true

            if (syncItem == SyncItem.workLogs) syncStuff.pushWorklogs = true
            if (syncItem == SyncItem.validations) syncStuff.pushValidations = true
            updateProgress()
            syncData()
        }
    }


    /**
     * Destroys the company database when the stored company has shouldDeleteAllData set to 1, then
     * sets that field back to 0 and saves it, so one request leads to one wipe. The step is marked
     * done in either case.
     */
    private fun treatTruncateDatabase() {
        //Check if the entire company db should be deleted
        val company = CompanyRepository.find(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID, false)
        if (company != null && company.shouldDeleteAllData == 1) {
            CompanyDB.destroy(company.companyUserGUID) //Destroy company db
            company.shouldDeleteAllData = 0
            CompanyRepository.modify(company)
        }

        syncStuff.treatTruncateDatabase = true
        updateProgress()
        syncData()

    }


    /**
     * Regenerates report data when ReportsController reports that it is due; the work is
     * synchronous, so syncData is re-entered directly on the same call stack.
     */
    private fun maintenanceTasks() {
        if(ReportsController.shouldGenerateData()){
            ReportsController.generateData()
        }
        syncStuff.maintenanceTasks = true
        updateProgress()
        syncData()
    }

    //** Maintenance Tasks **//
    private fun auxsMaintenance(){
        // Runs the auxiliary project-topic maintenance between two debug log entries, then marks
        // the step, posts progress and re-enters syncData.
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of categories start", AuditLogArea.synchro)
        AuxsRepository.projectTopicAuxiliaryMaintenance()
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of categories finished", AuditLogArea.synchro)

        syncStuff.auxsMaintenance = true
        updateProgress()
        syncData()
    }

    /**
     * Category maintenance blocks until CategoryRepository returns, and only then is its flag set.
     */
    private fun categoriesMaintenance(){
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of categories start", AuditLogArea.synchro)
        CategoryRepository.categoriesMaintenance()
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of categories finished", AuditLogArea.synchro)

        syncStuff.categoriesMaintenance = true
        updateProgress()
        syncData()
    }

    /**
     * Recomputes whether each language is used in the catalog; it runs after the language and
     * catalog downloads earlier in the run.
     */
    private fun languagesMaintenance(){
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of languages start", AuditLogArea.synchro)
        LanguageRepository.setIfLanguageIsUsedInCatalogMaintenance()
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of languages finished", AuditLogArea.synchro)

        syncStuff.languagesMaintenance = true
        updateProgress()
        syncData()
    }

    /**
     * Clears stale cart state and runs order maintenance in OrderRepository, then continues the
     * chain like the other maintenance steps.
     */
    private fun ordersForPriceOnlyMaintenance(){
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of mock up orders start", AuditLogArea.synchro)
        //Main order exist?
        if(CartController.sharedInstance().existsCurrentOrder() == false && CartController.sharedInstance().getCurrentOrder() != null){
            CartController.sharedInstance().removeCurrentOrder()
        }
        OrderRepository.ordersMaintenance()
        Logger.sharedInstance.trace(LogLevel.debug,"Maintenance of mock up orders finished", AuditLogArea.synchro)

        syncStuff.ordersForPriceOnlyMaintenance = true
        updateProgress()
        syncData()
    }

    /**
     * Starts an upload through CartController for every order header with status '1', newest
     * modification first; the upload callbacks only print the result. The step is marked done and
     * syncData re-entered when the loop reaches the last order's id, right after that order's
     * upload has been started. When no such orders exist, this happens at once.
     */
    private fun pushPendingOrders() {
        val orders = OrderRepository.getList(arrayListOf(Clause("AND", "orderHeader.status = '1'")), "orderHeader.dateModified DESC")
        if (orders.size > 0) {
            for (order in orders) {
                CartController.sharedInstance()
                    .uploadToServer(order.id) { it ->
                        if (!it) {
                            print("not succeeded uploading orders")
                        } else {
                            print("succeeded uploading orders")
                        }
                    }
                if (order.id == orders.last().id) {
                    syncStuff.pushPendingOrders = true
                    updateProgress()
                    syncData()
                }
            }
        } else {
            syncStuff.pushPendingOrders = true
            updateProgress()
            syncData()
        }
    }


    /**
     * Follows the same pattern as pushPendingOrders for bulletins with status '1', uploaded
     * through WorkOrderController.
     */
    private fun pushPendingWorkOrders() {
        val workOrders = WorkOrderRepository.get(arrayListOf(Clause("AND", "bulletin.status = '1'")), "bulletin.dateModified DESC")
        if (workOrders.size > 0) {
            for (order in workOrders) {
                WorkOrderController.sharedInstance()
                    .uploadToServer(order.id) { it ->
                        if (!it) {
                            print("not succeeded uploading orders")
                        } else {
                            print("succeeded uploading orders")
                        }
                    }
                if (order.id == workOrders.last().id) {
                    syncStuff.pushPendingWorkOrders = true
                    updateProgress()
                    syncData()
                }
            }
        } else {
            syncStuff.pushPendingWorkOrders = true
            updateProgress()
            syncData()
        }
    }


    /**
     * Destroys the logged-in company's local database and removes its last-sync date, but only
     * when requestAFullSynchronization finds nothing waiting for upload; otherwise it neither acts
     * nor logs.
     */
    fun setFutureFullSynchronization() {

        if (requestAFullSynchronization()) {
            Logger.sharedInstance.trace(LogLevel.debug, "Full Synchro Requested", AuditLogArea.synchro)

            Logger.sharedInstance.trace(LogLevel.debug, "Full Synchro - Removing local data for company ${LoginController.sharedInstance().loggedInCompany!!.name}", AuditLogArea.synchro)
            CompanyDB.destroy(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)

            Logger.sharedInstance.trace(LogLevel.debug, "Full Synchro - Removing date last sync", AuditLogArea.synchro)
            LoginController.sharedInstance().removeDateLastSync()
        }
    }


    /**
     * Ends a run after a failed request: it clears the provisional_sync_datetime preference that
     * the finishing branch of syncData would store as the last-sync date, clears inAction and
     * releases the wake lock. The error message is posted only for foreground runs. The flags in
     * syncStuff are left unchanged, and prepareFoySync resets them for the next run.
     */
    fun someErrorHappened(httpResponse: HttpResponse) {
        print("Some error happened")
        sharedPreferences.edit().putString("provisional_sync_datetime", "").apply()

        inAction = false
        releaseWakeLock()

        if (!syncStuff.isRunningInBackground) EventBus.getDefault().post(synchroControllerdidRevieveAnError(httpResponse.message))


    }

    companion object {
        private var instance: SynchroController? = null

        /**
         * A var that holds a function, so callers write sharedInstance(); the first call creates
         * the single instance, and later calls return that same instance.
         */
        var sharedInstance = fun(): SynchroController {
            if (this.instance == null) {
                instance = SynchroController()
            }
            return this.instance!!
        }


        private var frg: Fragment? = null

        fun setFrg(frg: Fragment) {
            this.frg = frg
        }

        /**
         * Taken from AppDelegate when the companion is first initialized and shared by every
         * instance; it holds page_limit and provisional_sync_datetime.
         */
        private var sharedPreferences: SharedPreferences = AppDelegate.sharedPreferences
    }


}
