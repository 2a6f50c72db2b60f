/*
 * Shows one opportunity as a scrolling list of section blocks and routes every action on it to
 * forms, other screens or sync calls. onViewCreated looks up the pending validation, registers the
 * options menu, builds the floating button menu and calls loadData. loadData rebuilds the ordered
 * `info` list from OpportunityController, attaches a new CustomDetailAdapter and then runs
 * loadTaskSection, which syncs tasks and inserts a tasks section at `completeTasksSectionIndex`.
 * The fragment acts as the listener for the adapter's rows and for the forms it opens, and most of
 * those callbacks end in loadData. Menu items and floating buttons are shown only for the
 * permissions LoginController reports.
 */
package net.alvedor.repcamp.ui.opportunities.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.OpportunityDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LineOfInterestMandatory
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OpportunityDefaultStatus
import net.alvedor.repcamp.domain.company.OpportunityStatus
import net.alvedor.repcamp.domain.company.OpportunityValidation
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskFilterType
import net.alvedor.repcamp.domain.company.TaskRelation
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.accounts.salesDocuments.SalesDocumentListFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter
import net.alvedor.repcamp.ui.generic.fullDesc.FullDescriptionFrg
import net.alvedor.repcamp.ui.generic.map.GenericMapFrg
import net.alvedor.repcamp.ui.linesOfInterest.list.LinesOfInterestListFrg
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.opportunities.form.OpportunityForm
import net.alvedor.repcamp.ui.opportunities.form.OpportunityStatusForm
import net.alvedor.repcamp.ui.opportunities.form.OpportunityValidationForm
import net.alvedor.repcamp.ui.opportunities.relations.OpportunityDetailRelationsFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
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
 * The opportunity passed in is replaced by a freshly read copy on every successful loadData, so
 * later actions work on the most recently loaded data.
 */
class OpportunityDetailFrg(var opportunity: Opportunity) : Fragment(), MenuProvider, OpportunityForm.ShouldReload, LinesOfInterestListFrg.LineOfInterestListDelegate, CustomDetailAdapter.MainSectionListener, CustomDetailAdapter.UsersSectionListener, CustomDetailAdapter.ContactsSectionListener, CustomDetailAdapter.TasksSectionListener, CustomDetailAdapter.PastillaSectionListener, TaskForm.TasksFormInterface, TaskWorkLogForm.TaskWorkLogFormInterface, TaskWorkLogForm.TaskWorkLogFormNewTaskInterface, OpportunityValidationForm.OpportunityValidationFormInterface,
    OpportunityStatusForm.OpportunityStatusFormInterface {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every access goes through `binding?.`
     * and does nothing while no view exists.
     */
    private var _binding: OpportunityDetailFragmentBinding? = null

    internal val binding: OpportunityDetailFragmentBinding? get() = _binding

    /**
     * Assigned only inside loadData, so loadTaskSection relies on loadData having run once before
     * it can notify the adapter.
     */
    private lateinit var adapter: CustomDetailAdapter

    /**
     * Saved in onPause and reapplied with setSelection when loadData finishes, so returning from
     * another screen keeps the list near where it was.
     */
    var listScrollPosition: Int? = null

    /**
     * Found once in onViewCreated for the logged-in company user; when it is non-null and
     * validation is enabled in UserSettings, the approve and disapprove menu items and the
     * validation section are shown.
     */
    private var validation: OpportunityValidation? = null

    /**
     * Order of this list is the display order; loadData replaces it with a new list, and
     * loadTaskSection inserts into or overwrites one slot of it.
     */
    private var info = ArrayList<SectionPastilla>()
    /**
     * Slot for the tasks section: 2 places it right after the main and customer sections, and
     * loadData raises it to 3 when a status reason section is added for a closed opportunity.
     */
    private var completeTasksSectionIndex = 2

    override fun onPause() {
        // Saves the middle of the visible rows with integer division; for example, first visible 4
        // and last visible 10 give (10 + 4) / 2 = 7.
        listScrollPosition = binding?.list?.let { ((it.lastVisiblePosition + (binding?.list?.firstVisiblePosition ?: 0)) / 2) }
        super.onPause()
    }

    /**
     * Locks the drawer while this screen is resumed; onStop unlocks it again.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned root itself.
        _binding = OpportunityDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: validation is looked up before the menu is registered and before
        // loadData, because both menu visibility and the validation section read it.
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = requireContext().getString(R.string.Opportunity)

        // The non-null assertion requires a logged-in company; without one this line throws before
        // the screen is built.
        validation = OpportunityController.findValidation(opportunity.GUID, LoginController.sharedInstance().loggedInCompany!!.companyUserGUID)

        // Tied to the view lifecycle and the RESUMED state, so the menu items appear only while
        // this fragment is resumed and are removed automatically.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setFabMenu()

        loadData()
    }

    /**
     * Rebuilds the floating menu from scratch; removeAllMenuButtons runs first so repeated calls
     * do not duplicate buttons, and each button closes the menu after starting its action.
     */
    private fun setFabMenu() {
        val createQuot = LoginController.sharedInstance().hasPermissions(Permission.quote_Create)
        val createWorkOrder = LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create)
        val viewTasks = LoginController.sharedInstance().hasPermissions(Permission.task_View)
        val createTask = LoginController.sharedInstance().hasPermissions(Permission.task_Create)
        val viewAppointments = LoginController.sharedInstance().hasPermissions(Permission.appointment_View)
        val createAppointment = LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)
        // Visible when any task or appointment permission exists, or when there is an account with
        // a non-empty GUID and quote or work-order creation is allowed; for example, a user with
        // only quote_Create on an opportunity without an account gets GONE.
        binding?.fab?.visibility = if (createTask || createAppointment || viewTasks || viewAppointments) View.VISIBLE else if (opportunity.account != null && opportunity.accountGUID.isNotEmpty() && (createQuot || createWorkOrder)) View.VISIBLE else View.GONE
        binding?.fab?.setClosedOnTouchOutside(true)
        binding?.fab?.removeAllMenuButtons()
        // Quotes and work orders need both the account object and a non-empty accountGUID, the
        // same test used for visibility above.
        if (opportunity.account != null && opportunity.accountGUID.isNotEmpty() && createQuot) {
            binding?.fab?.addMenuButton(FloatingActionButtonExtension(requireContext()).also { it.addIcon(getString(R.string.New_quote), R.drawable.create_order_icon); it.setOnClickListenerWithDebounce {newQuote(); binding?.fab?.close(false) } })
        }
        if (opportunity.account != null && opportunity.accountGUID.isNotEmpty() && createWorkOrder) {
            binding?.fab?.addMenuButton(FloatingActionButtonExtension(requireContext()).also { it.addIcon(getString(R.string.New_work_order), R.drawable.agreement_icon); it.setOnClickListenerWithDebounce {createWorkOrder(); binding?.fab?.close(false) } })
        }
        if (createTask || createAppointment) {
            if (createAppointment) {
                binding?.fab?.addMenuButton(FloatingActionButtonExtension(requireContext()).also { it.addIcon(getString(R.string.Schedule_appointment), R.drawable.schedule_icon); it.setOnClickListenerWithDebounce {openTaskForm(TaskType.appointment); binding?.fab?.close(false) } })
            }
            if (createTask) {
                binding?.fab?.addMenuButton(FloatingActionButtonExtension(requireContext()).also { it.addIcon(getString(R.string.Schedule_task), R.drawable.task_planning_icon); it.setOnClickListenerWithDebounce {openTaskForm(TaskType.task); binding?.fab?.close(false) } })
            }
        }
        // The work log button depends on view permissions, not create permissions, unlike the two
        // scheduling buttons.
        if (viewTasks || viewAppointments) {
            binding?.fab?.addMenuButton(FloatingActionButtonExtension(requireContext()).also { it.addIcon(getString(R.string.New_work_log), R.drawable.realtime_icon); it.setOnClickListenerWithDebounce {openWorkLog(); binding?.fab?.close(false) } })
        }
    }

    /**
     * Builds an unsaved task of the chosen type, linked to this opportunity by GUID and named
     * after its subject, and opens TaskForm with this fragment as its listener.
     */
    private fun openTaskForm(taskType: TaskType) {
        val task = Task("", TaskController.sharedInstance().defaultStatus).also {
            it.type = taskType
            it.relatedEntity = Entity.opportunity
            it.relatedEntityGUID = opportunity.GUID
            it.relatedEntityName = opportunity.subject
        }
        TaskForm(task, false, this, null)
            .show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
    }

    private fun openWorkLog() {
        // A work log is recorded as an already finished task: closeDate is now and the status is
        // the controller's done status.
        val task = Task().also {
            it.relatedEntity = Entity.opportunity
            it.relatedEntityGUID = opportunity.GUID
            it.relatedEntityName = opportunity.subject
            it.closeDate=Date()
            it.status= TaskController.sharedInstance().doneStatus
        }
        // This fragment is passed as two separate listeners, so the form can report a saved log
        // through shouldLoadData(task) or ask for a new task through shouldCreateTask.
        TaskWorkLogForm(task, opportunity.subject, opportunity.code, TaskWorkLog(), this, null, this).show(parentFragmentManager.beginTransaction(), TaskWorkLogForm.TAG)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Called when the menu is created; every item icon is tinted to the font colour except
        // delete, whose icon and title use the red colour.
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(shouldShowBackButton = true)

        menuInflater.inflate(R.menu.opportunity_detail_menu, menu)

        // Approve and disapprove are shown only when validation is enabled and a validation record
        // exists, which keeps the `validation!!` in onMenuItemSelected from running on null.
        menu.findItem(R.id.approve_opportunity).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.isVisible = UserSettings.opportunityValidation() && validation != null }
        menu.findItem(R.id.disapprove_opportunity).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.isVisible = UserSettings.opportunityValidation() && validation != null }
        // Because && binds tighter than ||, this is three alternatives: customer statistics
        // permission for a customer account, prospect statistics permission for a prospect
        // account, or opportunity_Quote_View for any account.
        menu.findItem(R.id.quotes).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.customer_Statistics_Quotation_View) && opportunity.account?.entityType == AccountType.customer
                || LoginController.sharedInstance().hasPermissions(Permission.prospect_Statistics_Quotation_View) && opportunity.account?.entityType == AccountType.prospect
                || LoginController.sharedInstance().hasPermissions(Permission.opportunity_Quote_View) }
        menu.findItem(R.id.outbox_quotes).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.quote_View) }
        menu.findItem(R.id.media).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.opportunity_Media_View)  }
        menu.findItem(R.id.tasks).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.title = getTasksContextMenuTitle(); it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View)  }
        menu.findItem(R.id.edit).also { it.icon?.setTint(requireContext().getColor(R.color.fontColor)); it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.opportunity_Edit)  }
        menu.findItem(R.id.delete).also { it.icon?.setTint(requireContext().getColor(R.color.dynamicRed)); it.setTitleColor(requireContext(), R.color.dynamicRed); it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.opportunity_Delete)  }

    }

    /**
     * Returns true for the ids handled here and false otherwise, so other menu providers can still
     * handle the item.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.approve_opportunity -> {
                // The same validation object is marked with action 1 for approve or 0 for
                // disapprove before being handed to the form.
                validation?.action = 1
                OpportunityValidationForm(opportunity, validation!!, this).show(parentFragmentManager.beginTransaction(), OpportunityValidationForm.TAG)
            }
            R.id.disapprove_opportunity -> {
                validation?.action = 0
                OpportunityValidationForm(opportunity, validation!!, this).show(parentFragmentManager.beginTransaction(), OpportunityValidationForm.TAG)
            }
            R.id.edit -> {
                // Re-reads the opportunity with the extra flag set to true before editing; if
                // nothing is found, no form opens.
                OpportunityController.find(opportunity.GUID, true)?.let { OpportunityForm(it, true, false, false, false, this).show(parentFragmentManager.beginTransaction(), OpportunityForm.TAG) }
            }
            R.id.delete -> {
                // Cancel does nothing; Delete removes the opportunity locally, shows a loading
                // dialog while SyncOnDemandController.remove runs for opportunities, and in that
                // callback closes the dialog and pops this screen.
                CustomAlertDialog(requireContext()).also { it.setTitle(getString(R.string.Hey)); it.setMessage(getString(R.string.do_you_want_to_delete_this_opportunity)); it.cancelButton(getString(R.string.Cancel)) { }; it.negativeButton(getString(R.string.Delete)) { OpportunityController.remove(opportunity); LoadingDialog(requireContext()).also { loading -> loading.startLoadingDialog(); SyncOnDemandController.remove(SyncItem.opportunities) { loading.dismissDialog(); parentFragmentManager.popBackStack() } } } }.show()
            }
            R.id.media -> {
                (activity as MainActivity).replaceFragment(MediaFrg(Entity.opportunity, opportunity.GUID, opportunity = opportunity), true, null, false, false)
            }
            R.id.outbox_quotes -> {
                (activity as MainActivity).replaceFragment(OrdersHistoryFrg().also { it.setUpVC(opportunity.account ?: Account(), opportunity, true) }, true, null, false, false)
            }
            R.id.quotes -> {
                (activity as MainActivity).replaceFragment(SalesDocumentListFrg(SalesDocumentType.quotation, opportunity.account ?: Account(), opportunity.code, UserSettings.hideRecentSalesPriceFromCatalog(), !UserSettings.hideRecentSalesPriceFromCatalog()), true, null, false, false)
            }
            R.id.tasks -> {
                // The task list reads its filter from the shared TaskController search clause, so
                // it is set here to not-concluded tasks, ignoring the assigned-to-me restriction,
                // before the list opens; goToMoreTasks sets the concluded version instead.
                TaskController.sharedInstance().searchClause.masterFilter = TaskFilter(getString(R.string.Full_Search), "", "", "", TaskFilterType.clause, arrayListOf(TaskFilterClause.notConcludedClause()), null, false, true, false, null, null, null)
                TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
                (activity as MainActivity).replaceFragment(TaskListFrg(false, Entity.opportunity, opportunity.GUID, opportunity.subject,  null, null), true, null, false, false)
            }
            else -> return false
        }

        return true
    }

    /**
     * Offers a popup of statuses the opportunity can move to; menu item ids are indexes into
     * possibleStatuses, so the click handler maps back with possibleStatuses[it.itemId].
     */
    private fun showPopupMenu(view: View) {
        var possibleStatuses = OpportunityController.getOpportunityStatuses(false)
        // Stops early when only one status exists overall and the current one is neither Won nor
        // Lost; for example, an open opportunity with a single configured status gets the alert,
        // while a Won one still gets the popup.
        if (possibleStatuses.size == 1 && (opportunity.status?.code != OpportunityDefaultStatus.Lost.value && opportunity.status?.code != OpportunityDefaultStatus.Won.value)) {
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.There_are_no_more_statuses_to_change_to))
            return
        }
        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)

        // The list is fetched again for the current status code, with an empty code when the
        // opportunity has no status.
        possibleStatuses = OpportunityController.getOpportunityStatuses(false, opportunity.status?.code ?: "")
        // Won and Lost are appended only for an open opportunity whose current status is not
        // already Won or Lost; with no status at all nothing is appended.
        opportunity.status?.also { curSt ->
            if (opportunity.closed == 0) {
                if (curSt.code != OpportunityDefaultStatus.Won.value && curSt.code != OpportunityDefaultStatus.Lost.value) {
                    OpportunityController.getOpportunityStatus(OpportunityDefaultStatus.Won.value)?.let { possibleStatuses.add(it) }
                    OpportunityController.getOpportunityStatus(OpportunityDefaultStatus.Lost.value)?.let { possibleStatuses.add(it) }
                }
            }
        }

        possibleStatuses.forEachIndexed { counter, status ->
            val iconSrc =  when (status.code) {
                OpportunityDefaultStatus.Won.value -> Icons.thumbsUp.drawable
                OpportunityDefaultStatus.Lost.value -> Icons.thumbsDown.drawable
                else -> Icons.changeStatus.drawable
            }
            // Uses the string resource whose name matches the description when there is one,
            // otherwise the raw description.
            popup.menu.add(0, counter, 0, resources.stringFromResourcesByName(status.description) ?: status.description)
            // Each icon is tinted with the status's own colour through GeneralUtils.colourMatch.
            popup.menu.findItem(counter).also { it.setIcon(getDrawable(iconSrc)); it.icon?.setTint(requireContext().getColor(GeneralUtils.colourMatch(status.getColor())))  }.setOnMenuItemClickListener {
                changeStatus(possibleStatuses[it.itemId])
                true
            }
        }

        popup.show()
    }

    /**
     * Both permissions give "Tasks & Appointments", only appointment_View gives Appointments, and
     * every other case gives Tasks.
     */
    private fun getTasksContextMenuTitle(): String =
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View))
            getString(R.string.Tasks) + " & " + getString(R.string.Appointments) else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) getString(R.string.Appointments) else getString(R.string.Tasks)

    /**
     * Won and Lost go through OpportunityStatusForm, while any other status is applied and synced
     * directly here.
     */
    private fun changeStatus(status: Aux) {
        when (status.code) {
            OpportunityDefaultStatus.Won.value -> {
                // When lines of interest are mandatory on qualify and the list is empty, closing
                // is refused with an alert instead of opening the form; Lost below applies the
                // same rule.
                if (UserSettings.opportunityLinesOfInterestMandatory() == LineOfInterestMandatory.onQualify && opportunity.linesOfInterest.isEmpty())
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.You_must_inform_at_least_one_line_of_interest))
                else
                    OpportunityStatusForm(opportunity, OpportunityStatus.won, this)
                    .show(parentFragmentManager.beginTransaction(), OpportunityStatusForm.TAG)
            }
            OpportunityDefaultStatus.Lost.value -> {
                if (UserSettings.opportunityLinesOfInterestMandatory() == LineOfInterestMandatory.onQualify && opportunity.linesOfInterest.isEmpty())
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.You_must_inform_at_least_one_line_of_interest))
                else
                    OpportunityStatusForm(opportunity, OpportunityStatus.lost, this)
                    .show(parentFragmentManager.beginTransaction(), OpportunityStatusForm.TAG)
            }
            else -> {
                // Moving a closed opportunity back to an open status clears its final close date
                // and value; the reason and description are cleared in every case.
                if (opportunity.closed == 1) {
                    opportunity.finalCloseDate = null
                    opportunity.finalCloseValue = 0.0
                }
                opportunity.status = status
                opportunity.closed = 0
                opportunity.statusReason = null
                opportunity.statusDescription = ""
                // Saves locally first, then pushes this opportunity; the callback ignores both
                // results and reloads the screen even if the push did not succeed.
                OpportunityController.update(opportunity)

                SyncOnDemandController.push(opportunity.GUID, SyncItem.opportunities) { _,_-> loadData() }
            }
        }
    }

    /**
     * Every path calls the callback exactly once: missing permissions, a failed sync, an empty
     * task list and a successful insert all end in callback().
     */
    internal fun loadTaskSection(callback: () -> Unit) {
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View))
            // Tasks for this opportunity are synced before the section is read, and permissions
            // are checked again once the sync returns.
            SyncOnDemandController.getTasks(Entity.opportunity, opportunity.GUID) { done ->
                if (done && (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
                    TaskController.sharedInstance().getSection(Entity.opportunity, opportunity.GUID).also { tasksSection ->
                        if (tasksSection.tasks.isNotEmpty()) {
                            // Inserts the section at the slot unless a tasks section is already
                            // there, in which case it is replaced; for example, the first load of
                            // an open opportunity inserts at 2 and moves the information section
                            // to 3, and a later refresh from shouldLoadData(task) overwrites slot
                            // 2.
                            if (info[completeTasksSectionIndex].type != SectionPastillaType.tasks)
                                info.add(completeTasksSectionIndex, tasksSection)
                            else
                                info[completeTasksSectionIndex] = tasksSection
                            // The section list was changed in place, so the adapter is told to
                            // redraw all rows.
                            adapter.notifyDataSetChanged()
                        }
                        callback()
                    }
                } else
                    callback()
            }
        else
            callback()
    }

    /**
     * Shows a loading dialog, rebuilds all sections and a new adapter, and closes the dialog only
     * after loadTaskSection's callback runs.
     */
    fun loadData() {
        val dialog = LoadingDialog(requireContext()).also { it.startLoadingDialog(true) }
        MainScope().launch(Dispatchers.Main) {
            // When the opportunity can no longer be found, the stored opportunity and the previous
            // section list are kept as they are.
            OpportunityController.find(opportunity.GUID)?.also { oppo ->
                opportunity = oppo
                info = ArrayList()
                completeTasksSectionIndex = 2
                info.add(OpportunityController.getMainSection(opportunity))
                info.add(OpportunityController.getCustomerSection(opportunity))
                // A closed opportunity gets its status reason section at position 2, which pushes
                // the tasks slot from 2 to 3.
                if (opportunity.closed == 1) {
                    info.add(OpportunityController.getStatusReasonSection(opportunity))
                    completeTasksSectionIndex++
                }
                info.add(OpportunityController.getInformationSection(opportunity))
                // Uses the same condition as the approve and disapprove menu items.
                if (UserSettings.opportunityValidation() && validation != null)
                    info.add(OpportunityController.getValidationSection(opportunity))
                info.add(OpportunityController.getLinesOfInterestSection(opportunity))
                // `isEmpty() == false` is false when the address is null, so this section needs
                // the setting enabled and a non-null, non-empty address.
                if (UserSettings.opportunityAddress() && opportunity.address?.isEmpty() == false)
                    info.add(OpportunityController.getAddressSection(opportunity))
                // The decider section is skipped when the decider is the contact, so the same
                // person is not shown twice; the controller may also return null.
                if (opportunity.contactGUID != opportunity.deciderGUID)
                    OpportunityController.getDeciderSection(opportunity)?.also { info.add(it) }
                OpportunityController.getContactSection(opportunity)?.also { info.add(it) }
                // The owner section is added only when at least one owner is assigned.
                if (OpportunityController.getAssignedUsersToOpportunity(opportunity.GUID, RepType.owner).isNotEmpty())
                    OpportunityController.getAssignedOwnerSection(opportunity)?.also { info.add(it) }
                info.add(OpportunityController.getAssignedUsersSection(opportunity))
                // An empty description gives no description section.
                if (opportunity.desc.isNotEmpty()) OpportunityController.getDescriptionSection(opportunity).also { info.add(it) }
            }

            // This fragment is passed positionally as the main section listener and by name for
            // the user, contact, task and pastilla listeners.
            adapter = CustomDetailAdapter(requireContext(), info, this@OpportunityDetailFrg, usersSectionListener = this@OpportunityDetailFrg, contactsSectionListener = this@OpportunityDetailFrg, tasksSectionListener = this@OpportunityDetailFrg, pastillasSectionListener = this@OpportunityDetailFrg)
            binding?.list?.adapter = adapter
            // Adds the tasks section, then closes the loading dialog and restores the scroll
            // position.
            MainScope().launch(Dispatchers.Main) {
                // Adds the tasks section, then closes the loading dialog and restores the scroll position
                loadTaskSection {
                    dialog.dismissDialog()
                    listScrollPosition?.also { binding?.list?.setSelection(it) }
                }
            }
        }
    }

    /**
     * Does nothing without an account; when the account already has work order drafts, the user is
     * asked first.
     */
    private fun createWorkOrder() {
        opportunity.account?.also { acc ->
            WorkOrderController.sharedInstance().also { wCtrl ->
                if (wCtrl.hasDrafts(acc.GUID))
                    createWorkOrderOrGoToDrafts(acc)
                else
                    createNewWorkOrder(acc)
            }
        }
    }

    private fun createWorkOrderOrGoToDrafts(account: Account) {
        // Three choices: Cancel does nothing, selecting an existing draft opens the work order
        // screen, and creating a new one runs createNewWorkOrder.
        CustomAlertDialog(requireContext()).also { it.setTitle(getString(R.string.Create_new_work_order)); it.setMessage(getString(R.string.Theres_some_existing_drafts)); it.cancelButton(getString(R.string.Cancel)) { }; it.negativeButton(getString(R.string.Select_an_existing_one), R.color.colorPrimary) { (activity as MainActivity).replaceFragment(WorkOrderFrg(), true) }; it.negativeButton(getString(R.string.Create_new_one)) { createNewWorkOrder(account) } }.show()
    }

    /**
     * Creates and saves a finished, non-billable task linked to this opportunity, relates it to
     * the account and contacts, starts a work order for it and opens the work order screen.
     */
    private fun createNewWorkOrder(account: Account) {
        Task().also { t ->
            t.relatedEntity = Entity.opportunity
            t.relatedEntityGUID = opportunity.GUID
            t.billable = 0
            t.relatedEntityName = opportunity.subject
            t.closeDate=Date()
            t.status= TaskController.sharedInstance().doneStatus
            // The value returned by create is passed into each TaskRelation, so the relations are
            // built only after the task exists.
            TaskController.sharedInstance().create(t).also {
                if (opportunity.accountGUID.isNotEmpty()) t.relatedTo.add(TaskRelation(it, Entity.account, opportunity.accountGUID))
                if (opportunity.contactGUID.isNotEmpty()) t.relatedTo.add(TaskRelation(it, Entity.contact, opportunity.contactGUID))
                // The decider is related only when it differs from the contact, which avoids a
                // duplicate contact relation.
                if (opportunity.deciderGUID.isNotEmpty() && opportunity.contactGUID != opportunity.deciderGUID) t.relatedTo.add(TaskRelation(it, Entity.contact, opportunity.deciderGUID))
                TaskRepository.addRelations(t.relatedTo)
                WorkOrderController.sharedInstance().newBulletin(account, "", t)
            }
        }
        (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
    }

    /**
     * Starts a quote in the cart, tied to the opportunity's GUID and code, and opens the catalog;
     * without an account it shows an alert instead.
     */
    private fun newQuote() {
        opportunity.account?.also { acc ->
            CartController.sharedInstance().also { cCtrl ->
                cCtrl.newOrder(acc, OrderType.quote, null, null, opportunity.GUID, opportunity.code)
                (activity as MainActivity).replaceFragment(CatalogFrg(), true)
            }
        } ?: run { GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.Account_not_found)) }
    }

    private fun phoneCall(phones: ArrayList<String>) { GeneralUtils.callPhone(requireContext(), phones) }

    private fun sendEmail(emails: ArrayList<String>) {
        GeneralUtils.sendEmail(requireContext(), emails, true)
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
        (activity as MainActivity).invalidateOptionsMenu()
    }

    /**
     * All reload callbacks from the opportunity, lines of interest, validation and status forms
     * end in a full loadData.
     */
    override fun shouldReload(opportunity: Opportunity) { loadData() }
    override fun shouldReload() { loadData() }
    override fun shouldLoadData() { loadData() }
    override fun updateOpportunity() { loadData() }

    /**
     * The row passes the tapped view as the popup anchor; a null view is ignored.
     */
    override fun statusButtonClicked(view: View?) { view?.also { showPopupMenu(it) } }
    /**
     * Tapping an assigned user starts an email to that user's address.
     */
    override fun usersOnItemClick(user: Rep) { sendEmail(arrayListOf(user.email)) }
    override fun goToMoreUsers() { (activity as MainActivity).replaceFragment(OpportunityDetailRelationsFrg(opportunity), true, null, false, false) }
    override fun contactsOnItemClick(contact: Contact) { (activity as MainActivity).replaceFragment(ContactDetailFrg(contact), true, null, false, false) }
    override fun tasksOnItemClick(task: Task) { (context as MainActivity).replaceFragment(TaskDetailFrg(task), true) }
    /**
     * Same shared-filter setup as the tasks menu item, but with the concluded clause.
     */
    override fun goToMoreTasks() {
        TaskController.sharedInstance().searchClause.masterFilter = TaskFilter(getString(R.string.Full_Search), "", "", "", TaskFilterType.clause, arrayListOf(TaskFilterClause.concludedClause()), null, false, true, false, null, null, null)
        TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
        (activity as MainActivity).replaceFragment(TaskListFrg(false, Entity.opportunity, opportunity.GUID, opportunity.subject,  null, null), true, null, false, false)
    }
    override fun pastillaOnItemClick(pastilla: Pastilla) {
        // Pastillas tagged "address" and "account_original" are handled first; other pastillas are
        // handled by their action, then by their account GUID.
        if (pastilla.tag == "address") {
            OpportunityController.findAddress(opportunity.GUID)?.also { (activity as MainActivity).replaceFragment(GenericMapFrg(it), true, null, false, false) } ?: run { GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.No_address)) }
        } else if (pastilla.tag == "account_original") {
            // Prefers the account read again from AccountController; if it is not found, the
            // account stored on the opportunity is used, and with neither nothing happens.
            AccountController.find(opportunity.accountGUID)?.also { (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true, null, false, false) } ?: run { opportunity.account?.also { (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true, null, false, false) } }
        } else {
            // A call or email action uses the pastilla message as the number or address; a
            // pastilla with no action and an empty accountGUID does nothing.
            when {
                pastilla.action == PastillaAction.call -> phoneCall(arrayListOf(pastilla.message))
                pastilla.action == PastillaAction.email -> sendEmail(arrayListOf(pastilla.message))
                pastilla.accountGUID.isNotEmpty() -> (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(pastilla.accountGUID), true, null, false, false)
            }
        }
    }

    /**
     * Item updates from the adapter need no handling on this screen.
     */
    override fun didUpdateItem() { }

    /**
     * Only the description and lines of interest sections have a "more" screen; other section
     * types are ignored.
     */
    override fun goToMoreGenericPastilla(sectionPastilla: SectionPastilla) {
        when (sectionPastilla.type) {
            SectionPastillaType.description -> FullDescriptionFrg(getString(R.string.Description), opportunity.desc).show(parentFragmentManager.beginTransaction(), FullDescriptionFrg.TAG)
            SectionPastillaType.linesOfInterest -> (activity as MainActivity).replaceFragment(LinesOfInterestListFrg(Entity.opportunity, null, opportunity, this), true)
            else -> {}
        }
    }

    /**
     * After a work log is saved, only the tasks section is refreshed, with no full reload and no
     * loading dialog.
     */
    override fun shouldLoadData(task: Task) { CustomToast.make(requireContext(), getString(R.string.Activity_registered_correctly)); loadTaskSection { } }
    override fun shouldCreateTask(taskType: TaskType) {
        openTaskForm(taskType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view be released; later `binding?.` calls then do nothing.
        _binding = null
    }
}
