/*
 * Shows a dialog form that closes a lead with a discard reason and an optional description.
 * setupForm builds a reason spinner only when discard reasons exist, and it preselects a reason.
 * onValueChange copies each edit into the private fields. The toolbar save item runs doneBtt,
 * which checks the reason, marks the lead closed and converted, stores it locally and pushes it.
 * The push callback notifies the listener and dismisses the dialog, so the dialog stays open until
 * the push reports back.
 */
package net.alvedor.repcamp.ui.leads.detail.discard

import android.app.Dialog
import android.os.Bundle
import android.view.View
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class LeadDiscardForm(val lead: Lead, val listener: ShouldReload?) : FormBuilder() {

    /**
     * Holds the chosen reason. It stays null when no reasons exist, or when the spinner hands back
     * a value that is not an Aux.
     */
    private var discardReason: Aux? = null
    /**
     * Set in setupForm, so that doneBtt requires a reason only when the spinner was actually
     * shown.
     */
    private var hasDiscardReasons = false
    private var discardDescription = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overrides back handling so a back press closes the dialog through shouldDismiss.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    //MARK: - Toolbar setup
    private fun setToolbar() {
        // Clearing first keeps repeated calls from stacking duplicate menu items.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title = getString(R.string.Discarting_lead)
        binding.toolbar.setOnMenuItemClickListener {
            when(it?.itemId) {
                R.id.save_btt -> doneBtt()
            }
            // Every menu click is reported as handled, including ids other than save.
            true
        }
    }

    private fun doneBtt() {
        // When no reasons exist, the lead keeps its existing cancelledAux. When reasons exist but
        // none is chosen, the alert is shown and the lead is left untouched.
        if(discardReason != null) lead.cancelledAux = discardReason!!
        else if(hasDiscardReasons) {
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.A_required_field_is_empty),
                getString(R.string.Should_give_a_discard_reason)
            )
            return
        }

        // An empty description is replaced with a localized placeholder, so cancelledReason is
        // never blank.
        lead.cancelledReason = if(discardDescription.isEmpty()) getString(R.string.Without_discard_description) else discardDescription
        lead.status = LeadDefaultStatus.closed
        lead.isConverted = true
        lead.closeDate = Date()

        updateAndPush()
    }

    private fun updateAndPush() {
        LeadController.sharedInstance().update(lead)
        // The callback ignores both of its arguments, so the listener is notified and the dialog
        // is closed however the push ends.
        SyncOnDemandController.push(lead.GUID, SyncItem.leads) { _, _ ->
            listener?.didDiscardLead(lead)
            dialog?.dismiss()
        }
    }

    //MARK: - Form setup
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        val discardReasons = LeadController.sharedInstance().getDiscardReasons()
        hasDiscardReasons = discardReasons.isNotEmpty()
        if(hasDiscardReasons) {
            val discardReasonsSection = form.formSection()

            //Discard reasons
            val discardReasonsRow = FormRow(Tags.DISCARD_REASON.value, FormRowTypes.spinner, getString(R.string.Discard_reason), spinnerArray = ArrayList(discardReasons.map { FormRowValueObject(it, resources.stringFromResourcesByName(it.description) ?: it.description) }))
            // Preselects the default reason, or falls back to the first reason in the list. Each
            // label is the string resource named by the description, or the raw description when
            // no such resource exists.
            LeadController.sharedInstance().getDefaultDiscardReason()?.also {
                discardReasonsRow.rowValue = FormRowValueObject(it, resources.stringFromResourcesByName(it.description) ?: it.description)
                discardReason = it
            } ?: if(discardReasons.isNotEmpty()) {
                discardReasonsRow.rowValue = FormRowValueObject(discardReasons.first(), resources.stringFromResourcesByName(discardReasons.first().description) ?: discardReasons.first().description)
                discardReason = discardReasons.first()
            } else null
            discardReasonsSection.addRow(discardReasonsRow)

            form.addFormSection(discardReasonsSection)
        }

        //Discard description
        val discardDescription = form.formSection()
        // This local val shadows the field of the same name; the field is only updated through
        // onValueChange.
        discardDescription.addRow(FormRow(Tags.DISCARD_DESCRIPTION.value, FormRowTypes.textArea, getString(R.string.Discard_description)))
        form.addFormSection(discardDescription)

        //Create form
        createForm()
    }

    //MARK: Special treatment
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // A null value is ignored, so the previous reason or description is kept.
        newValue?.also {
            when(row.tag) {
                // A value that is not a FormRowValueObject holding an Aux resets the reason to
                // null, and doneBtt then rejects the save.
                Tags.DISCARD_REASON.value -> discardReason = (it as? FormRowValueObject)?.value as? Aux
                Tags.DISCARD_DESCRIPTION.value -> discardDescription = it as? String ?: ""
            }
        }
    }

    private fun shouldDismiss() {
        dialog?.dismiss()
    }

    companion object {
        val TAG: String = "LeadDiscardForm"
    }

    //MARK: - Local enums
    private enum class Tags(val value: String) {
        DISCARD_REASON("Discard_reason"),
        DISCARD_DESCRIPTION("Discard_description")
    }

    //MARK: - Callback listeners
    interface ShouldReload {
        /**
         * Called once the push callback fires, with the lead already marked closed.
         */
        fun didDiscardLead(lead: Lead)
    }

}
