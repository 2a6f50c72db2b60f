/*
 * Shows one task or appointment as a list of rows, with a floating menu for creating orders,
 * quotes, work orders, work logs and commuting entries, and a toolbar menu for media, edit and
 * delete. onViewCreated wires row taps and the menu provider, then loadEntities fetches a related
 * case, opportunity or lead on demand before loadData runs. loadData resolves the account,
 * rebuilds the adapter from TaskController rows, recomputes the creation flags in
 * gatherPermissions and rebuilds the floating menu in setFabMenu. Status changes, edits and new
 * work logs come back through listener callbacks, which may swap in a newer task and then call
 * loadData again. The task, account and the three creation flags are shared state that every
 * reload overwrites in that order.
 */
package net.alvedor.repcamp.ui.tasks.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.TaskCellType
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.TaskUIElements
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerCases
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerLeads
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerOpportunities
import net.alvedor.repcamp.databinding.TaskDetailFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskStatus
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.cases.detail.CaseDetailFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.leads.detail.LeadDetailFrg
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.opportunities.detail.OpportunityDetailFrg
import net.alvedor.repcamp.ui.tasks.detail.adapter.TaskDetailAdapter
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogFormSimple
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

/**
 * task is replaced whenever a form or a sync hands back a newer copy. The account passed in is
 * overwritten by retrieveAccount on every load, so it only matters until the first loadData
 * finishes.
 */
class TaskDetailFrg(var task: Task, var account: Account? = null) : Fragment(), MenuProvider, TaskForm.TasksFormInterface, TaskWorkLogFormSimple.TaskWorkLogFormSimpleInterface, TaskDetailAdapter.TaskDetailStatusListener, TaskForm.TaskFormObjectInterface {

    /**
     * Set in onCreateView and cleared in onDestroyView. All access goes through the nullable
     * getter, so callbacks that arrive after the view is gone skip their UI work instead of
     * throwing.
     */
    private var _binding: TaskDetailFragmentBinding? = null
    /**
     * Assigned only inside loadData; reading it before the first load completes throws.
     */
    lateinit var adapter: TaskDetailAdapter
    /**
     * The row click handler indexes this list by position, so it must stay the same list that was
     * handed to the current adapter.
     */
    var data = arrayListOf<TaskUIElements>()

    private val binding get() = _binding

    /**
     * Computed by gatherPermissions and read by setFabMenu; all three stay false until the first
     * load has finished.
     */
    private var orderCreate = false
    private var quoteCreate = false
    private var workOrderCreate = false

    /**
     * The drawer is locked while this screen is resumed and unlocked again in onStop.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = TaskDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title = getString(if (task.type == TaskType.task) R.string.task else R.string.appointment).separateTextBy(task.code, " - ")

        // Only work log rows and related-entity rows react to taps; every other row type falls
        // through to the empty else branch.
        binding?.list?.setOnItemClickListener { _, _, position, _ ->

            val dataItem = data[position]

            when ( dataItem.type) {

                TaskCellType.worklogCell -> {
                    // Work logs of a completed task are read-only, so tapping them does nothing.
                    if (task.isCompleted()) return@setOnItemClickListener
                    val item = dataItem.worklog ?: return@setOnItemClickListener
                    // Work logs already linked to a bulletin cannot be edited
                    if (item.bulletinGUID.isNotEmpty()) {
                        return@setOnItemClickListener
                    }

                    // Verified logs are locked in the same way as logs that are tied to a
                    // bulletin.
                    if (item.verified) return@setOnItemClickListener

                    // A stored commuting value of 1 reopens the existing log in commuting mode.
                    // This is the same marker that the commuting button in setFabMenu writes.
                    if (item.commuting == 1) {
                        TaskWorkLogFormSimple(task, item, true, isCommuting = true, listener = this).show(parentFragmentManager.beginTransaction(), TaskWorkLogFormSimple.TAG)
                    } else {
                        TaskWorkLogFormSimple(task, item, true, listener = this).show(parentFragmentManager.beginTransaction(), TaskWorkLogFormSimple.TAG)
                    }
                }

                TaskCellType.relatedToCell -> {

                    // A relatedToCell row is expected to carry its related reference; if it is
                    // null, the !! throws.
                    val related = dataItem.related!!
                    // Looks up the local record for the entity type and GUID. A null result means
                    // nothing happens on the tap.
                    val item = TaskController.sharedInstance().getRelatedEntity(related.entity, related.entityGUID)

                    item?.let {
                        // Each branch also checks the object's class, so a record whose type does
                        // not match its entity tag is ignored.
                        when (related.entity) {
                            Entity.contact -> {
                                if (it is Contact) {
                                    (activity as MainActivity).replaceFragment(ContactDetailFrg(it), true)
                                }
                            }
                            // Accounts and prospects both open the account screen by GUID without
                            // clearing the back stack.
                            Entity.account,
                            Entity.prospect -> {
                                if (it is Account) {
                                    (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true, clearStack = false)
                                }
                            }
                            Entity.lead -> {
                                if (it is Lead) {
                                    (activity as MainActivity).replaceFragment(LeadDetailFrg(it), true)
                                }
                            }
                            Entity.opportunity -> {
                                if (it is Opportunity) {
                                    (activity as MainActivity).replaceFragment(OpportunityDetailFrg(it), true)
                                }
                            }
                            Entity.caseEntity -> {
                                if (it is Case) {
                                    (activity as MainActivity).replaceFragment(CaseDetailFrg(it), true)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }

        // Tying the provider to viewLifecycleOwner at RESUMED adds the menu when the view resumes
        // and removes it as the view leaves that state.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadEntities()
    }

    /**
     * Example: a user with order and quote permissions on a customer account with status 1 gets
     * orderCreate and quoteCreate both true. On a prospect account, orderCreate becomes false
     * while quoteCreate stays true. When account is null, all three flags are reset to false.
     */
    fun gatherPermissions() {

        account?.let { account ->

            var allowOrderCreation = false

            if (LoginController.sharedInstance().hasPermissions(Permission.order_Create)) {
                // Orders additionally require the account to be a customer with status 1.
                allowOrderCreation = account.entityType == AccountType.customer && account.status == 1
            }
            orderCreate = allowOrderCreation

            var allowQuoteCreation = false
            // Quotes only need status 1, so prospect accounts qualify as well.
            if (LoginController.sharedInstance().hasPermissions(Permission.quote_Create)) {
                allowQuoteCreation = account.status == 1
            }
            quoteCreate = allowQuoteCreation

            var allowWorkOrderCreation = false
            if (LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)) {
                // Work orders need status 1, a related GUID and a relation to a case, account,
                // prospect or opportunity. A task related to a lead or contact gets false.
                allowWorkOrderCreation = (account.status == 1 && task.relatedEntityGUID != null && (task.relatedEntity == Entity.caseEntity || task.relatedEntity == Entity.account || task.relatedEntity == Entity.prospect ||task.relatedEntity == Entity.opportunity ))
            }
            workOrderCreate = allowWorkOrderCreation

        } ?: run {
            orderCreate = false
            quoteCreate = false
            workOrderCreate = false
        }
    }

    /**
     * Hidden entirely for completed tasks. The menu is cleared first because loadData calls this
     * on every reload and buttons would otherwise pile up.
     */
    fun setFabMenu() {
        binding?.fab?.visibility = if (task.isCompleted()) View.GONE else View.VISIBLE
        binding?.fab?.setClosedOnTouchOutside(true)
        binding?.fab?.removeAllMenuButtons()

        if (orderCreate) {
            val item = FloatingActionButtonExtension(requireContext())
            item.addIcon(getString(R.string.New_order), R.drawable.create_order_icon)
            item.setOnClickListenerWithDebounce {
                // Drafts are checked per account GUID and order type. If drafts exist, the user
                // chooses between them and a new order in a dialog; otherwise a new order starts
                // directly.
                if (OrderQuoteHistoryController.hasDrafts(account?.GUID, orderType = OrderType.order)) {
                    createOrderOrGoToDrafts(OrderType.order)
                } else {
                    createNewOrder(OrderType.order)
                }
                // Closes the expanded menu after the action so it is not left open behind the next
                // screen or dialog.
                binding?.fab?.close(true)
            }
            binding?.fab?.addMenuButton(item)
        }

        if (quoteCreate) {
            val item = FloatingActionButtonExtension(requireContext())
            item.addIcon(getString(R.string.New_quote), R.drawable.create_order_icon)
            item.setOnClickListenerWithDebounce {
                if (OrderQuoteHistoryController.hasDrafts(account?.GUID, orderType = OrderType.quote)) {
                    createOrderOrGoToDrafts(OrderType.quote)
                } else {
                    createNewOrder(OrderType.quote)
                }
                binding?.fab?.close(true)
            }
            binding?.fab?.addMenuButton(item)
        }

        if (workOrderCreate) {

            val item = FloatingActionButtonExtension(requireContext())
            item.addIcon(getString(R.string.New_work_order), R.drawable.agreement_icon)
            item.setOnClickListenerWithDebounce {
                if (WorkOrderController.sharedInstance().hasDrafts(account?.GUID)) {
                    createWorkOrderOrGoToDrafts()
                } else {
                    createWorkorder()
                }
                binding?.fab?.close(true)
            }
            binding?.fab?.addMenuButton(item)
        }

        // The work log button is added on every call, whatever the permission flags say.
        val item = FloatingActionButtonExtension(requireContext())
        item.addIcon(getString(R.string.New_work_log), R.drawable.realtime_icon)
        item.setOnClickListenerWithDebounce {
            TaskWorkLogFormSimple(task, TaskWorkLog(), false, listener = this).show(
                    parentFragmentManager.beginTransaction(),
                    TaskWorkLogFormSimple.TAG
            )
            binding?.fab?.close(true)
        }
        binding?.fab?.addMenuButton(item)

        // TIME TRACKING COMMUTING
        var commutingActive = false
        // Commuting entries appear only when time tracking and its commuting option are both on.
        if (UserSettings.isTimeTrackingActive()) {
            commutingActive = UserSettings.isTimeTrackingCommutingActive()
        }

        if (commutingActive) {
            val item = FloatingActionButtonExtension(requireContext())
            item.addIcon(getString(R.string.Add_commuting), R.drawable.commuting_icon)
            item.setOnClickListenerWithDebounce {
                // A fresh log is prefilled with the commuting description and commuting = 1, so
                // the tap handler later recognises it as a commuting entry.
                val item = TaskWorkLog()
                item.description = getString(R.string.Commuting)
                item.commuting = 1
                TaskWorkLogFormSimple(task, item, false, isCommuting = true, listener = this).show(parentFragmentManager.beginTransaction(), TaskWorkLogFormSimple.TAG)
                binding?.fab?.close(true)
            }
            binding?.fab?.addMenuButton(item)
        }
    }

    /**
     * For cases, opportunities and leads, loadData runs only in the fetch callback, after the
     * related record has been requested. Any other relation loads straight away.
     */
    private fun loadEntities() {
        MainScope().launch {
            when (task.relatedEntity) {
                Entity.caseEntity -> {
                    SyncOnDemandControllerCases.get(task.relatedEntityGUID) {
                        loadData()
                    }
                }
                Entity.opportunity -> {
                    SyncOnDemandControllerOpportunities.get(task.relatedEntityGUID) {
                        loadData()
                    }
                }
                Entity.lead -> {
                    SyncOnDemandControllerLeads.get(task.relatedEntityGUID) {
                        loadData()
                    }
                }
                else -> loadData()
            }
        }
    }

    /**
     * The isAdded guard drops loads that arrive after the fragment has left its activity, because
     * requireContext would throw there. The account is resolved first because gatherPermissions
     * and the floating menu handlers read it.
     */
    fun loadData() {
        MainScope().launch {
            if (!isAdded) return@launch

            retrieveAccount()

            // Each reload builds a new row list and a new adapter rather than updating the old
            // ones.
            data = TaskController.sharedInstance().divideCurrent(requireContext(), task)
            adapter = TaskDetailAdapter(requireContext(), data, task, this@TaskDetailFrg)
            binding?.list?.adapter = adapter

            // A second launch queues the permission and floating menu work after the list is set,
            // and checks isAdded again before touching the context.
            MainScope().launch {
                if (!isAdded) return@launch
                gatherPermissions()
                setFabMenu()
            }
        }
    }

    private fun retrieveAccount() {
        // May set account to null, which turns off all three creation flags on the next
        // gatherPermissions call.
        account = TaskController.sharedInstance().getRelatedAccountIfPossible(task)
    }

    /**
     * Three-way choice: Cancel does nothing, the negative button opens the drafts manager for this
     * account and order type, and the positive button starts a fresh order.
     */
    private fun createOrderOrGoToDrafts(type: OrderType) {
        val title = if (type == OrderType.order) getString(R.string.create_new_order) else getString(
                R.string.create_new_quote
        )

        // The apply block runs the setters and show in sequence, so the buttons must be configured
        // before show at the end.
        CustomAlertDialog(requireContext()).apply {
            setTitle(title)
            setMessage(getString(R.string.Theres_some_existing_drafts))
            cancelButton(getString(R.string.Cancel)) {}
            negativeButton(getString(R.string.Select_an_existing_one), R.color.colorPrimary) {
                ManageDraftsFrg(ManageDraftsType.order, account, orderType = type).show(parentFragmentManager.beginTransaction(), ManageDraftsFrg.TAG)
            }
            positiveButton(getString(R.string.Create_new_one)) {
                createNewOrder(type)
            }
            show()
        }
    }

    /**
     * Same three-way choice as createOrderOrGoToDrafts, but for work order drafts and a fresh
     * bulletin.
     */
    private fun createWorkOrderOrGoToDrafts() {
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Create_new_work_order))
            setMessage(getString(R.string.Theres_some_existing_drafts))
            cancelButton(getString(R.string.Cancel)) {}
            negativeButton(getString(R.string.Select_an_existing_one), R.color.colorPrimary) {
                ManageDraftsFrg(ManageDraftsType.workorder, account).show(parentFragmentManager.beginTransaction(), ManageDraftsFrg.TAG)
            }
            positiveButton(getString(R.string.Create_new_one)) {
                createWorkorder()
            }
            show()
        }
    }

    /**
     * Links the order to an opportunity only when the task is related to one that is found
     * locally; otherwise both values stay empty strings.
     */
    private fun createNewOrder(type: OrderType) {

        var oppGuid = ""
        var oppCode = ""

        if (task.relatedEntityGUID != null && task.relatedEntity == Entity.opportunity) {

            val opportunity = OpportunityController.findItem(task.relatedEntityGUID!!)
            if (opportunity != null) {
                oppGuid = opportunity.GUID
                oppCode = opportunity.code
            }
        }

        // Without an account nothing happens, so no cart is started and no navigation takes place.
        account?.let {
            // Starts a cart for the account and type carrying the task GUID and any opportunity
            // link, then opens the catalog.
            CartController.sharedInstance().newOrder(it, type, null, task.GUID, oppGuid, oppCode)
            (activity as MainActivity).replaceFragment(CatalogFrg(), true)
        }
    }

    /**
     * Starts a bulletin for the account with this task attached and opens the work order pager;
     * with no account, nothing happens.
     */
    private fun createWorkorder() {
        account?.let {
            WorkOrderController.sharedInstance().newBulletin(it, task = task)
            (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
        }
    }

    /**
     * Each item's visibility follows the permission that matches the task type, so task and
     * appointment permissions are kept apart.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.task_detail_menu, menu)

        // findItem relies on media, edit and delete being defined in task_detail_menu.
        menu.findItem(R.id.media).apply {

            icon?.setTint(requireContext().getColor(R.color.fontColor))

            val permission = if (task.type == TaskType.task) Permission.task_Media_View else Permission.appointment_Media_View
            isVisible = LoginController.sharedInstance().hasPermissions(permission)
        }

        menu.findItem(R.id.edit).apply {

            icon?.setTint(requireContext().getColor(R.color.fontColor))

            val permission = if (task.type == TaskType.task) Permission.task_Edit else Permission.appointment_Edit
            isVisible = LoginController.sharedInstance().hasPermissions(permission)
        }

        menu.findItem(R.id.delete).apply {

            icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            setTitleColor(requireContext(), R.color.dynamicRed)

            val permission = if (task.type == TaskType.task) Permission.task_Delete else Permission.appointment_Delete
            isVisible = LoginController.sharedInstance().hasPermissions(permission)
        }
    }

    /**
     * Returns true only for the three handled ids; false lets other providers handle the item.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem.itemId) {

            R.id.media -> {
                (activity as MainActivity).replaceFragment(MediaFrg(Entity.task, task.GUID, task = task), true, clearStack = false)
                return true
            }

            R.id.edit -> {
                // Re-reads the stored task by GUID so the form edits the saved copy. If none is
                // found, no form opens, but the click still counts as handled.
                TaskController.sharedInstance().find(task.GUID)?.let {
                    TaskForm(it, false, this, this).show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
                }
                return true
            }

            R.id.delete -> {

                CustomAlertDialog(requireContext()).apply {
                    setTitle(getString(R.string.Hey))
                    setMessage(getString(R.string.do_you_want_to_delete_this_task))
                    cancelButton(getString(R.string.Cancel)) {}
                    negativeButton(getString(R.string.Delete)) {
                        // The task is removed locally first, then the tasks sync is pushed while a
                        // loading dialog blocks the screen.
                        TaskController.sharedInstance().remove(task)
                        val dialog = LoadingDialog(requireContext())
                        dialog.startLoadingDialog()
                        SyncOnDemandController.remove(SyncItem.tasks) {
                            // If the fragment is gone when the sync answers, only the dialog is
                            // dismissed, because requireContext and parentFragmentManager would
                            // throw.
                            if (!isAdded) {
                                dialog.dismissDialog()
                                return@remove
                            }
                            // Either sync result shows a toast, pops back to the previous screen
                            // and closes the dialog.
                            if (it) {
                                CustomToast.make(
                                        requireContext(), getString(R.string.task_deleted_successfully), Toast.LENGTH_LONG
                                )
                                parentFragmentManager.popBackStack()
                                dialog.dismissDialog()
                            } else {
                                CustomToast.make(
                                        requireContext(), getString(R.string.task_deleted_successfully), Toast.LENGTH_LONG
                                )
                                parentFragmentManager.popBackStack()
                                dialog.dismissDialog()
                            }
                        }
                    }
                    show()
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * Called by the adapter when a status cell is tapped; the popup opens only for users with edit
     * rights for this task type.
     */
    override fun changeStatus(view: View) {
        val permission = if (task.type == TaskType.task) Permission.task_Edit else Permission.appointment_Edit

        if (LoginController.sharedInstance().hasPermissions(permission)) {
            view?.let { showPopupMenu(it) }
        }
    }

    private fun showPopupMenu(view: View) {

        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        // Closed statuses and the current status are left out. Unplanned and test statuses are
        // offered only for tasks related to a case.
        val items = TaskController.sharedInstance().getStatuses(includeClosed = false, excludingCode = task.status?.code, showUnplannedAndTest = task.relatedEntity == Entity.caseEntity)

        // Example: a task whose status is open gets done and rejected appended after the other
        // statuses. A task with no status, or one that is completed, done or rejected, gets
        // neither.
        if (!task.isCompleted() && task.status != null && task.status?.code != TaskStatus.doneKey) {

            if (task.status != null && task.status?.code != TaskStatus.rejectedKey) {
                items.add(TaskStatus.done)
                items.add(TaskStatus.rejected)
            }
        }

        // Each menu item id is its index in items, which is how the click listener maps the tapped
        // item back to a status.
        for ((index, status) in items.withIndex()) {

            val iconRes = when (status.code) {
                TaskStatus.doneKey -> Icons.thumbsUp.drawable
                TaskStatus.rejectedKey -> Icons.thumbsDown.drawable
                else -> Icons.changeStatus.drawable
            }

            // Uses the string resource named by the description when one exists, and falls back to
            // the raw description otherwise.
            popup.menu.add(0, index, 0, resources.stringFromResourcesByName(status.description) ?: status.description)
            popup.menu.findItem(index).apply {
                setIcon(getDrawable(iconRes))
                icon?.setTint(requireContext().getColor(GeneralUtils.colourMatch(status.colour)))
                setOnMenuItemClickListener {
                    changeStatus(items[it.itemId])
                    return@setOnMenuItemClickListener true
                }
            }
        }
        popup.show()
    }

    /**
     * Done goes through a work log form that closes the task, and rejected asks for confirmation
     * first. Any other status is applied at once.
     */
    private fun changeStatus(status: Aux) {
        if (status.code == TaskStatus.doneKey) {
            TaskWorkLogFormSimple(task, TaskWorkLog(), shouldCloseTask = true, listener = this).show(parentFragmentManager.beginTransaction(), TaskWorkLogFormSimple.TAG)
        } else if (status.code == TaskStatus.rejectedKey) {
            rejectTask()
        } else {
            // Moving to an ordinary status clears the close description and date and deletes
            // stored task results before syncing.
            task.status = status
            task.closeDescription = ""
            task.closeDate = null
            TaskController.sharedInstance().update(task)
            TaskController.sharedInstance().deleteTaskResults(task.GUID)
            didChangeStatus()
        }
    }

    private fun rejectTask() {

        CustomAlertDialog(requireContext()).apply {

            setTitle(getString(R.string.Hey))
            setMessage(getString(R.string.Are_you_sure_you_want_to_reject_this_task))

            cancelButton(getString(R.string.No)) {}
            negativeButton(getString(R.string.Reject)) {
                // Rejection stamps the current time as closeDate, and also deletes task results
                // before syncing.
                task.status = TaskController.sharedInstance().rejectedStatus
                task.closeDate = Date()
                TaskController.sharedInstance().update(task)
                TaskController.sharedInstance().deleteTaskResults(task.GUID)
                didChangeStatus()
                // The list reloads immediately and again when didChangeStatus finishes its sync.
                loadData()
            }
            show()
        }
    }

    /**
     * Pushes this task's sync and blocks the screen until it answers.
     */
    private fun didChangeStatus() {

        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        SyncOnDemandController.push(task.GUID, SyncItem.tasks) { _, itemGuid ->

            if (itemGuid != null) {

                // When the push returns a GUID, the stored copy under that GUID replaces task if
                // found. The view reloads either way.
                val item = TaskController.sharedInstance().find(itemGuid)
                if (item != null) {
                    task = item
                }
                loadData()
                dialog.dismissDialog()
            } else {
                loadData()
                dialog.dismissDialog()
            }
        }
    }

    /**
     * A form has saved changes, so the rows are rebuilt from the stored task.
     */
    override fun didUpdateItem() {
        loadData()
    }

    /**
     * Adopts the task passed back by the form before reloading, so later actions use its values.
     */
    override fun taskDetailAfterAdd(task: Task) {
        this.task = task
        loadData()
    }

    /**
     * Same as taskDetailAfterAdd: adopt the passed task, then rebuild rows and menus.
     */
    override fun shouldLoadData(task: Task) {
        this.task = task
        loadData()
    }

    /**
     * Closes the floating menu so it is not expanded on return, and unlocks the drawer that
     * onResume locked.
     */
    override fun onStop() {
        super.onStop()

        binding?.fab?.close(true)
        (activity as MainActivity).unlockDrawer()
    }

    /**
     * After this the binding is null, so late sync callbacks and reloads leave the view alone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
