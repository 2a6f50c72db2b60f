/*
 * Runs a dialog form that creates or edits one work order material. When the form attaches it
 * makes a working copy of the given material, and every edit, product search result and barcode
 * scan result is written into that copy. Saving or removing goes through
 * WorkOrderController.sharedInstance() and then asks the optional listener to reload its materials
 * list. In create mode, a save can lead to a blank copy and a rebuilt form so the user can add
 * more items. The back button and unsaved edits are routed through shouldDismiss.
 */
package net.alvedor.repcamp.ui.workOrder.forms

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrderMaterial
import net.alvedor.repcamp.ui.barcodeScanner.BarcodeScannerFrg
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormProductHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes

/**
 * inEditMode decides whether rows are prefilled from the material and whether the delete item is
 * visible. When listener is null, every reload notification is skipped.
 */
class WorkOrderProductForm(
    val workOrderMaterial: WorkOrderMaterial,
    val inEditMode: Boolean = false,
    val listener: ShouldReload?
) :
    FormBuilder(), BarcodeScannerFrg.BarcodeScannerInterface{

    /**
     * Holds the material being edited. onAttach sets it before the view and form exist, and
     * continueAdding replaces it with an empty WorkOrderMaterial. save and remove always act on
     * this copy.
     */
    private lateinit var newMaterial: WorkOrderMaterial

    /**
     * Becomes true on any onValueChange, even one with a null value. Only onAttach resets it, so
     * after continueAdding the back button still asks for confirmation.
     */
    private var somethingHasChanged: Boolean = false

    private var performingAction: Boolean = false

    /**
     * Becomes true once the user answers Yes in continueAddingAlert. Later create-mode saves then
     * skip the question and go straight to continueAdding.
     */
    private var createAnother: Boolean = false

    interface ShouldReload {
        fun shouldReloadMaterialsList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overrides back handling so the dialog does not close directly and the unsaved-changes
        // check in shouldDismiss runs first.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A copy made here means that reattaching throws away edits that were not saved.
        newMaterial = WorkOrderMaterial(workOrderMaterial)
        somethingHasChanged = false
        performingAction = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        // continueAdding calls setToolbar again, so the menu is cleared first to stop its items
        // from being inflated twice.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu_edit)
        binding.toolbar.title = getString(R.string.Used_Item)
        // The delete item is shown only when editing an existing material.
        binding.toolbar.menu.findItem(R.id.delete_btt).isVisible = inEditMode
        binding.toolbar.setOnMenuItemClickListener { menuItem ->
            when(menuItem?.itemId) {
                R.id.save_btt -> {
                    save()
                }
                R.id.delete_btt -> {
                    remove()
                }
            }
            // Returning true marks every menu click as handled, including clicks on ids not listed
            // above.
            true
        }
    }

    /**
     * onClickListener and onValueChange choose their branch by comparing row.tag against these
     * values.
     */
    private enum class Tags(val value: String) {
        CODE("code"),
        DESCRIPTION("description"),
        SEARCH("search"),
        SCAN("scan"),
        SERIAL_NUMER("serial_number"),
        QUANTITY("quantity"),
        IS_BILLABLE("is_billable"),
        IS_LOAN("is_loan"),
        BELONGS_TO_CUSTOMER("belongs_to_customer")
    }

    /**
     * These rows are kept so that reloadRow can push new values into them later. The three switch
     * rows stay null when the other-information section is not built.
     */
    private var codeRow: FormRow? = null
    private var descriptionRow: FormRow? = null
    private var seriesRow: FormRow? = null
    private var isLoanRow: FormRow? = null
    private var isBillableRow: FormRow? = null
    private var belongsToCustomRow: FormRow? = null

    // Setup Form

    override fun setupForm() {
        super.setupForm()

        // A new FormManager is created on each call, so a rebuild from continueAdding starts from
        // an empty form.
        form = FormManager()
        val section = form.formSection(getString(R.string.Item_info))

        codeRow = FormRow(Tags.CODE.value, FormRowTypes.plainText, getString(R.string.Code)).also { row ->
            if (inEditMode) {
                // In edit mode the value is null and the display text is the existing code.
                // inEditMode never changes, so a form rebuilt after continueAdding starts with
                // empty rows.
                row.setRowValue(FormRowValueObject(null, newMaterial.code))
            }
        }
        section.addRow(codeRow)

        descriptionRow =
            FormRow(Tags.DESCRIPTION.value, FormRowTypes.plainText, getString(R.string.Name), required = true).also { row ->
                if (inEditMode) {
                    row.setRowValue(FormRowValueObject(null, newMaterial.name))
                }
            }
        section.addRow(descriptionRow)

        seriesRow = FormRow(
            Tags.SERIAL_NUMER.value,
            FormRowTypes.plainText,
            getString(R.string.Serial_number)
        ).also { row ->
            if (inEditMode) {
                row.setRowValue(FormRowValueObject(null, newMaterial.serialNumber))
            }
        }
        section.addRow(seriesRow)

        section.addRow(
            FormRow(
                Tags.SEARCH.value,
                FormRowTypes.button,
                getString(R.string.Search_Product)
            )
        )

        section.addRow(
            FormRow(
                Tags.SCAN.value,
                FormRowTypes.button,
                getString(R.string.Scan_serial_number)
            )
        )

        form.addFormSection(section)

        val information = form.formSection(isTitleHidden = true)

        val quantityRow =
            FormRow(Tags.QUANTITY.value, FormRowTypes.number, getString(R.string.Quantity))
        if (inEditMode) {
            // The quantity is shown as its Double text, so a quantity of 2.0 displays as "2.0".
            quantityRow.setRowValue(FormRowValueObject(value = newMaterial.quantity, displayText = "${newMaterial.quantity}"))
        }
        information.addRow(quantityRow)

        form.addFormSection(information)

        // The three flag switches appear only when orders are not generated from the work order.
        // Otherwise the copy keeps whatever flag values it already has.
        if (  !UserSettings.generateOrderFromWorkOrder() ) {
            val otherInfo = form.formSection(getString(R.string.Other_information))
            isBillableRow =
                FormRow(Tags.IS_BILLABLE.value, FormRowTypes.switch, getString(R.string.Is_billable)).also { row ->
                    if(inEditMode){
                        // Flags are stored as Int values, and a switch starts on only when its
                        // flag equals 1.
                        row.setRowValue(FormRowValueObject(newMaterial.isInvoice == 1, ""))
                    }
                }
            otherInfo.addRow(isBillableRow)

            isLoanRow = FormRow(Tags.IS_LOAN.value, FormRowTypes.switch, getString(R.string.Is_loan)).also { row ->
                if(inEditMode){
                    row.setRowValue(FormRowValueObject(workOrderMaterial.isLoan == 1, ""))
                }
            }

            otherInfo.addRow(isLoanRow)

            belongsToCustomRow =
                FormRow(Tags.BELONGS_TO_CUSTOMER.value, FormRowTypes.switch, getString(R.string.belongs_to_customer)).also { row ->
                    if(inEditMode){
                        row.setRowValue(FormRowValueObject(newMaterial.isFromCustomer == 1, ""))
                    }
                }

            otherInfo.addRow(belongsToCustomRow)

            form.addFormSection(otherInfo)
        }


        // createForm runs only after all sections have been added.
        createForm()
    }

    // region - FormBuilder implementation

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        // Focus is cleared before a helper dialog opens over the form.
        clearFocus()
        
        when (row.tag) {
            Tags.SEARCH.value -> {
                // The SEARCH branch of onValueChange expects the chosen item as a
                // FormRowValueObject that wraps a Product.
                val helper = FormProductHelper(row.title, row, rowPosition, sectionPosition, this)
                helper.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }

            Tags.SCAN.value -> {
                // The scanner gets this form as its BarcodeScannerInterface, and its result comes
                // back through openProductDetail.
                val frag = BarcodeScannerFrg(this)
                frag.show(parentFragmentManager.beginTransaction(), "BarcodeScannerFrg")
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // The flag is set before the null check, so a null value still counts as a change.
        somethingHasChanged = true

        // A null newValue leaves newMaterial unchanged.
        newValue?.let {
            when (row.tag) {
                Tags.CODE.value -> {
                    // A value that is not a String is stored as an empty string.
                    newMaterial.code = newValue as? String ?: ""
                }

                Tags.DESCRIPTION.value -> {
                    newMaterial.name = newValue as? String ?: ""
                }

                Tags.SERIAL_NUMER.value -> {
                    newMaterial.serialNumber = newValue as? String ?: ""
                }

                Tags.SEARCH.value -> {
                    val value  = (newValue as? FormRowValueObject)?.value as? Product
                    value?.let {
                        newMaterial.code = it.code
                        // The translated name is used when it exists; otherwise the plain name is
                        // used.
                        newMaterial.name = it.nameTranslation ?: it.name
                        // The code and name rows are refreshed so they show the chosen product
                        // instead of what was typed earlier.
                        reloadRow(codeRow,FormRowValueObject(newMaterial.code,newMaterial.code))
                        reloadRow(descriptionRow,FormRowValueObject(newMaterial.name,newMaterial.name))
                    }
                }

                Tags.QUANTITY.value -> {
                    newMaterial.quantity =  (newValue as String).toDoubleOrNull() ?: 0.0
                }

                Tags.IS_BILLABLE.value -> {
                    // Turning this on sets isInvoice to 1, clears the other two flags and reloads
                    // their rows with null. Turning it off clears only isInvoice, so all three
                    // flags can end up 0.
                    if (newValue as? Boolean == true) {
                        newMaterial.isInvoice = 1
                        newMaterial.isLoan = 0
                        newMaterial.isFromCustomer =0
                        reloadRow(isLoanRow, null)
                        reloadRow(belongsToCustomRow, null)
                    } else {
                        newMaterial.isInvoice = 0
                    }
                }

                Tags.IS_LOAN.value -> {
                    // Works the same way as the billable switch, with isLoan as the flag that is
                    // kept.
                    if (newValue as? Boolean == true) {
                        newMaterial.isInvoice = 0
                        newMaterial.isLoan = 1
                        newMaterial.isFromCustomer =0
                        reloadRow(isBillableRow, null)
                        reloadRow(belongsToCustomRow, null)
                    } else {
                        newMaterial.isLoan = 0
                    }
                }
                Tags.BELONGS_TO_CUSTOMER.value -> {
                    // Works the same way as the billable switch, with isFromCustomer as the flag
                    // that is kept.
                    if (newValue as? Boolean == true) {
                        newMaterial.isInvoice = 0
                        newMaterial.isLoan = 0
                        newMaterial.isFromCustomer =1
                        reloadRow(isBillableRow, null)
                        reloadRow(isLoanRow, null)
                    } else {
                        newMaterial.isFromCustomer = 0
                    }
                }
            }
        }
    }

    // endregion

    private fun remove() {
        val alert = net.alvedor.repcamp.ui.customViews.CustomAlertDialog(requireContext())
        alert.setTitle(getString(R.string.Hey))
        alert.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_used_item))

        alert.cancelButton(getString(R.string.No)) {

        }
        alert.negativeButton(getString(R.string.Remove)) {

            // The material is removed by its id. The list reload and dismissal run only after the
            // user confirms Remove.
            WorkOrderController.sharedInstance().removeMaterial(newMaterial.id!!)

            listener?.let {
                it.shouldReloadMaterialsList()
            }

            dialog?.dismiss()
        }

        alert.show()
    }


    private fun save() {

        // Name is the only field checked. An empty name shows an error toast and nothing is saved.
        if (newMaterial.name.isEmpty()) {
            CustomToast.make(
                requireContext(),
                getString(R.string.name_cant_be_empty),
                isError = true
            )
        } else {

            // A material with no id is treated as new and is linked to the controller's current
            // bulletin before saving.
            if (newMaterial.id == null){
                // this is a new product
                newMaterial.bulletinGUID = WorkOrderController.sharedInstance().currentBulletinID
            }

            WorkOrderController.sharedInstance()
                .saveMaterial(WorkOrderController.sharedInstance().currentBulletinID, newMaterial)

            // Edit mode closes after saving. Create mode either continues straight away or first
            // asks whether to keep adding.
            if (inEditMode) {
                listener?.let {
                    it.shouldReloadMaterialsList()
                }
                dialog?.dismiss()
            }  else {
                if (createAnother){
                    continueAdding()
                } else {
                    continueAddingAlert()
                }
            }
        }
    }

    private fun continueAddingAlert(){
        val alert = net.alvedor.repcamp.ui.customViews.CustomAlertDialog(requireContext())
        alert.setTitle(getString(R.string.Hey))
        alert.setMessage(getString(R.string.Do_you_want_to_continue_adding_items))


        // Answering No reloads the list and closes the form.
        alert.negativeButton(getString(R.string.No)) {
            listener?.let {
                it.shouldReloadMaterialsList()
            }
            dialog?.dismiss()
        }

        alert.positiveButton(getString(R.string.Yes)){
            // The answer is remembered, so later saves in this dialog skip this question.
            createAnother = true
            continueAdding()
        }

        alert.show()
    }

    private fun continueAdding(){

        // Confirms the save, reloads the list so the new item appears, then swaps in a blank
        // material and rebuilds the toolbar and the form.
        CustomToast.make(
            requireContext(),
            getString(R.string.Item_added_correctly)
        )

        listener?.let {
            it.shouldReloadMaterialsList()
        }

        newMaterial = WorkOrderMaterial()

        //Restart things
        setToolbar()
        setupForm()
    }

    /**
     * A null product leaves code and name as they are. The scanned barcode always becomes the
     * serial number, even when no product matched.
     */
    override fun openProductDetail(product: Product?, barcode: String) {
        product?.let {
            newMaterial.code = it.code
            newMaterial.name = it.nameTranslation ?: it.name
            reloadRow(codeRow,FormRowValueObject(newMaterial.code,newMaterial.code))
            reloadRow(descriptionRow, FormRowValueObject(newMaterial.name,newMaterial.name))
        }
        newMaterial.serialNumber = barcode
        reloadRow(seriesRow, FormRowValueObject(barcode, barcode))
    }

    private fun shouldDismiss() {
        // Closes at once when nothing was edited. Otherwise it asks first: Keep editing does
        // nothing and Discard closes without saving.
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val alert = net.alvedor.repcamp.ui.customViews.CustomAlertDialog(requireContext())
            alert.setTitle(getString(R.string.Hey))
            alert.setMessage(getString(R.string.discard_your_changes_and_quit_editing))

            alert.cancelButton(getString(R.string.Keep_editing)) {

            }
            alert.negativeButton(getString(R.string.Discard)) {
                dialog?.dismiss()
            }

            alert.show()
        }
    }

    companion object {
        /**
         * This tag names the form itself. The product helper above is shown under
         * FormUserHelper.TAG instead.
         */
        val TAG: String = "WorkOrderProductForm"
    }
}
