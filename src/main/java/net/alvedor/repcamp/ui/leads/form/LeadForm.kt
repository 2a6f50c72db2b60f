/*
 * Shows a dialog form for creating a new lead or editing an existing one, and saves it. onAttach
 * prepares the lead (a fresh one filled with defaults when not editing) and the list of reps, and
 * setupForm then builds tagged rows in sections, prefilled from the lead when editing. Every user
 * edit passes through onValueChange, which sets somethingHasChanged and writes the row's value
 * into lead, into the single address, or into repsGUIDS. The address and social sections are built
 * once and added or removed by their switch rows. saveLead validates, stores the lead through
 * LeadController, and pushes it with SyncOnDemandController; only then does it upload any business
 * card image and notify the listener.
 */
package net.alvedor.repcamp.ui.leads.form

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.ContactItem
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName
import java.util.Locale

/**
 * Form for one lead, built on FormBuilder. When inEditMode is false, onAttach replaces the lead
 * passed in with a new Lead, so a caller's lead is only shown when editing. The listener gets the
 * synced lead after a successful save, or the local lead after a failed push, and may be null. The
 * transition is passed straight to FormBuilder.
 */
class LeadForm(
    var lead: Lead,
    var inEditMode: Boolean = false,
    val shouldDismissForm: Boolean = true,
    val listener:ShouldReload?,
    transition: FormDialogTransition = FormDialogTransition.fromBottom
) : FormBuilder(transition = transition) {

    /**
     * Card image row, kept so updateImage can reload it. It is only created for new leads when the
     * user may create contact media and the device has a camera.
     */
    private var imageRow: FormRow? = null
    /**
     * Optional address rows, built once in setupForm. The advanced switch adds or removes this
     * same instance. Hiding it does not undo values already written into address.
     */
    private var addressSection: FormSection? = null
    /**
     * The one address being edited. onViewCreated sets it from the lead's first address, and
     * saveLead writes it back as the lead's only address.
     */
    private var address: Address? = null
    /**
     * Kept so that picking a country can swap this row's spinner list for that country's regions
     * and clear its value.
     */
    private var regionRow: FormRow? = null
    /**
     * Latitude and longitude rows, kept so updateLatLon can show coordinates that come from a
     * location lookup.
     */
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null
    /**
     * Optional social rows, built once and added or removed by the social switch, in the same way
     * as addressSection.
     */
    private var socialInfoSection: FormSection? = null
    /**
     * Bitmap from the card picture row. It is held until the sync returns the saved lead's GUID,
     * and is then uploaded as media of that lead.
     */
    private var cardImage: Bitmap? = null
    /**
     * Set once a save gets past validation, so that further taps on save do nothing while the push
     * is running. onAttach resets it to false.
     */
    private var performingAction: Boolean = false
    /**
     * Set by onValueChange and updateLatLon. It decides whether closing the form asks for
     * confirmation, and whether saving does anything beyond closing.
     */
    private var somethingHasChanged: Boolean = false
    /**
     * Reps the user may assign, loaded in onAttach and used by setupForm and the user picker.
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var reps: ArrayList<Rep>
    /**
     * GUIDs of the reps chosen in the assigned users rows. It is passed only to
     * LeadController.create, so it matters only for new leads.
     */
    private val repsGUIDS = ArrayList<String>()

    /**
     * Callback for the screen that opened the form, so that screen can refresh after a save
     * attempt.
     */
    interface ShouldReload {
        fun shouldReload(lead: Lead?)
    }

    /**
     * Uses a plain Dialog with the fragment's theme and overrides the back press, so leaving by
     * back goes through shouldDismiss like any other exit.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Closes at once when nothing has been edited. Otherwise it asks first: keeping does nothing,
     * and discarding dismisses the form, leaving the edits unsaved.
     */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing)) {}
            dialog.negativeButton(getString(R.string.Discard)) { this.dialog?.dismiss() }
            dialog.show()
        }
    }


    /**
     * Prepares the lead before the view exists and shows a loading dialog while defaults and reps
     * are fetched. The flags are reset here, so a form attached again starts clean.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        // Dispatchers.Main.immediate runs this block straight away when onAttach is already on the
        // main thread, instead of posting it. The defaults and reps are therefore set in the same
        // pass, unless a call inside suspends.
        MainScope().launch(Dispatchers.Main.immediate) {
            somethingHasChanged = false
            performingAction = false
            // A new lead takes each default only when its controller returns one. A null default
            // leaves the field as Lead() initialised it.
            if (!inEditMode) {
                lead = Lead()
                LeadController.sharedInstance().getDefaultStatus()?.let {
                    lead.status = it
                }
                LeadController.sharedInstance().getDefaultDepartment()?.let {
                    lead.department = it.code
                }
                LeadController.sharedInstance().getDefaultSource()?.let {
                    lead.source = it.code
                }
                AccountController.getDefaultActivities()?.let {
                    lead.activityCode = it.code
                }
                AccountController.getDefaultCategories()?.let {
                    lead.categoryCode = it.code
                }
                AccountController.getDefaultZone()?.let {
                    lead.zoneCode = it.code
                }
                // New leads start with one address that carries the default country and region.
                // onViewCreated picks this address up as address, and the region spinner is built
                // from it.
                val address = Address()
                AccountController.getDefaultCountry()?.let {
                    address.countryCode = it.code
                    address.country = it.name
                }
                AccountController.getDefaultRegion()?.let {
                    address.regionCode = it.code
                    address.region = it.name
                }
                lead.addresses = arrayListOf(address)
            }
            // Reps are loaded in both modes. The user picker needs them when editing as well, for
            // the attended by row.
            reps = RepController.getRepsToAssignTo(Entity.lead)
            // Dismissal goes through a separate MainScope launch, which is dispatched to the main
            // thread rather than run at once.
            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        // Falls back to a new Address that is not yet linked to the lead. Anything typed goes into
        // it, and saveLead attaches it when saving.
        address = lead.addresses.firstOrNull() ?: Address()
    }

    /**
     * Title follows the mode. The only handled menu item is save, which calls saveLead. The
     * listener returns true for every item, so the toolbar treats each click as consumed.
     */
    private fun setToolbar() {
        binding.toolbar.title = if (inEditMode) getString(R.string.Edit_lead) else getString(R.string.New_lead)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
            when (item?.itemId) {
                R.id.save_btt -> saveLead()
            }
            true
        }
    }

    /**
     * Builds every section in display order, starting from a new FormManager so a rebuild does not
     * pile up rows. When editing, each row is prefilled from lead or address. createForm is called
     * last, after all sections are added.
     */
    override fun setupForm() {
        super.setupForm()
        form = FormManager()
        //CARD PICTURE
        if (!inEditMode && LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Create)) {
            //CHECK IF DEVICE HAS CAMERA
            if (requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                // Card picture section, offered only when creating a lead with media permission on
                // a device with any camera.
                val section = form.formSection()
                val imageRow = FormRow(
                    tag = Tags.CARD_PIC.value,
                    type = FormRowTypes.businessCardImage
                )
                section.addRow(imageRow)
                this.imageRow = imageRow
                form.addFormSection(section)
            }
        }

        //MAIN INFORMATION
        val sectionOne = form.formSection(getString(R.string.Main_information))
        // Marked required; saveLead also refuses to save when lead.subject is empty.
        val interestedInRow = FormRow(
            tag = Tags.INTERESTED_IN.value,
            title = getString(R.string.Interested_in),
            type = FormRowTypes.plainText,
            required = true
        )
        // Free text rows carry only display text, with a null key. Their edits come back to
        // onValueChange as plain Strings.
        if (inEditMode) interestedInRow.rowValue = FormRowValueObject(null, lead.subject)
        sectionOne.addRow(interestedInRow)
        val businessNameRow = FormRow(
            tag = Tags.COMPANY.value,
            title = getString(R.string.Company_name),
            type = FormRowTypes.plainText
        )
        if (inEditMode) businessNameRow.rowValue = FormRowValueObject(null, lead.customerName)
        sectionOne.addRow(businessNameRow)
        form.addFormSection(sectionOne)


        //CONTACT DETAILS
        val sectionTwo = form.formSection(getString(R.string.Contact_details))
        val emailRow = FormRow(
            tag = Tags.EMAIL.value,
            title = getString(R.string.Email),
            type = FormRowTypes.email
        )
        if (inEditMode) emailRow.rowValue = FormRowValueObject(null, lead.email)
        sectionTwo.addRow(emailRow)

        val phoneRow = FormRow(
            tag = Tags.TELEPHONE.value,
            title = getString(R.string.Phone),
            type = FormRowTypes.phone
        )
        if (inEditMode) phoneRow.rowValue = FormRowValueObject(null, lead.telephone)
        sectionTwo.addRow(phoneRow)
        val mobileRow = FormRow(
            tag = Tags.MOBILE.value,
            title = getString(R.string.Mobile),
            type = FormRowTypes.phone
        )
        if (inEditMode) mobileRow.rowValue = FormRowValueObject(null, lead.mobile)
        sectionTwo.addRow(mobileRow)

        val faxRow = FormRow(
            tag = Tags.FAX.value,
            title =  getString(R.string.Fax),
            type = FormRowTypes.phone
        )
        if (inEditMode) faxRow.rowValue = FormRowValueObject(null, lead.fax)
        sectionTwo.addRow(faxRow)
        // Footer under the contact details, saying these values are reused for the account and the
        // contact if the lead is converted.
        sectionTwo.footerInfo = getString(R.string.This_information_will_be_used_both_in_the_account_and_in_the_contact_in_case_of_converting_the_candidate)

        form.addFormSection(sectionTwo)

        //CONTACT INFO
        val sectionThree = form.formSection(getString(R.string.Contact_info))
        val titleRow = FormRow(
            tag = Tags.TITLE.value,
            title = getString(R.string.Title),
            type = FormRowTypes.spinner,
            spinnerArray = ContactController.getContactTitleForForm()
        )
        // Title spinner uses the stored title as both key and label.
        if (inEditMode) titleRow.rowValue = FormRowValueObject(lead.title, lead.title)
        sectionThree.addRow(titleRow)
        val firstNameRow = FormRow(
            tag = Tags.NAME.value,
            title = getString(R.string.Name),
            type = FormRowTypes.plainText
        )
        if (inEditMode) firstNameRow.rowValue = FormRowValueObject(null, lead.firstName)
        sectionThree.addRow(firstNameRow)
        val lastNameRow = FormRow(
            tag = Tags.LASTNAME.value,
            title = getString(R.string.Lastname),
            type = FormRowTypes.plainText
        )
        if (inEditMode) lastNameRow.rowValue = FormRowValueObject(null, lead.lastName)
        sectionThree.addRow(lastNameRow)
        val positionRow = FormRow(
            tag = Tags.POSITION.value,
            title = getString(R.string.Position),
            type = FormRowTypes.plainText
        )
        if (inEditMode) positionRow.rowValue = FormRowValueObject(null, lead.position)
        sectionThree.addRow(positionRow)

        val departments = LeadController.sharedInstance().getDepartments()
        // Key is the department code. The label is the string resource named by the description,
        // or the raw description when no such resource exists.
        val departmentList = ArrayList(departments.map {
            FormRowValueObject(it.code, resources.stringFromResourcesByName(it.description) ?: it.description)
        })
        val departmentRow = FormRow(
            tag = Tags.DEPARTMENT.value,
            title = getString(R.string.Department),
            type = FormRowTypes.customSelector,
            spinnerArray = departmentList
        )
        // Prefills only when a department with the lead's code exists. An unknown code leaves the
        // row empty, while lead.department keeps its value.
        if (inEditMode){
            departments.firstOrNull { it.code == lead.department}?.let {
                departmentRow.rowValue = FormRowValueObject(it.code, resources.stringFromResourcesByName(it.description) ?: it.description)
            }
        }
        sectionThree.addRow(departmentRow)
        form.addFormSection(sectionThree)

        //OTHER INFO
        val sectionFour = form.formSection(getString(R.string.Other_information))
        val languages = LanguageController.getAllLanguages(false)
        val languageRow = FormRow(
            tag = Tags.LANGUAGE.value,
            title = getString(R.string.Language),
            type = FormRowTypes.customSelector,
            required = true,
            spinnerArray = ArrayList(languages.map { FormRowValueObject(it.code, it.name) })
        )
        // New leads take the user's language setting. If findByCode cannot resolve the code, the
        // raw code is shown as both key and label, so the row never appears blank.
        if (!inEditMode) lead.language = UserSettings.language()
        LanguageController.findByCode(lead.language)?.let {
            languageRow.rowValue = FormRowValueObject(it, it.name)
        } ?: run {
            languageRow.rowValue = FormRowValueObject(lead.language, lead.language)
        }
        sectionFour.addRow(languageRow)
        //ACTIVITY
        val activityList = AccountController.getActivities()
         val activityRow = FormRow(
            tag = Tags.ACTIVITY.value,
            title = getString(R.string.Activity),
            type = FormRowTypes.customSelector,
            spinnerArray = ArrayList(activityList.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        )
        // Activity, category and zone are prefilled only when the lead's code matches an entry in
        // the loaded list.
        if (inEditMode){
            activityList.firstOrNull { it.code == lead.activityCode }?.let {
                activityRow.rowValue = FormRowValueObject(it, it.code.separateTextBy(it.description, " | "))
            }
        }
        sectionFour.addRow(activityRow)
        //CATEGORY
        val categoryList = AccountController.getCategories()
        val categoryRow = FormRow(
            tag = Tags.CATEGORY.value,
            title = getString(R.string.Category),
            type = FormRowTypes.customSelector,
            spinnerArray = ArrayList(categoryList.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        )
        if (inEditMode){
            categoryList.firstOrNull { it.code == lead.categoryCode }?.let {
                categoryRow.rowValue = FormRowValueObject(it, it.code.separateTextBy(it.description, " | "))
            }
        }
        sectionFour.addRow(categoryRow)
        //ZONE
        val zoneList = AccountController.getZones()
        val zoneRow = FormRow(
            tag = Tags.ZONE.value,
            title = getString(R.string.Zone),
            type = FormRowTypes.customSelector,
            spinnerArray = ArrayList(zoneList.map { FormRowValueObject(it.code, it.code.separateTextBy(it.description, " | ")) })
        )
        if (inEditMode){
            zoneList.firstOrNull { it.code == lead.zoneCode }?.let {
                zoneRow.rowValue = FormRowValueObject(it, it.code.separateTextBy(it.description, " | "))
            }
        }
        sectionFour.addRow(zoneRow)

        //SOURCE
        val sourceList  = LeadController.sharedInstance().getAvailableSources()
        val sourceRow = FormRow(
            tag = Tags.SOURCE.value,
            title = getString(R.string.Source),
            type = FormRowTypes.customSelector,
            spinnerArray = ArrayList(sourceList.map { FormRowValueObject(it.code, resources.stringFromResourcesByName(it.description) ?: it.description) })
        )
        // Source uses the same resource lookup and raw description fallback as department.
        if (inEditMode){
            sourceList.firstOrNull { it.code == lead.source }?.let {
                sourceRow.rowValue = FormRowValueObject(it.code, resources.stringFromResourcesByName(it.description) ?: it.description)
            }
        }
        sectionFour.addRow(sourceRow)
        val commentsRow = FormRow(
            tag = Tags.COMMENTS.value,
            title = getString(R.string.Comments),
            type = FormRowTypes.textArea
        )
        if (inEditMode) commentsRow.rowValue = FormRowValueObject(null, lead.desc)
        sectionFour.addRow(commentsRow)


        val attendedByRow = FormRow(
            tag = Tags.ATTENDED_BY.value,
            title = getString(R.string.Attended_By),
            type = FormRowTypes.customSelector
        )
        // In both modes, a lead with no attended by GUID is assigned to the logged-in user. The !!
        // means this throws when no user is logged in. The row only shows a value when
        // RepController.find resolves that GUID.
        if (lead.attendedByGUID.isEmpty()) {
            val user = LoginController.sharedInstance().loggedInUser!!
            lead.attendedBy = user.getName()
            lead.attendedByGUID = RepController.getGUIDFromLoggedInUser()
        }
        RepController.find(lead.attendedByGUID)?.let {
            attendedByRow.rowValue = FormRowValueObject(it.GUID, it.getName())
        }
        sectionFour.addRow(attendedByRow)
        form.addFormSection(sectionFour)


        //MARKETING
        if (!UserSettings.gdpr() && LoginController.sharedInstance().hasPermissions(Permission.m_Account_Marketing)) {
            val sectionFive = form.formSection(getString(R.string.Marketing))
            val allowMarketingRow = FormRow(
                tag = Tags.ALLOW_MARKETING.value,
                title = getString(R.string.Allow_marketing),
                type = FormRowTypes.switch
            )
            if (inEditMode){
                allowMarketingRow.rowValue = FormRowValueObject(lead.allowMarketing == 1, "")
            }else{
                allowMarketingRow.rowValue = FormRowValueObject(UserSettings.sendMarketingDefaultLead() == 1, "")
            }
            sectionFive.addRow(allowMarketingRow)
            form.addFormSection(sectionFive)
        }

        // When editing, already assigned reps are listed as read-only rows. The footer sends the
        // user to relation management to change them, and no section is added when there are none.
        if (inEditMode) {
            val guids = LeadController.sharedInstance().getAssignedUsersToLead(lead.GUID)
            if (guids.isNotEmpty()) {
                val section = form.formSection(getString(R.string.Assigned_users))
                // Lowercased with Locale.ROOT so the inserted word does not depend on the device
                // locale's case rules.
                val leadString = getString(R.string.Lead).lowercase(Locale.ROOT)
                section.footerInfo = java.lang.String.format(getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management), leadString)
                for (rep in guids) {
                    section.addRow(
                        FormRow(
                            tag = Tags.REPS_LINK.value,
                            title = getString(R.string.User),
                            rowValue = FormRowValueObject(rep, rep.getName()),
                            type = FormRowTypes.plainText,
                            isEnabled = false
                        )
                    )
                }
                form.addFormSection(section)
            }
        } else {
            // New lead with any of the three assign permissions: an assigned users section with an
            // add button. The first available rep is preselected and its GUID recorded, so with
            // reps [A, B] the section opens showing A and repsGUIDS is [A]. Without a permission,
            // repsGUIDS stays empty.
            if (LoginController.sharedInstance().hasPermissions(Permission.lead_Assign) || LoginController.sharedInstance().hasPermissions(Permission.lead_Assign_Peer) || LoginController.sharedInstance().hasPermissions(
                    Permission.lead_Assign_Subordinate
                )) {
                val sectionRepsAssigned = form.formSection(
                    title = getString(R.string.Assigned_users),
                    rightBottomButtonText = getString(R.string.Add_user)
                )
                val repsAssignedRow = FormRow(
                    tag = Tags.REPS_LINK.value,
                    title = getString(R.string.User),
                    type = FormRowTypes.multiRow
                )
                if (reps.isNotEmpty()) {
                    reps.firstOrNull()?.let {
                        repsGUIDS.add(reps.get(0).GUID)
                        repsAssignedRow.rowValue = FormRowValueObject(reps.get(0), reps.get(0).getName())
                    }
                }
                sectionRepsAssigned.addRow(repsAssignedRow)
                form.addFormSection(sectionRepsAssigned)
            }
        }


        //ADDRESS
        val sectionAddress = form.formSection(getString(R.string.Address_information))
        // Switch row that addSection and removeSection in onValueChange use to show or hide
        // addressSection.
        val addressSwitch = FormRow(
            tag = Tags.advancedSwitch.value,
            title = getString(R.string.Address_information_optional),
            type = FormRowTypes.switch
        )
        sectionAddress.addRow(addressSwitch)
        form.addFormSection(sectionAddress)

        addressSection = form.formSection()
        val addressOneRow = FormRow(
            tag = Tags.ADDRESS1.value,
            title = getString(R.string.Street_Address),
            type = FormRowTypes.plainText
        )
        // Address text rows are prefilled from address only in edit mode.
        if (inEditMode) address?.let { addressOneRow.rowValue = FormRowValueObject(null, it.address) }
        addressSection?.addRow(addressOneRow)
        val addressTwoRow = FormRow(
            tag = Tags.ADDRESS2.value,
            title = getString(R.string.Address2),
            type = FormRowTypes.plainText
        )
        if (inEditMode) address?.let { addressTwoRow.rowValue = FormRowValueObject(null, it.address2) }
        addressSection?.addRow(addressTwoRow)
        val cityRow = FormRow(
            tag = Tags.CITY.value,
            title = getString(R.string.City),
            type = FormRowTypes.plainText
        )
        if (inEditMode) address?.let { cityRow.rowValue = FormRowValueObject(null, it.city) }
        addressSection?.addRow(cityRow)
        val postcodeRow = FormRow(
            tag = Tags.POSTCODE.value,
            title = getString(R.string.Zip_Code),
            type = FormRowTypes.plainText
        )
        if (inEditMode) address?.let { postcodeRow.rowValue = FormRowValueObject(null, it.zip) }
        addressSection?.addRow(postcodeRow)
        val countries = MasterController.getCountries()
        // Country entries use the Country object as key, so a pick gives onValueChange the name
        // and the code together.
        val countryList = ArrayList(countries.map { country -> FormRowValueObject(country, country.code.separateTextBy(country.name, " | ")) })
        val countryRow = FormRow(
            tag = Tags.COUNTRY.value,
            title = getString(R.string.Country),
            type = FormRowTypes.customSelector,
            spinnerArray = countryList
        )
        if (inEditMode) {
            address?.let {
                if (it.countryCode.isNotEmpty()) {
                    countryRow.rowValue = FormRowValueObject(
                        it.countryCode,
                        it.countryCode.separateTextBy(it.country, " | ")
                    )
                }
            }
        }
        addressSection?.addRow(countryRow)

        regionRow = FormRow(
            tag = Tags.REGION.value,
            title = getString(R.string.Region),
            type = FormRowTypes.customSelector
        )
        // The region list comes from the address's country at build time, so a new lead with a
        // default country gets regions at once. An empty country code leaves the spinner unfilled
        // until a country is picked.
        address?.let {
            if (it.countryCode.isNotEmpty()) {
                val regionList = MasterController.getRegions(it.countryCode)
                regionRow?.spinnerArray = ArrayList(regionList.map { r -> FormRowValueObject(r, r.code.separateTextBy(r.name, " | ")) })
            }
        }
        if (inEditMode) {
            address?.let {
                if (it.regionCode.isNotEmpty()) {
                    regionRow?.rowValue =
                        FormRowValueObject(it.regionCode, it.regionCode.separateTextBy(it.region, " | "))
                }
            }
        }
        addressSection?.addRow(regionRow)
        val latitudeRow = FormRow(
            tag = Tags.LATITUDE.value,
            title = getString(R.string.Latitude),
            type = FormRowTypes.numberWithDecimal
        )
        // Coordinates are prefilled only in edit mode and only when present. The number is both
        // key and display text.
        latAddressRow = latitudeRow
        val lat = address?.latitude
        if (inEditMode && address != null && lat != null && latAddressRow != null)
            latAddressRow?.rowValue = FormRowValueObject(lat , "$lat")
        addressSection?.addRow(latAddressRow)
        val longitudeRow = FormRow(
            tag = Tags.LONGITUDE.value,
            title = getString(R.string.Longitude),
            type = FormRowTypes.numberWithDecimal
        )
        lonAddressRow = longitudeRow
        val long = address?.longitude
        if (inEditMode && address != null && long != null && lonAddressRow != null)
            lonAddressRow?.rowValue = FormRowValueObject(long , "$long")
        addressSection?.addRow(lonAddressRow)
        // Button row that starts a location lookup for address in onClickListener. updateLatLon
        // then fills both coordinate rows.
        val currentLocationRow = FormRow(
            tag = Tags.CURRENT_LOCATION.value,
            title = getString(R.string.Current_Location),
            type = FormRowTypes.button
        )
        addressSection?.addRow(currentLocationRow)
        form.addFormSection(addressSection)


        //SOCIAL INFORMATION
        val socialSection = form.formSection(getString(R.string.Social_information))
        // Switch that adds or removes socialInfoSection, in the same way as the address switch.
        val socialInfoSwitch = FormRow(
            tag = Tags.socialSwitch.value,
            title = getString(R.string.Add_Social_Information_Optional),
            type = FormRowTypes.switch
        )
        socialSection.addRow(socialInfoSwitch)
        form.addFormSection(socialSection)

        socialInfoSection = form.formSection()


        // Each social row is prefilled from the first entry of the matching SocialType in
        // lead.socialInfo, with the value as key and label.
        val twitterRow = FormRow(tag = Tags.TWITTER.value, title = "@twitter", type = FormRowTypes.plainText)
        if (inEditMode)
            lead.socialInfo.firstOrNull { it.type == SocialType.Twitter.value }?.let {
                twitterRow.rowValue = FormRowValueObject(it.value, it.value)
            }
        socialInfoSection?.addRow(twitterRow)

        val instagramRow = FormRow(tag = Tags.INSTAGRAM.value, title = "Instagram", type = FormRowTypes.plainText)
        if (inEditMode)
            lead.socialInfo.firstOrNull { it.type == SocialType.Instagram.value }?.let {
                instagramRow.rowValue = FormRowValueObject(it.value, it.value)
            }
        socialInfoSection?.addRow(instagramRow)

        val facebookRow = FormRow(tag = Tags.FACEBOOK.value, title = getString(R.string.Facebook), type = FormRowTypes.plainText)
        if (inEditMode)
            lead.socialInfo.firstOrNull { it.type == SocialType.Facebook.value }?.let {
                facebookRow.rowValue = FormRowValueObject(it.value, it.value)
            }
        socialInfoSection?.addRow(facebookRow)

        val skypeRow = FormRow(tag = Tags.SKYPE.value, title = getString(R.string.Skype), type = FormRowTypes.plainText)
        if (inEditMode)
            lead.socialInfo.firstOrNull { it.type == SocialType.Skype.value }?.let {
                skypeRow.rowValue = FormRowValueObject(it.value, it.value)
            }
        socialInfoSection?.addRow(skypeRow)

        val linkedinRow = FormRow(tag = Tags.LINKEDIN.value, title = getString(R.string.LinkedIn), type = FormRowTypes.plainText)
        if (inEditMode)
            lead.socialInfo.firstOrNull { it.type == SocialType.Linkedin.value }?.let {
                linkedinRow.rowValue = FormRowValueObject(it.value, it.value)
            }
        socialInfoSection?.addRow(linkedinRow)

        val urlRow = FormRow(tag = Tags.WEB.value, title = getString(R.string.URL), type = FormRowTypes.plainText)
        if (inEditMode)
            lead.socialInfo.firstOrNull { it.type == SocialType.Website.value }?.let {
                urlRow.rowValue = FormRowValueObject(it.value, it.value)
            }
        socialInfoSection?.addRow(urlRow)
        form.addFormSection(socialInfoSection)

        // Hands the finished sections to FormBuilder for display.
        createForm()
    }

    /**
     * Add user button of the assigned users section. It appends an empty user row after the last
     * row of the first section that contains a REPS_LINK row.
     */
    override fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        clearFocus()
        val rowReps = FormRow(
            tag = Tags.REPS_LINK.value,
            title = getString(R.string.User),
            type = FormRowTypes.multiRow
        )
        val position = adapter.data.indexOfFirst { it.rows.any{ r -> r.tag ==  rowReps.tag } }
        val section = adapter.data.get(position)
        addRow(rowReps, position, section.adapter.data.size, false)
    }


    /**
     * Clearing a user row drops its rep's GUID from repsGUIDS. The first row is emptied rather
     * than removed, so the section always keeps one row to pick into, and later rows are removed.
     */
    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        clearFocus()
        val repRow = row.rowValue?.value as? Rep
        if (repRow != null && repsGUIDS.contains(repRow.GUID))
            repsGUIDS.remove(repRow.GUID)
        if (rowPosition == 0) {
            reloadRow(row, null, sectionPosition = sectionPosition, rowPosition = rowPosition)
        } else {
            removeRow(row, rowPosition, sectionPosition)
        }
    }

    /**
     * Dispatches taps by row tag. Selectors open the shared selector dialog, user rows open the
     * rep picker, and the card and location rows start their actions.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        when (row.tag) {
            Tags.COUNTRY.value, Tags.REGION.value, Tags.LANGUAGE.value, Tags.DEPARTMENT.value,
            Tags.ACTIVITY.value, Tags.CATEGORY.value, Tags.ZONE.value, Tags.SOURCE.value -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.REPS_LINK.value, Tags.ATTENDED_BY.value -> {
                // The rep picker is given the loaded reps and this form as its listener, along
                // with the row's position, so the pick can be applied to the right row.
                val fragment = FormUserHelper(row.title, reps = reps, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                fragment.show(this.parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            Tags.CARD_PIC.value -> showPictureDialog(sectionPosition)
            Tags.CURRENT_LOCATION.value -> getLocation(address)
        }
    }

    /**
     * Writes each edit into the model. somethingHasChanged is set before the null check, so a null
     * value still counts as a change while leaving lead as it was. Text rows deliver Strings, and
     * selectors deliver a FormRowValueObject whose value is the key.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        if (newValue == null) {
            return
        }
        when (row.tag) {
            Tags.TITLE.value ->
                lead.title = (newValue as? FormRowValueObject)?.value as? String ?: ""
            Tags.NAME.value ->
                lead.firstName = newValue as? String ?: ""
            Tags.LASTNAME.value ->
                lead.lastName = newValue as? String ?: ""
            Tags.POSITION.value ->
                lead.position = newValue as? String ?: ""
            // Selector rows store the key and then reload the row so it shows the chosen label.
            Tags.DEPARTMENT.value -> {
                lead.department = (newValue as? FormRowValueObject)?.value as? String ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.SOURCE.value -> {
                lead.source = (newValue as? FormRowValueObject)?.value as? String ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.INTERESTED_IN.value -> lead.subject = newValue as? String ?: ""
            Tags.TELEPHONE.value -> lead.telephone = newValue as? String ?: ""
            Tags.MOBILE.value -> lead.mobile = newValue as? String ?: ""
            Tags.EMAIL.value -> lead.email = newValue as? String ?: ""
            Tags.FAX.value -> lead.fax = newValue as? String ?: ""
            Tags.COMMENTS.value -> lead.desc = newValue as? String ?: ""
            Tags.COMPANY.value -> lead.customerName = newValue as? String ?: ""
            // Only a Rep value is accepted. Anything else leaves attended by and the row
            // unchanged.
            Tags.ATTENDED_BY.value -> {
                val attendedBy = (newValue as? FormRowValueObject)?.value
                (attendedBy as? Rep)?.let {
                    lead.attendedByGUID = it.GUID
                    lead.attendedBy = it.getName()
                    reloadRow(row, newValue as? FormRowValueObject)
                }
            }
            Tags.ADDRESS1.value -> address?.address = newValue as? String ?: ""
            Tags.ADDRESS2.value -> address?.address2 = newValue as? String ?: ""
            Tags.CITY.value -> address?.city = newValue as? String ?: ""
            Tags.POSTCODE.value -> address?.zip = newValue as? String ?: ""
            // Coordinates are parsed from the value's text, so "41.5" becomes 41.5, while text
            // that is not a number becomes null and clears the coordinate rather than failing.
            Tags.LATITUDE.value -> address?.latitude = newValue.toString().toDoubleOrNull()
            Tags.LONGITUDE.value -> address?.longitude = newValue.toString().toDoubleOrNull()
            // A new country clears the stored region, because the old one may not belong to it,
            // and reloads the region row with no value and that country's regions. Picking a
            // country with code ES empties regionCode and lists only the regions returned for ES.
            Tags.COUNTRY.value -> {
                val country = (newValue as? FormRowValueObject)?.value as? Country
                country?.let {
                    address?.country = it.name
                    address?.countryCode = it.code
                    reloadRow(row, newValue as? FormRowValueObject)
                    address?.regionCode = ""
                    address?.region = ""
                    val regions = MasterController.getRegions(it.code)
                    reloadRow(regionRow, null, spinnerArray = ArrayList(regions.map{ r -> FormRowValueObject(r, r.code.separateTextBy(r.name, " | ")) }))
                }
            }
            // The region row is reloaded through the kept regionRow reference.
            Tags.REGION.value -> {
                val region = (newValue as? FormRowValueObject)?.value as? Region
                region?.let {
                    address?.region = it.name
                    address?.regionCode = it.code
                    reloadRow(regionRow, newValue as? FormRowValueObject)
                }
            }
            Tags.LANGUAGE.value -> {
                lead.language = ((newValue as? FormRowValueObject)?.value as? String?) ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.ACTIVITY.value -> {
                lead.activityCode = (newValue as? FormRowValueObject)?.value as? String ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.CATEGORY.value -> {
                lead.categoryCode = (newValue as? FormRowValueObject)?.value as? String ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.ZONE.value -> {
                lead.zoneCode = (newValue as? FormRowValueObject)?.value as? String ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.SOURCE.value -> {
                lead.source = (newValue as? FormRowValueObject)?.value as? String ?: ""
                reloadRow(row, newValue as? FormRowValueObject)
            }
            // Updates the existing Twitter entry if there is one, and otherwise appends a new
            // ContactItem. The let block returns Unit, which is not null, so the add runs only
            // when no entry of that type exists. The other social rows below follow the same rule.
            Tags.TWITTER.value -> lead.socialInfo.firstOrNull { it.type == SocialType.Twitter.value }?.let { item ->
                item.value = newValue as? String ?: ""
            } ?: lead.socialInfo.add(
                ContactItem(
                value = newValue as? String ?: "",
                type = SocialType.Twitter.value)
            )

            Tags.INSTAGRAM.value -> lead.socialInfo.firstOrNull { it.type == SocialType.Instagram.value }?.let { item ->
                item.value = newValue as? String ?: ""
            } ?: lead.socialInfo.add(ContactItem(
                value = newValue as? String ?: "",
                type = SocialType.Instagram.value)
            )

            Tags.FACEBOOK.value -> lead.socialInfo.firstOrNull { it.type == SocialType.Facebook.value }?.let { item ->
                item.value = newValue as? String ?: ""
            } ?: lead.socialInfo.add(ContactItem(
                value = newValue as? String ?: "",
                type = SocialType.Facebook.value)
            )

            Tags.SKYPE.value -> lead.socialInfo.firstOrNull { it.type == SocialType.Skype.value }?.let { item ->
                item.value = newValue as? String ?: ""
            } ?: lead.socialInfo.add(ContactItem(
                value = newValue as? String ?: "",
                type = SocialType.Skype.value)
            )

            Tags.LINKEDIN.value -> lead.socialInfo.firstOrNull { it.type == SocialType.Linkedin.value }?.let { item ->
                item.value = newValue as? String ?: ""
            } ?: lead.socialInfo.add(ContactItem(
                value = newValue as? String ?: "",
                type = SocialType.Linkedin.value)
            )

            Tags.WEB.value -> lead.socialInfo.firstOrNull { it.type == SocialType.Website.value}?.let {item ->
                item.value = newValue as? String ?: ""
            } ?: lead.socialInfo.add(ContactItem(
                value = newValue as? String ?: "",
                type = SocialType.Website.value)
            )
            // Switching on inserts the address section right after the switch's own section.
            // Switching off removes it, but values already written to address stay and are saved.
            Tags.advancedSwitch.value -> {
                clearFocus()
                if (newValue as? Boolean == true) {
                    addSection(addressSection, position = sectionPosition + 1)
                } else {
                    removeSection(addressSection)
                }
            }
            Tags.socialSwitch.value -> {
                clearFocus()
                if (newValue as? Boolean == true) {
                    addSection(socialInfoSection, position = sectionPosition + 1)
                } else {
                    removeSection(socialInfoSection)
                }
            }
            // Duplicate reps are rejected with a toast. Replacing a row's rep removes the old GUID
            // first. With a row showing A and repsGUIDS [A, B], picking C gives [B, C], while
            // picking B shows the toast and changes nothing.
            Tags.REPS_LINK.value -> {
                val rep = (newValue as? FormRowValueObject)?.value
                (rep as? Rep)?.let {
                    if (!repsGUIDS.contains(it.GUID)) {
                        (row.rowValue?.value as? Rep)?.let { r -> repsGUIDS.remove(r.GUID) }
                        repsGUIDS.add(it.GUID)
                        reloadRow(row, newValue as? FormRowValueObject, rowPosition = rowPosition, sectionPosition = sectionPosition)
                    } else {
                        CustomToast.make(requireContext(), getString(R.string.Already_existing_user))
                    }
                }
            }
            // Switch value converted to the 1 or 0 the lead stores.
            Tags.ALLOW_MARKETING.value -> lead.allowMarketing = if (newValue as? Boolean == true) 1 else 0
        }
    }

    /**
     * Keeps the bitmap for upload after the save and shows the image's uri in the card row.
     */
    override fun updateImage(bitmap: Bitmap?, uri: Uri?) {
        super.updateImage(bitmap, uri)
        cardImage = bitmap
        val fromCamera = FormRowValueObject(uri)
        reloadRow(imageRow, fromCamera)
    }

    /**
     * Location results go into address and into both coordinate rows, and count as a change, so
     * saving will push them.
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        somethingHasChanged = true
        address?.latitude = latitude
        address?.longitude = longitude
        reloadRow(latAddressRow, FormRowValueObject(latitude, "$latitude"))
        reloadRow(lonAddressRow, FormRowValueObject(longitude, "$longitude"))
    }

    /**
     * Checks run in order: a non-empty subject, then the coordinate format on a non-empty address.
     * A failed check shows a toast and returns before performingAction is set, so the user can
     * correct it and try again.
     */
    private fun saveLead() {

        if (lead.subject.isEmpty()) {
            CustomToast.make(requireContext(), getString(R.string.lead_subject_cant_be_empty), isError = true)
            return
        }

        address?.let {
            if (!it.isEmpty()) {
                // Only coordinates that are present are checked, so an address without them
                // passes.
                if (it.latitude != null && !GeneralUtils.isLatitudeFormatCorrect(it.latitude)) {
                    CustomToast.make(requireContext(), getString(R.string.Latitude_wrong_format), isError = true)
                    return
                }
                if (it.longitude != null && !GeneralUtils.isLongitudeFormatCorrect(it.longitude)) {
                    CustomToast.make(requireContext(), getString(R.string.Longitude_wrong_format), isError = true)
                    return
                }
            }
        }
        if (!performingAction) {
            performingAction = true
            // With no edits, saving only closes the form and calls no controller.
            if (somethingHasChanged) {
                val progressDialog = LoadingDialog(requireContext())
                progressDialog.startLoadingDialog(true)

                address?.let {
                    // The lead keeps exactly one address, which replaces any previous list.
                    lead.addresses = arrayListOf(it)//ONLY ONE ADDRESS IS KEPT PER LEAD
                }

                //IF THE LEAD HAS AN IMAGE IT WILL BE SAVED ASYNC*
                val guid = if (inEditMode)
                    LeadController.sharedInstance().update(lead)
                else
                    LeadController.sharedInstance().create(lead, repsGUIDS)

                // On success with a GUID, the saved lead is loaded and any card image is uploaded
                // against it, with its result ignored. On failure, the local lead is sent to the
                // listener instead. The form closes in both cases.
                SyncOnDemandController.push(singleObjectGUID = guid, syncItem = SyncItem.leads) { success, newGuid ->
                    if (success && newGuid != null) {
                        val newLead = LeadController.sharedInstance().find(newGuid)
                        newLead?.let {
                            val img = cardImage
                            if (img != null) {
                                MediaController.sharedInstance().saveMediaAndPushToServer(
                                    imgData = img,
                                    entity = Entity.lead,
                                    mediaEntityGUID = it.GUID,
                                    callback = { _, _ -> }
                                )
                            }
                        }
                        progressDialog.dismissDialog()
                        CustomToast.make(requireContext(), getString(R.string.lead_successfully_uploaded))
                        listener?.shouldReload(newLead)
                        dialog?.dismiss()
                    } else {
                        CustomToast.make(requireContext(), getString(R.string.could_not_upload_lead), isError = true)
                        progressDialog.dismissDialog()
                        listener?.shouldReload(lead)
                        dialog?.dismiss()
                    }
                }
            } else {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Row tags used to create rows and to match them in onClickListener and onValueChange. Each
     * value must stay distinct, because the when blocks pick the first matching branch.
     */
    private enum class Tags(val value: String) {
        CARD_PIC("Card_Pic"),
        INTERESTED_IN("Interested in"),
        COMPANY("Company"),
        TELEPHONE("Telephone"),
        MOBILE("Mobile"),
        FAX("Fax"),
        EMAIL("Email"),
        TITLE("Title"),
        NAME("Name"),
        LASTNAME("Lastname"),
        POSITION("Position"),
        DEPARTMENT("Department"),
        SOURCE("Source"),
        COMMENTS("Comments"),
        ATTENDED_BY("Attended_By"),
        REPS_LINK("Reps_Link"),
        ALLOW_MARKETING("Allow_marketing"),
        LANGUAGE("Language"),
        ACTIVITY("activity_code"),
        CATEGORY("category_code"),
        ZONE("zone"),
        KRCCOST("krCCost"),
        advancedSwitch("advancedSwitch"),
        ADDRESS1("Address1"),
        ADDRESS2("Address2"),
        LATITUDE("Latitude"),
        LONGITUDE("Longitude"),
        CURRENT_LOCATION("Current_Location"),
        CITY("City"),
        POSTCODE("Postcode"),
        COUNTRY("Country"),
        REGION("Region"),
        socialSwitch("socialSwitch"),
        TWITTER("Twitter"),
        INSTAGRAM("Instagram"),
        FACEBOOK("Facebook"),
        SKYPE("Skype"),
        LINKEDIN("Linkedin"),
        WEB("Web")
    }

    companion object {
        val TAG = "LeadForm"
    }
}
