/*
 * Dialog form for writing the comment that goes with approving or disapproving an opportunity; a
 * validation.action of 1 selects the approval wording. setupForm shows the opportunity's code and
 * subject read-only, plus a required comment area. onValueChange writes the comment straight into
 * the validation object and marks the form as changed. Save rejects an empty comment. If something
 * changed, it stores and pushes the validation, then reloads through the listener and dismisses
 * once the push answers. Otherwise it just dismisses.
 */
package net.alvedor.repcamp.ui.opportunities.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityValidation
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy

class OpportunityValidationForm(val opportunity: Opportunity,
                                val validation:OpportunityValidation,
                                val listener: OpportunityValidationFormInterface?) : FormBuilder()
{
    // Interfaces
    interface OpportunityValidationFormInterface
    {
        // Called after the validation push answers, whether it succeeded or not.
        fun shouldLoadData()
    }
    //var
    private var somethingHasChanged = false
    /**
     * Set by the first accepted save so repeated taps don't store and push twice; only onAttach
     * sets it back to false.
     */
    private var performingAction = false
    
    companion object
    {
        val TAG = "OpportunityValidationForm"
    }
    
    private enum class Tags(val value: String)
    {
        OPPORTUNITY("opportunity"),
        DESCRIPTION("description")
    }
    
    /////////////////////////////////////////////////////////
    /// LIFECYCLE
    /////////////////////////////////////////////////////////
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        return object : Dialog(requireContext(), theme)
        {
            override fun onBackPressed()
            {
                shouldDismiss()
            }
        }
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both flags are reset on attach, so a reused instance starts without stale state.
        somethingHasChanged = false
        performingAction = false
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }
    
    private fun setToolbar()
    {
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Any action other than 1 gets the disapproval title.
        binding.toolbar.title =  getString(if(validation.action == 1) R.string.Approve_opportunity else R.string.Disapprove_opportunity)
        binding.toolbar.setOnMenuItemClickListener { item ->
            when(item?.itemId)
            {
                R.id.save_btt -> save()
            }
            return@setOnMenuItemClickListener true
        }
    }
    
    ////////////////////////////////////////////////////////
    /// DATA SAVING
    ////////////////////////////////////////////////////////
    private fun save()
    {
        // This check runs before the in-flight guard, so taps with an empty comment only show the
        // error and leave performingAction false.
        if(validation.comment.isEmpty()) {
            CustomToast.make(requireContext(), getString(R.string.Comment_cant_be_empty), isError = true)
            return
        }
        
        if(performingAction) return
        performingAction = true
        
        // If validation.comment was already non-empty and nothing was edited, the dialog closes
        // without saving or pushing.
        if(somethingHasChanged)
        {
            OpportunityController.saveValidation(validation)
            // The dialog stays open until the push callback runs; both outcomes reload and
            // dismiss.
            OpportunityController.pushValidation(validation){ res ->
                if(res)
                {
                    listener?.shouldLoadData()
                    dialog?.dismiss()
                }
                else
                {
                    listener?.shouldLoadData()
                    dialog?.dismiss()
                }
            }
        }
        else
        {
            dialog?.dismiss()
        }
    }
    
    ////////////////////////////////////////////////////////
    // FORM BUILDER
    ////////////////////////////////////////////////////////
    override fun setupForm()
    {
        super.setupForm()
        
        // Create form control and show data
        form = FormManager()
        // Validation info
        val opportunityInfoSection = form.formSection("", true)
        // The value object holds no value, only display text built from code and subject with " -
        // " as the separator argument.
        opportunityInfoSection.addRow(FormRow(Tags.OPPORTUNITY.value,  FormRowTypes.plainText, getString(R.string.Opportunity), FormRowValueObject(null, opportunity.code.separateTextBy(opportunity.subject, " - "))))
        form.addFormSection(opportunityInfoSection)
        
        // Additional information
        val descriptionSection = form.formSection("", true)
        descriptionSection.addRow(FormRow(Tags.DESCRIPTION.value, FormRowTypes.textArea, getString(if(validation.action == 1) R.string.Approval_comment else R.string.Disapproval_comment), required = true))
    
        
        // Add sections to form
        form.addFormSection(descriptionSection)
        createForm()
    }
    
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int)
    {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
    
        // Any row change, even one with a null value, marks the form as changed.
        somethingHasChanged = true
    
        newValue?.let {
            when (row.tag)
            {
                Tags.DESCRIPTION.value -> {
                    // This writes into the validation passed in, so the caller's object keeps the
                    // edit even if the dialog is closed without saving.
                    validation.comment = (newValue as? String) ?: ""
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////
    /// Navigation
    ////////////////////////////////////////////////////////
    private fun shouldDismiss()
    {
        // Back press closes without saving; comment edits already written into validation remain.
        dialog?.dismiss()
    }
}
