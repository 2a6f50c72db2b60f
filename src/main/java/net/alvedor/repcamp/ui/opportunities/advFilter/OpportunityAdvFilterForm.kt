/*
 * Shows a dialog form for editing an opportunity search clause and hands the edited clause back
 * through a listener. When the fragment attaches, it loads the opportunity statuses and assignable
 * reps. setupForm then builds tagged rows in several sections, each prefilled from the current
 * filter. Row clicks open selector helpers, and onValueChange writes each new value straight into
 * the same filter object. The save menu item delivers that filter and closes the dialog. The clear
 * button instead delivers a fresh clause that keeps only the customer GUID. The status checklist
 * uses whatever availableServerStatuses holds when setupForm runs.
 */
package net.alvedor.repcamp.ui.opportunities.advFilter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LineOfInterestController
import net.alvedor.repcamp.api.services.LinesOfInterestItem
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.OpportunitySearchClause
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LinesOfInterestType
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
 * filter is a var because the clear action replaces the whole clause. When listener is null, save
 * and clear still dismiss the dialog but deliver nothing.
 */
class OpportunityAdvFilterForm(var filter: OpportunitySearchClause, val listener: OpportunityAdvFilterFormInterface?): FormBuilder(true) {

    companion object{
        private val TAG = "OpportunityAdvFilterForm"

        fun getTAG(): String {
            return TAG
        }
    }

    /**
     * Called with the final clause, both on save and on clear.
     */
    interface OpportunityAdvFilterFormInterface{
        fun loadAdvancedFilter(filter: OpportunitySearchClause)
    }

    /**
     * Assigned in onAttach and read by setupForm, where each entry becomes one checkbox in the
     * status list.
     */
    private var availableServerStatuses = ArrayList<Aux>()
    /**
     * Assigned in onAttach and passed to FormUserHelper as the choices for the owner row.
     */
    private var reps = ArrayList<Rep>()

    /**
     * Each row's tag is set to one of these values, and onClickListener and onValueChange dispatch
     * on row.tag by matching them.
     */
    private enum class Tags(val value: String){
        CODE("code"),
        SUBJECT("subject"),
        DESCRIPTION("description"),
        LIKELIHOOD("likelihood"),
        STATUS("status"),
        ACCOUNT("account"),
        CONTACT("contact"),
        CITY("city"),
        CLOSE_DATE("closeDate"),
        OWNER("owner"),
        LINEOFINTEREST("lineOfinteres")
    }

    /**
     * Kept as fields so onValueChange can reload the account and contact rows after a selection.
     */
    private var accountRow: FormRow? = null
    private var contactRow: FormRow? = null
    private var statusesRow: FormRow? = null

    /**
     * Back press goes through shouldDismiss, which only closes the dialog, so edits made since
     * opening are never sent to the listener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Shows a loading dialog, then fetches statuses and reps one after the other inside a
     * main-scope coroutine. Dismissal of the loading dialog is launched only after both fields
     * have been assigned.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val loading = LoadingDialog(requireContext()).also { it.startLoadingDialog(true) }
        MainScope().launch{
            availableServerStatuses = OpportunityController.getOpportunityStatuses()
            reps = RepController.getRepsToAssignTo(Entity.opportunity)

            MainScope().launch {
                loading.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()

        // Listeners

        binding.clearFilters.visibility = if(!filter.isFilterActive) GONE else VISIBLE

        // Builds a new clause from filter.customerGUID alone. For example, a filter for account X
        // with status ["a"] becomes a clean clause for X, which is sent and the dialog closes.
        binding.clearFilters.setOnClickListenerWithDebounce {
            filter = OpportunityController.newOpportunitySearchClause(filter.customerGUID)
            listener?.loadAdvancedFilter(filter)
            dialog?.dismiss()
        }
    }

    // region :: private functions

    private fun setToolbar(){
        binding.toolbar.title = getString(R.string.Advanced_filter)

        binding.toolbar.inflateMenu(R.menu.form_menu)

        // Only save_btt acts, sending the filter as edited so far. The listener returns true for
        // every item, so all menu clicks count as handled.
        binding.toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.save_btt -> {
                    listener?.loadAdvancedFilter(filter)
                    dialog?.dismiss()
                }
            }
            true
        }
    }

    // endregion

    override fun setupForm() {
        super.setupForm()

        // A new FormManager is created on each setup, so sections never accumulate across calls.
        form = FormManager()

        // SECTION
        var formSection = form.formSection(getString(R.string.Accounts))

        // ACCOUNT SELECTOR
        accountRow = FormRow(tag = Tags.ACCOUNT.value,
                                type = FormRowTypes.customSelector,
                                title = getString(R.string.Account),
                                isEnabled = filter.forceAccount.not())

        // set value
        if(filter.customerGUID != null){
            // Prefills the row with "code | mainName". If no account matches the GUID, the row
            // stays empty while filter.customerGUID keeps its value.
            AccountController.findItemByGUID(filter.customerGUID!!)?.let { item ->
                val rowValue = separateTextBy(text1 = item.code, string = item.mainName, separator = " | ")
                accountRow?.setRowValue(FormRowValueObject(value = item, displayText = rowValue))
            }
        }

        formSection.addRow(accountRow)

        // The title joins the two resource strings with "/".
        contactRow = FormRow(tag = Tags.CONTACT.value,
                type = FormRowTypes.customSelector,
                title =  getString(R.string.Contact) + "/" + getString(R.string.Decider))

        //set value
        if(filter.contactGUID != null){
            // Same prefill pattern as the account row, showing the contact's name.
            ContactController.find(guid = filter.contactGUID!!)?.let { item ->
                contactRow?.setRowValue(FormRowValueObject(value = item, displayText = item.getName()))
            }
        }
        formSection.addRow(contactRow)

        // CITY

        if (UserSettings.opportunityAddress())
        {
            // The city row exists only when the opportunityAddress setting is on, so CITY values
            // can only arrive in that case.
            formSection.addRow(FormRow(tag = Tags.CITY.value, type = FormRowTypes.plainText, title = getString(
                R.string.City
            ), rowValue = FormRowValueObject(value = null, displayText = filter.city)))
        }

        form.addFormSection(formSection)

        // STATUSES - SECTION
        formSection = form.formSection(getString(R.string.Statuses))

        val opportunityStatusList = mutableListOf<FormRowValueObject>()

        // Each status is checked when its code is in filter.status. The label is the string
        // resource named by the description, or the raw description when no such resource exists.
        availableServerStatuses.forEach{ status ->
            opportunityStatusList.add(
                FormRowValueObject(
                    value = CheckListItem(status.code, checked = filter.status.contains(element = status.code)),
                    displayText = ((stringFromResourcesByName(resources = resources, name = status.description)
                        ?: status.description))
                )
            )
        }

        formSection.addRow(FormRow(tag =  Tags.STATUS.value,
            spinnerArray = ArrayList(opportunityStatusList),
            type = FormRowTypes.checkBoxList))

        form.addFormSection(formSection)

        // SECTION
        formSection = form.formSection(isTitleHidden = true)

        // OWNER
        val ownerRow = FormRow(tag = Tags.OWNER.value,
                                type = FormRowTypes.customSelector,
                                title = getString(R.string.Owner)
        )

        if(filter.owner != null){
            // The rep is found by the GUID of the current owner. If no rep is found, the row is
            // left empty.
            RepController.find(filter.owner!!.GUID)?.let{ rep ->
                ownerRow.setRowValue(FormRowValueObject(value = rep.GUID,  displayText = rep.getName()))
            }
        }

        formSection.addRow(ownerRow)

        form.addFormSection(formSection)

        // The line-of-interest section is skipped entirely when the setting is none.
        if(UserSettings.linesOfInterest() != LinesOfInterestType.none){
            // SECTION
            formSection = form.formSection(isTitleHidden = true)

            // The prefilled text is just filter.lineOfInterestName. Choices from the controller
            // are labelled "code | title".
            formSection.addRow(FormRow(tag = Tags.LINEOFINTEREST.value,
                                        type = FormRowTypes.customSelector,
                                                title = getString(R.string.Interest),
                                                rowValue = FormRowValueObject(value = null, displayText = filter.lineOfInterestName),
                                                spinnerArray = ArrayList(LineOfInterestController.getAvailableLinesOfInterest("", null).map {FormRowValueObject(value = it, displayText = separateTextBy(text1 = it.code, string = it.title, separator = " | ")) })
            ))

            form.addFormSection(formSection)
        }

        formSection = form.formSection(isTitleHidden = true)

        // Code and subject are plain text rows whose values are written back as strings in
        // onValueChange.
        formSection.addRow(FormRow(tag =  Tags.CODE.value, type =  FormRowTypes.plainText, title = getString(R.string.Code), rowValue = FormRowValueObject(value = null, displayText = filter.code)))

        formSection.addRow(FormRow(tag =  Tags.SUBJECT.value, type = FormRowTypes.plainText, title = getString(R.string.Subject), rowValue = FormRowValueObject(value = null, displayText = filter.subject)))

        val likelihoodRow = FormRow(tag =  Tags.LIKELIHOOD.value,
                                    type = FormRowTypes.percentatgeBar,
                                    title = getString(R.string.likelihood)
        )

        // The likelihood is stored as a Double for the bar and shown with a percent sign, so 40
        // becomes value 40.0 with text "40%".
        if (filter.likelihood != null) {
            likelihoodRow.setRowValue(FormRowValueObject(value = filter.likelihood?.toDouble(), displayText = filter.likelihood.toString() + "%"))
        }

        formSection.addRow(likelihoodRow)

        form.addFormSection(formSection)

        // SECTION
        formSection = form.formSection(isTitleHidden = true)

        val closeDateRow = FormRow(tag =  Tags.CLOSE_DATE.value,
                                        type =  FormRowTypes.datePicker,
                                        title = getString(R.string.Estimated_close_date)
        )

        // The date row stays empty when the filter has no estimated close date.
        if (filter.estimatedCloseDate != null) {
            closeDateRow.setRowValue(FormRowValueObject(value = filter.estimatedCloseDate))
        }

        formSection.addRow(closeDateRow)

        form.addFormSection(formSection)

        // Called last, after every section has been added to the form.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Focus is cleared first so any text row loses focus before a selector helper opens.
        clearFocus()
        when (row.tag) {
            Tags.LINEOFINTEREST.value -> {
                this.openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.ACCOUNT.value -> {
                // The account helper receives the contact resolved from filter.contactGUID, or
                // null when no contact is set.
                val helper = FormAccountHelper(contact = if(filter.contactGUID != null)ContactController.find(filter.contactGUID!!) else null,
                                                row = row,
                                                title = row.title,
                                                 rowPosition = rowPosition,
                                                 sectionPosition = sectionPosition,
                                                 listener = this)

                helper.show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }
            Tags.CONTACT.value -> {
                // The contact helper receives the account resolved from filter.customerGUID, or
                // null when no account is set.
                val helper = FormContactHelper(title = row.title, account = if(filter.customerGUID != null)AccountController.find(filter.customerGUID!!) else null, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)

                helper.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            Tags.OWNER.value -> {
                // The owner helper is given the reps loaded in onAttach.
                val helper = FormUserHelper(title = row.title, row = row, reps = reps, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)

                helper.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // A null value returns early, so the filter field for that row keeps its previous value.
        if(newValue == null) return
        when (row.tag) {
            // Only an Account value sets customerGUID and shows the selection. A missing value or
            // any non-Account value makes the let chain yield null, which falls through to run and
            // clears both the GUID and the row.
            Tags.ACCOUNT.value -> {
                (newValue as? FormRowValueObject)?.value?.let{
                    (it as? Account)?.let{
                        filter.customerGUID = it.GUID
                        reloadRow(row = accountRow, value = (newValue as? FormRowValueObject))
                    }
                }
                        ?: run {
                            filter.customerGUID = null
                            reloadRow(row = accountRow, value = null)
                        }
            }
            // Same rule as the account branch: anything that is not a Contact clears contactGUID
            // and the row.
            Tags.CONTACT.value -> {
                (newValue as? FormRowValueObject)?.value?.let{
                    (it as? Contact)?.let{
                        filter.contactGUID = it.GUID
                        reloadRow(row = contactRow, value = (newValue as? FormRowValueObject))
                    }
                }
                        ?: run {
                            filter.contactGUID = null
                            reloadRow(row = contactRow, value = null)
                        }
            }
            // A non-String value stores an empty string.
            Tags.CITY.value -> filter.city = newValue as? String ?: ""
            Tags.OWNER.value -> {
                // A value that is not a Rep sets owner to null.
                filter.owner = (newValue as? FormRowValueObject)?.value as? Rep
                reloadRow(row = row, value = (newValue as? FormRowValueObject))
            }
            Tags.STATUS.value -> {
                // Keeps the codes of checked items in list order. For example, a(checked),
                // b(unchecked), c(checked) gives ["a", "c"]. A value that is not a list leaves the
                // statuses unchanged.
                if(newValue is ArrayList<*>) {
                    val statuses = arrayListOf<String>()

                    newValue.filterIsInstance<CheckListItem>().filter { it.checked }.map { it.code }.forEach {
                        statuses.add(it)
                    }

                    filter.status = statuses
                }
            }
            Tags.LINEOFINTEREST.value -> {
                // Only the title goes into the filter. A value that is not a LinesOfInterestItem
                // leaves both the name and the row unchanged.
                val value = ((newValue as? FormRowValueObject)?.value as? LinesOfInterestItem)
                value?.let {
                    filter.lineOfInterestName = value.title

                    reloadRow(row = row, value = FormRowValueObject(value = value, displayText = separateTextBy(text1 = value.code, string = value.title, separator = " | ")))
                }
            }
            Tags.CODE.value -> filter.code = newValue as? String ?: ""
            Tags.SUBJECT.value -> filter.subject = newValue as? String ?: ""
            // The Double is truncated to Int, so 42.7 becomes 42. A non-Double value stores 0.
            Tags.LIKELIHOOD.value -> filter.likelihood = (newValue as? Double)?.toInt() ?: 0
            // A value that is not a Date clears the close date to null.
            Tags.CLOSE_DATE.value -> filter.estimatedCloseDate = (newValue as? Date)
        }
    }

    /**
     * Closes the dialog without calling the listener.
     */
    private fun shouldDismiss() {
        dialog?.dismiss()
    }
}
