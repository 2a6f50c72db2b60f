package net.alvedor.repcamp.ui.opportunities.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

/**
 * Form dialog that moves one line of interest out of the given opportunity into a new opportunity,
 * letting the user edit the new subject first; lineOfInterestPosition must be a valid index into
 * opportunity.linesOfInterest.
 */
class OpportunityIsolateInterestForm(val opportunity: Opportunity,
                                     private val lineOfInterestPosition: Int,
                                     val listener: OpportunityIsolateFormInterface?):
    FormBuilder() {

    private enum class Tags (val value: String){
        SUBJECT("subject")
    }

    companion object {
        val TAG: String = "OpportunityIsolateInterestFormFrg"
    }

    /**
     * Set once a save starts, so repeated taps on save do not isolate the interest twice.
     */
    private var performingAction = false
    /**
     * Set by any row edit; decides whether closing asks for confirmation.
     */
    private var somethingHasChanged = false
    /**
     * Filled in setupForm before any save can run, then kept in step with the subject row.
     */
    private lateinit var newSubject: String

    interface OpportunityIsolateFormInterface {
        fun didUpdateItemFromForm(item: Opportunity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go through shouldDismiss instead of closing the dialog directly, so edits
        // are not lost silently.
        return object: Dialog(requireContext(), theme){
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both flags are reset each time the fragment attaches.
        somethingHasChanged = false
        performingAction = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar(){
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title = getString(R.string.New_opportunity_isolated)
        // Every menu item click is reported as handled, but only the save button acts.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when(item?.itemId){
                R.id.save_btt -> {
                    createOpportunity()
                }
            }
            return@setOnMenuItemClickListener true
        }
    }

    override fun setupForm() {
        super.setupForm()
        form = FormManager()
        val selectSubject = form.formSection(getString(R.string.Asunto_para_la_nueva_opportunidad))

        // The default subject is the current subject plus the interest name in parentheses, e.g.
        // "Fleet" with interest "Tires" gives "Fleet (Tires)", so saving works without edits.
        newSubject = opportunity.subject + " (" + opportunity.linesOfInterest[lineOfInterestPosition].name + ")"
        val textRow = FormRow(Tags.SUBJECT.value, FormRowTypes.plainText, getString(R.string.Subject), FormRowValueObject(null, newSubject))

        // The footer format string receives the interest name as both of its arguments.
        selectSubject.footerInfo = String.format(getString(R.string.Isolate_footer_message), opportunity.linesOfInterest[lineOfInterestPosition].name, opportunity.linesOfInterest[lineOfInterestPosition].name)

        selectSubject.addRow(textRow)
        form.addFormSection(selectSubject)

        createForm()
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        when(row.tag){
            Tags.SUBJECT.value -> {
                // A null value leaves the subject unchanged, while a non-String value clears it,
                // which save then rejects.
                if (newValue != null) newSubject = newValue as? String ?: ""
            }
        }
    }


    /**
     * Saves the original opportunity without the interest, creates the isolated one, pushes both,
     * then hands the updated original back to the listener.
     */
    private fun createOpportunity() {
        if(newSubject.isEmpty()){
            Toast.makeText(context,getString(R.string.Subject_cant_be_empty), Toast.LENGTH_SHORT).show()
        }else if (!performingAction){
            performingAction = true
            val interest = opportunity.linesOfInterest[lineOfInterestPosition]
            // The interest is removed from the in-memory list before update, so the stored
            // original no longer holds it; the removed object is kept in interest for the new
            // opportunity.
            opportunity.linesOfInterest.removeAt(lineOfInterestPosition)
            val draftLastInterestId = OpportunityController.update(opportunity)
            val draftIsolatedInterestId = OpportunityController.createByIsolating(opportunity, newSubject, interest)
            pushOpportunitiesInBackground(draftLastInterestId, draftIsolatedInterestId)
            //return to the main opportunity detail
            val updatedOpportunity = OpportunityController.find(draftLastInterestId) ?: return
            listener?.didUpdateItemFromForm(updatedOpportunity)
            dialog?.dismiss()
        }
    }

    /**
     * Each draft is pushed separately and the callbacks ignore their results, so neither push is
     * awaited and sync failures are not reported here.
     */
    private fun pushOpportunitiesInBackground(draftLastInterestId: String, draftIsolatedInterestId: String){
        SyncOnDemandController.push(draftLastInterestId, syncItem = SyncItem.opportunities, callback = {
                _, _ ->
        })
        SyncOnDemandController.push(draftIsolatedInterestId, syncItem = SyncItem.opportunities, callback = {
                _, _ ->
        })
    }

    private fun shouldDismiss() {
        // With no edits the dialog closes at once; otherwise the user must confirm discarding.
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val customAlertDialog = CustomAlertDialog(requireContext())
            customAlertDialog.setTitle(getString(R.string.Hey))
            customAlertDialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            customAlertDialog.cancelButton(getString(R.string.Keep_editing)) {
                // Keep editing clears performingAction, so a later save is allowed again.
                performingAction = false
            }
            customAlertDialog.negativeButton(getString(R.string.Discard)) {
                dialog?.dismiss()
            }
            customAlertDialog.show()
        }
    }
}
