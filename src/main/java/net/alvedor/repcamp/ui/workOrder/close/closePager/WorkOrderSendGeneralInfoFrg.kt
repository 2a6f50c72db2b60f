/*
 * Builds a three-row form for a work order's reference, customer comments and comments, with two
 * modes. With a work order passed in, it is a read-only review: rows are disabled, back closes
 * this dialog and there is no done button. Without one, it edits the controller's current
 * bulletin: back asks the pager listener to dismiss, and done saves the values and moves the pager
 * forward. Edits flow from onValueChange into the workOrder field by row tag, and done saves from
 * that field. setupForm reads workOrder, so it depends on that field having been assigned first.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.os.Bundle
import android.view.View

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

class WorkOrderSendGeneralInfoFrg(private val workOrderPassed: WorkOrder? = null, val listener: FullScreenViewPagerListener?) : FormBuilder(){
    companion object {
        val TAG = WorkOrderSendGeneralInfoFrg::class.simpleName
    }

    /**
     * Tag strings tie each form row to the work order field that onValueChange updates.
     */
    enum class Tags(val tag: String) {
        REFERENCE("reference"),
        CUSTOMER_COMMENTS("customer_comments"),
        COMMENTS("comments")
    }


    //Properties
    private lateinit var workOrder: WorkOrder


    //Life cycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After super, workOrder is resolved as the passed order, else the controller's current
        // bulletin; that bulletin must be non-null or the !! throws.
        super.onViewCreated(view, savedInstanceState)

        //Load data
        workOrder = workOrderPassed ?: WorkOrderController.sharedInstance().getCurrentBulletinComplete()!!

        setToolbar()
    }

    //Functions
    private fun setToolbar(){
        binding.toolbar.title = this.getString(R.string.More_info)

        binding.toolbar.setNavigationOnClickListener {
            // Review mode closes its own dialog, while edit mode lets the surrounding pager
            // dismiss.
            if(workOrderPassed != null){
                dialog?.dismiss()
            }
            else {
                listener?.dismiss()
            }
        }

        // Only edit mode gets the done menu.
        if(workOrderPassed == null) {
            binding.toolbar.inflateMenu(R.menu.ok_toolbar)
            binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(requireContext().getColor(R.color.fontColor))
            binding.toolbar.setOnMenuItemClickListener {
                if (it?.itemId == R.id.done_btt) {
                    // Saves the fields already updated by onValueChange under the current bulletin
                    // ID, then advances the pager.
                    WorkOrderController.sharedInstance().saveSendValues(requireContext(), WorkOrderController.sharedInstance().currentBulletinID, workOrder.ref, workOrder.customerComments, workOrder.comments)
                    listener?.goForward()
                }
                // Returns true for any menu item, consuming the click even when it is not
                // done_btt.
                return@setOnMenuItemClickListener true
            }
        }
    }


    override fun setupForm() {
        super.setupForm()

        // A fresh FormManager replaces any earlier sections each time the form is set up.
        form = FormManager()

        val referenceSection = form.formSection(getString(R.string.Reference_optional))
        referenceSection.addRow(FormRow(Tags.REFERENCE.tag, FormRowTypes.plainText, isEnabled = workOrderPassed == null).apply {
            // An empty ref leaves the row without a value, and the same holds for the two comment
            // rows below.
            if(workOrder.ref.isNotEmpty()) {
                this.setRowValue(FormRowValueObject(workOrder.ref, workOrder.ref))
            }
        })
        form.addFormSection(referenceSection)

        val customerCommentsSection = form.formSection(getString(R.string.customer_comments_optional))
        customerCommentsSection.addRow(FormRow(Tags.CUSTOMER_COMMENTS.tag, FormRowTypes.textArea, isEnabled = workOrderPassed == null).apply {
            if(workOrder.customerComments.isNotEmpty()) {
                this.setRowValue(FormRowValueObject(workOrder.customerComments, workOrder.customerComments))
            }
        })
        form.addFormSection(customerCommentsSection)

        val commentsSection = form.formSection(getString(R.string.Comments))
        commentsSection.addRow(FormRow(Tags.COMMENTS.tag, FormRowTypes.textArea, isEnabled = workOrderPassed == null).apply {
            if(workOrder.comments.isNotEmpty()) {
                this.setRowValue(FormRowValueObject(workOrder.comments, workOrder.comments))
            }
        })
        form.addFormSection(commentsSection)

        // Builds the form only after all three sections are added.
        createForm()
    }


    //Form Delegate
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // A null value is ignored, so a field keeps its previous text; a non-String value is
        // stored as "", e.g. a row sending 5 sets ref to "".
        if(newValue != null){
            if(row.tag == Tags.REFERENCE.tag){
                workOrder.ref = newValue as? String ?: ""
            }
            else if(row.tag == Tags.CUSTOMER_COMMENTS.tag){
                workOrder.customerComments = newValue as? String ?: ""
            }
            else if(row.tag == Tags.COMMENTS.tag){
                workOrder.comments = newValue as? String ?: ""
            }
        }
    }

}
