/*
 * Keeps a single shared controller for leads between screens and local storage. It saves leads
 * with their addresses, rep assignments, social contact items and lines of interest, and flags
 * each record for a later sync. It asks the server to convert a lead and flattens the reply into
 * one JsonObject for a callback. It looks up aux values through SQL clause strings and builds the
 * SectionPastilla blocks of the lead detail screen. The one shared state is the filter:
 * sharedInstance fills it once on creation, search() reads it, and after dispose() the next
 * sharedInstance call builds a new controller and a new default filter.
 */
package net.alvedor.repcamp.api.services

import android.database.Cursor

import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.Date
import java.util.UUID

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.HttpResponse
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.ContactItemRepository
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.ContactItemType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.pastilles.DetailAction
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class LeadController {

    /**
     * Set only by constructDefaultFilter, so a controller built with LeadController() instead of
     * sharedInstance() throws UninitializedPropertyAccessException when search() reads it.
     */
    lateinit var filter: LeadsFilter

    fun dispose() {
        // Only drops the companion reference; callers still holding the old controller keep using
        // it and its filter.
        instance = null
    }

// MARK: - Init

    companion object{
        private var instance: LeadController? = null

        fun sharedInstance(): LeadController {
            if (instance == null) {
                // The instance is stored before constructDefaultFilter runs, so the
                // sharedInstance() call inside it returns this same object instead of building
                // another one.
                instance = LeadController()
                instance!!.constructDefaultFilter()
            }
            return instance!!
        }
    }

    fun constructDefaultFilter() {
        // The default filter holds every lead status code except closed and qualified, hidden ones
        // included, so a fresh search lists all open leads.
        filter = LeadsFilter()
        for (aux in sharedInstance().getStatus(false, showHidden = true)) {
            filter.status.add(aux.code)
        }
    }

// MARK: Access to sqlLite

    fun find(GUID: String): Lead? {
        return LeadRepository.find(GUID)
    }

    fun search(): Cursor? {
        // Searches with the controller's own filter, so changes callers make to filter.status show
        // up in the next search.
        return LeadRepository.search(filter)
    }

    fun searchAroundMe(filter: LeadsFilter, geoPoint: GeoPoint?, distanceInKm: Double): ArrayList<AroundMeItem> {
        // Uses the filter passed in, not the shared one, so an around-me search leaves the list
        // filter unchanged.
        return LeadRepository.searchAroundMe(filter, geoPoint, distanceInKm)
    }

    fun getDiscardReasons(): ArrayList<Aux> {
        // Discard reasons are the lead aux entries in section status_reason, with hidden ones left
        // out.
        return AuxsRepository.getAll("lead", "status_reason", showHidden = false)
    }

    fun create(lead: Lead, reps: ArrayList<String>): String? {
        // Any GUID already on the lead is replaced, so create always stores a new row and never
        // overwrites an existing one.
        lead.GUID = UUID.randomUUID().toString()
        lead.created = Date()
        lead.localFlag = LocalFlag.created
        // Throws a NullPointerException if no company is logged in; saveLead reads the same value.
        lead.createdByGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        saveLead(lead, reps)
        return lead.GUID
    }

    fun update(lead: Lead): String? {
        // A lead still flagged created has not reached the server yet, so it stays created and
        // syncs as an insert; any other lead becomes modified.
        lead.localFlag = if (lead.localFlag === LocalFlag.created) LocalFlag.created else LocalFlag.modified
        saveLead(lead)
        return lead.GUID
    }
    /**
     * Sets the local fields that mark a lead converted; once status is qualified, getMainSection
     * passes false as its last flag and getTradeInfoSection shows the Qualified date.
     */
    fun convertLeadLocally(lead: Lead) {
        lead.isConverted = true
        lead.status = LeadDefaultStatus.qualified
        lead.closeDate = Date()
        saveLead(lead)
    }

    fun remove(lead: Lead) {
        // Only marks the row for removal on the server; removeLocally is the call that deletes the
        // local row.
        LeadRepository.needsToBeRemovedFromServer(lead.GUID)
    }
    fun removeLocally(leadGUID: String) {
        LeadRepository.removeItLocally(leadGUID)
    }

    /**
     * update and convertLeadLocally use the empty default for reps, so they never change
     * assignments; only create passes reps.
     */
    private fun saveLead(lead: Lead, reps: ArrayList<String> = ArrayList<String>()) {
        lead.updated = Date()
        lead.updatedByGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        lead.dateModified = Date()
        // The lead row is written first, and the addresses, contact items and lines of interest
        // below are then tied to lead.GUID.
        LeadRepository.addOrMod(lead)

        for (address in lead.addresses) {
            // Addresses without a GUID get a new one; every address is flagged modified, even on a
            // new lead.
            if (address.GUID.length == 0) { address.GUID = UUID.randomUUID().toString() }
            address.relatedGUID = lead.GUID
            address.relatedEntity = AddressRelatedEntity.lead
            address.localFlag = LocalFlag.modified
            AddressRepository.addOrModAddress(address)
        }

        // Assign users
        for (repGUID in reps) { assignUserToLead(lead.GUID, repGUID) }

        // Add Social info
        ContactItemRepository.remove(lead.GUID)
        // Items were cleared just above, so lead.socialInfo replaces the stored set; an empty list
        // leaves the lead with no social items.
        for (item in lead.socialInfo) {
            ContactItemRepository.addOrMod(lead.GUID, item.type, item.value, ContactItemType.Social.value)
        }

        // Lines of interest
        LineOfInterestController.removeAll(net.alvedor.repcamp.domain.company.Entity.lead, lead.GUID)
        // Same replace pattern as social info: all stored lines for this lead are removed first,
        // then each current one is written again.
        for (interest in lead.linesOfInterest) { LineOfInterestController.addOrMod(interest) }
    }

    fun convertLead(leadID: String, params: JsonObject, callback: (JsonObject?) -> Unit) {
        // The server path carries the lead id; params is sent unchanged through
        // HttpController.updateDATA.
        val path = "leads/convert/$leadID"

        HttpController.updateDATA(path, params) { response: HttpResponse ->
            if (response.data != null) {
                // Expects data to hold at least one element, and reads the first one as the result
                // object.
                val body = response.data!![0].asJsonObject

                // An error text is taken only when contact is an object holding error.new;
                // otherwise errContact is null and the id branch below is tried.
                val errContact = if (body["contact"] != null && body["contact"].isJsonObject &&
                        body["contact"].asJsonObject["error"] != null &&
                        body["contact"].asJsonObject["error"].asJsonObject["new"] != null
                )
                body["contact"].asJsonObject["error"].asJsonObject["new"].asString
                else null

                val errOpportunity = if (body["opportunity"] != null && body["opportunity"].isJsonObject &&
                    body["opportunity"].asJsonObject["error"] != null &&
                    body["opportunity"].asJsonObject["error"].asJsonObject["new"] != null
                )
                body["opportunity"].asJsonObject["error"].asJsonObject["new"].asString
                else null

                val errProspect = if (body["prospect"] != null && body["prospect"].isJsonObject &&
                    body["prospect"].asJsonObject["error"] != null &&
                    body["prospect"].asJsonObject["error"].asJsonObject["new"] != null
                )
                body["prospect"].asJsonObject["error"].asJsonObject["new"].asString
                else null

                // For each of contact, opportunity and prospect, an error beats an id. Example: a
                // body with contact id "c1" and opportunity error.new "Duplicate" gives {"c1":
                // contact entity value, "ErrOpp": "Duplicate"}.
                val data = JsonObject()

                if (errContact != null) { data.addProperty("ErrContact", errContact) }
                else if (body["contact"]?.isJsonObject == true && body["contact"].asJsonObject["id"] != null) {
                        // The created id becomes the key and the entity name the value, so callers
                        // read the keys, and tell errors apart by the Err prefix.
                        data.addProperty(body["contact"].asJsonObject["id"]?.asString, Entity.contact.stringValue)
                }

                if (errOpportunity != null) { data.addProperty("ErrOpp", errOpportunity) }
                else if (body["opportunity"]?.isJsonObject == true && body["opportunity"].asJsonObject["id"] != null) {
                    data.addProperty(body["opportunity"].asJsonObject["id"]?.asString, Entity.opportunity.stringValue)
                }

                if (errProspect != null) { data.addProperty("ErrProsp", errProspect) }
                else if (body["prospect"]?.isJsonObject == true && body["prospect"].asJsonObject["id"] != null) {
                    // A created prospect is reported under the account entity name.
                    data.addProperty(body["prospect"].asJsonObject["id"]?.asString, Entity.account.stringValue)
                }

                // When data is present the callback always gets the flattened object, even if it
                // is empty because no part had an id or error.
                callback(data)
            }
            else if (response.message.isNotEmpty()) {
                val data = JsonObject()
                // Without data, a non-empty server message is passed on under the single key
                // Error.
                data.addProperty("Error" , response.message)
                callback(data)
            }
            else {
                val data = JsonObject()
                // With neither data nor a message, the callback still gets an Error entry, with
                // the generic conversion-failed text.
                data.addProperty("Error" , AppDelegate.res.getString(R.string.Error_converting_lead))
                callback(data)
            }
        }
    }

// MARK: - Reps

    fun assignUserToLead(GUID: String, userGUID: String) {
        // Already-assigned reps are skipped, so repeat calls neither add duplicates nor flag the
        // lead again.
        if (!isUserAssignedToLead(GUID, userGUID)) {
            LeadRepository.updateFlag(GUID)
            LeadRepository.assignUserToLead(GUID, userGUID)
        }
    }

    fun unAssignUserToLead(GUID: String, userGUID: String) {
        // Unlike assign, this always marks the lead changed before removing, even when the rep was
        // not assigned.
        LeadRepository.updateFlag(GUID)
        LeadRepository.unAssignUserToLead(GUID, userGUID)
    }

    fun getAssignedUsersToLead(GUID: String): ArrayList<Rep> {
        return RepsRepository.getAssignedToLead(GUID)
    }

    fun isUserAssignedToLead(GUID: String, userGUID: String): Boolean {
        return RepsRepository.isUserAssignedToLead(GUID, userGUID)
    }

// MARK: - Aux Methods

    fun getStatus(includeQualifyAndDiscard: Boolean = true, notIncludeCode: String = "", showHidden: Boolean = true): ArrayList<Aux> {
        // Every clause is joined with AND. Example: getStatus(false, "NEW", false) filters section
        // status and area lead, excludes closed and qualified, excludes 'NEW', and hides hidden
        // entries.
        val clause = ArrayList<Clause>()
        clause.add(Clause("AND", "section = 'status'"))
        clause.add(Clause("AND", "area = 'lead'"))

        if (!includeQualifyAndDiscard) {
            clause.add(Clause("AND", "code NOT IN ('${LeadDefaultStatus.closed.code}', '${LeadDefaultStatus.qualified.code}')"))
        }
        if (notIncludeCode.isNotEmpty()) {
            // The code is placed inside quotes as given, so only one code can be excluded this
            // way.
            clause.add(Clause("AND", "code NOT IN ('$notIncludeCode')"))
        }

        return AuxsRepository.get(clause.toTypedArray(), showHidden = showHidden)
    }

    /**
     * Lead sources, with hidden ones left out unless showHidden is passed.
     */
    fun getAvailableSources(showHidden: Boolean = false): ArrayList<Aux> {
        return AuxsRepository.get(
            arrayOf(
                Clause("AND", "section = 'source'"),
                Clause("AND", "area = 'lead'")
            ),
            showHidden = showHidden
        )
    }

    fun getSourceSearch(searchText: String): ArrayList<Aux> {
        // Quotes are doubled so the text stays inside the SQL string literal
        val escapedText = searchText.replace("'", "''")
        // The text is wrapped in % on both sides, so it matches anywhere in code or description.
        // Example: "web" finds a source described as "Website".
        return AuxsRepository.get(
            arrayOf(
                Clause("AND", "section = 'source'"),
                Clause("AND", "area = 'lead'"),
                Clause("AND", "(code LIKE '%$escapedText%' OR description LIKE '%$escapedText%')")
            ),
            showHidden = false
        )
    }

    /**
     * Departments come from the contact area, not the lead area; getContactSection resolves
     * lead.department against the same set.
     */
    fun getDepartments(): ArrayList<Aux> {
        return AuxsRepository.get(
            arrayOf(
                Clause("AND", "section = 'department'"),
                Clause("AND", "area = 'contact'")
            ),
            showHidden = false
        )
    }

    /**
     * Each default is read per area and section; the department default uses the contact area like
     * getDepartments.
     */
    fun getDefaultSource(): Aux? { return AuxsRepository.getDefaultAux("lead", "source") }
    fun getDefaultStatus(): Aux? { return AuxsRepository.getDefaultAux("lead", "status") }
    fun getDefaultDiscardReason(): Aux? { return AuxsRepository.getDefaultAux("lead", "status_reason") }
    fun getDefaultDepartment(): Aux? { return AuxsRepository.getDefaultAux("contact", "department") }

    /**
     * Looks up a source by code, hidden ones included. getTradeInfoSection uses it to label
     * lead.source.
     */
    fun findSource(code: String): Aux? { return AuxsRepository.find("lead", "source", code) }

// MARK: - Helper Methods

    fun isSocialInfoEmpty(lead: Lead): Boolean {
        // True for an empty list and also when every item has an empty value. Example: two items
        // both with "" give true.
        if (lead.socialInfo.isEmpty()) { return true }

        for (item in lead.socialInfo) {
            if (item.value.isNotEmpty()) { return false }
        }

        return true
    }

    /**
     * Scans all lead statuses, closed, qualified and hidden included, and returns the status Aux
     * whose code matches, or null.
     */
    fun findLeadByStatusCode(code: String): Aux? {
        for (aux in getStatus()) {
            if (aux.code == code) { return aux }
        }

        return null
    }

    fun getMainSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(title = "")
        section.type = SectionPastillaType.main
        var customerName = lead.customerName

        // The linked account's name wins over lead.customerName whenever the account is found.
        if (lead.customerGUID.isNotEmpty()) {
            val account = AccountController.find(lead.customerGUID)
            if (account != null) { customerName = account.mainName }
        }

        // If the resolved name is empty, which can also come from an account with an empty
        // mainName, the unknown-account text is shown.
        if (customerName.isEmpty()) { customerName = AppDelegate.res.getString(R.string.Unknown_account_name) }

        // Lists the statuses other than closed, qualified, hidden and the current one.
        val statusList = getStatus(false, lead.status.code, false)

        // The last flag passed is true only when another open status exists and the lead is not
        // qualified. Example: a qualified lead always gets false.
        section.configForMainSection(
            AppDelegate.res.getString(R.string.Interested_in).uppercase(),
            lead.subject,
            AppDelegate.res.getString(R.string.Company).uppercase(),
            customerName,
            AppDelegate.res.getString(R.string.Code) + ": ", lead.code, "", "",
            lead.status, null, statusList.isNotEmpty() && (lead.status.code != LeadDefaultStatus.qualified.code)
        )

        return section
    }

    fun getActionsSection(): SectionPastilla {
        // Four fixed actions, the same for every lead, in the order call, email, message, take me.
        val section = SectionPastilla(SectionPastillaType.actions, "")

        section.firstAction = DetailAction(R.drawable.phone_icon, AppDelegate.res.getString(R.string.Call))
        section.secondAction = DetailAction(R.drawable.send_email_icon, AppDelegate.res.getString(R.string.Email))
        section.thirdAction = DetailAction(R.drawable.send_message_icon, AppDelegate.res.getString(R.string.message).capitalized())
        section.fourthAction = DetailAction(R.drawable.navigation_icon, AppDelegate.res.getString(R.string.Take_me))

        return section
    }

    fun getCancelledReasonSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(title = AppDelegate.res.getString(R.string.Cancelled))
        section.type = SectionPastillaType.info2

        // With no cancel reason code the section keeps its title but has no rows.
        if (lead.cancelledAux.code.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.reason).uppercase(), lead.cancelledAux.description))
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Comment).uppercase(), lead.cancelledReason))
        }

        return section
    }

    fun getContactSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(title = AppDelegate.res.getString(R.string.Contact))
        section.type = SectionPastillaType.info

        // Name and position are always added, even when empty.
        section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Name).uppercase(), lead.getName(true)))
        section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Position).uppercase(), lead.position))

        val departmentAux = AuxsRepository.find("contact", "department", lead.department)
        if (departmentAux != null) {
            section.pastillas.add(Pastilla(
                    null, null,
                    AppDelegate.res.getString(R.string.Department).uppercase(),
                    stringFromResourcesByName(AppDelegate.res, departmentAux.description) ?: departmentAux.description
                )
            )
        }

        for (item in lead.socialInfo) {
            // Only website items appear here, as tappable links; getSocialInfoPastilla adds them
            // again in the social section.
            if (item.value.isNotEmpty() && item.type == SocialType.Website.value) {
                section.pastillas.add(Pastilla(null, null, item.type, item.value, null, R.color.colorPrimary, null, null, null, null, PastillaAction.website))
            }
        }

        return section
    }

    fun getContactDetailsSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(title = AppDelegate.res.getString(R.string.Contact_details).uppercase())
        section.type = SectionPastillaType.info2

        // Each contact field appears only when non-empty, in a fixed order: phone and mobile start
        // a call, fax has no action, email opens mail.
        if (lead.telephone.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Phone).uppercase(),
                lead.telephone, null, R.color.colorPrimary, null, null, null, null, PastillaAction.call
            ))
        }
        if (lead.mobile.isNotEmpty()) {
            section.pastillas.add(
                Pastilla(null, null, AppDelegate.res.getString(R.string.Mobile).uppercase(), lead.mobile,
                    null, R.color.colorPrimary, null, null, null, null, PastillaAction.call
                )
            )
        }
        if (lead.fax.isNotEmpty()) {
            section.pastillas.add(
                Pastilla(null, null, AppDelegate.res.getString(R.string.Fax).uppercase(),
                    lead.fax
                )
            )
        }
        if (lead.email.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Email).uppercase(),
                lead.email, null, R.color.colorPrimary, null, null, null, null,
                PastillaAction.email
            ))
        }

        return section
    }

    fun getLinesOfInterestSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(SectionPastillaType.linesOfInterest, AppDelegate.res.getString(R.string.Lines_of_interest).uppercase(), true)

        if (lead.linesOfInterest.isEmpty()) { return section }

        // At most the first four lines are shown. Example: six lines give four rows with empty
        // labels.
        var linesOfInterestToShow = lead.linesOfInterest.take(4)
        if (linesOfInterestToShow.isEmpty()) { return section }

        for (interest in linesOfInterestToShow) {
            section.pastillas.add(Pastilla(null, null, "", interest.name))
        }

        return section
    }

    fun getAddressSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(title = AppDelegate.res.getString(R.string.Address).uppercase())
        section.type = SectionPastillaType.info2

        // With no address the section gets one row saying so, rather than being empty.
        if (lead.addresses.isEmpty()) {
            section.pastillas.add(Pastilla(null, null, "", AppDelegate.res.getString(R.string.There_is_no_address)))
            return section
        }

        // Only the first address is shown; later ones are stored by saveLead but not displayed
        // here.
        val address = lead.addresses[0]

        if (address.name.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Name).uppercase(), address.name))
        }
        if (address.description.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Comment).uppercase(), address.description))
        }
        if (address.address.isNotEmpty()) {
            // From the street line on, each row uses the location action; name and comment above
            // have no action.
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Address).uppercase(), address.address, null, R.color.colorPrimary, null, null, null, null, PastillaAction.location))
        }
        if (address.address2.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Address2).uppercase(), address.address2, null, R.color.colorPrimary, null, null, null, null, PastillaAction.location))
        }
        if (address.city.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.City).uppercase(), address.city, null, R.color.colorPrimary, null, null, null, null, PastillaAction.location))
        }
        if (address.zip.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Zip_Code).uppercase(), address.zip,
                null, R.color.colorPrimary, null, null, null, null, PastillaAction.location
            ))
        }
        if (address.country.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Country).uppercase(), address.country,
                null, R.color.colorPrimary, null, null, null, null, PastillaAction.location
            ))
        }
        if (address.region.isNotEmpty()) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Region).uppercase(), address.region,
                null, R.color.colorPrimary, null, null, null, null, PastillaAction.location
            ))
        }
        // Coordinates are shown only when both are set, joined as "lat, long". Example: "41.38,
        // 2.17".
        if (address.latitude != null && address.longitude != null) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Location).uppercase(),
                "${address.latitude}, ${address.longitude}",
                null, R.color.colorPrimary, null, null, null, null, PastillaAction.location
            ))
        }

        return section
    }

    fun getAssignedUsersSection(lead: Lead): SectionPastilla {
        val assignedUsers = getAssignedUsersToLead(lead.GUID)
        // Users come straight from RepsRepository, so the section reflects assignments already
        // saved.
        return SectionPastilla(SectionPastillaType.user, AppDelegate.res.getString(R.string.Assigned_users).uppercase(),
            true, users = assignedUsers)
    }

    fun getTradeInfoSection(lead: Lead): SectionPastilla {
        val section = SectionPastilla(title = AppDelegate.res.getString(R.string.Trade_information))
        section.type = SectionPastillaType.info2

        // The marketing row is left out when gdpr() is true. Otherwise allowMarketing 0 reads No
        // and any other value reads Yes.
        if (!UserSettings.gdpr()) {
            val value = if (lead.allowMarketing == 0) AppDelegate.res.getString(R.string.No)
                        else AppDelegate.res.getString(R.string.Yes)
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Allow_marketing).uppercase(), value))

        }

        val leadSource = sharedInstance().findSource(lead.source)
        if (leadSource != null) {
            section.pastillas.add(Pastilla(
                null, "source",
                AppDelegate.res.getString(R.string.Source).uppercase(),
                stringFromResourcesByName(AppDelegate.res, leadSource.description) ?: leadSource.description)
            )
        }
        else {
            // An unknown source still gets a row, with an empty label and the unknown-source text.
            section.pastillas.add(Pastilla(null, "source", "", AppDelegate.res.getString(R.string.Unknown_source)))
        }

        // A null activity code is looked up as an empty code.
        val lineOfActivity = AuxsRepository.find("customer", "activitycode", lead.activityCode ?: "")
        if (lineOfActivity != null) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Activity).uppercase(), lineOfActivity.description))
        }

        val zone = AuxsRepository.find("account", "zone", lead.zoneCode)
        if (zone != null) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Zone).uppercase(), zone.description))
        }

        // Cost center rows appear only when the setting is on: the center name if found, else the
        // raw code if not empty, else nothing.
        if (UserSettings.costCenterIsEnabled()) {
            val costCenter = AccountController.findCostCenterByCode(lead.costCenterCode)

            if (costCenter != null) { section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Cost_center).uppercase(), costCenter.name)) }
            else if (lead.costCenterCode.isNotEmpty()) {
                section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Cost_center).uppercase(), lead.costCenterCode))
            }
        }

        // The code is trimmed for the lookup. The fallback tries the trimmed code as a resource
        // name, then shows the untrimmed value.
        val language = LanguageController.findByCode(lead.language.trim())
        if (language != null) { section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Language), language.name)) }
        else {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Language),
                stringFromResourcesByName(AppDelegate.res, lead.language.trim()) ?: lead.language)
            )
        }

        // The creator is added as "by name" only when createdByGUID is set and the rep is found.
        var createdText = dateToString(lead.created, UserSettings.dateFormat(), TimeZoneType.local)
        if (lead.createdByGUID.isNotEmpty()) {
            val rep = RepController.find(lead.createdByGUID)
            if (rep != null) {
                createdText += " " + AppDelegate.res.getString(R.string.by) + " " + rep.getName()
            }
        }
        section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Created_at), createdText))

        // Updated always shows a date, and adds the rep's name only when updatedByGUID resolves to
        // a rep.
        val updatedBy = RepController.find(lead.updatedByGUID)
        if (updatedBy != null) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Updated_at).uppercase(),
                dateToString(lead.updated, UserSettings.dateFormat(), TimeZoneType.local) +
                " " + AppDelegate.res.getString(R.string.by) + " " + updatedBy.getName())
            )
        }
        else {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Updated_at).uppercase(),
                dateToString(lead.updated, UserSettings.dateFormat(), TimeZoneType.local))
            )
        }

        // The Qualified date shows only for converted leads with a close date, as set by
        // convertLeadLocally.
        if ((lead.closeDate != null) && lead.isConverted) {
            section.pastillas.add(Pastilla(null, null, AppDelegate.res.getString(R.string.Qualified),
                dateToString(lead.closeDate!!, UserSettings.dateFormat(), TimeZoneType.local)))
        }

        return section
    }

    fun getSocialInfoSection(lead: Lead): SectionPastilla {
        // The social rows are built by getSocialInfoPastilla; with no usable items the section has
        // no rows.
        val section = SectionPastilla(SectionPastillaType.info, AppDelegate.res.getString(R.string.Social_information).uppercase(),
            pastillas = getSocialInfoPastilla(lead))

        return section
    }

    fun getDescriptionSection(lead: Lead): SectionPastilla {
        // Always one row, even when lead.desc is empty.
        return SectionPastilla(SectionPastillaType.description, AppDelegate.res.getString(R.string.Comment).uppercase(),
            true, arrayListOf(Pastilla(null, null, "", lead.desc)))
    }

// MARK: - Private Methods

    private fun getSocialInfoPastilla(lead: Lead): ArrayList<Pastilla> {
        // Rows keep the order of lead.socialInfo, and items with empty values are skipped.
        val socialPastillas = ArrayList<Pastilla>()

        if (!lead.socialInfo.isEmpty()) {
            for (item in lead.socialInfo) {
                if (item.value.isNotEmpty()) {
                    // Types are compared in upper case. Example: type "twitter" matches Twitter
                    // and gets the tweet action; unknown types get a plain row with no color or
                    // action.
                    when (item.type.uppercase()) {
                        SocialType.Twitter.value.uppercase() -> socialPastillas.add(Pastilla(
                            null, null,
                            item.type, item.value, null, R.color.colorPrimary, null, null,
                            null, null, PastillaAction.tweet
                        ))
                        SocialType.Instagram.value.uppercase() -> socialPastillas.add(Pastilla(
                            null, null,
                            item.type, item.value, null, R.color.colorPrimary, null, null,
                            null, null, PastillaAction.instagram
                        ))
                        SocialType.Facebook.value.uppercase() -> socialPastillas.add(Pastilla(
                            null, null,
                            item.type, item.value, null, R.color.colorPrimary, null, null,
                            null, null, PastillaAction.facebook
                        ))
                        SocialType.Linkedin.value.uppercase() -> socialPastillas.add(Pastilla(
                            null, null,
                            item.type, item.value, null, R.color.colorPrimary, null, null,
                            null, null, PastillaAction.linkedin
                        ))
                        SocialType.Website.value.uppercase() -> socialPastillas.add(Pastilla(
                            null, null,
                            item.type, item.value, null, R.color.colorPrimary, null, null,
                            null, null, PastillaAction.website
                        ))
                        else -> socialPastillas.add(Pastilla(null, null, item.type, item.value))
                    }
                }
            }
        }

        return socialPastillas
    }
}
