/*
 * Runs a dialog form that creates or edits a task or an appointment, picking one of two row
 * layouts by task.type and writing every edit straight into the Task it was given. onAttach loads
 * the assignable reps and, for an existing task, the stored attendee GUIDs and emails while a
 * loading dialog shows. The setup methods build FormRows keyed by the Tags enum, and onValueChange
 * maps each tag back onto task fields, sometimes adding, removing or reloading sibling rows.
 * saveTask validates, stores through TaskController, rebuilds relations for opportunity or case
 * links and pushes the task, and the push callback notifies the listeners and closes the form. The
 * flags somethingHasChanged and performingAction are shared across these steps: the first decides
 * whether saving does any work and whether leaving asks for confirmation, and the second lets the
 * save work start only once after attach.
 */
package net.alvedor.repcamp.ui.tasks.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskMinutesReminder
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskShowAs
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.helpers.EntityToPass
import net.alvedor.repcamp.ui.formBuilder.helpers.FormEntityListHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.CheckListItem
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Builds one form for a plain task or for an appointment, chosen by task.type, and writes each
 * edit straight into task. listener is told only after a successful upload; afterAddListener
 * receives the task whether or not the upload worked.
 */
class TaskForm(
    var task: Task,
    var shouldDisableRelatedToRows: Boolean = false,
    val listener: TasksFormInterface?,
    val afterAddListener: TaskFormObjectInterface?,
    transition: FormDialogTransition = FormDialogTransition.fromBottom
) : FormBuilder(transition = transition) {

    /**
     * Row tags that tie each FormRow to its branch in onValueChange and onClickListener; each
     * string value is the key compared against row.tag, so the values must stay distinct. Several
     * rows can share one tag: every invited-user row uses INVITEDUSERS and every read-only
     * category row uses CATEGORY. onRightBottomButtonClickListener finds the attendee section by
     * searching for the INVITEDUSERS tag.
     */
    private enum class Tags(val value: String) {
        TYPE("Type"),
        TITLE("Title"),
        PRIVATE("Private"),
        PRIORITY("Priority"),
        DESCRIPTION("Description"),
        STARTAT("Start at"),
        ENDAT("End at"),
        ALLDAY("All day"),
        ESTIMATED_TIME("Estimated_Time"),
        IS_BILLABLE("is_billable"),
        LOCATION("Location"),
        ASSIGNEDTO("Assignet to"),
        ENTITY_TYPE("Entity_type"),
        ENTITY("Entity"),
        REMINDERON("Reminder_on"),
        REMINDERDATE("Reminder_date"),
        INVITEDUSERS("Invited_users"),
        INVITEDMAILS("Invited_mails"),
        ISONLINEMEETING("Is_online_meeting"),
        REMINDER("Reminder"),
        SHOWAS("Show_as"),
        CATEGORY("Category")
    }

    /**
     * Called from the push callback in saveTask only when the upload succeeds, a server id comes
     * back and TaskController.find returns the task for that id.
     */
    interface TasksFormInterface {
        fun didUpdateItem()
    }

    /**
     * Receives the re-read task after a successful upload with a server id, or this form's local
     * task object after a failed upload or one without an id; if the re-read finds nothing, it is
     * not called at all.
     */
    interface TaskFormObjectInterface {
        fun taskDetailAfterAdd(task: Task)
    }


    companion object {
        val TAG = "TaskForm"
    }

    /**
     * Set by every onValueChange call and reset in onAttach. saveTask skips storing and pushing
     * while it is false, and shouldDismiss asks for confirmation only while it is true. Any change
     * counts, even one that sets a field back to its old value.
     */
    private var somethingHasChanged = false
    /**
     * Lets the store and push in saveTask begin only once: it is set before that work starts and
     * reset only in onAttach, so save taps after that point do nothing.
     */
    private var performingAction = false
    /**
     * Reps offered by FormUserHelper for the assignee or organizer row and for each invited-user
     * row; lateinit and filled inside the onAttach coroutine, so it must be set before either kind
     * of row is clicked.
     */
    private lateinit var reps: ArrayList<Rep>
    /**
     * Becomes true once a Rep is picked in the assignee row and is passed to
     * TaskController.update; it stays false when the assignee is never changed.
     */
    private var shouldChangeAssignedBy = false

    /**
     * Row handles kept so onValueChange can reload, remove or re-add these rows from the handlers
     * of other rows. Each stays null until a setup method creates it: the start, end and all-day
     * handles are set only by the appointment layout, all-day only for a new or self-assigned
     * appointment, and the reminder handles only by the task layout.
     */
    private var endDayRow: FormRow? = null
    private var startDayRow: FormRow? = null
    private var reminderOnRow: FormRow? = null
    private var reminderDateRow: FormRow? = null
    private var entityTypeRow: FormRow? = null
    private var entityRow: FormRow? = null
    private var allDayRow: FormRow? = null

    /**
     * GUIDs of invited reps sent to TaskController.create or update on save. Seeded from the
     * stored attendees in onAttach, then grown and shrunk by the INVITEDUSERS branch and
     * onRemoveMultiRowClick, and checked so the same rep cannot be invited twice.
     */
    private var attendesGUIDS = arrayListOf<String>()
    /**
     * External attendee emails sent on save; seeded from task.attendes for an existing task and
     * replaced as a whole each time the emails row changes.
     */
    private var attendesMails = arrayListOf<String>()

    /**
     * Guards for the delayed cross-updates between the start, end and all-day rows. Each is
     * cleared for one second while this form reloads the other rows itself, so those programmatic
     * reloads are not taken as user edits that start another round of reloads.
     */
    private var reloadStartDateRow = true
    private var reloadEndDateRow = true
    private var reloadAllDayRow = true

    /**
     * Returns a plain Dialog with the fragment's theme whose back press goes through
     * shouldDismiss, so unsaved edits prompt for confirmation instead of being dropped silently.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Starts loading the data the form needs as soon as the fragment is attached and shows a
     * loading dialog until the loads return. Resetting both flags here means a re-attached form
     * starts as unchanged and able to save again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        MainScope().launch {
            this@TaskForm.somethingHasChanged = false
            this@TaskForm.performingAction = false

            // Loaded for Entity.task in both layouts, so appointments offer the same assignable
            // reps as tasks.
            this@TaskForm.reps = RepController.getRepsToAssignTo(Entity.task)
            // Only an existing task has stored attendees; a new task keeps the empty lists, so a
            // new appointment starts with no invited reps and no emails.
            if (task.GUID.isNotEmpty()) {
                // Keeps only the GUIDs of the stored attendee reps, so the list can be compared
                // with the GUID of a newly picked rep in the INVITEDUSERS branch.
                this@TaskForm.attendesGUIDS =
                    arrayListOf(*(TaskController.sharedInstance().getAppointmentAttendees(task.GUID)
                        .map { it.GUID }.toTypedArray()))
                // Seeds the external emails from the task, so saving without touching the emails
                // row sends the stored emails again.
                this@TaskForm.attendesMails = task.attendes
            }
            // Dismisses the loading dialog after the loads above have returned.
            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base class has built the view, because setToolbar works on
        // binding.toolbar.
        setToolbar()
    }

    /**
     * Titles the toolbar by type and by whether task.GUID is set (edit) or empty (new), and routes
     * the save_btt menu item from form_menu to saveTask. The listener returns true for every item,
     * marking each click as handled.
     */
    private fun setToolbar() {
        binding.toolbar.title = if (task.type == TaskType.appointment) {
            if (task.GUID.isNotEmpty()) {
                getString(R.string.Edit_appointment)
            } else {
                getString(R.string.Schedule_appointment)
            }
        } else {
            if (task.GUID.isNotEmpty()) {
                getString(R.string.Edit_task)
            } else {
                getString(R.string.Schedule_task)
            }
        }
        binding.toolbar.inflateMenu(R.menu.form_menu)

        binding.toolbar.setOnMenuItemClickListener { menu ->
            if (menu?.itemId == R.id.save_btt) {
                saveTask()
            }
            true
        }
    }

    /**
     * Only TaskType.appointment gets the appointment layout; every other type, task included, gets
     * the task layout.
     */
    override fun setupForm() {
       super.setupForm()
        if (task.type == TaskType.appointment) {
            setupAppointmentForm()
        } else {
            setupTaskForm()
        }
    }

    /**
     * Builds the task layout: subject, assignee and private flag; due date with a reminder switch
     * and a reminder date row shown only while the switch is on; priority; billable and estimated
     * time when time tracking is active; related entity type and entity; and notes. Each starting
     * value is read from task, and createForm runs once after all sections are added.
     */
    private fun setupTaskForm() {
        // A new FormManager on every call, so building again does not add rows to an older form.
        form = FormManager()
        var section = form.formSection("", true)
        section.addRow(
            FormRow(
                Tags.TITLE.value,
                FormRowTypes.textArea,
                getString(R.string.Subject),
                required = true,
                maxLength = 100
            ).apply {
                rowValue = FormRowValueObject(null, task.title)
            })
        // The assignee row is enabled if the user holds any one of the three task assign
        // permissions; otherwise it only shows the assignee.
        section.addRow(
            FormRow(
                Tags.ASSIGNEDTO.value,
                FormRowTypes.customSelector,
                getString(R.string.Assigned_to),
                isEnabled = LoginController.sharedInstance()
                    .hasPermissions(Permission.task_Assign) ||
                        LoginController.sharedInstance()
                            .hasPermissions(Permission.task_Assign_Peer) ||
                        LoginController.sharedInstance()
                            .hasPermissions(Permission.task_Assign_Subordinate)
            ).apply {
                // A new task shows the logged-in user as assignee; loggedInCompany must be
                // non-null here or the !! throws. Only the row value is set, so task.assigneeGUID
                // keeps whatever the caller gave until the user picks a rep. If no rep is found,
                // the row stays empty.
                if (task.GUID.isEmpty()) {
                    val currentUser =
                        RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)
                    if (currentUser != null) {
                        rowValue = FormRowValueObject(currentUser, currentUser.getName())
                    }
                } else {
                    // An existing task shows its stored assignee; when that rep is missing from
                    // RepsRepository the current user is shown instead, again without changing
                    // task.assigneeGUID.
                    task.assigneeGUID.let {
                        val assignedTo = RepsRepository.findByGUID(task.assigneeGUID)
                        if (assignedTo == null) {
                            val currentUser =
                                RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)
                            if (currentUser != null) {
                                rowValue = FormRowValueObject(
                                    currentUser,
                                    currentUser.getName()
                                )
                            }
                        } else {
                            rowValue = FormRowValueObject(assignedTo, assignedTo.getName())
                        }
                    }
                }
            })
        // The switch starts from task.isPrivate(); the PRIVATE branch writes task.private back as
        // 1 or 0.
        section.addRow(
            FormRow(
                Tags.PRIVATE.value,
                FormRowTypes.switch,
                getString(R.string.Private),
                FormRowValueObject(task.isPrivate(), "")
            ))
        form.addFormSection(section)

        section = form.formSection("", true)
        // Due date is an optional date-only row with a remove button, stored in task.startAt by
        // the STARTAT branch, which sets null whenever the new value is not a Date.
        section.addRow(
            FormRow(
                Tags.STARTAT.value,
                FormRowTypes.datePicker,
                getString(R.string.Due_date),
                shouldShowRemoveButton = true
            ).apply {
                rowValue = FormRowValueObject(task.startAt)
            })
        // Kept in a field because its starting state decides whether reminderDateRow starts
        // hidden; isReminderOn is an Int flag where only 1 counts as on.
        reminderOnRow =
            FormRow(
                Tags.REMINDERON.value,
                FormRowTypes.switch,
                getString(R.string.Reminder),
                FormRowValueObject(task.isReminderOn == 1, "")
            )
        section.addRow(
            reminderOnRow
        )

        // Hidden unless the reminder switch starts on; the REMINDERON branch later inserts it just
        // below the switch or removes it.
        reminderDateRow =
            FormRow(
                Tags.REMINDERDATE.value,
                FormRowTypes.dateTimePicker,
                getString(R.string.Reminder_date),
                isHidden = !(reminderOnRow?.rowValue?.value as? Boolean ?: false)
            )
        // Only an existing task preloads its reminder date; a new task's reminder date row starts
        // empty even if isReminderOn is already 1.
        if (task.GUID.isNotEmpty()) {
            reminderDateRow?.apply {
                rowValue = FormRowValueObject(task.dateReminder)
            }
        }
        section.addRow(reminderDateRow)
        // The priority spinner value is the priority's Int value, mapped back through
        // CustServicePriority.getValue in the PRIORITY branch.
        section.addRow(
            FormRow(
                Tags.PRIORITY.value,
                FormRowTypes.spinner,
                getString(R.string.Priority),
                FormRowValueObject(
                    task.priority.value,
                    task.priority.getString()
                ),
                spinnerArray = TaskController.sharedInstance().getPrioritiesForForm(),
                required = true
            ))

        // Billable and estimated time appear only while time tracking is active, and the billable
        // switch also needs the billable setting.
        if (UserSettings.isTimeTrackingActive()) {
            if (UserSettings.isTimeTrackingBillable()) {
                section.addRow(
                    FormRow(Tags.IS_BILLABLE.value, FormRowTypes.switch, getString(R.string.Is_billable)).apply {
                        // A new task linked to a case takes the case's billable flag, written into
                        // task right away so it is saved even if the switch is never touched. If
                        // the case is not found, the row gets no value and task.billable stays as
                        // it was.
                        if (task.GUID.isEmpty() && task.relatedEntity == Entity.caseEntity && task.relatedEntityGUID != null) {
                            CaseController.sharedInstance().findCase(task.relatedEntityGUID!!)?.let { caseToAttach ->
                                task.billable = caseToAttach.billable
                                rowValue = FormRowValueObject(caseToAttach.billable == 1, "")
                            }
                        } else {
                            rowValue = FormRowValueObject(task.billable == 1, "")
                        }
                    }
                )
            }
            section.addRow(
                FormRow(Tags.ESTIMATED_TIME.value, FormRowTypes.plainText, getString(R.string.Estimated_time)).apply {
                    if (task.estimatedTime != null) {
                        // Seconds are shown in the human form both as value and text, the same
                        // form GeneralUtils.humanToSeconds parses back in the ESTIMATED_TIME
                        // branch.
                        rowValue = FormRowValueObject(GeneralUtils.secondsToHumanAsString(task.estimatedTime!!), GeneralUtils.secondsToHumanAsString(task.estimatedTime!!))
                    }
                }
            )
            // The footer shows the accepted input format after the translated example prefix, for
            // instance 2w 4d 8h 20m.
            section.footerInfo = getString(R.string.For_example_abreviature) + " 2w 4d 8h 20m"
        }

        form.addFormSection(section)

        section = form.formSection(getString(R.string.Related_to))
        // The six entities a task can be linked to. The spinner value is the Entity itself, which
        // the ENTITY_TYPE branch stores in task.relatedEntity and onClickListener passes to
        // FormEntityListHelper.
        val types = arrayListOf<FormRowValueObject>(
            FormRowValueObject(Entity.account, Entity.account.getTranslation()),
            FormRowValueObject(Entity.prospect, Entity.prospect.getTranslation()),
            FormRowValueObject(Entity.contact, Entity.contact.getTranslation()),
            FormRowValueObject(Entity.opportunity, Entity.opportunity.getTranslation()),
            FormRowValueObject(Entity.lead, Entity.lead.getTranslation()),
            FormRowValueObject(Entity.caseEntity, Entity.caseEntity.getTranslation())
        )
        // Both related rows are disabled when the constructor flag shouldDisableRelatedToRows is
        // true, so the link the task came with cannot be changed here.
        entityTypeRow =
            FormRow(
                Tags.ENTITY_TYPE.value,
                FormRowTypes.spinner,
                getString(R.string.Entity_type),
                spinnerArray = types,
                isEnabled = !shouldDisableRelatedToRows
            )
        entityTypeRow?.let {
            if (task.relatedEntity != null) {
                it.apply {
                    rowValue = FormRowValueObject(
                        task.relatedEntity,
                        task.relatedEntity!!.getTranslation()
                    )
                }
            }
        }
        section.addRow(entityTypeRow)
        // The entity picker starts hidden while task.relatedEntity is null; its value is the
        // related GUID with relatedEntityName as text, or an empty text when the name is null.
        entityRow =
            FormRow(
                Tags.ENTITY.value,
                FormRowTypes.customSelector,
                getString(R.string.Entity),
                isEnabled = !shouldDisableRelatedToRows,
                isHidden = task.relatedEntity == null
            )
        entityRow?.apply {
            if (task.relatedEntityGUID != null) {
                rowValue = FormRowValueObject(
                    task.relatedEntityGUID,
                    task.relatedEntityName ?: ""
                )
            }
        }
        section.addRow(entityRow)

        form.addFormSection(section)

        section = form.formSection("", true)
        // Notes are capped at 400 characters and start from task.description.
        section.addRow(
            FormRow(
                Tags.DESCRIPTION.value,
                FormRowTypes.textArea,
                getString(R.string.Notes),
                FormRowValueObject(null, task.description),
                maxLength = 400
            ))
        form.addFormSection(section)

        createForm()

    }

    /**
     * Builds the appointment layout. For an existing appointment nearly every row is editable only
     * when it has no external owner email and the logged-in user is its assignee; this same test
     * is repeated per row, and a new appointment is editable throughout. It also adds attendee
     * rows, external emails, online meeting and category rows that depend on the company's Office
     * integration, and sets default start and end times for a new appointment.
     */
    private fun setupAppointmentForm() {
        form = FormManager()
        var section = form.formSection("", true)
        section.addRow(
            FormRow(
                Tags.TITLE.value,
                FormRowTypes.textArea,
                getString(R.string.Title),
                required = true,
                maxLength = 100,
                isEnabled = if (task.GUID.isNotEmpty()) {
                    // Editable only for an internal appointment organized by the logged-in user;
                    // loggedInCompany must be non-null or the !! throws.
                    task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                } else {
                    true
                }
            ).apply {
                rowValue = FormRowValueObject(null, task.title)
            })
        section.addRow(
            FormRow(
                Tags.LOCATION.value,
                FormRowTypes.plainText,
                getString(R.string.Location),
                required = true,
                isEnabled = if (task.GUID.isNotEmpty()) {
                    task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                } else {
                    true
                }
            ).apply {
                // A new appointment's location row starts empty, even if the caller filled
                // task.location.
                if (task.GUID.isNotEmpty()) {
                    rowValue = FormRowValueObject(null, task.location)
                }
            })
        form.addFormSection(section)

        section = form.formSection("", true)

        startDayRow = FormRow(
            Tags.STARTAT.value,
            FormRowTypes.dateTimePicker,
            getString(R.string.Starts_at),
            required = true,
            isEnabled = if (task.GUID.isNotEmpty()) {
                task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
            } else {
                true
            }
        )
        // A new appointment starts now, replacing any startAt the caller set, and ends one hour
        // after now; opened at 10:15, it runs 10:15 to 11:15.
        if (task.GUID.isEmpty())
            task.startAt = Date()
        startDayRow?.apply {
            rowValue = FormRowValueObject(task.startAt)
        }
        section.addRow(startDayRow)
        endDayRow = FormRow(Tags.ENDAT.value,
            FormRowTypes.dateTimePicker,
            getString(R.string.Ends_at),
            required = true,
            isEnabled = if (task.GUID.isNotEmpty()) {
                task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
            } else {
                true
            }
        )
        if (task.GUID.isEmpty())
            // One hour after the current time, matching the start set just above.
            task.endAt = Date().dateByAdding(TimeUnit.hour, 1)
        endDayRow?.apply {
            rowValue = FormRowValueObject(task.endAt)
        }
        section.addRow(endDayRow)


        // The all-day switch exists only for a new appointment or one assigned to the logged-in
        // user; otherwise allDayRow stays null.
        if (task.GUID.isEmpty() || (task.GUID.isNotEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)) {
            allDayRow =
                FormRow(
                    Tags.ALLDAY.value,
                    FormRowTypes.switch,
                    getString(R.string.All_day),
                    FormRowValueObject(task.allDay == 1, "")
                )
            section.addRow(
                allDayRow
            )
        }
        form.addFormSection(section)

        section = form.formSection("", true)
        // The organizer can be changed only on a new appointment and only with one of the three
        // appointment assign permissions.
        section.addRow(
            FormRow(
                Tags.ASSIGNEDTO.value,
                FormRowTypes.customSelector,
                getString(R.string.Organizer),
                isEnabled = task.GUID.isEmpty() && (LoginController.sharedInstance()
                    .hasPermissions(Permission.appointment_Assign) ||
                        LoginController.sharedInstance()
                            .hasPermissions(Permission.appointment_Assign_Peer) ||
                        LoginController.sharedInstance()
                            .hasPermissions(Permission.appointment_Assign_Subordinate))
            ).apply {
                if (task.GUID.isEmpty()) {
                    val currentUser =
                        RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)
                    if (currentUser != null) {
                        rowValue = FormRowValueObject(currentUser, currentUser.getName())
                    }
                } else {
                    // An externally owned appointment shows the owner's name, and the row value is
                    // that name as a String rather than a Rep.
                    if (task.externalOwnerName.isNotEmpty() && task.externalOwnerEmail.isNotEmpty()) {
                        rowValue = FormRowValueObject(
                            task.externalOwnerName,
                            task.externalOwnerName
                        )
                    } else {
                        // An internal appointment shows its assignee, falling back to the current
                        // user when the rep is not found, without changing task.assigneeGUID.
                        task.assigneeGUID.let {
                            val assignedTo = RepsRepository.findByGUID(task.assigneeGUID)
                            if (assignedTo == null) {
                                val currentUser =
                                    RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)
                                if (currentUser != null) {
                                    rowValue = FormRowValueObject(
                                        currentUser,
                                        currentUser.getName()
                                    )
                                }
                            } else {
                                rowValue = FormRowValueObject(
                                    assignedTo,
                                    assignedTo.getName()
                                )

                            }
                        }
                    }

                }
            }
        )

        form.addFormSection(section)

        // The Add attendee button is hidden whenever the current user cannot edit the appointment;
        // for a new appointment it is always shown.
        section = form.formSection(
            getString(R.string.Repcamp_attendees),
            rightBottomButtonIsHidden = (if (task.GUID.isNotEmpty()) {
                task.externalOwnerEmail.isNotEmpty() || task.assigneeGUID != LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
            } else {
                false
            }),
            rightBottomButtonText = getString(R.string.Add_attendee)
        )
        // One filled row per stored attendee; the attendees are queried again here, separately
        // from the GUID list built in onAttach.
        if (task.GUID.isNotEmpty()) {
            TaskController.sharedInstance().getAppointmentAttendees(task.GUID).forEach { rep ->
                section.addRow(
                    FormRow(
                        Tags.INVITEDUSERS.value,
                        FormRowTypes.multiRow,
                        getString(R.string.User),
                        FormRowValueObject(rep, rep.getName()),
                        isEnabled = if (task.GUID.isNotEmpty()) {
                            task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                        } else {
                            true
                        }
                    ))
            }
        }
        // When editable, one empty user row is appended so a first or further attendee can be
        // picked without pressing the button.
        if (task.GUID.isEmpty() || (task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)) {
            section.addRow(
                FormRow(
                    Tags.INVITEDUSERS.value,
                    FormRowTypes.multiRow,
                    getString(R.string.User),
                    isEnabled = if (task.GUID.isNotEmpty()) {
                        task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                    } else {
                        true
                    }
                )
            )
        }
        form.addFormSection(section)
        // External emails appear only with the Office integration; the row starts with the stored
        // emails joined by a comma and a space, which the INVITEDMAILS branch splits back after
        // removing spaces.
        if (LoginController.sharedInstance().loggedInCompany != null && LoginController.sharedInstance().loggedInCompany!!.isIntegratedWithOffice == 1) {
            section = form.formSection(getString(R.string.External_attendees))
            section.addRow(
                FormRow(
                    Tags.INVITEDMAILS.value,
                    FormRowTypes.textArea,
                    getString(R.string.Emails),
                    footerInfo = getString(R.string.Separate_each_email_by_coma),
                    maxLength = 100,
                    isEnabled = if (task.GUID.isNotEmpty()) {
                        task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                    } else {
                        true
                    }
                ).apply {
                    rowValue = FormRowValueObject(null, task.attendes.joinToString(", "))
                })
            form.addFormSection(section)
        }

        section = form.formSection(getString(R.string.Main_information))
        section.addRow(
            FormRow(
                Tags.PRIVATE.value,
                FormRowTypes.switch,
                getString(R.string.Private),
                FormRowValueObject(task.isPrivate(), "")
            ))

        // Same time tracking rows as the task layout, including the case billable carry-over for a
        // new appointment.
        if (UserSettings.isTimeTrackingActive()) {
            if (UserSettings.isTimeTrackingBillable()) {
                section.addRow(
                    FormRow(Tags.IS_BILLABLE.value, FormRowTypes.switch, getString(R.string.Is_billable)).apply {
                        if (task.GUID.isEmpty() && task.relatedEntity == Entity.caseEntity && task.relatedEntityGUID != null) {
                            CaseController.sharedInstance().findCase(task.relatedEntityGUID!!)?.let { caseToAttach ->
                                task.billable = caseToAttach.billable
                                rowValue = FormRowValueObject(caseToAttach.billable == 1, "")
                            }
                        } else {
                            rowValue = FormRowValueObject(task.billable == 1, "")
                        }
                    }
                )
            }
            section.addRow(
                FormRow(Tags.ESTIMATED_TIME.value, FormRowTypes.plainText, getString(R.string.Estimated_time)).apply {
                    if (task.estimatedTime != null) {
                        rowValue = FormRowValueObject(GeneralUtils.secondsToHumanAsString(task.estimatedTime!!), GeneralUtils.secondsToHumanAsString(task.estimatedTime!!))
                    }
                }
            )
            section.footerInfo = getString(R.string.For_example_abreviature) + " 2w 4d 8h 20m"
        }
        form.addFormSection(section)

        section = form.formSection(getString(R.string.Other_information))

        // The online meeting switch needs the Office integration and compares task.assigneeGUID
        // with the current user, so a new appointment shows it only if the caller already set that
        // GUID to the current user.
        if (LoginController.sharedInstance().loggedInCompany != null && LoginController.sharedInstance().loggedInCompany!!.isIntegratedWithOffice == 1 && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany?.companyUserGUID) {
            section.addRow(
                FormRow(
                    Tags.ISONLINEMEETING.value,
                    FormRowTypes.switch,
                    getString(R.string.Teams_reunion),
                    FormRowValueObject(task.isOnlineMeeting == 1, ""),
                    isEnabled = if (task.GUID.isNotEmpty()) {
                        task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                    } else {
                        true
                    }
                )
            )
        }
        // The reminder spinner value is the Int of a TaskMinutesReminder; choosing none turns the
        // reminder off in the REMINDER branch.
        section.addRow(
            FormRow(
                Tags.REMINDER.value,
                FormRowTypes.spinner,
                getString(R.string.Reminder),
                FormRowValueObject(
                    task.reminderMinutosBeforeStart.value,
                    task.reminderMinutosBeforeStart.string
                ),
                spinnerArray = TaskController.sharedInstance().remindersForForm,
                isEnabled = if (task.GUID.isNotEmpty()) {
                    task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                } else {
                    true
                }
            )
        )
        // The show-as value is the String of a TaskShowAs, mapped back in the SHOWAS branch with
        // "unknown" as the fallback.
        section.addRow(
            FormRow(
                Tags.SHOWAS.value,
                FormRowTypes.spinner,
                getString(R.string.Show_as),
                FormRowValueObject(
                    task.showAs.value,
                    task.showAs.getString()
                ),
                spinnerArray = TaskController.sharedInstance().showAsOptionsForForm,
                isEnabled = if (task.GUID.isNotEmpty()) {
                    task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                } else {
                    true
                }
            )
        )
        section.addRow(
            FormRow(
                Tags.PRIORITY.value,
                FormRowTypes.spinner,
                getString(R.string.Priority),
                FormRowValueObject(
                    task.priority.value,
                    task.priority.getString()
                ),
                spinnerArray = TaskController.sharedInstance().getPrioritiesForForm(),
                isEnabled = if (task.GUID.isNotEmpty()) {
                    task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                } else {
                    true
                }
            ))

        form.addFormSection(section)

        // Categories appear only with the Office integration: as a checklist of the company
        // categories when editable, or as the appointment's own codes when not.
        if (LoginController.sharedInstance().loggedInCompany!!.isIntegratedWithOffice == 1) {
            val categories = TaskController.sharedInstance().categories
            // Same editability test as the other rows: new, or internal and assigned to the
            // current user.
            val shouldDisplay = task.GUID.isEmpty() || (task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)

            // In the read-only case no category section is added when the appointment has no
            // codes.
            if (!shouldDisplay) {
                // Read-only: list the appointment's own category codes
                if (task.categoryCodes.isNotEmpty()) {
                    section = form.formSection(getString(R.string.Categories))
                    task.categoryCodes.forEach {
                        section.addRow(
                            FormRow(
                                Tags.CATEGORY.value,
                                FormRowTypes.plainText,
                                rowValue = FormRowValueObject(null, it),
                                isEnabled = false
                            )
                        )
                    }
                    form.addFormSection(section)
                }
            } else {
                // The editable checklist appears only when the company has categories; each item
                // starts checked when task.categoryCodes already holds its code.
                if (categories.isNotEmpty()) {
                    section = form.formSection(getString(R.string.Categories))

                    section.addRow(FormRow(Tags.CATEGORY.value, FormRowTypes.checkBoxList,
                        spinnerArray = ArrayList(
                            categories.map {
                                // Each CheckListItem pairs a category code with its checked state,
                                // which the CATEGORY branch turns back into the list of checked
                                // codes.
                                FormRowValueObject(CheckListItem(it.code, task.categoryCodes.contains(it.code)), it.code)
                            }
                        ),
                        isEnabled = if (task.GUID.isNotEmpty()) {
                            task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                        } else {
                            true
                        }))

                    form.addFormSection(section)
                }
            }
        }

        // Related-to section built as in the task layout, but with the labels Entity and Name.
        section = form.formSection(getString(R.string.Related_to))

        val types = arrayListOf<FormRowValueObject>(
            FormRowValueObject(Entity.account, Entity.account.getTranslation()),
            FormRowValueObject(Entity.prospect, Entity.prospect.getTranslation()),
            FormRowValueObject(Entity.contact, Entity.contact.getTranslation()),
            FormRowValueObject(Entity.opportunity, Entity.opportunity.getTranslation()),
            FormRowValueObject(Entity.lead, Entity.lead.getTranslation()),
            FormRowValueObject(Entity.caseEntity, Entity.caseEntity.getTranslation())
        )

        entityTypeRow =
            FormRow(Tags.ENTITY_TYPE.value, FormRowTypes.spinner, getString(R.string.Entity), spinnerArray = types, isEnabled = !shouldDisableRelatedToRows)
        entityTypeRow?.let {
            if (task.relatedEntity != null) {
                it.apply {
                    rowValue =
                        FormRowValueObject(
                            task.relatedEntity,
                            task.relatedEntity!!.getTranslation()
                        )

                }
            }
        }
        section.addRow(entityTypeRow)

        entityRow =
            FormRow(Tags.ENTITY.value, FormRowTypes.customSelector, getString(R.string.Name), isEnabled = !shouldDisableRelatedToRows, isHidden = task.relatedEntity == null)
        entityRow?.apply {
            if (task.relatedEntityGUID != null) {
                rowValue = FormRowValueObject(
                    task.relatedEntityGUID,
                    task.relatedEntityName ?: ""
                )
            }
        }
        section.addRow(entityRow)

        form.addFormSection(section)

        section = form.formSection("", true)
        section.addRow(
            FormRow(
                Tags.DESCRIPTION.value,
                FormRowTypes.textArea,
                getString(R.string.Notes),
                FormRowValueObject(null, task.description),
                maxLength = 400,
                isEnabled = if (task.GUID.isNotEmpty()) {
                    task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                } else {
                    true
                }
            ))
        // The Office 365 sync footer is set on the notes section whether or not the company is
        // integrated.
        section.footerInfo = getString(R.string.Sync_Office_365_active)


        form.addFormSection(section)

        createForm()

    }

    /**
     * Opens the picker for the clicked row, with this form as listener: the entity list for
     * ENTITY, or the rep list for the assignee row and for each invited-user row. Clicks on other
     * tags only reach the base class.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        when(row.tag) {
            Tags.ENTITY.value -> {
                // The entity list needs a chosen entity type; until one is picked, a toast asks
                // the user to select the entity first.
                if (entityTypeRow?.rowValue?.value is Entity) {
                    FormEntityListHelper(
                        row.title,
                        entityTypeRow!!.rowValue!!.value as Entity,
                        row = row,
                        rowPosition = rowPosition,
                        sectionPosition = sectionPosition,
                        listener = this
                    ).show(parentFragmentManager.beginTransaction(), FormEntityListHelper.TAG)
                } else {
                    CustomToast.make(requireContext(), getString(R.string.Select_entity_first))
                }
            }
            // Both user rows are offered the reps loaded in onAttach, so that load must have set
            // reps before this runs.
            Tags.ASSIGNEDTO.value, Tags.INVITEDUSERS.value -> {
                FormUserHelper(
                    row.title,
                    reps = reps,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this
                ).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
        }
    }

    /**
     * Adds an empty invited-user row at the end of the first section that holds any INVITEDUSERS
     * row. The section index is searched twice with the same test, once as the target section and
     * once to read its current row count as the insert position; a section with three rows gets
     * the new row at index 3.
     */
    override fun onRightBottomButtonClickListener(
        section: FormSection,
        sectionPosition: Int
    ) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        clearFocus()
        val row = FormRow(
            Tags.INVITEDUSERS.value,
            FormRowTypes.multiRow,
            getString(R.string.User),
            isEnabled = if (task.GUID.isNotEmpty()) {
                task.externalOwnerEmail.isEmpty() && task.assigneeGUID == LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
            } else {
                true
            }
        )
        addRow(
            row,
            adapter.data.indexOfFirst {
                it.rows.any { subItem ->
                    subItem.tag == row.tag
                }
            },
            adapter.data[adapter.data.indexOfFirst {
                it.rows.any { subItem ->
                    subItem.tag == row.tag
                }
            }].adapter.data.size,
            false
        )
    }

    /**
     * Removes an invited user: its rep GUID leaves attendesGUIDS so it is not sent on save. The
     * first row of the section is cleared rather than removed, so the section keeps a row to pick
     * from; any later row is removed.
     */
    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        clearFocus()
        if ((row.rowValue?.value as? Rep)?.GUID != null && this.attendesGUIDS.contains((row.rowValue!!.value as? Rep)!!.GUID)) {
            this.attendesGUIDS.remove((row.rowValue!!.value as? Rep)!!.GUID)
        }
        if (rowPosition == 0) {
            reloadRow(row, null, rowPosition = rowPosition, sectionPosition = sectionPosition)
        } else {
            removeRow(row, rowPosition, sectionPosition)
        }
    }

    /**
     * Handles every edit: marks the form changed, then copies the new value into task by row tag.
     * The casts expect a FormRowValueObject from pickers and spinners, a String from text rows, a
     * Boolean from switches, a Date from date rows and a list from the checklist; a value of
     * another type gives the field's fallback, such as an empty string, 0 or null.
     */
    override fun onValueChange(
        row: FormRow,
        newValue: Any?,
        rowPosition: Int,
        sectionPosition: Int
    ) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Set before the tag switch, so a change on any row, whatever its tag, counts as unsaved.
        somethingHasChanged = true
        when (row.tag) {
            Tags.TYPE.value -> {
                // Only an Aux value updates the type code; any other value leaves auxTypeCode as
                // it was.
                if ((newValue as? FormRowValueObject)?.value is Aux) {
                    task.auxTypeCode = ((newValue as? FormRowValueObject)?.value as Aux).code
                }
            }
            Tags.TITLE.value -> {
                task.title = newValue as? String ?: ""
            }
            Tags.ASSIGNEDTO.value -> {
                // Picking a rep updates the assignee GUID, name and object together and stamps
                // assignedAt with the current time; shouldChangeAssignedBy then stays true for the
                // save. A value that is not a Rep is ignored.
                if ((newValue as? FormRowValueObject)?.value is Rep) {
                    task.assigneeGUID = ((newValue as? FormRowValueObject)?.value as Rep).GUID
                    task.assigneeName = ((newValue as? FormRowValueObject)?.value as Rep).getName()
                    task.assignee = ((newValue as? FormRowValueObject)?.value as Rep)
                    task.assignedAt = Date()
                    shouldChangeAssignedBy = true
                    // Reloads the row with the picked value so it shows the new rep's name.
                    reloadRow(row, value = newValue as? FormRowValueObject)
                }
            }
            Tags.LOCATION.value -> {
                task.location = ((newValue as? String) ?: "")
            }
            Tags.INVITEDUSERS.value -> {
                // A rep is accepted only if its GUID is not already invited. When this row held
                // another rep, that GUID is removed first, so changing a pick swaps the entry
                // instead of adding one: the row holds A, the list is [A, B], picking C makes it
                // [B, C]. Picking B instead shows the already-invited toast and leaves the row
                // unchanged.
                if ((newValue as? FormRowValueObject)?.value is Rep) {
                    if (!this.attendesGUIDS.contains(((newValue as? FormRowValueObject)?.value as Rep).GUID)) {
                        if ((row.rowValue?.value as? Rep)?.GUID != null && this.attendesGUIDS.contains((row.rowValue!!.value as? Rep)!!.GUID)) {
                            this.attendesGUIDS.remove((row.rowValue!!.value as? Rep)!!.GUID)
                        }
                        this.attendesGUIDS.add(((newValue as? FormRowValueObject)?.value as Rep).GUID)
                        reloadRow(row, value = newValue as? FormRowValueObject, rowPosition = rowPosition, sectionPosition = sectionPosition)
                    } else {
                        CustomToast.make(requireContext(), getString(R.string.User_already_invited))
                    }
                }
            }
            Tags.INVITEDMAILS.value -> {
                this.attendesMails = arrayListOf<String>().apply {
                    // Removes all spaces and splits on commas, so "a, b" gives [a, b]; an empty
                    // field gives a list holding one empty string, not an empty list.
                    addAll(((newValue as? String) ?: "").replace(" ", "").split(","))
                }
            }
            Tags.CATEGORY.value -> {
                // Only a list value is handled; entries that are not CheckListItem are dropped,
                // and task.categoryCodes becomes the codes of the checked items in list order.
                if (newValue is ArrayList<*>) {
                    arrayListOf<CheckListItem>().apply {
                        addAll(newValue.filterIsInstance<CheckListItem>())
                        task.categoryCodes = ArrayList(this.filter { it.checked }.map { it.code })
                    }
                }
            }
            Tags.PRIVATE.value -> {
                task.`private` = if ((newValue as? Boolean) == true) 1 else 0
            }
            // Turning the reminder off clears dateReminder and removes the date row; turning it on
            // inserts reminderDateRow just below the switch in the same section.
            Tags.REMINDERON.value -> {
                val shouldShow = (newValue as? Boolean) == true
                task.isReminderOn = if (shouldShow) 1 else 0
                if (task.isReminderOn == 0) {
                    task.dateReminder = null
                }
                if (shouldShow) {
                    addRow(reminderDateRow, sectionPosition, rowPosition + 1)
                } else {
                    removeRow(reminderDateRow)
                }
            }
            Tags.REMINDERDATE.value -> {
                task.dateReminder = (newValue as? Date)
            }
            // Changing the type clears the chosen entity, since its GUID belongs to the old type;
            // entityRow is removed and added again directly below the type row so it is shown
            // there for the new type.
            Tags.ENTITY_TYPE.value -> {
                task.relatedEntity = (newValue as? FormRowValueObject)?.value as? Entity
                task.relatedEntityGUID = null
                task.relatedEntityName = null
                reloadRow(entityTypeRow, value = newValue as? FormRowValueObject)
                removeRow(entityRow)
                addRow(entityRow, sectionPosition, rowPosition + 1)
            }
            Tags.ENTITY.value -> {
                // The picker value is an EntityToPass; its GUID becomes relatedEntityGUID and the
                // row's display text the name, and the GUID becomes null if the value is of
                // another type.
                val entity = ((newValue as? FormRowValueObject)?.value as? EntityToPass)
                task.relatedEntityGUID = entity?.GUID
                task.relatedEntityName = (newValue as? FormRowValueObject)?.displayText
                reloadRow(entityRow, value = newValue as? FormRowValueObject)
            }
            // The delayed reloads below use the reload* flags so that a programmatic
            // reload of one date/all-day row does not switch the other rows back.
            Tags.STARTAT.value -> {
                // For any type the date goes into startAt, but only appointments check all-day,
                // half a second later. If all-day is on and the new start differs from the start
                // of the end's day, all-day is turned off and its row reloaded, while
                // reloadStartDateRow is held false for one second. With an all-day end on the same
                // day, moving the start to 09:00 no longer matches 00:00, so all-day turns off.
                task.startAt = newValue as? Date
                if (task.type == TaskType.appointment) {
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.postDelayed({
                        if (reloadAllDayRow && task.allDay == 1 && task.startAt != task.endAt?.dateAtStartOfDay()) {
                            task.allDay = 0
                            reloadStartDateRow = false
                            reloadRow(allDayRow, value = FormRowValueObject(0, ""))
                            mainHandler.postDelayed({
                                reloadStartDateRow = true
                            }, 1000L)
                        }
                    }, 500L)
                }

            }
            Tags.ENDAT.value -> {
                // Runs for any type and acts only when task.allDay is 1: the end must equal the
                // end of the start's day for all-day to hold, and any other end turns all-day off
                // after half a second, with reloadEndDateRow held false for one second.
                task.endAt = newValue as? Date
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.postDelayed({
                    if (reloadAllDayRow && task.allDay == 1 && task.endAt != task.startAt?.dateAtEndOfDay()) {
                        task.allDay = 0
                        reloadEndDateRow = false
                        reloadRow(allDayRow, value = FormRowValueObject(0, ""))
                        mainHandler.postDelayed({
                            reloadEndDateRow = true
                        }, 1000L)
                    }
                }, 500L)
            }
            // Turning all-day on stretches the appointment over the start's whole day: the end is
            // set from the old start, then the start moves to the day's start, so a 14:30 start
            // becomes 00:00 to the end of that day. Turning it off keeps both dates. Half a second
            // later each date row is reloaded with the task's date if its own flag allows, and
            // reloadAllDayRow is held false for one second so the STARTAT and ENDAT checks skip
            // these reloads.
            Tags.ALLDAY.value -> {
                if ((newValue as? Boolean) == true) {
                    task.allDay = 1
                    task.endAt = task.startAt?.dateAtEndOfDay()
                    task.startAt = task.startAt?.dateAtStartOfDay()
                } else {
                    task.allDay = 0
                }
                val reloadRowHandler = Handler(Looper.getMainLooper())
                reloadRowHandler.postDelayed({
                    if (reloadStartDateRow || reloadEndDateRow) {
                        reloadAllDayRow = false
                        if (reloadStartDateRow) {
                            reloadRow(startDayRow, FormRowValueObject(task.startAt))
                        }
                        if (reloadEndDateRow) {
                            reloadRow(endDayRow, FormRowValueObject(task.endAt))
                        }
                        reloadRowHandler.postDelayed({
                            reloadAllDayRow = true
                        }, 1000L)
                    }
                }, 500L)

            }
            Tags.IS_BILLABLE.value -> {
                task.billable = if ((newValue as? Boolean) == true) 1 else 0
            }
            Tags.ISONLINEMEETING.value -> {
                task.isOnlineMeeting = if ((newValue as? Boolean) == true) 1 else 0
            }
            Tags.ESTIMATED_TIME.value -> {
                // Parses the human form, such as 2w 4d 8h 20m, into seconds; a non-String value is
                // parsed as an empty string.
                task.estimatedTime = GeneralUtils.humanToSeconds(newValue as? String ?: "")
            }
            Tags.REMINDER.value -> {
                // A value that is not an Int maps through -1; choosing none also turns the
                // reminder off and clears its date, while any other choice turns it on.
                val minutes = TaskMinutesReminder.getValue(
                    (newValue as? FormRowValueObject)?.value as? Int
                        ?: -1
                )
                task.reminderMinutosBeforeStart = minutes
                if (task.reminderMinutosBeforeStart == TaskMinutesReminder.none) {
                    task.isReminderOn = 0
                    task.dateReminder = null
                } else {
                    task.isReminderOn = 1
                }
            }
            Tags.SHOWAS.value -> {
                // Falls back to "unknown" when the value is not a String.
                task.showAs =
                    TaskShowAs.getValue(
                        ((newValue as? FormRowValueObject)?.value as? String) ?: "unknown"
                    )
            }
            Tags.PRIORITY.value -> {
                // Falls back to 0 when the value is not an Int.
                task.priority = CustServicePriority.getValue((newValue as? FormRowValueObject)?.value as? Int ?: 0)
            }
            Tags.DESCRIPTION.value -> {
                task.description = newValue as? String ?: ""
            }
            else -> {
                var i = 0
                adapter.data[sectionPosition].rows.forEach { row ->
                    if (row.tag == i.toString()) {

                    }
                    i++
                }
            }
        }
    }

    /**
     * Validates, then stores and uploads the task. An empty title, or for an appointment a missing
     * start or end or an end before the start, shows an error toast and returns before
     * performingAction is set, so the user can fix it and save again.
     */
    private fun saveTask() {
        if (this.task.title.isEmpty()) {
            // The message is formatted with the translated word task or appointment; any type
            // other than task is called an appointment.
            CustomToast.make(requireContext(), getString(R.string.xxxx_title_is_required).format(getString(if (task.type == TaskType.task) { R.string.task } else { R.string.appointment })), isError = true)
            return
        }

        if (task.type == TaskType.appointment) {
            val endAt = task.endAt
            val startAt = task.startAt
            if (startAt == null || endAt == null) {
                CustomToast.make(requireContext(), getString(R.string.Must_specify_start_end_for_appointment), isError = true)
                return
            }
            // Equal start and end pass; only an end strictly before the start is refused.
            if (endAt < startAt) {
                CustomToast.make(requireContext(), getString(R.string.End_date_must_be_after_start_date), isError = true)
                return
            }
        }


        if (!performingAction) {
            performingAction = true
            // With nothing changed, nothing is stored or pushed and the form just closes in the
            // else branch below.
            if (somethingHasChanged) {
                val dialog = LoadingDialog(requireContext())
                dialog.startLoadingDialog(true)
                // An existing task is updated and a new one created, both with the attendee GUIDs
                // and emails; either call returns the GUID used for the relations and the push
                // below.
                val taskGuid: String = if (task.GUID.isNotEmpty()) {
                    TaskController.sharedInstance().update(task, shouldChangeAssignedBy, this.attendesGUIDS, this.attendesMails)
                } else {
                    TaskController.sharedInstance().create(task, this.attendesGUIDS, this.attendesMails)
                }

                // A billable task linked to a case also marks that case billable when its flag is
                // 0.
                if (task.billable == 1 && task.relatedEntity == Entity.caseEntity && task.relatedEntityGUID != null) {
                    CaseController.sharedInstance().findCase(task.relatedEntityGUID!!)?.let {
                        if (it.billable == 0) {
                            CaseController.sharedInstance().updateBillable(1, it.GUID)
                        }
                    }
                }

                // Relations stored for task.GUID are removed before new ones are built; when the
                // link is neither an opportunity nor a case found locally, none are added back.
                TaskRepository.removeRelations(task.GUID)
                // An opportunity link adds relations to its account and contact, plus its decider
                // when that differs from the contact, then assigns the task's assignee to the
                // opportunity. An opportunity with account A, contact C and decider C gives two
                // relations: account A and contact C.
                if ((task.relatedEntity == Entity.opportunity) && task.relatedEntityGUID != null) {
                    OpportunityController.find(task.relatedEntityGUID!!)
                        ?.let { opportunity ->
                            task.relatedTo = arrayListOf()
                            if (opportunity.accountGUID.isNotEmpty()) {
                                task.relatedTo.add(
                                    TaskRelation(
                                        taskGUID = taskGuid,
                                        entity = Entity.account,
                                        entityGUID = opportunity.accountGUID
                                    )
                                )
                            }
                            if (opportunity.contactGUID.isNotEmpty()) {
                                task.relatedTo.add(
                                    TaskRelation(
                                        taskGUID = taskGuid,
                                        entity = Entity.contact,
                                        entityGUID = opportunity.contactGUID
                                    )
                                )
                            }
                            if (opportunity.deciderGUID.isNotEmpty() && opportunity.contactGUID != opportunity.deciderGUID) {
                                task.relatedTo.add(
                                    TaskRelation(
                                        taskGUID = taskGuid,
                                        entity = Entity.contact,
                                        entityGUID = opportunity.deciderGUID
                                    )
                                )
                            }
                            TaskRepository.addRelations(task.relatedTo)
                            OpportunityController.assignUserToOpportunity(
                                opportunity,
                                task.assigneeGUID
                            )
                        }

                }
                // A case link does the same with the case's account, contact and reporter (skipped
                // when it equals the contact), then assigns the task's assignee to the case.
                if (task.relatedEntity == Entity.caseEntity && task.relatedEntityGUID != null) {
                    CaseController.sharedInstance()
                        .findCase(task.relatedEntityGUID!!)?.let { caseFound ->
                            task.relatedTo = arrayListOf()
                            if (caseFound.accountGUID.isNotEmpty()) {
                                task.relatedTo.add(
                                    TaskRelation(
                                        taskGUID = taskGuid,
                                        entity = Entity.account,
                                        entityGUID = caseFound.accountGUID
                                    )
                                )
                            }
                            if (caseFound.contactGUID.isNotEmpty()) {
                                task.relatedTo.add(
                                    TaskRelation(
                                        taskGUID = taskGuid,
                                        entity = Entity.contact,
                                        entityGUID = caseFound.contactGUID
                                    )
                                )
                            }
                            if (caseFound.reporterGUID.isNotEmpty() && caseFound.contactGUID != caseFound.reporterGUID) {
                                task.relatedTo.add(
                                    TaskRelation(
                                        taskGUID = taskGuid,
                                        entity = Entity.contact,
                                        entityGUID = caseFound.reporterGUID
                                    )
                                )
                            }
                            TaskRepository.addRelations(task.relatedTo)
                            CaseController.sharedInstance().assignUserToCase(caseFound, task.assigneeGUID)
                        }
                }

                // The form closes whatever the upload result is. On success with a server id, the
                // task is re-read and both listeners are called, but only if the lookup finds it.
                // With no id, or on failure, only afterAddListener is called, with the local task,
                // and didUpdateItem is not called.
                SyncOnDemandController.push(taskGuid, SyncItem.tasks) { successfullyUploaded, taskUpServerID ->
                    if (successfullyUploaded) {
                        if (taskUpServerID != null) {
                            TaskController.sharedInstance().find(taskUpServerID)?.let {
                                listener?.didUpdateItem()
                                afterAddListener?.taskDetailAfterAdd(it)
                            }
                            dialog.dismissDialog()
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.task_successfully_uploaded)
                            )
                            this@TaskForm.dialog?.dismiss()
                        } else {
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.could_not_upload_task),
                                isError = true
                            )
                            dialog.dismissDialog()
                            afterAddListener?.taskDetailAfterAdd(task)
                            this@TaskForm.dialog?.dismiss()
                        }
                    } else {
                        CustomToast.make(
                            requireContext(),
                            getString(R.string.could_not_upload_task),
                            isError = true
                        )
                        dialog.dismissDialog()
                        afterAddListener?.taskDetailAfterAdd(task)
                        this@TaskForm.dialog?.dismiss()
                    }
                }

            } else {
                // performingAction stays true here, so further save taps do nothing until the
                // fragment is attached again.
                dialog?.dismiss()
            }
        }
    }

    /**
     * Closes at once when nothing changed; otherwise asks first, where Keep editing does nothing
     * and Discard closes without saving. Edits already written into task by onValueChange are not
     * undone by discarding.
     */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Hey))
            dialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            dialog.cancelButton(getString(R.string.Keep_editing), callback = {})
            dialog.negativeButton(getString(R.string.Discard), callback = {
                this@TaskForm.dialog?.dismiss()
            })
            dialog.show()
        }
    }



}
