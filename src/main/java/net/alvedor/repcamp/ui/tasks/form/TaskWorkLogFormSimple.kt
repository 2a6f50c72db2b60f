/*
 * Presents a form for creating, editing or removing one work log entry on a task, including
 * commuting and task-closing variants. On attach it builds a working TaskWorkLog from the
 * passed-in one and loads the reps that can be assigned, which setupForm then uses to fill the
 * user row. Row edits flow through onValueChange into that working entry and set the change flag.
 * Saving writes the entry through TaskController, may mark the task and a related case billable,
 * then pushes it with SyncOnDemandController and hands the reloaded task to the listener. When a
 * task is being closed and there is no description, saving defers to TaskCloseResultsForm, which
 * calls back into this form through its interface.
 */
package net.alvedor.repcamp.ui.tasks.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import java.util.Date

/**
 * myWorklog is the entry handed in by the caller, but the form edits a separate worklog built from
 * it in onAttach. inEditMode chooses update over create and adds the Remove row. shouldCloseTask
 * relaxes the description rule, and isCommuting changes the title, the description row type and
 * its default text.
 */
class TaskWorkLogFormSimple(var task: Task,
                            var myWorklog: TaskWorkLog,
                            var inEditMode: Boolean = false,
                            var shouldCloseTask: Boolean = false,
                            var isCommuting: Boolean = false, var listener: TaskWorkLogFormSimpleInterface?)
    : FormBuilder(), TaskCloseResultsForm.TaskWorkLogFormInterface {

    companion object {
        val TAG = TaskWorkLogFormSimple::class.java.simpleName
    }

    /**
     * Working entry that every row change and save path reads and writes. It is assigned in
     * onAttach, so it must not be used before the fragment is attached.
     */
    private lateinit var worklog : TaskWorkLog
    /**
     * Set by any row change or by Assign to me. It decides whether a back press asks before
     * discarding and whether save writes anything.
     */
    private var somethingHasChanged : Boolean = false
    /**
     * Guards save and remove against running twice from repeated taps. It is cleared when the
     * remove confirmation is cancelled or when the close-results form is opened.
     */
    private var performingAction : Boolean = false
    private var taskTitle : String = ""
    /**
     * Filled asynchronously in onAttach. setupForm, the user picker and assignToMe all read it,
     * and assignToMe treats its first entry as the rep to assign.
     */
    private lateinit var reps : ArrayList<Rep>
    /**
     * Kept so assignToMe can reload the user row outside setupForm.
     */
    private var ownerRow: FormRow? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go through shouldDismiss, so unsaved edits prompt a discard confirmation
        // instead of closing at once.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Edits go to this object, not to myWorklog, until save writes it through TaskController.
        worklog = TaskWorkLog(myWorklog)
        val loading = LoadingDialog(requireContext())
        loading.startLoadingDialog(true)
        MainScope().launch {
            somethingHasChanged = false
            performingAction = false
            // The fetch runs before the nested launch inside the same coroutine, so the loading
            // dialog is only dismissed after reps is assigned.
            reps = RepController.getRepsToAssignTo(Entity.task)
            MainScope().launch {
                loading.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar(){
        val toolbarTitle : String
        // Commuting wins over closing, which wins over edit or new. For example, isCommuting=true
        // with shouldCloseTask=true still shows Commuting; with both false, a non-empty GUID shows
        // Edit work log and an empty GUID shows New work log.
        if (isCommuting) {
            toolbarTitle = getString(R.string.Commuting)
        }else if (shouldCloseTask) {
            toolbarTitle = getString(R.string.Close)
        }else {
            toolbarTitle = if (worklog.GUID.isNotEmpty()) {
                getString(R.string.Edit_work_log)
            } else {
                getString(R.string.New_work_log)
            }
        }
        binding.toolbar.title = toolbarTitle
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Only the save item triggers save(), called with its defaults, and every click is
        // reported as handled.
        binding.toolbar.setOnMenuItemClickListener {
            if (it?.itemId == R.id.save_btt) {
                save()
            }
            true
        }
    }
    /**
     * Row tags that onClickListener and onValueChange match on; each string only needs to be
     * unique within this form.
     */
    private enum class Tags(val value : String) {
        USER("user"), ASSIGN_TO_ME("assign_to_me"), DATE("date"), ESTIMATED_TIME("Estimated_Time"), IS_BILLABLE("is_billable"), DESCRIPTION("description"), DELETE_BUTTON("delete_button")
    }
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        val section1 = form.formSection(getString(R.string.User))

        // The user row is editable only with an assign permission for the task's kind. Tasks check
        // the three task_Assign permissions and any other type checks the three appointment_Assign
        // ones; holding any one of the three is enough.
        val ownerRowTemp = FormRow(Tags.USER.value, FormRowTypes.customSelector, getString(R.string.User), isEnabled = (if (task.type == TaskType.task) LoginController.sharedInstance().hasPermissions(Permission.task_Assign) || LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Peer) || LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Subordinate) else LoginController.sharedInstance().hasPermissions(Permission.appointment_Assign) || LoginController.sharedInstance().hasPermissions(Permission.appointment_Assign_Peer) || LoginController.sharedInstance().hasPermissions(
            Permission.appointment_Assign_Subordinate)))

        ownerRow = ownerRowTemp
        // Editing shows the stored rep if it can still be found. A new entry defaults to the first
        // assignable rep and writes it into worklog at once, so an untouched new form still saves
        // with a rep. If reps is empty, nothing is set.
        if (inEditMode){
            val rep = RepController.find(worklog.repGUID)
            rep?.let { rep ->
                ownerRow?.let { row ->
                    row.setRowValue(FormRowValueObject(rep, rep.getName()))
                }
            }
        }else{
            reps.firstOrNull()?.let {rep ->
                worklog.repGUID = rep.GUID
                worklog.repName = rep.getName()
                ownerRow?.let {row ->
                    row.setRowValue(FormRowValueObject(rep, rep.getName()))
                }
            }
        }
        section1.addRow(ownerRow)
        section1.addRow(FormRow(Tags.ASSIGN_TO_ME.value, FormRowTypes.button, getString(R.string.Assign_to_me)))
        form.addFormSection(section1)

        val section2 = form.formSection(isTitleHidden = true)
        val datePickerFormRow = FormRow(Tags.DATE.value, FormRowTypes.dateTimePicker, getString(R.string.Date))
        // A new entry without a date defaults to now, so both the picker and the saved entry
        // always have a value.
        if (!worklog.isDateInitialized()) {
            worklog.date = Date()
        }
        datePickerFormRow.setRowValue(FormRowValueObject(worklog.date))
        section2.addRow(datePickerFormRow)
        // The billable and time rows appear only when time tracking is on; the billable row also
        // needs the billable setting.
        if (UserSettings.isTimeTrackingActive()) {

            if (UserSettings.isTimeTrackingBillable()) {
                //Billable options
                val isBillable = FormRow(Tags.IS_BILLABLE.value, FormRowTypes.switch, getString(R.string.Is_billable))
                // Only a new entry (empty GUID) inherits the task's billable flag, while an
                // existing entry keeps its own. The switch shows as on only for the value 1.
                if (worklog.GUID.isEmpty()){
                    worklog.billable = task.billable
                }
                isBillable.setRowValue(FormRowValueObject(worklog.billable ==1, ""))
                section2.addRow(isBillable)
            }

            val estimatedTime = FormRow(Tags.ESTIMATED_TIME.value, FormRowTypes.plainText, getString(R.string.Estimated_time))

            // timeSpent holds seconds, filled by humanToSeconds in onValueChange, and is shown
            // converted back to text by GeneralUtils. A null value leaves the row blank.
            worklog.timeSpent?.let {
                estimatedTime.setRowValue(FormRowValueObject(GeneralUtils.secondsToHumanAsString(it), GeneralUtils.secondsToHumanAsString(it)))
            }
            section2.addRow(estimatedTime)
            section2.footerInfo = "${getString(R.string.For_example_abreviature)} 2w 4d 8h 20m"
        }
        form.addFormSection(section2)

        val section3 = form.formSection(isTitleHidden = true)
        // Commuting uses a single-line field and other entries a text area. The description is
        // required unless the form is closing a task.
        val descriptionRowTemp = if (isCommuting) FormRow(Tags.DESCRIPTION.value, FormRowTypes.plainText, getString(R.string.Description), required = !shouldCloseTask) else FormRow(Tags.DESCRIPTION.value, FormRowTypes.textArea, getString(R.string.Description), required = !shouldCloseTask)
        // An existing description wins; only an empty one on a commuting entry is prefilled with
        // the Commuting text.
        if (worklog.description.isNotEmpty()) {
            descriptionRowTemp.setRowValue(FormRowValueObject(null, worklog.description))
        } else if (isCommuting) {
            descriptionRowTemp.setRowValue(FormRowValueObject(null, getString(R.string.Commuting)))
        }
        section3.addRow(descriptionRowTemp)
        form.addFormSection(section3)

        // The Remove row exists only when editing an entry.
        if (inEditMode) {
            val deleteRowSection = form.formSection(isTitleHidden = true)
            deleteRowSection.addRow(FormRow(Tags.DELETE_BUTTON.value, FormRowTypes.button, getString(R.string.Remove), buttonColor = R.color.dynamicRed))
            form.addFormSection(deleteRowSection)
        }
        // createForm runs last, after every section has been added.
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        when (row.tag) {
            Tags.USER.value -> {
                // The picker gets the same reps list and this form as its listener.
                val userHelper = FormUserHelper(title = row.title, accountGUID = "", reps = reps, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                // When the task is linked to an account, the picker receives that account's GUID;
                // otherwise the GUID is left empty.
                if (task.relatedEntity != null && task.relatedEntity == Entity.account && task.relatedEntityGUID != null) {
                    userHelper.accountGUID = task.relatedEntityGUID
                }
                userHelper.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            Tags.ASSIGN_TO_ME.value -> assignToMe()
            Tags.DELETE_BUTTON.value -> removeWorklog()
        }
    }

    private fun assignToMe(){
        // Nothing happens when reps is empty. Otherwise the first rep fills the user row and
        // worklog, and the form counts as changed.
        reps.let {reps ->
            reps.firstOrNull()?.let {fetchedRep ->
                reloadRow(ownerRow,FormRowValueObject(fetchedRep, fetchedRep.getName()))
                worklog.repGUID = reps.first().GUID
                worklog.repName = reps.first().getName()
                somethingHasChanged = true
            }
        }
    }

    private fun removeWorklog(){
        // Setting performingAction keeps a second tap from opening another confirmation. Cancel
        // clears it, while Remove leaves it set because the form is then dismissed.
        if (!performingAction){
            performingAction = true
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_worklog))
            dialog.cancelButton(getString(R.string.Cancel)) {
                performingAction = false
            }
            dialog.negativeButton(getString(R.string.Remove)) {
                // The entry is removed locally first, then the workLogs removal is synced. The
                // listener gets the reloaded task and the form closes only from the sync callback.
                TaskController.sharedInstance().removeWorkLog(worklog)
                SyncOnDemandController.remove(SyncItem.workLogs){
                    val foundTask = TaskController.sharedInstance().find(task.GUID)
                    if (foundTask != null) {
                        listener?.shouldLoadData(foundTask)
                    }
                    this@TaskWorkLogFormSimple.dialog?.dismiss()
                }
            }
            dialog.show()
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue,  rowPosition, sectionPosition)
        // Any reported change, even a null value, marks the form as changed, so a back press will
        // ask before discarding.
        somethingHasChanged = true
        newValue?.let {
            when (row.tag) {
                Tags.USER.value -> {
                    // Values of unexpected types are ignored, leaving worklog as it was.
                    val formRowValue = it as? FormRowValueObject

                    (formRowValue?.value as? Rep)?.let{ rep ->
                        worklog.repGUID = rep.GUID
                        worklog.repName = rep.getName()
                        reloadRow(row,formRowValue)
                    }
                }
                Tags.DATE.value -> {
                    (it as? Date)?.let { date ->
                        worklog.date = date
                    }
                }
                Tags.IS_BILLABLE.value -> {
                    // True stores 1; anything else, including null, stores 0.
                    worklog.billable = if ((it as? Boolean) == true) 1 else 0
                }
                Tags.ESTIMATED_TIME.value -> {
                    // Non-text values are parsed as an empty string. The text is converted to
                    // seconds by GeneralUtils.humanToSeconds.
                    worklog.timeSpent = GeneralUtils.humanToSeconds((it as? String) ?: "")
                }
                Tags.DESCRIPTION.value -> {
                    worklog.description = (it as? String) ?: ""
                }
            }
        }
    }

    private fun save(shouldCreateTaskAfter : Boolean = false, taskType : TaskType? = null){

        //Check description exists
        if (!shouldCloseTask) {
            // This check runs before the performingAction guard and sets no flag, so the user can
            // correct the description and save again. When closing a task, an empty description is
            // allowed.
            if (worklog.description.isEmpty()) {
                CustomToast.make(requireContext(), getString(R.string.work_log_description_is_required), isError = true)
                return
            }
        }

        if (!performingAction){
            performingAction = true
            //We don't want to save if editing without changing anything unless it's closing a task
            if (!somethingHasChanged && (somethingHasChanged || !shouldCloseTask)) {
                // Reached only when nothing changed and the form is not closing a task, so the
                // form closes without writing. For example, somethingHasChanged=false with
                // shouldCloseTask=true goes to the else branch and still proceeds.
                dialog?.dismiss()
            }else{
                // With a description, the entry is written directly. An empty description can only
                // get here when closing a task; TaskCloseResultsForm then takes over with this
                // form as its listener, and the flag is released for a later save.
                if (worklog.description.isNotEmpty()) {
                    saveAndUploadWorkLog()
                }else if (worklog.description.isEmpty() && shouldCloseTask) {
                    val closingResultsForm = TaskCloseResultsForm(task = task, worklog = worklog, inEditMode = false, shouldCloseTask = shouldCloseTask, transition = FormDialogTransition.fromLeft, listener = this)
                    closingResultsForm.show(parentFragmentManager.beginTransaction(),TaskCloseResultsForm.TAG)
                    performingAction = false
                }


            }
        }
    }

    private fun saveAndUploadWorkLog() {

        // The entry is tied to this task before it is written. The returned sync id identifies the
        // change that is pushed below.
        worklog.taskGUID = task.GUID
        var syncId = if (inEditMode) TaskController.sharedInstance().updateWorkLog(worklog) else TaskController.sharedInstance().createWorkLog(worklog)

        //Update billable properties
        if (worklog.billable == 1) {
            // A billable entry makes a non-billable task billable, and also the case when the task
            // is related to one. Nothing is switched back to non-billable here.
            if (task.billable == 0){
                TaskController.sharedInstance().updateBillable(1,task.GUID)
            }

            task.relatedEntityGUID?.let {
                if (task.relatedEntity == Entity.caseEntity) {
                    CaseController.sharedInstance().findCase(it)?.let {repCampCase ->
                        if (repCampCase.billable == 0){
                            CaseController.sharedInstance().updateBillable(1,repCampCase.GUID)
                        }
                    }
                }
            }
        }

        // Both outcomes do the same thing, because the entry is already stored through
        // TaskController. The listener gets the reloaded task and the form closes whether or not
        // the push succeeded; if the task is no longer found, only the dismiss happens.
        SyncOnDemandController.push(syncId, SyncItem.workLogs) { success, result ->
            if (success) {

                val foundTask = TaskController.sharedInstance().find(task.GUID)
                if (foundTask != null) {
                    listener?.shouldLoadData(foundTask)
                }
                dialog?.dismiss()
            } else {
                val foundTask = TaskController.sharedInstance().find(task.GUID)
                if (foundTask != null) {
                    listener?.shouldLoadData(foundTask)
                }
                dialog?.dismiss()
            }
        }
    }

    private fun shouldDismiss(){
        // The discard confirmation appears only after a change; Keep editing just closes the
        // prompt.
        if (!somethingHasChanged){
            dialog?.dismiss()
        }else{
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing)) {
            }
            dialog.negativeButton(getString(R.string.Discard)) {
                this@TaskWorkLogFormSimple.dialog?.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Implemented by the caller to receive the task reloaded after a save or a remove.
     */
    interface TaskWorkLogFormSimpleInterface {
        fun shouldLoadData(task: Task)
    }

    /**
     * Called back by TaskCloseResultsForm. It forwards that task to this form's listener and then
     * closes this form as well.
     */
    override fun shouldLoadData(task: Task) {
        listener?.shouldLoadData(task)
        dialog?.dismiss()
    }

    /**
     * Lets TaskCloseResultsForm close this form without reloading the task.
     */
    override fun dismissDialog(){
        dialog?.dismiss()
    }
}
