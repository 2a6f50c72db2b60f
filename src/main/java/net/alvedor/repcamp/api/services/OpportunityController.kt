/*
 * Acts as the app's entry point for opportunity records. Companion functions wrap repository
 * lookups, write opportunities, their addresses, assigned reps and validations with local sync
 * flags, and build the SectionPastilla blocks shown on an opportunity detail screen. create and
 * update both go through saveOpportunity, which stamps the updater and time, writes the row, then
 * replaces related-account rows and lines of interest. A record flagged created stays created on
 * later updates, and others become modified; pushValidation is the one function here that calls
 * the server, and it sets the validation flag to synchronized or back to modified. The section
 * builders read `res` strings and UserSettings each time they are called, so they reflect the
 * current locale and settings.
 */
package net.alvedor.repcamp.api.services

import android.database.Cursor
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate.Companion.res
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.db.repositories.RelatedAccountsRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LineOfInterest
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityDefaultStatus
import net.alvedor.repcamp.domain.company.OpportunityItem
import net.alvedor.repcamp.domain.company.OpportunityValidation
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class OpportunityController {

    companion object {
        /**
         * Filled lazily by sharedInstance; after the first call it holds the single object
         * returned to every caller.
         */
        private var INSTANCE: OpportunityController? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards; the
         * instance itself carries only the filter field.
         */
        fun sharedInstance(): OpportunityController {
            if (INSTANCE == null) {
                INSTANCE = OpportunityController()
            }
            return INSTANCE!!
        }

        /**
         * Uses status codes without Won and Lost, so a default clause covers open opportunities;
         * hidden statuses are kept because getOpportunityStatusesKeys asks for them.
         */
        fun newOpportunitySearchClause(accountGUID: String? = null): OpportunitySearchClause {
            return OpportunitySearchClause(getOpportunityStatusesKeys(false), accountGUID)
        }

        /**
         * pull is passed through to the repository unchanged and defaults to true.
         */
        fun find(GUID: String, pull: Boolean = true): Opportunity? {
            return OpportunityRepository.find(GUID = GUID, pull = pull)
        }

        fun findByCode(code: String, pull: Boolean = true): Opportunity? {
            return OpportunityRepository.findByCode(code = code, pull = pull)
        }

        fun findItem(GUID: String): OpportunityItem? {
            return OpportunityRepository.findItem(GUID = GUID)
        }

        fun findItemByCode(code: String): OpportunityItem? {
            return OpportunityRepository.findItemByCode(code = code)
        }

        fun search(searchClause: OpportunitySearchClause): Cursor? {
            return OpportunityRepository.search(searchClause = searchClause)
        }

        fun searchAroundMe(searchClause: OpportunitySearchClause, geoPoint: GeoPoint?, distanceInKm: Double): ArrayList<AroundMeItem> {
            return OpportunityRepository.searchAroundMe(searchClause = searchClause, geoPoint = geoPoint, distanceInKm = distanceInKm)
        }

        /**
         * Only whether the repository hands back a cursor decides the answer; the cursor is closed
         * right away because none of its rows are read.
         */
        fun accountHasOpportunities(accountGUID: String): Boolean {           
            val searchClause = newOpportunitySearchClause(accountGUID = accountGUID)

            // Realizar la búsqueda utilizando el OpportunityController
            val cursor = search(searchClause)

            val hasCursor = cursor != null
            cursor?.close()
            return hasCursor
        }

        /**
         * Overwrites any GUID the caller set with a fresh random UUID, stamps the creator, saves,
         * assigns the owner, stores the optional address and then assigns reps. A logged-in
         * company is a precondition, or the `!!` throws. Example: with reps [A, owner], the owner
         * was already assigned just above and is skipped, and A is flagged owner only if A equals
         * the logged-in companyUserGUID.
         */
        fun create(opportunity: Opportunity, reps: ArrayList<String>, address: Address? = null): String {
            val newGUID = UUID.randomUUID().toString()
            opportunity.GUID = newGUID

            val loggedInUser = LoginController.sharedInstance().loggedInCompany

            // When no rep matches the logged-in user, createdByGUID and createdByName keep
            // whatever the caller put there.
            val rep = RepsRepository.findByGUID(loggedInUser!!.companyUserGUID)
            if (rep != null) {
                opportunity.createdByGUID = rep.GUID
                opportunity.createdByName = rep.getName()
            }

            opportunity.created = Date()

            // created marks a record never sent to the server; update and updateAddress keep this
            // flag rather than downgrading it to modified.
            opportunity.localFlag = LocalFlag.created

            // The opportunity row is written first so the assignments and address below point to a
            // GUID already stored.
            saveOpportunity(opportunity)

            // The owner is assigned without an is-assigned check because the GUID was generated
            // moments ago.
            OpportunityRepository.assignUserToOpportunity(
                opportunityGUID = opportunity.GUID, userGUID = opportunity.ownerGUID, isOwner = true)

            // The address keeps its own GUID and flag rules; only its link is moved to the new
            // opportunity.
            if (address != null) {
                address.relatedGUID = opportunity.GUID
                updateAddress(address = address)
            }

            // Users already assigned, including the owner added above, are skipped so no duplicate
            // assignment row is made.
            for (repGUID in reps) {
                if (!isUserAssignedToOpportunity(GUID = opportunity.GUID, userGUID = repGUID)) {
                    val loggedInCompany = LoginController.sharedInstance().loggedInCompany
                    OpportunityRepository.assignUserToOpportunity(
                        opportunityGUID = opportunity.GUID, userGUID = repGUID, isOwner = repGUID == loggedInCompany!!.companyUserGUID)
                }
            }

            return opportunity.GUID
        }

        /**
         * Mutates the passed opportunity into a new record holding only the given line of
         * interest, and the caller's object ends up with the new GUID from create. Example: a line
         * with likelihood 60 and estimated value 1000 gives the new record likelihood 60 and
         * estimatedCloseValue 1000, whatever the source totals were.
         */
        fun createByIsolating(opportunity: Opportunity, newSubject: String, isolatedLineOfInterest: LineOfInterest): String {
            opportunity.code = ""
            opportunity.subject = newSubject
            // The address code is cleared, and create re-links the same address object to the new
            // GUID.
            opportunity.address?.code = ""

            opportunity.linesOfInterest = ArrayList()
            opportunity.linesOfInterest.add(isolatedLineOfInterest)
            opportunity.likelihood = isolatedLineOfInterest.likelihood
            opportunity.estimatedCloseValue = isolatedLineOfInterest.estimatedCloseValue
            opportunity.estimatedQuantityValue = isolatedLineOfInterest.estimatedQuantityValue

            val reps = ArrayList<String>()

            // Reps are reduced to GUIDs because create assigns users by GUID.
            for (r in opportunity.reps) {
                reps.add(r.GUID)
            }

            return create(opportunity = opportunity, reps = reps, address = opportunity.address)
        }

        /**
         * Keeps created for unsynced records and otherwise marks modified, then saves and re-links
         * the optional address; the returned GUID is the existing one, unchanged.
         */
        fun update(opportunity: Opportunity, address: Address? = null): String {
            opportunity.localFlag = if (opportunity.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified

            saveOpportunity(opportunity)

            if (address != null) {
                address.relatedGUID = opportunity.GUID
                updateAddress(address)
            }

            return opportunity.GUID
        }

        /**
         * Nothing is deleted from the opportunity table here; the row is only marked for removal
         * on the server, while the local file or folder named by the opportunities path plus the
         * GUID is removed.
         */
        fun remove(opportunity: Opportunity) {
            OpportunityRepository.needsToBeRemovedFromServer(GUID = opportunity.GUID)
            FilesAndMedia.removeFile(FilesAndMedia.getOpportunitiesPath() + opportunity.GUID)
        }

        /**
         * Shared by create and update. Stamps the updater from the rep matching the logged-in
         * user, sets updated and dateModified to now, writes the row, then rewrites the child
         * rows. It has the same logged-in precondition as create.
         */
        private fun saveOpportunity(opportunity: Opportunity) {
            val loggedInUser = LoginController.sharedInstance().loggedInCompany

            val rep = RepsRepository.findByGUID(loggedInUser!!.companyUserGUID)
            if (rep != null) {
                opportunity.updatedByGUID = rep.GUID
                opportunity.updatedByName = rep.getName()
            }

            opportunity.updated = Date()
            opportunity.dateModified = Date()

            OpportunityRepository.addOrMod(opportunity)

            // Related accounts are rewritten only when the relations circuit is on and management
            // or billing accounts are enabled; otherwise the stored relation rows are left as they
            // are.
            if (UserSettings.isAccountRelationsCircuitEnabled() &&
                (UserSettings.isAccountManagementEnabled() || UserSettings.isAccountBillingEnabled())
            ) {
                // Remove-then-add replaces the whole set, so an account dropped from
                // relatedAccounts disappears. Each item is re-pointed at this GUID, which matters
                // after create has assigned a new one.
                RelatedAccountsRepository.removeAllRelationsFrom(Entity.opportunity, opportunity.GUID)
                for (item in opportunity.relatedAccounts) {
                    item.entityGUID = opportunity.GUID
                    RelatedAccountsRepository.add(item)
                }
            }

            // Lines of interest are replaced the same way but without a settings check; an empty
            // list leaves none stored for this opportunity.
            LineOfInterestController.removeAll(Entity.opportunity, opportunity.GUID)
            for (lineOfInterest in opportunity.linesOfInterest) {
                lineOfInterest.entityGUID = opportunity.GUID
                LineOfInterestController.addOrMod(lineOfInterest)
            }
        }

        /**
         * Does nothing if the user is already assigned; otherwise it assigns the user and calls
         * update, so the opportunity is re-saved with fresh updated stamps and its flag set by
         * update's rules.
         */
        fun assignUserToOpportunity(opportunity: Opportunity, userGUID: String, isOwner: Boolean = false) {
            if (!isUserAssignedToOpportunity(GUID = opportunity.GUID, userGUID = userGUID)) {
                OpportunityRepository.assignUserToOpportunity(opportunityGUID = opportunity.GUID, userGUID = userGUID, isOwner = isOwner)
                update(opportunity = opportunity)
            }
        }

        /**
         * update runs on every call, whether or not the user was assigned.
         */
        fun unAssignUserToOpportunity(opportunity: Opportunity, userGUID: String) {
            OpportunityRepository.unAssignUserToOpportunity(opportunityGUID = opportunity.GUID, userGUID = userGUID)
            update(opportunity = opportunity)
        }

        fun getAssignedUsersToOpportunity(GUID: String, type: RepType): ArrayList<Rep> {
            return RepsRepository.getAssignedToOpportunity(opportunityGUID = GUID, type = type)
        }

        fun isUserAssignedToOpportunity(GUID: String, userGUID: String): Boolean {
            return RepsRepository.isUserAssignedToOpportunity(opportunityGUID = GUID, userGUID = userGUID)
        }

        fun findValidation(oppGUID: String, repGUID: String): OpportunityValidation? {
            return OpportunityRepository.findValidation(opportunityGUID = oppGUID, repGUID = repGUID)
        }

        /**
         * Always sets modified, even for a validation never saved before, and stamps date and
         * dateModified with the current time before writing.
         */
        fun saveValidation(oppValidation: OpportunityValidation) {
            oppValidation.localFlag = LocalFlag.modified
            oppValidation.date = Date()
            oppValidation.dateModified = Date()

            OpportunityRepository.addOrModValidation(oppValidation = oppValidation)
        }

        /**
         * Sends the validation JSON to the opportunity's validate endpoint. A success sets the
         * local flag to synchronized; any other outcome sets it back to modified, so the row still
         * reads as pending upload. The callback receives true or false to match.
         */
        fun pushValidation(oppValidation: OpportunityValidation, callback: (Boolean) -> Unit) {
            val url = "opportunities/validate/${oppValidation.opportunityGUID}"

            HttpController.updateDATA(baseURL = url, additionalBodyParameters = oppValidation.toJSON()) { response ->
                if (response.success == true) {
                    OpportunityRepository.updateValidationLocalFlag(GUID = oppValidation.GUID, flag = LocalFlag.synchronized)

                    callback(true)
                }
                else {
                    OpportunityRepository.updateValidationLocalFlag(GUID = oppValidation.GUID, flag = LocalFlag.modified)

                    callback(false)
                }
            }
        }

        /**
         * Gives the address a new random GUID, ties it to the opportunity through relatedGUID and
         * relatedEntity, and flags it created before saving.
         */
        fun createAddress(opportunityGUID: String, address: Address) {
            val newGUID = UUID.randomUUID().toString()
            address.GUID = newGUID
            address.relatedGUID = opportunityGUID
            address.relatedEntity = AddressRelatedEntity.opportunity
            address.localFlag = LocalFlag.created

            saveAddress(address = address)
        }

        /**
         * relatedEntity is not set here, so callers rely on it already being set; create and
         * update only set relatedGUID.
         */
        fun updateAddress(address: Address) {
            address.localFlag = if (address.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified

            saveAddress(address = address)
        }

        /**
         * dateModified is stamped on every save of an address, whether new or changed.
         */
        private fun saveAddress(address: Address) {
            address.dateModified = Date()

            AddressRepository.addOrModAddress(address = address)
        }

        /**
         * Like remove, this only marks the address for server removal and does not delete it
         * locally.
         */
        fun removeAddress(address: Address) {
            AddressRepository.needsToBeRemovedFromServer(GUID = address.GUID)
        }

        /**
         * Returns the first address the repository gives for this opportunity, or null when there
         * is none; any further addresses are ignored.
         */
        fun findAddress(opportunityGUID: String): Address? {
            val addresses = AddressRepository.get(relatedGUID = opportunityGUID, relatedEntity = AddressRelatedEntity.opportunity)

            return if (addresses.any()) addresses.first() else null
        }

        /**
         * Keeps only each status code. Hidden statuses are requested so that keys still cover
         * them. Example: includeWonAndLost false drops the Won and Lost codes from the list.
         */
        fun getOpportunityStatusesKeys(includeWonAndLost: Boolean = true): ArrayList<String> {
            val statuses = getOpportunityStatuses(includeWonAndLost = includeWonAndLost, showHidden = true)
            val statusesKeys = ArrayList<String>()

            for (item in statuses) {
                statusesKeys.add(item.code)
            }

            return statusesKeys
        }

        /**
         * Combines AND clauses on the aux data: section status and area opportunity, plus optional
         * exclusions of Won and Lost and of one given code. An empty notIncludeCode adds no
         * exclusion, and hidden statuses are left out unless showHidden is true.
         */
        fun getOpportunityStatuses(includeWonAndLost: Boolean = true, notIncludeCode: String = "", showHidden: Boolean = false): ArrayList<Aux> {
            val clause = mutableListOf(
                Clause("AND", "section = 'status'"),
                Clause("AND", "area = 'opportunity'")
            )
            // The Won and Lost enum values are placed into the condition as SQL string literals.
            if (!includeWonAndLost) {
                clause.add(
                    Clause(
                        "AND",
                        "code NOT IN ('${OpportunityDefaultStatus.Won.value}', '${OpportunityDefaultStatus.Lost.value}')"
                    )
                )
            }

            if (notIncludeCode.isNotEmpty()) {
                // Quotes are doubled so the code stays inside the SQL string literal
                clause.add(Clause(type = "AND", condition = "code NOT IN ('${notIncludeCode.replace("'", "''")}')"))
            }

            return AuxsRepository.get(clauses = clause.toTypedArray(), showHidden = showHidden)
        }

        fun getOpportunityDefaultStatus(): Aux? {
            return AuxsRepository.getDefaultAux(area = "opportunity", section = "status")
        }

        fun getOpportunityStatus(code: String): Aux? {
            return AuxsRepository.find(area = "opportunity", section = "status", code = code)
        }

        /**
         * Reads the status_reason section of the same opportunity area, with hidden entries never
         * included.
         */
        fun getOpportunityDiscardReasons(): ArrayList<Aux> {
            val clause = arrayOf(
                Clause("AND", "section = 'status_reason'"),
                Clause("AND", "area = 'opportunity'")
            )

            return AuxsRepository.get(clauses = clause, showHidden = false)
        }

        /**
         * Builds the header block with an empty title. The linked account's current mainName
         * replaces the stored accountName when the account is found. The last argument says
         * whether any open status other than the current one exists; for example, when the current
         * status is the only open one it is false.
         */
        fun getMainSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(title = "")
            section.type = SectionPastillaType.main
            var mainName = opportunity.accountName

            val account = AccountController.find(accountGUID = opportunity.accountGUID)
            if (account != null) mainName = account.mainName

            // A null status yields an empty code, which adds no exclusion clause.
            val statusCode = opportunity.status?.code ?: ""
            val statuses = getOpportunityStatuses(includeWonAndLost = false, notIncludeCode = statusCode)

            section.configForMainSection(res.getString(R.string.Subject).uppercase(),
                opportunity.subject,
                "${res.getString(R.string.Customer).uppercase()}/${res.getString(R.string.Prospect).uppercase()}",
                mainName,
                "${res.getString(R.string.Code).uppercase()}: ",
                opportunity.code,
                "",
                "",
                opportunity.status,
                null,
                statuses.isNotEmpty())

            return section
        }

        /**
         * Has two shapes. With a statusReason it shows the reason and comment, each looked up as a
         * resource name first and falling back to the raw text. Without one it shows a closed
         * block with an optional final date and the final amount.
         */
        fun getStatusReasonSection(opportunity: Opportunity): SectionPastilla {
            val section: SectionPastilla
            if (opportunity.statusReason != null) {
                section = SectionPastilla(title = res.getString(R.string.Discard_reason).uppercase())
                section.type = SectionPastillaType.info2
                section.pastillas.add(Pastilla(title = "", message = stringFromResourcesByName(resources = res, name = opportunity.statusReason!!.description) ?: opportunity.statusReason!!.description))
                section.pastillas.add(Pastilla(
                    title = res.getString(R.string.Comment).uppercase(), 
                    message =  stringFromResourcesByName(resources = res, name = opportunity.statusDescription) ?: opportunity.statusDescription))
            }
            else {
                section = SectionPastilla(title = res.getString(R.string.Closed_opportunity).uppercase())
                section.type = SectionPastillaType.info2
                if (opportunity.finalCloseDate != null)
                    section.pastillas.add(Pastilla(
                        title = res.getString(R.string.Final_closing_date).uppercase(),
                        message =  opportunity.finalCloseDate!!.dateToString(UserSettings.dateFormat(), TimeZoneType.local)))
                section.pastillas.add(Pastilla(
                    title = res.getString(R.string.Final_amount).uppercase(),
                    message =  GeneralUtils.formatTotal(number = opportunity.finalCloseValue, currencySymbol = UserSettings.currencySymbol())))
            }

            return section
        }

        fun getInformationSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(title = res.getString(R.string.Information).uppercase())
            section.type = SectionPastillaType.info

            if (opportunity.estimatedCloseDate != null)
                section.pastillas.add(Pastilla(
                    title = res.getString(R.string.Estimated_closing_date).uppercase(),
                    message =  opportunity.estimatedCloseDate!!.dateToString(UserSettings.dateFormat(), TimeZoneType.local)))

            section.pastillas.add(Pastilla(
                title = res.getString(R.string.likelihood).uppercase(), 
                message =  "${opportunity.likelihood}%"))

            section.pastillas.add(Pastilla(
                title = res.getString(R.string.Estimated_amount).uppercase(),
                message =  GeneralUtils.formatTotal(number = opportunity.estimatedCloseValue, currencySymbol = UserSettings.currencySymbol())))

            if (UserSettings.linesOfInterestQuantity())
                section.pastillas.add(Pastilla(
                    title = res.getString(R.string.Estimated_quantity).uppercase(), 
                    message =  GeneralUtils.formatQuantity(number = opportunity.estimatedQuantityValue)))

            section.pastillas.add(Pastilla(
                title = res.getString(R.string.Final_amount).uppercase(),
                message =  GeneralUtils.formatTotal(number = opportunity.finalCloseValue, currencySymbol = UserSettings.currencySymbol())))

            if (opportunity.finalCloseDate != null)
                section.pastillas.add(Pastilla(
                    title = res.getString(R.string.Final_closing_date).uppercase(),
                    message =  opportunity.finalCloseDate!!.dateToString(UserSettings.dateFormat(), TimeZoneType.local)))

            // Dates use the user's date format in local time; the creator's name is appended only
            // when it is non-empty.
            var date = opportunity.created.dateToString(UserSettings.dateFormat(), TimeZoneType.local)

            if (opportunity.createdByName.isNotEmpty())
                date += " ${res.getString(R.string.by)} ${opportunity.createdByName}"
            section.pastillas.add(Pastilla(
                title = res.getString(R.string.Created).uppercase(),
                message =  date))

            date = opportunity.updated.dateToString(UserSettings.dateFormat(), TimeZoneType.local)

            // updatedByName can be null, and comparing with true treats null like an empty name.
            if (opportunity.updatedByName?.isNotEmpty() == true)
                date += " ${res.getString(R.string.by)} ${opportunity.updatedByName}"

            section.pastillas.add(Pastilla(
                title = res.getString(R.string.Updated).uppercase(),
                message =  date))

            return section
        }

        /**
         * Counts action 1 as approved, 0 as disapproved and -1 as pending. Rows are added only
         * when the logged-in user has a validation of their own; otherwise the section comes back
         * empty. Example: actions [1, 1, -1] with one from the current user give Approved 2,
         * Disapproved 0, Pending 1, then three detail rows.
         */
        fun getValidationSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(title = "${res.getString(R.string.Approvals)}/${res.getString(R.string.Disapprovals)}".uppercase())
            section.type = SectionPastillaType.info

            val validations = OpportunityRepository.getValidations(opportunity.GUID)

            val approvedValidations = validations.filter { it.action == 1 }
            val disapprovedValidations = validations.filter { it.action == 0 }
            val pendingValidations = validations.filter { it.action == -1 }

            val repValidations = validations.filter { it.repGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID }
            if (repValidations.any()) {
                section.pastillas.add(Pastilla(title = res.getString(R.string.Approved).uppercase(), message =  approvedValidations.count().toString()))
                section.pastillas.add(Pastilla(title = res.getString(R.string.Disapproved).uppercase(), message =  disapprovedValidations.count().toString()))
                section.pastillas.add(Pastilla(title = res.getString(R.string.Answer_pending).uppercase(), message =  pendingValidations.count().toString()))

                // Any action other than 1 or 0 is labelled as pending.
                validations.forEach { item ->
                    var message = res.getString(R.string.Answer_pending)
                    if (item.action == 1) message = res.getString(R.string.Approved)
                    else if (item.action == 0) message = res.getString(R.string.Disapproved)

                    var repName = item.repName
                    // When the stored rep name is empty, it is looked up through RepController, or
                    // left empty if no rep is found.
                    if (repName.isEmpty()) {
                        val rep = RepController.find(item.repGUID)
                        repName = rep?.getName() ?: ""
                    }

                    // The current user's unanswered rows (action below zero) are drawn in the
                    // primary color so they stand out.
                    var color = R.color.fontColor
                    if (item.action < 0 && item.repGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)
                        color = R.color.colorPrimary

                    // Row text reads as name, then the lowercased label in brackets, then the
                    // capitalized comment, joined by separateTextBy; accountGUID carries the
                    // validation GUID, not an account.
                    section.pastillas.add(Pastilla(
                        accountGUID = item.GUID,
                        title = "",
                        message =  separateTextBy(
                            separator = " ",
                            text1 = repName,
                            string = separateTextBy(separator = " - ", text1 = "(${message.lowercase()})", string = item.comment.capitalized())),
                        textColor = color))
                }
            }

            return section
        }

        fun getLinesOfInterestSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(null, res.getString(R.string.Lines_of_interest), true)
            section.type = SectionPastillaType.linesOfInterest

            // At most the first four lines of interest are shown in this block.
            opportunity.linesOfInterest.take(4).forEach { item ->
                section.pastillas.add(Pastilla(
                    title = "",
                    message =  item.name))
            }

            return section
        }

        /**
         * When the account is found locally, the name is shown in the primary color and its email
         * and phones are used; otherwise the stored name is shown in fontColor with no contact
         * details. The tag "account_original" marks this pastilla.
         */
        fun getCustomerSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(title = res.getString(R.string.Account))

            section.type = SectionPastillaType.info2

            var mainName = opportunity.accountName
            var email = ""
            var telephones = ""
            var color = R.color.colorPrimary

            val account = AccountController.find(opportunity.accountGUID)
            if (account != null) {
                mainName = account.mainName
                email = account.email
                telephones = account.telephones
            }
            else
                color = R.color.fontColor

            section.pastillas.add(
                Pastilla(title = res.getString(R.string.Account).uppercase(),
                message =  mainName,
                textColor = color, accountGUID = "account_original"))

            // Management and billing are handled alike. The related account code is looked up
            // first as an account item, giving a pastilla carrying its GUID. Failing that, a
            // non-empty code falls back to the account master, giving a pastilla with no GUID. A
            // missing relation adds nothing.
            if (UserSettings.isAccountRelationsCircuitEnabled()) {
                if (UserSettings.isAccountManagementEnabled()) {
                    val accountCode = opportunity.relatedAccounts.find { it.relation == AccountMasterType.management }?.accountCode
                    if (accountCode != null) {
                        val accountItem = AccountController.findItemByCode(accountCode)
                        if (accountItem != null) {
                            val pastilla = Pastilla(
                                title = res.getString(R.string.Management_account).uppercase(),
                                message = accountItem.mainName,
                                textColor = R.color.colorPrimary,
                                action = PastillaAction.account
                            )
                            pastilla.accountGUID = accountItem.GUID
                            section.pastillas.add(pastilla)
                        }
                        else if (accountCode.isNotEmpty()) {
                            val accountMaster = AccountMasterRepository.findByCode(accountCode)
                            if (accountMaster != null) {
                                section.pastillas.add(
                                    Pastilla(
                                        title = res.getString(R.string.Management_account).uppercase(),
                                        message = accountMaster.mainName,
                                        action = PastillaAction.account
                                    )
                                )
                            }
                        }
                    }
                }
                if (UserSettings.isAccountBillingEnabled()) {
                    val accountCode = opportunity.relatedAccounts.find { it.relation == AccountMasterType.billing }?.accountCode
                    if (accountCode != null) {
                        val accountItem = AccountController.findItemByCode(accountCode)
                        if (accountItem != null) {
                            val pastilla = Pastilla(
                                title = res.getString(R.string.Billing_account).uppercase(),
                                message = accountItem.mainName,
                                textColor = R.color.colorPrimary,
                                action = PastillaAction.account
                            )
                            pastilla.accountGUID = accountItem.GUID
                            section.pastillas.add(pastilla)
                        }
                        else if (accountCode.isNotEmpty()) {
                            val accountMaster = AccountMasterRepository.findByCode(accountCode)
                            if (accountMaster != null) {
                                section.pastillas.add(
                                    Pastilla(
                                        title = res.getString(R.string.Billing_account).uppercase(),
                                        message = accountMaster.mainName,
                                        action = PastillaAction.account
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // Phones and email are added only when non-empty, each with its view id and a call or
            // email action.
            if (telephones.isNotEmpty())
                section.pastillas.add(Pastilla(title = res.getString(R.string.Telephones).uppercase(),
                    message =  telephones,
                    textColor = R.color.colorPrimary,
                    action = PastillaAction.call, id = R.id.phoneTVId))

            if (email.isNotEmpty())
                section.pastillas.add(Pastilla(title = res.getString(R.string.Email).uppercase(),
                    message =  email,
                    textColor = R.color.colorPrimary,
                    action = PastillaAction.email, id = R.id.emailTVId))

            return section
        }

        /**
         * When an address exists, six text pastillas are always added even if a field is empty,
         * all tagged "address" with a location action. Coordinates are added only when both
         * latitude and longitude are present. With no address the section is returned empty.
         */
        fun getAddressSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(title = res.getString(R.string.Address).uppercase())
            section.type = SectionPastillaType.info2

            val address = findAddress(opportunity.GUID)
            if (address != null) {
                section.pastillas.add(Pastilla(title = res.getString(R.string.Address), message = address.address,
                    action = PastillaAction.location,
                    textColor = R.color.colorPrimary, accountGUID = "address"))

                section.pastillas.add(Pastilla(title = res.getString(R.string.Address2), message = address.address2,
                    action = PastillaAction.location,
                    textColor = R.color.colorPrimary, accountGUID = "address"))

                section.pastillas.add(Pastilla(title = res.getString(R.string.City), message = address.city,
                    action = PastillaAction.location,
                    textColor = R.color.colorPrimary, accountGUID = "address"))

                section.pastillas.add(Pastilla(title = res.getString(R.string.Zip_Code), message = address.zip,
                    action = PastillaAction.location,
                    textColor = R.color.colorPrimary, accountGUID = "address"))

                section.pastillas.add(Pastilla(title = res.getString(R.string.Country), message = address.country,
                    action = PastillaAction.location,
                    textColor = R.color.colorPrimary, accountGUID = "address"))

                section.pastillas.add(Pastilla(title = res.getString(R.string.Region), message = address.region,
                    action = PastillaAction.location,
                    textColor = R.color.colorPrimary, accountGUID = "address"))

                if (address.latitude != null && address.longitude != null) {
                    section.pastillas.add(Pastilla(
                        title = res.getString(R.string.Location),
                        message =  "${address.latitude}, ${address.longitude}",
                        action = PastillaAction.location,
                        textColor = R.color.colorPrimary, accountGUID = "address"))
                }
            }

            return section
        }

        /**
         * Returns null when contactGUID is empty, or when the contact is not found and no name is
         * stored. The title becomes decider-and-contact when the contact and decider GUIDs are
         * equal.
         */
        fun getContactSection(opportunity: Opportunity): SectionPastilla? {
            var section: SectionPastilla? = null
            if (opportunity.contactGUID.isNotEmpty()) {
                val contact = ContactController.find(opportunity.contactGUID)
                if (contact != null) {
                    section = SectionPastilla(SectionPastillaType.contact, if (opportunity.contactGUID != opportunity.deciderGUID) res.getString(R.string.Contact).uppercase() else res.getString(R.string.Decider_and_contact).uppercase(), contacts = arrayListOf(contact))
                }
                else if (opportunity.contactName.isNotEmpty()) {
                    section = SectionPastilla(title = if (opportunity.contactGUID != opportunity.deciderGUID) res.getString(R.string.Contact).uppercase() else res.getString(R.string.Decider_and_contact).uppercase())
                    section.pastillas.add(Pastilla(
                        title = res.getString(R.string.Contact).uppercase(),
                        message =  opportunity.contactName))
                }
            }

            return section
        }

        /**
         * Mirrors getContactSection for the decider, using deciderName as the fallback and never a
         * combined title.
         */
        fun getDeciderSection(opportunity: Opportunity): SectionPastilla? {
            var section: SectionPastilla? = null
            if (opportunity.deciderGUID.isNotEmpty()) {
                val contact = ContactController.find(opportunity.deciderGUID)
                if (contact != null) {
                    section = SectionPastilla(SectionPastillaType.contact, res.getString(R.string.Decider).uppercase(), contacts = arrayListOf(contact))
                }
                else if (opportunity.deciderName.isNotEmpty()) {
                    section = SectionPastilla(title = res.getString(R.string.Decider).uppercase())
                    section.pastillas.add(Pastilla(
                        title = res.getString(R.string.Decider).uppercase(),
                        message =  opportunity.deciderName))
                }
            }

            return section
        }

        /**
         * Uses the first user returned as owner and returns null when there is none.
         */
        fun getAssignedOwnerSection(opportunity: Opportunity): SectionPastilla? {
            val owner = getAssignedUsersToOpportunity(GUID = opportunity.GUID, type = RepType.owner).firstOrNull() ?: return null

            val section = SectionPastilla(SectionPastillaType.owner, res.getString(R.string.Owner).uppercase(), users = arrayListOf(owner))

            return section
        }

        /**
         * Lists non-owner users; the section is returned even when the list is empty.
         */
        fun getAssignedUsersSection(opportunity: Opportunity): SectionPastilla {
            val users = getAssignedUsersToOpportunity(GUID = opportunity.GUID, type = RepType.noOwner)

            val section = SectionPastilla(SectionPastillaType.user, res.getString(R.string.Assigned_users).uppercase(), true, users = users)

            return section
        }

        /**
         * The description pastilla is added only for non-empty text, so the section can come back
         * with no pastillas.
         */
        fun getDescriptionSection(opportunity: Opportunity): SectionPastilla {
            val section = SectionPastilla(null, res.getString(R.string.Description).uppercase(), true)
            section.type = SectionPastillaType.description

            if (opportunity.desc.isNotEmpty())
                section.pastillas.add(Pastilla(title = "", message =  opportunity.desc))

            return section
        }
    }

    /**
     * Per-instance search clause built with the default null account GUID and open statuses;
     * because sharedInstance hands out one object, every caller sees the same filter.
     */
    var filter = newOpportunitySearchClause()
}
