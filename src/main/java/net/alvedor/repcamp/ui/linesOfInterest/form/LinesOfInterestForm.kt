/*
 * Shows a dialog form for creating, editing, isolating or removing one line of interest that
 * belongs to a lead or an opportunity. setupForm builds the rows from the passed LineOfInterest,
 * and onValueChange writes each edit straight back into that same object. save, or the delete
 * confirmation, calls updateEntity. It writes the object into the parent entity's list, stores the
 * entity, pushes it through SyncOnDemandController, hands the reloaded entity to the ShouldReload
 * listener and closes the dialog. Two flags are shared across these paths: somethingHasChanged
 * decides between writing and simply closing, and performingAction blocks a second action while
 * one is running.
 */
package net.alvedor.repcamp.ui.linesOfInterest.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LineOfInterestController
import net.alvedor.repcamp.api.services.LinesOfInterestItem
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LineOfInterest
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * lineOfinterest is edited in place by the form. lineOfInterestIndex picks the mode: when it is
 * null the rows start empty and saving appends the object to the parent's list. When it is set,
 * the rows are prefilled, saving replaces that list slot, and the isolate and remove actions are
 * offered. inEditMode only chooses the toolbar title.
 */
class LinesOfInterestForm(
    var lineOfinterest:LineOfInterest, var lineOfInterestIndex:Int? = null, val inEditMode:Boolean = false, var languageCode: String? = null, val listener:ShouldReload?
): FormBuilder() {

    /**
     * The tag strings are how onClickListener and onValueChange recognise a row, so each value
     * must stay distinct from the others.
     */
    private enum class Tags(val value:String) {
        INTERESTNAME(value = "Interest_name"),
        ESTIMATED_QUANTITY(value = "Estimated_quantity"),
        ESTIMATED_VALUE(value = "Estimated_value"),
        LIKELIHOOD(value = "Likelihood"),
        ISOLATE_BUTTON(value = "isolate_button"),
        DELETE_BUTTON(value = "delete_button")
    }

    //Flags
    private var performingAction = false
    /**
     * Set to true by any value change, even one back to the old value. save writes only when it is
     * true, and shouldDismiss asks for confirmation only when it is true.
     */
    private var somethingHasChanged = false

    companion object {
        val TAG = LinesOfInterestForm::class.java.simpleName
    }

    interface ShouldReload {
        fun didUpdateOpportunityFromInterestForm(opportunity: Opportunity)
        fun didUpdateLeadFromInterestForm(lead: Lead)
        /**
         * Only the list index is passed on; the form itself neither changes nor syncs the entity
         * when isolating.
         */
        fun didIsolateOpportunityFromInterestForm(lineOfInterestIndex: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overriding onBackPressed sends the back key through shouldDismiss, so unsaved edits are
        // not lost without the confirmation prompt.
        return object: Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        //FLAGS
        somethingHasChanged = false
        performingAction = false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar(){
        // The menu is cleared first so repeated calls do not stack duplicate save items. The click
        // listener returns true for every item, so all menu clicks are consumed.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title = getString(if(inEditMode) R.string.Edit_interest else R.string.New_interest)
        binding.toolbar.setOnMenuItemClickListener {
            when(it?.itemId) {
                R.id.save_btt -> {
                    save()
                }
            }
            true
        }
    }

    private fun save(){

        // The name check runs before the change check, so even an untouched new interest with an
        // empty name shows the error instead of closing.
        if (lineOfinterest.name.isEmpty()){
            CustomToast.make(
                requireContext(),
                getString(R.string.Interest_cant_be_empty),
                isError = true
            )
            return
        }


        // Setting performingAction before the write blocks double taps while the push is running.
        // updateEntity's callback clears it again.
        if(!performingAction) {
            performingAction = true
            if(somethingHasChanged) {
                updateEntity()
            } else {
                dialog?.dismiss()
            }
        }

    }

    override fun setupForm() {
        super.setupForm()
        // A new FormManager is created on every setup, so rows from an earlier setup are not kept.
        form = FormManager()

        //INFO
        var section = form.formSection()
        // The choices come from LineOfInterestController, called with an empty first argument and
        // languageCode. Each choice keeps the item as its value and shows code and title joined by
        // " | ".
        section.addRow(
            FormRow(
                tag = Tags.INTERESTNAME.value,
                type = FormRowTypes.customSelector,
                title = getString(R.string.Interest),
                spinnerArray = ArrayList(LineOfInterestController.getAvailableLinesOfInterest("", languageCode).map { loi ->
                    FormRowValueObject(
                        value = loi,
                        displayText = loi.code.separateTextBy(loi.title, " | ")
                    )
                }),
            ).apply {
                // When editing, the row shows only the stored name, with a null value. It stays
                // editable only if the user's current line-of-interest setting matches this line's
                // lineType.
                if(lineOfInterestIndex != null) {
                    rowValue = FormRowValueObject(null, lineOfinterest.name)
                    isEnabled = UserSettings.linesOfInterest() == lineOfinterest.lineType
                }
            }
        )
        // Quantity, amount and likelihood apply to opportunities only, so a lead's form has just
        // the selector. The quantity row also needs its own user setting.
        if(lineOfinterest.entityType == Entity.opportunity) {
            if(UserSettings.linesOfInterestQuantity()) {
                section.addRow(
                    FormRow(
                        tag = Tags.ESTIMATED_QUANTITY.value,
                        type = FormRowTypes.number,
                        title = getString(R.string.Estimated_quantity),
                        isEnabled = true,
                    ).apply {
                        if(lineOfInterestIndex != null) {
                            // Stored doubles are shown through toString, so a quantity of 3
                            // appears as "3.0".
                            rowValue = FormRowValueObject(
                                value = null,
                                displayText = lineOfinterest.estimatedQuantityValue.toString()
                            )
                        }
                    }
                )
            }
            section.addRow(
                FormRow(
                    tag = Tags.ESTIMATED_VALUE.value,
                    type = FormRowTypes.number,
                    title = getString(R.string.Estimated_amount),
                    isEnabled = true,
                ).apply {
                    if(lineOfInterestIndex != null) {
                        rowValue = FormRowValueObject(
                            value = null,
                            displayText = lineOfinterest.estimatedCloseValue.toString()
                        )
                    }
                }
            )
            section.addRow(
                FormRow(
                    tag = Tags.LIKELIHOOD.value,
                    type = FormRowTypes.percentatgeBar,
                    title = getString(R.string.likelihood),
                    isEnabled = true,
                ).apply {
                    if(lineOfInterestIndex != null) {
                        // The likelihood row gets both the raw number and a text form, for example
                        // 40.0 shown as "40.0%".
                        rowValue = FormRowValueObject(
                            value = lineOfinterest.likelihood,
                            displayText = "${lineOfinterest.likelihood}%"
                        )
                    }
                }
            )
        }
        // The footer stays empty when the line type matches the current setting. Otherwise it
        // formats a message with the string resource named "loi_" plus the setting's stringValue.
        section.footerInfo = if(UserSettings.linesOfInterest() == lineOfinterest.lineType) "" else getString(R.string.Lines_of_interest_has_changed_to).format(
            resources.stringFromResourcesByName("loi_" + UserSettings.linesOfInterest().stringValue)
        )
        form.addFormSection(section)

        // Action rows exist only for an already stored line. Isolate also requires the
        // opportunity_Create permission and an opportunity parent, while remove is always offered.
        if(lineOfInterestIndex != null) {
            //ACTIONS
            if(LoginController.sharedInstance().hasPermissions(Permission.opportunity_Create) && lineOfinterest.entityType == Entity.opportunity) {
                //ISOLATE
                section = form.formSection()
                section.addRow(
                    FormRow(
                        tag = Tags.ISOLATE_BUTTON.value,
                        type = FormRowTypes.button,
                        title = getString(R.string.Isolate),
                    )
                )
                form.addFormSection(section)
            }

            //DELETE
            section = form.formSection()
            section.addRow(
                FormRow(
                    tag = Tags.DELETE_BUTTON.value,
                    type = FormRowTypes.button,
                    title = getString(R.string.Remove),
                    buttonColor = R.color.dynamicRed
                )
            )
            form.addFormSection(section)
        }
        // createForm runs only after every section has been added, so the rendered form includes
        // the action sections.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        // Focus is cleared before handling the tap, so a focused number field is not left in
        // editing while a selector or alert opens.
        clearFocus()

        when(row.tag) {
            Tags.INTERESTNAME.value -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.ISOLATE_BUTTON.value -> {
                isolateInterest()
            }
            Tags.DELETE_BUTTON.value -> {
                removeInterest()
            }
        }
    }
    override fun onValueChange(
        row: FormRow,
        newValue: Any?,
        rowPosition: Int,
        sectionPosition: Int
    ) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // The flag is set before the null check, so a null value still counts as a change for save
        // and for the back-press prompt.
        somethingHasChanged = true
        newValue?.let {
            when(row.tag) {
                Tags.INTERESTNAME.value -> {
                    (newValue as? FormRowValueObject)?.value.let {
                        if(it is LinesOfInterestItem) {
                            it
                        } else {
                            null
                        }
                    }?.let {
                        // Code and name are copied into the interest, and the row is redrawn with
                        // the same "code | title" text the selector list uses.
                        lineOfinterest.apply {
                            code = it.code
                            name = it.title
                        }
                        reloadRow(
                            row = row,
                            value = FormRowValueObject(it, it.code.separateTextBy(it.title, " | "))
                        )
                    }
                }
                Tags.ESTIMATED_QUANTITY.value -> {
                    // Text that does not parse becomes 0.0, so "" or "abc" stores 0.0. This branch
                    // casts newValue to String.
                    lineOfinterest.estimatedQuantityValue = ((newValue as String).toDoubleOrNull() ?: 0.0)
                }
                Tags.ESTIMATED_VALUE.value -> {
                    lineOfinterest.estimatedCloseValue = ((newValue as String).toDoubleOrNull() ?: 0.0)
                }
                Tags.LIKELIHOOD.value -> {
                    // Any value that is not a Double, such as an Int, is stored as 0.0.
                    lineOfinterest.likelihood = (((newValue as? Double) ?: 0.0))
                }
            }
        }
    }


    private fun isolateInterest() {
        // The dialog is closed before the listener is told, and nothing is pushed from here.
        if(!performingAction) {
            performingAction = true
            dialog?.dismiss()
            lineOfInterestIndex?.let {
                listener?.didIsolateOpportunityFromInterestForm(it)
            }
        }
    }
    
    /**
     * The Cancel action does nothing. Only Delete continues, through updateEntity with removal on.
     */
    private fun removeInterest(){
        val alertDialog = CustomAlertDialog(requireContext())
        alertDialog.setTitle(getString(R.string.Hey))
        alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_loi))
        alertDialog.cancelButton(getString(R.string.Cancel)) {

        }
        alertDialog.negativeButton(getString(R.string.Delete)) {
            // The delete path sets the busy flag without first checking it, unlike save and
            // isolate.
            performingAction = true
            updateEntity(shouldRemoveItem = true)
        }
        alertDialog.show()
    }
    private fun updateEntity(shouldRemoveItem:Boolean = false) {
        if(lineOfinterest.entityType == Entity.lead) {
            // If find returns no entity, the local list is left alone, but the push below still
            // runs for that GUID.
            LeadController.sharedInstance().find(lineOfinterest.entityGUID)?.let {
                if(shouldRemoveItem) {
                    // The index is set here because the remove row is only built when
                    // lineOfInterestIndex is not null.
                    it.linesOfInterest.removeAt(lineOfInterestIndex!!)
                } else {
                    // An existing line replaces its slot; a new line, whose index is null, is
                    // appended to the end of the list.
                    lineOfInterestIndex?.let { index ->
                        it.linesOfInterest[index] = lineOfinterest
                    } ?: it.linesOfInterest.add(lineOfinterest)
                }
                LeadController.sharedInstance().update(it)
            }
        } else if (lineOfinterest.entityType == Entity.opportunity) {
            OpportunityController.find(lineOfinterest.entityGUID)?.let {
                if(shouldRemoveItem) {
                    it.linesOfInterest.removeAt(lineOfInterestIndex!!)
                } else {
                    lineOfInterestIndex?.let { index ->
                        it.linesOfInterest[index] = lineOfinterest
                    } ?: it.linesOfInterest.add(lineOfinterest)
                }
                OpportunityController.update(it)
            }
        }

        // The loading dialog stays up until the push callback closes it.
        val progressDialog = LoadingDialog(requireContext())
        progressDialog.startLoadingDialog()
        // Only the single parent entity is pushed. Any parent type other than opportunity is sent
        // as leads.
        SyncOnDemandController.push(
            singleObjectGUID = lineOfinterest.entityGUID,
            syncItem = if(lineOfinterest.entityType == Entity.opportunity) SyncItem.opportunities else SyncItem.leads,
        ) { success, guid ->
            if(guid != null) {
                // The success flag is not read; only a non-null guid leads to reloading the entity
                // and notifying the listener.
                if(lineOfinterest.entityType == Entity.lead) {
                    LeadController.sharedInstance().find(guid)?.let {
                        listener?.didUpdateLeadFromInterestForm(it)
                    }
                } else if (lineOfinterest.entityType == Entity.opportunity) {
                    OpportunityController.find(guid)?.let {
                        listener?.didUpdateOpportunityFromInterestForm(it)
                    }
                }
                performingAction = false
                progressDialog.dismissDialog()
                dialog?.dismiss()
            } else {
                // With no guid the listener is not called, but the busy flag, the loading dialog
                // and the form are still cleared and closed, just as in the other branch.
                performingAction = false
                progressDialog.dismissDialog()
                dialog?.dismiss()
            }
        }
    }

    private fun shouldDismiss() {
        // With unsaved changes, Discard closes the form without writing, and Keep editing leaves
        // it open. With no changes the form closes at once.
        when(somethingHasChanged) {
            true -> {
                val alertDialog = CustomAlertDialog(requireContext())
                alertDialog.setTitle(getString(R.string.Hey))
                alertDialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
                alertDialog.cancelButton(getString(R.string.Keep_editing)) {

                }
                alertDialog.negativeButton(getString(R.string.Discard)) {
                    dialog?.dismiss()
                }
                alertDialog.show()
            }
            false -> {
                dialog?.dismiss()
            }
        }

    }
}
