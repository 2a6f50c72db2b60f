/*
 * Keeps one shared, lazily created controller that sits between the screens and the repositories
 * for tasks, appointments and their work logs. It holds the current search clause, a master filter
 * plus an order. Paged search, cursor search and calendar dates read that clause, and clearFilter
 * resets it to the defaults built in init. create and update stamp audit and assignment fields
 * from the rep of the logged-in company user, then both go through saveTask, which persists the
 * task, relinks attendees and reschedules or removes its notification. Work logs follow the same
 * created/modified/remove flag rules through saveWorkLog. The rest builds option lists for forms
 * and filter menus, a summary section, and the ordered rows of the task detail screen.
 */
package net.alvedor.repcamp.api.services

import android.content.Context
import android.database.Cursor
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate.Companion.res
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.AlvedorKit.dateBySubtracting
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.timeDifference
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.AppointmentCategoryRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.db.repositories.TaskWorkLogRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AppointmentCategory
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskFilterType
import net.alvedor.repcamp.domain.company.TaskMinutesReminder
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskSearchClause
import net.alvedor.repcamp.domain.company.TaskShowAs
import net.alvedor.repcamp.domain.company.TaskStatus
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.generic.notifications.MyNotificationManager
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class TaskController {

    /**
     * Only this class can reassign the clause, and it does so only in init and clearFilter.
     * search, searchCursor and getTasksDatesForCalendar all read whichever clause is current at
     * call time.
     */
    var searchClause: TaskSearchClause
        private set
    /**
     * Built once per controller instance. masterFilters adds this same object rather than building
     * a new one.
     */
    val recentlyCreatedFilter: TaskFilter

    // Filters
    val defaultFilter: TaskFilter
    /**
     * Order by due date. filterOptions lists this same instance as its first order-by entry.
     */
    val defaultOrderBy: TaskFilter

    /**
     * The "Today" title embeds the date formatted when the controller is constructed.
     * masterFilters reuses this object, while its "Tomorrow" entry recomputes its date on every
     * access.
     */
    init {
        //Default Values
        recentlyCreatedFilter = TaskFilter(res.getString(R.string.Recently_created), null, null, null, null, arrayListOf(TaskFilterClause.recentlyCreatedClause()), TaskFilterClause.orderByCreationDate, false, false, true, Icons.new.drawable)
        defaultFilter = TaskFilter(res.getString(R.string.Today) + ", " + dateToString(Date(), DateFormat.humanReadableDate.format), TaskFilterClause.whatsNow() + ", " + TaskFilterClause.meName(), res.getString(R.string.Looks_like_done_for_today), null, null, arrayListOf(TaskFilterClause.todayClause()), null, false, false, false, Icons.today.drawable, R.color.colorPrimary)
        defaultOrderBy = TaskFilter(res.getString(R.string.Due_Date), null, null, null, TaskFilterType.orderBy, null, TaskFilterClause.orderByDueDate, false, false, false, Icons.sort.drawable)

        // Same starting state that clearFilter restores: the Today filter ordered by due date.
        searchClause = TaskSearchClause(defaultFilter, defaultOrderBy)
    }

    companion object {
        private var instance: TaskController? = null
        /**
         * Builds the controller on the first call and returns that same object until dispose
         * clears the reference. The next call then creates a fresh controller with default filters
         * and searchClause.
         */
        fun sharedInstance() : TaskController {
            if (instance == null)
                instance = TaskController()

            return instance!!
        }
    }

    /**
     * Drops only the static reference. Any caller still holding the old instance keeps using it
     * and its searchClause.
     */
    fun dispose() {
        instance = null
    }

    fun clearFilter() {
        searchClause = TaskSearchClause(defaultFilter, defaultOrderBy)
    }

    // - Tasks
    fun find(GUID: String) : Task? {
        return TaskRepository.find(GUID)
    }

    /**
     * Combines the current searchClause with an optional task type and an optional entity scope.
     * skip and take page the results.
     */
    fun search(type: TaskType?, skip: Int, take: Int, entity: Entity? = null, entityGUID: String? = null) : ArrayList<Task> {
        return TaskRepository.search(searchClause, type, entity, entityGUID, skip, take)
    }

    /**
     * Same query as search but without paging. The result is nullable, and the caller owns the
     * returned Cursor.
     */
    fun searchCursor(type: TaskType?, entity: Entity? = null, entityGUID: String? = null) : Cursor? {
        return TaskRepository.searchCursor(searchClause, type, entity, entityGUID)
    }

    /**
     * Unlike search, this ignores searchClause. Filtering comes only from searchText, the explicit
     * status keys and the orderBy list.
     */
    fun get(searchText: String = "",
            entity: Entity,
            GUID: String,
            shouldExcludeHistoryItems: Boolean = false,
            status: ArrayList<String>,
            orderBy: ArrayList<String>,
            skip: Int? = null,
            take: Int? = null) : ArrayList<Task> {
        return TaskRepository.getTasks(searchText,
                entity,
                GUID,
                shouldExcludeHistoryItems,
                status,
                orderBy,
                skip,
                take)
    }

    /**
     * Same parameters as get but queries the entity's main tasks. getSection uses it with closed
     * statuses and a close-date order.
     */
    fun getMainTasks(searchText: String = "",
                     entity: Entity,
                     GUID: String,
                     shouldExcludeHistoryItems: Boolean = false,
                     status: ArrayList<String>,
                     orderBy: ArrayList<String>,
                     skip: Int? = null,
                     take: Int? = null) : ArrayList<Task> {
        return TaskRepository.getEntityMainTasks(searchText,
                entity,
                GUID,
                shouldExcludeHistoryItems,
                status,
                orderBy,
                skip,
                take)
    }

    /**
     * Counts only tasks whose status is in TaskStatus.notConcludedKeys, so an entity with only
     * done or rejected tasks returns false.
     */
    fun hasEntityMainTasks(entity: Entity, GUID: String) : Boolean {
        return TaskRepository.hasEntityMainTasks(entity, GUID, TaskStatus.notConcludedKeys)
    }

    /**
     * The flag is an Int; divideCurrent shows "Yes" only when billable equals 1.
     */
    fun updateBillable(billbale: Int, GUID: String) {
        TaskRepository.updateBillable(billbale, GUID)
    }

    fun getCaseTasksEstimatedTime(caseGUID: String) : Int {
        return TaskRepository.getCaseTasksEstimatedTime(caseGUID)
    }

    /**
     * Returns only attendees registered as Reps. External attendees are plain names kept in
     * task.attendes.
     */
    fun getAppointmentAttendees(taskGUID: String) : ArrayList<Rep> {
        return RepsRepository.getAppointmentAttendees(taskGUID)
    }

    /**
     * Builds the list in a fixed order: pending, inProgress, optionally unplanned and test, then
     * optionally done and rejected. Example: includeClosed = false and excludingCode =
     * TaskStatus.pending.code gives [inProgress].
     */
    fun getStatuses(includeClosed: Boolean = true, excludingCode: String? = null, showUnplannedAndTest: Boolean = false): ArrayList<Aux> {
        var array = ArrayList<Aux>()

        array.add(TaskStatus.pending)
        array.add(TaskStatus.inProgress)

        if(showUnplannedAndTest) {
            array.add(TaskStatus.unplanned)
            array.add(TaskStatus.test)
        }

        if (includeClosed) {
            array.add(TaskStatus.done)
            array.add(TaskStatus.rejected)
        }

        if(excludingCode != null) {
            // Makes a new list without every entry whose code matches. A code that matches nothing
            // leaves the list unchanged.
            array = ArrayList(array.filter { it.code != excludingCode })
        }

        return array
    }

    /**
     * Exposed so callers compare statuses by code, as divideCurrent does with rejectedStatus and
     * doneStatus.
     */
    val rejectedStatus: Aux
        get() {
            return TaskStatus.rejected
        }

    val doneStatus: Aux
        get() {
            return TaskStatus.done
        }

    /**
     * saveTask assigns this when a task has no status yet.
     */
    val defaultStatus: Aux
        get() {
            return TaskStatus.defaultStatus
        }

    /**
     * Example: TaskType.appointment yields three rows (blocker, major, trivial), while null or
     * TaskType.task yields all five. Labels come from getString(taskType), so the same priority
     * may read differently per type.
     */
    fun getPrioritiesForForm(taskType: TaskType? = null): ArrayList<FormRowValueObject> {
        val array = ArrayList<FormRowValueObject>()
        val values: ArrayList<CustServicePriority>

        if (taskType != null && taskType != TaskType.task) { //If it's a task, it can have more options.
            values = arrayListOf(CustServicePriority.blocker, CustServicePriority.major, CustServicePriority.trivial)
        } else {
            values = arrayListOf(CustServicePriority.blocker, CustServicePriority.critical, CustServicePriority.major, CustServicePriority.minor, CustServicePriority.trivial)
        }

        for (it in values) {
            array.add(FormRowValueObject(it.value, it.getString(taskType)))
        }

        return array
    }

    /**
     * Rebuilt on every access. Ten options in a fixed order, each paired with its value and
     * display string. saveTask uses task.reminderMinutosBeforeStart.value as minutes before
     * startAt.
     */
    val remindersForForm: ArrayList<FormRowValueObject>
        get() {
            val array = ArrayList<FormRowValueObject>()
            array.add(FormRowValueObject(TaskMinutesReminder.none.value, TaskMinutesReminder.none.string))
            array.add(FormRowValueObject(TaskMinutesReminder.onEvent.value, TaskMinutesReminder.onEvent.string))
            array.add(FormRowValueObject(TaskMinutesReminder.fiveMinutes.value, TaskMinutesReminder.fiveMinutes.string))
            array.add(FormRowValueObject(TaskMinutesReminder.fifteenMinutes.value, TaskMinutesReminder.fifteenMinutes.string))
            array.add(FormRowValueObject(TaskMinutesReminder.thirtyMinutes.value, TaskMinutesReminder.thirtyMinutes.string))
            array.add(FormRowValueObject(TaskMinutesReminder.oneHour.value, TaskMinutesReminder.oneHour.string))
            array.add(FormRowValueObject(TaskMinutesReminder.twoHours.value, TaskMinutesReminder.twoHours.string))
            array.add(FormRowValueObject(TaskMinutesReminder.fourHours.value, TaskMinutesReminder.fourHours.string))
            array.add(FormRowValueObject(TaskMinutesReminder.oneDay.value, TaskMinutesReminder.oneDay.string))
            array.add(FormRowValueObject(TaskMinutesReminder.oneWeek.value, TaskMinutesReminder.oneWeek.string))
            return array
        }

    /**
     * Rebuilt on every access, with six options. divideCurrent shows the chosen one through
     * task.showAs.getString().
     */
    val showAsOptionsForForm: ArrayList<FormRowValueObject>
        get() {
            val array = ArrayList<FormRowValueObject>()
            array.add(FormRowValueObject(TaskShowAs.free.value, TaskShowAs.free.getString()))
            array.add(FormRowValueObject(TaskShowAs.tentative.value, TaskShowAs.tentative.getString()))
            array.add(FormRowValueObject(TaskShowAs.busy.value, TaskShowAs.busy.getString()))
            array.add(FormRowValueObject(TaskShowAs.oof.value, TaskShowAs.oof.getString()))
            array.add(FormRowValueObject(TaskShowAs.workingElsewhere.value, TaskShowAs.workingElsewhere.getString()))
            array.add(FormRowValueObject(TaskShowAs.unknown.value, TaskShowAs.unknown.getString()))
            return array
        }

    val taskTypeForForm: ArrayList<FormRowValueObject>
        get() {
            val array = ArrayList<FormRowValueObject>()
            // The label is the string resource named after the type value. If that lookup returns
            // null, the raw value is shown instead.
            array.add(FormRowValueObject(TaskType.task.value, stringFromResourcesByName(res, TaskType.task.value) ?: TaskType.task.value))
            array.add(FormRowValueObject(TaskType.appointment.value, stringFromResourcesByName(res, TaskType.appointment.value) ?: TaskType.appointment.value))
            return array
        }

    /**
     * Queries the repository on each access. categoriesForForm reads it once per access of its
     * own.
     */
    val categories: ArrayList<AppointmentCategory>
        get() {
            return AppointmentCategoryRepository.getCategories()
        }

    val categoriesForForm: ArrayList<FormRowValueObject>
        get() {
            val array = ArrayList<FormRowValueObject>()
            for (cat in categories) {
                // The category code serves as both the stored value and the visible label.
                array.add(FormRowValueObject(cat.code, cat.code))
            }
            return array
        }

    /**
     * Returns null when no category has that code.
     */
    fun getCategory(code: String) : AppointmentCategory? {
        return AppointmentCategoryRepository.findByCode(code)
    }

    /**
     * Always filters on area 'task', then adds a section that depends on the type: 'results' for
     * tasks and 'results_appointment' for appointments. Any other type returns the empty list
     * without querying.
     */
    fun getResultsAux(taskType: TaskType): ArrayList<Aux> {
        var resultsTypes = ArrayList<Aux>()
        val clauses = ArrayList<Clause>()
        clauses.add(Clause("AND", "area = 'task'"))

        when(taskType) {
            TaskType.task -> {
                clauses.add(Clause("AND", "section = 'results'"))
                resultsTypes = AuxsRepository.get(clauses.toTypedArray(), null, null, false, null)
            }
            TaskType.appointment -> {
                clauses.add(Clause("AND", "section = 'results_appointment'"))
                resultsTypes = AuxsRepository.get(clauses.toTypedArray(), null, null, false, null)
            }
            else -> {}
        }

        return resultsTypes
    }

    /**
     * Removes the stored close results for the task with this GUID.
     */
    fun deleteTaskResults(GUID: String) {
        TaskRepository.deleteTasksResults(GUID)
    }

    /**
     * Stores the given result strings against the task with this GUID.
     */
    fun addTaskResults(GUID: String, taskResults: ArrayList<String>) {
        TaskRepository.addTasksResults(GUID, taskResults)
    }

    /**
     * Auxiliary values from area 'task', section 'type', queried fresh on each access.
     */
    val taskTypes: ArrayList<Aux>
        get() {
            val clauses = ArrayList<Clause>()
            clauses.add(Clause("AND", "area = 'task'"))
            clauses.add(Clause("AND", "section = 'type'"))

            return AuxsRepository.get(clauses.toTypedArray(), null, null, false, null)
        }

    /**
     * May be null when the repository has no default for area "task", section "type".
     */
    val defaultTaskType: Aux?
        get() {
            return AuxsRepository.getDefaultAux("task", "type")
        }

    // - Work Logs
    fun createWorkLog(worklog: TaskWorkLog): String {
        // Always replaces any GUID already on the work log. The creator fields require a logged-in
        // company and user; the !! throws if either is null.
        worklog.GUID = UUID.randomUUID().toString()

        val now = Date()
        worklog.createdAt = now
        worklog.createdByGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        worklog.createdByName = LoginController.sharedInstance().loggedInUser!!.getName()
        // The created flag later lets removeWorkLog delete the log only locally, and keeps
        // updateWorkLog from switching it to modified.
        worklog.localFlag = LocalFlag.created

        // saveWorkLog then stamps the updated-by fields and persists the log.
        saveWorkLog(worklog)

        return worklog.GUID
    }

    /**
     * Each log gets its own GUID and its own timestamp and is saved one at a time. GUIDs come back
     * in input order, and an empty list saves nothing and returns an empty list.
     */
    fun createWorkLog(worklogs: ArrayList<TaskWorkLog>): ArrayList<String> {
        val guids = ArrayList<String>()

        for (worklog in worklogs) {
            worklog.GUID = UUID.randomUUID().toString()

            val now = Date()
            worklog.createdAt = now
            worklog.createdByGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
            worklog.createdByName = LoginController.sharedInstance().loggedInUser!!.getName()
            worklog.localFlag = LocalFlag.created

            saveWorkLog(worklog)

            guids.add(worklog.GUID)
        }

        return guids
    }

    fun updateWorkLog(worklog: TaskWorkLog): String {
        // A log still flagged created stays created, so a later removeWorkLog only deletes it
        // locally. Any other flag becomes modified.
        worklog.localFlag = if (worklog.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified

        saveWorkLog(worklog)

        return worklog.GUID
    }

    /**
     * Shared by the create and update paths. updatedAt and dateModified come from two separate
     * Date() calls, so they can differ by a few milliseconds.
     */
    private fun saveWorkLog(worklog: TaskWorkLog) {
        val now = Date()
        worklog.updatedAt = now
        worklog.updatedByGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
        worklog.updatedByName = LoginController.sharedInstance().loggedInUser!!.getName()
        worklog.dateModified = Date()

        // addOrMod persists the log either way, so the GUID and localFlag set by the caller decide
        // how it is treated.
        TaskWorkLogRepository.addOrMod(worklog)
    }

    fun findWorkLog(workLogGUID: String): TaskWorkLog? {
        return TaskWorkLogRepository.find(workLogGUID)
    }

    fun getAllWorkLogs(taskGUID: String): ArrayList<TaskWorkLog> {
        return TaskWorkLogRepository.getAll(taskGUID)
    }

    /**
     * A log that only exists locally is deleted outright. Any other log is marked for removal on
     * the server.
     */
    fun removeWorkLog(worklog: TaskWorkLog) {
        if (worklog.localFlag == LocalFlag.created) {
            TaskWorkLogRepository.removeItLocally(worklog.GUID)
        } else {
            TaskWorkLogRepository.needsToBeRemovedFromServer(worklog.GUID)
        }
    }

    // - Related entity
    fun getRelatedEntity(entity: Entity, entityGUID: String, getItem: Boolean = false): Any? {
        return TaskRepository.getRelatedItem(entity, entityGUID, getItem)
    }

    /**
     * Picks a display field by entity kind: contact name, account or prospect mainName, and lead,
     * opportunity or case subject. Returns null if nothing is found, if the item is not the
     * expected class, or for any other kind.
     */
    fun getRelatedEntityTypeName(entity: Entity, entityGUID: String): String? {
        val relatedItem = TaskRepository.getRelatedItem(entity, entityGUID)

        if (relatedItem != null) {
            when (entity) {
                Entity.contact -> {
                    return if (relatedItem is Contact) relatedItem.getName() else null
                }
                Entity.account, Entity.prospect -> {
                    return if (relatedItem is Account) relatedItem.mainName else null
                }
                Entity.lead -> {
                    return if (relatedItem is Lead) relatedItem.subject else null
                }
                Entity.opportunity -> {
                    return if (relatedItem is Opportunity) relatedItem.subject else null
                }
                Entity.caseEntity -> {
                    return if (relatedItem is Case) relatedItem.subject else null
                }
                else -> {}
            }
        }

        return null
    }

    /**
     * Accounts and prospects resolve directly. Opportunities and cases resolve to their own
     * account. Any other kind, or a missing opportunity or case, returns null.
     */
    fun getRelatedAccountIfPossible(task: Task): Account? {
        var account: Account?

        if (task.relatedEntityGUID == null) return null

        if (task.relatedEntity == Entity.account || task.relatedEntity == Entity.prospect) {
            return AccountController.find(task.relatedEntityGUID!!)
        } else if (task.relatedEntity == Entity.opportunity) {
            val opp = OpportunityController.find(task.relatedEntityGUID ?: "")
            if (opp != null) {
                account = opp.account
                return account
            }
        } else if (task.relatedEntity == Entity.caseEntity) {
            val caseItem = CaseController.sharedInstance().findCase(task.relatedEntityGUID ?: "")
            if (caseItem != null) {
                account = caseItem.account
                return account
            }
        }

        return null
    }

    private fun extractAccount(fromRelatedEntity: TaskRelation): Account? {
        if (fromRelatedEntity.entity == Entity.account || fromRelatedEntity.entity == Entity.prospect) {
            return AccountRepository.findByGUID(fromRelatedEntity.entityGUID)
        }

        return null
    }

    // - Task
    fun create(task: Task, repcampAttendees: ArrayList<String> = ArrayList(), externalAttendees: ArrayList<String> = ArrayList()): String {
        // A new random GUID is always assigned, so any GUID already on the task is overwritten.
        task.GUID = UUID.randomUUID().toString()

        val now = Date()
        // Requires a logged-in company. If no rep matches the company user GUID, the creator,
        // assigner and assignee fields are all left as they were.
        var rep = RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)

        if (rep != null) {
            task.createdByGUID = rep.GUID
            task.createdByName = rep.getName()

            task.assignedByGUID = rep.GUID
            task.assignedByName = rep.getName()

            // Defaults the assignee to the creator only when none was chosen; assignedAt is set
            // only in that case.
            if (task.assigneeGUID.isEmpty()) {
                task.assigneeGUID = rep.GUID
                task.assigneeName = rep.getName()
                task.assignedAt = now
            }
        }

        task.created = now
        task.localFlag = LocalFlag.created

        // Passing now as actionDate makes updated and dateModified equal to created.
        saveTask(task, now, repcampAttendees, externalAttendees)

        return task.GUID
    }

    /**
     * An empty attendee list means keep the current ones. Registered attendees are then read from
     * the repository and external ones from task.attendes.
     */
    fun update(task: Task, shouldChangeAssignedBy: Boolean = false, repcampAttendees: ArrayList<String> = ArrayList(), externalAttendees: ArrayList<String> = ArrayList()) : String {

        val attendees: ArrayList<String>
        val unregisteredAttendees: ArrayList<String>

        if (repcampAttendees.isEmpty()) {
            // Must be read before saveTask, because saveTask unlinks every attendee before
            // relinking the list it is given.
            attendees = ArrayList(sharedInstance().getAppointmentAttendees(task.GUID).map { it.GUID })
        } else {
            attendees = repcampAttendees
        }

        if(externalAttendees.isEmpty()) {
            unregisteredAttendees = task.attendes
        } else {
            unregisteredAttendees = externalAttendees
        }

        // A task never synced keeps the created flag, so remove still deletes it locally. Every
        // other task becomes modified.
        task.localFlag = if (task.localFlag == LocalFlag.created) LocalFlag.created else LocalFlag.modified

        val rep = RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)

        if (rep != null) {
            // The assigner changes only when the caller asks for it; otherwise the original
            // assigner stays.
            if (shouldChangeAssignedBy) {
                task.assignedByGUID = rep.GUID
                task.assignedByName = rep.getName()
            }

            if (task.assigneeGUID.isEmpty()) {
                task.assigneeGUID = rep.GUID
                task.assigneeName = rep.getName()
                task.assignedAt = Date()
            }
        }

        // A null actionDate makes saveTask stamp the current time.
        saveTask(task, null, attendees, unregisteredAttendees)

        return task.GUID
    }

    /**
     * Step order matters. Audit dates and the default status are set first, then the appointment
     * reminder date and the cleaned external names. The task is persisted before attendee links
     * are rebuilt, and the notification is handled last from the saved state.
     */
    private fun saveTask(task: Task, actionDate: Date? = null, repcampAttendees: ArrayList<String> = ArrayList(), externalAttendees: ArrayList<String> = ArrayList()) {

        var date = actionDate ?: Date()

        val rep = RepsRepository.findByGUID(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)

        if (rep != null) {
            task.updatedByGUID = rep.GUID
            task.updatedByName = rep.getName()
        }

        task.updated = date
        task.dateModified = date

        if (task.status == null) {
            task.status = defaultStatus
        }

        if (task.type == TaskType.appointment) {
            // Example: startAt 10:00 with a reminder value of 15 gives dateReminder 09:45.
            // Appointments without startAt get null, and non-appointments keep their existing
            // dateReminder.
            task.dateReminder = if (task.startAt != null) dateBySubtracting(task.startAt!!, TimeUnit.minute, task.reminderMinutosBeforeStart.value) else null
        }

        // Drops empty names before the task is persisted, so blank entries from a form are never
        // stored.
        task.attendes = ArrayList(externalAttendees.filter{ it.isNotEmpty() })

        TaskRepository.addOrMod(task)

        // All links are removed and then rebuilt from repcampAttendees. Anyone missing from that
        // list is therefore uninvited.
        TaskRepository.unAssignAttendeesFromTask(task.GUID)

        for (repcampAttendee in repcampAttendees) {

            // After the unlink, this check only catches repeats within the list itself. Example:
            // ["a", "a"] links "a" once.
            if(RepsRepository.isUserInvitedToAppointment(task.GUID, repcampAttendee)) continue

            TaskRepository.assignAttendeeToTask(task.GUID, repcampAttendee)
        }

        // The old notification is always removed first, so a changed time never leaves a stale
        // alert. Only isReminderOn == 1 schedules a new one.
        if (task.isReminderOn == 1) {
            MyNotificationManager.removeNotification(task.notificationID)
            MyNotificationManager.scheduleNotification(task)
        } else {
            MyNotificationManager.removeNotification(task.notificationID)
        }

    }

    /**
     * Same rule as for work logs: tasks only ever stored locally are deleted, others are marked
     * for server removal. The notification is removed in both cases.
     */
    fun remove(task: Task) {
        if (task.localFlag == LocalFlag.created) {
            TaskRepository.removeItLocally(task.GUID)
        } else {
            TaskRepository.needsToBeRemovedFromServer(task.GUID)
        }

        // Remove notification
        MyNotificationManager.removeNotification(task.notificationID)
    }

    // - Tasks Dates
    fun getTasksDatesForCalendar(taskType: TaskType?): ArrayList<Date> {
        // Only the assignee and completed flags of the current clause, and the master filter's
        // ignore switches, reach this query.
        return TaskRepository.getTasksDatesForCalendar(taskType, searchClause.assignedToMeOnly, searchClause.masterFilter.shouldIgnoreAssignedToMe, searchClause.includeCompleted, searchClause.masterFilter.shouldIgnoreShowCompleted)
    }

    /**
     * Rebuilt on every access, and the menu order follows the add order. The Today and
     * recently-created entries are the shared instances, and separator entries split the groups.
     */
    val masterFilters: ArrayList<TaskFilter>
        get() {
            val array = ArrayList<TaskFilter>()
            array.add(defaultFilter) //Today Filter
            array.add(TaskFilter(res.getString(R.string.Overdue), TaskFilterClause.whatsNow() + ", " + TaskFilterClause.meName(), res.getString(R.string.Looks_like_done_for_today), null, null, arrayListOf(TaskFilterClause.overdueClause(), TaskFilterClause.notConcludedClause()), null, false, true, false, Icons.overdue.drawable, null, R.color.dynamicRed))
            array.add(TaskFilter(res.getString(R.string.Working_on), null, null, null, null, arrayListOf(TaskFilterClause.workingOnClause()), null, false, true, false, Icons.inProgress.drawable))
            array.add(TaskFilter(res.getString(R.string.Pinned_for_tracking), null, null, null, null, arrayListOf(TaskFilterClause.pinnedClause()), null, false, false, false, Icons.pin.drawable))
            // No clauses, so selecting it puts no predefined restriction on the search.
            array.add(TaskFilter(res.getString(R.string.Full_Search), null, null, null, null, null, null, false, false, false, Icons.search.drawable))
            array.add(TaskFilter(null, null, null, null, TaskFilterType.separator))
            array.add(TaskFilter(res.getString(R.string.Tomorrow) + ", " + dateToString(dateByAdding(Date(), TimeUnit.day, 1), DateFormat.humanReadableDate.format), null, null, null, null, arrayListOf(TaskFilterClause.tomorrowClause()), null, false, false, false, Icons.tomorrow.drawable))
            array.add(TaskFilter(res.getString(R.string.Next_Seven_Days), null, null, null, null, arrayListOf(TaskFilterClause.nextSevenDaysClause()), null, false, false, false, Icons.inOneWeek.drawable))
            array.add(TaskFilter(res.getString(R.string.No_due_date), null, null, null, null, arrayListOf(TaskFilterClause.noDueDateClause()), null, false, false, false, Icons.empty.drawable))
            array.add(TaskFilter(null, null, null, null, TaskFilterType.separator))
            array.add(TaskFilter(res.getString(R.string.Inbox) + " - " + res.getString(R.string.People_have_assigned_me_lately), null, null, null, null, arrayListOf(TaskFilterClause.assignedToMeClause(), TaskFilterClause.inboxClause()), null, true, false, false, Icons.inbox.drawable))
            array.add(TaskFilter(res.getString(R.string.Assigned_by_me), null, null, null, null, arrayListOf(TaskFilterClause.assignedByMeClause()), null, true, false, false, Icons.sent.drawable))
            array.add(recentlyCreatedFilter)
            array.add(TaskFilter(res.getString(R.string.Recently_completed), null, null, null, null, arrayListOf(TaskFilterClause.recentlyCompletedClause()), null, false, true, false, Icons.finish.drawable))

            return array
        }

    /**
     * Two toggle entries (assignee and show completed), a separator, then three order-by choices,
     * starting with the shared defaultOrderBy.
     */
    val filterOptions: ArrayList<TaskFilter>
        get() {
            val array = ArrayList<TaskFilter>()
            array.add(TaskFilter(null, null, null, null, TaskFilterType.assignee))
            array.add(TaskFilter(null, null, null, null, TaskFilterType.showCompleted))
            array.add(TaskFilter(null, null, null, null, TaskFilterType.separator))
            array.add(defaultOrderBy)
            array.add(TaskFilter(res.getString(R.string.Creation_Date) + " " + res.getString(R.string.New_on_top), null, null, null, TaskFilterType.orderBy, null, TaskFilterClause.orderByCreationDate, false, false, false, Icons.sort.drawable))
            array.add(TaskFilter(res.getString(R.string.Priority), null, null, null, TaskFilterType.orderBy, null, TaskFilterClause.orderByPriority, false, false, false, Icons.sort.drawable))
            return array
        }

    // - Section
    // - Section - Task
    fun getSection(entity: Entity, GUID: String, limit: Int = 2) : SectionPastilla {
        val statuss = arrayListOf(TaskStatus.doneKey, TaskStatus.rejectedKey)
        val array: ArrayList<Task> = getMainTasks("", entity, GUID, true, statuss, arrayListOf(TaskFilterClause.orderByCloseDate), 0, limit)

        val title: String

        // Both view permissions give "tasks and appointments", only the appointment permission
        // gives "appointments", and any other case falls back to "tasks".
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            title = String.format(res.getString(R.string.Recently_completed_xxxx), res.getString(R.string.Tasks) + " " + res.getString(R.string.and) + " " + res.getString(R.string.Appointments))
        } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            title = String.format(res.getString(R.string.Recently_completed_xxxx), res.getString(R.string.Appointments))
        } else {
            title = String.format(res.getString(R.string.Recently_completed_xxxx), res.getString(R.string.Tasks))
        }

        return SectionPastilla(SectionPastillaType.tasks, title.uppercase(), true, tasks = array)
    }

    /**
     * Returns the detail screen's rows in display order. Each section is a sectionTitleCell
     * followed by its content rows. The list always starts with the assigned, title and date cells
     * and always ends with More info and an empty section title.
     */
    fun divideCurrent(context: Context, task: Task): ArrayList<TaskUIElements> {
        val mainArray = ArrayList<TaskUIElements>()

        // Title & who performs the action
        mainArray.add(TaskUIElements(TaskCellType.assignedCell))
        mainArray.add(TaskUIElements(TaskCellType.titleCell))
        mainArray.add(TaskUIElements(TaskCellType.dateCell))

        // Dates of concluded tasks
        if (task.status?.code == sharedInstance().rejectedStatus.code || task.status?.code == sharedInstance().doneStatus.code) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Date).uppercase()))
            mainArray.add(TaskUIElements(TaskCellType.datesCell))
        }

        // Attendees
        if (task.type == TaskType.appointment) {

            // Merges registered reps with external names wrapped as Rep(name). The Invitees
            // section appears only if the combined list is not empty.
            val attendeesArr = getAppointmentAttendees(task.GUID)
            for (name in task.attendes) {
                attendeesArr.add(Rep(name))
            }

            if (attendeesArr.isNotEmpty()) {
                mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Invitees).uppercase()))
                mainArray.add(TaskUIElements(TaskCellType.invitedCell, users = attendeesArr))
            }
        }

        // Location
        if (task.type == TaskType.appointment && task.location.isNotEmpty()) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Location).uppercase()))
            mainArray.add(TaskUIElements(TaskCellType.locationCell))
        }

        // Status & Reminders
        if (task.type == TaskType.appointment) {

            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Main_information).uppercase()))
            // Reminder and show-as rows are built only for appointments.
            mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Reminder), rowContent = task.reminderMinutosBeforeStart.string, rowContentColor = null))
            mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Show_as), rowContent = task.showAs.getString(), rowContentColor = null))

        }

        // Time
        if (UserSettings.isTimeTrackingActive()) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Time_tracking).uppercase()))
            mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Due_Date), task.getStartDayHumanReadable(), null))
            if (task.startAt != null) {
                // Appointments with an end time measure against endAt; everything else measures
                // against startAt.
                val secondsRemaining: Int = if (task.type == TaskType.appointment && task.endAt != null){
                    timeDifference(Date(), task.endAt!!, unit = TimeUnit.second).toInt()
                }else{
                    timeDifference(Date(), task.startAt!!, TimeUnit.second).toInt()
                }


                // The sign of the difference decides the colour: below zero is red, zero or above
                // is green.
                mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Time_for_due), GeneralUtils.secondsToHumanAsString247GetOneUnitLong(secondsRemaining), rowContentColor = if (secondsRemaining < 0) R.color.dynamicRed else R.color.dynamicGreen))

                // The block is shown when an estimate exists or the balance is not zero. The
                // estimate row itself needs a non-zero estimate.
                if (task.estimatedTime != null || task.getTimeBalanceInSeconds() != 0) {
                    if (task.estimatedTime != null && task.estimatedTime!! != 0) {
                        mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Estimated_time), GeneralUtils.secondsToHumanAsString(task.estimatedTime!!)))
                    }

                    var timeBalanceColor = R.color.dynamicRed
                    // Equivalent to "estimate is not zero". Example: estimate 0 with a balance of
                    // -600 seconds shows neutral colorPrimary, while estimate 3600 with the same
                    // balance shows red.
                    if (task.estimatedTime == null || (task.estimatedTime != null && task.estimatedTime != 0)) {
                        //If estimatedTime is null or it is not zero, we show balance normally
                        if (task.getTimeBalanceInSeconds() >= 0) {
                            timeBalanceColor = R.color.dynamicGreen
                        }
                    } else {
                        //If it is a zero, we show the balance as a neutral text
                        timeBalanceColor = R.color.colorPrimary
                    }

                    mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Time_balance), GeneralUtils.secondsToHumanAsString(task.getTimeBalanceInSeconds()), timeBalanceColor))
                }
            }

            // The billable row appears only when time tracking and billable tracking are both on.
            // A billable value of 1 reads Yes; any other value reads No.
            if (UserSettings.isTimeTrackingBillable()) {
                mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Is_billable), context.getString(if (task.billable == 1) R.string.Yes else R.string.No), rowContentColor = null))
            }
        }

        // RELATED ENTITY (1 max)
        if (task.relatedEntityGUID != null && task.relatedEntity != null) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Task_related_to).uppercase()))
            mainArray.add(TaskUIElements(TaskCellType.relatedToCell, related = TaskRelation(task.GUID, Entity.getValue(task.relatedEntity!!.stringValue), task.relatedEntityGUID!!, task.relatedEntityName ?: "")))
        }

        // RELATIONS ARRAY (1-N)
        if (task.relatedTo.isNotEmpty()) {
            // Relations with an uninitialized entity or an empty GUID are skipped. The header is
            // added only if at least one relation remains.
            val same = ArrayList<TaskUIElements>()
            for (rel in task.relatedTo) {
                if (rel.isEntityInitialized && rel.entityGUID.isNotEmpty()) {
                    same.add(TaskUIElements(TaskCellType.relatedToCell, related = rel))
                }
            }

            if (same.isNotEmpty()) {
                mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Other_Relations).uppercase()))
                mainArray.addAll(same)
            }
        }

        // Worklog
        if (task.workLog.isNotEmpty()) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Work_log).uppercase()))
            task.workLog.forEach { mainArray.add(TaskUIElements(TaskCellType.worklogCell, worklog = it)) }
        }

        // Notes
        if (task.description.isNotEmpty()) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Notes).uppercase()))
            mainArray.add(TaskUIElements(TaskCellType.contentCell))
        }

        // Close Results
        if (task.closeResults.isNotEmpty()) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Close_resolution).uppercase()))
            task.closeResults.forEach { mainArray.add(TaskUIElements(TaskCellType.closeResultCell, result = it)) }
        }

        // Close Description
        if (task.closeDescription.isNotEmpty()) {
            mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.Close_description).uppercase()))
            mainArray.add(TaskUIElements(TaskCellType.closeCommentCell))
        }

        // - More Info
        mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, context.getString(R.string.More_info).uppercase()))

        // - Assigned
        if(task.assignedAt != null) {
            // Shown in local time. "by name" is appended only when an assigner name is set.
            val time = dateToString(task.assignedAt!!, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
            val body = if(task.assignedByName.isNotEmpty()) "$time ${context.getString(R.string.by)} ${task.assignedByName}" else time
            mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Assigned), body, null))
        }

        // Updated At
        if (task.isUpdatedInitialized()) {
            var timeUpdated = dateToString(task.updated, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
            if(task.updatedByName != null && task.updatedByName!!.isNotEmpty()) {
                timeUpdated += " ${context.getString(R.string.by)} ${task.updatedByName}"
            }

            mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Updated), timeUpdated, null))
        }

        // Created At
        if (task.isCreatedInitialized()) {
            // Same format as the assigned row, using the creator name.
            val time = dateToString(task.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
            val body = if(task.createdByName.isNotEmpty()) "$time ${context.getString(R.string.by)} ${task.createdByName}" else time
            mainArray.add(TaskUIElements(TaskCellType.titleContentCell, "", context.getString(R.string.Created), body, null))
        }

        // A trailing section title with empty text always closes the list.
        mainArray.add(TaskUIElements(TaskCellType.sectionTitleCell, ""))

        return mainArray
    }
}
