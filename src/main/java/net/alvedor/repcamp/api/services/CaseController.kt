/*
 * Coordinates cases in the local database: it creates, updates and removes cases, manages their
 * assigned users, watchers, address and related accounts, loads the project-scoped lookup lists
 * (types, topics, statuses, resolutions, maintenance contracts), and turns a Case into labelled
 * SectionPastilla blocks for display. Writes follow one path: a public method stamps GUIDs, dates
 * and local flags, then a private save helper writes through the repositories. In create, the case
 * row is saved before any user, watcher or address row is added, because those rows are keyed by
 * the case's new GUID. Reads mostly go straight to a repository, except the lookup lists, which
 * are built from SQL clause fragments. One instance is shared through the companion, and it
 * carries the search filter.
 */
package net.alvedor.repcamp.api.services

import android.database.Cursor
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.absoluteValue
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.timeDifference
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.CaseRepository
import net.alvedor.repcamp.db.repositories.ProjectRepository
import net.alvedor.repcamp.db.repositories.RelatedAccountsRepository
import net.alvedor.repcamp.db.repositories.RelatedToRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.TopicViewMethod
import net.alvedor.repcamp.db.repositories.alvedor.KRMaintenanceContractRepository
import net.alvedor.repcamp.db.repositories.searchclauses.CaseSearchClause
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.CaseItem
import net.alvedor.repcamp.domain.company.CaseResolutionDefaultCode
import net.alvedor.repcamp.domain.company.CaseStatusDefaultCode
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.KRMaintenanceContract
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Project
import net.alvedor.repcamp.domain.company.RelatedTo
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class CaseController {

    companion object {

        /**
         * Starts as null. sharedInstance fills it on first use, and dispose sets it back to null.
         */
        private var instance: CaseController? = null

        /**
         * Returns the same object on every call until dispose runs. The next call after that
         * builds a new controller, and with it a fresh default filter.
         */
        fun sharedInstance(): CaseController {
            if (instance == null) {
                instance = CaseController()
            }

            return instance!!
        }
    }

    /**
     * Search criteria stored on the shared instance. They last as long as that instance does and
     * return to a default CaseSearchClause once dispose drops it.
     */
    var filter = CaseSearchClause()

    /**
     * Only the companion reference is cleared. Any caller still holding the old controller keeps
     * using that object and its filter.
     */
    fun dispose() {
        instance = null
    }

    /**
     * With the default null, the clause is built with no account GUID. Otherwise the account GUID
     * is carried into the search.
     */
    fun newCaseSearchClause(accountGUID: String? = null): CaseSearchClause {
        return CaseSearchClause(accountGUID = accountGUID)
    }

    /**
     * The pull flag goes to the repository unchanged and defaults to true.
     */
    fun findCase(GUID: String, pull: Boolean = true): Case? {
        return CaseRepository.find(GUID, pull)
    }

    fun findItem(GUID: String): CaseItem? {
        return CaseRepository.findItem(GUID)
    }

    fun searchCursor(filter: CaseSearchClause): Cursor? {
        return CaseRepository.searchCursor(filter)
    }

    /**
     * skip and take are paging values. They are forwarded exactly as given, nulls included.
     */
    fun search(filter: CaseSearchClause, skip: Int?, take: Int?): ArrayList<CaseItem> {
        return CaseRepository.search(filter, skip, take)
    }

    fun searchAroundMe(searchClause: CaseSearchClause, geoPoint: GeoPoint, distanceInKm: Double): ArrayList<AroundMeItem> {
        return CaseRepository.searchAroundMe(searchClause, geoPoint, distanceInKm)
    }

    /**
     * Gives the case a new random GUID, a creation date, the created local flag and, when the
     * logged-in user maps to a rep, a creator. It saves the case, then adds the owner, the
     * address, the reps and the watchers, and returns the new GUID. Any GUID the caller had set on
     * caseEntity is overwritten.
     */
    fun create(caseEntity: Case, reps: ArrayList<String>, watchers: ArrayList<String>, address: Address? = null): String {
        caseEntity.GUID = UUID.randomUUID().toString()
        caseEntity.created = Date()
        caseEntity.localFlag = LocalFlag.created
        // If no rep matches the logged-in user, createdByGUID keeps whatever value the caller put
        // there.
        RepController.getRepFromLoggedInUser()?.let { caseEntity.createdByGUID = it.GUID }

        saveCase(caseEntity = caseEntity)

        // Lo primero es añadir el owner
        CaseRepository.assignUserToCase(caseGUID = caseEntity.GUID, userGUID = caseEntity.ownerGUID, isOwner = true)

        // relatedGUID is set here, but createAddress sets it again and also replaces the address
        // GUID with a new one.
        if (address != null) {
            address.relatedGUID = caseEntity.GUID
            createAddress(caseGUID = caseEntity.GUID, address = address)
        }

        // Before each rep is assigned, it is checked against the assignments already stored for
        // this case, so a rep that is already there is not inserted a second time.
        for (rep in reps) {
            if (!isUserAssignedToCase(GUID = caseEntity.GUID, userGUID = rep)) {
                // Si es el usuario de la compañía se le asigna como owner
                val isOwner = rep == LoginController.sharedInstance().loggedInCompany?.companyUserGUID
                // For example, if reps contains the company user's GUID, that user is stored with
                // isOwner true, alongside the owner taken from ownerGUID.
                CaseRepository.assignUserToCase(caseGUID = caseEntity.GUID, userGUID = rep, isOwner = isOwner)
            }
        }

        // Watchers go through the same check-then-insert step as reps and are never marked as
        // owner.
        for (watcher in watchers) {
            if (!isWatcherAssignedToCase(GUID = caseEntity.GUID, userGUID = watcher)) {
                CaseRepository.assignWatcherToCase(caseGUID = caseEntity.GUID, userGUID = watcher)
            }
        }

        return caseEntity.GUID
    }

    /**
     * Writes an existing case and, if one is given, its address. Unlike create, it does not
     * generate a GUID or assign users, so caseEntity.GUID must already be set. updateAddress also
     * keeps the address GUID, so a new address passed here must already carry one.
     */
    fun update(caseEntity: Case, address: Address? = null): String {
        // A case still flagged created, meaning it has never been sent, keeps that flag. Any other
        // flag, such as synced or already modified, becomes modified.
        if (caseEntity.localFlag != LocalFlag.created)
            caseEntity.localFlag = LocalFlag.modified

        saveCase(caseEntity = caseEntity)

        if (address != null) {
            address.relatedGUID = caseEntity.GUID
            updateAddress(address = address)
        }

        return caseEntity.GUID
    }

    /**
     * Both create and update go through here. It stamps the update time and, when available, the
     * updating rep, before the case row is written.
     */
    private fun saveCase(caseEntity: Case) {
        caseEntity.updated = Date()
        RepController.getRepFromLoggedInUser()?.let { caseEntity.updatedByGUID = it.GUID }

        // Guardamos las relaciones
        if (UserSettings.isAccountRelationsCircuitEnabled()) {
            // Related accounts are replaced, not merged: every stored relation for this case is
            // deleted, then each one in relatedAccounts is re-added with entityGUID set to the
            // case. An empty list therefore clears them all. When the circuit setting is off,
            // stored relations are left untouched.
            RelatedAccountsRepository.removeAllRelationsFrom(Entity.caseEntity, caseEntity.GUID)
            caseEntity.relatedAccounts.forEach {
                it.entityGUID = caseEntity.GUID
                RelatedAccountsRepository.add(it)
            }
        }

        // The case row itself is written last, after the relation rows.
        CaseRepository.addOrMod(caseEntity)
    }

    /**
     * The row is handed to the repository by GUID to be flagged for server removal. The attachment
     * path is the cases folder plus the GUID. The Case object in memory is not changed.
     */
    fun remove(caseEntity: Case) {
        CaseRepository.needsToBeRemovedFromServer(GUID = caseEntity.GUID)

        // Borramos todos los posibles archivos adjuntos
        FilesAndMedia.removeFile(FilesAndMedia.getCasesPath() + caseEntity.GUID)
    }

    /**
     * getTimeTrackingSection treats a stored value of 1 as billable and every other value as not
     * billable.
     */
    fun updateBillable(billbale: Int, GUID: String) {
        CaseRepository.updateBillable(billable = billbale, GUID = GUID)
    }

    // region User
    fun assignUserToCase(caseEntity: Case, userGUID: String, isOwner: Boolean = false) {
        if (!isUserAssignedToCase(GUID = caseEntity.GUID, userGUID = userGUID)) {
            CaseRepository.assignUserToCase(caseGUID = caseEntity.GUID, userGUID = userGUID, isOwner = isOwner)

            this.update(caseEntity = caseEntity)
        }
    }

    /**
     * The case is restamped through update whether or not the user was actually assigned.
     */
    fun unAssignUserToCase(caseEntity: Case, userGUID: String) {
        CaseRepository.unAssignUserToCase(caseGUID = caseEntity.GUID, userGUID = userGUID)

        this.update(caseEntity = caseEntity)
    }

    /**
     * The RepType argument selects either the owner or the non-owner assignments. The owner and
     * users sections below use one each.
     */
    fun getAssignedUsersToCase(GUID: String, type: RepType): ArrayList<Rep> {
        return RepsRepository.getAssignedToCase(caseGUID = GUID, type = type)
    }

    fun isUserAssignedToCase(GUID: String, userGUID: String): Boolean {
        return RepsRepository.isUserAssignedToCase(caseGUID = GUID, userGUID = userGUID)
    }
    // endregion

    // region Watchers
    fun assignWatcherToCase(caseEntity: Case, userGUID: String) {
        if (!isWatcherAssignedToCase(GUID = caseEntity.GUID, userGUID = userGUID)) {
            CaseRepository.assignWatcherToCase(caseGUID = caseEntity.GUID, userGUID = userGUID)

            this.update(caseEntity = caseEntity)
        }
    }

    /**
     * Calls update unconditionally, the same way unAssignUserToCase does.
     */
    fun unAssignWatcherToCase(caseEntity: Case, userGUID: String) {
        CaseRepository.unAssignWatcherToCase(caseGUID = caseEntity.GUID, userGUID = userGUID)

        this.update(caseEntity = caseEntity)
    }

    fun getAssignedWatchersToCase(GUID: String): ArrayList<Rep> {
        return RepsRepository.getCaseWatchers(caseGUID = GUID)
    }

    fun isWatcherAssignedToCase(GUID: String, userGUID: String): Boolean {
        return RepsRepository.isWatcherAssignedToCase(caseGUID = GUID, userGUID = userGUID)
    }
    // endregion

    // region Address
    fun createAddress(caseGUID: String, address: Address) {
        address.GUID = UUID.randomUUID().toString()
        address.relatedGUID = caseGUID
        address.relatedEntity = AddressRelatedEntity.caseEntity
        address.localFlag = LocalFlag.created

        saveAddress(address = address)
    }

    /**
     * Follows the same flag rule as update: created stays created, and anything else becomes
     * modified. It does not set relatedGUID, so the caller must already have done so, as update
     * does.
     */
    fun updateAddress(address: Address) {
        address.localFlag = if (address.localFlag != LocalFlag.created) LocalFlag.modified else LocalFlag.created
        address.relatedEntity = AddressRelatedEntity.caseEntity

        saveAddress(address = address)
    }

    /**
     * Only the GUID is passed to the repository. The Address object itself is not changed.
     */
    fun removeAddress(address: Address) {
        AddressRepository.needsToBeRemovedFromServer(GUID = address.GUID)
    }

    /**
     * Both createAddress and updateAddress go through here, so every write carries a fresh
     * modification date.
     */
    private fun saveAddress(address: Address) {
        address.dateModified = Date()

        AddressRepository.addOrModAddress(address = address)
    }

    /**
     * Returns null when the case has no address. When several match, only the first one returned
     * is used.
     */
    fun findAddress(caseGUID: String): Address? {
        return AddressRepository.get(relatedGUID = caseGUID, relatedEntity = AddressRelatedEntity.caseEntity).firstOrNull()
    }
    // endregion

    // region Relacionados
    fun getRelateds(caseGUID: String): ArrayList<RelatedTo> {
        return RelatedToRepository.getItemsRelatedTo(entity = Entity.caseEntity, GUID = caseGUID)
    }

    /**
     * The result is untyped, so callers must cast it according to relatedEntity, as
     * getRelatedEntityTypeName does.
     */
    fun getRelatedEntity(GUID: String, relatedEntity: Entity, relatedGUID: String): Any? {
        return CaseRepository.getRelatedItem(caseGUID = GUID, relatedEntity = relatedEntity, relatedGUID = relatedGUID)
    }

    /**
     * Picks the display name by entity kind. An account or a prospect both read mainName from an
     * Account, a contact or a lead use getName, and an opportunity uses its subject. For example,
     * Entity.opportunity with a found Opportunity returns its subject. A missing item, an object
     * of an unexpected class (the as? cast fails) or any other entity kind returns null.
     */
    fun getRelatedEntityTypeName(GUID: String, relatedEntity: Entity, relatedGUID: String): String? {
        val item = CaseRepository.getRelatedItem(caseGUID = GUID, relatedEntity = relatedEntity, relatedGUID = relatedGUID)
        return if (item != null) {
            when(relatedEntity) {
                Entity.contact -> (item as? Contact)?.getName()
                Entity.account -> (item as? Account)?.mainName
                Entity.prospect -> (item as? Account)?.mainName
                Entity.lead -> (item as? Lead)?.getName()
                Entity.opportunity -> (item as? Opportunity)?.subject
                else -> null
            }
        } else {
            null
        }
    }
    // endregion

    // region Configuration
    // region Project
    fun getProjects(): ArrayList<Project> {
        return ProjectRepository.findAll()
    }

    fun findProject(code: String): Project? {
        return ProjectRepository.findByCode(code = code)
    }

    /**
     * Returns an empty string, not null, when no project has the given code.
     */
    fun getProjectName(code: String): String {
        return ProjectRepository.findByCode(code = code)?.name ?: ""
    }
    // endregion

    private fun sqlText(value: String): String {
        return value.replace("'", "''")
    }

    // region Type
    fun getCaseTypesKeys(projectCode: String): ArrayList<String> {
        return ArrayList(this.getCaseTypes(projectCode = projectCode, showHidden = true).map { it.code })
    }

    /**
     * The clauses are joined with AND. The section is "type_" followed by the escaped project
     * code, so project P1 gives section = 'type_P1', limited to area 'case'. A non-empty
     * notIncludeCode drops that one code, while an empty one adds no exclusion.
     */
    fun getCaseTypes(projectCode: String, notIncludeCode: String = "", showHidden: Boolean = false): ArrayList<Aux> {
        val clauses = arrayListOf(
            Clause("AND", "section = 'type_${sqlText(projectCode)}'"),
            Clause("AND", "area = 'case'")
        )

        if (notIncludeCode.isNotEmpty()) {
            clauses.add(Clause("AND", "code NOT IN ('${sqlText(notIncludeCode)}')"))
        }

        return AuxsRepository.get(clauses = clauses.toTypedArray(), showHidden = showHidden)
    }

    /**
     * The default comes from the repository by area, section kind and project, not by a fixed
     * code.
     */
    fun getCaseDefaultType(projectCode: String): Aux? {
        return AuxsRepository.getDefaultAux("case", "type", projectCode)
    }

    fun getCaseType(projectCode: String, code: String): Aux? {
        return AuxsRepository.find("case", "type", code, projectCode)
    }
    // endregion

    // region Topic
    fun getCaseTopicsKeys(projectCode: String): ArrayList<String> {
        return ArrayList(this.getCaseTopics(projectCode = projectCode, showHidden = true).map { it.code })
    }

    /**
     * Filters like getCaseTypes, but with the "topic_" section prefix, and passes pathNames as the
     * sort order to the repository.
     */
    fun getCaseTopics(projectCode: String, notIncludeCode: String = "", showHidden: Boolean = false): ArrayList<Aux> {
        val clauses = arrayListOf(
            Clause("AND", "section = 'topic_${sqlText(projectCode)}'"),
            Clause("AND", "area = 'case'")
        )

        if (notIncludeCode.isNotEmpty()) {
            clauses.add(Clause("AND", "code NOT IN ('${sqlText(notIncludeCode)}')"))
        }

        return AuxsRepository.get(clauses = clauses.toTypedArray(), showHidden = showHidden, orderBy = "pathNames")
    }

    fun getCaseDefaultTopic(projectCode: String): Aux? {
        return AuxsRepository.getDefaultAux("case", "topic", projectCode)
    }

    fun getCaseTopic(projectCode: String, code: String): Aux? {
        return AuxsRepository.find("case", "topic", code, projectCode)
    }
    // endregion

    // region Status
    fun getCaseStatusKeys(projectCode: String, includeClosed: Boolean = true): ArrayList<String> {
        return ArrayList(this.getCaseStatuses(projectCode = projectCode, includeClosed = includeClosed, showHidden = true).map { it.code })
    }

    /**
     * When includeClosed is false, a clause excludes only the solved default code. notIncludeCode
     * adds a second, separate NOT IN clause, and both can apply at once. For example,
     * includeClosed false with notIncludeCode "open" removes both solved and open.
     */
    fun getCaseStatuses(projectCode: String, includeClosed: Boolean = true, notIncludeCode: String = "", showHidden: Boolean = false): ArrayList<Aux> {
        val clauses = arrayListOf(
            Clause("AND", "section = 'status_${sqlText(projectCode)}'"),
            Clause("AND", "area = 'case'")
        )

        if (!includeClosed) {
            clauses.add(Clause("AND", "code NOT IN ('${CaseStatusDefaultCode.solved.value}')"))
        }

        if (notIncludeCode.isNotEmpty()) {
            clauses.add(Clause("AND", "code NOT IN ('${sqlText(notIncludeCode)}')"))
        }

        return AuxsRepository.get(clauses = clauses.toTypedArray(), showHidden = showHidden)
    }

    fun getCaseDefaultStatus(projectCode: String): Aux? {
        return AuxsRepository.getDefaultAux("case", "status", projectCode)
    }

    fun getCaseStatus(projectCode: String, code: String): Aux? {
        return AuxsRepository.find("case", "status", code, projectCode)
    }
    // endregion

    // region Resolution
    fun getCaseResolutionKeys(projectCode: String): Array<String> {
        return this.getCaseResolutions(projectCode = projectCode).map { it.code }.toTypedArray()
    }

    /**
     * The section is "resolution_type_" followed by the escaped project code. Hidden entries are
     * always excluded.
     */
    fun getCaseResolutions(projectCode: String, notIncludeCode: String = ""): ArrayList<Aux> {
        val clauses = arrayListOf(
            Clause("AND", "section = 'resolution_type_${sqlText(projectCode)}'"),
            Clause("AND", "area = 'case'")
        )

        if (notIncludeCode.isNotEmpty()) {
            clauses.add(Clause("AND", "code NOT IN ('${sqlText(notIncludeCode)}')"))
        }

        return AuxsRepository.get(clauses = clauses.toTypedArray(), showHidden = false)
    }

    /**
     * Unlike the other defaults, this one is found by the fixed duplicated resolution code rather
     * than through getDefaultAux.
     */
    fun getCaseDefaultResolution(projectCode: String): Aux? {
        return AuxsRepository.find("case", "resolution_type", CaseResolutionDefaultCode.duplicated.value, projectCode)
    }

    fun getCaseResolution(projectCode: String, code: String): Aux? {
        return AuxsRepository.find("case", "resolution_type", code, projectCode)
    }
    // endregion

    // region KRMaintenanceContracts
    fun getMaintenanceContracts(accountGUID: String): java.util.ArrayList<KRMaintenanceContract> {
        val result = ArrayList<KRMaintenanceContract>()

        if (UserSettings.syncContracts()) {
            val value = KRMaintenanceContract()
            // "NONE" is the same code that getMainSection and getInformationSection check for when
            // a case has no real contract.
            value.GUID = "NONE"
            value.productGroupCode = "NONE"
            value.productGroupDescription = AppDelegate.res.getString(R.string.No_maintenance_contract)
            result.add(value)

            result.addAll(KRMaintenanceContractRepository.getMaintenanceContracts(accountGUID = accountGUID))
        }

        return result
    }

    /**
     * This overload filters by product group as well as account and does not add the synthetic
     * NONE entry.
     */
    fun getMaintenanceContracts(productGroupCode: String, accountGUID: String): java.util.ArrayList<KRMaintenanceContract> {
        return KRMaintenanceContractRepository.getMaintenanceContracts(productGroupCode, accountGUID)
    }

    fun findMaintenanceContract(productGroupCode: String): KRMaintenanceContract? {
        return KRMaintenanceContractRepository.findMaintenanceContract(productGroupCode = productGroupCode)
    }
    // endregion
    // endregion

    // region Secciones
    fun getMainSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, "")
        section.type = SectionPastillaType.main

        // Starts from the case's stored account name, which is replaced by the linked account's
        // mainName when the account object is loaded.
        var account = caseEntity.accountName
        // Stays null rather than false when the account is missing or any condition fails. Only a
        // full match sets it to true.
        var accountHasNotes: Boolean? = null
        caseEntity.account?.let { acc ->
            account = acc.mainName

            // Comprobar si tiene notas
            acc.let { _acc ->
                if(NoteController.hasNotes(relatedGUID = _acc.GUID, relatedEntity = NoteRelatedEntity.account) && UserSettings.showAccountsNotesAtDetail() &&
                        ((_acc.entityType == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Note_View))
                                || (_acc.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Note_View)))) {
                    // All three conditions must hold: the account has notes, notes are shown at
                    // detail, and the user has the note-view permission for the account's kind
                    // (customer_Note_View for customers, prospect_Note_View for prospects).
                    // Accounts of any other type never qualify.
                    accountHasNotes = true
                }
            }
        }

        // Both names stay empty when no project matches the case's project code. The topic is only
        // read inside the project branch.
        var projectName = ""
        var topicName = ""
        this.findProject(caseEntity.projectCode)?.let { project ->
            projectName = project.name.uppercase(Locale.ROOT)

            caseEntity.topic?.let { aux ->
                topicName = when (project.topicViewMethod) {
                    // The project decides how the topic is shown. For example, pathNames
                    // ["Hardware", "Printer"] give "Hardware > Printer" with pathComplete.
                    // rootParent shows rootParentName, and itself shows the topic's own
                    // description.
                    TopicViewMethod.itself -> aux.description
                    TopicViewMethod.rootParent -> aux.rootParentName
                    TopicViewMethod.pathComplete -> aux.pathNames.joinToString(" > ")
                }
            }
        }

        var type = ""
        caseEntity.type?.let {
            // The type description is first treated as a string resource name. The raw description
            // is used when no resource of that name exists.
            type = stringFromResourcesByName(AppDelegate.res, it.description) ?: it.description
        }

        var maintenanceContract = ""
        // A contract that is found shows its description in upper case. The code "NONE" shows the
        // localized no-contract label. Any other unknown code leaves the text empty.
        caseEntity.krMaintenanceContractCode?.let {
            val contractStr = this.findMaintenanceContract(productGroupCode = it)?.productGroupDescription
            if (contractStr != null) {
                maintenanceContract = contractStr.uppercase(Locale.ROOT)
            } else if (caseEntity.krMaintenanceContractCode == "NONE") {
                maintenanceContract = AppDelegate.res.getString(R.string.No_maintenance_contract).uppercase(Locale.ROOT)
            }
        }

        // Is true when at least one status other than solved and the case's current one exists.
        // For example, with open, in progress and solved, and a current status of open, in
        // progress is left, so the result is true. A case with no status passes an empty code, so
        // only solved is excluded.
        val includeCancel = this.getCaseStatuses(projectCode = caseEntity.projectCode, includeClosed = false, notIncludeCode = caseEntity.status?.code ?: "").isNotEmpty()
        section.configForMainSection(
            AppDelegate.res.getString(R.string.Subject).uppercase(Locale.ROOT), caseEntity.subject, "${AppDelegate.res.getString(R.string.Customer).uppercase(Locale.ROOT)}/${AppDelegate.res.getString(R.string.Prospect).uppercase(Locale.ROOT)}", account,
            "${AppDelegate.res.getString(R.string.Project).uppercase(Locale.ROOT)}: ", projectName, "${AppDelegate.res.getString(R.string.Code).uppercase(Locale.ROOT)}: ", caseEntity.code,
            caseEntity.status, null, includeCancel, accountHasNotes, null, R.color.fontColor, null, null, true, true, maintenanceContract,
            separateTextBy(type, topicName, " | ").uppercase(Locale.ROOT), R.color.fontColor, R.color.fontColor,
            caseEntity.priority.getIcon()
        )
        return section
    }

    /**
     * Must only be called for cases with a resolution, because resolution is dereferenced with !!
     * and a null value throws.
     */
    fun getStatusReasonSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, AppDelegate.res.getString(R.string.Closed_Case).uppercase(Locale.ROOT))
        section.type = SectionPastillaType.info
        // The first row has no title. Its message is resolutionDescription, looked up as a
        // resource name with the raw text as fallback.
        section.pastillas.add(Pastilla(title = "", message = stringFromResourcesByName(AppDelegate.res, caseEntity.resolutionDescription) ?: caseEntity.resolutionDescription))
        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Resolution_type), message = stringFromResourcesByName(AppDelegate.res, caseEntity.resolution!!.description) ?: caseEntity.resolution!!.description))
        // The resolution date row is added only when a date is set.
        if (caseEntity.resolutionDate != null) {
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Resolution_date).uppercase(Locale.ROOT), message = caseEntity.resolutionDate!!.dateToString(UserSettings.dateFormat())))
        }
        return section
    }

    fun getInformationSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, AppDelegate.res.getString(R.string.Information).uppercase(Locale.ROOT))
        section.type = SectionPastillaType.info

        // A missing type still produces a Type row, showing the Not_Defined text.
        if (caseEntity.type != null) {
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Type).uppercase(Locale.ROOT), message = stringFromResourcesByName(AppDelegate.res, caseEntity.type!!.description) ?: caseEntity.type!!.description))
        } else {
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Type).uppercase(Locale.ROOT), message = AppDelegate.res.getString(R.string.Not_Defined)))
        }
        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Priority).uppercase(Locale.ROOT), message = caseEntity.priority.getString()))
        if (caseEntity.topic != null) {
            // The topic always shows its full path joined with " > ", whatever the project's
            // topicViewMethod says, unlike the main section.
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Topic).uppercase(Locale.ROOT), message = caseEntity.topic!!.pathNames.joinToString(" > ")))
        }
        else {
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Topic).uppercase(Locale.ROOT), message = AppDelegate.res.getString(R.string.Not_Defined)))
        }

        // A found contract gives a row with its code and its description in parentheses. The code
        // "NONE" gives a fixed row with the no-contract label. Any other unknown code adds no row.
        if (caseEntity.krMaintenanceContractCode != null && caseEntity.krMaintenanceContractCode?.isNotEmpty() == true) {
            val contractObj = this.findMaintenanceContract(productGroupCode = caseEntity.krMaintenanceContractCode!!)
            if (contractObj != null) {
                section.pastillas.add(Pastilla(
                    title = AppDelegate.res.getString(R.string.Maintenance_contract).uppercase(Locale.ROOT),
                    message = separateTextBy(contractObj.productGroupCode, "(${contractObj.productGroupDescription})", " ")
                ))
            }
            else if (caseEntity.krMaintenanceContractCode == "NONE") {
                section.pastillas.add(Pastilla(
                    title = AppDelegate.res.getString(R.string.Maintenance_contract).uppercase(Locale.ROOT),
                    message = "NONE (${AppDelegate.res.getString(R.string.No_maintenance_contract)})"
                ))
            }
        }

        // The "by" suffix appears only when the creator is loaded. Otherwise the message is the
        // date followed by a trailing space.
        val createdBy = if(caseEntity.createdBy != null) "${AppDelegate.res.getString(R.string.by)} ${caseEntity.createdBy!!.getName()}" else ""
        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Created).uppercase(Locale.ROOT), message = "${caseEntity.created.dateToString(UserSettings.dateFormat())} $createdBy"))

        val modifiedBy = if(caseEntity.updatedBy != null) "${AppDelegate.res.getString(R.string.by)} ${caseEntity.updatedBy!!.getName()}" else ""
        section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Updated).uppercase(Locale.ROOT), message = "${caseEntity.updated.dateToString(UserSettings.dateFormat())} $modifiedBy"))
        return section
    }

    /**
     * Builds up to four kinds of rows: due date with time left, estimated time with balance, and
     * billable. Each depends on its own data or setting, so the section can end up with no rows.
     */
    fun getTimeTrackingSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, AppDelegate.res.getString(R.string.Time_tracking).uppercase(Locale.ROOT))
        section.type = SectionPastillaType.info2

        if (caseEntity.dueDate != null)
        {
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Due_Date).uppercase(Locale.ROOT), message = caseEntity.dueDate!!.dateToString(UserSettings.dateFormat())))

            // Seconds between now and the due date, converted to Int. A negative difference is
            // shown in red, and zero or a positive one in green.
            val timeForDue = Date().timeDifference(caseEntity.dueDate!!, TimeUnit.second).toInt()
            val colorResource = if (timeForDue < 0) R.color.dynamicRed else R.color.dynamicGreen
            val secText = GeneralUtils.secondsToHumanAsString247GetOneUnitLong(timeForDue)

            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Time_for_due).uppercase(Locale.ROOT), message = secText, textColor = colorResource))
        }

        // The estimated row is added only when its formatted text is non-empty, but the balance
        // row is always added once an estimate exists.
        if (caseEntity.estimatedTime != null) {
            if (GeneralUtils.secondsToHumanAsString(caseEntity.estimatedTime!!).isNotEmpty()) {
                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Estimated_time).uppercase(Locale.ROOT), message = GeneralUtils.secondsToHumanAsString(caseEntity.estimatedTime!!)))
            }

            val realTime = TaskController.sharedInstance().getCaseTasksEstimatedTime(caseGUID = caseEntity.GUID)

            // The estimate minus the absolute total of the case's task estimated times. For
            // example, 7200 minus 9000 gives -1800, which is shown with a leading "- " in red.
            val timeBalance = caseEntity.estimatedTime!! - realTime.absoluteValue
            val secText = (if (timeBalance < 0) "- " else "") + GeneralUtils.secondsToHumanAsString(timeBalance)
            val colorResource = if (timeBalance >= 0) R.color.dynamicGreen else R.color.dynamicRed

            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Time_balance), message = secText, textColor = colorResource))
        }

        if (UserSettings.isTimeTrackingBillable())
        {
            // Added only when billable time tracking is enabled. billable 1 shows Yes, and any
            // other value shows No.
            section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Is_billable), message = AppDelegate.res.getString(if (caseEntity.billable == 1) R.string.Yes else R.string.No)))
        }

        return section
    }

    /**
     * Builds the account block: the main account row, optional management and billing account
     * rows, then phone and email rows. Each row is added only when its data is present.
     */
    fun getCustomerSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, AppDelegate.res.getString(R.string.Account).uppercase(Locale.ROOT))
        section.type = SectionPastillaType.info

        var accountName = caseEntity.accountName
        var accountMail = ""
        var accountPhone = ""
        var accountColor = R.color.fontColor
        caseEntity.account?.let { acc ->
            accountName = acc.mainName
            // Takes the first entry of the available emails, or an empty string when there are
            // none. The phone on the next line follows the same rule.
            accountMail = if (acc.getFirstAvailableEmail().isNotEmpty()) acc.getFirstAvailableEmail().first()!! else ""
            accountPhone = if (acc.getFirstAvailableTelephone().isNotEmpty()) acc.getFirstAvailableTelephone().first()!! else ""
            accountColor = R.color.colorPrimary
        }

        // The row is coloured primary only when a linked account object exists. Otherwise it shows
        // the stored name in the default font colour.
        section.pastillas.add(Pastilla(tag = "account_original", title = AppDelegate.res.getString(R.string.Account), message = accountName, textColor = accountColor))
        // Related account rows appear only when the relations circuit is on, and each kind also
        // needs its own setting.
        if (UserSettings.isAccountRelationsCircuitEnabled()) {
            if (UserSettings.isAccountManagementEnabled()) {
                // Uses the first management relation. If its code matches a known account, a
                // primary-coloured row with accountGUID is added. If not, and the code is
                // non-empty, the account master record is used, giving a row with no GUID and the
                // default colour. When neither is found, no row is added.
                var managementCode = caseEntity.relatedAccounts.firstOrNull { it.relation == AccountMasterType.management }?.accountCode
                if (managementCode != null) {
                    AccountController.findItemByCode(managementCode)?.let {
                        val pas = Pastilla(title = AppDelegate.res.getString(R.string.Management_account).uppercase(Locale.ROOT), message = it.mainName, textColor = R.color.colorPrimary, action = PastillaAction.account)
                        pas.accountGUID = it.GUID
                        section.pastillas.add(pas)
                    } ?: run {
                        if (managementCode.isNotEmpty()) {
                            AccountMasterRepository.findByCode(code = managementCode)?.let {
                                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Management_account).uppercase(Locale.ROOT), message = it.mainName, action = PastillaAction.account))
                            }
                        }
                    }
                }
            }

            if (UserSettings.isAccountBillingEnabled()) {
                // Billing follows the same lookup order as management: account first, then the
                // account master record for a non-empty code.
                var billingCode = caseEntity.relatedAccounts.firstOrNull { it.relation == AccountMasterType.billing }?.accountCode
                if (billingCode != null) {
                    AccountController.findItemByCode(billingCode)?.let {
                        val pas = Pastilla(title = AppDelegate.res.getString(R.string.Billing_account).uppercase(Locale.ROOT), message = it.mainName, textColor = R.color.colorPrimary, action = PastillaAction.account)
                        pas.accountGUID = it.GUID
                        section.pastillas.add(pas)
                    } ?: run {
                        if (billingCode.isNotEmpty()) {
                            AccountMasterRepository.findByCode(code = billingCode)?.let {
                                section.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Billing_account).uppercase(Locale.ROOT), message = it.mainName, action = PastillaAction.account))
                            }
                        }
                    }
                }
            }
        }

        // Phone and email rows carry fixed view ids and call or email actions, and are added only
        // when a value was found.
        if (accountPhone.isNotEmpty()) {
            section.pastillas.add(Pastilla(id = R.id.phoneTVId, title = AppDelegate.res.getString(R.string.Telephones).uppercase(Locale.ROOT), message = accountPhone, textColor = R.color.colorPrimary, action = PastillaAction.call))
        }

        if (accountMail.isNotEmpty()) {
            section.pastillas.add(Pastilla(id = R.id.emailTVId, title = AppDelegate.res.getString(R.string.Email).uppercase(Locale.ROOT), message = accountMail, textColor = R.color.colorPrimary, action = PastillaAction.email))
        }

        return section
    }

    /**
     * Always returns a section, which is empty when the case has no address. When an address
     * exists, all six field rows are added even if some fields are blank, and the location row is
     * added only when both coordinates are set.
     */
    fun getAddressSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, AppDelegate.res.getString(R.string.Address).uppercase(Locale.ROOT))
        section.type = SectionPastillaType.info2
        this.findAddress(caseGUID = caseEntity.GUID)?.let {
            section.pastillas.add(Pastilla(tag =  "address", title = AppDelegate.res.getString(R.string.Address), message = it.address, textColor = R.color.colorPrimary, action = PastillaAction.location))
            section.pastillas.add(Pastilla(tag =  "address", title = AppDelegate.res.getString(R.string.Address2), message = it.address2, textColor = R.color.colorPrimary, action = PastillaAction.location))
            section.pastillas.add(Pastilla(tag =  "address", title = AppDelegate.res.getString(R.string.City), message = it.city, textColor = R.color.colorPrimary, action = PastillaAction.location))
            section.pastillas.add(Pastilla(tag =  "address", title = AppDelegate.res.getString(R.string.Zip_Code), message = it.zip, textColor = R.color.colorPrimary, action = PastillaAction.location))
            section.pastillas.add(Pastilla(tag =  "address", title = AppDelegate.res.getString(R.string.Country), message = it.country, textColor = R.color.colorPrimary, action = PastillaAction.location))
            section.pastillas.add(Pastilla(tag =  "address", title = AppDelegate.res.getString(R.string.Region), message = it.region, textColor = R.color.colorPrimary, action = PastillaAction.location))
            if (it.latitude != null && it.longitude != null) {
                section.pastillas.add(Pastilla(tag = "address", title = AppDelegate.res.getString(R.string.Location), message = "${it.latitude}, ${it.longitude}", textColor = R.color.colorPrimary, action = PastillaAction.location))
            }
        }
        return section
    }

    /**
     * Returns null when there is no contact GUID or the contact object is not loaded. The title
     * becomes Reporter_and_contact when the contact is also the reporter.
     */
    fun getContactSection(caseEntity: Case): SectionPastilla? {
        if (caseEntity.contactGUID.isNotEmpty()) {
            if (caseEntity.contact != null) {
                return SectionPastilla(
                    SectionPastillaType.contact,
                    (if (caseEntity.contactGUID != caseEntity.reporterGUID) AppDelegate.res.getString(R.string.Contact) else AppDelegate.res.getString(R.string.Reporter_and_contact)).uppercase(Locale.ROOT),
                    contacts = arrayListOf(caseEntity.contact!!)
                )
            }
        }

        return null
    }

    /**
     * Returns null without a loaded reporter. The section title uses the Contact string.
     */
    fun getReporterSection(caseEntity: Case): SectionPastilla? {
        if (caseEntity.reporter != null) {
            return SectionPastilla(SectionPastillaType.contact, AppDelegate.res.getString(R.string.Contact).uppercase(Locale.ROOT), contacts = arrayListOf(caseEntity.reporter!!))
        }

        return null
    }

    /**
     * Only the first owner found is shown. Returns null when the case has no owner.
     */
    fun getAssignedOwnerSection(caseEntity: Case): SectionPastilla? {
        val owner = getAssignedUsersToCase(caseEntity.GUID, RepType.owner).firstOrNull()

        return if (owner != null) { SectionPastilla(
            SectionPastillaType.owner,
            AppDelegate.res.getString(R.string.Owner).uppercase(Locale.ROOT),
            users = arrayListOf(owner)
        ) } else { null }
    }

    /**
     * Always returns a section, even when the non-owner list is empty.
     */
    fun getAssignedUsersSection(caseEntity: Case): SectionPastilla {
        val users = getAssignedUsersToCase(caseEntity.GUID, RepType.noOwner)
        return SectionPastilla(SectionPastillaType.user, AppDelegate.res.getString(R.string.Assigned_users).uppercase(Locale.ROOT), true, users = users)
    }

    fun getWatchersSection(caseEntity: Case): SectionPastilla {
        val watchers = getAssignedWatchersToCase(caseEntity.GUID)
        return SectionPastilla(SectionPastillaType.watcher, AppDelegate.res.getString(R.string.Watchers).uppercase(Locale.ROOT), true, users = watchers)
    }

    /**
     * Always returns a section. The description row is added only when desc is non-empty.
     */
    fun getDescriptionSection(caseEntity: Case): SectionPastilla {
        val section = SectionPastilla(null, AppDelegate.res.getString(R.string.Description).uppercase(Locale.ROOT), true)
        section.type = SectionPastillaType.description

        if (caseEntity.desc.isNotEmpty())
        {
            section.pastillas.add(Pastilla(title = "", message = caseEntity.desc))
        }
        return section
    }
    // endregion
}
