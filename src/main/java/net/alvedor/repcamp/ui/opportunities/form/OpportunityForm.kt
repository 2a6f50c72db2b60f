/*
 * Builds and runs a dialog form that creates or edits an opportunity, together with the address
 * attached to it. When the dialog attaches, it loads the address and the assignable reps in a
 * main-thread coroutine. setupForm then turns the opportunity, the address and those reps into
 * sections of tagged rows. onClickListener opens a picker for the tapped row, and onValueChange
 * writes each edit straight into the shared opportunity, address and repsGUIDS state. Rows are
 * reloaded as other rows change, for example account to management and billing, country to region,
 * and location to latitude and longitude. saveOpportunity validates that state before
 * createEditOpportunity stores it, pushes it for sync and notifies the listener.
 */
package net.alvedor.repcamp.ui.opportunities.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.RelatedAccount
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepType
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
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormContactHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * The opportunity passed in is mutated in place by every edit, so the caller sees the changes even
 * if the user discards them. inEditMode selects prefilled values and read-only owner and
 * assigned-user sections, while create mode offers selectors. With onlyAddress set, only the
 * address and geolocation sections are built. canEditAccount only sets whether the account row is
 * enabled.
 */
class OpportunityForm(
    var opportunity: Opportunity,
    var inEditMode: Boolean = false,
    var onlyAddress:Boolean = false, //solo para poder crear una dirección relacionada a una oportunidad ya existente
    var canEditAccount: Boolean = true,
    val shouldDismissForm : Boolean = true,
    val listener : ShouldReload?,
    transition: FormDialogTransition = FormDialogTransition.fromBottom
) : FormBuilder(transition = transition){

    /**
     * Called from the sync callback in createEditOpportunity with the stored copy of the
     * opportunity when one is found, otherwise with the in-memory opportunity.
     */
    interface ShouldReload{
        fun shouldReload(opportunity: Opportunity)
    }

    /**
     * Stops a second save from starting while one is running. saveOpportunity sets it before
     * saving. It goes back to false only when the user picks "keep editing" in the ownership
     * warning, or when the form attaches again.
     */
    private var performingAction = false
    /**
     * Set by every onValueChange and updateLatLon call. When it is false, saving just closes the
     * dialog and the back press closes without asking.
     */
    private var somethingHasChanged = false
    /**
     * Stays null until the onAttach coroutine assigns it. Both branches there assign an Address,
     * so from then on it is non-null, and address rows and coordinates write into it.
     */
    private var address: Address? = null
    /**
     * Reps returned for the opportunity entity. setupForm uses the first one as the default owner
     * or assigned user, and the owner and user pickers list them.
     */
    private lateinit var reps: ArrayList<Rep>
    /**
     * GUIDs of the reps currently chosen in the assigned-user rows. Create passes them to the
     * controller. They are used to reject a rep picked twice and an owner who is also an assigned
     * user.
     */
    private val repsGUIDS = ArrayList<String>()

    /**
     * These rows are kept so that a change in one row can reload another one. Each stays null when
     * its section is not built, for example all of them except region, latitude and longitude when
     * onlyAddress is true.
     */
    private var accountRow: FormRow? = null
    private var contactRow: FormRow? = null
    private var deciderRow: FormRow? = null
    private var regionRow: FormRow? = null
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null
    private var managementAccountRow: FormRow? = null
    private var billingAccountRow: FormRow? = null

    /**
     * Each row is identified by its tag string, and both onClickListener and onValueChange
     * dispatch on these values. Every assigned-user row shares REPS_LINK, which is also how the
     * add-user button finds its section.
     */
    private enum class Tags(val value: String) {
        SUBJECT("Subject"),
        DESCRIPTION("Description"),
        LIKELIHOOD("Likelihood"),
        STATUS("Status"),
        ACCOUNT("Account"),
        MANAGEMENT_ACCOUNT("management_account"),
        BILLING_ACCOUNT("billing_account"),
        CONTACT("Contact"),
        DECIDER("Decider"),
        ESTIMATED_CLOSE_DATE("Estimated_close_date"),
        ESTIMATED_VALUE("Estimated_value"),
        ESTIMATED_QUANTITY("Estimated_quantity"),
        FINAL_CLOSE_DATE("Final_close_date"),
        FINAL_VALUE("Final_value"),
        ADDRESS1("Address1"),
        ADDRESS2("Address2"),
        CITY("City"),
        LATITUDE("Latitude"),
        LONGITUDE("Longitude"),
        CURRENT_LOCATION("Current_Location"),
        POSTCODE("Postcode"),
        COUNTRY("Country"),
        REGION("Region"),
        OWNER("Owner"),
        REPS_LINK("Reps_Link")
    }

    /**
     * The back key is routed through shouldDismiss, so unsaved changes ask for confirmation
     * instead of closing the dialog at once.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object: Dialog(requireContext(), theme){
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The loading dialog is shown before the database lookups and handed on to loadDialogData
        // once address and reps are ready.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        // Address and reps are loaded before loadDialogData runs. reps is lateinit, so anything
        // reading it before this coroutine assigns it throws.
        MainScope().launch {
            // Reset on every attach, so an instance that attaches again starts with no pending
            // changes and no save in progress.
            somethingHasChanged = false
            performingAction = false
            // An empty GUID means the opportunity has never been stored, so there is nothing to
            // look up. An existing opportunity with no stored address also gets a new one. Either
            // way the new address has a random GUID, is related to the opportunity entity and is
            // flagged as locally created.
            if(opportunity.GUID.isNotEmpty()) {
                val addressAux = OpportunityController.findAddress(opportunity.GUID)
                if(addressAux != null){
                    address = addressAux
                }else{
                    address = Address().apply {
                        GUID = UUID.randomUUID().toString()
                        relatedEntity = AddressRelatedEntity.opportunity
                        localFlag = LocalFlag.created
                    }
                }
            }else{
                address = Address().apply {
                    GUID = UUID.randomUUID().toString()
                    relatedEntity = AddressRelatedEntity.opportunity
                    localFlag = LocalFlag.created
                }
            }
            // Must be assigned before any code reads reps, because setupForm and the owner and
            // user pickers read it.
            reps = RepController.getRepsToAssignTo(Entity.opportunity)
            // loadDialogData is queued as a separate main-thread coroutine, after address and
            // reps have been assigned above.
            MainScope().launch {
                loadDialogData(loadingDialog)
            }
        }
    }

    /**
     * Called once the view exists, because setToolbar needs binding.toolbar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    /**
     * The title checks onlyAddress before edit mode. With onlyAddress and inEditMode both true,
     * the title is Edit_address. With only inEditMode true, it is Edit_opportunity, and otherwise
     * New_opportunity.
     */
    private fun setToolbar() {
        // add save button and menu
        binding.toolbar.title = if (onlyAddress) getString(R.string.Edit_address) else getString(if (inEditMode) R.string.Edit_opportunity else R.string.New_opportunity)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                // The save item is the only menu action handled here.
                R.id.save_btt -> {
                    saveOpportunity()
                }
            }

            // Returning true marks every menu click as consumed, including items with no branch
            // here.
            true
        }
    }

    /**
     * Sections are added in this order: main information, accounts and other information (all
     * skipped when onlyAddress is true), then address and geolocation (only when opportunity
     * addresses are enabled in settings), then owner and assigned users (skipped when onlyAddress
     * is true). When onlyAddress is true and the address setting is off, no sections are added
     * before createForm.
     */
    override fun setupForm() {
        super.setupForm()
        // A new FormManager is created on each call, so building the form again does not stack
        // sections onto the old ones.
        form = FormManager()

        // One variable is reused for every section. Each section must be passed to addFormSection
        // before the variable is assigned the next one.
        var section: FormSection
        if (!onlyAddress) {
            section = form.formSection(getString(R.string.Main_information))

            section.addRow(
                FormRow(
                    Tags.SUBJECT.value, FormRowTypes.plainText, getString(R.string.Subject),
                    required = true
                ).apply {
                    // Values are filled in only when editing. In create mode the row starts empty
                    // even if the opportunity already has a subject.
                    if (inEditMode) {
                        rowValue = FormRowValueObject(null, opportunity.subject)
                    }
                })

            section.addRow(
                FormRow(Tags.DESCRIPTION.value, FormRowTypes.textArea, getString(R.string.Comment))
                    .apply {
                        if (inEditMode) {
                            rowValue = FormRowValueObject(null, opportunity.desc)
                        }
                    })

            // the status row is only shown when creating, listing all the statuses and
            // preselecting the default one
            if (!inEditMode) {
                // Statuses are shown as "code | description" and carry the Aux itself as the
                // value, which onValueChange reads back as the status.
                val statuses =
                    OpportunityController.getOpportunityStatuses(false)
                section.addRow(
                    FormRow(
                        Tags.STATUS.value,
                        FormRowTypes.customSelector,
                        getString(R.string.Status),
                        spinnerArray = ArrayList(statuses.map {
                            FormRowValueObject(
                                it,
                                separateTextBy(it.code, it.description, " | ")
                            )
                        }),
                    ).apply {
                        // The default status is written into the opportunity now, so a new
                        // opportunity has a status even if the row is never touched. The label is
                        // the string resource named by the description, or the raw description
                        // when no such resource exists.
                        OpportunityController.getOpportunityDefaultStatus()?.let {
                            opportunity.status = it
                            rowValue = FormRowValueObject(it.code,
                                stringFromResourcesByName(resources, it.description) ?: it.description)
                        }
                    }
                )
            }

            // The value is the raw likelihood and the label adds a percent sign, so 40.0 shows as
            // "40.0%". In create mode the row starts empty.
            section.addRow(
                FormRow(
                    Tags.LIKELIHOOD.value,
                    FormRowTypes.percentatgeBar,
                    getString(R.string.likelihood)
                ).apply {
                    if (inEditMode) {
                        rowValue = FormRowValueObject(
                            opportunity.likelihood,
                            "${opportunity.likelihood}%"
                        )
                    }
                }
            )

            // The footer explaining likelihood appears only when the setting has text.
            if (UserSettings.opportunityLikelyDefinition().isNotEmpty()) {
                section.footerInfo = UserSettings.opportunityLikelyDefinition()
            }
            form.addFormSection(section)

            section = form.formSection(getString(R.string.Accounts))

            // Unlike most rows, the account row is prefilled in create mode too, so a caller can
            // preselect the account. canEditAccount false shows the account but does not let it be
            // changed.
            accountRow = FormRow(
                Tags.ACCOUNT.value,
                FormRowTypes.customSelector,
                getString(R.string.Account),
                required = true,
                isEnabled = canEditAccount
            )
            // The label uses the "code | mainName" format that setManagementBillingAccount also
            // uses.
            opportunity.account?.let {
                accountRow?.rowValue = FormRowValueObject(
                    it,
                    separateTextBy(opportunity.account!!.code, opportunity.account!!.mainName, " | ")
                )
            }
            section.addRow(accountRow)

            if (UserSettings.isAccountManagementEnabled()) {
                // In create mode with a preselected account, the account's default management
                // account is copied into relatedAccounts. Any earlier management relation is
                // removed first, so at most one stays. Nothing changes when the code finds no
                // item.
                if (!inEditMode && opportunity.account != null) {
                    // add default management account if there is any
                    AccountController.findItemByCode(opportunity.account!!.managementAccountCode)
                        ?.also { itemFound ->
                            opportunity.relatedAccounts.removeAll { it.relation == AccountMasterType.management }
                            opportunity.relatedAccounts.add(itemFound.run {
                                RelatedAccount(
                                    Entity.opportunity,
                                    "",
                                    GUID,
                                    code,
                                    AccountMasterType.management
                                )
                            })
                        }
                }
                // The row shows whichever management relation is present now, looked up by code in
                // AccountMasterRepository. If the code is not found there, the row stays empty
                // although the relation stays in relatedAccounts.
                managementAccountRow = FormRow(
                    Tags.MANAGEMENT_ACCOUNT.value,
                    FormRowTypes.customSelector,
                    getString(R.string.Management_account)
                )
                opportunity.relatedAccounts.find { it.relation == AccountMasterType.management }?.accountCode?.let{ accountCode ->
                    AccountMasterRepository.findByCode(accountCode)?.let{ master ->
                        managementAccountRow?.rowValue = FormRowValueObject(
                            master,
                            separateTextBy(master.code, master.mainName, " | ")
                        )
                    }
                }
                section.addRow(managementAccountRow)
            }

            // Mirrors the management block for the billing relation, driven by the account's
            // billingAccountCode.
            if (UserSettings.isAccountBillingEnabled()) {
                if (!inEditMode && opportunity.account != null) {
                    AccountController.findItemByCode(opportunity.account!!.billingAccountCode)
                        ?.also { itemFound ->
                            opportunity.relatedAccounts.removeAll { it.relation == AccountMasterType.billing }
                            opportunity.relatedAccounts.add(itemFound.run {
                                RelatedAccount(
                                    Entity.opportunity,
                                    "",
                                    GUID,
                                    code,
                                    AccountMasterType.billing
                                )
                            })
                        }
                }
                billingAccountRow = FormRow(
                    Tags.BILLING_ACCOUNT.value,
                    FormRowTypes.customSelector,
                    getString(R.string.Billing_account)
                )
                opportunity.relatedAccounts.find { it.relation == AccountMasterType.billing }?.accountCode?.let{ accountCode ->
                    AccountMasterRepository.findByCode(accountCode)?.let { master ->
                        billingAccountRow?.rowValue = FormRowValueObject(master,
                            separateTextBy(master.code, master.mainName, " | "))
                    }
                }
                section.addRow(billingAccountRow)
            }

            // Prefilled from the contact object held on the opportunity and labelled with its
            // name.
            contactRow = FormRow(
                Tags.CONTACT.value,
                FormRowTypes.customSelector,
                getString(R.string.Contact)
            )
            opportunity.contact?.let {
                contactRow?.rowValue = FormRowValueObject(it, opportunity.contact!!.getName())
            }
            section.addRow(contactRow)

            deciderRow = FormRow(
                Tags.DECIDER.value,
                FormRowTypes.customSelector,
                getString(R.string.Decider)
            )
            // The decider is held on the opportunity only as a GUID and a name, so the contact is
            // looked up here. An unknown GUID leaves the row empty.
            ContactController.find(opportunity.deciderGUID)?.let {
                deciderRow?.rowValue = FormRowValueObject(it, it.getName())
            }
            section.addRow(deciderRow)

            form.addFormSection(section)

            section = form.formSection(getString(R.string.Other_information))

            section.addRow(
                FormRow(
                    Tags.ESTIMATED_CLOSE_DATE.value,
                    FormRowTypes.datePicker,
                    getString(R.string.Estimated_close_date)
                )
                    .apply {
                        if (inEditMode) {
                            // The estimated close date uses a date-only picker, while the final
                            // close date below uses a date-and-time picker.
                            rowValue = FormRowValueObject(opportunity.estimatedCloseDate)
                        }
                    }
            )

            section.addRow(
                FormRow(
                    Tags.ESTIMATED_VALUE.value,
                    FormRowTypes.numberWithDecimal,
                    getString(R.string.Estimated_amount)
                ).apply {
                    // The value is the formatted amount and the label adds the currency symbol.
                    // Whatever string the row sends back is parsed by onValueChange, and text that
                    // is not a number becomes 0.0.
                    if (inEditMode) {
                        rowValue = FormRowValueObject(
                            GeneralUtils.formatTotalValue(opportunity.estimatedCloseValue),
                            GeneralUtils.formatTotal(opportunity.estimatedCloseValue, currencySymbol = UserSettings.currencySymbol())
                        )
                    }
                }
            )

            section.addRow(
                FormRow(
                    Tags.ESTIMATED_QUANTITY.value,
                    FormRowTypes.numberWithDecimal,
                    getString(R.string.Estimated_quantity)
                ).apply {
                    if (inEditMode) {
                        // The quantity is shown raw, without currency formatting, for example 3.0
                        // shows as "3.0".
                        rowValue = FormRowValueObject(opportunity.estimatedQuantityValue, opportunity.estimatedQuantityValue.toString())
                    }
                }
            )

            // Final close date and final value exist only when editing, so a new opportunity can
            // never set them from this form.
            if (inEditMode) {
                section.addRow(
                    FormRow(
                        Tags.FINAL_CLOSE_DATE.value,
                        FormRowTypes.dateTimePicker,
                        getString(R.string.final_close_date)
                    )
                        .apply {
                            rowValue = FormRowValueObject(opportunity.finalCloseDate)
                        }
                )

                section.addRow(
                    FormRow(
                        Tags.FINAL_VALUE.value,
                        FormRowTypes.numberWithDecimal,
                        getString(R.string.Final_value)
                    ).apply {
                        rowValue = FormRowValueObject(
                            GeneralUtils.formatTotalValue(opportunity.finalCloseValue),
                            GeneralUtils.formatTotal(opportunity.finalCloseValue, currencySymbol = UserSettings.currencySymbol())
                        )
                    }
                )
            }

            form.addFormSection(section)
        }

        if (UserSettings.opportunityAddress()) {
            // The same address section is built for a full form and for an address-only form. It
            // depends only on the opportunityAddress setting.
            section = form.formSection(getString(R.string.Address).uppercase(Locale.ROOT))

            section.addRow(
                FormRow(
                    Tags.ADDRESS1.value,
                    FormRowTypes.plainText,
                    getString(R.string.Street_Address)
                ).apply {
                    // Prefilled only when editing. A new opportunity's address is blank anyway,
                    // because onAttach builds it empty.
                    if (inEditMode && address != null) {
                        rowValue = FormRowValueObject(null, address?.address ?: "")
                    }
                }
            )
            section.addRow(
                FormRow(
                    Tags.ADDRESS2.value,
                    FormRowTypes.plainText,
                    getString(R.string.Address2)
                ).apply {
                    if (inEditMode && address != null) {
                        rowValue = FormRowValueObject(null, address?.address2 ?: "")
                    }
                }
            )
            section.addRow(
                FormRow(
                    Tags.CITY.value,
                    FormRowTypes.plainText,
                    getString(R.string.City)
                ).apply {
                    if (inEditMode && address != null) {
                        rowValue = FormRowValueObject(null, address?.city ?: "")
                    }
                }
            )
            section.addRow(
                FormRow(
                    Tags.POSTCODE.value,
                    FormRowTypes.plainText,
                    getString(R.string.Zip_Code)
                ).apply {
                    if (inEditMode && address != null) {
                        rowValue = FormRowValueObject(null, address?.zip ?: "")
                    }
                }
            )
            // The choices carry Country objects, but the prefilled value carries only the country
            // code string with a "code | name" label. onValueChange ignores any value that is not
            // a Country.
            section.addRow(
                FormRow(
                    Tags.COUNTRY.value,
                    FormRowTypes.customSelector,
                    getString(R.string.Country),
                    spinnerArray = ArrayList(MasterController.getCountries().map {
                        FormRowValueObject(it, separateTextBy(it.code, it.name, " | "))
                    })
                ).apply {
                    if (inEditMode) {
                        if (address?.countryCode?.isNotEmpty() == true) {
                            rowValue = FormRowValueObject(
                                address?.countryCode,
                                separateTextBy(address?.countryCode ?: "", address?.country, " | ")
                            )
                        }
                    }
                }
            )

            regionRow = FormRow(
                Tags.REGION.value,
                FormRowTypes.customSelector,
                getString(R.string.Region)
            )
            // The region list is filled only when the address already has a country. Otherwise it
            // stays empty until a country is picked in onValueChange.
            if (address?.countryCode?.isNotEmpty() == true) {
                regionRow?.spinnerArray = ArrayList(
                    MasterController.getRegions(address!!.countryCode).map {
                        FormRowValueObject(it, separateTextBy(it.code, it.name, " | "))
                    }
                )
            }
            if (inEditMode) {
                if (address?.regionCode?.isNotEmpty() == true) {
                    regionRow?.rowValue = FormRowValueObject(
                        address?.regionCode,
                        separateTextBy(address?.regionCode ?: "", address?.region, " | ")
                    )
                }
            }
            section.addRow(regionRow)

            form.addFormSection(section)

            section = form.formSection(getString(R.string.Geolocation))

            // Latitude and longitude are typed as text. They are also kept as fields so
            // updateLatLon can push device coordinates into them.
            latAddressRow = FormRow(
                Tags.LATITUDE.value,
                FormRowTypes.numberWithDecimal,
                getString(R.string.Latitude)
            )
            if (inEditMode) {
                if (address?.latitude != null) {
                    latAddressRow?.rowValue =
                        FormRowValueObject(address?.latitude, address?.latitude.toString())
                }
            }
            section.addRow(latAddressRow)

            lonAddressRow = FormRow(
                Tags.LONGITUDE.value,
                FormRowTypes.numberWithDecimal,
                getString(R.string.Longitude)
            )
            if (inEditMode) {
                if (address?.longitude != null) {
                    lonAddressRow?.rowValue =
                        FormRowValueObject(address?.longitude, address?.longitude.toString())
                }
            }
            section.addRow(lonAddressRow)

            // Tapping this button calls getLocation, and the coordinates come back through
            // updateLatLon.
            section.addRow(
                FormRow(
                    Tags.CURRENT_LOCATION.value,
                    FormRowTypes.button,
                    getString(R.string.Current_Location)
                )
            )

            form.addFormSection(section)
        }

        // asignar o reasignar usuarios
        if (!onlyAddress) {
            // When editing, the owner is shown read-only as the first stored owner. The section is
            // left out when there is none, and ownership cannot be changed from this form.
            if (inEditMode) {
                val assignedUsers = OpportunityController.getAssignedUsersToOpportunity(opportunity.GUID, RepType.owner)
                if (assignedUsers.isNotEmpty()) {
                    section = form.formSection(getString(R.string.Owner))
                    section.addRow(
                        FormRow(
                            Tags.OWNER.value,
                            FormRowTypes.plainText,
                            getString(R.string.User),
                            FormRowValueObject(assignedUsers.first(), assignedUsers.first().getName()),
                            isEnabled = false
                        )
                    )
                    form.addFormSection(section)
                }
            } else if (LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Assign) ||
                LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Assign_Peer) ||
                LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Assign_Subordinate)
            ) {
                // In create mode the owner selector appears only for users holding at least one of
                // the three assign permissions, otherwise the owner section is absent.
                section = form.formSection(getString(R.string.Owner))

                val ownerRow = FormRow(
                    Tags.OWNER.value,
                    FormRowTypes.customSelector,
                    getString(R.string.User)
                )
                // When users may be owners, the first rep becomes the default owner. Otherwise the
                // first rep is used only if it is the logged-in company user and has isRep 1. For
                // example, a first rep with isRep 0 leaves ownerGUID empty and the row blank.
                if (UserSettings.opportunityAllowUsersAsOwner()) {
                    reps.firstOrNull()?.also { ownerIn ->
                        opportunity.ownerGUID = ownerIn.GUID
                        ownerRow.rowValue = FormRowValueObject(ownerIn, ownerIn.getName())
                    }
                } else if (reps.firstOrNull() != null && reps.first().GUID == LoginController.sharedInstance().loggedInCompany?.companyUserGUID) {
                    if (reps.first().isRep == 1) {
                        opportunity.ownerGUID = reps.first().GUID
                        ownerRow.rowValue =
                            FormRowValueObject(reps.first(), reps.first().getName())
                    }
                }
                section.addRow(ownerRow)

                form.addFormSection(section)
            }

            // When editing, assigned users are listed read-only and repsGUIDS stays empty. The
            // footer points to relation management for changes.
            if (inEditMode) {
                val assignedUsers = OpportunityController.getAssignedUsersToOpportunity(opportunity.GUID, RepType.noOwner)
                if (assignedUsers.isNotEmpty()) {
                    section = form.formSection(getString(R.string.Assigned_users))

                    assignedUsers.forEach { assigned ->
                        section.addRow(
                            FormRow(
                                Tags.REPS_LINK.value,
                                FormRowTypes.plainText,
                                getString(R.string.User),
                                FormRowValueObject(assigned, assigned.getName()),
                                isEnabled = false
                            )
                        )
                    }

                    section.footerInfo =
                        String.format(
                            getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management),
                            getString(R.string.Opportunity).lowercase(Locale.ROOT)
                        )

                    form.addFormSection(section)
                }
            } else if (LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Assign) ||
                LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Assign_Peer) ||
                LoginController.sharedInstance()
                    .hasPermissions(Permission.opportunity_Assign_Subordinate)
            ) {
                // The right bottom button of this section adds more assigned-user rows through
                // onRightBottomButtonClickListener.
                section = form.formSection(
                    getString(R.string.Assigned_users),
                    rightBottomButtonText = getString(R.string.Add_user)
                )

                val assignedRow = FormRow(
                    Tags.REPS_LINK.value,
                    FormRowTypes.multiRow,
                    getString(R.string.User)
                )

                // When users may not be owners, a first rep with isRep 0 is preassigned as an
                // assigned user, and its GUID is recorded so duplicate and owner checks see it.
                // With isRep 1, the rep is only a candidate for the owner row above.
                if (!UserSettings.opportunityAllowUsersAsOwner()) {
                    if (reps.firstOrNull() != null) {
                        if (reps.first().isRep == 0) {
                            repsGUIDS.add(reps.first().GUID)
                            assignedRow.rowValue =
                                FormRowValueObject(reps.first(), reps.first().getName())
                        }
                    }
                }

                section.addRow(assignedRow)

                form.addFormSection(section)
            }
        }

        // Runs only after every section has been added.
        createForm()
    }

    /**
     * Only the assigned-users section has this button, and it always contains a REPS_LINK row. The
     * search therefore finds that section's index, which is what rowPosition holds here.
     */
    override fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        // close keyboard
        clearFocus()

        val row = FormRow(
            Tags.REPS_LINK.value,
            FormRowTypes.multiRow,
            getString(R.string.User)
        )
        val rowPosition = adapter.data.indexOfFirst { formSection ->
            formSection.rows.any { it.tag == row.tag }
        }
        // Using the section's current row count as the position appends the new empty row after
        // the existing ones.
        super.addRow(row, rowPosition, adapter.data[rowPosition].adapter.data.size, false)
    }

    /**
     * The removed rep's GUID is dropped from repsGUIDS, so it can be picked again. The first row
     * is cleared instead of removed, so the section always keeps at least one user row.
     */
    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        // close keyboard
        clearFocus()
        (row.rowValue?.value as? Rep)?.also { rep ->
            if (repsGUIDS.contains(rep.GUID)) {
                repsGUIDS.remove(rep.GUID)
            }
        }
        if (rowPosition == 0) {
            reloadRow(row, null, rowPosition = rowPosition, sectionPosition = sectionPosition)
        } else {
            removeRow(row, rowPosition, sectionPosition)
        }
    }

    /**
     * Each tagged row opens its own picker. The chosen value comes back through onValueChange,
     * because the helpers receive this form as their listener.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // close keyboard
        clearFocus()
        when (row.tag) {
            Tags.ACCOUNT.value -> {
                // The account picker receives the current contact along with the row and its
                // position.
                val formAccountHelper = FormAccountHelper(
                    contact = opportunity.contact,
                    title = row.title,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this
                )
                formAccountHelper.show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }

            Tags.BILLING_ACCOUNT.value, Tags.MANAGEMENT_ACCOUNT.value -> {
                // Management and billing pickers use the same account helper but with no contact.
                val formAccountHelper = FormAccountHelper(
                    contact = null,
                    title = row.title,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this
                )
                formAccountHelper.show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }

            // These rows pick from their own spinnerArray, so the region row offers only what the
            // last country selection loaded.
            Tags.STATUS.value, Tags.COUNTRY.value,
            Tags.REGION.value ->
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)

            Tags.DECIDER.value, Tags.CONTACT.value -> {
                // The contact and decider picker receives the currently selected account.
                val formContactHelper = FormContactHelper(
                    title = row.title,
                    account = opportunity.account,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this
                )
                formContactHelper.show(
                    parentFragmentManager.beginTransaction(),
                    FormUserHelper.TAG
                )
            }

            Tags.OWNER.value, Tags.REPS_LINK.value -> {
                // The owner picker lists only reps with isRep 1 when users may not be owners,
                // while the assigned-user picker always gets every rep. For example, reps with
                // isRep 1, 0 and 1 give an owner list of two.
                val formUser = FormUserHelper(
                    row.title,
                    reps = ArrayList(if (row.tag == Tags.OWNER.value && !UserSettings.opportunityAllowUsersAsOwner()) reps.filter { it.isRep == 1 } else reps),
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this
                )
                formUser.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }

            Tags.CURRENT_LOCATION.value -> {
                // The form's own address is passed, and the result is handled in updateLatLon.
                getLocation(address)
            }

        }
    }

    /**
     * Any call marks the form dirty, even with a null value, but a null value changes nothing
     * else. The "else" branches below run for a non-null value that does not carry the expected
     * type, such as a value object wrapping null.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        newValue?.also {
            when (row.tag) {
                // Text rows store an empty string for anything that is not a String.
                Tags.SUBJECT.value -> opportunity.subject = (it as? String) ?: ""

                Tags.DESCRIPTION.value -> opportunity.desc = (it as? String) ?: ""

                // The percentage bar must send a Double, and any other type sets the likelihood to
                // 0.0.
                Tags.LIKELIHOOD.value -> opportunity.likelihood = (it as? Double) ?: 0.0

                Tags.STATUS.value -> {
                    opportunity.status = (it as? FormRowValueObject)?.value as? Aux
                    // Status rows send a value object with an Aux, which is stored directly as the
                    // opportunity status.
                    reloadRow(row, it as? FormRowValueObject)
                }

                Tags.ACCOUNT.value -> {
                    // A new account replaces GUID, name and object, then pulls that account's
                    // default management and billing accounts.
                    val value = (it as? FormRowValueObject)?.value as? Account
                    if (value != null) {
                        opportunity.accountGUID = value.GUID
                        opportunity.accountName = value.mainName
                        opportunity.account = value

                        // set the management and billing account
                        setManagementBillingAccount(value)

                        reloadRow(accountRow, it as? FormRowValueObject)
                    }else {
                        // Clearing the account empties relatedAccounts entirely, not only the
                        // management and billing relations, and blanks both of those rows.
                        opportunity.accountGUID = ""
                        opportunity.accountName = ""
                        opportunity.account = null
                        opportunity.relatedAccounts = arrayListOf()
                        // limpia los campos de cuenta de gestión y de facturación
                        reloadRow(billingAccountRow, null)
                        reloadRow(managementAccountRow, null)
                    }
                }

                Tags.MANAGEMENT_ACCOUNT.value -> {
                    // Keeps at most one management relation by removing the old one before adding
                    // the newly chosen account.
                    val value = (it as? FormRowValueObject)?.value as? Account
                    if (value != null) {
                        opportunity.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.management }
                        opportunity.relatedAccounts.add(
                            RelatedAccount(
                                Entity.opportunity,
                                "",
                                value.GUID,
                                value.code,
                                AccountMasterType.management
                            )
                        )
                        reloadRow(row, it as? FormRowValueObject)
                    }else {
                        opportunity.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.management }
                        reloadRow(row, null)
                    }
                }

                Tags.BILLING_ACCOUNT.value -> {
                    // Same replacement rule for the billing relation.
                    val value = (it as? FormRowValueObject)?.value as? Account
                    if (value != null) {
                        opportunity.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.billing }
                        opportunity.relatedAccounts.add(
                            RelatedAccount(
                                Entity.opportunity,
                                "",
                                value.GUID,
                                value.code,
                                AccountMasterType.billing
                            )
                        )
                        reloadRow(row, it as? FormRowValueObject)
                    }else {
                        opportunity.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.billing }
                        reloadRow(row, null)
                    }
                }

                Tags.CONTACT.value -> {
                    // The stored contact is fetched again by GUID instead of keeping the picked
                    // object. If the lookup returns null, the contact object is null while the
                    // GUID and name stay set.
                    val value = (it as? FormRowValueObject)?.value as? Contact
                    if (value != null) {
                        opportunity.contactGUID = value.GUID
                        opportunity.contactName = value.getName()
                        opportunity.contact = ContactController.find(value.GUID)
                        reloadRow(row, it as? FormRowValueObject)
                    }else {
                        opportunity.contactGUID = ""
                        opportunity.contactName = ""
                        opportunity.contact = null
                        reloadRow(row, null)
                    }
                }

                Tags.DECIDER.value -> {
                    // Only the decider's GUID and name are stored on the opportunity.
                    val value = (it as? FormRowValueObject)?.value as? Contact
                    if (value != null) {
                        opportunity.deciderGUID = value.GUID
                        opportunity.deciderName = value.getName()
                        reloadRow(row, it as? FormRowValueObject)
                    }else {
                        opportunity.deciderGUID = ""
                        opportunity.deciderName = ""
                        reloadRow(row, null)
                    }
                }

                Tags.ESTIMATED_CLOSE_DATE.value -> opportunity.estimatedCloseDate = it as? Date

                // The numeric rows must send String values, because this cast is unchecked. "12.5"
                // becomes 12.5, and "abc" or an empty string becomes 0.0.
                Tags.ESTIMATED_VALUE.value -> opportunity.estimatedCloseValue = (it as String).toDoubleOrNull() ?: 0.0

                Tags.ESTIMATED_QUANTITY.value -> opportunity.estimatedQuantityValue = (it as String).toDoubleOrNull() ?: 0.0

                Tags.FINAL_CLOSE_DATE.value -> opportunity.finalCloseDate = it as? Date

                Tags.FINAL_VALUE.value -> opportunity.finalCloseValue = (it as String).toDoubleOrNull() ?: 0.0

                // Address rows write into the shared address object, which create or update
                // receives when saving.
                Tags.ADDRESS1.value -> address?.address = (it as? String) ?: ""

                Tags.ADDRESS2.value -> address?.address2 = (it as? String) ?: ""

                Tags.CITY.value ->  address?.city = (it as? String) ?: ""

                Tags.POSTCODE.value -> address?.zip = (it as? String) ?: ""

                // Coordinates that cannot be parsed become null, and saveOpportunity skips its
                // format check for a null coordinate.
                Tags.LATITUDE.value -> address?.latitude = (it as? String)?.toDoubleOrNull()

                Tags.LONGITUDE.value -> address?.longitude = (it as? String)?.toDoubleOrNull()

                Tags.COUNTRY.value -> {
                    // Picking a country stores its name and code, then clears the region on both
                    // the address and the row. The region choices are reloaded for that country,
                    // so a region from another country cannot stay selected.
                    val value = (it as? FormRowValueObject)?.value as? Country
                    if (value != null) {
                        address?.country = value.name
                        address?.countryCode = value.code
                        reloadRow(row, it as? FormRowValueObject)
                        // rellena el spinner de regiones con los del país
                        address?.regionCode = ""
                        address?.region = ""
                        val regions = MasterController.getRegions(value.code)
                        reloadRow(
                            regionRow, null, spinnerArray = ArrayList(regions.map { region ->
                                FormRowValueObject(
                                    region,
                                    separateTextBy(region.code, region.name, " | ")
                                )
                            })
                        )
                    }
                }

                Tags.REGION.value -> {
                    // Region values that are not a Region are ignored and leave the address
                    // unchanged.
                    val value = (it as? FormRowValueObject)?.value as? Region
                    if (value != null) {
                        address?.apply {
                            region = value.name
                            regionCode = value.code
                        }
                        reloadRow(regionRow, it as? FormRowValueObject)
                    }
                }

                Tags.OWNER.value -> {
                    // Only the GUID of the chosen rep is stored as the owner.
                    val value = (it as? FormRowValueObject)?.value as? Rep
                    if (value != null) {
                        opportunity.ownerGUID = value.GUID
                        reloadRow(row, it as? FormRowValueObject)
                    }
                }

                Tags.REPS_LINK.value -> {
                    ((it as? FormRowValueObject)?.value as? Rep)?.also { repIn ->
                        if (!repsGUIDS.contains(repIn.GUID)) {
                            // significa que es una actualización de fila repetida
                            (row.rowValue?.value as? Rep)?.also { alreadyInsertedRep ->
                                repsGUIDS.remove(alreadyInsertedRep.GUID)
                            }
                            repsGUIDS.add(repIn.GUID)
                            reloadRow(row, it as? FormRowValueObject, rowPosition = rowPosition, sectionPosition = sectionPosition)
                        } else
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.Already_existing_user)
                            )
                    }
                }
            }
        }
    }

    /**
     * Each relation is replaced only when the new account's code resolves. If it does not resolve,
     * the relation and row left from the previous account stay as they were, so an account with no
     * management code keeps the old management account.
     */
    private fun setManagementBillingAccount(value: Account) {

        if(UserSettings.isAccountManagementEnabled()){
            //set the account management
            AccountController.findItemByCode(value.managementAccountCode)?.also { itemFound ->
                opportunity.relatedAccounts.removeAll { it.relation == AccountMasterType.management }
                opportunity.relatedAccounts.add(itemFound.run{
                    RelatedAccount(
                        Entity.opportunity,
                        "",
                        GUID,
                        code,
                        AccountMasterType.management
                    )
                })

                reloadRow(managementAccountRow,
                    FormRowValueObject(itemFound, separateTextBy(itemFound.code, itemFound.mainName, " | ")))
            }
        }

        if(UserSettings.isAccountBillingEnabled()){
            //set the account billing
            AccountController.findItemByCode(value.billingAccountCode)?.also { itemFound ->
                opportunity.relatedAccounts.removeAll { it.relation == AccountMasterType.billing }
                opportunity.relatedAccounts.add(itemFound.run{
                    RelatedAccount(
                        Entity.opportunity,
                        "",
                        GUID,
                        code,
                        AccountMasterType.billing
                    )
                })

                reloadRow(billingAccountRow,
                    FormRowValueObject(itemFound, separateTextBy(itemFound.code, itemFound.mainName, " | ")))
            }
        }

    }

    /**
     * Coordinates go into the form's own address, not into addressPassed. Both rows are reloaded
     * so the fields show the new numbers.
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        somethingHasChanged = true
        address?.latitude = latitude
        address?.longitude = longitude
        reloadRow(latAddressRow, FormRowValueObject(latitude, latitude.toString()))
        reloadRow(lonAddressRow, FormRowValueObject(longitude, longitude.toString()))
    }

    /**
     * Checks run in order: subject, owner, owner repeated among assigned users, account, then
     * coordinates. The first failure shows an error toast and returns without touching
     * performingAction, so the user can correct the input and save again.
     */
    private fun saveOpportunity() {
        if (opportunity.subject.isEmpty()) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Subject_cant_be_empty),
                isError = true
            )
            return
        }
        // When editing, the owner row is read-only, so the stored owners are checked. In create
        // mode the selected ownerGUID must be non-empty.
        if ((inEditMode &&
                    OpportunityController.getAssignedUsersToOpportunity(
                        opportunity.GUID,
                        RepType.owner
                    ).firstOrNull() == null)
            || (!inEditMode && opportunity.ownerGUID.isEmpty())
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.No_owner_assigned),
                isError = true
            )
            return
        }
        // An owner may not also be listed as an assigned user. repsGUIDS is filled only by the
        // create-mode rows.
        if (repsGUIDS.contains(opportunity.ownerGUID)){
            CustomToast.make(requireContext(), getString(R.string.Owner_is_repeated_in_assigned_users_field), isError = true)
            return
        }
        if (opportunity.accountGUID.isEmpty()) {
            // check if the account has been selected or not
            CustomToast.make(
                requireContext(),
                getString(R.string.Opportunity_must_have_an_account_linked),
                isError = true
            )
            return
        }
        // Coordinates are checked only when Address.isEmpty reports the address as not empty.
        if (address != null && !address!!.isEmpty()) {
            if (address?.latitude != null) {
                if (!GeneralUtils.isLatitudeFormatCorrect(address?.latitude)) {
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.Latitude_wrong_format),
                        isError = true
                    )
                    return
                }
            }
            if (address?.longitude != null) {
                if (!GeneralUtils.isLongitudeFormatCorrect(address?.longitude)) {
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.Longitude_wrong_format),
                        isError = true
                    )
                    return
                }
            }
        }
        // After this point performingAction stays true, so further save taps do nothing while the
        // save runs. With no changes, saving just closes the dialog.
        if (!performingAction) {
            performingAction = true
            if (somethingHasChanged) {
                // Without a logged-in company the code is an empty string. When the user is
                // neither owner nor assigned, a warning is shown first, because they would not see
                // the new opportunity afterwards. Editing always saves directly.
                val userCode = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
                if (inEditMode ||
                    opportunity.ownerGUID == userCode ||
                    repsGUIDS.contains(userCode)
                ) createEditOpportunity()
                else {
                    val customDialog = CustomAlertDialog(requireContext())
                    customDialog.apply {
                        setTitle(getString(R.string.Read_Carefully))
                        setMessage(getString(R.string.Not_set_as_owner_or_assigned_user_in_the_opportunity_if_saved_wont_be_able_to_see_it))
                        // Releases the guard, so the save button works again.
                        cancelButton(getString(R.string.Keep_editing)) { performingAction = false }
                        negativeButton(getString(R.string.Continue)) { createEditOpportunity() }
                        show()
                    }
                }
            } else {
                dialog?.dismiss()
            }
        }
    }

    /**
     * create or update the opportunity
     */
    private fun createEditOpportunity() {
        // Fills in the default status if none was set, stores the opportunity with its address,
        // pushes the returned id for sync, then notifies the listener and closes both dialogs in
        // the callback.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        if (opportunity.status == null) {
            opportunity.status = OpportunityController.getOpportunityDefaultStatus()
        }

        // Only create receives repsGUIDS, so assigned users are stored only for a new opportunity.
        val id = if (inEditMode) OpportunityController.update(opportunity, address)
        else OpportunityController.create(
            opportunity,
            repsGUIDS,
            address
            )
        SyncOnDemandController.push(
            id,
            SyncItem.opportunities
        ) { _, result ->
            //funcionalidad para hacer la recarga de la oportunidad
            if(result != null){
                // A non-null result is used as the id to load the stored opportunity. If that
                // lookup fails, or the result is null, the in-memory opportunity is reported
                // instead.
                listener?.shouldReload(OpportunityController.find(result) ?: opportunity)
                loadingDialog.dismissDialog()
                dialog?.dismiss()
            }else{
                listener?.shouldReload(opportunity)
                loadingDialog.dismissDialog()
                dialog?.dismiss()
            }
        }
    }

    /**
     * With no changes the dialog closes at once. Otherwise the user must choose to discard before
     * it closes, and keep editing leaves everything as it is.
     */
    private fun shouldDismiss(){
        if(!somethingHasChanged){
            dialog?.dismiss()
        }else{
            //crea el dialog customizado
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Hey))
                setMessage(getString(R.string.discard_your_changes_and_quit_editing))
                cancelButton(getString(R.string.Keep_editing)) {}
                negativeButton(getString(R.string.Discard)) {
                    // Qualified with the form, because inside apply the unqualified dialog would
                    // refer to the alert dialog being built.
                    this@OpportunityForm.dialog?.dismiss()
                }
                show()
            }
        }
    }

    companion object {
        /**
         * Tag string under which the form is identified.
         */
        val TAG = "OpportunityForm"
    }

}
