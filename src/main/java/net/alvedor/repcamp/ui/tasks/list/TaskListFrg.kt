/*
 * Shows a list of tasks and appointments as a fragment, read through a cursor from
 * TaskController's search and narrowed by the shared searchClause (master filter, assigned-to-me,
 * include-completed, order, search text) plus a local type filter. Menu, popup, filter-sheet and
 * date-picker actions change that shared state and then call loadData. Most menu actions also call
 * invalidateOptionsMenu, so onCreateMenu rebuilds icons, titles and highlights from the same
 * state. loadData swaps in a new TaskAdapter, closes the previous cursor and restores the scroll
 * position kept in AppDelegate.taskListState, which is saved before leaving for detail, edit, a
 * popup or the picker. LoginController permissions decide the title, the FAB buttons, the type
 * submenu and the popup items, and EventBus reloads arrive only between onStart and onStop.
 */
package net.alvedor.repcamp.ui.tasks.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dayOfTheMonth
import net.alvedor.repcamp.AlvedorKit.hour
import net.alvedor.repcamp.AlvedorKit.minute
import net.alvedor.repcamp.AlvedorKit.month
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.AlvedorKit.year
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.databinding.TaskListFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskFilterType
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskTypeForFilter
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.calendarCircleIndicator.CircleIndicatorDecorator
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.filter.TaskFilterFrg
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.tasks.list.adapter.TaskAdapter
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * When isRootViewController is false, the list belongs to one entity: the drawer is locked, the
 * menu button becomes a back button, and new tasks are pre-linked to entity, entityGUID and
 * entityName. entity and entityGUID are also passed to every searchCursor call. A non-null
 * taskGUID opens that task's detail once, when the view is created.
 */
class TaskListFrg(
    var isRootViewController: Boolean = true,
    var entity: Entity? = null,
    var entityGUID: String? = null,
    var entityName: String? = null,
    var taskGUID: String? = null,
    var delegate: TasksListVCDelegate? = null
) : Fragment(), MenuProvider, SearchView.OnQueryTextListener,
    TaskFilterFrg.TasksSideFilterVCDelegate, TaskForm.TasksFormInterface, TaskForm.TaskFormObjectInterface,
    OnItemClickEvents {
    /**
     * Set in onCreateView and cleared in onDestroyView, because the fragment instance can outlive
     * its view.
     */
    private var _binding: TaskListFragmentBinding? = null

    /**
     * Nullable on purpose, so callbacks that arrive after the view is destroyed turn into no-ops
     * through the ?. chains.
     */
    internal val binding get() = _binding
    /**
     * Local type choice. It drives the title, the highlight in the type submenu, the cursor type
     * and the calendar dots, always mapped through getDatabaseTypeFromFilterType first.
     */
    internal var taskTypeFilter = TaskTypeForFilter.all

    private var searchView: SearchView? = null
    /**
     * Master filter that was in effect before the first calendar range was applied; restored when
     * the picker's Clear Filters button is pressed.
     */
    private var previousMasterFilter: TaskFilter? = null
    /**
     * Last picked range in the picker's millisecond values. Both non-null means a calendar range
     * is active, and the picker opens with it preselected.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null
    /**
     * Replaced on every loadData; the item click handlers read rows from its current cursor.
     */
    lateinit var adapter: TaskAdapter

    interface TasksListVCDelegate {
        fun reload()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so ShouldReloadViewEvent reloads the list only while
        // the fragment is started; EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Nested lists lock the drawer; onStop unlocks it again.
        if (!isRootViewController) {
            (activity as MainActivity).lockDrawer()
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistered before the drawer is unlocked, so no reload event is handled after stop.
        EventBus.getDefault().unregister(this)
        if (!isRootViewController) {
            (activity as MainActivity).unlockDrawer()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned view itself.
        _binding = TaskListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens the requested task's detail on top of this list. If the task is not found, nothing
        // opens.
        if (taskGUID != null) {
            val task = TaskController.sharedInstance().find(taskGUID!!)
            if (task != null) {
                (requireActivity() as MainActivity).replaceFragment(
                    fragment = TaskDetailFrg(task),
                    addToBackStack = true,
                    animated = false
                )
            }
            // Cleared after one use, so a recreated view does not open the detail again.
            taskGUID = null
        }

        setTitle()
        setFabMenu()

        // Label showing the title of the master filter currently held by the shared search clause.
        binding?.currentFilter?.text = TaskController.sharedInstance().searchClause.masterFilter.title

        binding?.list?.setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }

            // Any change of scroll state closes the FAB menu with animation.
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                binding?.fab?.close(true)
            }
        })

        // The menu provider is bound to the view lifecycle, so its items appear only while RESUMED
        // and are removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }

    /**
     * Both view permissions let the type filter choose the title, for example all gives "Tasks &
     * Appointments". With only appointment_View the title is Appointments; in every other case it
     * is Tasks.
     */
    private fun setTitle() {
        (activity as AppCompatActivity).supportActionBar?.let { actionBar ->
            actionBar.title = if (LoginController.sharedInstance().hasPermissions(Permission.task_View) &&
                LoginController.sharedInstance().hasPermissions(Permission.appointment_View))
                // Exhaustive over the three TaskTypeForFilter values, so the if branch always
                // yields a title.
                when (taskTypeFilter) {
                    TaskTypeForFilter.all -> {
                        "${requireContext().getString(R.string.Tasks)} & ${requireContext().getString(R.string.Appointments)}"
                    }
                    TaskTypeForFilter.task -> {
                        requireContext().getString(R.string.Tasks)
                    }
                    TaskTypeForFilter.appointment -> {
                        requireContext().getString(R.string.Appointments)
                    }
                }
            else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View))
                requireContext().getString(R.string.Appointments)
            else
                requireContext().getString(R.string.Tasks)
        }
    }

    private fun setFabMenu() {
        // The FAB is hidden only when the user has neither create permission.
        binding?.fab?.visibility =
            if (!LoginController.sharedInstance().hasPermissions(Permission.task_Create) &&
                !LoginController.sharedInstance().hasPermissions(Permission.appointment_Create))
                View.GONE
            else
                View.VISIBLE

        binding?.fab?.setClosedOnTouchOutside(true)

        // Cleared first so repeated calls do not stack duplicate buttons.
        binding?.fab?.removeAllMenuButtons()
        if (LoginController.sharedInstance().hasPermissions(Permission.task_Create)) {
            val taskButton = FloatingActionButtonExtension(requireContext())
            taskButton.addIcon(
                title = getString(R.string.Schedule_task),
                drawable = R.drawable.task_planning_icon
            )
            // Builds a blank Task with the default status, typed as a task. In a nested list the
            // task is linked to this entity and the form's related-to rows are disabled. Passing
            // this as listener and afterAddListener routes the form's results to didUpdateItem and
            // taskDetailAfterAdd.
            taskButton.setOnClickListenerWithDebounce {
                TaskController.sharedInstance().defaultStatus.let { defaultStatus ->
                    val task = Task("", defaultStatus)
                    task.type = TaskType.task
                    var isEntityTask = false
                    if (!isRootViewController) {
                        isEntityTask = true
                        task.relatedEntity = entity
                        task.relatedEntityGUID = entityGUID
                        task.relatedEntityName = entityName
                    }
                    TaskForm(
                        task = task,
                        shouldDisableRelatedToRows = isEntityTask,
                        listener = this@TaskListFrg,
                        afterAddListener = this@TaskListFrg
                    ).show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
                    // Closed without animation because the form dialog is already opening over it.
                    binding?.fab?.close(false)
                }
            }
            binding?.fab?.addMenuButton(taskButton)
        }
        if (LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)) {
            val appointmentButton = FloatingActionButtonExtension(requireContext())
            appointmentButton.addIcon(
                title = getString(R.string.Schedule_appointment),
                drawable = R.drawable.schedule_icon
            )
            // Same flow as the task button, except the new item is typed as an appointment.
            appointmentButton.setOnClickListenerWithDebounce {
                TaskController.sharedInstance().defaultStatus.let { defaultStatus ->
                    val task = Task("", defaultStatus)
                    task.type = TaskType.appointment
                    var isEntityTask = false
                    if (!isRootViewController) {
                        isEntityTask = true
                        task.relatedEntity = entity
                        task.relatedEntityGUID = entityGUID
                        task.relatedEntityName = entityName
                    }
                    TaskForm(
                        task = task,
                        shouldDisableRelatedToRows = isEntityTask,
                        listener = this@TaskListFrg,
                        afterAddListener = this@TaskListFrg
                    ).show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
                    binding?.fab?.close(false)
                }
            }
            binding?.fab?.addMenuButton(appointmentButton)
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu and reads searchClause each time, so the icons,
     * titles and enabled states always match the current shared state.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(!isRootViewController)

        menuInflater.inflate(R.menu.task_list_menu, menu)

        // Keeps the SearchView so query changes reach onQueryTextChange and onQueryTextSubmit.
        menu.findItem(R.id.search_view).let { searchMenuItem ->
            searchView = searchMenuItem.actionView as SearchView
            searchView?.setOnQueryTextListener(this@TaskListFrg)

            // Expanding runs the activity's toolbar animation. Returning true from both callbacks
            // lets the action view expand and collapse normally.
            searchMenuItem.setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                    return true
                }
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
        }

        // The icon and title follow the current flag: when assignedToMeOnly is true the team icon
        // and the Assigned_to_team string are shown, otherwise the user icon and Assigned_to_me.
        menu.findItem(R.id.assigned_to_me).let { menuItem ->
            menuItem.icon = getDrawable(
                if (TaskController.sharedInstance().searchClause.assignedToMeOnly)
                    Icons.team.drawable
                else
                    Icons.user.drawable
            )
            menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
            menuItem.title = if (TaskController.sharedInstance().searchClause.assignedToMeOnly)
                getString(R.string.Assigned_to_team)
            else
                getString(R.string.Assigned_to_me)

            // Disabled when the active master filter says the assigned-to-me flag does not apply.
            menuItem.setEnabled(!TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe)
        }

        // Same pattern for the include-completed flag: when it is true the item offers
        // exclude_completed with the notFinished icon.
        menu.findItem(R.id.include_completed).let { menuItem ->
            menuItem.icon = getDrawable(
                if (TaskController.sharedInstance().searchClause.includeCompleted)
                    Icons.notFinished.drawable
                else
                    Icons.finish.drawable
            )
            menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
            menuItem.title = if (TaskController.sharedInstance().searchClause.includeCompleted)
                getString(R.string.exclude_completed)
            else
                getString(R.string.include_completed)
            // Disabled when the master filter ignores the show-completed flag.
            menuItem.setEnabled(!TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreShowCompleted)
        }

        // The type submenu is offered only when both view permissions exist; otherwise
        // getDatabaseTypeFromFilterType ignores the type filter anyway.
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) &&
            LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            // The submenu uses the literal id 999, which the next call looks up again to set the
            // eye icon.
            val filterBy = menu.addSubMenu(0, 999, 0, getString(R.string.Filter_by))
            menu.findItem(999)
                .also {
                    it.icon = getDrawable(Icons.eye.drawable)
                    it.icon?.setTint(requireContext().getColor(R.color.fontColor))
                }
            // Items are ordered 1 to 3, and the one matching taskTypeFilter is tinted
            // colorPrimary.
            filterBy.add(0, R.id.task_list_filter_by_all, 1,
                getString(R.string.Tasks) + " & " + getString(R.string.Appointments))
                .setTitleColor(requireContext(), if (taskTypeFilter == TaskTypeForFilter.all) R.color.colorPrimary else R.color.fontColor)
            filterBy.add(0, R.id.task_list_filter_by_tasks, 2,
                getString(R.string.Tasks))
                .setTitleColor(requireContext(), if (taskTypeFilter == TaskTypeForFilter.task) R.color.colorPrimary else R.color.fontColor)
            filterBy.add(0, R.id.task_list_filter_by_appointments, 3,
                getString(R.string.Appointments))
                .setTitleColor(requireContext(), if (taskTypeFilter == TaskTypeForFilter.appointment) R.color.colorPrimary else R.color.fontColor)
        }

        // The sort submenu is always added. The entry whose order constant equals the clause's
        // current orderBy.order is tinted colorPrimary; the rest use fontColor.
        val sortBy = menu.addSubMenu(0, R.id.task_list_sort, 0, getString(R.string.Sort_by))
        val sortColor = R.color.fontColor
        menu.findItem(R.id.task_list_sort).also {
            it.icon = getDrawable(Icons.sort.drawable)
            it.icon?.setTint(requireContext().getColor(sortColor))
        }
        sortBy.add(0, R.id.task_list_sort_due_date, 1, getString(R.string.Due_Date))
            .setTitleColor(
                requireContext(),
                if  (TaskController.sharedInstance().searchClause.orderBy.order == TaskFilterClause.orderByDueDate)
                    R.color.colorPrimary
                else
                    sortColor
            )
        sortBy.add(0, R.id.task_list_sort_created, 2, getString(R.string.Creation_Date))
            .setTitleColor(
                requireContext(),
                if  (TaskController.sharedInstance().searchClause.orderBy.order == TaskFilterClause.orderByCreationDate)
                    R.color.colorPrimary
                else
                    sortColor
            )
        sortBy.add(0, R.id.task_list_sort_priority, 3, getString(R.string.Priority))
            .setTitleColor(
                requireContext(),
                if  (TaskController.sharedInstance().searchClause.orderBy.order == TaskFilterClause.orderByPriority)
                    R.color.colorPrimary
                else
                    sortColor
            )
    }

    /**
     * Unknown ids return false so other menu providers or the activity can handle them; every
     * handled id falls through to return true.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.assigned_to_me -> {
                // Toggles the shared flag, reloads, then rebuilds the menu so the item's icon and
                // title flip.
                TaskController.sharedInstance().searchClause.toggleAssignedToMeOnly()
                loadData()
                requireActivity().invalidateOptionsMenu()
            }
            R.id.include_completed -> {
                TaskController.sharedInstance().searchClause.toggleIncludeCompleted()
                loadData()
                requireActivity().invalidateOptionsMenu()
            }
            R.id.quick_filters -> {
                // Opens the quick filter sheet with this fragment as its delegate; a choice comes
                // back through didSelectTaskFilter.
                TaskFilterFrg(this).show(parentFragmentManager.beginTransaction(), TaskFilterFrg.TAG)
            }
            R.id.calendar_filter -> {
                // Saves the scroll position so the reload after the picker returns to the same
                // spot.
                AppDelegate.taskListState = binding?.list?.onSaveInstanceState()
                // Captured only when no calendar range is active, so picking a second range still
                // keeps the filter from before the first one.
                if (fromDate == null && toDate == null)
                    previousMasterFilter = TaskController.sharedInstance().searchClause.masterFilter

                val datePicker = MaterialDatePicker.Builder.dateRangePicker()
                    .also { builder ->
                        val tasksDatesForCalendar = TaskController.sharedInstance().getTasksDatesForCalendar(getDatabaseTypeFromFilterType(taskTypeFilter))
                        builder.setDayViewDecorator(CircleIndicatorDecorator(tasksDatesForCalendar))

                        if (fromDate != null && toDate != null)
                            builder.setSelection(Pair(fromDate!!.time, toDate!!.time))

                        builder.setNegativeButtonText(getString(R.string.Clear_Filters))
                        builder.setPositiveButtonText(getString(R.string.Search))
                    }
                    .build()

                // The listeners are added after show; they fire only on later button clicks, so
                // the order does not matter.
                datePicker.show(childFragmentManager, "DatePicker")

                datePicker.addOnPositiveButtonClickListener { selection ->
                    fromDate = Date(selection.first)
                    toDate = Date(selection.second)

                    // Whole days from the start of the first to the end of the last selected day, as UTC
                    val fromDateFormatted = fromDate?.let { Date(it.time - TimeZone.getDefault().getOffset(it.time)) }?.let {
                        GeneralUtils.getDateAsUTC(
                            it.dateAtStartOfDay().year(),
                            it.dateAtStartOfDay().month(),
                            it.dateAtStartOfDay().dayOfTheMonth(),
                            it.dateAtStartOfDay().hour(),
                            it.dateAtStartOfDay().minute()
                        ).stringToDate(DateFormat.datePickerFormat.format)
                    }
                    val toDateFormatted = toDate?.let { Date(it.time - TimeZone.getDefault().getOffset(it.time)) }?.let {
                        GeneralUtils.getDateAsUTC(
                            it.dateAtEndOfDay().year(),
                            it.dateAtEndOfDay().month(),
                            it.dateAtEndOfDay().dayOfTheMonth(),
                            it.dateAtEndOfDay().hour(),
                            it.dateAtEndOfDay().minute()
                        ).stringToDate(DateFormat.datePickerFormat.format)
                    }

                    // The calendar filter is applied only when both ends parsed to non-null dates;
                    // otherwise the list and label stay as they were.
                    if (fromDateFormatted != null && toDateFormatted != null) {
                        TaskController.sharedInstance().searchClause.setMasterFilterCalendar(fromDateFormatted, toDateFormatted)
                        binding?.currentFilter?.text = TaskController.sharedInstance().searchClause.masterFilter.title
                        loadData()
                    }
                }
                // Clear Filters forgets the range and restores the saved pre-calendar filter, or a
                // Full Search filter when none was saved.
                datePicker.addOnNegativeButtonClickListener {
                    fromDate = null
                    toDate = null

                    if (previousMasterFilter != null) {
                        TaskController.sharedInstance().searchClause.setMasterFilter(previousMasterFilter!!)
                        // Reset so the next calendar session captures the master filter that is
                        // current then.
                        previousMasterFilter = null
                    } else
                        TaskController.sharedInstance().searchClause.setMasterFilter(
                            TaskFilter(
                                title = AppDelegate.res.getString(R.string.Full_Search),
                                icon = Icons.search.drawable
                            )
                        )

                    // The label is refreshed from the shared clause, whichever branch set it.
                    binding?.currentFilter?.text = TaskController.sharedInstance().searchClause.masterFilter.title
                    loadData()
                }
            }
            R.id.task_list_filter_by_all -> {
                // setTitle runs before the reload, and the menu is rebuilt afterwards so the
                // submenu highlight moves to the new type.
                taskTypeFilter = TaskTypeForFilter.all
                setTitle()
                loadData()
                requireActivity().invalidateOptionsMenu()
            }
            R.id.task_list_filter_by_tasks -> {
                taskTypeFilter = TaskTypeForFilter.task
                setTitle()
                loadData()
                requireActivity().invalidateOptionsMenu()
            }
            R.id.task_list_filter_by_appointments -> {
                taskTypeFilter = TaskTypeForFilter.appointment
                setTitle()
                loadData()
                requireActivity().invalidateOptionsMenu()
            }
            R.id.task_list_sort_due_date -> {
                // Sorting goes through applyOrderBy, which stores the order in the shared clause,
                // reloads and refreshes the highlight.
                applyOrderBy(TaskFilter(
                    title = getString(R.string.Due_Date),
                    type = TaskFilterType.orderBy,
                    order = TaskFilterClause.orderByDueDate
                ))
            }
            R.id.task_list_sort_priority -> {
                applyOrderBy(TaskFilter(
                    title = getString(R.string.Priority),
                    type = TaskFilterType.orderBy,
                    order = TaskFilterClause.orderByPriority
                ))
            }
            R.id.task_list_sort_created -> {
                applyOrderBy(TaskFilter(
                    title = "${getString(R.string.Creation_Date)} (${getString(R.string.New_on_top)})",
                    type = TaskFilterType.orderBy,
                    order = TaskFilterClause.orderByCreationDate
                ))
            }
            else -> return false
        }

        return true
    }

    /**
     * A null result means no type restriction. The requested type counts only when both view
     * permissions exist. Example: with only appointment_View, any input gives appointment; with
     * neither permission the result is task.
     */
    internal fun getDatabaseTypeFromFilterType(type: TaskTypeForFilter): TaskType? {
        return if (LoginController.sharedInstance().hasPermissions(Permission.task_View) &&
            LoginController.sharedInstance().hasPermissions(Permission.appointment_View))
            when (type) {
                TaskTypeForFilter.all -> null
                TaskTypeForFilter.task -> TaskType.task
                TaskTypeForFilter.appointment -> TaskType.appointment
            }
        else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View))
            TaskType.appointment
        else
            TaskType.task
    }

    /**
     * Edit and delete rights are checked per item: tasks use the task permissions, and every other
     * type uses the appointment ones.
     */
    private fun showPopupMenu(anchorView: View, task: Task) {
        val hasEdit = if (task.type == TaskType.task) LoginController.sharedInstance().hasPermissions(Permission.task_Edit) else LoginController.sharedInstance().hasPermissions(Permission.appointment_Edit)
        val hasDelete = if (task.type == TaskType.task) LoginController.sharedInstance().hasPermissions(Permission.task_Delete) else LoginController.sharedInstance().hasPermissions(Permission.appointment_Delete)

        CustomPopUp(
            context = requireContext(),
            view = anchorView,
            style = R.style.PopupMenuWithoutMarginStyle
        ).also { pm ->
            pm.menuInflater.inflate(R.menu.task_list_popup_menu, pm.menu)
            // Pin and privacy items are shown only with edit rights; their title and icon name the
            // action that a tap would perform.
            pm.menu.findItem(R.id.pin).also { menuItem ->
                menuItem.setVisible(hasEdit)
                menuItem.title = getString(if (task.isPinned()) R.string.Unpin else R.string.Pin)
                menuItem.setIcon(ContextCompat.getDrawable(requireContext(), if (task.isPinned()) Icons.pin.drawable else Icons.pinFilled.drawable))
                menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
            }
            pm.menu.findItem(R.id.privacy).also { menuItem ->
                menuItem.setVisible(hasEdit)
                menuItem.title = getString(if (task.isPrivate()) R.string.Make_public else R.string.Make_private)
                menuItem.setIcon(ContextCompat.getDrawable(requireContext(), if (task.isPrivate()) Icons.openLock.drawable else Icons.privateView.drawable))
                menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
            }
            pm.menu.findItem(R.id.edit).also { menuItem ->
                menuItem.setVisible(hasEdit)
                menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
            }
            // The delete item and its icon are tinted dynamicRed and shown only with delete
            // rights.
            pm.menu.findItem(R.id.delete).also { menuItem ->
                menuItem.setVisible(hasDelete)
                menuItem.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
                menuItem.setTitleColor(requireContext(), R.color.dynamicRed)
            }

            // The listener returns false for every item, so the click is not reported as consumed.
            pm.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.pin -> {
                        // The flags are stored as 0/1 integers; anything other than 1 becomes 1.
                        task.pinned = if (task.pinned == 1) 0 else 1
                        updateTask(task)
                    }
                    R.id.privacy -> {
                        task.`private` = if (task.`private` == 1) 0 else 1
                        updateTask(task)
                    }
                    R.id.edit -> {
                        // Saves scroll state before editing. No after-add listener is passed, so
                        // taskDetailAfterAdd is not wired for edits.
                        AppDelegate.taskListState = binding?.list?.onSaveInstanceState()
                        TaskForm(
                            task = task,
                            shouldDisableRelatedToRows = false,
                            listener = this@TaskListFrg,
                            afterAddListener = null
                        ).show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
                    }
                    R.id.delete -> removeTask(task)
                }
                false
            }

            pm.show()
        }
    }

    /**
     * TaskController.update returns the object GUID, which is pushed as a single-object sync. The
     * list reloads in the push callback, after the sync call completes.
     */
    private fun updateTask(task: Task) {
        SyncOnDemandController.push(
            singleObjectGUID = TaskController.sharedInstance().update(task),
            syncItem = SyncItem.tasks
        ) { _, _ ->
            loadData()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. The destructive action is on the negative
     * button labelled Remove.
     */
    private fun removeTask(task: Task) {
        CustomAlertDialog(requireContext()).also { dialog ->
            dialog.setTitle(getString(R.string.Are_You_Sure))
            dialog.setMessage(getString(R.string.This_action_will_remove_the_task_permanently))
            dialog.setCancelable(false)

            dialog.cancelButton(getString(R.string.Cancel)) {}
            dialog.negativeButton(getString(R.string.Remove)) {
                // Removed locally first; the reload and the toast wait for the sync callback.
                TaskController.sharedInstance().remove(task)
                SyncOnDemandController.remove(SyncItem.tasks) {
                    loadData()
                    CustomToast.make(
                        context = requireContext(),
                        title = getString(R.string.task_deleted_successfully)
                    )
                }
            }
            dialog.show()
        }
    }

    /**
     * Writes searchText into the shared clause on every call, so a call without an argument, such
     * as a menu toggle, resets the search text to empty.
     */
    fun loadData(searchText: String = "") {
        LoadingDialog(requireContext()).also { loadingDialog ->
            loadingDialog.startLoadingDialog(true)
            MainScope().launch {
                TaskController.sharedInstance().searchClause.searchText = searchText
                // The old cursor is captured before the adapter is replaced and closed only after
                // the list has the new adapter, so the list never reads a closed cursor.
                val oldCursor = if (this@TaskListFrg::adapter.isInitialized) adapter.cursor else null
                adapter = TaskAdapter(
                    context = requireContext(),
                    c = TaskController.sharedInstance().searchCursor(
                        type = getDatabaseTypeFromFilterType(taskTypeFilter),
                        entity = entity,
                        entityGUID = entityGUID
                    ),
                    listener = this@TaskListFrg
                )

                binding?.list?.adapter = adapter
                oldCursor?.close()
                // The empty view is attached only while the fragment still has a view.
                if (view != null) binding?.list?.emptyView = binding?.emptyView
                setEmptyView()

                // taskListState is restored but not cleared here, so each later reload returns to
                // the same saved position.
                if (AppDelegate.taskListState != null)
                    binding?.list?.onRestoreInstanceState(AppDelegate.taskListState!!)

                // Dismissal is launched as a separate main-scope coroutine, so it runs after this
                // block has finished.
                MainScope().launch {
                    loadingDialog.dismissDialog()
                }
            }
        }
    }

    /**
     * Moves the cursor to the tapped row and looks the task up by its "_id" column; a null id
     * becomes an empty GUID. Nothing happens when no task is found.
     */
    override fun onItemClickListener(view: View, position: Int) {
        adapter.cursor.let { cursor ->
            cursor.moveToPosition(position)
            TaskController.sharedInstance().find(cursor.getString("_id") ?: "")?.let { task ->
                AppDelegate.taskListState = binding?.list?.onSaveInstanceState()
                goToDetail(task)
            }
        }
    }

    /**
     * The popup appears only if the user can edit or delete that item's type; otherwise a long
     * press does nothing.
     */
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        adapter.cursor.let { cursor ->
            cursor.moveToPosition(position)
            TaskController.sharedInstance().find(cursor.getString("_id") ?: "")?.let { task ->
                val hasEdit = if (task.type == TaskType.task) LoginController.sharedInstance().hasPermissions(Permission.task_Edit) else LoginController.sharedInstance().hasPermissions(Permission.appointment_Edit)
                val hasDelete = if (task.type == TaskType.task) LoginController.sharedInstance().hasPermissions(Permission.task_Delete) else LoginController.sharedInstance().hasPermissions(Permission.appointment_Delete)

                if (hasEdit || hasDelete) {
                    AppDelegate.taskListState = binding?.list?.onSaveInstanceState()
                    showPopupMenu(view, task)
                }
            }
        }
    }

    /**
     * With search text, it shows a no-results state whose button collapses the toolbar's search
     * action view. Without search text, it shows the master filter's own empty title and subtitle,
     * and the button opens the filter sheet.
     */
    internal fun setEmptyView() {
        if (TaskController.sharedInstance().searchClause.hasSearchText()) {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.No_Results_Found)
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_tasks_matching_your_search_criteria)
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        } else {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.eds_cofee))
            binding?.emptyTitle?.text = TaskController.sharedInstance().searchClause.masterFilter.emptyDataSetTitle
            binding?.emptySubtitle?.text = TaskController.sharedInstance().searchClause.masterFilter.emptyDataSetSubTitle
            binding?.emptyButtonTitle?.text = getString(R.string.Select_different_filter)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                TaskFilterFrg(this).show(parentFragmentManager.beginTransaction(), TaskFilterFrg.TAG)
            }
        }
    }

    /**
     * Detail is pushed onto the back stack, so back returns to this list.
     */
    private fun goToDetail(task: Task) {
        (activity as MainActivity).replaceFragment(
            fragment = TaskDetailFrg(task),
            addToBackStack = true,
            animated = false
        )
    }

    private fun applyOrderBy(orderBy: TaskFilter) {
        TaskController.sharedInstance().searchClause.setOrderBy(orderBy)
        loadData()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * The label is set from the chosen filter directly. setEmptyView runs here and again inside
     * loadData.
     */
    override fun didSelectTaskFilter(filter: TaskFilter) {
        TaskController.sharedInstance().searchClause.setMasterFilter(filter)
        binding?.currentFilter?.text = filter.title
        setEmptyView()
        loadData()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Both submit and text change reload; a null or empty query becomes "", which clears the
        // shared search text.
        loadData(if (query.isNullOrEmpty()) "" else query)
        // Returning false leaves SearchView's default submit handling in place.
        return false
    }

    override fun onQueryTextChange(query: String?): Boolean {
        loadData(if (query.isNullOrEmpty()) "" else query)
        return false
    }

    /**
     * Received only while registered, between onStart and onStop; events with reload false are
     * ignored.
     */
    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        if (event.reload) {
            loadData()
        }
    }

    /**
     * Called by TaskForm after it saves an item.
     */
    override fun didUpdateItem() {
        loadData()
    }

    /**
     * After a task is created from a FAB button, its detail opens.
     */
    override fun taskDetailAfterAdd(task: Task) {
        goToDetail(task)
    }

    override fun onPause() {
        super.onPause()
        // The FAB menu is closed on pause so it is not left open when the fragment returns.
        binding?.fab?.close(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means late callbacks see null instead of views that are no
        // longer attached.
        _binding = null
    }
}
