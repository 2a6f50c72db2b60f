/*
 * Records a work log by first creating a new task from the form and then creating one or more work
 * logs for it, all shown as a full-form dialog. onAttach builds the editable worklog from
 * myWorklog, loads assignable reps and picks the task type from view permissions, then setupForm
 * builds the sections. onValueChange writes each edited row into the task, worklog, the
 * participant list or the two optional commuting work logs. save checks the input, creates the
 * task, links relations for opportunity or case parents and pushes the task. Only in that push
 * callback does saveAndUploadWorklog create and push the work logs, then notify listeners and
 * close.
 */
package net.alvedor.repcamp.ui.tasks.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.AlvedorKit.timeDifference
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * task is edited in place and then created on save; edits from the form go to worklog, built from
 * myWorklog, not to myWorklog itself. entityTitle and entityCode only feed the read-only
 * related-to row. The TaskCloseResultsForm interface lets this form relay shouldLoadData to its
 * own listener.
 */
class TaskWorkLogForm(var task: Task,
                      var entityTitle: String = "",
                      var entityCode: String = "",
                      var myWorklog: TaskWorkLog,
                      var listener: TaskWorkLogFormInterface?,
                      var ownerListener: TaskWorkLogFormUserInterface?,
                      var newTaskListener: TaskWorkLogFormNewTaskInterface?): FormBuilder(), TaskCloseResultsForm.TaskWorkLogFormInterface {

    /**
     * Assigned inside the onAttach coroutine before setupForm runs; setupForm and every handler
     * read it, so none of them may run before that assignment.
     */
    internal lateinit var worklog: TaskWorkLog
    /**
     * Set once save passes validation; while it is true, further save calls return early.
     */
    private var performingAction = false
    /**
     * Set by any onValueChange call. save only creates records when it is true and otherwise just
     * closes; shouldDismiss asks for confirmation when it is true.
     */
    private var somethingHasChanged = false
    /**
     * Kept apart from task.title until save copies it over; an empty value blocks save.
     */
    private var taskTitle = ""
    /**
     * The first element is treated as the current user: it is the default owner and the target of
     * Assign to me.
     */
    private var reps = ArrayList<Rep>()
    /**
     * For each participant, saveAndUploadWorklog creates another batch of work logs carrying that
     * rep's GUID and name.
     */
    private var participants = ArrayList<Rep>()
    /**
     * Kept in a field so the More participants switch can add and remove this same section
     * instance.
     */
    private var participantsSection: FormSection? = null
    /**
     * Kept so assignToMe can reload the owner row without searching the form.
     */
    private var ownerRow: FormRow? = null

    /**
     * For appointments the work log time is the gap between these two dates; the defaults give
     * 3600 seconds.
     */
    private var startDate = Date()
    private var endDate = dateByAdding(Date(), TimeUnit.hour, 1)

    /**
     * The commuting sections and rows are kept so the Include commuting switch can insert them and
     * reset their values.
     */
    private var commutingDescriptionSection: FormSection? = null
    private var commutingDescriptionRow: FormRow? = null
    private var commutingDepartureSection: FormSection? = null
    private var departureDateRow: FormRow? = null
    private var departureBillableRow: FormRow? = null
    private var departureTimeRow: FormRow? = null
    /**
     * Non-null only while Include commuting is on; while it is null, edits to the departure rows
     * are dropped.
     */
    private var departureWorklog: TaskWorkLog? = null

    private var commutingDetourSection: FormSection? = null
    private var detourDateRow: FormRow? = null
    private var detourBillableRow: FormRow? = null
    private var detourTimeRow: FormRow? = null
    /**
     * Created without a date when commuting is switched on, so it is saved only once the user
     * picks a detour date.
     */
    private var detourWorklog: TaskWorkLog? = null

    companion object {
        val TAG = "TaskWorkLogForm"
    }


    /**
     * Routes the back button to shouldDismiss, so unsaved changes trigger a prompt instead of
     * closing the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() = shouldDismiss()
        }
    }

    /**
     * The loading dialog stays up until the nested launch has built the form. The work runs on the
     * main thread through MainScope.
     */
    override fun onAttach(context:Context) {
        super.onAttach(context)
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        MainScope().launch {
            worklog = TaskWorkLog(myWorklog)
            somethingHasChanged = false
            performingAction = false

            // Type rule: both view permissions, or only task view, give task; only appointment
            // view gives appointment; with neither, task.type stays as passed in.
            reps = RepController.getRepsToAssignTo(Entity.task)
            if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View)){
                task.type = TaskType.task
            } else if (LoginController.sharedInstance().hasPermissions(Permission.task_View)){
                task.type = TaskType.task
            } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)){
                task.type = TaskType.appointment
            }

            // setupForm needs reps and task.type set above, so it runs only after they are filled.
            MainScope().launch {
                setupForm()
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onAttach because it needs the view binding.
        setToolbar()
    }

    /**
     * Hides the stock save button from form_menu and adds its own Save item. Without either create
     * permission, Save is pinned to the toolbar as a checkmark. With one, Save and a Save and
     * schedule submenu (id 999) go to the overflow, whose icon becomes the checkmark. Each submenu
     * entry calls save(true, type), so after saving, newTaskListener is asked to create that type.
     */
    private fun setToolbar() {
        binding.toolbar.title = this.getString(R.string.New_work_log)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.menu.findItem(R.id.save_btt).isVisible = false
        binding.toolbar.overflowIcon = this.getDrawable(R.drawable.checkmark_icon)
        val saveItem = binding.toolbar.menu.add(0,0,0,this.getString(R.string.Save))
        if (!LoginController.sharedInstance().hasPermissions(Permission.task_Create) && !LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)){
            saveItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            saveItem.icon = this.getDrawable(R.drawable.checkmark_icon)
        } else {
            saveItem.icon = this.getDrawable(Icons.taskTodo.drawable)
        }
        saveItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        saveItem.setOnMenuItemClickListener { _ ->
            save()
            true
        }

        if (LoginController.sharedInstance().hasPermissions(Permission.task_Create) || LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)){
            // The submenu entries are only added for the create permissions the user holds, so it
            // can end up with one entry.
            val submenu = binding.toolbar.menu.addSubMenu(0,999,1, this.getString(R.string.Save_and_schedule))
            binding.toolbar.menu.findItem(999)?.icon = this.getDrawable(Icons.taskTodo.drawable)
            binding.toolbar.menu.findItem(999)?.icon?.setTint(requireContext().getColor(R.color.fontColor))

            if (LoginController.sharedInstance().hasPermissions(Permission.task_Create)){
                val taskItem = submenu.add(0, 0,1, this.getString(R.string.task))
                taskItem.icon = this.getDrawable(Icons.taskTodo.drawable)
                taskItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
                taskItem.setOnMenuItemClickListener { _ ->
                    save(true, TaskType.task)
                    true
                }
            }

            if (LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)){
                val appointmentItem = submenu.add(0,1,3, this.getString(R.string.appointment))
                appointmentItem.icon = this.getDrawable(Icons.appointment.drawable)
                appointmentItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
                appointmentItem.setOnMenuItemClickListener { _ ->
                    save(true, TaskType.appointment)
                    true
                }
            }

        }
    }

    /**
     * Rebuilds the whole form with a fresh FormManager, so it is also used after a type change to
     * show or hide the appointment rows. Row values come from worklog, startDate and endDate, not
     * from the previous form.
     */
    override fun setupForm() {
        super.setupForm()
        form = FormManager()

        // The header joins the translated label and the related entity's translation with a space;
        // an empty translation is used when there is no related entity.
        val relatedToSection = form.formSection(this.getString(R.string.Task_related_to).separateTextBy(task.relatedEntity?.getTranslation() ?: "", " ", ))
        relatedToSection.addRow(FormRow(tag = Tags.SUBJECT.value, type = FormRowTypes.plainText, title = "", rowValue = FormRowValueObject(value = null, displayText = entityCode.separateTextBy(entityTitle, " ", )), isEnabled = false))
        form.addFormSection(relatedToSection)

        // The type spinner only appears when the user may view both tasks and appointments,
        // matching the type rule in onAttach.
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            val typeSection = form.formSection(isTitleHidden = true)
            typeSection.addRow(FormRow(tag = Tags.TYPE.value, type = FormRowTypes.spinner, title = getString(R.string.Type), rowValue = FormRowValueObject(value = task.type.value, displayText = resources.stringFromResourcesByName(task.type.value) ?: task.type.value), spinnerArray = TaskController.sharedInstance().taskTypeForForm))
            form.addFormSection(typeSection)
        }

        val titleSection = form.formSection(isTitleHidden = true)
        // The label says task or appointment depending on the current type, which is why a type
        // change rebuilds the form.
        titleSection.addRow(FormRow(Tags.TITLE.value, FormRowTypes.plainText, String.format(this.getString(R.string.xxxx_title),getString(if (task.type == TaskType.task) R.string.task else R.string.appointment)), required = true))
        titleSection.addRow(FormRow(Tags.DESCRIPTION.value, FormRowTypes.textArea, this.getString(R.string.Description), FormRowValueObject(value = null, displayText = worklog.description), required = true, maxLength = 400))
        form.addFormSection(titleSection)


        form.addFormSection(form.formSection(title = getString(R.string.User)).also {
            // Editable only with at least one of the three assign permissions. The first rep is
            // written into worklog here as well, so each rebuild resets the owner to that rep.
            ownerRow = FormRow(tag = Tags.USER.value, type = FormRowTypes.customSelector, title = getString(R.string.User),isEnabled = (LoginController.sharedInstance().hasPermissions(Permission.task_Assign) || LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Peer) || LoginController.sharedInstance().hasPermissions(Permission.task_Assign_Subordinate)))
            reps.firstOrNull()?.let { rep ->
                worklog.repGUID = rep.GUID
                worklog.repName = rep.getName()

                ownerRow?.rowValue = FormRowValueObject(value = rep, rep.getName())
            }
            it.addRow(ownerRow)
            it.addRow(FormRow(tag = Tags.ASSIGN_TO_ME.value, type = FormRowTypes.button, title = getString(R.string.Assign_to_me)))
        })


        form.addFormSection(form.formSection(isTitleHidden = true).also {
            it.addRow(FormRow(tag = Tags.MORE_PARTICIPANTS.value, type = FormRowTypes.switch, title = getString(R.string.More_users_have_participated)))
        })
        // Its bottom button, Add participant, is handled by onRightBottomButtonClickListener,
        // which appends another REPS row.
        participantsSection = form.formSection(title = this.getString(R.string.Participants), rightBottomButtonIsHidden = false, rightBottomButtonText = getString(R.string.Add_participant)).also {
            it.addRow(FormRow(tag = Tags.REPS.value, type = FormRowTypes.multiRow, title = this.getString(R.string.User)))
        }
        form.addFormSection(participantsSection)

        val estimateSection = form.formSection(isTitleHidden = true)

        // Tasks get a single Date row; appointments get Start at plus an End date row, and their
        // time spent is later derived from the two dates.
        if (task.type == TaskType.appointment) {
            estimateSection.addRow(FormRow(tag = Tags.DATE.value, type = FormRowTypes.dateTimePicker, title = getString(R.string.Start_at)).also {
                it.rowValue = FormRowValueObject(value = startDate)
            })
        } else {
            estimateSection.addRow(FormRow(tag = Tags.DATE.value, type = FormRowTypes.dateTimePicker, title = getString(R.string.Date)).also {
                it.rowValue = FormRowValueObject(value = startDate)
            })
        }

        if (task.type == TaskType.appointment) {
            estimateSection.addRow(FormRow(tag = Tags.END_DATE.value, type = FormRowTypes.dateTimePicker, title = getString(R.string.End_date)).also {
                it.rowValue = FormRowValueObject(value = endDate)
            })
        }

        // A work log with an empty GUID is treated as new and takes the task's billable flag. The
        // switch shows on only when billable equals 1.
        if (UserSettings.isTimeTrackingActive()){
            if (UserSettings.isTimeTrackingBillable()){
                val billableRow = FormRow(tag = Tags.IS_BILLABLE.value, type = FormRowTypes.switch, title = getString(R.string.Is_billable))
                if (worklog.GUID.isEmpty()){
                    worklog.billable = task.billable
                }
                billableRow.rowValue = FormRowValueObject(value = worklog.billable == 1, displayText = "")
                estimateSection.addRow(billableRow)
            }

            // Only tasks get a manual time row; the value is shown as a human string made from
            // seconds. The footer shows the format that humanToSeconds reads back in
            // onValueChange.
            if (task.type == TaskType.task) {
                val timeRow = FormRow(tag = Tags.ESTIMATED_TIME.value, type = FormRowTypes.plainText, title = getString(R.string.Estimated_time))
                if (worklog.timeSpent != null){
                    timeRow.rowValue = FormRowValueObject(value = GeneralUtils.secondsToHumanAsString(worklog.timeSpent!!), GeneralUtils.secondsToHumanAsString(worklog.timeSpent!!))
                }
                estimateSection.addRow(timeRow)
                estimateSection.footerInfo = this.getString(R.string.For_example_abreviature) + " 2w 4d 8h 20m"
            }

        }
        form.addFormSection(estimateSection)


        // The commuting sections are built only when both time tracking and commuting are enabled
        // in the user settings.
        if (UserSettings.isTimeTrackingActive() && UserSettings.isTimeTrackingCommutingActive()) {
            val commutingSection = form.formSection(isTitleHidden = true)
            commutingSection.addRow(FormRow(tag = Tags.INCLUDE_COMMUTING.value, type = FormRowTypes.switch, title = this.getString(R.string.Include_commuting)))
            form.addFormSection(commutingSection)


            commutingDescriptionSection = form.formSection(isTitleHidden = true, rightBottomButtonIsHidden = false)
            // The description defaults to the Commuting string, the same text the commuting work
            // logs start with.
            commutingDescriptionRow = FormRow(tag = Tags.COMMUTING_DESCRIPTION.value, type = FormRowTypes.plainText, title = this.getString(R.string.Commuting_description), rowValue = FormRowValueObject(value = null, displayText = this.getString(R.string.Commuting))).also {
                commutingDescriptionSection?.addRow(it)
            }
            form.addFormSection(commutingDescriptionSection)


            commutingDepartureSection = form.formSection(title = this.getString(R.string.Departure), rightBottomButtonIsHidden = false).also {
                // The departure date defaults to now, so the departure work log has a date as soon
                // as commuting is switched on.
                departureDateRow = FormRow(tag = Tags.DEPARTURE_DATE.value, type = FormRowTypes.dateTimePicker, title = getString(R.string.Date), rowValue = FormRowValueObject(value = Date())).also { row ->
                    it.addRow(row)
                }
                if (UserSettings.isTimeTrackingActive()) {
                    if (UserSettings.isTimeTrackingBillable()){
                        departureBillableRow = FormRow(tag = Tags.DEPARTURE_BILLABLE.value, type = FormRowTypes.switch, title = getString(R.string.Is_billable)).also { row ->
                            it.addRow(row)
                        }
                    }
                    departureTimeRow = FormRow(tag = Tags.DEPARTURE_TIME.value, type = FormRowTypes.plainText, title = this.getString(R.string.Estimated_time)).also { row ->
                        it.addRow(row)
                    }
                    it.footerInfo = this.getString(R.string.For_example_abreviature) + " 2w 4d 8h 20m"
                }
            }
            form.addFormSection(commutingDepartureSection)


            commutingDetourSection = form.formSection(title = this.getString(R.string.Detour), rightBottomButtonIsHidden = false).also {
                // Also defaults to now here, but switching commuting on reloads it with no value,
                // so a detour date has to be picked for the detour work log to be saved.
                detourDateRow = FormRow(tag = Tags.DETOUR_DATE.value, type = FormRowTypes.dateTimePicker, title = getString(R.string.Date), rowValue = FormRowValueObject(value = Date())).also { row ->
                    it.addRow(row)
                }
                if (UserSettings.isTimeTrackingActive()){
                    if (UserSettings.isTimeTrackingBillable()){
                        detourBillableRow = FormRow(tag = Tags.DETOUR_BILLABLE.value, type = FormRowTypes.switch, title = this.getString(R.string.Is_billable)).also { row ->
                            it.addRow(row)
                        }
                    }
                    detourTimeRow = FormRow(tag = Tags.DETOUR_TIME.value, type = FormRowTypes.plainText, title = this.getString(R.string.Estimated_time)).also { row ->
                        it.addRow(row)
                    }
                    it.footerInfo = this.getString(R.string.For_example_abreviature) + " 2w 4d 8h 20m"
                }
            }
            form.addFormSection(commutingDetourSection)
        }

        // Renders the sections added above; until this call none of them are shown.
        createForm()
    }

    /**
     * USER and REPS rows open the same picker, which leaves out the current owner so the owner
     * cannot be added as a participant. When the task is related to an account with a GUID, the
     * picker gets that account GUID.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        clearFocus()
        when(row.tag) {
            Tags.USER.value, Tags.REPS.value -> {
                val userHelper = FormUserHelper(title = row.title, "", reps = ArrayList(reps.filter { it.GUID != worklog.repGUID }),
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this)
                if (task.relatedEntity != null && task.relatedEntity == Entity.account && task.relatedEntityGUID != null){
                    userHelper.accountGUID = task.relatedEntityGUID
                }
                userHelper.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            Tags.ASSIGN_TO_ME.value -> {
                assignToMe()
            }
        }
    }

    /**
     * Uses the first rep as the current user; does nothing when reps is empty.
     */
    private fun assignToMe() {
        if (reps.isNotEmpty() && reps.firstOrNull() != null){
            reloadRow(ownerRow, FormRowValueObject(value = reps.first(), reps.first().getName()))
            worklog.repGUID = reps.first().GUID
            worklog.repName = reps.first().getName()
        }
    }

    /**
     * Only acts when the tapped section contains a REPS row, so the commuting sections' bottom
     * buttons add nothing here. The new empty row goes after the last row of the first section
     * holding a REPS row.
     */
    override fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        clearFocus()

        val row = FormRow(tag = Tags.REPS.value, title = getString(R.string.User), type = FormRowTypes.multiRow)
        if (section.rows.none { it.tag == row.tag }) return

        val mySectionIndex = adapter.data.indexOfFirst { t -> t.rows.any { it.tag == row.tag } }
        val index = adapter.data[mySectionIndex].adapter.data.count()

        addRow(row, mySectionIndex, index, false)
    }

    /**
     * The first row is cleared instead of removed so the section keeps one row; any rep it held is
     * dropped from participants first.
     */
    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        clearFocus()

        (row.rowValue?.value as? Rep)?.let { rep ->
            if (participants.contains(rep)) {
                participants.remove(rep)
            }
        }
        if (rowPosition == 0) reloadRow(row = row, value = null, rowPosition = rowPosition, sectionPosition = sectionPosition)
        else removeRow(row, rowPosition, sectionPosition)
    }

    /**
     * The change flag is set even when newValue is null, but null values are not applied to any
     * field.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        newValue?.let {
            when(row.tag){
                Tags.TYPE.value -> {
                    // An unknown or missing value is passed to TaskType.getValue as an empty
                    // string.
                    val newType = TaskType.getValue((newValue as? FormRowValueObject)?.value as? String ?: "")
                    val oldType = task.type
                    // Leaving the appointment type clears the appointment-only fields. For
                    // example, appointment to task sets endAt to null, allDay to 0 and clears the
                    // location and its coordinates.
                    if (oldType == TaskType.appointment && newType != TaskType.appointment) {
                        task.endAt = null
                        task.allDay = 0
                        task.location = ""
                        task.locationLatitude = null
                        task.locationLongitude = null
                    }
                    task.type = newType

                    // The rebuild drops the participant rows, so participants is cleared first to
                    // keep the list in line with the form.
                    if (oldType != newType) {
                        participants.clear()
                        setupForm()
                    }
                }

                Tags.TITLE.value -> {
                    taskTitle = (newValue as? String) ?: ""
                }

                Tags.DESCRIPTION.value -> {
                    worklog.description = (newValue as? String) ?: ""
                }

                Tags.USER.value -> {
                    (newValue as? FormRowValueObject)?.let {
                        (it.value as? Rep)?.let { rep ->
                            worklog.repGUID = rep.GUID
                            worklog.repName = rep.getName()
                            reloadRow(row = row, value = it)
                        }
                    }
                }

                // Switching off also clears participants, so no participant work logs are created.
                Tags.MORE_PARTICIPANTS.value -> {
                    clearFocus()
                    if (newValue as? Boolean == true){
                        addSection(participantsSection, sectionPosition+1)
                    } else {
                        removeSection(participantsSection)
                        participants.clear()
                    }
                }

                // A rep already in the list is rejected with a toast. When a row's rep is
                // replaced, the old rep is removed first: a row holding A set to B turns [A] into
                // [B].
                Tags.REPS.value -> {
                    (newValue as? FormRowValueObject)?.let {
                        (it.value as? Rep)?.let { rep ->
                            if (!participants.contains(rep)){
                                (row.rowValue?.value as? Rep)?.let { removedRep ->
                                    participants.remove(removedRep)
                                }
                                participants.add(rep)

                                reloadRow(row = row, value = it, rowPosition = rowPosition, sectionPosition = sectionPosition)
                            } else {
                                CustomToast.make(requireContext(), this.getString(R.string.User_already_added))
                            }
                        }
                    }
                }

                Tags.DATE.value -> {
                    (newValue as? Date)?.let {
                        startDate = it
                    }
                }

                Tags.END_DATE.value -> {
                    (newValue as? Date)?.let {
                        endDate = it
                    }
                }

                // Anything that is not a String is converted as an empty string.
                Tags.ESTIMATED_TIME.value -> {
                    worklog.timeSpent = GeneralUtils.humanToSeconds(newValue as? String ?: "")
                }

                Tags.IS_BILLABLE.value -> {
                    worklog.billable = if (newValue as? Boolean == true) 1 else 0
                }

                // On: the three commuting sections go right after the switch. A fresh departure
                // work log dated now and a detour work log without a date are created, and their
                // rows are reset to match. Off: both work logs become null, so save only includes
                // the main one.
                Tags.INCLUDE_COMMUTING.value -> {
                    clearFocus()
                    if (newValue as? Boolean == true){
                        addSection(commutingDescriptionSection, sectionPosition+1)
                        addSection(commutingDepartureSection, sectionPosition+2)
                        addSection(commutingDetourSection, sectionPosition+3)

                        departureWorklog = TaskWorkLog().also {
                            it.description = this.getString(R.string.Commuting)
                            it.commuting = 1
                            it.date = Date()
                        }
                        reloadRow(row = departureDateRow, value = FormRowValueObject(value = Date()))
                        reloadRow(row = departureBillableRow, value = FormRowValueObject(value = false))
                        reloadRow(row = departureTimeRow, value = null)

                        detourWorklog = TaskWorkLog().also {
                            it.description = this.getString(R.string.Commuting)
                            it.commuting = 1
                        }
                        reloadRow(row = detourDateRow, value = null)
                        reloadRow(row = detourBillableRow, value = FormRowValueObject(value = false))
                        reloadRow(row = detourTimeRow, value = null)
                    } else {
                        removeSection(commutingDescriptionSection)
                        removeSection(commutingDepartureSection)
                        removeSection(commutingDetourSection)
                        departureWorklog = null
                        detourWorklog = null
                    }
                }

                // One description is shared by both commuting work logs.
                Tags.COMMUTING_DESCRIPTION.value -> {
                    departureWorklog?.let {
                        it.description = (newValue as? String) ?: ""
                    }
                    detourWorklog?.let {
                        it.description = (newValue as? String) ?: ""
                    }
                }

                Tags.DEPARTURE_DATE.value -> {
                    // A non-Date value ends onValueChange here; since this is the last step,
                    // returning skips nothing else.
                    if (newValue !is Date) return
                    departureWorklog?.let {
                        it.date = newValue
                    }
                }

                Tags.DEPARTURE_TIME.value -> {
                    departureWorklog?.let {
                        it.timeSpent = GeneralUtils.humanToSeconds(newValue as? String ?: "")
                    }
                }

                Tags.DEPARTURE_BILLABLE.value -> {
                    departureWorklog?.let {
                        it.billable = if (newValue as? Boolean == true) 1 else 0
                    }
                }

                Tags.DETOUR_DATE.value -> {
                    if (newValue !is Date) return
                    detourWorklog?.let {
                        it.date = newValue
                    }
                }

                Tags.DETOUR_TIME.value -> {
                    detourWorklog?.let {
                        it.timeSpent = GeneralUtils.humanToSeconds(newValue as? String ?: "")
                    }
                }

                Tags.DETOUR_BILLABLE.value -> {
                    detourWorklog?.let {
                        it.billable = if (newValue as? Boolean == true) 1 else 0
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: title, description, then the re-entry guard. A failed check shows a
     * toast and leaves performingAction false, so the user can fix the input and retry.
     */
    private fun save(shouldCreateTaskAfter: Boolean = false, taskType: TaskType? = null) {
        if (taskTitle.isEmpty()) {
            CustomToast.make(requireContext(), String.format(this.getString(R.string.xxxx_title_is_required),getString(if (task.type == TaskType.task) R.string.task else R.string.appointment)), isError = true)
            return
        }
        if (worklog.description.isEmpty()){
            CustomToast.make(requireContext(), this.getString(R.string.work_log_description_is_required), isError = true)
            return
        }
        if (performingAction) return
        performingAction = true

        if (somethingHasChanged) {
            task.title = taskTitle
            // An empty task description takes the title.
            if (task.description.isEmpty()) task.description = taskTitle
            task.startAt = startDate
            if (task.type == TaskType.appointment) {
                task.endAt = endDate
            }
            // create returns the new task's GUID. Relations stored for that GUID are removed
            // before any are added below.
            val response = TaskController.sharedInstance().create(task = task)
            TaskRepository.removeRelations(taskGUID = response)

            // Requires relatedEntityGUID to be non-null whenever the related entity is an
            // opportunity or a case. Links the account, the contact and the decider, the decider
            // only when it differs from the contact, then assigns the task assignee to the
            // opportunity.
            if (task.relatedEntity == Entity.opportunity){
                OpportunityController.find(task.relatedEntityGUID!!)?.let { o ->
                    task.relatedTo = arrayListOf()
                    if (o.accountGUID.isNotEmpty()){
                        task.relatedTo.add(TaskRelation(taskGUID = response, entity = Entity.account, entityGUID = o.accountGUID))
                    }
                    if (o.contactGUID.isNotEmpty()){
                        task.relatedTo.add(TaskRelation(taskGUID = response, entity = Entity.contact, entityGUID = o.contactGUID))
                    }
                    if (o.deciderGUID.isNotEmpty() && o.contactGUID != o.deciderGUID){
                        task.relatedTo.add(TaskRelation(taskGUID = response, entity = Entity.contact, entityGUID = o.deciderGUID))
                    }

                    TaskRepository.addRelations(task.relatedTo)

                    OpportunityController.assignUserToOpportunity(o, task.assigneeGUID)
                }
            }
            // Same linking for a case, with the reporter in place of the decider.
            if (task.relatedEntity == Entity.caseEntity){
                CaseController.sharedInstance().findCase(task.relatedEntityGUID!!)?.let { c ->
                    task.relatedTo = arrayListOf()
                    if (c.accountGUID.isNotEmpty()){
                        task.relatedTo.add(TaskRelation(taskGUID = response, entity = Entity.account, entityGUID = c.accountGUID))
                    }
                    if (c.contactGUID.isNotEmpty()){
                        task.relatedTo.add(TaskRelation(taskGUID = response, entity = Entity.contact, entityGUID = c.contactGUID))
                    }
                    if (c.reporterGUID.isNotEmpty() && c.contactGUID != c.reporterGUID){
                        task.relatedTo.add(TaskRelation(taskGUID = response, entity = Entity.contact, entityGUID = c.reporterGUID))
                    }
                    TaskRepository.addRelations(task.relatedTo)
                    CaseController.sharedInstance().assignUserToCase(c, task.assigneeGUID)
                }
            }

            // Work logs are only created inside this callback, after the task push. A non-null
            // result replaces task.GUID, so the work logs point to it; otherwise they keep the
            // GUID the task already had.
            SyncOnDemandController.push(singleObjectGUID = response, syncItem = SyncItem.tasks) { _, result ->
                result?.let {
                    task.GUID = result
                    saveAndUploadWorklog(shouldCreateTaskAfter, taskType)
                } ?: run {
                    saveAndUploadWorklog(shouldCreateTaskAfter, taskType)
                }
            }
        } else {
            dialog?.dismiss()
        }
    }

    /**
     * The main work log is dated startDate. For appointments its time spent is the date gap in
     * seconds and replaces any estimate: 9:00 to 10:30 gives 5400.
     */
    private fun saveAndUploadWorklog(shouldCreateTaskAfter: Boolean = false, taskType: TaskType? = null) {
        val worklogs = arrayListOf<TaskWorkLog>()
        worklog.taskGUID = task.GUID
        worklog.date = startDate
        if (task.type == TaskType.appointment && endDate != null){
            worklog.timeSpent = timeDifference(startDate!!, endDate!!, TimeUnit.second).toInt()
        }
        worklogs.add(worklog)

        //Si estamos viendo comutting, añadimos las otras dos fichas en caso de que esten inicializadas.
        if (UserSettings.isTimeTrackingActive() && UserSettings.isTimeTrackingCommutingActive()) {
            // A commuting work log is included only once its date is set. It takes the task GUID
            // and the main work log's owner.
            departureWorklog?.let {
                if (it.isDateInitialized()){
                    it.taskGUID = task.GUID
                    it.repGUID = worklog.repGUID
                    it.repName = worklog.repName
                    worklogs.add(it)
                }
            }
            detourWorklog?.let {
                if (it.isDateInitialized()){
                    it.taskGUID = task.GUID
                    it.repGUID = worklog.repGUID
                    it.repName = worklog.repName
                    worklogs.add(it)
                }
            }
        }

        // The returned GUIDs are collected here and extended by each participant's batch.
        val responses = TaskController.sharedInstance().createWorkLog(worklogs)
        // The same objects in worklogs are given each participant's GUID and name in turn and
        // created again, so after the loop they carry the last participant's rep.
        participants.forEach { rep ->
            val myWorklogs = ArrayList<TaskWorkLog>()
            worklogs.forEach { w ->
                w.repGUID = rep.GUID
                w.repName = rep.getName()

                myWorklogs.add(w)
            }
            responses.addAll(TaskController.sharedInstance().createWorkLog(myWorklogs))
        }

        // Billing only follows the main work log: if it is billable, a non-billable task, and a
        // non-billable related case, are set to billable.
        if (worklog.billable == 1){
            if (task.billable == 0){
                TaskController.sharedInstance().updateBillable(1, task.GUID)
            }
            if (task.relatedEntity == Entity.caseEntity && task.relatedEntityGUID != null){
                CaseController.sharedInstance().findCase(task.relatedEntityGUID!!)?.let { c ->
                    if (c.billable == 0){
                        CaseController.sharedInstance().updateBillable(1, c.GUID)
                    }
                }
            }
        }

        // Closing is tied to the callback for the last index in responses, not to whichever push
        // finishes last; with an empty list no callback runs.
        responses.forEachIndexed { index, response ->
            SyncOnDemandController.push(singleObjectGUID = response, syncItem = SyncItem.workLogs) { _, _ ->
                // Once the last work log has been pushed, hand control back and close the form
                if (index == responses.size - 1) {
                    if (shouldCreateTaskAfter && taskType != null) {
                        newTaskListener?.shouldCreateTask(taskType)
                    }
                    listener?.shouldLoadData(task)
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * Without changes the dialog closes at once; otherwise Discard closes it and Keep editing
     * leaves everything as it is.
     */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            CustomAlertDialog(requireContext()).also {
                it.setTitle(this.getString(R.string.Hey))
                it.setMessage(this.getString(R.string.discard_your_changes_and_quit_editing))
                it.cancelButton(this.getString(R.string.Keep_editing), callback = {})
                it.negativeButton(this.getString(R.string.Discard)) {
                    dialog?.dismiss()
                }
            }.show()
        }
    }

    /**
     * The host uses this to reload its data for the task after the work logs are pushed.
     */
    interface TaskWorkLogFormInterface {
        fun shouldLoadData(task: Task)
    }

    /**
     * Called by TaskCloseResultsForm; passes the task on to this form's listener, then closes.
     */
    override fun shouldLoadData(task: Task) {
        listener?.shouldLoadData(task)
        dialog?.dismiss()
    }

    interface TaskWorkLogFormUserInterface {
        fun shouldAssignUser(user: Rep)
    }

    /**
     * Called after saving when a Save and schedule entry was chosen, with the type that entry
     * asked for.
     */
    interface TaskWorkLogFormNewTaskInterface {
        fun shouldCreateTask(taskType: TaskType)
    }

    override fun dismissDialog() {
        this.dialog?.dismiss()
    }

    /**
     * Rows are matched to handlers by comparing row.tag with these string values, so each value
     * must be unique within the form.
     */
    private enum class Tags(val value: String){
        TYPE("type"),
        TASK_TYPE("task_type"),
        SUBJECT("subject"),
        USER("user"),
        ASSIGN_TO_ME("assign_to_me"),
        MORE_PARTICIPANTS("more_participants"),
        REPS("reps"),
        DATE("date"),
        END_DATE("end_date"),
        ESTIMATED_TIME("Estimated_Time"),
        IS_BILLABLE("is_billable"),
        TITLE("title"),
        TYPE_RESULTS("typeResults"),
        DESCRIPTION("description"),

        INCLUDE_COMMUTING("include_commuting"),
        COMMUTING_DESCRIPTION("commuting_description"),

        DEPARTURE_DATE("departure_date"),
        DEPARTURE_TIME("departure_time"),
        DEPARTURE_BILLABLE("departure_billable"),

        DETOUR_DATE("detour_date"),
        DETOUR_TIME("detour_time"),
        DETOUR_BILLABLE("detour_billable"),

        DELETE_BUTTON("delete_button")
    }

}
