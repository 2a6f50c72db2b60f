/*
 * Shows a dialog form for editing a CaseSearchClause that filters the case list. setupForm builds
 * the rows from the filter's current values. onClickListener opens selector helpers for account,
 * contact and owner. onValueChange writes each change back into the same filter object. The save
 * menu item or the clear button then passes a filter to the listener and closes the dialog.
 * Changing the project wipes the status, type and topic choices and rebuilds the whole form, and
 * the reps for the owner picker are fetched when the fragment attaches.
 */
package net.alvedor.repcamp.ui.cases.advFilter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.db.repositories.searchclauses.CaseSearchClause
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormContactHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * The filter passed in is mutated in place as rows change, so the caller's object reflects edits
 * even before save is pressed; account is used only to scope a fresh clause when filters are
 * cleared.
 */
class CaseAdvFilterForm(var filter: CaseSearchClause, var account: Account?, val listener: CaseAdvFilterFormInterface?): FormBuilder(true) {

    private var accountRow: FormRow? = null
    private var contactRow: FormRow? = null
    private var statusesRow: FormRow? = null
    private var topicsRow: FormRow? = null
    private var typesRow: FormRow? = null
    /**
     * Filled asynchronously in onAttach; the owner selector receives whatever this holds at click
     * time, an empty list until the fetch returns.
     */
    private var reps: ArrayList<Rep> = ArrayList()

    interface CaseAdvFilterFormInterface {
        fun loadAdvancedFilter(filter: CaseSearchClause)
    }

    companion object {
        val TAG = "OpportunityAdvFilterForm"
    }

    /**
     * Each value is used as a row tag, and the same string routes both onClickListener and
     * onValueChange, so a tag must stay identical in setupForm and in both handlers.
     */
    private enum class Tags(val value: String) {
        CODE("code"),
        SUBJECT("subject"),
        DESCRIPTION("description"),
        PRIORITY("Priority"),
        PROJECT("Project"),
        TOPICS("Topics"),
        TYPES("types"),
        STATUS("status"),
        ACCOUNT("account"),
        CONTACT("contact"),
        CITY("city"),
        OWNER("owner")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Back press closes the dialog without calling loadAdvancedFilter, so the listener is
             * not told about edits made so far.
             */
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A blocking loading dialog covers the rep fetch so the owner selector is not normally
        // opened before reps is filled.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        MainScope().launch {
            reps = RepController.getRepsToAssignTo(Entity.caseEntity)
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()

        // The clear button is shown only when the current filter has something active.
        binding.clearFilters.visibility = if (!filter.isFilterActive) {
            View.GONE
        }
        else {
            View.VISIBLE
        }
        binding.clearFilters.setOnClickListenerWithDebounce {
            // Clearing replaces the filter with a fresh clause built for the same account GUID,
            // keeping any account scope, then hands it to the listener and closes.
            filter = CaseController.sharedInstance().newCaseSearchClause(account?.GUID)
            listener?.loadAdvancedFilter(filter)
            dialog?.dismiss()
        }
    }

    private fun setToolbar() {
        binding.toolbar.title = getString(R.string.Advanced_filter)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Only the save item acts; it delivers the filter as edited so far, and the listener
        // returns true for every item so all menu clicks count as handled.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.save_btt -> {
                    listener?.loadAdvancedFilter(filter)
                    dialog?.dismiss()
                }
                else -> {}
            }
            true
        }
    }

    override fun setupForm() {
        super.setupForm()
        // A new FormManager is created on every call, so calling setupForm again after a project
        // change rebuilds all sections from the filter's current values.
        form = FormManager()
        var section = form.formSection(getString(R.string.Accounts))
        // The account row is disabled when the filter forces an account, so the user cannot change
        // or clear it.
        accountRow = FormRow(Tags.ACCOUNT.value, FormRowTypes.customSelector, getString(R.string.Account), isEnabled = !filter.forceAccount)
        if (filter.customerGUID != null) {
            val account = AccountController.findItemByGUID(filter.customerGUID!!)
            // The label joins account code and main name with " | " through separateTextBy; if the
            // GUID no longer resolves, the row stays empty.
            if (account != null) accountRow?.setRowValue(FormRowValueObject(account,separateTextBy(account.code, account.mainName, " | ")))
        }
        section.addRow(accountRow)

        // Contact row
        contactRow = FormRow(Tags.CONTACT.value, FormRowTypes.customSelector, getString(R.string.Contact) + "/" + getString(R.string.Decider))
        if (filter.contactGUID != null) {
            val contact = ContactController.find(filter.contactGUID!!)
            if (contact != null) contactRow?.setRowValue(FormRowValueObject(contact,contact.getName()))
        }
        section.addRow(contactRow)

        // The city row is added only when the user setting for case addresses is on.
        if (UserSettings.caseAddress()) {
            section.addRow(FormRow(Tags.CITY.value, FormRowTypes.plainText, getString(R.string.City), FormRowValueObject(null, filter.city)))
        }
        form.addFormSection(section)

        section = form.formSection(isTitleHidden = false)
            val projects = CaseController.sharedInstance().getProjects()
            val projectsValues = ArrayList(projects.map { FormRowValueObject(it.code, it.name) })
            // The "all" entry is put first; it stands for an empty projectCode, and onValueChange
            // turns it back into "".
            projectsValues.add(0, FormRowValueObject("all", getString(R.string.All)))
            val projectRow = FormRow(Tags.PROJECT.value, FormRowTypes.customSelector, getString(R.string.Project), spinnerArray = projectsValues)
        // An empty projectCode shows "All"; a code that no longer resolves to a project leaves the
        // row without a value.
        if (filter.projectCode.isNotEmpty()) {
            val project = CaseController.sharedInstance().findProject(filter.projectCode)
            if (project != null) projectRow.setRowValue(FormRowValueObject(project.code, project.name))
        } else {
            projectRow.setRowValue(FormRowValueObject("all", getString(R.string.All)))
        }
            section.addRow(projectRow)

            val priorityRow = FormRow(Tags.PRIORITY.value, FormRowTypes.spinner, getString(R.string.Priority), spinnerArray = TaskController.sharedInstance().getPrioritiesForForm())

            // The priority row gets a preset only when the filter has a priority.
            if (filter.priority != null) priorityRow.setRowValue(FormRowValueObject(filter.priority!!.value, filter.priority!!.getString()))
            section.addRow(priorityRow)
        form.addFormSection(section)

        val statuses = CaseController.sharedInstance().getCaseStatuses(filter.projectCode)
        // Statuses depend on the chosen project, so the section is built only when a project is
        // set and it has statuses.
        if (filter.projectCode.isNotEmpty() && statuses.isNotEmpty()) {
            section = form.formSection(getString(R.string.Statuses))
            val statusesRow = FormRow(Tags.STATUS.value, FormRowTypes.checkBoxList, spinnerArray = ArrayList(statuses.map {item ->
                val checkListItem = CheckListItem(item.code, filter.status.contains(item.code))
                FormRowValueObject(checkListItem,
                    stringFromResourcesByName(resources, item.description) ?: item.description
                )
            }))
            section.addRow(statusesRow)
            form.addFormSection(section)
        }

        val topics = CaseController.sharedInstance().getCaseTopics(filter.projectCode)
        if (filter.projectCode.isNotEmpty() && topics.isNotEmpty()) {
            section = form.formSection(getString(R.string.Topics))
            val topicsRow = FormRow(Tags.TOPICS.value, FormRowTypes.checkBoxList, spinnerArray = ArrayList(topics.map {item ->
                val checkListItem = CheckListItem(item.code, filter.topics.contains(item.code))
                // Topics are labelled by their full path, e.g. pathNames ["Hardware", "Printer"]
                // gives "Hardware > Printer".
                FormRowValueObject(checkListItem, item.pathNames.joinToString(" > "))
            }))
            section.addRow(topicsRow)
            form.addFormSection(section)
        }

        val types = CaseController.sharedInstance().getCaseTypes(filter.projectCode)
        // The "not_defined" entry is added before the emptiness check, so the list is never empty
        // there and the types section depends only on projectCode.
        types.add(0, Aux("not_defined", getString(R.string.Not_Defined), "label-gray"))
        if (filter.projectCode.isNotEmpty() && types.isNotEmpty()) {
            section = form.formSection(getString(R.string.Types))
            val typesRow = FormRow(Tags.TYPES.value, FormRowTypes.checkBoxList, spinnerArray = ArrayList(types.map {item ->
                val checkListItem = CheckListItem(item.code, filter.types.contains(item.code))
                FormRowValueObject(checkListItem,
                    stringFromResourcesByName(resources, item.description) ?: item.description
                )
            }))
            section.addRow(typesRow)
            form.addFormSection(section)
        }

        section = form.formSection(isTitleHidden = false)
            val ownerRow = FormRow(Tags.OWNER.value, FormRowTypes.customSelector, getString(R.string.Owner))
            if (filter.owner != null) {
                val owner = RepController.find(filter.owner!!.GUID)
                if (owner != null) ownerRow.setRowValue(FormRowValueObject(owner.GUID, owner.getName()))
            }
            section.addRow(ownerRow)
        form.addFormSection(section)

        section = form.formSection(isTitleHidden = false)
            section.addRow(FormRow(Tags.CODE.value, FormRowTypes.plainText, getString(R.string.Code), FormRowValueObject(null, filter.code)))
            section.addRow(FormRow(Tags.SUBJECT.value, FormRowTypes.plainText, getString(R.string.Subject), FormRowValueObject(null, filter.subject)))
        form.addFormSection(section)

        // Builds the views from the sections added above; it runs last so every section is in
        // place.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Focus is cleared before a selector opens, so a text field being edited loses focus
        // first.
        clearFocus()
        when(row.tag) {
            Tags.PROJECT.value -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.ACCOUNT.value -> {
                var contact: Contact? = null
                // The account helper gets the contact currently in the filter, or null when none
                // is set or it cannot be found.
                if (filter.contactGUID != null) contact = ContactController.find(filter.contactGUID!!)
                val frg = FormAccountHelper(contact, title = row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                frg.show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }
            Tags.CONTACT.value  -> {
                var account:Account? = null
                // The contact helper gets the account currently in the filter, so both selectors
                // see the other's choice.
                if (filter.customerGUID != null) account = AccountController.find(filter.customerGUID!!)
                val frg = FormContactHelper(row.title, account, row, rowPosition, sectionPosition, this)
                frg.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            Tags.OWNER.value -> {
                // Rows with tags not listed here get no extra action from this method.
                val frg = FormUserHelper(row.title, reps = reps, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                frg.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // A null value leaves the filter unchanged for every tag.
        if (newValue != null) {
            when (row.tag) {
                Tags.STATUS.value -> {
                    // Only checked items are kept, e.g. A checked, B unchecked, C checked gives
                    // ["A", "C"].
                    if (newValue is ArrayList<*>) filter.status = ArrayList(newValue.filterIsInstance<CheckListItem>().filter { it.checked }.map { it.code })
                }
                Tags.TOPICS.value -> {
                    if (newValue is ArrayList<*>) filter.topics = ArrayList(newValue.filterIsInstance<CheckListItem>().filter { it.checked }.map { it.code })
                }
                Tags.TYPES.value -> {
                    if (newValue is ArrayList<*>) filter.types = ArrayList(newValue.filterIsInstance<CheckListItem>().filter { it.checked }.map { it.code })
                }
                Tags.ACCOUNT.value -> {
                    // Any value that is not a FormRowValueObject wrapping an Account clears the
                    // account from both the filter and the row.
                    if (newValue is FormRowValueObject && newValue.value is Account) {
                        filter.customerGUID = ((newValue.value as? Account)!!).GUID
                        reloadRow(row = accountRow, value = newValue)
                    }
                    else {
                        filter.customerGUID = null
                        reloadRow(row = accountRow, value = null)
                    }
                }
                Tags.CONTACT.value -> {
                    // Same rule as the account row: anything other than a wrapped Contact clears
                    // the contact.
                    if (newValue is FormRowValueObject && newValue.value is Contact)  {
                        filter.contactGUID = ((newValue.value as? Contact)!!).GUID
                        reloadRow(row = contactRow, value = newValue)
                    }
                    else {
                        filter.contactGUID = null
                        reloadRow(row = contactRow, value = null)
                    }
                }
                Tags.CITY.value -> {
                    // A non-string value is stored as an empty city.
                    filter.city = newValue as? String ?: ""
                }
                Tags.PROJECT.value -> {
                    // The "all" sentinel and any non-string value both become an empty
                    // projectCode, meaning no project.
                    filter.projectCode = (if (newValue is FormRowValueObject) {
                        val value = newValue.value as? String ?: ""
                        if (value != "all") value
                        else ""
                    } else {
                        ""
                    })
                    // Status, type and topic codes belong to the previous project, so they are
                    // emptied before the form is rebuilt for the new one.
                    filter.status = ArrayList()
                    filter.types = ArrayList()
                    filter.topics = ArrayList()
                    // The rebuild makes the status, topic and type sections match the new
                    // projectCode.
                    setupForm()
                }
                Tags.PRIORITY.value -> {
                    filter.priority = (CustServicePriority.getValue(if (newValue is FormRowValueObject) {
                        // A value that is not an Int is passed to CustServicePriority.getValue as
                        // 0.
                        newValue.value as? Int ?: 0
                    } else {
                        0
                    }))
                }
                Tags.OWNER.value -> {
                    filter.owner = (if (newValue is FormRowValueObject) {
                        // A value that is not a Rep sets the owner to null, and the row is
                        // reloaded with the new value either way.
                        newValue.value as? Rep
                    } else {
                        null
                    })
                    reloadRow(row, value = newValue as? FormRowValueObject)
                }
                Tags.CODE.value -> {
                    // Code and subject store "" for any non-string value, the same as city.
                    filter.code = newValue as? String ?: ""
                }
                Tags.SUBJECT.value -> {
                    filter.subject = newValue as? String ?: ""
                }
            }
        }
    }

    private fun shouldDismiss() {
        dialog?.dismiss()
    }
}
