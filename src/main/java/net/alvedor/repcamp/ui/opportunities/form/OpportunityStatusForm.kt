/*
 * Dialog form for closing an opportunity as won or lost, built on FormBuilder. setupForm lays out
 * a close date and a final value row. When the type is lost it also adds a discard reason spinner
 * and a free text area. onValueChange copies each edited row into private fields, chosen by row
 * tag. The save toolbar action reads those fields, sets the opportunity's status through
 * OpportunityController, writes the closing data, stores and pushes the opportunity, notifies the
 * listener and dismisses. The fields start with defaults, so saving without edits still writes the
 * creation time and a zero value.
 */
package net.alvedor.repcamp.ui.opportunities.form

import android.app.Dialog
import android.os.Bundle
import android.view.View
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityStatus
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * type decides which status code save looks up and whether the lost-only rows are built.
 */
class OpportunityStatusForm(val opportunity: Opportunity,
                            var type: OpportunityStatus,
                            val listener: OpportunityStatusFormInterface?) : FormBuilder()
{
    // Interfaces
    interface OpportunityStatusFormInterface
    {
        // Called right after the local update and the push request, without waiting for the push
        // result.
        fun updateOpportunity()
    }
    
    // Editable vars
    private var hasDiscardReasons: Boolean = false
    /**
     * Defaults to the time the form object is created and seeds the date picker, so save writes it
     * unless the user picks another date.
     */
    private var finalCloseDate:Date = Date()
    /**
     * For a lost close this stays 0.0 because the row is disabled.
     */
    private var finalValue:Double = 0.0
    /**
     * Null means no reason is chosen; save rejects that only when reasons were available.
     */
    private var discardReason:Aux? = null
    private var discardDescription:String= ""
    
    companion object
    {
        val TAG = "OpportunityStatusForm"
    }
    
    /**
     * Row tags route onValueChange to the matching field, so each value must stay distinct.
     */
    private enum class Tags(val value: String)
    {
        FINAL_CLOSE_DATE("Final_close_date"),
        FINAL_VALUE("Final_value"),
        DISCARD_REASON("Discard_reason"),
        STATUS_DESCRIPTION("status_description")
    }
    
    /////////////////////////////////////////////////////////
    /// LIFECYCLE
    /////////////////////////////////////////////////////////
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        // Back press goes to shouldDismiss, which closes the dialog without saving.
        return object : Dialog(requireContext(), theme)
        {
            override fun onBackPressed()
            {
                shouldDismiss()
            }
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }
    
    private fun setToolbar()
    {
        // Clearing first keeps a recreated view from getting a second copy of form_menu.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title =  getString(R.string.Closing_opportunity)
        binding.toolbar.setOnMenuItemClickListener { item ->
            when(item?.itemId)
            {
                R.id.save_btt -> save()
            }
            // Every item click is reported as handled, including ids other than save_btt.
            return@setOnMenuItemClickListener true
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
        
        // Final closing
        // ------------------------
        val finalClosingSection = form.formSection(getString(R.string.Closing_values))
        // The row is seeded from finalCloseDate, so the picker shows the same default that save
        // would write.
        finalClosingSection.addRow(FormRow(Tags.FINAL_CLOSE_DATE.value, FormRowTypes.datePicker, getString(R.string.Close_date),FormRowValueObject(finalCloseDate), required = true))
        val finalValueRow = FormRow(Tags.FINAL_VALUE.value, FormRowTypes.numberWithDecimal, getString(R.string.Final_value))
        
        // For lost, the row shows 0, is disabled, and the field is reset to match.
        if(type == OpportunityStatus.lost)
        {
            finalValueRow.rowValue = FormRowValueObject(0, "0")
            finalValue = 0.0
            finalValueRow.isEnabled = false
        }
        finalClosingSection.addRow(finalValueRow)
        form.addFormSection(finalClosingSection)
        
        // if lost, show more fields
        if(type == OpportunityStatus.lost)
        {
            val statusDataSection = form.formSection("", true)
            // discard reasons options
            val discardReasons = OpportunityController.getOpportunityDiscardReasons()
            // This flag decides whether the spinner is shown and whether save demands a reason.
            hasDiscardReasons = discardReasons.isNotEmpty()
            
            if(hasDiscardReasons)
            {
                val items: ArrayList<FormRowValueObject> = arrayListOf()
                discardReasons.forEach {
                    // A description that matches a string resource name is shown translated;
                    // otherwise the raw text is shown.
                    val auxDescription = resources.stringFromResourcesByName(it.description) ?: it.description
                    items.add(FormRowValueObject(it,auxDescription))
                }
                
                val discardReasonRow = FormRow(Tags.DISCARD_REASON.value, FormRowTypes.spinner, getString(R.string.Discard_reason),spinnerArray = items)
                
                if(discardReasons.isNotEmpty())
                {
                    // The first reason is preselected in both the row and the field, so a lost
                    // close can be saved without touching the spinner.
                    val firstValue = discardReasons.first()
                    discardReasonRow.rowValue = FormRowValueObject(firstValue, resources.stringFromResourcesByName(discardReasons.first().description) ?: discardReasons.first().description)
                    discardReason = discardReasons.first()
                }
                statusDataSection.addRow(discardReasonRow)
            }
            
            // Additional information
            statusDataSection.addRow(FormRow(Tags.STATUS_DESCRIPTION.value,  FormRowTypes.textArea, getString(R.string.Information)))
            
            // Add sections to form
            form.addFormSection(statusDataSection)
        }
        createForm()
    }
    
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int)
    {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Null values are ignored, so the previous field value stays in place.
        newValue?.let {
            when (row.tag)
            {
                Tags.FINAL_CLOSE_DATE.value ->
                {
                    (newValue as? Date)?.let { finalCloseDate = it }
                }
                Tags.DISCARD_REASON.value ->
                {
                    ((newValue as?FormRowValueObject)?.value as? Aux)?.let { discardReason = it } ?: run { discardReason = null }
                }
                Tags.FINAL_VALUE.value ->
                {
                    // Unparseable text falls back to 0.0, e.g. "12.5" gives 12.5 but "" or "abc"
                    // give 0.0.
                    finalValue = (newValue as String).toDoubleOrNull() ?: 0.0
                }
                Tags.STATUS_DESCRIPTION.value ->
                {
                    discardDescription = (newValue as? String) ?: ""
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////
    /// DATA SAVING
    ////////////////////////////////////////////////////////
    private fun save()
    {
        // Set the closing status and check data
        if(type == OpportunityStatus.won)
        {
            // Status is looked up by code; if the lookup returns null, the current status is kept.
            OpportunityController.getOpportunityStatus("RCO3")?. let { opportunity.status = it }
        }
        else
        {
            OpportunityController.getOpportunityStatus("RCO2")?. let { opportunity.status = it }
            
            // A reason is only required when the spinner was shown.
            if (hasDiscardReasons && discardReason == null)
            {
                GeneralUtils.showAlertDialog(requireContext(), getString(R.string.A_required_field_is_empty), getString(R.string.Should_give_a_discard_reason))
                return
            }
        }
        
        // Update opportunity and save locally
        opportunity.finalCloseDate = finalCloseDate
        opportunity.finalCloseValue = finalValue
        opportunity.statusReason = discardReason
        opportunity.statusDescription = discardDescription
        opportunity.closed = 1
        updateAndPush()
        
        // Exit
        dialog?.dismiss()
    }
    
    // DB and API
    private fun updateAndPush()
    {
        // The opportunity is stored locally first, then pushed by its GUID. The callback only
        // prints whether the returned GUID matches.
        OpportunityController.update(opportunity)
        // pushers
        SyncOnDemandController.push(opportunity.GUID, SyncItem.opportunities , callback = { result, guid -> print("Ha anat bé --> ${opportunity.GUID == guid}") })
        listener?.updateOpportunity()
    }
    
 
    ////////////////////////////////////////////////////////
    /// Navigation
    ////////////////////////////////////////////////////////
    private fun shouldDismiss()
    {
        dialog?.dismiss()
    }
}
