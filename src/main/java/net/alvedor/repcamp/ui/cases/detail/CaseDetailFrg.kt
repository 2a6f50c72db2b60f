/*
 * Shows one case as a scrollable list of detail sections and offers the actions that act on it:
 * edit, delete, change status or resolve, media, task lists, and creating work orders, tasks,
 * appointments and work logs. loadData builds the section list `info` in a fixed order and
 * installs a CustomDetailAdapter. It then calls loadTaskSection, which fetches the case's tasks,
 * inserts or replaces a tasks section at `completeTasksSectionIndex` and finally closes the
 * loading dialog. The fragment is the listener for the adapter's sections and for every form it
 * opens, and those forms call back into shouldReload, updateCase or shouldLoadData to rebuild the
 * list. Permissions from LoginController decide which FAB buttons and menu items exist.
 */
package net.alvedor.repcamp.ui.cases.detail

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import java.util.Date

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.CaseDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.CaseStatusDefaultCode
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.cases.form.CaseCloseStatusForm
import net.alvedor.repcamp.ui.cases.form.CaseForm
import net.alvedor.repcamp.ui.cases.relations.CaseDetailRelationsFrg
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.CustomAlertDialogItem
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter
import net.alvedor.repcamp.ui.generic.fullDesc.FullDescriptionFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.generic.map.GenericMapFrg
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm
import net.alvedor.repcamp.ui.tasks.list.TaskListFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * The constructor case seeds the mutable `case` field, which the menu, FAB, status and navigation
 * actions read. loadData renders whatever case it is passed and does not assign that field.
 */
class CaseDetailFrg (case: Case): Fragment(), MenuProvider, CustomDetailAdapter.MainSectionListener,
                                CustomDetailAdapter.UsersSectionListener, CustomDetailAdapter.ContactsSectionListener,
                                CustomDetailAdapter.TasksSectionListener, CustomDetailAdapter.PastillaSectionListener,
                                CaseForm.ShouldReload, TaskForm.TasksFormInterface,
                                TaskWorkLogForm.TaskWorkLogFormInterface, TaskWorkLogForm.TaskWorkLogFormNewTaskInterface,
                                CaseCloseStatusForm.CaseStatusFormListener {
    /**
     * Non-null only between onCreateView and onDestroyView. Every access goes through the nullable
     * `binding` getter, so a sync callback that arrives after the view is gone just skips its view
     * updates.
     */
    private var _binding: CaseDetailFragmentBinding? = null
    private val binding get() = _binding
    private lateinit var adapter: CustomDetailAdapter
    /**
     * Saved in onPause and restored once the tasks section has loaded, so returning from a pushed
     * fragment scrolls back near where the user was.
     */
    var listScrollPosition: Int? = null
    var case: Case = case
    /**
     * The same list object is handed to the adapter, so loadTaskSection can insert into it in
     * place and then notify the adapter.
     */
    private var info: ArrayList<SectionPastilla> = ArrayList()
    /**
     * The main, customer and information sections are always added first, so index 4 falls right
     * after the description section, or after the assigned-owner section, or after the first
     * conditional section that exists.
     */
    private var completeTasksSectionIndex: Int = 4

    override fun onPause() {
        // Stores the middle of the visible range using integer division: with rows 10 to 16
        // visible, (16 + 10) / 2 = 13.
        listScrollPosition = binding?.list?.let { ((it.lastVisiblePosition) + (binding?.list?.firstVisiblePosition ?: 0)).div(2) }

        super.onPause()
    }

    override fun onResume() {
        // The drawer stays locked while this screen is visible and is unlocked again in onStop.
        super.onResume()

        (activity as MainActivity).lockDrawer()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here, because the fragment manager adds the returned root
        // view itself.
        _binding = CaseDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activityTitle = (activity as AppCompatActivity).supportActionBar
        activityTitle?.title = requireContext().getString(R.string.Case)

        // Tied to the view lifecycle and the RESUMED state, so the menu is shown only while
        // resumed and the provider is dropped with the view instead of piling up on each back
        // navigation.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setFabMenu()
        loadData(case)
    }

    /**
     * Adds one FAB button per allowed action, in this order: work order, appointment, task, work
     * log. Each button runs its action and then closes the FAB menu.
     */
    private fun setFabMenu(){
        val woPermission = LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)
        val taskViewPermission = LoginController.sharedInstance().hasPermissions(Permission.task_View)
        val taskCreatePermission = LoginController.sharedInstance().hasPermissions(Permission.task_Create)
        val appointmentViewPermission = LoginController.sharedInstance().hasPermissions(Permission.appointment_View)
        val appointmentCreatePermission = LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)


        // Hides the whole FAB only when the user lacks all five permissions. If any one is held,
        // the FAB stays visible.
        binding?.fab?.visibility = if(!taskViewPermission && !taskCreatePermission && !appointmentViewPermission && !appointmentCreatePermission && !woPermission) View.GONE else View.VISIBLE

        binding?.fab?.setClosedOnTouchOutside(true)
        // Clears the earlier buttons so that running this again after the view is recreated does
        // not add duplicates.
        binding?.fab?.removeAllMenuButtons()

        if (woPermission) {
            val woButton = FloatingActionButtonExtension(requireContext())
            woButton.addIcon(getString(R.string.New_work_order), R.drawable.agreement_icon)
            woButton.setOnClickListenerWithDebounce {
                createWorkOrder()
                binding?.fab?.close(false)
            }
            binding?.fab?.addMenuButton(woButton)
        }

        if (taskCreatePermission || appointmentCreatePermission) {
            if (appointmentCreatePermission) {
                val appButton = FloatingActionButtonExtension(requireContext())
                appButton.addIcon(getString(R.string.Schedule_appointment), R.drawable.schedule_icon)
                appButton.setOnClickListenerWithDebounce {
                    openTaskForm(TaskType.appointment)
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(appButton)
            }

            if (taskCreatePermission) {
                val taskButton = FloatingActionButtonExtension(requireContext())
                taskButton.addIcon(getString(R.string.Schedule_task), R.drawable.task_planning_icon)
                taskButton.setOnClickListenerWithDebounce {
                    openTaskForm(TaskType.task)
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(taskButton)
            }
        }

        // The work log button needs only a view permission for tasks or appointments, not a create
        // permission.
        if (taskViewPermission || appointmentViewPermission) {
            val workLogButton = FloatingActionButtonExtension(requireContext())
            workLogButton.addIcon(getString(R.string.New_work_log), R.drawable.realtime_icon)
            workLogButton.setOnClickListenerWithDebounce {
                openWorkLog()
                binding?.fab?.close(false)
            }
            binding?.fab?.addMenuButton(workLogButton)
        }
    }

    /**
     * Builds an unsaved task of the requested type linked to this case by GUID and subject, then
     * opens TaskForm with this fragment as its TasksFormInterface.
     */
    private fun openTaskForm(taskType: TaskType) {
        val newTask = Task("", TaskController.sharedInstance().defaultStatus)
        newTask.type = taskType
        newTask.relatedEntity = Entity.caseEntity
        newTask.relatedEntityGUID = case.GUID
        newTask.relatedEntityName = case.subject

        TaskForm(newTask, false, this, null).show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
    }

    /**
     * This fragment is passed both as the work-log listener and as the new-task listener. Saving
     * leads to shouldLoadData, and asking for a new task leads to shouldCreateTask.
     */
    private fun openWorkLog() {
        //We create a dummy task with current date and time to reference this newly created work log
        val newTask = Task()
        newTask.relatedEntity = Entity.caseEntity
        newTask.relatedEntityGUID = case.GUID
        newTask.relatedEntityName = case.subject
        newTask.closeDate = Date()
        newTask.status = TaskController.sharedInstance().doneStatus
        val entityCode = case.code
        val entityTitle = case.subject
        val workLog = TaskWorkLog()

        TaskWorkLogForm(newTask, entityTitle, entityCode, workLog, this, null, this).show(parentFragmentManager.beginTransaction(), TaskWorkLogForm.TAG)
    }

    /**
     * Rebuilt whenever the menu is invalidated. Each item's visibility is decided by the
     * permissions checked at that moment, and delete is tinted red in both icon and title.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.case_detail_menu, menu)


        menu.findItem(R.id.media).icon?.setTint(requireContext().getColor(R.color.fontColor))
        menu.findItem(R.id.media).isVisible = LoginController.sharedInstance().hasPermissions(
            Permission.case_Media_View)

        menu.findItem(R.id.tasks).icon?.setTint(requireContext().getColor(R.color.fontColor))
        // The title names whichever of tasks and appointments the user may view.
        menu.findItem(R.id.tasks).title = getTasksContextMenuTitle()
        menu.findItem(R.id.tasks).isVisible = LoginController.sharedInstance().hasPermissions(
            Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View)

        menu.findItem(R.id.edit).icon?.setTint(requireContext().getColor(R.color.fontColor))
        menu.findItem(R.id.edit).isVisible = LoginController.sharedInstance().hasPermissions(
            Permission.case_Edit)

        menu.findItem(R.id.delete).icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        menu.findItem(R.id.delete).setTitleColor(requireContext(), R.color.dynamicRed)
        menu.findItem(R.id.delete).isVisible = LoginController.sharedInstance().hasPermissions(
            Permission.case_Delete)
    }

    /**
     * Returns true for the four handled ids and false otherwise, so the activity can handle other
     * items.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem.itemId) {
            R.id.edit -> {
                // Fetches the case again by GUID and edits that copy. If no case is found, nothing
                // opens.
                CaseController.sharedInstance().findCase(case.GUID, true)?.let {
                    CaseForm(it, true, listener = this).show(parentFragmentManager.beginTransaction(), CaseForm.TAG)
                }
            }

            R.id.delete -> {

                CustomAlertDialog(requireContext()).apply {
                    setTitle(getString(R.string.Hey))
                    setMessage(getString(R.string.do_you_want_to_delete_this_case))
                    cancelButton(getString(R.string.Cancel)) {
                    }
                    negativeButton(getString(R.string.Delete)) {
                        // The case is removed locally before the sync starts. Whatever the sync
                        // result, the callback shows the toast, pops this screen and closes the
                        // loading dialog.
                        CaseController.sharedInstance().remove(case)
                        LoadingDialog(requireContext()).apply {
                            startLoadingDialog()
                            SyncOnDemandController.remove(SyncItem.cases) { success ->
                                if (success) {
                                    CustomToast.make(requireContext(), getString(R.string.case_deleted_successfully), Toast.LENGTH_LONG)
                                    parentFragmentManager.popBackStack()
                                    dismissDialog()
                                } else {
                                    CustomToast.make(requireContext(), getString(R.string.case_deleted_successfully), Toast.LENGTH_LONG)
                                    parentFragmentManager.popBackStack()
                                    dismissDialog()
                                }
                            }
                        }
                    }
                    show()
                }
            }

            R.id.media -> {
                val guid = case.GUID
                (activity as MainActivity).replaceFragment(MediaFrg(Entity.caseEntity, guid, case = case), true)
            }

            R.id.tasks -> {
                // Sets the shared task filter to open (not concluded) tasks and turns off the
                // assigned-to-me restriction before opening the list scoped to this case.
                // goToMoreTasks does the same with the concluded clause.
                TaskController.sharedInstance().searchClause.setMasterFilter(TaskFilter(getString(R.string.Full_Search), clauses = arrayListOf(TaskFilterClause.notConcludedClause())))
                TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
                (activity as MainActivity).replaceFragment(TaskListFrg(false, Entity.caseEntity, case.GUID, case.subject), true)
            }
            else -> return false
        }

        return true
    }

    /**
     * With both view permissions the title is "Tasks & Appointments", with only appointment view
     * it is "Appointments", and otherwise it is "Tasks".
     */
    private fun getTasksContextMenuTitle(): String {
        val title: String
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            title = getString(R.string.Tasks) + " & " + getString(R.string.Appointments)
        } else if ((LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
            title = getString(R.string.Appointments)
        } else {
            title = getString(R.string.Tasks)
        }
        return title
    }

    /**
     * Section order: main, customer, information, description if not empty, assigned owner if the
     * controller returns one, time tracking if enabled, address if enabled and present, contact,
     * reporter, assigned users, watchers, and status reason for closed cases. The tasks section is
     * inserted later by loadTaskSection.
     */
    fun loadData(c: Case){
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        // Runs on the main thread, so the section builders and the adapter swap happen on the UI
        // thread.
        MainScope().launch(Dispatchers.Main){
            // A fresh list on each load means sections from a previous load, including an old
            // tasks section, never remain.
            info = ArrayList()
            info.add(CaseController.sharedInstance().getMainSection(c))
            info.add(CaseController.sharedInstance().getCustomerSection(c))
            info.add(CaseController.sharedInstance().getInformationSection(c))
            if(c.desc.isNotEmpty())info.add(CaseController.sharedInstance().getDescriptionSection(c))
            CaseController.sharedInstance().getAssignedOwnerSection(c)?.let { info.add(it)}
            if(UserSettings.isTimeTrackingActive()) {
                info.add(CaseController.sharedInstance().getTimeTrackingSection(c))
            }
            // The address section needs the user setting plus a non-null, non-empty address.
            if(UserSettings.caseAddress() && c.address != null && c.address?.isEmpty() == false) {
                info.add(CaseController.sharedInstance().getAddressSection(c))
            }
            CaseController.sharedInstance().getContactSection(c)?.let { info.add(it)}
            // The reporter gets its own section only when it is not the same GUID as the contact,
            // so one person is not shown twice.
            if(c.contactGUID != c.reporterGUID) CaseController.sharedInstance().getReporterSection(c)?.let { info.add(it) }
            info.add(CaseController.sharedInstance().getAssignedUsersSection(c))
            info.add(CaseController.sharedInstance().getWatchersSection(c))
            if(c.closed)info.add(CaseController.sharedInstance().getStatusReasonSection(c))
            // This fragment is passed in each listener slot it implements, so section taps come
            // back to the overrides below.
            adapter = CustomDetailAdapter(requireContext(), info, this@CaseDetailFrg, null, null, this@CaseDetailFrg, this@CaseDetailFrg, this@CaseDetailFrg, this@CaseDetailFrg)
            binding?.list?.adapter = adapter
            // Task loading is queued as a separate coroutine, after the base adapter has been
            // installed.
            MainScope().launch(Dispatchers.Main) {
                loadTaskSection {
                    loadingDialog.dismissDialog()
                    // Scrolling happens only after the tasks section has been inserted, so the
                    // saved position is measured against the complete list.
                    listScrollPosition?.let { binding?.list?.smoothScrollToPosition(it) }
                }
            }
        }
    }

    /**
     * Stops with an alert when the project has exactly one status and the case is not in the
     * solved status. Otherwise it lists the statuses returned for the project and the current
     * status code, plus a resolve entry for open cases.
     */
    private fun showPopupMenu(view: View) {

        if(CaseController.sharedInstance().getCaseStatuses(case.projectCode, true).size == 1 && case.status?.code != CaseStatusDefaultCode.solved.value) {
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.There_are_no_more_statuses_to_change_to))
            return
        }
        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        val statusList = CaseController.sharedInstance().getCaseStatuses(case.projectCode, false, case.status?.code ?: "")
        // The label is the localized string whose resource name matches the status description, or
        // the raw description when no such resource exists.
        val resolutionListItem = statusList.map { status ->
            CustomAlertDialogItem(
                status.code,
                Icons.changeStatus.drawable,
                GeneralUtils.colourMatch(status.colour),
                resources.stringFromResourcesByName(status.description) ?: status.description,
                R.color.fontColor
            )
        }.toMutableList()

        // When the status list is empty, no popup is shown at all, not even the resolve entry.
        if (resolutionListItem.isNotEmpty()) {
            if (!case.closed) {
                resolutionListItem.add(
                    CustomAlertDialogItem(
                        "solve",
                        Icons.testCompleted.drawable,
                        R.color.dynamicGreen,
                        getString(R.string.Resolve),
                        R.color.fontColor
                    )
                )
            }
            // Each menu item's id is its list index, so the index maps straight back to
            // statusList. For an open case with 3 statuses, indices 0 to 2 are statuses and index
            // 3 is resolve.
            resolutionListItem.forEachIndexed { index, item ->
                popup.menu.add(0, index, 0, item.title)
                val menuItem = popup.menu.findItem(index)
                menuItem.icon = getDrawable(item.icon)
                menuItem.icon?.setTint(requireContext().getColor(item.iconColor))
                menuItem.setOnMenuItemClickListener { action ->

                    // The last entry is the "solve" item added above for open cases
                    if (!case.closed && index == resolutionListItem.size - 1) {
                        closeCase()
                    } else {
                        // For a closed case no resolve entry exists, so every index maps to
                        // statusList.
                        changeStatus(statusList[index])
                    }
                    true
                }
            }
            popup.show()
        }
    }

    /**
     * Checks that type, topic and maintenance contract are filled where the project offers them
     * before opening the close form. If any are missing, it lists them and offers to open
     * CaseForm.
     */
    private fun closeCase() {
        val project = CaseController.sharedInstance().findProject(case.projectCode)
        val krMaintenanceContracts = CaseController.sharedInstance().getMaintenanceContracts(case.accountGUID)
        val topics = CaseController.sharedInstance().getCaseTopics(case.projectCode)
        val types = CaseController.sharedInstance().getCaseTypes(case.projectCode)


        // Each flag is true only when the project offers options for that field and the case has
        // none chosen (the topic only when the project requires one). When there are no options,
        // the field never blocks resolving.
        val incompleteMaintenanceContract = (krMaintenanceContracts.isNotEmpty()) && (krMaintenanceContracts.isEmpty() || case.krMaintenanceContractCode == null)
        val incompleteType = types.isNotEmpty() && (types.isEmpty() || case.type == null)
        // The comparison with 1 means a null project never requires a topic.
        val incompleteTopic = project?.isTopicRequired == 1 && topics.isNotEmpty() && (topics.isEmpty() || case.topic == null)

        if (incompleteMaintenanceContract || incompleteType || incompleteTopic) {

            // Example: with the type and the maintenance contract both missing, the message ends
            // with the lines "- Type" and "- Maintenance contract".
            var message =
                getString(R.string.This_fields_are_required_to_resolve_the_case) + ": \n"
            if (case.type == null && types.isNotEmpty()) message += "- " + getString(R.string.Type) + "\n"
            if (project?.isTopicRequired == 1 && case.topic == null && topics.isNotEmpty()) message += "- ${getString(R.string.Topic)}\n"
            if (case.krMaintenanceContractCode == null && krMaintenanceContracts.isNotEmpty()) message += "- " + getString(
                    R.string.Maintenance_contract
            )


            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Oops))
                setMessage(message)
                cancelButton(getString(R.string.Cancel)) {

                }
                positiveButton(getString(R.string.Fill)) {
                    // Edits the case in place. CaseForm reports back through shouldReload, which
                    // rebuilds the sections.
                    CaseForm(case, true, listener = this@CaseDetailFrg).show(parentFragmentManager.beginTransaction(), CaseForm.TAG)
                }
                show()
            }
        }else {

            // The close form reports back through updateCase, which reloads the details.
            CaseCloseStatusForm(case, this).show(parentFragmentManager.beginTransaction(), CaseCloseStatusForm.TAG)
        }
    }

    /**
     * Reopens the case under the chosen status by clearing closed, resolution and resolution text,
     * saves it locally and pushes it. The details are reloaded whatever the push result.
     */
    private fun changeStatus(status: Aux) {
        case.status = status
        case.closed = false
        case.resolution = null
        case.resolutionDescription = ""
        CaseController.sharedInstance().update(case)
        SyncOnDemandController.push(case.GUID, SyncItem.cases) { success, noFoundError ->
           loadData(case)
        }
    }

    /**
     * A work order needs the case's account. When drafts exist for that account, the user chooses
     * between a draft and a new work order.
     */
    private fun createWorkOrder(){
        if(case.account == null){
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.You_cannot_create_workorder_no_account_found))
            return
        }

        if(WorkOrderController.sharedInstance().hasDrafts(case.account!!.GUID)){
            createWorkOrderOrGoToDrafts(case.account!!)
        }else{
            createNewWorkOrderAndTask(case.account!!)
        }
    }

    /**
     * Offers three choices: cancel, pick a draft in ManageDraftsFrg, or create a new work order as
     * if no drafts existed.
     */
    private fun createWorkOrderOrGoToDrafts(account: Account){
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.Theres_some_existing_drafts))
            cancelButton(getString(R.string.Cancel)) {

            }
            positiveButton(getString(R.string.Select_an_existing_one), R.color.colorPrimary) {
                ManageDraftsFrg(ManageDraftsType.workorder, account).show(parentFragmentManager.beginTransaction(),
                    ManageDraftsFrg.TAG)
            }
            negativeButton(getString(R.string.Create_new_one), R.color.colorPrimary) {
                createNewWorkOrderAndTask(account)
            }
            show()
        }
    }

    /**
     * Creates and saves a finished appointment dated now, linked to the case, so the new work
     * order has a task to refer to. It then opens the work order screen.
     */
    private fun createNewWorkOrderAndTask(account: Account){
        //We create a dummy task with current date and time to reference this newly created work order
        val newTask = Task()
        newTask.type = TaskType.appointment
        newTask.relatedEntity = Entity.caseEntity
        newTask.relatedEntityGUID = case.GUID
        newTask.relatedEntityName = case.subject
        newTask.startAt = Date()
        newTask.billable = case.billable
        newTask.closeDate = Date()
        newTask.status = TaskController.sharedInstance().doneStatus

        // The GUID returned by create is needed to build the relation rows below, so the task must
        // be saved first.
        val taskGUID = TaskController.sharedInstance().create(newTask)

        // Adds relations to the account, the contact, and the reporter only when it differs from
        // the contact. With contact and reporter the same, one contact relation is added.
        if(case.accountGUID.isNotEmpty()) newTask.relatedTo.add(TaskRelation(taskGUID, Entity.account, case.accountGUID))
        if(case.contactGUID.isNotEmpty()) newTask.relatedTo.add(TaskRelation(taskGUID, Entity.contact, case.contactGUID))
        if(case.reporterGUID.isNotEmpty() && case.contactGUID != case.reporterGUID) newTask.relatedTo.add(TaskRelation(taskGUID, Entity.contact, case.reporterGUID))
        TaskRepository.addRelations(newTask.relatedTo)

        // Starts the work order for the account with this task attached, before switching to
        // WorkOrderFrg.
        WorkOrderController.sharedInstance().newBulletin(account, "", newTask)

        (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
    }

    private fun phoneCall(phones: ArrayList<String>) {
        GeneralUtils.callPhone(requireContext(), phones)
    }

    private fun sendEmail(emails: ArrayList<String>) {
        GeneralUtils.sendEmail(requireContext(), emails, true)
    }

    /**
     * Unlocks the drawer that onResume locked and invalidates the menu so the activity rebuilds it
     * without this screen's items.
     */
    override fun onStop() {
        super.onStop()

        (activity as MainActivity).unlockDrawer()
        (activity as MainActivity).invalidateOptionsMenu()
    }

    /**
     * Drops the binding so the destroyed view is not held while the fragment sits on the back
     * stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Called by CaseForm after an edit, with the case to render.
     */
    override fun shouldReload(case: Case) {
        loadData(case)
    }

    /**
     * Opens the status popup anchored to the tapped view. A null view is ignored.
     */
    override fun statusButtonClicked(view: View?) {
        view?.let { showPopupMenu(it) }
    }

    /**
     * Tapping a user opens an email to that user's address.
     */
    override fun usersOnItemClick(user: Rep) {
        sendEmail(arrayListOf(user.email))
    }

    /**
     * Opens the full list of users related to this case.
     */
    override fun goToMoreUsers() {
        (activity as MainActivity).replaceFragment(CaseDetailRelationsFrg(case), true)
    }

    override fun contactsOnItemClick(contact: Contact) {
        (activity as MainActivity).replaceFragment(ContactDetailFrg(contact), true)
    }

    /**
     * The host is reached through context here and through activity elsewhere.
     */
    override fun tasksOnItemClick(task: Task) {
        (context as MainActivity).replaceFragment(TaskDetailFrg(task), true)
    }

    /**
     * Shows the concluded tasks of this case, with the same scoping as the tasks menu item.
     */
    override fun goToMoreTasks() {
        TaskController.sharedInstance().searchClause.setMasterFilter(TaskFilter(getString(R.string.Full_Search), clauses = arrayListOf(TaskFilterClause.concludedClause())))
        TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
        (activity as MainActivity).replaceFragment(TaskListFrg(false, Entity.caseEntity, case.GUID, case.subject), true)
    }

    /**
     * Dispatches first on the tag. Address opens a map, or an alert when the case has no address.
     * account_original opens the account found by GUID, or falls back to the case's own account.
     * Any other pastille calls, emails, or opens its account when it has one.
     */
    override fun pastillaOnItemClick(pastilla: Pastilla) {
        if (pastilla.tag == "address") {
            CaseController.sharedInstance().findAddress(case.GUID)?.let {
                (activity as MainActivity).replaceFragment(GenericMapFrg(it), true)
            }?: let {
                GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.No_address))
            }
        }else if (pastilla.tag == "account_original") {
            AccountController.find(case.accountGUID)?.let {
                (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true)
            } ?: case.account?.let {
                (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true)
            }
        }else{
            if (pastilla.action == PastillaAction.call) {
                phoneCall(arrayListOf(pastilla.message))
            } else if (pastilla.action == PastillaAction.email) {
                sendEmail(arrayListOf(pastilla.message))
            } else {
                if (pastilla.accountGUID.isNotEmpty())
                    (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(pastilla.accountGUID), true)
            }
        }
    }

    /**
     * Only the description section has a "more" view. Other section types do nothing.
     */
    override fun goToMoreGenericPastilla(sectionPastilla: SectionPastilla) {
        when(sectionPastilla.type){
            SectionPastillaType.description -> {
                FullDescriptionFrg(getString(R.string.Description), case.desc).show(parentFragmentManager.beginTransaction(), FullDescriptionFrg.TAG)
            }
            else ->{

            }
        }
    }

    /**
     * Called by CaseCloseStatusForm after a status change, with the case to render.
     */
    override fun updateCase(case: Case) {
        loadData(case)
    }

    /**
     * After a task or work log is saved, only the tasks section is refreshed, not the whole list.
     */
    override fun shouldLoadData(task: Task) {
        CustomToast.make(requireContext(), getString(R.string.Activity_registered_correctly))
        loadTaskSection {}
    }

    override fun didUpdateItem() {

    }

    /**
     * The work log form asks for a new task of the given type, which opens TaskForm.
     */
    override fun shouldCreateTask(taskType: TaskType) {
        openTaskForm(taskType)
    }

    /**
     * Every path calls the callback exactly once, so the loading dialog in loadData is always
     * closed. Permissions are checked before the fetch and again inside the fetch callback. The
     * adapter is notified only when the fetched section has tasks.
     */
    fun loadTaskSection(callback: () -> Unit) {
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            SyncOnDemandController.getTasks(Entity.caseEntity, case.GUID) { isSuccess ->
                if (isSuccess && (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
                    (TaskController.sharedInstance().getSection(Entity.caseEntity, case.GUID)).let { section ->
                        if (section.tasks.isNotEmpty()) {
                            // Insert the tasks section at its fixed position, or replace it if already there
                            if (info[completeTasksSectionIndex].type != SectionPastillaType.tasks) {
                                // An insert shifts the later sections down by one: with 10
                                // sections, the list grows to 11 with tasks at index 4. A replace
                                // keeps the count unchanged.
                                info.add(completeTasksSectionIndex, section)
                            } else {
                                info[completeTasksSectionIndex] = section
                            }
                            // Tells the adapter that the shared list changed so it redraws with
                            // the new section.
                            adapter.notifyDataSetChanged()
                            callback()
                        } else {
                            callback()
                        }
                    }
                } else {
                    callback()
                }
            }
        } else {
            callback()
        }
    }
}
