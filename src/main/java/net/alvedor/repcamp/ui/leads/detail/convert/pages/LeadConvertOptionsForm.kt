/*
 * Lets the user choose what a lead becomes when it is converted: a new contact built from the lead
 * or one of up to ten similar contacts, a new account built from the lead or one of the accounts
 * matching its customer name, a new opportunity, and whether the lead's main tasks are carried
 * over. onAttach reads the user's permissions, builds these candidates and, in default mode,
 * preselects them. setupForm turns that state into switch and checkbox-list rows. onValueChange
 * keeps at most one contact and one account selected, and clears the opportunity and task transfer
 * when no account is left. convertLead checks the selection and hands it to the pager listeners,
 * which then move forward or jump to another page. setInfo can preload the selections, and all of
 * these methods read and write the same selection fields.
 */
package net.alvedor.repcamp.ui.leads.detail.convert.pages

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserRelation
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.ui.leads.detail.convert.LeadAccountItem
import net.alvedor.repcamp.ui.leads.detail.convert.LeadContact
import net.alvedor.repcamp.ui.leads.detail.convert.LeadUpdatePagerData
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import java.util.UUID

/**
 * When shouldLoadDefaultInfo is true, onAttach fills in default selections and then sets it to
 * false, so a later attach keeps whatever the user chose. The two listeners are nullable, and when
 * they are null the navigation calls in convertLead and setToolbar do nothing.
 */
class LeadConvertOptionsForm(val lead: Lead, var shouldLoadDefaultInfo: Boolean, val updateListener: LeadUpdatePagerData?, val pagerListener:FullScreenViewPagerListener?) : FormBuilder() {

    /**
     * Set in onAttach. Together with the candidate lists, these flags decide which sections
     * setupForm adds.
     */
    private var permissionContactCreate: Boolean = false
    private var permissionContactAssign: Boolean = false
    private var permissionProspectCreate: Boolean = false
    private var permissionOpportunityCreate: Boolean = false
    private var permissionToAssignTasksToOpportunity: Boolean = false
    /**
     * Whether the lead's tasks should be linked to the new entities. convertLead passes it on
     * unchanged.
     */
    private var assignLeadTasks: Boolean = false

    /**
     * Assigned only in initArrayContacts, and only when permissionContactCreate is true, so
     * setupForm checks isInitialized before reading it.
     */
    private lateinit var newContact: LeadContact
    private var contactsList = arrayListOf<LeadContact>()
    /**
     * Assigned only when the lead has an account. Its accountItem can still be null, as
     * initArrayAccounts shows.
     */
    private lateinit var newAccount: LeadAccountItem
    private var accountsList = arrayListOf<LeadAccountItem>()
    /**
     * Built once in onAttach from the selections that exist at that moment, so later changes to
     * the account or contact do not update it.
     */
    private lateinit var newOpportunity: Opportunity
    /**
     * Replaced by a fresh fetch every time convertLead runs.
     */
    private var userRelations = arrayListOf<UserRelation>()

    /**
     * A null value means nothing is chosen. A wrapper whose inner contact or accountItem is null,
     * as onValueChange stores on deselect, also means nothing is chosen, which is why the checks
     * test the inner value.
     */
    private var contactSelected: LeadContact? = null
    private var accountSelected: LeadAccountItem? = null
    private var opportunitySelected: Opportunity? = null

    /**
     * References to the rows are kept so that a change in one row can reset or reload the others.
     */
    private var newContactRow: FormRow? = null
    private var similarContactsRow: FormRow? = null
    private var newAccountRow: FormRow? = null
    private var similarAccountsRow: FormRow? = null
    private var newOpportunityRow: FormRow? = null
    private var assignTasksRow: FormRow? = null

    /**
     * Row tags that onValueChange switches on to tell which row changed.
     */
    private enum class Tags(val value: String) {
        NEW_CONTACT("new_contact"),
        SIMILAR_CONTACTS("similar_contacts"),
        NEW_ACCOUNT("new_account"),
        SIMILAR_ACCOUNTS("similar_accounts"),
        NEW_OPPORTUNITY("new_opportunity"),
        TRANSFER_TASKS("transfer_tasks")
    }

    /**
     * Only non-null arguments replace the current selections. assignLeadTasks is always
     * overwritten, and it falls back to false when it is omitted.
     */
    fun setInfo(
        newContact: LeadContact? = null,
        newAccount: LeadAccountItem? = null,
        newOpportunity: Opportunity? = null,
        assignLeadTasks: Boolean = false) {
        newContact?.let { this@LeadConvertOptionsForm.contactSelected = it }
        newAccount?.let { this@LeadConvertOptionsForm.accountSelected = it }
        newOpportunity?.let { this@LeadConvertOptionsForm.opportunitySelected = it }
        this@LeadConvertOptionsForm.assignLeadTasks = assignLeadTasks
    }

    /**
     * The back button dismisses this dialog through shouldDismiss, while the toolbar's navigation
     * button goes through pagerListener instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@LeadConvertOptionsForm.shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The order of these steps matters. The contact and account lists must be built first,
        // because permissionOpportunityCreate reads accountsList.size and opportunityFromLead
        // reads the selections that the init methods set in default mode.
        MainScope().launch {
            permissionContactCreate = LoginController.sharedInstance().hasPermissions(Permission.contact_Create)
            // Any one of the three assign permissions is enough to search for similar contacts.
            permissionContactAssign = LoginController.sharedInstance().hasPermissions(Permission.contact_Assign) ||
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Peer) ||
                    LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Subordinate)
            permissionProspectCreate = LoginController.sharedInstance().hasPermissions(Permission.prospect_Create)
            // Needs task or appointment assign permission and main tasks on this lead. For
            // example, task_Assign together with a lead that has main tasks gives true.
            permissionToAssignTasksToOpportunity = (LoginController.sharedInstance().hasPermissions(Permission.task_Assign) ||
                    LoginController.sharedInstance().hasPermissions(Permission.appointment_Assign)) &&
                    TaskController.sharedInstance().hasEntityMainTasks(Entity.lead, lead.GUID)

            // In default mode, task transfer starts on whenever the user may assign tasks and the
            // lead has main tasks.
            if (shouldLoadDefaultInfo) assignLeadTasks = permissionToAssignTasksToOpportunity

            // Contact candidates are built only for a lead that has a name.
            if (lead.hasName()) {
                initArrayContacts()
            }

            if(lead.hasAccount()) {
                initArrayAccounts()
            }

            // Needs opportunity_Create. Without prospect_Create it also needs more than one entry
            // in accountsList, as filled above.
            permissionOpportunityCreate = LoginController.sharedInstance().hasPermissions(Permission.opportunity_Create) &&
                    (permissionProspectCreate ||
                      (!permissionProspectCreate && accountsList.size > 1))

            // Built after the init methods so that, in default mode, it picks up the preselected
            // new account and new contact.
            newOpportunity = opportunityFromLead()

            if(shouldLoadDefaultInfo) {
                // In default mode, the opportunity starts selected only when the user is allowed
                // to create one.
                if(permissionOpportunityCreate) opportunitySelected = newOpportunity else opportunitySelected = null
            }

            // Cleared so that attaching again does not overwrite the user's selections with the
            // defaults.
            if(shouldLoadDefaultInfo) {
                shouldLoadDefaultInfo = false
            }

        }
    }

    /**
     * Copies the lead into a fresh contact with a random GUID. Note that the lead's mobile goes to
     * tel1 and its telephone goes to tel2.
     */
    private fun initArrayContacts() {
        val auxContact = Contact().apply {
            this.GUID = UUID.randomUUID().toString()
            this.firstName = lead.firstName
            this.lastName = lead.lastName
            this.tel1 = lead.mobile
            this.tel2 = lead.telephone
            this.addresses = lead.addresses
            this.email1 = lead.email
            this.fax = lead.fax
            this.socialInfo = lead.socialInfo
            this.language = lead.language
            this.description = lead.desc
        }

        if(permissionContactCreate) {
            // The new contact is created with both flags true, while search hits below get their
            // current selection state and false.
            newContact = LeadContact(auxContact, true, true)
            if(shouldLoadDefaultInfo) contactSelected = newContact
        }

        if(permissionContactAssign) {
            // Searches by the lead's first name only and keeps at most the first ten hits.
            val contacts = ContactController.searchContacts(lead.firstName).take(10)

            contactsList = arrayListOf()
            for (contact in contacts) {
                // A hit starts checked when its code matches the current selection, for example a
                // contact passed in through setInfo.
                val isSelected = contact.code == contactSelected?.contact?.code
                contactsList.add(LeadContact(contact, isSelected, false))
            }
        }
    }

    /**
     * Builds an account from the lead's customer fields. Here the mobile number goes to
     * telephone2.
     */
    private fun initArrayAccounts() {
        val accountItem = AccountItem().apply {
            this.title = lead.customerName
            this.GUID = lead.customerGUID
            this.subtitle = lead.desc
            this.telephone = lead.telephone
            this.telephone2 = lead.mobile
            this.email = lead.email
            this.fax = lead.fax
        }

        // The wrapper always exists, but its item is null when the customer name is empty or the
        // user lacks prospect_Create. In that case setupForm shows no New Account section and
        // convertLead treats the account as missing.
        newAccount = LeadAccountItem(if (accountItem.title.isNotEmpty() && permissionProspectCreate) accountItem else null, true, true)
        // In default mode the new account wrapper is preselected even when its item is null.
        if(shouldLoadDefaultInfo) accountSelected = newAccount

        val searchParams = AccountSearchClause().apply {
            this.searchText = lead.customerName
        }
        // Searches by customer name with skip 0 and take 10.
        val accounts = AccountController.searchItemsArray(searchParams, skip = 0, take = 10)

        // Checks each hit against accountSelected in the same way the contact hits are checked.
        accountsList = arrayListOf()
        for (account in accounts) {
            val isSelected = account.code == accountSelected?.accountItem?.code
            accountsList.add(LeadAccountItem(account, isSelected, false))
        }
    }

    /**
     * The opportunity reuses the lead's GUID. The account is linked only if one is selected with a
     * non-null item. The contact is linked only when its GUID is non-empty.
     */
    private fun opportunityFromLead(): Opportunity {
        val opp = Opportunity().apply {
            this.GUID = this@LeadConvertOptionsForm.lead.GUID
            this.subject = this@LeadConvertOptionsForm.lead.subject
            this.desc = this@LeadConvertOptionsForm.lead.desc
        }

        accountSelected?.let { account ->
            account.accountItem?.let { accItem ->
                opp.apply {
                    this.accountName = accItem.title
                    this.accountGUID = accItem.GUID
                }
            }
        }

        contactSelected?.let { contact ->
            contact.contact?.let { cont ->
                if(cont.GUID.isNotEmpty()) {
                    opp.apply {
                        this.contactName = cont.getName()
                        this.contactGUID = cont.GUID
                    }
                }
            }
        }
        return opp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    /**
     * The menu is cleared before it is inflated, so calling this again does not add duplicate
     * items. Every menu click is reported as handled, even when it is not save_btt.
     */
    private fun setToolbar() {
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title = getString(R.string.Convert_Lead)
        binding.toolbar.setNavigationOnClickListener {
            pagerListener?.dismiss()
        }

        binding.toolbar.setOnMenuItemClickListener { menuItem ->
            when(menuItem?.itemId) {
                R.id.save_btt -> convertLead()
            }
            return@setOnMenuItemClickListener true
        }
    }

    /**
     * Chooses the next page. A new account with at least one user relation goes to the second
     * pager with those relations. Otherwise, no opportunity means updating the third page and
     * jumping to page index 2. Anything else goes to the second pager. For example, a new account
     * with no relations and no opportunity jumps to page 2.
     */
    private fun convertLead() {

        // All three selections are empty. This includes the empty wrappers that deselecting leaves
        // behind.
        if (accountSelected?.accountItem == null && contactSelected?.contact == null && opportunitySelected == null) {
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.You_must_select_at_least_one_entity_to_be_converted)
            )
            return
        }

        // A new contact gets a fresh GUID every time save is pressed, which replaces the one set
        // in initArrayContacts.
        contactSelected?.let { contact ->
            if (contact.isNew) {
                contact.contact?.GUID = UUID.randomUUID().toString()
            }
        }
        userRelations =  AccountController.getUserRelations()
        if(accountSelected != null &&
           accountSelected!!.isNew &&
           userRelations.isNotEmpty()) {
            updateListener?.updateSecondPager(lead.GUID, contactSelected, accountSelected, opportunitySelected, assignLeadTasks, userRelations)
            pagerListener?.goForward()
        }

        else if (opportunitySelected == null) {
            updateListener?.updateThirdPage(lead.GUID, contactSelected, accountSelected, opportunitySelected, assignLeadTasks, jumpToFirstPage = true)
            pagerListener?.jumpToPage(2)
        }

        else {
            updateListener?.updateSecondPager(lead.GUID, contactSelected, accountSelected, opportunitySelected, assignLeadTasks, userRelations)
            pagerListener?.goForward()
        }
    }

    /**
     * Rebuilds the form from scratch in a fixed order: new contact, similar contacts, new account,
     * similar accounts, opportunity, then tasks. Each switch starts from the current selection
     * fields.
     */
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        if(permissionContactCreate) {
            if (::newContact.isInitialized) {
                newContact.contact?.let { contact ->
                    val section = form.formSection(getString(R.string.New_contact))
                    section.addRow(FormRow(
                        Tags.NEW_CONTACT.value,
                        FormRowTypes.switch,
                        contact.getName(),
                        FormRowValueObject(contactSelected?.let { it.isNew == newContact.isNew } ?: false, "")
                    ).also { newContactRow = it })
                    form.addFormSection(section)
                }
            }
        }

        // Each checklist entry is keyed by contact code, with the code and the name joined by " |
        // " as its label.
        if(permissionContactAssign && contactsList.isNotEmpty()) {
            val section = form.formSection(getString(R.string.We_found_similar_contacts))
            section.addRow(FormRow(
                Tags.SIMILAR_CONTACTS.value,
                FormRowTypes.checkBoxList,
                spinnerArray = contactsList.map {
                    FormRowValueObject(
                        CheckListItem(it.contact?.code ?: "", it.selected),
                        separateTextBy(it.contact?.code ?: "", separator = " | ", string = it.contact?.getName() ?: "")
                    )
                }.let { ArrayList(it) },
                isEnabled = true
            ).also { similarContactsRow = it })
            form.addFormSection(section)
        }

        // This section appears only when the new account has an item, which requires a non-empty
        // customer name.
        if(permissionProspectCreate) {
            if (::newAccount.isInitialized) {
                newAccount.accountItem?.let { accountItem ->
                    val section = form.formSection(getString(R.string.New_Account))
                    section.addRow(FormRow(
                        Tags.NEW_ACCOUNT.value,
                        FormRowTypes.switch,
                        accountItem.mainName,
                        FormRowValueObject(accountSelected?.let { it.isNew == newAccount.isNew } ?: false, "")
                    ).also { newAccountRow = it })
                    form.addFormSection(section)
                }
            }
        }

        // Unlike the contacts section, similar accounts are shown without any assign-permission
        // check.
        if(accountsList.isNotEmpty()) {
            val section = form.formSection(getString(R.string.We_found_similar_accounts))
            section.addRow(FormRow(
                Tags.SIMILAR_ACCOUNTS.value,
                FormRowTypes.checkBoxList,
                spinnerArray = accountsList.map {
                    FormRowValueObject(
                        CheckListItem(it.accountItem?.code ?: "", it.selected),
                        separateTextBy(it.accountItem?.code ?: "", separator = " | ", string = it.accountItem?.mainName ?: "")
                    )
                }.let { ArrayList(it) },
                isEnabled = true
            ).also { similarAccountsRow = it })
            form.addFormSection(section)
        }

        // The switch is on exactly when an opportunity is selected.
        if(permissionOpportunityCreate) {
            val section = form.formSection(getString(R.string.New_opportunity))
            section.addRow(FormRow(
                Tags.NEW_OPPORTUNITY.value,
                FormRowTypes.switch,
                newOpportunity.subject,
                FormRowValueObject(opportunitySelected != null, "")
            ).also { newOpportunityRow = it })
            form.addFormSection(section)
        }

        if(permissionToAssignTasksToOpportunity) {
            val section = form.formSection(getString(R.string.Lead_pending_tasks))
            section.addRow(FormRow(
                Tags.TRANSFER_TASKS.value,
                FormRowTypes.switch,
                getString(R.string.Link_to_new_entities),
                FormRowValueObject(assignLeadTasks, "")
            ).also { assignTasksRow = it })
            form.addFormSection(section)
        }
        createForm()
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Null values are ignored, so no branch runs for them.
        if (newValue != null) {
            when(row.tag) {
                Tags.NEW_CONTACT.value -> {
                    // Turning on New contact makes it the only contact selection. Every similar
                    // contact is unchecked and the checklist is rebuilt with all entries
                    // unchecked.
                    if (newValue as? Boolean == true) {
                        contactSelected = newContact
                        contactsList.forEach { it.selected = false }
                        similarContactsRow?.apply {
                            spinnerArray = contactsList.map {
                                FormRowValueObject(
                                    CheckListItem(it.contact?.code ?: "", false),
                                    separateTextBy(it.contact?.code ?: "", separator = " | ", string = it.contact?.getName() ?: "")
                                )
                            }.let { ArrayList(it) }
                        }
                        reloadRow(similarContactsRow, newValue as? FormRowValueObject)
                    }
                    else {
                        // Switching off stores an empty wrapper rather than null. Both count as no
                        // contact.
                        contactSelected = LeadContact(null, false, false)
                    }
                }

                // Tapping a similar contact turns the New contact switch off and unchecks every
                // entry, then checks only the tapped one. For example, tapping B while A is
                // checked selects B, and tapping B again leaves an empty wrapper.
                Tags.SIMILAR_CONTACTS.value -> {
                    newContactRow?.rowValue = FormRowValueObject(false, "")
                    reloadRow(newContactRow, newValue as? FormRowValueObject)
                    contactsList.forEach { it.selected = false } //only select 1
                    if (newValue is CheckListItem) {
                        contactsList.find { it.contact?.code == newValue.code }?.let {
                            it.selected = newValue.checked
                            contactSelected = if(newValue.checked) it else LeadContact(null, false, false)
                        }
                    }
                    row.spinnerArray = contactsList.map {
                        FormRowValueObject(
                            CheckListItem(it.contact?.code ?: "", it.selected),
                            separateTextBy(it.contact?.code ?: "", separator = " | ", string = it.contact?.getName() ?: "")
                        )
                    }.let { ArrayList(it) }
                    reloadRow(row, newValue as? FormRowValueObject)
                }

                // Mirrors the New contact logic: the new account becomes the only account
                // selection.
                Tags.NEW_ACCOUNT.value -> {
                    if (newValue as? Boolean == true) {
                        accountSelected = newAccount
                        accountsList.forEach { it.selected = false }
                        reloadRow(similarAccountsRow, null, spinnerArray = accountsList.map {
                            FormRowValueObject(
                                CheckListItem(it.accountItem?.code ?: "", false),
                                separateTextBy(it.accountItem?.code ?: "", separator = " | ", string = it.accountItem?.mainName ?: "")
                            )
                        }.let { ArrayList(it) })
                    }
                    else {
                        // An opportunity needs an account, so switching the account off also
                        // clears the opportunity and task transfer, and resets their rows.
                        accountSelected = LeadAccountItem(null, false, false)
                        opportunitySelected = null
                        reloadRow(newOpportunityRow, FormRowValueObject(false, ""))
                        assignLeadTasks = false
                        reloadRow(assignTasksRow, FormRowValueObject(false, ""))
                    }
                }

                // Works the same way as the similar-contacts branch, using account codes and
                // names.
                Tags.SIMILAR_ACCOUNTS.value -> {
                    newAccountRow?.rowValue = FormRowValueObject(false, "")
                    reloadRow(newAccountRow, newValue as? FormRowValueObject)
                    accountsList.forEach {it.selected = false} //only select 1
                    if (newValue is CheckListItem) {
                        accountsList.find { it.accountItem?.code == newValue.code }?.let {
                            it.selected = newValue.checked
                            accountSelected = if (newValue.checked) it else LeadAccountItem(null, false, false)
                        }
                    }
                    reloadRow(similarAccountsRow, null, spinnerArray = accountsList.map {
                        FormRowValueObject(
                            CheckListItem(it.accountItem?.code ?: "", it.selected),
                            separateTextBy(it.accountItem?.code ?: "", separator = " | ", string = it.accountItem?.mainName ?: "")
                        )
                    }.let { ArrayList(it) })

                    // If no account remains selected after the tap, the opportunity and task
                    // transfer are cleared, just as when New account is switched off.
                    if (accountSelected?.accountItem == null) {
                        opportunitySelected = null
                        reloadRow(newOpportunityRow, FormRowValueObject(false, ""))
                        assignLeadTasks = false
                        reloadRow(assignTasksRow, FormRowValueObject(false, ""))
                    }
                }

                Tags.NEW_OPPORTUNITY.value -> {
                    if (newValue as? Boolean == true) {
                        // An opportunity is accepted only when an account item is selected.
                        if (accountSelected?.accountItem != null) {
                            opportunitySelected = newOpportunity
                        } else {
                            opportunitySelected = null
                            GeneralUtils.showAlertDialog(requireContext(),
                                getString(R.string.Oops),
                                getString(R.string.Need_account_to_create_opp)
                            )
                            // The switch is flipped back after a delay of 1000 ms on the main
                            // looper, rather than immediately.
                            Handler(Looper.getMainLooper()).postDelayed({
                                reloadRow(newOpportunityRow, FormRowValueObject(false, ""))
                            }, 1000)
                        }
                    }
                    else opportunitySelected = null
                }

                Tags.TRANSFER_TASKS.value -> {
                    // Any value other than Boolean true turns task transfer off.
                    assignLeadTasks = (newValue as? Boolean == true)
                }
            }
        }
    }

    /**
     * Closes this dialog directly, without notifying pagerListener.
     */
    private fun shouldDismiss() {
        dialog?.dismiss()
    }

    companion object {
        val TAG = "LeadConvertOptionsForm"
    }
}
