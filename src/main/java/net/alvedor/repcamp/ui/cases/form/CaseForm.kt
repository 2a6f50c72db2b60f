/*
 * Builds a dialog form, on top of FormBuilder, for creating a case, editing one, or editing only
 * its address. onAttach loads the case address, the reps that can be assigned, the maintenance
 * contracts and the not-defined type placeholder inside a coroutine, then calls loadDialogData.
 * setupForm lays out the sections and rows from the case, the constructor flags, user settings and
 * permissions, and keeps some rows in fields so later events can refresh them. User actions reach
 * onValueChange, onClickListener, onRightBottomButtonClickListener and onRemoveMultiRowClick,
 * which write into case, address and the two rep GUID lists. saveCase checks that shared state,
 * and createEditCase sends it through CaseController and SyncOnDemandController before notifying
 * the listeners.
 */
package net.alvedor.repcamp.ui.cases.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.KRMaintenanceContract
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
 * case is edited in place as the user types, and it is replaced by a blank Case when the project
 * changes. When account is given, setupForm copies it into the case on every build, so it wins
 * over the case's own account in edit mode too. onlyAddress sets the edit-address title and makes
 * setupForm skip every section. canEditAccount enables the account row. shouldGoToWorkOrder makes
 * a new case preselect the first rep as owner.
 */
class CaseForm(
    var case: Case,
    var inEditMode: Boolean = false,
    var account: Account? = null,
    var onlyAddress: Boolean = false,
    var canEditAccount: Boolean = true,
    var shouldGoToWorkOrder: Boolean = false,
    val shouldDismissForm: Boolean = true,
    val listener: ShouldReload?,
    val accountDetailListener: AccountDetailListener? = null
) : FormBuilder() {

    /**
     * Called from createEditCase once the sync push answers. It gets the case reloaded from
     * CaseController when the push returns a value, and the in-memory case otherwise.
     */
    interface ShouldReload {
        fun shouldReload(case: Case)
    }

    /**
     * Called on the same path as ShouldReload, right after it, in edit mode as well as on
     * creation.
     */
    interface AccountDetailListener {
        fun didCreateCase(case: Case)
    }

    /**
     * Never null once onAttach has run, because a missing stored address falls back to a new
     * Address. The address rows and updateLatLon edit this object in place, and createEditCase
     * passes it to create or update.
     */
    private var address: Address? = null
    /**
     * Assigned only in onAttach, so any read before that throws. The first element serves as the
     * owner for assignToMe, as the preset owner when shouldGoToWorkOrder is set, and as the preset
     * watcher of a new case.
     */
    private lateinit var reps: ArrayList<Rep>
    /**
     * First loaded for the constructor account, or for the case's account. It is replaced whenever
     * the account row changes.
     */
    private var maintenanceContracts = ArrayList<KRMaintenanceContract>()

    //FormRows that need to be updated
    private var accountRow: FormRow? = null
    private var regionRow: FormRow? = null
    private var contactRow: FormRow? = null
    private var reporterRow: FormRow? = null
    /**
     * Holds the single maintenance-contract row. Its isHidden flag follows whether the current
     * account has any contracts.
     */
    private var maintenanceContractSection: FormSection? = null
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null
    private var ownerRow: FormRow? = null
    /**
     * GUIDs picked in the assigned-users rows of a new case. onValueChange keeps out duplicates,
     * onRemoveMultiRowClick removes entries, saveCase rejects a case whose owner is also listed
     * here, and create receives the list.
     */
    private val repsGUIDS = ArrayList<String>()
    /**
     * Watcher GUIDs for a new case, kept the same way as repsGUIDS. setupForm adds the first rep
     * here when it fills the first watcher row, so the list and that row start out matching.
     */
    private val observerComodinRepGUIDs = ArrayList<String>()
    /**
     * Placeholder type put at the head of the type choices. onValueChange compares against its
     * code "not_defined" to turn that choice back into a null case.type.
     */
    private lateinit var notDefined: Aux
    private var managementAccountRow: FormRow? = null
    private var billingAccountRow: FormRow? = null

    /**
     * Set by every onValueChange call, including those whose value is null, and by updateLatLon.
     * onAttach resets it. While it is false, saving only closes the dialog and back closes it
     * without asking.
     */
    private var somethingHasChanged = false
    /**
     * Blocks a second save while one is underway. saveCase sets it, and only the Keep editing
     * button of the visibility warning and onAttach clear it.
     */
    private var performingAction = false

    /**
     * Enum of every available tag for a row inside this [FormSection],
     * so when consulting the tag of a [FormRow] we can check which one is it easily without hardcoding strings
     */
    private enum class Tags(val value: String) {
        /**
         * Each value is stored as a FormRow tag and matched by exact string equality in the click
         * and value listeners, so no two entries may share a value.
         */
        CODE("Code"),
        SUBJECT("Subject"),
        DESCRIPTION("Description"),
        PROJECT("Project"),
        PRIORITY("Priority"),
        TYPE("Type"),
        TOPIC("Topic"),
        STATUS("Status"),
        ACCOUNT("Account"),
        MANAGEMENT_ACCOUNT("management_account"),
        BILLING_ACCOUNT("billing_account"),
        CONTACT("Contact"),
        REPORTER("Reporter"),
        MAINTENANCE_CONTRACT("Maintenance_contract"),
        ADDRESS1("Address1"),
        ADDRESS2("Address2"),
        CITY("City"),
        LATITUDE("Latitude"),
        LONGITUDE("Longitude"),
        CURRENT_LOCATION("Current_Location"),
        POSTCODE("Postcode"),
        COUNTRY("Country"),
        REGION("Region"),
        DUE_DATE("Due_Date"),
        ESTIMATED_TIME("Estimated_Time"),
        IS_BILLABLE("is_billable"),
        OWNER("Owner"),
        ASSIGN_TO_ME("Assign_to_me"),
        CLIENT_REPS("Client_reps"),
        REPS_LINK("Reps_Link"),
        OBSERVERS_LINK("Observers_Link")
    }

    /**
     * Wraps the dialog so the back key goes through shouldDismiss. Unsaved changes then ask for
     * confirmation instead of closing at once.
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
     * Loads the data the form needs while a loading dialog is shown
     * @param context required by the override
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val dialog = LoadingDialog(requireContext())
        // Shown before the coroutine starts and handed to loadDialogData once every field that
        // setupForm reads has been loaded.
        dialog.startLoadingDialog(true)

        // MainScope runs this block on the main thread, one step after another. It is a fresh
        // scope that nothing in this class cancels.
        MainScope().launch {
            // Both flags are reset on each attach, so a reused form starts with no pending changes
            // and no save in progress.
            somethingHasChanged = false
            performingAction = false

            //get the case address or a new one
            address =
                if (case.GUID.isNotEmpty()) CaseController.sharedInstance()
                    .findAddress(case.GUID) ?: Address()
                else Address()

            reps = RepController.getRepsToAssignTo(Entity.caseEntity)
            // The constructor account takes precedence. For example, with account null and
            // case.accountGUID "g7", the contracts for "g7" are loaded.
            maintenanceContracts =
                CaseController.sharedInstance().getMaintenanceContracts(account?.GUID ?: case.accountGUID)
            notDefined = Aux("not_defined", getString(R.string.Not_Defined), "label-gray")

            //launch the load form when the data is ready
            MainScope().launch { loadDialogData(dialog) }
        }
    }

    /**
     * Sets up the toolbar once the view is created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    /**
     * Load the appropiate title on the toolbar
     */
    private fun setToolbar() {
        // onlyAddress is checked first, so the edit-address title wins even when inEditMode is
        // also true.
        binding.toolbar.title =
            if (onlyAddress) getString(R.string.Edit_address)
            else getString(if (inEditMode) R.string.Edit_case else R.string.New_case)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Every menu item counts as handled by returning true, but only the save button does
        // anything.
        binding.toolbar.setOnMenuItemClickListener {
            if (it?.itemId == R.id.save_btt) saveCase()
            true
        }
    }

    /**
     * Populate the form with all the fields that will have
     */
    override fun setupForm() {
        super.setupForm()
        // A new FormManager is built on each call. onValueChange calls setupForm again after a
        // project change, and this keeps the rebuilt form from stacking on the old sections.
        form = FormManager()

        // With onlyAddress set, no section is built here and createForm runs on an empty manager.
        if (!onlyAddress) {
            val fCase = form.formSection(getString(R.string.Main_information))

            //Project
            val projects = CaseController.sharedInstance().getProjects()
            val projectRow = FormRow(
                Tags.PROJECT.value, FormRowTypes.customSelector, getString(R.string.Project),
                required = true,
                spinnerArray = ArrayList(projects.map {
                    FormRowValueObject(
                        it.code,
                        it.name
                    )
                })
            )
            // In edit mode, a project code that is not found selects the first project, writes it
            // into the case and locks the row. For example, code "P9" missing from the list shows
            // the first project, disabled.
            if (inEditMode) {
                val findProject = CaseController.sharedInstance().findProject(case.projectCode)
                if (findProject != null) {
                    projectRow.rowValue = FormRowValueObject(findProject.code, findProject.name)
                    case.projectCode = findProject.code
                } else {
                    val project = projects.firstOrNull()
                    if (project != null) {
                        projectRow.rowValue = FormRowValueObject(project.code, project.name)
                        case.projectCode = project.code
                    }
                    projectRow.isEnabled = false
                }
            } else {
                // For a new case the choice falls from the case's own project code, to the user's
                // default project (when non-empty and found), to the first project. With an empty
                // list and no match, the row stays empty and projectCode is left as it was.
                if (projects.size == 1) projectRow.isEnabled = false

                val findProject = CaseController.sharedInstance().findProject(case.projectCode)
                if (findProject != null) {
                    projectRow.rowValue = FormRowValueObject(findProject.code, findProject.name)
                    case.projectCode = findProject.code
                } else {
                    val fProject =
                        CaseController.sharedInstance().findProject(UserSettings.defaultCaseProject())
                    if (UserSettings.defaultCaseProject()
                            .isNotEmpty() && fProject != null
                    ) {
                        projectRow.rowValue =
                            FormRowValueObject(fProject.code, fProject.name)
                        case.projectCode = fProject.code
                    } else {
                        val firstProject = projects.firstOrNull()
                        if (firstProject != null) {
                            projectRow.rowValue =
                                FormRowValueObject(firstProject.code, firstProject.name)
                            case.projectCode = firstProject.code
                        }
                    }
                }
            }
            fCase.addRow(projectRow)

            // The row value holds the priority's numeric value. onValueChange turns the chosen Int
            // back into a CustServicePriority, using 0 when the value is not an Int.
            fCase.addRow(
                FormRow(
                    Tags.PRIORITY.value, FormRowTypes.spinner, getString(R.string.Priority),
                    rowValue = FormRowValueObject(
                        case.priority.value,
                        case.priority.getString()
                    ),
                    required = true,
                    spinnerArray = TaskController.sharedInstance().getPrioritiesForForm()
                )
            )
            form.addFormSection(fCase)

            val caseOtherSection = form.formSection(getString(R.string.Other_information))
            //Type
            val oTypes =
                CaseController.sharedInstance().getCaseTypes(case.projectCode)
            // Putting notDefined first gives the user a way to pick no type. getCaseTypes must
            // return a mutable list for this insert.
            oTypes.add(0, notDefined)
            if (oTypes.isNotEmpty()) {
                val typeRow = FormRow(
                    Tags.TYPE.value, FormRowTypes.customSelector, getString(R.string.Type),
                    spinnerArray = ArrayList(oTypes.map {
                        FormRowValueObject(
                            it,
                            stringFromResourcesByName(resources, it.description) ?: it.description
                        )
                    })
                )
                //TODO: What if we edit a case which has a type that is not default?
                val defaultType =
                    CaseController.sharedInstance().getCaseDefaultType(case.projectCode)
                // The project's default type fills only a new case that has none. An edited case
                // without a type keeps showing notDefined.
                if (defaultType != null) {
                    if (case.type == null && !inEditMode) {
                        case.type = defaultType
                    }
                }
                // The value is the Aux itself. The label is the string resource named by its
                // description when that lookup gives one, and the plain description otherwise.
                val type = case.type
                if (type != null) {
                    typeRow.rowValue = FormRowValueObject(
                        type,
                        stringFromResourcesByName(resources, type.description) ?: type.description
                    )
                } else {
                    typeRow.rowValue = FormRowValueObject(notDefined, notDefined.description)
                }
                caseOtherSection.addRow(typeRow)
            } else {
                case.type = null
            }
            //Topic
            val oTopics =
                CaseController.sharedInstance().getCaseTopics(case.projectCode)
            // The topic row is added only when the project has topics, and it has no placeholder
            // entry. Its labels join the path names, so ["Hardware", "Printer"] reads "Hardware >
            // Printer".
            if (oTopics.isNotEmpty()) {
                val topicRow = FormRow(
                    Tags.TOPIC.value, FormRowTypes.customSelector, getString(R.string.Topic),
                    spinnerArray = ArrayList(oTopics.map { FormRowValueObject(it, it.pathNames.joinToString(" > ")) })
                )
                val defaultTopic =
                    CaseController.sharedInstance().getCaseDefaultTopic(case.projectCode)
                if (defaultTopic != null) {
                    if (case.topic == null && !inEditMode) {
                        case.topic = defaultTopic
                    }
                }
                val topic = case.topic
                if (topic != null) {
                    topicRow.rowValue =
                        FormRowValueObject(topic, topic.pathNames.joinToString(" > "))
                }
                caseOtherSection.addRow(topicRow)
            }

            // Kept in a field so that onValueChange can refresh it after the account changes.
            accountRow = FormRow(
                Tags.ACCOUNT.value, FormRowTypes.customSelector, getString(R.string.Account),
                required = true,
                isEnabled = canEditAccount
            )
            account?.let { a ->
                case.account = a
                case.accountGUID = a.GUID
                case.accountName = a.mainName
            }
            case.account?.let { a ->
                accountRow?.rowValue = FormRowValueObject(
                    a,
                    separateTextBy(a.code, a.mainName, " | ")
                )
            }
            caseOtherSection.addRow(accountRow)

            // For a new case with an account, the account's management account is looked up by
            // code. It replaces any management relation already on the case, so at most one
            // remains. The row then shows whatever management relation the case holds, whether set
            // just now or loaded with an edited case.
            if (UserSettings.isAccountManagementEnabled()) {
                if (!inEditMode && case.account != null) {
                    val managementAccount =
                        AccountController.findItemByCode(case.account!!.managementAccountCode)
                    if (managementAccount != null) {
                        case.relatedAccounts.removeAll { it.relation == AccountMasterType.management }
                        case.relatedAccounts.add(
                            RelatedAccount(
                                Entity.opportunity,
                                "",
                                managementAccount.GUID,
                                managementAccount.code,
                                AccountMasterType.management
                            )
                        )
                    }
                }
                managementAccountRow = FormRow(
                    Tags.MANAGEMENT_ACCOUNT.value,
                    FormRowTypes.customSelector,
                    getString(R.string.Management_account)
                )
                val mAccountCode = case.relatedAccounts.firstOrNull {
                    it.relation == AccountMasterType.management
                }?.accountCode
                if (mAccountCode != null) {
                    AccountMasterRepository.findByCode(mAccountCode)?.let { mAccount ->
                        managementAccountRow?.rowValue = FormRowValueObject(
                            mAccount,
                            separateTextBy(mAccount.code, mAccount.mainName, " | ")
                        )
                    }
                }
                caseOtherSection.addRow(managementAccountRow)
            }

            // Same steps as the management block, applied to the billing relation and the
            // account's billingAccountCode.
            if (UserSettings.isAccountBillingEnabled()) {
                if (!inEditMode && case.account != null) {
                    val billingAccount =
                        AccountController.findItemByCode(case.account!!.billingAccountCode)
                    if (billingAccount != null) {
                        case.relatedAccounts.removeAll { it.relation == AccountMasterType.billing }
                        case.relatedAccounts.add(
                            RelatedAccount(
                                Entity.opportunity,
                                "",
                                billingAccount.GUID,
                                billingAccount.code,
                                AccountMasterType.billing
                            )
                        )
                    }
                }
                billingAccountRow = FormRow(
                    Tags.BILLING_ACCOUNT.value,
                    FormRowTypes.customSelector,
                    getString(R.string.Billing_account)
                )
                val mAccountCode = case.relatedAccounts.firstOrNull {
                    it.relation == AccountMasterType.billing
                }?.accountCode
                if (mAccountCode != null) {
                    AccountMasterRepository.findByCode(mAccountCode)?.let { mAccount ->
                        billingAccountRow?.rowValue = FormRowValueObject(
                            mAccount,
                            separateTextBy(mAccount.code, mAccount.mainName, " | ")
                        )
                    }
                }
                caseOtherSection.addRow(billingAccountRow)
            }

            // The contact row shows case.contact as it is. The reporter below is looked up again
            // by reporterGUID through ContactController and stays empty when that lookup gives
            // null.
            contactRow = FormRow(Tags.CONTACT.value, FormRowTypes.customSelector, getString(R.string.Contact))
            case.contact?.let { c ->
                contactRow?.rowValue = FormRowValueObject(
                    c,
                    c.getName()
                )
            }
            caseOtherSection.addRow(contactRow)

            reporterRow =
                FormRow(Tags.REPORTER.value, FormRowTypes.customSelector, getString(R.string.Reporter))
            val contact = ContactController.find(case.reporterGUID)
            if (contact != null) {
                reporterRow?.rowValue = FormRowValueObject(
                    contact,
                    contact.getName()
                )
            }
            caseOtherSection.addRow(reporterRow)
            form.addFormSection(caseOtherSection)

            //Maintenance contract
            maintenanceContractSection = form.formSection("")
            val maintenanceRow = FormRow(
                Tags.MAINTENANCE_CONTRACT.value, FormRowTypes.customSelector,
                getString(R.string.Maintenance_contract)
            )
            case.krMaintenanceContractCode?.let { code ->
                val maintenanceContract =
                    CaseController.sharedInstance().findMaintenanceContract(code)
                if (maintenanceContract != null) {
                    maintenanceRow.rowValue = FormRowValueObject(
                        maintenanceContract.productGroupCode,
                        maintenanceContract.productGroupDescription
                    )
                } else if (case.krMaintenanceContractCode == "NONE") {
                    maintenanceRow.rowValue = FormRowValueObject(
                        "NONE",
                        getString(R.string.No_maintenance_contract)
                    )
                }
            }
            maintenanceRow.spinnerArray =
                ArrayList(maintenanceContracts.map {
                    FormRowValueObject(
                        it.productGroupCode,
                        it.productGroupDescription
                    )
                })
            maintenanceContractSection?.addRow(maintenanceRow)
            // Hidden when the case has no account GUID or the account has no contracts. After an
            // account change, onValueChange recomputes only the contract half.
            maintenanceContractSection?.isHidden =
                case.accountGUID.isEmpty() || maintenanceContracts.isEmpty()
            form.addFormSection(maintenanceContractSection)

            // Subject and description take rows 0 and 1 in the order added, and the indexed writes
            // below depend on that order. For a new case both start empty.
            val caseSubjectSection = form.formSection(getString(R.string.Main_information))

            caseSubjectSection.addRow(
                FormRow(
                    Tags.SUBJECT.value, FormRowTypes.plainText, getString(R.string.Subject),
                    required = true
                )
            )
            if (inEditMode) caseSubjectSection.rows[0].rowValue = FormRowValueObject(null, case.subject)

            caseSubjectSection.addRow(
                FormRow(
                    Tags.DESCRIPTION.value,
                    FormRowTypes.textArea,
                    getString(R.string.Comment)
                )
            )
            if (inEditMode) caseSubjectSection.rows[1].rowValue =
                FormRowValueObject(null, case.desc)

            // The status row exists only for cases that are not closed. A case without a status
            // gets the project default here, in edit mode as well.
            if (!case.closed) {
                val statuses =
                    CaseController.sharedInstance().getCaseStatuses(case.projectCode, false, "")
                val statusRow = FormRow(
                    Tags.STATUS.value, FormRowTypes.customSelector, getString(R.string.Status),
                    required = true,
                    spinnerArray = ArrayList(statuses.map {
                        FormRowValueObject(
                            it,
                            stringFromResourcesByName(resources, it.description) ?: it.description
                        )
                    })
                )
                val defaultStatus =
                    CaseController.sharedInstance().getCaseDefaultStatus(case.projectCode)
                if (defaultStatus != null) {
                    if (case.status == null) case.status = defaultStatus
                }
                val status = case.status
                if (status != null) {
                    statusRow.rowValue = FormRowValueObject(
                        status.code,
                        stringFromResourcesByName(resources, status.description) ?: status.description
                    )
                }
                caseSubjectSection.addRow(statusRow)
            }

            form.addFormSection(caseSubjectSection)

            // The address and geolocation sections appear only when the opportunityAddress setting
            // is on. The four text rows are filled from address by their index, and only in edit
            // mode.
            if (UserSettings.opportunityAddress()) {
                //Address
                val caseAddressSection = form.formSection(getString(R.string.Address).uppercase())

                caseAddressSection.addRow(
                    FormRow(
                        Tags.ADDRESS1.value, FormRowTypes.plainText,
                        getString(R.string.Street_Address)
                    )
                )
                if (inEditMode && address != null) caseAddressSection.rows[0].rowValue =
                    FormRowValueObject(null, address!!.address)

                caseAddressSection.addRow(
                    FormRow(Tags.ADDRESS2.value, FormRowTypes.plainText, getString(R.string.Address2))
                )
                if (inEditMode && address != null) caseAddressSection.rows[1].rowValue =
                    FormRowValueObject(null, address!!.address2)

                caseAddressSection.addRow(
                    FormRow(Tags.CITY.value, FormRowTypes.plainText, getString(R.string.City))
                )
                if (inEditMode && address != null) caseAddressSection.rows[2].rowValue =
                    FormRowValueObject(null, address!!.city)

                caseAddressSection.addRow(
                    FormRow(Tags.POSTCODE.value, FormRowTypes.plainText, getString(R.string.Zip_Code))
                )
                if (inEditMode && address != null) caseAddressSection.rows[3].rowValue =
                    FormRowValueObject(null, address!!.zip)

                val oCountries =
                    ArrayList(MasterController.getCountries().map {
                        FormRowValueObject(
                            it,
                            separateTextBy(it.code, it.name, " | ")
                        )
                    })
                val countriesRow = FormRow(
                    Tags.COUNTRY.value, FormRowTypes.customSelector, getString(R.string.Country),
                    spinnerArray = oCountries
                )
                // The preselected country stores its code string, while the list entries hold
                // Country objects.
                if (inEditMode && address != null && address!!.countryCode.isNotEmpty())
                    countriesRow.rowValue = FormRowValueObject(
                        address!!.countryCode,
                        separateTextBy(address!!.countryCode, address!!.country, " | ")
                    )
                caseAddressSection.addRow(countriesRow)

                regionRow = FormRow(
                    Tags.REGION.value, FormRowTypes.customSelector, getString(R.string.Region)
                )
                // Region choices are loaded whenever the address already has a country code, in
                // both modes. With no country, the list stays empty until a country is picked.
                if (address != null && address!!.countryCode.isNotEmpty())
                    regionRow?.let {
                        it.spinnerArray =
                            ArrayList(MasterController.getRegions(address!!.countryCode)
                                .map { region ->
                                    FormRowValueObject(
                                        region,
                                        separateTextBy(region.code, region.name, " | ")
                                    )
                                })
                    }
                if (inEditMode && address != null && address!!.regionCode.isNotEmpty())
                    regionRow?.rowValue = FormRowValueObject(
                        address!!.regionCode,
                        separateTextBy(address!!.regionCode, address!!.region, " | ")
                    )
                caseAddressSection.addRow(regionRow)
                form.addFormSection(caseAddressSection)

                //Geolocation
                val caseGeolocationSection = form.formSection(getString(R.string.Geolocation))

                // The latitude and longitude rows are kept in fields so updateLatLon can refresh
                // them with a location fix.
                latAddressRow = FormRow(
                    Tags.LATITUDE.value, FormRowTypes.numberWithDecimal, getString(R.string.Latitude)
                )
                if (inEditMode && address != null && address!!.latitude != null) latAddressRow?.rowValue =
                    FormRowValueObject(address!!.latitude, address!!.latitude.toString())
                caseGeolocationSection.addRow(latAddressRow)

                lonAddressRow = FormRow(
                    Tags.LONGITUDE.value, FormRowTypes.numberWithDecimal, getString(R.string.Longitude)
                )
                if (inEditMode && address != null && address!!.longitude != null) lonAddressRow?.rowValue =
                    FormRowValueObject(address!!.longitude, address!!.longitude.toString())
                caseGeolocationSection.addRow(lonAddressRow)

                // Clicking this button calls getLocation with the current address object.
                caseGeolocationSection.addRow(
                    FormRow(
                        Tags.CURRENT_LOCATION.value,
                        FormRowTypes.button,
                        getString(R.string.Current_Location)
                    )
                )
                form.addFormSection(caseGeolocationSection)
            }

            if (!onlyAddress) {
                //schedule
                val caseScheduleSection = form.formSection("")

                // Required by the row only. saveCase itself does not check that a due date is set.
                caseScheduleSection.addRow(
                    FormRow(
                        Tags.DUE_DATE.value, FormRowTypes.dateTimePicker,
                        getString(R.string.Due_Date), required = true
                    )
                )
                if (inEditMode) caseScheduleSection.rows[0].rowValue =
                    FormRowValueObject(case.dueDate)

                // These rows exist only with time tracking on. The billable switch also needs
                // billable tracking and shows true only when case.billable is 1.
                if (UserSettings.isTimeTrackingActive()) {
                    //billable switch only when billable time tracking is enabled
                    if (UserSettings.isTimeTrackingBillable())
                        caseScheduleSection.addRow(
                            FormRow(
                                Tags.IS_BILLABLE.value, FormRowTypes.switch,
                                getString(R.string.Is_billable),
                                rowValue = FormRowValueObject(case.billable == 1, "")
                            )
                        )

                    val estimatedTimeRow = FormRow(
                        Tags.ESTIMATED_TIME.value, FormRowTypes.plainText,
                        getString(R.string.Estimated_time)
                    )
                    // The stored seconds become readable text for both value and label.
                    // onValueChange parses edits back with humanToSeconds.
                    if (case.estimatedTime != null) estimatedTimeRow.rowValue =
                        FormRowValueObject(
                            GeneralUtils.secondsToHumanAsString(case.estimatedTime!!),
                            GeneralUtils.secondsToHumanAsString(case.estimatedTime!!)
                        )
                    caseScheduleSection.addRow(estimatedTimeRow)

                    caseScheduleSection.footerInfo =
                        getString(R.string.For_example_abreviature) + " 2w 4d 8h 20m"
                }

                form.addFormSection(caseScheduleSection)
            }

            //owner and assigned
            if (!onlyAddress) {
                // When editing, the owner is shown read-only as the first owner rep the case has.
                // The section is skipped when the case has none.
                if (inEditMode) {
                    //owner
                    val ownerReps =
                        CaseController.sharedInstance().getAssignedUsersToCase(case.GUID, RepType.owner)
                    if (ownerReps.isNotEmpty()) {
                        val caseAssignUsersSection = form.formSection(getString(R.string.Owner))

                        ownerRow = FormRow(
                            Tags.OWNER.value, FormRowTypes.plainText,
                            getString(R.string.User),
                            rowValue = FormRowValueObject(ownerReps.first(), ownerReps.first().getName()),
                            isEnabled = false
                        )
                        caseAssignUsersSection.addRow(ownerRow)

                        //TODO: add assign to me button

                        form.addFormSection(caseAssignUsersSection)
                    }
                } else {
                    // A new case gets an owner selector only when the user holds at least one of
                    // the three assign permissions. Without them, ownerRow stays null.
                    if (LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign) || LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign_Peer) || LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign_Subordinate)
                    ) {
                        val caseOwnerUsersSection = form.formSection(getString(R.string.Owner))

                        ownerRow = FormRow(
                            Tags.OWNER.value, FormRowTypes.customSelector,
                            getString(R.string.User)
                        )

                        // Preselects the first rep as owner and writes its GUID into the case, the
                        // same effect as pressing Assign to me.
                        if (shouldGoToWorkOrder) {
                            if (reps.isNotEmpty()) {
                                if (reps.firstOrNull() != null) {
                                    ownerRow?.rowValue =
                                        FormRowValueObject(reps.first(), reps.first().getName())
                                    case.ownerGUID = reps.first().GUID
                                }
                            }
                        }

                        caseOwnerUsersSection.addRow(ownerRow)

                        caseOwnerUsersSection.addRow(
                            FormRow(
                                Tags.ASSIGN_TO_ME.value, FormRowTypes.button,
                                getString(R.string.Assign_to_me)
                            )
                        )

                        form.addFormSection(caseOwnerUsersSection)
                    }
                }

                //client reps
                if (inEditMode) {
                    val clientReps =
                        CaseController.sharedInstance()
                            .getAssignedUsersToCase(case.GUID, RepType.noOwner)
                    if (clientReps.isNotEmpty()) {
                        val caseAssignedUsersSection = form.formSection(
                            getString(R.string.Assigned_users)
                        )

                        clientReps.forEach {
                            caseAssignedUsersSection.addRow(
                                FormRow(
                                    Tags.REPS_LINK.value, FormRowTypes.plainText,
                                    getString(R.string.User),
                                    rowValue = FormRowValueObject(it, it.getName()),
                                    isEnabled = false
                                )
                            )
                        }
                        caseAssignedUsersSection.footerInfo = String.format(
                            getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management),
                            getString(R.string.Case).lowercase()
                        )
                        form.addFormSection(caseAssignedUsersSection)
                    }
                } else {
                    if (LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign) || LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign_Peer) || LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign_Subordinate)
                    ) {
                        val caseAssignedUsersSection = form.formSection(
                            getString(R.string.Assigned_users),
                            rightBottomButtonText = getString(R.string.Add_user)
                        )

                        caseAssignedUsersSection.addRow(
                            FormRow(Tags.REPS_LINK.value, FormRowTypes.multiRow, getString(R.string.User))
                        )
                        form.addFormSection(caseAssignedUsersSection)
                    }
                }

                // Watchers follow the same split. A new case's first watcher row starts with the
                // first rep, whose GUID is already in observerComodinRepGUIDs.
                if (inEditMode) {
                    //client observers
                    val clientObservers =
                        CaseController.sharedInstance().getAssignedWatchersToCase(case.GUID)
                    if (clientObservers.isNotEmpty()) {
                        val caseObserverUsersSection = form.formSection(
                            getString(R.string.Watchers)
                        )

                        clientObservers.forEach {
                            caseObserverUsersSection.addRow(
                                FormRow(
                                    Tags.OBSERVERS_LINK.value,
                                    FormRowTypes.plainText,
                                    getString(R.string.User),
                                    rowValue = FormRowValueObject(it, it.getName()),
                                    isEnabled = false
                                )
                            )
                        }
                        caseObserverUsersSection.footerInfo = String.format(
                            getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management),
                            getString(R.string.Case).lowercase()
                        )
                        form.addFormSection(caseObserverUsersSection)
                    }
                } else {
                    if (LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign) || LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign_Peer) || LoginController.sharedInstance()
                            .hasPermissions(Permission.case_Assign_Subordinate)
                    ) {
                        val caseObserverUsersSection = form.formSection(
                            getString(R.string.Watchers),
                            rightBottomButtonText = getString(R.string.Add_watcher)
                        )

                        val detailRow = FormRow(
                            Tags.OBSERVERS_LINK.value,
                            FormRowTypes.multiRow,
                            getString(R.string.Watcher)
                        )

                        if (reps.firstOrNull() != null) {
                            observerComodinRepGUIDs.add(reps.first().GUID)
                            detailRow.rowValue = FormRowValueObject(reps.first(), reps.first().getName())
                        }

                        caseObserverUsersSection.addRow(detailRow)
                        form.addFormSection(caseObserverUsersSection)
                    }
                }
            }
        }
        // Runs even when onlyAddress skipped every section above.
        createForm()
    }

    override fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        this.clearFocus()
        // Each position is the index of the first adapter section holding a row with that tag, or
        // -1 when none does. Since sectionPosition is never -1, a missing section never matches.
        val repsPosition =
            adapter.data.indexOfFirst { section -> section.rows.any { it.tag == Tags.REPS_LINK.value } }
        val observersPosition =
            adapter.data.indexOfFirst { section -> section.rows.any { it.tag == Tags.OBSERVERS_LINK.value } }

        when (sectionPosition) {
            // Appends a new empty row at the end of the tapped section, using the section's
            // current row count as the index.
            repsPosition -> {
                addRow(
                    FormRow(
                        Tags.REPS_LINK.value, FormRowTypes.multiRow, getString(R.string.User)
                    ), sectionPosition, adapter.data[sectionPosition].adapter.data.size, false
                )
            }
            observersPosition -> {
                addRow(
                    FormRow(
                        Tags.OBSERVERS_LINK.value, FormRowTypes.multiRow, getString(R.string.Watcher)
                    ), sectionPosition, adapter.data[sectionPosition].adapter.data.size, false
                )
            }
        }
    }

    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        this.clearFocus()

        // Removing a row also drops its rep's GUID from the matching list, so that rep is no
        // longer sent on create or counted as a duplicate.
        when (row.tag) {
            Tags.REPS_LINK.value -> {
                val rep = row.rowValue?.value as? Rep
                if (rep != null && repsGUIDS.contains(rep.GUID)) repsGUIDS.remove(rep.GUID)
            }
            Tags.OBSERVERS_LINK.value -> {
                val rep = row.rowValue?.value as? Rep
                if (rep != null && observerComodinRepGUIDs.contains(rep.GUID)) observerComodinRepGUIDs.remove(
                    rep.GUID
                )
            }
        }

        // Row 0 is cleared in place rather than removed, so each multi-row section keeps at least
        // one row.
        when (rowPosition) {
            0 -> reloadRow(row, null, rowPosition = rowPosition, sectionPosition = sectionPosition)
            else -> removeRow(row, rowPosition, sectionPosition)
        }
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        this.clearFocus()

        when (row.tag) {
            // These rows pick from their own spinnerArray through the shared custom selector
            // dialog.
            Tags.COUNTRY.value, Tags.REGION.value, Tags.PROJECT.value,
            Tags.TYPE.value, Tags.TOPIC.value, Tags.MAINTENANCE_CONTRACT.value, Tags.STATUS.value -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            // The account picker gets the case contact. The management and billing pickers below
            // get none.
            Tags.ACCOUNT.value -> {
                val fragment = FormAccountHelper(
                    contact = case.contact,
                    title = row.title,
                    row = row, rowPosition = rowPosition, sectionPosition = sectionPosition,
                    listener = this
                )
                fragment.show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }
            Tags.MANAGEMENT_ACCOUNT.value, Tags.BILLING_ACCOUNT.value -> {
                val fragment = FormAccountHelper(
                    contact = null,
                    title = row.title,
                    row = row, rowPosition = rowPosition, sectionPosition = sectionPosition,
                    listener = this
                )
                fragment.show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }
            // The contact helper gets case.account, which is null until an account is chosen.
            Tags.CONTACT.value, Tags.REPORTER.value -> {
                val fragment = FormContactHelper(
                    row.title, case.account,
                    row, rowPosition, sectionPosition,
                    this
                )
                fragment.show(
                    parentFragmentManager.beginTransaction(),
                    FormUserHelper.TAG
                )
            }
            // The owner, assigned-user and watcher pickers all choose from the reps loaded in
            // onAttach.
            Tags.REPS_LINK.value, Tags.OBSERVERS_LINK.value, Tags.OWNER.value -> {
                val fragment = FormUserHelper(
                    title = row.title, reps = reps,
                    row = row, rowPosition = rowPosition, sectionPosition = sectionPosition,
                    listener = this
                )
                fragment.show(
                    parentFragmentManager.beginTransaction(),
                    FormUserHelper.TAG
                )
            }
            Tags.ASSIGN_TO_ME.value -> assignToMe()
            Tags.CURRENT_LOCATION.value -> getLocation(address)
        }
    }

    /**
     * Change [case] data with new data that come from the [FormRow].
     * It also update some fields which are dependent of the new information such as the region.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Set before the null check, so even a null value counts as a change for saving and
        // dismissal.
        somethingHasChanged = true
        // A bare null leaves the case untouched. A FormRowValueObject whose value is null passes
        // this check and reaches the run branches below, which clear their fields.
        if (newValue == null) return
        when (row.tag) {
            Tags.PROJECT.value -> {
                // Replaces the whole case with a blank one and empties both GUID lists before
                // rebuilding the form. Subject, account, contact and the other entries made so far
                // are lost, except the constructor account, which setupForm copies back in.
                case = Case()
                repsGUIDS.clear()
                observerComodinRepGUIDs.clear()
                case.projectCode = ((newValue as? FormRowValueObject)?.value as? String) ?: ""
                setupForm()
            }
            Tags.SUBJECT.value -> case.subject = (newValue as? String) ?: ""
            Tags.DESCRIPTION.value -> case.desc = (newValue as? String) ?: ""
            Tags.PRIORITY.value -> case.priority = CustServicePriority.getValue(((newValue as? FormRowValueObject)?.value as? Int) ?: 0)
            Tags.TYPE.value -> {
                ((newValue as? FormRowValueObject)?.value as? Aux)?.let {
                    // A choice whose code matches notDefined's "not_defined" means no type.
                    if (it.code != notDefined.code) case.type = it
                    else case.type = null
                } ?: run { case.type = null }
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.TOPIC.value -> {
                ((newValue as? FormRowValueObject)?.value as? Aux)?.let {
                    case.topic = it
                } ?: run { case.topic = null }
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.STATUS.value -> {
                ((newValue as? FormRowValueObject)?.value as? Aux)?.let {
                    case.status = it
                } ?: run { case.status = null }
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.MAINTENANCE_CONTRACT.value -> {
                // Holds a contract's product group code or "NONE". Any value that is not a String
                // sets it to null.
                case.krMaintenanceContractCode = ((newValue as? FormRowValueObject)?.value as? String)
                reloadRow(row, newValue as? FormRowValueObject)
            }
            Tags.ACCOUNT.value -> {
                ((newValue as? FormRowValueObject)?.value as? Account)?.let {
                    case.accountGUID = it.GUID
                    case.accountName = it.mainName
                    case.account = it
                    val mContract = CaseController.sharedInstance().getMaintenanceContracts(it.GUID)
                    maintenanceContracts = mContract
                    maintenanceContractSection?.isHidden = maintenanceContracts.isEmpty()
                    reloadRow(maintenanceContractSection?.rows?.firstOrNull(), null,
                        spinnerArray = ArrayList(mContract.map { contract ->
                            FormRowValueObject(
                                contract.productGroupCode,
                                contract.productGroupDescription
                            )
                        })
                    )

                    case.krMaintenanceContractCode = null
                    setManagementBillingAccount(it)
                    reloadRow(accountRow, newValue as? FormRowValueObject)
                } ?: run {
                    case.accountGUID = ""
                    case.accountName = ""
                    case.account = null
                    case.relatedAccounts = arrayListOf()
                    reloadRow(billingAccountRow, null)
                    reloadRow(managementAccountRow, null)
                }
            }
            Tags.MANAGEMENT_ACCOUNT.value -> {
                ((newValue as? FormRowValueObject)?.value as? Account)?.let {
                    // Removing before adding keeps at most one management relation on the case.
                    case.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.management }
                    case.relatedAccounts.add(
                        RelatedAccount(
                            Entity.opportunity,
                            "",
                            it.GUID,
                            it.code,
                            AccountMasterType.management
                        )
                    )
                    reloadRow(row, newValue as? FormRowValueObject)
                } ?: run {
                    case.relatedAccounts.removeAll { it.relation == AccountMasterType.management }
                    reloadRow(row, null)
                }
            }
            Tags.BILLING_ACCOUNT.value -> {
                ((newValue as? FormRowValueObject)?.value as? Account)?.let {
                    case.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.billing }
                    case.relatedAccounts.add(
                        RelatedAccount(
                            Entity.opportunity,
                            "",
                            it.GUID,
                            it.code,
                            AccountMasterType.billing
                        )
                    )
                    reloadRow(row, newValue as? FormRowValueObject)
                } ?: run {
                    case.relatedAccounts.removeAll { it.relation == AccountMasterType.billing }
                    reloadRow(row, null)
                }
            }
            Tags.CONTACT.value -> {
                ((newValue as? FormRowValueObject)?.value as? Contact)?.let {
                    // case.contact is fetched again from ContactController by GUID and can end up
                    // null even though the row shows the chosen contact. The reporter branch
                    // stores the chosen object directly.
                    case.contactGUID = it.GUID
                    case.contactName = it.getName()
                    case.contact = ContactController.find(it.GUID)
                    reloadRow(row, newValue as? FormRowValueObject)
                } ?: run {
                    case.contactGUID = ""
                    case.contactName = ""
                    case.contact = null
                    reloadRow(row, null)
                }
            }
            Tags.REPORTER.value -> {
                ((newValue as? FormRowValueObject)?.value as? Contact)?.let {
                    case.reporterGUID = it.GUID
                    case.reporterName = it.getName()
                    case.reporter = it
                    reloadRow(row, newValue as? FormRowValueObject)
                } ?: run {
                    case.reporterGUID = ""
                    case.reporterName = ""
                    case.reporter = null
                    reloadRow(row, null)
                }
            }
            // Any value that is not a Date clears the due date.
            Tags.DUE_DATE.value -> case.dueDate = (newValue as? Date)
            Tags.ESTIMATED_TIME.value -> case.estimatedTime =
                GeneralUtils.humanToSeconds((newValue as? String) ?: "")
            // Only a Boolean true gives 1. Any other value gives 0.
            Tags.IS_BILLABLE.value -> case.billable = if (newValue == true) 1 else 0
            Tags.ADDRESS1.value ->
                if (address != null) address!!.address = (newValue as? String) ?: ""
            Tags.ADDRESS2.value ->
                if (address != null) address!!.address2 = (newValue as? String) ?: ""
            Tags.CITY.value ->
                if (address != null) address!!.city = (newValue as? String) ?: ""
            Tags.POSTCODE.value ->
                if (address != null) address!!.zip = (newValue as? String) ?: ""
            // Text that does not parse clears the coordinate. For example, "40.4" gives 40.4,
            // while "40,4" gives null.
            Tags.LATITUDE.value -> address?.latitude = (newValue as? String)?.toDoubleOrNull()
            Tags.LONGITUDE.value -> address?.longitude = (newValue as? String)?.toDoubleOrNull()
            Tags.COUNTRY.value -> {
                ((newValue as? FormRowValueObject)?.value as? Country)?.let {
                    address?.country = it.name
                    address?.countryCode = it.code

                    reloadRow(
                        row,
                        newValue as? FormRowValueObject
                    )

                    // A new country clears the region name and code and replaces the region choices with
                    // that country's regions. It also empties the region row.
                    address?.regionCode = ""
                    address?.region = ""
                    val regions = MasterController.getRegions(it.code)
                    reloadRow(regionRow, null,
                        spinnerArray = ArrayList(regions
                            .map { region ->
                                FormRowValueObject(
                                    region,
                                    separateTextBy(region.code, region.name, " | ")
                                )
                            })
                    )
                }
            }
            Tags.REGION.value -> {
                ((newValue as? FormRowValueObject)?.value as? Region)?.let {
                    address?.region = it.name
                    address?.regionCode = it.code

                    reloadRow(
                        regionRow,
                        newValue as? FormRowValueObject
                    )
                }
            }
            Tags.OWNER.value -> {
                ((newValue as? FormRowValueObject)?.value as? Rep)?.let {
                    // The owner's GUID may also be in repsGUIDS. saveCase rejects that case
                    // instead of this branch.
                    case.ownerGUID = it.GUID
                    reloadRow(ownerRow, newValue as? FormRowValueObject)
                }
            }
            Tags.REPS_LINK.value -> {
                ((newValue as? FormRowValueObject)?.value as? Rep)?.let {
                    // The row's previous rep is swapped for the new one. For example, a row
                    // holding A with repsGUIDS [A, B]: picking C gives [B, C], while picking B
                    // shows the toast and the row keeps A.
                    if (!repsGUIDS.contains(it.GUID)) {
                        (row.rowValue?.value as? Rep)?.let { processingRep ->
                            repsGUIDS.remove(processingRep.GUID)
                        }
                        repsGUIDS.add(it.GUID)
                        reloadRow(row, newValue as? FormRowValueObject,
                            rowPosition = rowPosition, sectionPosition = sectionPosition
                        )
                    } else CustomToast.make(
                        requireContext(),
                        getString(R.string.Already_existing_user)
                    )
                }
            }
            Tags.OBSERVERS_LINK.value -> {
                ((newValue as? FormRowValueObject)?.value as? Rep)?.let {
                    // Same swap and duplicate check as the assigned users, applied to
                    // observerComodinRepGUIDs.
                    if (!observerComodinRepGUIDs.contains(it.GUID)) {
                        (row.rowValue?.value as? Rep)?.let { processingRep ->
                            observerComodinRepGUIDs.remove(processingRep.GUID)
                        }
                        observerComodinRepGUIDs.add(it.GUID)
                        reloadRow(row, newValue as? FormRowValueObject,
                            rowPosition = rowPosition, sectionPosition = sectionPosition
                        )
                    } else CustomToast.make(
                        requireContext(),
                        getString(R.string.Already_existing_user)
                    )
                }
            }
        }
    }

    /**
     * Applies each relation only when its setting is on and the account's code resolves through
     * AccountController. When the lookup gives null, the case's existing relation and its row are
     * left as they are.
     */
    private fun setManagementBillingAccount(account: Account) {
        if (UserSettings.isAccountManagementEnabled()) {
            AccountController.findItemByCode(account.managementAccountCode)?.let {
                case.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.management }
                case.relatedAccounts.add(
                    RelatedAccount(
                        Entity.opportunity,
                        "",
                        it.GUID,
                        it.code,
                        AccountMasterType.management
                    )
                )
                reloadRow(
                    managementAccountRow,
                    FormRowValueObject(
                        it,
                        separateTextBy(it.code, it.mainName, " | ")
                    )
                )
            }
        }

        if (UserSettings.isAccountBillingEnabled()) {
            AccountController.findItemByCode(account.billingAccountCode)?.let {
                case.relatedAccounts.removeAll { related -> related.relation == AccountMasterType.billing }
                case.relatedAccounts.add(
                    RelatedAccount(
                        Entity.opportunity,
                        "",
                        it.GUID,
                        it.code,
                        AccountMasterType.billing
                    )
                )
                reloadRow(
                    billingAccountRow,
                    FormRowValueObject(
                        it,
                        separateTextBy(it.code, it.mainName, " | ")
                    )
                )
            }
        }
    }

    /**
     * Sets the first rep of the list as owner of the case.
     */
    private fun assignToMe() {
        // Does nothing when reps is empty. Otherwise it shows the first rep in ownerRow and makes
        // it the case owner.
        if (reps.isNotEmpty()) {
            if (reps.firstOrNull() != null) {
                reloadRow(
                    ownerRow,
                    FormRowValueObject(reps.first(), reps.first().getName())
                )
                case.ownerGUID = reps.first().GUID
            }
        }
    }

    /**
     * @see FormBuilder.updateLatLon
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        // A location fix counts as a change, so saving will go ahead and leaving will ask for
        // confirmation.
        somethingHasChanged = true

        address?.latitude = latitude
        address?.longitude = longitude
        reloadRow(
            latAddressRow,
            FormRowValueObject(latitude, latitude.toString())
        )
        reloadRow(
            lonAddressRow, FormRowValueObject(longitude, longitude.toString())
        )
    }

    /**
     * Validate the case data and save it, warning first when the user won't see the case
     */
    private fun saveCase() {
        // The checks run in order and stop at the first failure with an error toast: account,
        // subject, latitude, longitude, then owner duplicated in assigned users. None of them set
        // performingAction.
        if (case.account == null) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Case_must_have_an_account_linked),
                isError = true
            )
        } else if (case.subject.isEmpty()) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Case_subject_cant_be_empty),
                isError = true
            )
        } else if (address?.latitude != null &&
            !GeneralUtils.isLatitudeFormatCorrect(address!!.latitude)
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Latitude_wrong_format),
                isError = true
            )
        } else if (address?.longitude != null &&
            !GeneralUtils.isLongitudeFormatCorrect(address!!.longitude)
        ) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Longitude_wrong_format),
                isError = true
            )
        } else if (repsGUIDS.contains(case.ownerGUID)) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Owner_is_repeated_in_assigned_users_field),
                isError = true
            )
        } else if (!performingAction) {
            performingAction = true
            // With nothing changed, the dialog closes without calling CaseController.
            if (somethingHasChanged) {
                val company = LoginController.sharedInstance().loggedInCompany
                val companyUserGUID = company?.companyUserGUID ?: ""
                // A new case the current company user is not owner, assigned user or watcher of
                // triggers a warning first. Continue saves, and Keep editing clears
                // performingAction so save can be pressed again.
                if (
                    !inEditMode &&
                    case.ownerGUID != companyUserGUID &&
                    !repsGUIDS.contains(companyUserGUID) &&
                    !observerComodinRepGUIDs.contains(companyUserGUID)
                ) {
                    val customAlertDialog = CustomAlertDialog(requireContext())
                    customAlertDialog.apply {
                        setTitle(getString(R.string.Read_Carefully))
                        setMessage(getString(R.string.Not_set_as_owner_or_assigned_user_or_watcher_in_the_case_if_saved_only_visible_from_client))
                        cancelButton(getString(R.string.Keep_editing)) { performingAction = false }
                        negativeButton(getString(R.string.Continue)) { createEditCase() }
                    }.show()
                } else createEditCase()
            } else dialog?.dismiss()
        }
    }

    /**
     * Create or edit the case depending on if its being edited
     */
    private fun createEditCase() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        // A case without a status gets the project default before saving, as long as a project is
        // set.
        if (case.status == null && case.projectCode.isNotEmpty())
            case.status = CaseController.sharedInstance().getCaseDefaultStatus(case.projectCode)

        // Edit mode sends only the case and address, since assignments are read-only there.
        // Creation also sends both GUID lists.
        val response =
            if (inEditMode) CaseController.sharedInstance().update(case, address)
            else CaseController.sharedInstance().create(case, repsGUIDS, observerComodinRepGUIDs, address)

        SyncOnDemandController.push(
            response, SyncItem.cases
        ) { _, value2 ->
            if (value2 != null) {
                val finalCase = CaseController.sharedInstance().findCase(value2) ?: case
                listener?.shouldReload(finalCase)
                accountDetailListener?.didCreateCase(finalCase)
                loadingDialog.dismissDialog()
                dialog?.dismiss()
            } else {
                listener?.shouldReload(case)
                accountDetailListener?.didCreateCase(case)
                loadingDialog.dismissDialog()
                dialog?.dismiss()
            }
        }
    }

    /**
     * Show an alert that inform the user that his changes won't be save
     */
    private fun shouldDismiss() {
        // Keep editing only closes the alert. Discard closes the form without saving anything.
        if (!somethingHasChanged) dialog?.dismiss()
        else {
            val customAlertDialog = CustomAlertDialog(requireContext())
            customAlertDialog.apply {
                setTitle(getString(R.string.Hey))
                setMessage(getString(R.string.discard_your_changes_and_quit_editing))
                cancelButton(getString(R.string.Keep_editing)) {}
                negativeButton(getString(R.string.Discard)) { dialog?.dismiss() }
            }.show()
        }
    }

    companion object{
        val TAG = "CaseForm"
    }
}
