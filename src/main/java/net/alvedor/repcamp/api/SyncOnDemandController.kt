/*
 * Synchronizes local database records with the server, one entity kind at a time, either on demand
 * or as part of a general synchronization run. push and remove build a JSON array from the
 * matching repository, wrap it under the kind's endpoint string and send it in one bulk request.
 * When that request succeeds, push rewrites local ids with server ids through
 * updateLocalIDWithServerID, and remove purges the confirmed rows through removeFlagged. get
 * fetches a single record and downloadData pages through a list; both hand the results to
 * ProcessSyncData. getTasks chains remove, push and a paged download, so local deletions and edits
 * reach the server before the server's task list is written locally; every outcome comes back
 * through callbacks run from HttpController responses.
 */
package net.alvedor.repcamp.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CampaignActivityController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.Logger
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.CaseRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.db.repositories.NotesRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.SuspectRepository
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.db.repositories.TaskWorkLogRepository
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskStatus
import net.alvedor.repcamp.domain.company.TaskWorkLog

/**
 * Keeps no state between calls. Each SyncItem value is routed through when-blocks, and a kind
 * without a branch falls into an empty else, so it uploads, removes and renames nothing.
 */
object SyncOnDemandController {

    //
    // PUSH: Send create and modifications to server endpoint
    // isCalledFromGeneralSynchro (Boolean): Informative field to display on LOG console
    //
    fun push(
        singleObjectGUID: String? = null,
        syncItem: SyncItem,
        method: HTTPMethod = HTTPMethod.post,
        isCalledFromGeneralSynchro: Boolean = false,
        callback: (Boolean, String?) -> Unit
    ) {
        // The SyncItem's string value has three roles here: it is the endpoint path, the key that
        // wraps the array in the request body, and the label in the log lines.
        val body = syncItem.stringValue
        // Empty when the call comes from the general synchronization, so only on-demand calls
        // carry the "(On-Demand)" tag in the log.
        val message = if (isCalledFromGeneralSynchro) "" else "(On-Demand)"

        Logger.sharedInstance.trace(LogLevel.debug, message = "Upload $message $body", category = AuditLogArea.synchroOnDemand)

        // Stays null unless singleObjectGUID is set and the server reports the record as inserted
        // or updated. If the response holds several entries, the last one processed wins.
        var serverGUID: String? = null
        // With singleObjectGUID the array holds at most that one record, found whatever its local
        // flag. Without it, the array holds every record of this kind flagged created or modified.
        var itemsToUpload = getItemsToUpload(singleGUID = singleObjectGUID, syncItem = syncItem)

        // An empty array means no request is sent. The else branch then reports success with a
        // null server GUID, which is also what a caller sees when the single GUID was not found
        // locally.
        if (itemsToUpload.size() > 0) {
            val bodyObj = JsonObject()
            // Request body shape: {"<endpoint string>": [item, item, ...]}, with the same string
            // used as the URL.
            bodyObj.add(body, itemsToUpload)

            // method defaults to post. The response is handled asynchronously, so callback runs
            // from this closure and push itself returns before any result is known.
            HttpController.addBULK(url = body, method = method, parameters = bodyObj) { httpResponse ->
                val success = httpResponse.success
                val bulkResponse = httpResponse.bulkResponse

                if (success) {

                    // bulkResponse is read with !!, so a successful response is expected to carry
                    // it. Each inserted entry is a JSON object keyed by the local GUID.
                    if (bulkResponse!!.insertedItems.size() > 0) {
                        for (item in bulkResponse.insertedItems) {
                            for (keyItem in item.asJsonObject.keySet()) {
                                // Media entries map the local GUID straight to the server id
                                // string and carry no code, so the local GUID is passed again as
                                // the code argument. Other kinds map to an object with "id" and
                                // "code": {"loc-1": {"id": "srv-9", "code": "C12"}} becomes
                                // updateLocalIDWithServerID(syncItem, "loc-1", "srv-9", "C12").
                                if (syncItem == SyncItem.medias)
                                    updateLocalIDWithServerID(syncItem, keyItem, item.asJsonObject.get(keyItem).asString, keyItem)
                                else
                                    updateLocalIDWithServerID(syncItem, keyItem, item.asJsonObject.get(keyItem).asJsonObject.get("id").asString, item.asJsonObject.get(keyItem).asJsonObject.get("code").asString)

                                // The server id is only captured for single-object pushes, so the
                                // caller can switch to the new id of the record it just saved.
                                if (singleObjectGUID != null) {
                                    if (syncItem == SyncItem.medias)
                                        serverGUID = item.asJsonObject.get(keyItem).asString
                                    else
                                        serverGUID = item.asJsonObject.get(keyItem).asJsonObject.get("id").asString
                                }
                            }
                        }
                    }

                    // Updated entries are always read with the object shape ("id" and "code"), for
                    // media as well, unlike the inserted branch above.
                    if (bulkResponse.updatedItems.size() > 0) {
                        for (item in bulkResponse.updatedItems) {
                            for (keyItem in item.asJsonObject.keySet()) {
                                // The rename also runs when the server id equals the local id. In
                                // that case updateLocalIDWithServerID still refreshes the code but
                                // skips moving files.
                                updateLocalIDWithServerID(syncItem, keyItem, item.asJsonObject.get(keyItem).asJsonObject.get("id").asString, item.asJsonObject.get(keyItem).asJsonObject.get("code").asString)

                                if (singleObjectGUID != null) {
                                    serverGUID = item.asJsonObject.get(keyItem).asJsonObject.get("id").asString
                                }
                            }
                        }
                    }

                    // Both counts are logged against the number of items sent. For example, 5 sent
                    // with 3 inserted and 2 updated logs "3 of 5" and "2 of 5".
                    Logger.sharedInstance.trace(
                        level = LogLevel.debug,
                        message = "Upload $message $body (Created): ${bulkResponse.insertedItems.size()} of ${itemsToUpload.size()} sent.",
                        category = AuditLogArea.synchroOnDemand
                    )
                    Logger.sharedInstance.trace(
                        level = LogLevel.debug,
                        message = "Upload $message $body (Updated): ${bulkResponse.updatedItems.size()} of ${itemsToUpload.size()} sent.",
                        category = AuditLogArea.synchroOnDemand
                    )

                    // Per-item errors are only logged. The callback below still reports success,
                    // because the bulk request as a whole succeeded.
                    if (bulkResponse.errors > 0) {
                        Logger.sharedInstance.trace(
                            level = LogLevel.debug,
                            message = "Upload $message $body : ${bulkResponse.errors} of ${itemsToUpload.size()} errors. -> ${bulkResponse.errorsAsString}",
                            category = AuditLogArea.synchroOnDemand
                        )
                    }

                    callback(success, serverGUID)

                } else {

                    // Transport or server failure. The log shows the base URL read from shared
                    // preferences, plus the status code and message; no local id is changed.
                    Logger.sharedInstance.trace(
                        level = LogLevel.warning,
                        message = "Upload $message $body: failes. Url: ${AppDelegate.sharedPreferences.getString("web_services", "")}/$body " +
                                "-> ${httpResponse.statusCode} ${httpResponse.message}.",
                        category = AuditLogArea.synchroOnDemand
                    )

                    // On failure the caller always receives a null server GUID, even for a
                    // single-object push.
                    callback(success, null)
                }
            }
        } else {
            Logger.sharedInstance.trace(
                level = LogLevel.debug,
                message = "Upload $body: 0 items to upload",
                category = AuditLogArea.synchroOnDemand
            )
            // serverGUID is still null here, because nothing was sent.
            callback(true, serverGUID)

        }
    }

    //
    // REMOVE: Send locally removed items to server endpoint
    //
    fun remove(
        syncItem: SyncItem,
        isCalledFromGeneralSynchro: Boolean = false,
        callback: (Boolean) -> Unit
    ) {
        // The endpoint string plays the same three roles as in push: URL, body key and log label.
        val body = syncItem.stringValue
        val message = if (isCalledFromGeneralSynchro) "" else "(On-Demand)"
        Logger.sharedInstance.trace(LogLevel.debug, message = "Delete $message $body", category = AuditLogArea.synchroOnDemand)

        // Only rows flagged removed for this kind are collected. A kind without a branch in
        // getItemsToRemove yields an empty array and is reported as success without a request.
        var itemsToRemove = getItemsToRemove(syncItem = syncItem)
        if (itemsToRemove.size() > 0) {

            val bodyObj = JsonObject()
            bodyObj.add(body, itemsToRemove)

            // removeBULK takes no HTTP method argument, unlike addBULK in push.
            HttpController.removeBULK(url = body, parameters = bodyObj) { httpResponse ->
                val success = httpResponse.success
                val bulkResponse = httpResponse.bulkResponse

                if (success) {
                    // Only the GUIDs the server confirms as deleted are purged locally. Rows the
                    // server rejected are left as they are, so while still flagged they are
                    // collected again on the next call. bulkResponse is read with !!, as in push.
                    removeFlagged(syncItem, bulkResponse!!.deletedItemsValues)

                    Logger.sharedInstance.trace(
                        level = LogLevel.debug,
                        message = "Delete $message $body (Created): ${bulkResponse.deletedItemsValues.size} of ${itemsToRemove.size()} removed.",
                        category = AuditLogArea.synchroOnDemand
                    )

                    // Per-item errors are logged but do not change the success flag passed to the
                    // callback.
                    if (bulkResponse.errors > 0) {
                        Logger.sharedInstance.trace(
                            level = LogLevel.debug,
                            message = "Delete $message $body : ${bulkResponse.errors} of ${itemsToRemove.size()} errors. -> ${bulkResponse.errorsAsString}",
                            category = AuditLogArea.synchroOnDemand
                        )
                    }

                } else {
                    Logger.sharedInstance.trace(
                        level = LogLevel.warning,
                        message = "Delete $message $body: failed. Url: ${AppDelegate.sharedPreferences.getString("endpoint-api", "")}/$body " +
                                "-> ${httpResponse.statusCode} ${httpResponse.message}.",
                        category = AuditLogArea.synchroOnDemand
                    )
                }

                // Reached on both outcomes. On failure nothing local is deleted, so the flagged
                // rows remain for a later attempt.
                callback(success)
            }
        } else {
            Logger.sharedInstance.trace(
                LogLevel.debug,
                message = "Delete $body: 0 items to upload",
                category = AuditLogArea.synchroOnDemand
            )
            // Nothing flagged for removal counts as success, and no request is made.
            callback(true)
        }
    }

    /**
     * Carries one server-assigned id into local storage. The record's own row gets the new id and
     * code, rows in other tables that reference it are repointed, and its documents folder is
     * moved to the new id. push calls this for every inserted and updated entry.
     */
    fun updateLocalIDWithServerID(syncItem: SyncItem, localGUID: String, serverGUID: String, code: String) {
        when (syncItem) {
            SyncItem.tasks -> {
                System.out.print ("*****************************************************************")
                System.out.print ("*****************************************************************")
                System.out.print ("TODO: Updatar la relació entre tasques i casos")
                System.out.print ("*****************************************************************")
                System.out.print ("*****************************************************************")



                // The task row is renamed first. Work orders and orders that still hold the local
                // task id are then repointed, so they keep their link to the task.
                TaskRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)
                WorkOrderRepository.updateLocalTaskIDWithServerID(localGUID, serverGUID)
                OrderRepository.updateLocalTaskIDWithServerID(localGUID, serverGUID)

                // When the ids match there are no files to move. Otherwise the documents move to
                // the folder named after the server id, and the old entry under the tasks path is
                // removed.
                if (localGUID != serverGUID) {
                    FilesAndMedia.moveFolderConent(oldPath = FilesAndMedia.getTaskDocsPath(localGUID), newPath = FilesAndMedia.getTaskDocsPath(serverGUID))
                    FilesAndMedia.removeFile(path = FilesAndMedia.getTasksPath() + localGUID)
                }
            }
            SyncItem.contacts -> {
                ContactRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)

                // Same folder handling as for tasks: move the documents to the server-id folder,
                // then remove the old local-id entry under the contacts path.
                if (serverGUID != localGUID) {
                    FilesAndMedia.moveFolderConent(
                        oldPath = FilesAndMedia.getContactDocsPath(localGUID),
                        newPath = FilesAndMedia.getContactDocsPath(serverGUID)
                    )
                    FilesAndMedia.removeFile(path = FilesAndMedia.getContactsPath() + localGUID)
                }
            }
            SyncItem.leads -> {
                LeadRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)

                if (localGUID != serverGUID) {
                    FilesAndMedia.moveFolderConent(
                        oldPath = FilesAndMedia.getLeadsDocsPath(localGUID),
                        newPath = FilesAndMedia.getLeadsDocsPath(serverGUID)
                    )
                    FilesAndMedia.removeFile(path = FilesAndMedia.getLeadsPath() + localGUID)
                }
            }
            SyncItem.suspects -> {
                SuspectRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)

                if (localGUID != serverGUID) {
                    FilesAndMedia.moveFolderConent(
                        oldPath = FilesAndMedia.getSuspectsDocspath(localGUID),
                        newPath = FilesAndMedia.getSuspectsDocspath(serverGUID)
                    )
                    FilesAndMedia.removeFile(path = FilesAndMedia.getSuspectsPath() + localGUID)
                }
            }
            // Prospects and customers share the account table, so both kinds go through
            // AccountRepository.
            SyncItem.prospects, SyncItem.customers -> {
                AccountRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)

                // Copy the synced account's information into the orders, work orders,
                // opportunities and cases that still point to the local account GUID
                var account = AccountRepository.findByGUID(serverGUID)
                // Dependent rows are searched by the old local id, which is the value they still
                // hold at this point.
                val ordersCursor = OrderRepository.getToUpdateServerAccountID(localGUID)
                // The cursor is turned into a list without order lines (pullLines = false) and
                // closed right after. A null cursor yields an empty list.
                var orders = if (ordersCursor != null) OrderRepository.cursorToArrayList(
                    register = ordersCursor, pullLines = false) else ArrayList()
                ordersCursor?.close()
                var workOrders = WorkOrderRepository.getToUpdateServerAccountID(localGUID)
                var opportunities = OpportunityRepository.getToUpdateServerAccountID(localGUID)
                var cases = CaseRepository.getToUpdateServerAccountID(localGUID)

                // If the renamed account cannot be found, no dependent row is modified. Orders and
                // work orders are addressed by id, while opportunities and cases are addressed by
                // GUID.
                if (account != null) {
                    if (orders.isNotEmpty()) for (order in orders) OrderRepository.modifyAccountInformation(order.id, account)
                    if (workOrders.isNotEmpty()) for (workOrder in workOrders) WorkOrderRepository.modifyAccountInformation(workOrder.id, account)
                    if (opportunities.isNotEmpty()) for (opportunity in opportunities) OpportunityRepository.modifyAccountInformation(opportunity.GUID, account)
                    if (cases.isNotEmpty()) for (case in cases) CaseRepository.modifyAccountInformation(case.GUID, account)
                }

                // Account documents follow the same move-then-remove pattern, only when the id
                // actually changed.
                if (localGUID != serverGUID) {
                    FilesAndMedia.moveFolderConent(
                        oldPath = FilesAndMedia.getAccountDocsPath(localGUID),
                        newPath = FilesAndMedia.getAccountDocsPath(serverGUID)
                    )
                    FilesAndMedia.removeFile(path = FilesAndMedia.getAccountsPath() + localGUID)
                }
            }
            SyncItem.opportunities -> {
                OpportunityRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)
                // Orders that referenced the opportunity by its local id are repointed to the
                // server id.
                OrderRepository.updateLocalOpportunityIDWithServerID(localGUID, serverGUID)

                if (localGUID != serverGUID) {
                    FilesAndMedia.moveFolderConent(
                        oldPath = FilesAndMedia.getOpportunitiesDocsPath(localGUID),
                        newPath = FilesAndMedia.getOpportunitiesDocsPath(serverGUID)
                    )
                    FilesAndMedia.removeFile(path = FilesAndMedia.getOpportunitiesPath() + localGUID)
                }
            }
            SyncItem.cases -> {
                CaseRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)

                if (localGUID != serverGUID) {
                    FilesAndMedia.moveFolderConent(
                        oldPath = FilesAndMedia.getCasesDocsPath(localGUID),
                        newPath = FilesAndMedia.getCasesDocsPath(serverGUID)
                    )
                    FilesAndMedia.removeFile(path = FilesAndMedia.getCasesPath() + localGUID)
                }
            }
            // Addresses, notes, work logs and media only update their own row, and no folders are
            // moved for them. Work logs also receive no code.
            SyncItem.addresses -> {
                AddressRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)
            }
            SyncItem.notes -> {
                NotesRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)
            }
            SyncItem.workLogs -> {
                TaskWorkLogRepository.updateLocalIDWithServerID(localGUID, serverGUID)
            }
            SyncItem.medias -> {
                MediaRepository.updateLocalIDWithServerID(localGUID, serverGUID, code)
            }
            else -> {
            }
        }
    }

    /**
     * Deletes, per kind, the local rows whose GUIDs the server confirmed as removed. A kind
     * without a branch leaves the database unchanged.
     */
    fun removeFlagged(syncItem: SyncItem, guidsToDelete: ArrayList<String>) {
        when (syncItem) {
            SyncItem.tasks -> TaskRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.contacts -> ContactRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.leads -> LeadRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.suspects -> SuspectRepository.removeFlaggedWithGUID(guidsToDelete)
            // Both account kinds delete from the same account repository.
            SyncItem.prospects, SyncItem.customers -> AccountRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.opportunities -> OpportunityRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.cases -> CaseRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.addresses -> AddressRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.notes -> NotesRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.workLogs -> TaskWorkLogRepository.removeFlaggedWithGUID(guidsToDelete)
            SyncItem.medias -> MediaRepository.removeFlaggedWithGUID(guidsToDelete)
            else -> {

            }
        }
    }

    /**
     * Collects this kind's rows flagged removed as a JSON array. Most kinds serialize with
     * prepareForDeleteOnly = true; work logs use their argument-free toJSON, and media pass true
     * positionally.
     */
    private fun getItemsToRemove(syncItem: SyncItem): JsonArray {
        var result = JsonArray()

        when (syncItem) {
            SyncItem.tasks -> {
                var items = TaskRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.contacts -> {
                var items = ContactRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.leads -> {
                var items = LeadRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.suspects -> {
                var items = SuspectRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            // The account table is filtered by AccountType, so prospects and customers are removed
            // through their own endpoints.
            SyncItem.prospects -> {
                var items = AccountRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed), accountType = AccountType.prospect)
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.customers -> {
                var items = AccountRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed), accountType = AccountType.customer)
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.opportunities -> {
                var items = OpportunityRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.cases -> {
                var items = CaseRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.addresses -> {
                var items = AddressRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            SyncItem.notes -> {
                var items = NotesRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(prepareForDeleteOnly = true))
                    }
                }
            }
            // Work logs are serialized with the same toJSON call used for upload.
            SyncItem.workLogs -> {
                var items = TaskWorkLogRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON())
                    }
                }
            }
            SyncItem.medias -> {
                var items = MediaRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.removed))
                if (items.isNotEmpty()) {
                    for(item in items) {
                        result.add(item.toJSON(true))
                    }
                }
            }
            else -> {

            }
        }

        // The array is empty when nothing is flagged or when the kind has no branch, such as
        // validations.
        return result
    }

    /**
     * Builds the upload array for one kind. A non-null singleGUID selects just that record, looked
     * up through a controller or repository without checking its flag. A null singleGUID selects
     * every record flagged created or modified. Kinds linked to reps embed those reps in their
     * JSON.
     */
    private fun getItemsToUpload(singleGUID: String?, syncItem: SyncItem): JsonArray {
        var result = JsonArray()

        when (syncItem) {
            SyncItem.tasks -> {

                var tasks = ArrayList<Task>()

                // If the GUID is not found, the list stays empty and push sends nothing.
                if (singleGUID != null) {
                    val task = TaskRepository.find(singleGUID)
                    if (task != null) tasks.add(task)
                } else {
                    tasks = TaskRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.created, LocalFlag.modified))
                }


                if (tasks.isNotEmpty()) {
                    for (task in tasks) {

                        // The attendees of the task's appointment are embedded in the task's JSON.
                        var reps = RepsRepository.getAppointmentAttendees(task.GUID)
                        result.add(task.toJSON(attendees = reps))
                    }
                }
            }
            SyncItem.contacts -> {

                var contacts = ArrayList<Contact>()

                if (singleGUID != null) {
                    val contact = ContactController.find(singleGUID)
                    if (contact != null) contacts.add(contact)
                } else {
                    contacts = ContactRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.created, LocalFlag.modified))
                }


                if (contacts.isNotEmpty()) {
                    for (contact in contacts) {

                        // The reps assigned to the contact travel with it.
                        var reps = RepsRepository.getAssignedToContact(contact.GUID)

                        result.add(contact.toJSON(reps = reps))
                    }
                }
            }
            SyncItem.leads -> {

                var leads = ArrayList<Lead>()

                if (singleGUID != null) {
                    val lead = LeadController.sharedInstance().find(singleGUID)
                    if (lead != null) leads.add(lead)
                } else {
                    leads = LeadRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.created, LocalFlag.modified))
                }


                if (leads.isNotEmpty()) {
                    for (lead in leads) {

                        result.add(lead.toJSON(reps = RepsRepository.getAssignedToLead(lead.GUID)))
                    }
                }
            }
            SyncItem.suspects -> {

                var suspects = ArrayList<Suspect>()

                if (singleGUID != null) {
                    val suspect = CampaignActivityController.sharedInstance().findSuspect(singleGUID)
                    if (suspect != null) suspects.add(suspect)
                } else {
                    suspects = SuspectRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.created, LocalFlag.modified))
                }


                if (suspects.isNotEmpty()) {
                    for (suspect in suspects) {

                        result.add(suspect.toJSON())
                    }
                }
            }
            // Bulk mode filters accounts by prospect type. The single-GUID lookup does not filter
            // by type, so the account goes to whichever endpoint the caller chose.
            SyncItem.prospects -> {

                var accounts = ArrayList<Account>()

                if (singleGUID != null) {
                    val account = AccountController.find(singleGUID)
                    if (account != null) accounts.add(account)
                } else {
                    accounts = AccountRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified),
                        accountType = AccountType.prospect
                    )
                }


                if (accounts.isNotEmpty()) {
                    for (account in accounts) {



                        var reps = RepsRepository.getAssignedToAccount(account.GUID)
                        result.add(account.toJSON(reps = reps))


                    }
                }
            }
            // Same as prospects, with the bulk query restricted to customer accounts.
            SyncItem.customers -> {

                var accounts = ArrayList<Account>()

                if (singleGUID != null) {
                    val account = AccountController.find(singleGUID)
                    if (account != null) accounts.add(account)
                } else {
                    accounts = AccountRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified),
                        accountType = AccountType.customer
                    )
                }


                if (accounts.isNotEmpty()) {
                    for (account in accounts) {


                        var reps = RepsRepository.getAssignedToAccount(account.GUID)
                        result.add(account.toJSON(reps = reps))


                    }
                }
            }
            SyncItem.opportunities -> {

                var opportunities = ArrayList<Opportunity>()

                if (singleGUID != null) {
                    val opportunity = OpportunityRepository.find(singleGUID, true)
                    if (opportunity != null) opportunities.add(opportunity)
                } else {
                    opportunities = OpportunityRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified)
                    )
                }


                if (opportunities.isNotEmpty()) {
                    for (opportunity in opportunities) {



                        // RepType.all attaches every rep linked to the opportunity, whatever its
                        // type.
                        var reps = RepsRepository.getAssignedToOpportunity(opportunity.GUID, RepType.all)
                        result.add(opportunity.toJSON(reps = reps))


                    }
                }
            }
            SyncItem.cases -> {

                var cases = ArrayList<Case>()

                if (singleGUID != null) {
                    val case = CaseRepository.find(singleGUID, true)
                    if (case != null) cases.add(case)
                } else {
                    cases = CaseRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified)
                    )
                }


                if (cases.isNotEmpty()) {
                    for (case in cases) {


                        // Cases likewise attach every linked rep through RepType.all.
                        var reps = RepsRepository.getAssignedToCase(case.GUID, RepType.all)
                        result.add(case.toJSON(reps = reps))

                    }
                }
            }
            SyncItem.addresses -> {

                var addresses = ArrayList<Address>()

                if (singleGUID != null) {
                    val address = AddressRepository.find(singleGUID)
                    if (address != null) addresses.add(address)
                } else {
                    addresses = AddressRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified)
                    )
                }


                if (addresses.isNotEmpty()) {
                    for (address in addresses) {

                        result.add(address.toJSON())
                    }
                }
            }
            SyncItem.notes -> {

                var notes = ArrayList<Note>()

                if (singleGUID != null) {
                    val note = NotesRepository.find(singleGUID)
                    if (note != null) notes.add(note)
                } else {
                    notes = NotesRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified)
                    )
                }


                if (notes.isNotEmpty()) {
                    for (note in notes) {

                        result.add(note.toJSON())
                    }
                }
            }
            SyncItem.workLogs -> {

                var workLogs = ArrayList<TaskWorkLog>()

                if (singleGUID != null) {
                    val workLog = TaskWorkLogRepository.find(singleGUID)
                    if (workLog != null) workLogs.add(workLog)
                } else {
                    workLogs = TaskWorkLogRepository.findForServerUpload(
                        localFlags = arrayOf(LocalFlag.created, LocalFlag.modified)
                    )
                }


                if (workLogs.isNotEmpty()) {
                    for (workLog in workLogs) {

                        result.add(workLog.toJSON())
                    }
                }
            }
            SyncItem.medias -> {

                var medias = ArrayList<Media>()

                if (singleGUID != null) {
                    val media = MediaController.sharedInstance().find(singleGUID)
                    if (media != null) medias.add(media)
                } else {
                    medias = MediaRepository.findForServerUpload(localFlags = arrayOf(LocalFlag.created, LocalFlag.modified))
                }


                if (medias.isNotEmpty()) {
                    for (media in medias) {

                        // Bulk uploads serialize media normally. A single-media upload uses the
                        // delete-only serialization.
                        result.add(media.toJSON(prepareForDeleteOnly = singleGUID != null))
                    }
                }
            }
            // Validations ignore singleGUID and always upload every flagged validation. This kind
            // has branches only here, so remove, removeFlagged and the id rewrite do nothing for
            // it.
            SyncItem.validations -> {

                var validations = OpportunityRepository.findValidationsForServerUpload(
                    localFlags = arrayListOf(LocalFlag.created, LocalFlag.modified)
                )

                if (validations.isNotEmpty()) {
                    for (validation in validations) {
                        result.add(validation.toJSON())
                    }
                }
            }
            else -> {

            }
        }
        // The array is empty when nothing qualifies, which push treats as success.
        return result
    }

    /**
     * Downloads one record by GUID from the kind's endpoint and stores it through ProcessSyncData.
     * The Int in the callback separates three outcomes: (true, -1) when data was stored, (false,
     * 0) when the server answered with JSON null, and (false, 1) when the request failed.
     */
    fun get(singleGUID: String, item: SyncItem, callback: (Boolean, Int) -> Unit) {

        HttpController.getData(
            baseURL = item.stringValue,
            skip = null,
            take = null,
            sinceDate = null,
            singleObjectGUID = singleGUID,
            callback = { response ->
            if (response.success) {

                Logger.sharedInstance.trace(
                    LogLevel.debug,
                    "Download $item on demand: GUID - $singleGUID",
                    AuditLogArea.synchro
                )

                // On success, data is read with !!, and only a non-null JSON payload is processed.
                if (!response.data!!.isJsonNull) {
                    ProcessSyncData.treatDownloadedData(
                        dataArray = response.data!!,
                        syncItem = item
                    )
                    callback(true, -1)
                }
                else callback(false, 0)
            } else {
                callback(false, 1)
            }
        })
    }

    /**
     * Refreshes the tasks related to one entity in three steps: pending removals, then pending
     * uploads, then a download filtered by that entity. Sending local changes first keeps them
     * from being overwritten by the downloaded list. If remove or push fails, the chain stops and
     * reports false without downloading.
     */
    fun getTasks(
        relatedEntity: Entity,
        relatedEntityId: String,
        shouldRemoveDataIfSuccess: Boolean = true,
        callback: (Boolean) -> Unit
    ) {

        remove(syncItem = SyncItem.tasks, isCalledFromGeneralSynchro = false) { success ->
            if (success) {
                push(syncItem = SyncItem.tasks, isCalledFromGeneralSynchro = false) { pushSuccess, _ ->
                    if (pushSuccess) {
                        // The server filters by "related", the entity name converted by
                        // RelatedEntity, and by "related_id".
                        val additionalParams = HashMap<String, String>()
                        additionalParams.put("related", RelatedEntity.convertSQLiteEntityToMongoEntity(relatedEntity.stringValue))
                        additionalParams.put("related_id", relatedEntityId)

                        Logger.sharedInstance.trace(LogLevel.debug, "Download ${SyncItem.tasks.stringValue} start")

                        // These params tell treatRemoveData which entity's local tasks to clear
                        // before the first page is stored.
                        val removeDataParams = RemoveDataParams()
                        removeDataParams.entity = relatedEntity
                        removeDataParams.entityGUID = relatedEntityId

                        downloadData(
                            syncItem = SyncItem.tasks,
                            additionalBodyParameters = additionalParams,
                            shouldRemoveData = shouldRemoveDataIfSuccess,
                            removeDataParams = removeDataParams
                        ) {
                            // Always reported as true once the download ends, because
                            // downloadData's callback carries no result.
                            callback(true)
                        }
                    } else {
                        callback(pushSuccess)
                    }
                }
            } else {
                callback(success)
            }
        }
    }

    /**
     * Pages through a list download with limit = limitSize.intValue * 1000. For an intValue of 2,
     * the requests run skip 0 take 2000, then skip 2000, then skip 4000, stopping when a page
     * returns fewer than limit items or exactly one. Local rows are cleared only before the first
     * page; recursive calls pass shouldRemoveData = false and null params, so later pages never
     * wipe earlier ones. callback runs once, at the end or on the first failed page.
     */
    private fun downloadData(
        syncItem: SyncItem,
        additionalBodyParameters: HashMap<String, String>? = HashMap(),
        skip: Int = 0,
        limitSize: LimitSize = LimitSize.l,
        shouldRemoveData: Boolean = false,
        removeDataParams: RemoveDataParams? = null,
        sinceDate: String? = null,
        callback: () -> Unit
    ) {
        val body = syncItem.stringValue
        // The page size is in thousands of items per request.
        val limit = limitSize.intValue * 1000

        HttpController.getData(
            baseURL = body,
            skip = skip,
            take = limit,
            sinceDate = sinceDate,
            additionalBodyParameters = additionalBodyParameters ?: hashMapOf()
        ) { response ->

            if (response.success) {
                Logger.sharedInstance.trace(
                    LogLevel.debug,
                    "Download $body data: skip ($skip) " +
                            "take ($limit) " +
                            "# of downloaded items ${response.data!!.size()}",
                    AuditLogArea.synchroOnDemand,
                )

                // Removal happens only after a successful response and before new data is stored,
                // so a failed first request leaves the local rows in place.
                if (shouldRemoveData) {
                    Logger.sharedInstance.trace(
                        LogLevel.debug,
                        "Download $body - Removing database items",
                        AuditLogArea.synchroOnDemand
                    )
                    treatRemoveData(syncItem = syncItem, removeDataParams = removeDataParams)
                }

                // data is read with !!, and a JSON null payload is skipped without storing
                // anything.
                if (!response.data!!.isJsonNull) ProcessSyncData.treatDownloadedData(dataArray = response.data!!, syncItem = syncItem)
                // A page of exactly one item ends paging immediately, whatever the limit.
                if (response.data!!.size() == 1) {
                    Logger.sharedInstance.trace(LogLevel.debug, "Download $body finished", AuditLogArea.synchroOnDemand)
                    callback()
                }
                else {
                    // A full page means more may follow. The next call starts at skip + limit,
                    // with the same filters, sinceDate and callback.
                    if (response.data!!.size() >= limit) {
                        downloadData(
                            syncItem = syncItem,
                            additionalBodyParameters = additionalBodyParameters,
                            skip = skip + limit,
                            limitSize = limitSize,
                            shouldRemoveData = false,
                            removeDataParams = null,
                            sinceDate = sinceDate,
                            callback = callback
                        )
                    } else {
                        Logger.sharedInstance.trace(LogLevel.debug, "Download $body finished", AuditLogArea.synchroOnDemand)
                        callback()
                    }
                }
            } else {
                // A failed page ends the chain. Pages already stored stay stored, and the callback
                // cannot tell this case from normal completion.
                callback()
            }
        }
    }

    /**
     * Clears local rows before freshly downloaded data is stored. Only tasks are handled: every
     * task status linked to the given entity is removed. For tasks, removeDataParams and its
     * entity and entityGUID must all be set, since each is read with !!.
     */
    fun treatRemoveData(syncItem: SyncItem, removeDataParams: RemoveDataParams? = null) {
        when (syncItem) {
            SyncItem.tasks -> {
                TaskRepository.removeTasksFor(
                    entity = removeDataParams!!.entity!!,
                    entityGUID = removeDataParams.entityGUID!!,
                    taskStatus = TaskStatus.allKeys
                )
            }
            else -> {

            }
        }
    }
}
