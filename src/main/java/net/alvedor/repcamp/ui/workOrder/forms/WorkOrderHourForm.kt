/*
 * Shows a dialog form for creating or editing one worked-hour entry on the current work order,
 * working on `newHour` rather than on the hour passed in. `onAttach` sets up `newHour` and loads
 * the assignable reps in a coroutine. `setupForm` then builds the rows from `newHour` plus a few
 * fields carried between entries. `onValueChange` writes each edit back into `newHour`, and a
 * technician change rebuilds the whole form. `save` validates `newHour`, hands it to
 * `WorkOrderController`, and then either closes the dialog or resets the form for another entry,
 * which is where the carried fields get filled.
 */
package net.alvedor.repcamp.ui.workOrder.forms

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import java.util.Date

/**
 * `workOrderHour` is the hour to show; `inEditMode` controls the delete button, description
 * prefill, billable source and what happens after saving; `listener` is told whenever the hour
 * list on the caller's side may have changed.
 */
class WorkOrderHourForm (
    var workOrderHour: WorkOrderHour,
    val inEditMode: Boolean = false,
    val listener: ShouldReload?): FormBuilder() {
    /**
     * Working record that every row reads from and every edit writes to; it is assigned inside the
     * `onAttach` coroutine, and `setupForm` reads it, so the form can only be built after that
     * assignment has run.
     */
    private lateinit var newHour: WorkOrderHour

    /**
     * Filled in `onAttach`; used to find the selected technician's product list and offered as
     * choices by the technician picker.
     */
    private lateinit var reps: ArrayList<Rep>
    private lateinit var products: ArrayList<Product>
    /**
     * Technician kept across `continueAdding` and technician changes, so a new entry keeps the
     * last chosen rep; an empty string means the choice was cleared.
     */
    private var currentTechnicianGUID: String? = null
    private var performingAction = false
    /**
     * Becomes true after the user first answers Yes to adding more, so later saves skip the prompt
     * and go straight to a new blank entry.
     */
    private var createAnother = false
    /**
     * Set by any value change and read by `shouldDismiss` to decide whether leaving needs
     * confirmation.
     */
    private var somethingHasChanged = false
    /**
     * `startDate` and `endDate` hold the dates of the last saved entry; `setupForm` copies them
     * into the next `newHour` so consecutive entries start from the same times.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Duration in seconds, used only by the alternative hour form; `save` turns it into the end
     * date.
     */
    private var timeSpent: Int? = null

    interface ShouldReload {
        fun shouldReloadHoursList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go through `shouldDismiss` instead of closing straight away, so unsaved
        // edits can be confirmed.
        val dialog: Dialog = object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        MainScope().launch {
            // `newHour` is the object the form edits and saves, built from the incoming hour.
            newHour = WorkOrderHour(workOrderHour)
            if(workOrderHour.id != null) {
                // An existing hour in the alternative form shows its duration, which is taken from
                // the stored start/end difference.
                if(UserSettings.useAlternativeBulletinHourForm()) {
                    timeSpent = newHour.timeDifferenceInSeconds
                }
            } else if(UserSettings.useAlternativeBulletinHourForm()) {
                // A new hour in the alternative form starts at 07:00 today: start of the day plus
                // 7 hours.
                newHour.startDate = Date().dateAtStartOfDay().dateByAdding(TimeUnit.hour, 7)
            }
            somethingHasChanged = false
            performingAction = false

            reps = RepController.getRepsToAssignTo(Entity.workOrder, languageCode = WorkOrderController.sharedInstance().getCurrentBulletinLanguage())
            // Closes the loading dialog only after the reps have been fetched.
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        binding.toolbar.menu.clear()
        binding.toolbar.setTitle(getString(R.string.Worked_Hours))
        binding.toolbar.inflateMenu(R.menu.form_menu_edit)
        // Deleting makes sense only for a stored hour, so the delete item is shown only in edit
        // mode.
        binding.toolbar.menu.findItem(R.id.delete_btt).isVisible = inEditMode
        binding.toolbar.setOnMenuItemClickListener { item ->
            when(item?.itemId){
                R.id.delete_btt -> {remove()}
                R.id.save_btt ->   {save()}
            }
            true
        }
    }

    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        // Main info header
        var formSection = form.formSection(getString(R.string.Main_information))
        // Technician
        var rowBuilder = FormRow(Tags.TECHNICIAN.value, FormRowTypes.customSelector, getString(R.string.Technician), required = true)
        // Technician precedence: the saved hour's rep, then the carried-over technician, then the
        // logged-in company user. If the lookup finds no rep, the row stays empty and `repGUID` is
        // left unchanged.
        if(newHour.id != null) {
            RepController.find(newHour.repGUID)?.let {
                rowBuilder.setRowValue(FormRowValueObject(value = it, displayText = it.getName()))
                newHour.repGUID = it.GUID
            }
        } else if (currentTechnicianGUID != null) {
            RepController.find(currentTechnicianGUID!!)?.let {
                rowBuilder.setRowValue(FormRowValueObject(value = it, displayText = it.getName()))
                newHour.repGUID = it.GUID
            }
        } else {
            RepController.find(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)?.let {
                rowBuilder.setRowValue(FormRowValueObject(value = it, displayText = it.getName()))
                newHour.repGUID = it.GUID
            }
        }
        formSection.addRow(rowBuilder)

        // Products
        if(UserSettings.workOrdersProductsActive()) {
            rowBuilder = FormRow(
                Tags.PRODUCTS.value,
                FormRowTypes.customSelector,
                if(UserSettings.useAlternativeBulletinHourForm()) getString(R.string.Intervention_type) else getString(R.string.Product),
                required = true)
            products = arrayListOf()
            if(newHour.id != null) {
                // For a saved hour, the products come from the matching rep in `reps`. If the
                // stored product is missing or not in the catalog, the rep's default product is
                // selected and written into `newHour`.
                reps.firstOrNull { it.GUID == newHour.repGUID }?.let { rep ->
                    products = rep.products
                    if(newHour.productGUID == null || CatalogController.sharedInstance().findProductByGUID(newHour.productGUID!!) == null) {
                        rep.defaultProduct?.let {
                            rowBuilder.setRowValue(FormRowValueObject(value = it.productGUID, displayText = separateTextBy(it.code, it.nameTranslation ?: it.name, " - ")))
                            newHour.productGUID = it.productGUID
                        }
                    } else {
                        CatalogController.sharedInstance().findProductByGUID(newHour.productGUID!!)?.let {
                            rowBuilder.setRowValue(FormRowValueObject(value = it.productGUID, displayText = separateTextBy(it.code, it.nameTranslation ?: it.name, " - ")))
                        }
                    }
                }
            } else if (currentTechnicianGUID != null) {
                // For new entries, the rep's default product is preselected and stored, so saving
                // without touching the product row still records one.
                reps.firstOrNull { it.GUID == currentTechnicianGUID }?.let{ rep ->
                    products = rep.products
                    rep.defaultProduct?.let {
                        rowBuilder.setRowValue(FormRowValueObject(value = it.productGUID, displayText = separateTextBy(it.code, it.nameTranslation ?: it.name, " - ")))
                        newHour.productGUID = it.productGUID
                    }
                }
            } else {
                reps.firstOrNull { it.GUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID }?.let { rep ->
                    products = rep.products
                    rep.defaultProduct?.let {
                        rowBuilder.setRowValue(FormRowValueObject(value = it.productGUID, displayText = separateTextBy(it.code, it.nameTranslation ?: it.name, " - ")))
                        newHour.productGUID = it.productGUID
                    }
                }
            }
            val productsRow = rowBuilder
            val array = arrayListOf<FormRowValueObject>()
            products.forEach{
                val code = it.code
                val name = it.nameTranslation ?: it.name
                array.add(FormRowValueObject(value = it.productGUID, displayText = separateTextBy(code, name, " - ")))
            }
            rowBuilder.spinnerArray = array
            // The product row is added only when the rep offers products; if no rep in `reps`
            // matched, `products` stays empty and the row is left out.
            if(products.isNotEmpty()) {
                formSection.addRow(productsRow)
            }
        }

        rowBuilder = FormRow(Tags.DESCRIPTION.value, FormRowTypes.textArea, getString(R.string.Description))
        // The description is prefilled only when editing; a new entry starts with an empty text
        // area.
        if(inEditMode) {
            rowBuilder.setRowValue(FormRowValueObject(value = null, displayText = newHour.description))
        }
        formSection.addRow(rowBuilder)
        form.addFormSection(formSection)

        // More info header
        formSection = form.formSection(getString(R.string.More_info))
        // Invoice
        if(!UserSettings.generateOrderFromWorkOrder()) {
            rowBuilder = FormRow(Tags.BILLABLE.value, FormRowTypes.switch, getString(R.string.Is_this_worked_time_billable))
            if(inEditMode) {
                val billable = newHour.isInvoice == 1
                rowBuilder.setRowValue(FormRowValueObject(value = billable, displayText = ""))
            } else {
                val order = WorkOrderController.sharedInstance().getCurrentBulletinComplete(false)
                order?.let {
                    // For a new entry, the billable default comes from the order's task when that
                    // task exists, and is also written into `newHour`. Otherwise the hour's own
                    // flag is shown. If there is no current order, the switch gets no value.
                    if(it.taskGUID.length > 0 && TaskController.sharedInstance().find(it.taskGUID) != null) {
                        val task = TaskController.sharedInstance().find(it.taskGUID)!!
                        val billable = task.billable == 1
                        rowBuilder.setRowValue(FormRowValueObject(value = billable, displayText = ""))
                        newHour.isInvoice = task.billable
                    } else {
                        val billable = newHour.isInvoice == 1
                        rowBuilder.setRowValue(FormRowValueObject(value = billable, displayText = ""))
                    }
                }

            }
            formSection.addRow(rowBuilder)
        }
        rowBuilder = FormRow(Tags.START_DATE.value, if(UserSettings.useAlternativeBulletinHourForm()) FormRowTypes.datePicker else FormRowTypes.dateTimePicker, if(UserSettings.useAlternativeBulletinHourForm()) getString(R.string.Intervention_date) else getString(R.string.Start_date))
        // A date carried from the previous entry replaces the new hour's start date before it is
        // shown.
        startDate?.let {
            newHour.startDate = it
        }
        rowBuilder.setRowValue(FormRowValueObject(value = newHour.startDate))
        formSection.addRow(rowBuilder)

        if(UserSettings.useAlternativeBulletinHourForm()) {
            rowBuilder = FormRow(Tags.ESTIMATED_TIME.value, FormRowTypes.plainText, getString(R.string.Estimated_time))
            timeSpent?.let {
                rowBuilder.setRowValue(FormRowValueObject(value = GeneralUtils.secondsToHumanAsString(it), displayText = GeneralUtils.secondsToHumanAsString(it)))
            }

            formSection.addRow(rowBuilder)
            // The footer shows the duration format that `GeneralUtils.humanToSeconds` is fed from
            // this row.
            formSection.footerInfo = "${getString(R.string.For_example_abreviature)} 4d 8h 20m"
        } else {
            rowBuilder = FormRow(Tags.END_DATE.value, FormRowTypes.dateTimePicker, getString(R.string.End_date))
            // As with the start date, a carried end date is applied before the row is shown.
            endDate?.let {
                newHour.endDate = it
            }
            rowBuilder.setRowValue(FormRowValueObject(value = newHour.endDate))
            formSection.addRow(rowBuilder)
        }
        form.addFormSection(formSection)

        createForm()
    }


    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        // Product and technician rows open pickers; the other row types are handled by the base
        // class.
        when(row.tag) {
            Tags.PRODUCTS.value -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.TECHNICIAN.value -> {
                val helper = FormUserHelper(
                    row.title,
                    reps = reps,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this
                )
                helper.show(parentFragmentManager.beginTransaction(),FormUserHelper.TAG)
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // The flag is set before the null check, so even a cleared value marks the form as
        // changed.
        somethingHasChanged = true
        newValue?.let {
            when(row.tag) {
                Tags.TECHNICIAN.value -> {
                    ((it as? FormRowValueObject)?.value as? Rep)?.let { rep ->
                        newHour.repGUID = rep.GUID
                        currentTechnicianGUID = newHour.repGUID
                    } ?: run{
                        newHour.repGUID = ""
                        currentTechnicianGUID = ""
                    }
                    newHour.productGUID = null
                    setupForm()
                }
                Tags.PRODUCTS.value -> {
                    // A value that is not a product GUID string stores an empty string, not null.
                    newHour.productGUID = (newValue as? FormRowValueObject)?.value as? String ?: ""
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.START_DATE.value -> {
                    // These casts assume the date rows always deliver a `Date`; any other type
                    // throws.
                    newHour.startDate = newValue as Date
                }
                Tags.END_DATE.value -> {
                    newHour.endDate = newValue as Date
                }
                Tags.ESTIMATED_TIME.value -> {
                    // Parses text in the footer's format, such as "4d 8h 20m", into seconds;
                    // non-text input is parsed as an empty string.
                    timeSpent = GeneralUtils.humanToSeconds((newValue as? String) ?: "")
                }
                Tags.BILLABLE.value -> {
                    // Maps the switch to the stored 1/0 flag; anything that is not `true` becomes
                    // 0.
                    newHour.isInvoice = if(newValue as? Boolean == true) 1 else 0
                }
                Tags.DESCRIPTION.value -> {
                    newHour.description = (newValue as? String) ?: ""
                }
            }
        }
    }

    private fun remove() {
        val dialog = CustomAlertDialog(requireContext())
        dialog.setTitle(getString(R.string.Hey))
        dialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_worked_hour))
        dialog.cancelButton(getString(R.string.No)) {}

        // Deletes by id, refreshes the caller's list and closes the form; choosing No leaves
        // everything as it is.
        dialog.negativeButton(getString(R.string.Remove)) {
            WorkOrderController.sharedInstance().removeHour(newHour.id!!)
            listener?.shouldReloadHoursList()
            this@WorkOrderHourForm.dialog?.dismiss()
        }

        dialog.show()
    }

    private fun save() {
        // Alternative form: a missing or zero duration blocks saving. Otherwise the end date is
        // the start plus the duration, e.g. start 07:00 with 5400 seconds gives an end of 08:30.
        if(UserSettings.useAlternativeBulletinHourForm()) {
            if(timeSpent == null || timeSpent == 0) {
                CustomToast.make(requireContext(), getString(R.string.You_must_inform_the_time_of_the_intervention), isError = true)
                return
            } else {
                newHour.endDate = newHour.startDate.dateByAdding(TimeUnit.second, timeSpent!!)
            }
        } else {
            // Only a start later than the end is rejected; equal start and end dates pass.
            if(newHour.startDate > newHour.endDate) {
                CustomToast.make(requireContext(), getString(R.string.Start_date_must_be_before_end_date), isError = true)
                return
            }
        }
        // The technician check runs after the date checks, so date errors are reported first.
        if(newHour.repGUID.isEmpty()) {
            CustomToast.make(requireContext(), getString(R.string.User_is_required_field), isError = true)
            return
        }


        // Only new hours get linked to the current bulletin; edited hours keep the link they
        // already have.
        if(newHour.id == null) {
            newHour.bulletinGUID = WorkOrderController.sharedInstance().currentBulletinID
        }

        WorkOrderController.sharedInstance().saveHour(WorkOrderController.sharedInstance().currentBulletinID, newHour)

        // An edit closes the form at once; a new entry either continues directly or asks whether
        // to add more.
        if(inEditMode) {
            listener?.shouldReloadHoursList()
            dialog?.dismiss()
        } else {
            if(createAnother == true) {
                continueAdding()
            } else {
                continueAddingAlert()
            }
        }
    }

    private fun continueAddingAlert() {
        val dialog = CustomAlertDialog(requireContext())
        dialog.setTitle(getString(R.string.Hey))
        dialog.setMessage(getString(R.string.Do_you_want_to_continue_adding_hours))

        // No ends the sequence: the caller's list is refreshed and the form closes.
        dialog.negativeButton(getString(R.string.No)) {
            listener?.shouldReloadHoursList()
            this@WorkOrderHourForm.dialog?.dismiss()
        }

        dialog.positiveButton(getString(R.string.Yes)) {
            createAnother = true
            continueAdding()
        }
        dialog.show()
    }
    /**
     * Keeps the technician and dates of the entry just saved, clears the duration and starts a
     * fresh `WorkOrderHour`. The rebuild then takes the carried-technician branch of `setupForm`
     * as long as the new hour has no id.
     */
    private fun continueAdding() {
        CustomToast.make(requireContext(), getString(R.string.Added_hour_correctly))
        listener?.shouldReloadHoursList()
        currentTechnicianGUID = newHour.repGUID
        startDate = newHour.startDate
        endDate = newHour.endDate
        timeSpent = null
        newHour = WorkOrderHour()

        setToolbar()
        setupForm()
    }

    private fun shouldDismiss() {
        // Without changes the form closes silently; otherwise the user must choose between
        // discarding and continuing to edit.
        if (!somethingHasChanged) {
            this.dialog?.dismiss()
        } else {
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing)) {}

            dialog.negativeButton(getString(R.string.Discard))
            {
                this@WorkOrderHourForm.dialog?.dismiss()
            }
            dialog.show()
        }
    }
    /**
     * Row tags are matched by their string `value` in the click and value-change handlers, so
     * every value must be unique.
     */
    private enum class Tags(val value: String) {
        TECHNICIAN("Technician"),
        PRODUCTS("Products"),
        START_DATE("Start_Date"),
        END_DATE("End_Date"),
        ESTIMATED_TIME("Estimated_time"),
        BILLABLE("Billable"),
        DESCRIPTION("Description");
    }
    companion object {
        /**
         * Tag for identifying this dialog, taken from the class's simple name.
         */
        val TAG = WorkOrderHourForm::class.java.simpleName
    }
}
