/*
 * Serves as the single entry point for contact records. Searches and lookups are forwarded to the
 * repositories. Writes stamp and save a contact together with its addresses and social items, and
 * the code also keeps user assignments and account relations. It builds the display sections for a
 * contact detail screen, plus the title choices for a form. Every write goes through create or
 * update, which both funnel into saveContact. The assignment and relation methods call update
 * afterwards, so the contact's local flag and modification stamps change along with the link rows.
 * create sets the GUID before saving or writing any rep or account rows, so those rows point at
 * the new contact.
 */
package net.alvedor.repcamp.api.services

import android.database.Cursor
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.ContactItemRepository
import net.alvedor.repcamp.db.repositories.ContactRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AroundMeItem
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactItemType
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.pastilles.DetailAction
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeoPoint
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * Holds no state of its own. Everything it reads or writes lives in the repositories, in shared
 * preferences and in the login and settings singletons.
 */
object ContactController {
    /**
     * The relation methods below pass pull = false. Screens that call this with no argument get
     * true.
     */
    public fun find(guid: String, pull: Boolean = true): Contact? {
        return ContactRepository.find(guid, pull)
    }

    /**
     * Builds the ORDER BY text from the saved sort preference before querying. The value
     * "first_comma_last" gives "lower(firstName), lower(lastName)". Any other value, including a
     * missing or empty one, falls back to last name first. The lower() wrapping keeps the order
     * from depending on letter case. searchContacts repeats the same choice, so change both
     * together.
     */
    public fun searchContactsAsCursor(searchText: String? = null): Cursor? {
        var sortOrder = ""
        // getString can still hand back null even with a default given, so the check below tests
        // for null as well as empty.
        val sortOrderCurrent = AppDelegate.sharedPreferences.getString(LOCAL_SETTINGS.CONTACTS_SORT_ORDER.stringValue, "")
        if (sortOrderCurrent.isNullOrEmpty()) {
            sortOrder = "lower(lastName), lower(firstName)"
        } else {
            if (sortOrderCurrent.equals("first_comma_last")) {
                sortOrder = "lower(firstName), lower(lastName)"
            } else {
                sortOrder = "lower(lastName), lower(firstName)"
            }
        }

        return ContactRepository.searchAsCursor(searchText = searchText, orderBy = sortOrder)
    }

    /**
     * Uses the same sort choice as searchContactsAsCursor but returns the rows as a list of items
     * instead of an open Cursor.
     */
    public fun searchContacts(searchText: String? = null): java.util.ArrayList<ContactListItem> {
        var sortOrder = ""
        val sortOrderCurrent = AppDelegate.sharedPreferences.getString(LOCAL_SETTINGS.CONTACTS_SORT_ORDER.stringValue, "")
        if (sortOrderCurrent.isNullOrEmpty()) {
            sortOrder = "lower(lastName), lower(firstName)"
        } else {
            if (sortOrderCurrent.equals("first_comma_last")) {
                sortOrder = "lower(firstName), lower(lastName)"
            } else {
                sortOrder = "lower(lastName), lower(firstName)"
            }
        }

        return ContactRepository.search(searchText = searchText, orderBy = sortOrder)
    }

    /**
     * Passes straight through, with no sort order added here.
     */
    public fun searchAroundMe(searchText: String? = null, geoPoint: GeoPoint, distanceInKm: Double): java.util.ArrayList<AroundMeItem> {
        return ContactRepository.searchAroundMe(searchText, geoPoint, distanceInKm)
    }

    /**
     * Order matters here. The contact gets a new GUID, creation stamps and the created flag first,
     * then it is saved. Only after that are rep assignments and account relations written under
     * that GUID. The relationship and department strings are applied to every account relation.
     */
    public fun create(contact: Contact, reps: ArrayList<String>, relationship: String, department: String): String {
        // Any GUID already on the passed contact is overwritten.
        val guid = UUID.randomUUID().toString()
        contact.GUID = guid
        contact.created = Date()
        // The !! throws if the logged-in user has no rep. That happens before anything is saved,
        // so nothing is half written.
        contact.createdByGUID = (RepController.getRepFromLoggedInUser())!!.GUID
        // update keeps this flag as created, so the later updates made by relateContactToAccount
        // do not turn it into modified.
        contact.localFlag = LocalFlag.created
        saveContact(contact)

        // Each rep GUID is checked first, so a GUID listed twice, or already assigned, makes only
        // one assignment row.
        reps.forEach { repGUID ->
            if (!isUserAssignedToContact(contact.GUID, repGUID)) {
                ContactRepository.assignUserToContact(contact.GUID, repGUID)
            }
        }

        // Customer accounts get a customer relation and every other account type gets a prospect
        // relation. Each call to relateContactToAccount also reloads and saves the contact again.
        // With two accounts, for example, saveContact runs three times in total.
        contact.accounts.forEach{ account ->

            val entityRep = if (account.type == AccountType.customer) {
                ContactRelatedEntity.customer
            } else {
                ContactRelatedEntity.prospect
            }

            this.relateContactToAccount(ContactsRel(contact.GUID, entityRep,  account.GUID, relationship, department, Date()))
        }


        return contact.GUID
    }

    /**
     * Keeps the flag rule: a contact still flagged created stays created, and any other flag
     * becomes modified. Then it saves and returns the GUID.
     */
    public fun update(contact: Contact): String {

        if (contact.localFlag != LocalFlag.created) {
            contact.localFlag  = LocalFlag.modified
        }

        saveContact(contact)
        return contact.GUID
    }

    /**
     * Only asks the repository to mark the contact for removal on the server, and only when the
     * GUID is not null. Addresses and related rows are not touched here.
     */
    public fun remove(contact: Contact) {
        contact.GUID?.let { ContactRepository.needsToBeRemovedFromServer(it)  }
    }

    /**
     * Shared save path for create and update. It stamps the times and the updating user, writes
     * the contact row, then its addresses, then replaces its social items.
     */
    private fun saveContact(contact: Contact) {
        // updated and dateModified each take their own Date(), so the two can differ by a few
        // milliseconds.
        contact.updated = Date()
        contact.dateModified  = Date()

        // updatedByGUID becomes the logged-in company's companyUserGUID. It is set to an empty
        // string when there is no logged-in company or that GUID is null.
        if (LoginController.sharedInstance().loggedInCompany != null){
            if (LoginController.sharedInstance().loggedInCompany!!.companyUserGUID != null) {
                contact.updatedByGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID!!
            } else {
                contact.updatedByGUID = ""
            }
        } else {
            contact.updatedByGUID = ""
        }

        ContactRepository.addOrMod(contact)

        // Any address without a GUID gets a fresh one. Every address is then linked to this
        // contact and flagged modified, even when the contact itself is flagged created.
        contact.addresses.forEach { address ->
            if (address.GUID.isEmpty()) {
                val uuid = UUID.randomUUID().toString()
                address.GUID = uuid
            }

            address.relatedGUID = contact.GUID
            address.relatedEntity = AddressRelatedEntity.contact
            address.localFlag = LocalFlag.modified
            address.dateModified = Date()
            AddressRepository.addOrModAddress(address)
        }

        // Stored contact items for this GUID are cleared before re-inserting, so the contact's
        // socialInfo list becomes the full stored set. An empty list leaves no social items
        // behind.
        ContactItemRepository.remove(contact.GUID)

        contact.socialInfo.forEach {
            ContactItemRepository.addOrMod(contact.GUID, it.type, it.value, ContactItemType.Social.value)
        }
    }

    /**
     * When the user is already assigned, nothing is written and the contact is not saved again.
     */
    public fun assignUserToContact(contact: Contact, userGUID: String) {
        if (!isUserAssignedToContact(contact.GUID, userGUID)) {
            ContactRepository.assignUserToContact(contact.GUID, userGUID)
            this.update(contact)
        }
    }

    /**
     * Unlike assignUserToContact, there is no check first, so the contact is saved and flagged
     * even when the user was not assigned.
     */
    public fun unAssignUserToContact(contact: Contact, userGUID: String) {
        ContactRepository.unAssignUserToContact(contact.GUID, userGUID)
        this.update(contact)
    }

    public fun getAssignedUsersToContact(guid: String): ArrayList<Rep> {
        return RepsRepository.getAssignedToContact(guid)
    }

    /**
     * Backs the duplicate checks in create and assignUserToContact.
     */
    private fun isUserAssignedToContact(guid: String, userGUID: String): Boolean {
        return RepsRepository.isUserAssignedToContact(guid, userGUID)
    }

    /**
     * After the relation row is written, the contact is reloaded with pull = false and passed
     * through update to bump its flag and stamps. If the reload returns null, the relation stays
     * written but the contact is not saved.
     */
    public fun relateContactToAccount(contactRelation: ContactsRel) {
        ContactRepository.addContactRel(contactRelation)

        val contactObject = this.find(contactRelation.contactGUID, false)
        if (contactObject != null) {
            update(contactObject)
        }
    }

    /**
     * Follows the same pattern as relateContactToAccount: remove the relation row, then reload and
     * update the contact if it is found.
     */
    public fun removeRelation(contactGUID: String, relatedEntity: ContactRelatedEntity, relatedGUID: String) {
        ContactRepository.removeContactRel(contactGUID, relatedEntity, relatedGUID)

        val contactObject = this.find(contactGUID, false)
        if (contactObject != null) {
            update(contactObject)
        }
    }

    /**
     * Follows the same pattern: modify the relation row, then reload and update the contact if it
     * is found.
     */
    public fun modifyRelation(contactRelation: ContactsRel) {
        ContactRepository.modifyRel(contactRelation)
        val contactObject = this.find(contactRelation.contactGUID, false)
        if (contactObject != null) {
            update(contactObject)
        }
    }

    public fun findRelation(contactGUID: String, relatedEntity: ContactRelatedEntity, relatedGUID: String): ContactsRel? {
        return ContactRepository.findRelation(contactGUID, relatedEntity, relatedGUID)
    }

    public fun getAssignedToContactCursor(contactGUID: String): Cursor? {
        return RepsRepository.getAssignedToContactCursor(contactGUID)
    }

    /**
     * The section has an empty title. Its content is filled by configForContactMainSection.
     */
    public fun getMainSection(contact: Contact): SectionPastilla {
        val sectionMain = SectionPastilla(title = "")
        sectionMain.type = SectionPastillaType.contactMain
        sectionMain.configForContactMainSection(contact)
        return sectionMain
    }

    /**
     * Shows only the first address. Callers must make sure the contact has at least one address,
     * because addresses[0] throws on an empty list. A row is added only for each non-empty field,
     * always in the same order. Name and comment rows are plain. The address, city, zip, country,
     * region and location rows use the primary color and the location action.
     */
    public fun getAddressSection(contact: Contact): SectionPastilla {

        val addressSection = SectionPastilla(title = AppDelegate.res.getString(R.string.Address).uppercase())
        addressSection.type = SectionPastillaType.info

        val address = contact.addresses[0]

        if (address.name.length > 0) {
            addressSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Name).uppercase(), message = address.name))
        }

        if (address.description.length > 0) {
            addressSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Comment).uppercase(), message = address.description))
        }

        if (address.address.length > 0) {

            val pas = Pastilla(title = AppDelegate.res.getString(R.string.Address).uppercase(), message = address.address)
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        if (address.address2.length > 0) {
            val pas = Pastilla(title = AppDelegate.res.getString(R.string.Address2).uppercase(), message = address.address2)
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        if (address.city.length > 0) {

            val pas = Pastilla(title = AppDelegate.res.getString(R.string.City).uppercase(), message = address.city)
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        if (address.zip.length > 0) {

            val pas = Pastilla(title = AppDelegate.res.getString(R.string.Zip_Code).uppercase(), message = address.zip)
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        if (address.country.length > 0) {

            val pas = Pastilla(title = AppDelegate.res.getString(R.string.Country).uppercase(), message = address.country)
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        if (address.region.length > 0) {
            val pas = Pastilla(title = AppDelegate.res.getString(R.string.Region).uppercase(), message = address.region)
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        // A location row appears only when both coordinates are set. The message joins them as
        // "latitude, longitude", for example "41.38, 2.17".
        if (address.latitude != null && address.longitude != null) {
            val pas = Pastilla(title = AppDelegate.res.getString(R.string.Location).uppercase(), message = "${address.latitude}, ${address.longitude}")
            pas.textColor = R.color.colorPrimary
            pas.action = PastillaAction.location
            addressSection.pastillas.add(pas)
        }

        return addressSection
    }

    /**
     * Lists at most the first four accounts, each tagged "isAccount" and carrying its GUID for the
     * account action. When the trade-name setting is on, title and subtitle swap places. For
     * example, title "Acme Ltd" and subtitle "Acme" then show "Acme" as the heading.
     */
    public fun getCustomersSection(contact: Contact): SectionPastilla {
        val accountsSection = SectionPastilla(title = AppDelegate.res.getString(R.string.Accounts).uppercase())
        accountsSection.type = SectionPastillaType.accounts

        contact.accounts.take(4).forEach {
            var pas = Pastilla(tag = "isAccount", title = it.title, message = it.subtitle)
            pas.textColor =  R.color.colorPrimary
            pas.action = PastillaAction.account

            if (UserSettings.predominatesTradeName()) {
                pas = Pastilla(tag = "isAccount", title = it.subtitle, message = it.title)
                pas.textColor = R.color.colorPrimary
                pas.action = PastillaAction.account
            }
            pas.accountGUID = it.GUID
            accountsSection.pastillas.add(pas)
        }

        return accountsSection
    }

    /**
     * Queries the assigned reps each time it is called. It passes the list as users, not as
     * pastillas, with the more button enabled.
     */
    public fun getAssignedUsersSection(contact: Contact): SectionPastilla {
        val assignedUsers = getAssignedUsersToContact(contact.GUID)
        return SectionPastilla(type = SectionPastillaType.user, title = AppDelegate.res.getString(R.string.Assigned_users).uppercase(), shouldShowMoreBtt = true, users = assignedUsers)
    }

    /**
     * Builds four fixed actions in the order call, email, accounts and navigation. None of them
     * depends on the contact.
     */
    public fun getActionsSection(): SectionPastilla {

        val sectionActions = SectionPastilla(type = SectionPastillaType.actions, title = "")
        sectionActions.firstAction = DetailAction(icon = R.drawable.phone_icon, title = AppDelegate.res.getString(R.string.Call))
        sectionActions.secondAction = DetailAction(icon = R.drawable.send_email_icon, title = AppDelegate.res.getString(R.string.Email))
        sectionActions.thirdAction = DetailAction(icon = R.drawable.user_account_icon, title = AppDelegate.res.getString(R.string.Accounts))
        sectionActions.fourthAction = DetailAction(icon = R.drawable.navigation_icon, title = AppDelegate.res.getString(R.string.Take_me))

        return sectionActions
    }

    /**
     * Always adds rows for code, language, lock state, created and updated. The marketing row and
     * website rows are added only under the conditions below.
     */
    public fun getContactInfoSection(contact: Contact): SectionPastilla {

        val infoSection = SectionPastilla(title = AppDelegate.res.getString(R.string.Other_information).uppercase())
        infoSection.type = SectionPastillaType.info

        // This row is added even when the code is empty.
        infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Code).uppercase(), message = contact.code))

        // The language code is trimmed before lookup. When no language matches, the code is tried
        // as a string resource name, and the raw code is shown if that fails too.
        val language = LanguageController.findByCode(contact.language.trim())
        if(language != null){
            infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Language).uppercase(), message = language.name))
        } else {
            infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Language).uppercase(), message = stringFromResourcesByName(AppDelegate.res, contact.language.trim()) ?: contact.language))
        }

        val lockByAdmin: String
        // Only 0 shows No. Any other value shows Yes.
        if (contact.lockByAdmin == 0 )
            lockByAdmin = AppDelegate.res.getString(R.string.No)
        else
            lockByAdmin = AppDelegate.res.getString(R.string.Yes)

        infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Lock_by_admin).uppercase(), message = lockByAdmin))



        // The marketing row appears only when the GDPR setting is off and the user holds the
        // account marketing permission.
        if (!UserSettings.gdpr() && LoginController.sharedInstance().hasPermissions(Permission.m_Account_Marketing)) {

            val allowMarketing: String
            if (contact.allowMarketing == 0 )
                allowMarketing = AppDelegate.res.getString(R.string.No)
            else
                allowMarketing = AppDelegate.res.getString(R.string.Yes)

            infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Allow_marketing).uppercase(), message = allowMarketing))
        }

        // Website entries show up here and also in the social section. Here the type must equal
        // SocialType.Website's value exactly, case included, while the social section compares
        // ignoring case.
        contact.socialInfo.forEach {
            if(it.value.length > 0 && it.type == SocialType.Website.value){
                val pas = Pastilla(title = it.type.uppercase(), message = it.value)
                pas.textColor = R.color.colorPrimary
                pas.action = PastillaAction.website
                infoSection.pastillas.add(pas)
            }
        }

        infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Created).uppercase(), message = dateToString(contact.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)))

        // With an updater name, the row reads date, the localized "by", then the name. Without
        // one, it shows only the date.
        if (contact.updatedByName.length > 0) {
            infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Updated).uppercase(), message = "${dateToString(contact.updated, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)} ${AppDelegate.res.getString(R.string.by)} ${contact.updatedByName}"))
        } else {
            infoSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Updated), message = dateToString(contact.updated, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)))

        }

        return infoSection
    }

    /**
     * Each phone row appears only when its number is non-empty. Numbers 1 to 3 use the call
     * action, and the fax row has no action.
     */
    public fun getContactPhonesSection(contact: Contact): SectionPastilla {
        val phonesSection = SectionPastilla(title = AppDelegate.res.getString(R.string.Telephones).uppercase())
        phonesSection.type = SectionPastillaType.info

        if (contact.tel1.length > 0) {

            // The main label falls back to the localized "Main" when no custom label is set. For
            // example, with no custom label the title is "PHONE MAIN".
            val label = (AppDelegate.res.getString(R.string.Phone) + " " + (UserSettings.contactPhoneMainLabelName().ifEmpty { AppDelegate.res.getString(R.string.Main) })).uppercase()

            var tel1 = Pastilla(title = label, message = contact.tel1)
            tel1.textColor = R.color.colorPrimary
            tel1.action = PastillaAction.call
            phonesSection.pastillas.add(tel1)
        }

        if (contact.tel2.length > 0) {

            // The second and third labels use the setting with no fallback. An empty setting
            // leaves the title as "PHONE" followed by a space.
            val label = (AppDelegate.res.getString(R.string.Phone) + " " + UserSettings.contactPhone2LabelName()).uppercase()

            var tel2 = Pastilla(title = label, message = contact.tel2)
            tel2.textColor = R.color.colorPrimary
            tel2.action = PastillaAction.call
            phonesSection.pastillas.add(tel2)

        }

        if (contact.tel3.length > 0) {

            val label =
                (AppDelegate.res.getString(R.string.Phone) + " " + UserSettings.contactPhone3LabelName()).uppercase()

            var tel3 = Pastilla(title = label, message = contact.tel3)
            tel3.textColor = R.color.colorPrimary
            tel3.action = PastillaAction.call
            phonesSection.pastillas.add(tel3)
        }

        if (contact.fax.length > 0) {
            phonesSection.pastillas.add(Pastilla(title = AppDelegate.res.getString(R.string.Fax), message = contact.fax))

        }

        return phonesSection
    }

    /**
     * Each email row appears only when its address is non-empty, and each uses the email action.
     */
    public fun getContactEmailsSection(contact: Contact): SectionPastilla {
        val emailSection = SectionPastilla(title = AppDelegate.res.getString(R.string.Emails).uppercase())
        emailSection.type = SectionPastillaType.info

        if (contact.email1.length > 0) {

            // Only the fallback label is uppercased. A custom label "Work" gives "EMAIL Work",
            // while no label gives "EMAIL MAIN".
            val label = AppDelegate.res.getString(R.string.Email).uppercase() + " " + if(UserSettings.contactEmailMainLabelName().isEmpty()) AppDelegate.res.getString(R.string.Main).uppercase() else UserSettings.contactEmailMainLabelName()
            var emailOne = Pastilla(title = label, message = contact.email1)
            emailOne.textColor = R.color.colorPrimary
            emailOne.action = PastillaAction.email
            emailSection.pastillas.add(emailOne)
        }

        if (contact.email2.length > 0) {

            val label = AppDelegate.res.getString(R.string.Email).uppercase() + " " + UserSettings.contactEmail2LabelName()
            var emailTwo = Pastilla(title = label, message = contact.email2)
            emailTwo.textColor = R.color.colorPrimary
            emailTwo.action = PastillaAction.email
            emailSection.pastillas.add(emailTwo)
        }

        if (contact.email3.length > 0) {

            val label = AppDelegate.res.getString(R.string.Email).uppercase() + " " + UserSettings.contactEmail3LabelName()
            var emailThree = Pastilla(title = label, message = contact.email3)
            emailThree.textColor = R.color.colorPrimary
            emailThree.action = PastillaAction.email
            emailSection.pastillas.add(emailThree)
        }

        return emailSection
    }

    /**
     * The rows come from getSocialInfoPastilla, so entries with empty values are already left out.
     */
    public fun getSocialInfoSection(contact: Contact): SectionPastilla {
        return SectionPastilla(type = SectionPastillaType.info, title = AppDelegate.res.getString(R.string.Social_information).uppercase(), pastillas = getSocialInfoPastilla(contact))
    }

    /**
     * Always holds exactly one row, even when the description is empty.
     */
    public fun getDescriptionSection(contact: Contact): SectionPastilla {
        val pastillaForComment = Pastilla(title = "", message = contact.description)
        return SectionPastilla(type = SectionPastillaType.description, title = AppDelegate.res.getString(R.string.Comment).uppercase(), pastillas = arrayListOf(pastillaForComment))
    }

    /**
     * Skips entries with an empty value. It matches the type against the SocialType values
     * ignoring case, so "twitter" and "TWITTER" both get the tweet action. Each known type gets
     * the primary color and its own action, and unknown types get a plain row titled with their
     * raw type.
     */
    private fun getSocialInfoPastilla(contact: Contact): ArrayList<Pastilla> {

        var socialPastillas = ArrayList<Pastilla>()

        if (!contact.socialInfo.isEmpty()) {

            contact.socialInfo.forEach { contactItem ->
                if (contactItem.value.length > 0) {

                    if (contactItem.type.uppercase() == SocialType.Twitter.value.uppercase()) {
                        val pastilla = Pastilla(title = contactItem.type, message = contactItem.value)
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.tweet
                        socialPastillas.add(pastilla)
                    } else if (contactItem.type.uppercase() == SocialType.Instagram.value.uppercase()) {
                        val pastilla = Pastilla(title = contactItem.type, message = contactItem.value)
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.instagram
                        socialPastillas.add(pastilla)
                    } else if (contactItem.type.uppercase() == SocialType.Facebook.value.uppercase()) {
                        val pastilla = Pastilla(title = contactItem.type, message = contactItem.value)
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.facebook
                        socialPastillas.add(pastilla)
                    } else if (contactItem.type.uppercase() == SocialType.Linkedin.value.uppercase()) {
                        val pastilla = Pastilla(title = contactItem.type, message = contactItem.value)
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.linkedin
                        socialPastillas.add(pastilla)
                    } else if (contactItem.type.uppercase() == SocialType.Website.value.uppercase()) {
                        val pastilla = Pastilla(title = contactItem.type, message = contactItem.value)
                        pastilla.textColor = R.color.colorPrimary
                        pastilla.action = PastillaAction.website
                        socialPastillas.add(pastilla)
                    } else {
                        socialPastillas.add(Pastilla(title = contactItem.type, message = contactItem.value))
                    }
                }
            }
        }

        return  socialPastillas
    }

    /**
     * Returns true when the list is empty or every value is empty. That is the same value filter
     * getSocialInfoPastilla uses, so true means the social section would have no rows.
     */
    public fun isSocialInfoEmpty(contact: Contact): Boolean {
        if (contact.socialInfo.isEmpty()) {
            return true
        }

        for (item in contact.socialInfo) {
            if( item.value.length > 0)
                return false
        }

        return true
    }

    //MARK: For Forms
    public fun getContactTitleForForm(): ArrayList<FormRowValueObject> {
        // The first choice has a null value and stands for no title. The other values are fixed
        // abbreviations, while their display text comes from localized resources.
        val contactTitles = ArrayList<FormRowValueObject>()
        contactTitles.add(FormRowValueObject(value = null, displayText = AppDelegate.res.getString(R.string.None)))
        contactTitles.add(FormRowValueObject(value = "Mr", displayText = AppDelegate.res.getString(R.string.Mr)))
        contactTitles.add(FormRowValueObject(value = "Mrs", displayText = AppDelegate.res.getString(R.string.Mrs)))
        contactTitles.add(FormRowValueObject(value = "Ms", displayText = AppDelegate.res.getString(R.string.Ms)))
        contactTitles.add(FormRowValueObject(value = "Dr", displayText = AppDelegate.res.getString(R.string.Dr)))
        contactTitles.add(FormRowValueObject(value = "Prof", displayText = AppDelegate.res.getString(R.string.Prof)))
        return contactTitles
    }
}
