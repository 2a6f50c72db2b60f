/*
 * Shows the detail screen for one account. onCreate looks the account up by the GUID in the
 * fragment arguments. onViewCreated then computes the permission flags, builds the floating action
 * menu from them and calls loadData. loadData rebuilds the ordered list of sections shown by
 * CustomDetailAdapter, and the tasks section is added once an on-demand sync answers. The fragment
 * is itself the listener for the adapter sections and for the case, task, work-log, address and
 * account forms, so most callbacks either reload data or navigate through
 * MainActivity.replaceFragment. The state these methods share is account, info,
 * completeTasksSectionIndex and listScrollPosition.
 */
package net.alvedor.repcamp.ui.accounts.detail

import android.content.Intent
import android.net.Uri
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.AccountDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.db.repositories.SortByMediaType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskStatus
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.addresses.AccountAddressesFrg
import net.alvedor.repcamp.ui.accounts.addresses.AccountAddressesFrg.ShouldReloadDetail
import net.alvedor.repcamp.ui.accounts.boe.BillsOfExchangeFrg
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.accounts.form.AccountForm.ShouldReload
import net.alvedor.repcamp.ui.accounts.outstandingOrders.OutstandingOrdersFrg
import net.alvedor.repcamp.ui.accounts.relations.AccountDetailDistributorsFrg
import net.alvedor.repcamp.ui.accounts.relations.AccountDetailRelationsFrg
import net.alvedor.repcamp.ui.accounts.reports.AccountReportListFrg
import net.alvedor.repcamp.ui.accounts.salesDocuments.SalesDocumentListFrg
import net.alvedor.repcamp.ui.accounts.soldItems.SoldItemsGeneralFrg
import net.alvedor.repcamp.ui.cases.form.CaseForm
import net.alvedor.repcamp.ui.cases.form.CaseForm.AccountDetailListener
import net.alvedor.repcamp.ui.cases.list.CasesListFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter.ActionsSectionListener
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter.ContactsSectionListener
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter.MainSectionListener
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter.PastillaSectionListener
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter.TasksSectionListener
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter.UsersSectionListener
import net.alvedor.repcamp.ui.generic.fullDesc.FullDescriptionFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.generic.map.GenericMapFrg
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.notes.list.NotesFrg
import net.alvedor.repcamp.ui.notes.list.NotesFrg.NotesInterface
import net.alvedor.repcamp.ui.opportunities.list.OpportunitiesListFrg
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.tasks.form.TaskForm.TasksFormInterface
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm.TaskWorkLogFormInterface
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm.TaskWorkLogFormNewTaskInterface
import net.alvedor.repcamp.ui.tasks.list.TaskListFrg
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg
import net.alvedor.repcamp.ui.workOrderHistory.list.WorkOrderHistoryFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import java.util.Date

/**
 * Argument key written by newInstance and read back in onCreate; the two must use the same key, or
 * onCreate never finds the GUID.
 */
private const val ARG_ACCOUNT_GUID = "param1"

/**
 * Many callers call back into this fragment through its interfaces, including the detail adapter,
 * the task, work-log and case forms, and the address and account forms. Lifecycle and navigation
 * code casts activity or context to MainActivity, so hosting it in any other activity throws
 * ClassCastException.
 */
class AccountDetailFrg : Fragment(), MenuProvider, NotesInterface, ShouldReload, ShouldReloadDetail, MainSectionListener,
    ActionsSectionListener, UsersSectionListener, ContactsSectionListener, TasksSectionListener, PastillaSectionListener,
    TasksFormInterface, TaskWorkLogFormInterface, TaskWorkLogFormNewTaskInterface, AccountDetailListener{
    /**
     * Set in onCreateView and cleared in onDestroyView. Callers reach the views through the
     * nullable binding with ?. chains, so a callback that arrives after the view is gone does
     * nothing instead of crashing.
     */
    private var _binding: AccountDetailFragmentBinding? = null
    internal val binding get() = _binding
    /**
     * Assigned only in onCreate, and only when the arguments hold a GUID. A fragment built without
     * newInstance leaves it uninitialised, and the first read then throws
     * UninitializedPropertyAccessException. loadData replaces it with a freshly found copy on
     * every successful reload.
     */
    private lateinit var account: Account
    /**
     * Built by loadData each time the account is found. loadTaskSection calls notifyDataSetChanged
     * on it after editing info, so it depends on loadData having run first.
     */
    private lateinit var adapter: CustomDetailAdapter

    /**
     * Permission flags filled by gatherPermissions and read by setFabMenu, so gatherPermissions
     * must run first, as onViewCreated does. Creating opportunities, cases, orders, quotes and
     * work orders also requires account.status == 1, and orders require a customer as well. The
     * task and appointment flags depend only on permissions.
     */
    var opportunityCreate: Boolean = false
    var caseCreate: Boolean = false
    var taskView: Boolean = false
    var taskCreate: Boolean = false
    var appointmentView: Boolean = false
    var appointmentCreate: Boolean = false
    var orderCreate: Boolean = false
    var quoteCreate: Boolean = false
    var workOrderCreate: Boolean = false

    companion object {
        /**
         * Stores the GUID in the arguments rather than in a field. The arguments survive fragment
         * recreation, so onCreate can always look the account up again.
         */
        @JvmStatic
        fun newInstance(accountGUID: String) =
            AccountDetailFrg().apply {
                arguments = Bundle().apply {
                    putString(ARG_ACCOUNT_GUID, accountGUID)
                }
            }
    }

    /**
     * Row to return to after a reload. onPause stores the middle visible row; for example, rows 10
     * to 20 visible give (20 + 10) / 2 = 15. It stays null until the first pause and is applied
     * with setSelection once the tasks section has loaded.
     */
    var listScrollPosition: Int? = null

    /**
     * Sections shown by the adapter, in display order. loadData swaps in a new list and builds a
     * new adapter over it. loadTaskSection later edits this same list in place and notifies that
     * adapter, so the field and the adapter must refer to one list.
     */
    private var info: ArrayList<SectionPastilla> = arrayListOf()
    /**
     * Index in info where the tasks section goes. loadData resets it to 4 and adds one more for
     * each optional section placed before it, so it has to move with any section added or removed
     * before that point.
     */
    private var completeTasksSectionIndex: Int = 3

    /**
     * If the GUID is present but AccountController has no matching account, an empty Account is
     * used. Later code then never sees null but may see blank fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val accountGUID = it.getString(ARG_ACCOUNT_GUID)
            accountGUID?.let { guid ->
                account = AccountController.find(guid) ?: Account()
            }
        }
    }

    /**
     * Both visible positions are read from the same ListView. When the view is already gone,
     * listScrollPosition becomes null and no position is restored later.
     */
    override fun onPause() {
        val list = this.binding?.list
        listScrollPosition = list?.let {
            val firstPosition = this.binding?.list?.firstVisiblePosition ?: 0
            (it.lastVisiblePosition + firstPosition) / 2
        }
        super.onPause()
    }

    /**
     * Undoes what onResume did by unlocking the drawer. It also asks the activity to rebuild its
     * options menu once this screen is no longer shown.
     */
    override fun onStop() {
        super.onStop()

        (activity as MainActivity).unlockDrawer()
        (activity as MainActivity).invalidateOptionsMenu()
    }

    /**
     * The drawer stays locked while this screen is in front and is unlocked again in onStop.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = AccountDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The toolbar title comes from the account found in onCreate, before loadData refreshes it.
     * The order of the last three calls matters: the flags must exist before setFabMenu reads
     * them, and loadData runs last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = account.mainName

        (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon?.setTint(
            resources.getColor(R.color.fontColor, requireContext().theme)
        )

        // The provider is tied to the view lifecycle at RESUMED. Its items appear only while the
        // screen is resumed and are removed automatically when the view is destroyed, so
        // onCreateMenu can run several times over the fragment's life.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        gatherPermissions()
        setFabMenu()
        loadData()
    }

    /**
     * Rebuilds the floating menu from scratch. removeAllMenuButtons runs first, so a repeated call
     * does not duplicate buttons. The FAB is shown only when one of the nine flags is true. Each
     * button runs its action and then closes the menu without animation through close(false).
     */
    private fun setFabMenu() {
        val isBigMenuEnabled = orderCreate || quoteCreate || workOrderCreate || opportunityCreate || caseCreate || taskCreate || appointmentCreate || taskView || appointmentView
        this.binding?.fab?.visibility = if (isBigMenuEnabled) View.VISIBLE else View.GONE

        this.binding?.fab?.setClosedOnTouchOutside(true)
        this.binding?.fab?.removeAllMenuButtons()

        // The catalog button depends on the product permission and an active account (status 1),
        // not on the flags. Its label depends on whether the account is a customer or a prospect.
        if (LoginController.sharedInstance().hasPermissions(Permission.product_View)){
            if (account.status == 1){
                FloatingActionButtonExtension(requireContext()).apply {
                    val message = this@AccountDetailFrg.getString(if (account.entityType == AccountType.customer) R.string.See_customer_catalog else R.string.See_prospect_catalog)
                    this.addIcon(message, R.drawable.squared_menu_icon)
                    this.setOnClickListenerWithDebounce {
                        showCatalogWithAccountPrices()
                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        if (orderCreate){
            if (account.status == 1){
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.New_order), R.drawable.create_order_icon)

                    this.setOnClickListenerWithDebounce {
                        // Drafts are checked for this account and type (the null argument is
                        // passed as is). If any exist, the user chooses between a draft and a new
                        // order; otherwise a new order starts directly.
                        val handler = OrderQuoteHistoryController.hasDrafts(account.GUID, null, OrderType.order)
                        if (handler)
                            createOrderOrGoToDrafts(OrderType.order)
                        else
                            createNewOrder(OrderType.order)

                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        if (quoteCreate) {
            if (account.status == 1) {
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.New_quote), R.drawable.create_order_icon)

                    this.setOnClickListenerWithDebounce{
                        // Same draft check as for orders, but with the quote type, so quote and
                        // order drafts are counted separately.
                        val handler = OrderQuoteHistoryController.hasDrafts(account.GUID, null, OrderType.quote)
                        if (handler)
                            createOrderOrGoToDrafts(OrderType.quote)
                        else
                            createNewOrder(OrderType.quote)

                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        if (opportunityCreate){
            if (account.status == 1){
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.New_opportunity), R.drawable.goal_icon)
                    this.setOnClickListenerWithDebounce {
                        // The search clause is set on the shared OpportunityController before the
                        // list opens, so the list starts filtered to this account.
                        OpportunityController.sharedInstance().filter = OpportunityController.newOpportunitySearchClause(account.GUID)
                        startFragmentWithGUID(OpportunitiesListFrg(false, account, true))
                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        if (caseCreate) {
            if (account.status == 1){
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.New_case), R.drawable.headset_icon)
                    this.setOnClickListenerWithDebounce {
                        val controller = CaseController.sharedInstance()
                        // As for opportunities, the shared CaseController filter is narrowed to
                        // this account before the case list is opened.
                        controller.filter = controller.newCaseSearchClause(account.GUID)
                        startFragmentWithGUID(CasesListFrg(false, account, true))
                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        if (workOrderCreate) {
            if (account.status == 1){
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.New_work_order), R.drawable.agreement_icon)
                    this.setOnClickListenerWithDebounce {
                        // Work orders go through a dialog that may first relate them to a case.
                        // See createWorkOrderWithCaseDialog.
                        createWorkOrderWithCaseDialog()
                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        if (taskCreate || appointmentCreate) {
            if (appointmentCreate){
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.Schedule_appointment), R.drawable.schedule_icon)

                    this.setOnClickListenerWithDebounce {
                        openTaskForm(TaskType.appointment)
                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }

            if (taskCreate){
                FloatingActionButtonExtension(requireContext()).apply {
                    this.addIcon(this@AccountDetailFrg.getString(R.string.Schedule_task), R.drawable.task_planning_icon)
                    this.setOnClickListenerWithDebounce {
                        openTaskForm(TaskType.task)
                        this@AccountDetailFrg.binding?.fab?.close(false)
                    }

                    this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
                }
            }
        }

        // The work-log button appears when tasks or appointments can be viewed, even without
        // permission to create them.
        if (taskView || appointmentView) {
            FloatingActionButtonExtension(requireContext()).apply {
                this.addIcon(this@AccountDetailFrg.getString(R.string.New_work_log), R.drawable.realtime_icon)
                this.setOnClickListenerWithDebounce {
                    openWorkLog()
                    this@AccountDetailFrg.binding?.fab?.close(false)
                }

                this@AccountDetailFrg.binding?.fab?.addMenuButton(this)
            }
        }
    }

    /**
     * With case_Create, the dialog offers three paths. Cancel does nothing. "Relate to case" opens
     * CaseForm, which reports back through didCreateCase. "Create without case" goes straight to
     * the work-order draft check. Without that permission, the dialog is skipped and only the
     * draft check runs. Every path that goes ahead ends in createWorkOrderOrGoToDrafts or
     * createWorkOrder.
     */
    private fun createWorkOrderWithCaseDialog() {
        if (LoginController.sharedInstance().hasPermissions(Permission.case_Create)) {
            CustomAlertDialog(requireContext()).apply {
                setTitle(this@AccountDetailFrg.getString(R.string.Work_order))
                setMessage(this@AccountDetailFrg.getString(R.string.You_are_about_to_create_a_workorder_without_a_case))
                cancelButton(this@AccountDetailFrg.getString(R.string.Cancel)) {}

                negativeButton(this@AccountDetailFrg.getString(R.string.Relate_to_case), R.color.colorPrimary){
                    val case = Case()
                    // This fragment is passed as the AccountDetailListener, which is how a newly
                    // created case continues into didCreateCase and then into a work order.
                    val form = CaseForm(case, false, account, false, false, true, false, null, this@AccountDetailFrg)
                    val transation = parentFragmentManager.beginTransaction()
                    form.show(transation, CaseForm.TAG)
                }

                positiveButton(this@AccountDetailFrg.getString(R.string.Create_without_case)) {
                    // An existing work-order draft for the account leads to a choice between that
                    // draft and a new one; otherwise the work order is created at once.
                    if (WorkOrderController.sharedInstance().hasDrafts(account.GUID))
                        createWorkOrderOrGoToDrafts()
                    else
                        createWorkOrder(account)
                }

                show()
            }
        } else {
            if (WorkOrderController.sharedInstance().hasDrafts(account.GUID))
                createWorkOrderOrGoToDrafts()
            else
                createWorkOrder(account)
        }
    }

    /**
     * Opens a blank task of the given type, already linked to this account. Customers are linked
     * as Entity.account and prospects as Entity.prospect, with the account GUID and main name
     * filled in. The controller's default status is used, and this fragment is the form's
     * listener.
     */
    private fun openTaskForm(type: TaskType) {
        val task = Task("", TaskController.sharedInstance().defaultStatus).apply {
            this.type = type
            relatedEntity = if (account.entityType == AccountType.customer) Entity.account else Entity.prospect
            relatedEntityGUID = account.GUID
            relatedEntityName = account.mainName
        }

        val form = TaskForm(task, false, this, null)
        val transation = parentFragmentManager.beginTransaction()
        form.show(transation, TaskForm.TAG)
    }

    /**
     * A work log is recorded against a task that is already finished: it is closed now with the
     * controller's done status and linked to the account the same way as in openTaskForm. This
     * fragment fills two listener slots of the form, so a request for a new task comes back
     * through shouldCreateTask.
     */
    private fun openWorkLog() {
        val task = Task().apply {
            relatedEntity = if (account.entityType == AccountType.customer) Entity.account else Entity.prospect
            relatedEntityGUID = account.GUID
            relatedEntityName = account.mainName
            closeDate = Date()
            status = TaskController.sharedInstance().doneStatus;
        }

        val code = account.code
        val mainName = account.mainName

        val taskWorkLog = TaskWorkLog()
        val form = TaskWorkLogForm(task, mainName, code, taskWorkLog, this, null, this)
        val transaction = parentFragmentManager.beginTransaction()
        form.show(transaction, TaskWorkLogForm.TAG)
    }

    /**
     * Syncs this account's tasks, then puts the tasks section at completeTasksSectionIndex. If a
     * tasks section is already there it is replaced, otherwise one is inserted, so repeated calls
     * do not stack duplicates. The permission is checked again when the sync answers. The callback
     * is invoked exactly once on every path (no permission, failed sync, no tasks, or section
     * updated), which loadData relies on to close its loading dialog.
     */
    internal fun loadTaskSection(callback: () -> Unit){
        if (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View)){
            val entity = if (account.entityType == AccountType.customer) Entity.account else Entity.prospect
            SyncOnDemandController.getTasks(entity, account.GUID) { success ->
                if (success && (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
                    val pastilla = TaskController.sharedInstance().getSection(entity, account.GUID)
                    if (pastilla.tasks.isNotEmpty()) {
                        // Only the slot at the index is checked. This works because loadData
                        // always leaves that slot pointing at the first section that comes after
                        // the address section.
                        if (this.info[completeTasksSectionIndex].type != SectionPastillaType.tasks)
                            this.info.add(completeTasksSectionIndex, pastilla)
                        else
                            this.info[completeTasksSectionIndex] = pastilla

                        adapter.notifyDataSetChanged()
                        callback()
                    } else {
                        callback()
                    }
                } else {
                    callback()
                }
            }
        } else {
            callback()
        }
    }

    /**
     * Shows a blocking loading dialog, then rebuilds the whole screen. If AccountController no
     * longer finds the account, info and the adapter keep their previous content. The tasks step
     * always runs afterwards and dismisses the dialog. Callers include onViewCreated, the reload
     * callbacks and favourite toggling.
     */
    private fun loadData() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        // Dispatchers.Main posts the block instead of running it inline, so it runs after the
        // caller returns, once the loading dialog has been started.
        MainScope().launch(Dispatchers.Main){
            AccountController.find(account.GUID)?.let {

                this@AccountDetailFrg.info = arrayListOf()
                // Worked example with related accounts and contact details present but no
                // distributors: main 0, actions 1, contact 2, related 3, contact details 4,
                // address 5, and the index becomes 4 + 2 = 6. Tasks therefore land just after the
                // address section.
                this@AccountDetailFrg.completeTasksSectionIndex = 4

                // The refreshed copy replaces the field, so later clicks and menu actions use data
                // saved by edits made elsewhere.
                account = it
                this@AccountDetailFrg.info.add(AccountController.getMainSection(account))
                this@AccountDetailFrg.info.add(AccountController.getActionsSection())
                this@AccountDetailFrg.info.add(AccountController.getContactSection(account))

                AccountController.getRelatedAccounts(account)?.let { section ->
                    this@AccountDetailFrg.info.add(section)
                    this@AccountDetailFrg.completeTasksSectionIndex += 1
                }

                // The contact-details section appears when at least one phone, fax or email field
                // is non-empty.
                if (account.tel1.isNotEmpty() || account.tel2.isNotEmpty() || account.tel3.isNotEmpty() ||
                    account.fax.isNotEmpty() || account.email.isNotEmpty() || account.email2.isNotEmpty() || account.email3.isNotEmpty()){
                    this@AccountDetailFrg.info.add(AccountController.getAccountContatDetailsSection(account))
                    this@AccountDetailFrg.completeTasksSectionIndex += 1
                }

                // Distributor children are optional as well and shift the tasks index by one when
                // present.
                AccountController.getDistributorAccountsChilds(account, 2)?.let { section ->
                    this@AccountDetailFrg.info.add(section)
                    this@AccountDetailFrg.completeTasksSectionIndex += 1
                }
                // These three sections are always added. The index points at the users slot, so
                // tasks end up between addresses and users.
                this@AccountDetailFrg.info.add(AccountController.getAddressSection(account))
                this@AccountDetailFrg.info.add(AccountController.getAssignedUsersSection(account, 4))
                this@AccountDetailFrg.info.add(AccountController.getRelatedContactsSection(account, 6))

                // Trade information uses the permission that matches the account type. It comes
                // after the tasks position, so it does not change completeTasksSectionIndex.
                if ((account.entityType == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Trade_View)) || (account.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Trade_View))) {
                    this@AccountDetailFrg.info.add(AccountController.getTradeInformationSection(account))
                }

                // The risk section appears only for customers with the bills-of-exchange risk
                // permission. Prospects never get it.
                if (account.entityType == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Boe_Risk)) {
                    this@AccountDetailFrg.info.add(AccountController.getRiskSection(account))
                }

                if(account.socialInfo.isNotEmpty()) {
                    this@AccountDetailFrg.info.add(AccountController.getSocialSection(account))
                }

                if(account.description.isNotEmpty()){
                    this@AccountDetailFrg.info.add(AccountController.getDescriptionSection(account))
                }

                // A new adapter is created on every load, with this fragment in its listener
                // slots, and it replaces the list's previous adapter.
                this@AccountDetailFrg.adapter = CustomDetailAdapter(requireContext(), this@AccountDetailFrg.info, this@AccountDetailFrg, null, this@AccountDetailFrg, this@AccountDetailFrg, this@AccountDetailFrg, this@AccountDetailFrg, this@AccountDetailFrg)
                this@AccountDetailFrg.binding?.list?.adapter = this@AccountDetailFrg.adapter
            }

            // Started from inside the first block, so it runs only after info and the adapter have
            // been rebuilt, which loadTaskSection needs.
            MainScope().launch(Dispatchers.Main){
                this@AccountDetailFrg.loadTaskSection {
                    // Restore the list position kept in onPause once the tasks section is in place
                    listScrollPosition?.let { position ->
                        this@AccountDetailFrg.binding?.list?.setSelection(position)
                    }
                    // The dialog closes only through this callback. It is reached because
                    // loadTaskSection always calls it back exactly once.
                    loadingDialog.dismissDialog()
                }
            }
        }
    }

    /**
     * Reads status and entityType from the account found in onCreate. It is called only from
     * onViewCreated, so reloads through loadData do not recompute the flags or the floating menu.
     */
    private fun gatherPermissions() {
        opportunityCreate = LoginController.sharedInstance().hasPermissions(Permission.opportunity_Create) && account.status == 1
        caseCreate = LoginController.sharedInstance().hasPermissions(Permission.case_Create) && account.status == 1
        taskView = LoginController.sharedInstance().hasPermissions(Permission.task_View)
        taskCreate = LoginController.sharedInstance().hasPermissions(Permission.task_Create)
        appointmentView = LoginController.sharedInstance().hasPermissions(Permission.appointment_View)
        appointmentCreate = LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)
        orderCreate = LoginController.sharedInstance().hasPermissions(Permission.order_Create) && account.entityType == AccountType.customer && account.status == 1
        quoteCreate = LoginController.sharedInstance().hasPermissions(Permission.quote_Create) && account.status == 1
        workOrderCreate = LoginController.sharedInstance().hasPermissions(Permission.workOrder_Create) && account.status == 1
    }

    private fun showCatalogWithAccountPrices() {
        // Starts an order in the shared cart for this account before the catalog opens.
        CartController.sharedInstance().newOrderOnlyToDisplayPrices(account)
        (activity as MainActivity).replaceFragment(CatalogFrg(), true)
    }

    /**
     * Cancel does nothing. "Select an existing one" opens the drafts dialog for this account and
     * order type. "Create new one" ignores the drafts and starts a new order.
     */
    private fun createOrderOrGoToDrafts(type: OrderType) {
        val title = if (type == OrderType.order) this.getString(R.string.create_new_order) else this.getString(
            R.string.create_new_quote)
        CustomAlertDialog(requireContext()).apply {
            setTitle(title)
            setMessage(this@AccountDetailFrg.getString(R.string.Theres_some_existing_drafts))
            cancelButton(this@AccountDetailFrg.getString(R.string.Cancel)) {}
            negativeButton(this@AccountDetailFrg.getString(R.string.Select_an_existing_one), R.color.colorPrimary) {
                val frg = ManageDraftsFrg(ManageDraftsType.order, account, null, null, type)
                val transaction = parentFragmentManager.beginTransaction()
                frg.show(transaction, ManageDraftsFrg.TAG)
            }
            positiveButton(this@AccountDetailFrg.getString(R.string.Create_new_one)) {
                this@AccountDetailFrg.createNewOrder(type)
            }
            show()
        }
    }

    private fun createWorkOrderOrGoToDrafts() {
        CustomAlertDialog(requireContext()).apply {
            setTitle(this@AccountDetailFrg.getString(R.string.Create_new_work_order))
            setMessage(this@AccountDetailFrg.getString(R.string.Theres_some_existing_drafts))
            // Unlike the order variant, this dialog has no cancel button and cannot be dismissed,
            // so the user must pick a draft or a new work order.
            setCancelable(false)
            negativeButton(this@AccountDetailFrg.getString(R.string.Select_an_existing_one), R.color.colorPrimary) {
                val frg = ManageDraftsFrg(ManageDraftsType.workorder, account)
                val transaction = parentFragmentManager.beginTransaction()
                frg.show(transaction, ManageDraftsFrg.TAG)
            }
            positiveButton(this@AccountDetailFrg.getString(R.string.Create_new_one)) {
                this@AccountDetailFrg.createWorkOrder(account)
            }
            show()
        }
    }

    private fun createNewOrder(type: OrderType) {
        // Opens the catalog only after the shared cart holds a new order of the given type for
        // this account.
        CartController.sharedInstance().newOrder(account, type, null)
        (activity as MainActivity).replaceFragment(CatalogFrg(), true)
    }

    private fun createWorkOrder(account: Account, task: Task? = null) {
        // The optional task is the finished task built in didCreateCase. Other callers leave it
        // null.
        WorkOrderController.sharedInstance().newBulletin(account, "", task)
        (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
    }

    private fun goToNotes(){
        // Notes use Entity.customer for customers, whereas tasks use Entity.account. This fragment
        // is passed as the notes listener.
        val entityType = if (account.entityType == AccountType.customer) Entity.customer else Entity.prospect
        startFragmentWithGUID(NotesFrg(entityType, NoteRelatedEntity.account, account.GUID, account.mainName, false, null, this))
    }

    /**
     * Inflates the static menu, then sets each item's visibility from permissions and the account
     * type. It also adds items that are not in the XML, including recent sales, outstanding
     * orders, bills of exchange and the archive and documents submenus. Because the menu is
     * rebuilt on every invalidation, visibility always reflects the current permissions.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.accounts_detail_menu, menu)

        // Editing and deleting apply only to prospects. Customer accounts never show these items.
        val canEditProspect = account.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Edit)
        val canDeleteProspect = account.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Delete)

        val canAddMediaProspect = (account.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Media_View))
                || (account.entityType == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Media_View))

        val canViewOpportunities = LoginController.sharedInstance().hasPermissions(Permission.opportunity_View)
        val canViewCases = LoginController.sharedInstance().hasPermissions(Permission.case_View)

        val canViewOrders = LoginController.sharedInstance().hasPermissions(Permission.order_View)
        val canViewQuotes = LoginController.sharedInstance().hasPermissions(Permission.quote_View)
        val canViewWorkorders = LoginController.sharedInstance().hasPermissions(Permission.workOrder_View)

        val canViewRecentSales = LoginController.sharedInstance().hasPermissions(Permission.customer_Statistics_Sale_View) && account.entityType == AccountType.customer
        val canViewPendingOrders = LoginController.sharedInstance().hasPermissions(Permission.customer_Pending_Orders_View) && account.entityType == AccountType.customer
        val canViewBOE = LoginController.sharedInstance().hasPermissions(Permission.customer_BOE_View) && account.entityType == AccountType.customer

        val canViewNotes = (LoginController.sharedInstance().hasPermissions(Permission.customer_Note_View) && account.entityType == AccountType.customer ) ||
                (LoginController.sharedInstance().hasPermissions(Permission.prospect_Note_View) && account.entityType == AccountType.prospect)

        val canViewTasks = LoginController.sharedInstance().hasPermissions(Permission.task_View)
        val canViewAppointments = LoginController.sharedInstance().hasPermissions(Permission.appointment_View)

        val canViewOrdersDocuments = LoginController.sharedInstance().hasPermissions(Permission.order_View) && account.entityType == AccountType.customer
        val canViewDeliveryNotesDocuments = LoginController.sharedInstance().hasPermissions(Permission.Delivery_Note_View) && account.entityType == AccountType.customer
        val canViewInvoiceDocuments = LoginController.sharedInstance().hasPermissions(Permission.Invoice_View) && account.entityType == AccountType.customer

        // Reports need the alvedor integration, a customer account and the sales statistics
        // permission; all three must hold.
        val canViewReports = UserSettings.integrationType.invoke() == IntegrationType.alvedor &&
                account.entityType == AccountType.customer &&
                LoginController.sharedInstance().hasPermissions(Permission.customer_Statistics_Sale_View)

        menu.findItem(R.id.editProspect).let { item ->
            item.icon?.setTint(requireContext().getColor(R.color.fontColor))
            item.isVisible = canEditProspect
        }

        menu.findItem(R.id.deleteProspect).let { item ->
            item.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            item.setTitleColor(requireContext(), R.color.dynamicRed)
            item.isVisible = canDeleteProspect
        }

        ((account.entityType == AccountType.customer && LoginController.sharedInstance().hasPermissions(Permission.customer_Address_View)) || (account.entityType == AccountType.prospect && LoginController.sharedInstance().hasPermissions(Permission.prospect_Address_View))).apply {
            // Inside apply, this is the Boolean computed just above, so it becomes the item's
            // visibility.
            menu.findItem(R.id.addresses).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = this
            }
        }

        canAddMediaProspect.apply {
            menu.findItem(R.id.media).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = this
            }
        }

        canViewOpportunities.apply {
            menu.findItem(R.id.account_detail_opportunities).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = this
            }
        }

        canViewCases.apply {
            menu.findItem(R.id.account_detail_cases).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = this
            }
        }

        (canViewTasks || canViewAppointments).apply {
            menu.findItem(R.id.account_detail_tasks).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                // The title shows tasks, appointments or both, depending on which view permissions
                // the user has. See getTasksContextMenuTitle.
                item.title = this@AccountDetailFrg.getTasksContextMenuTitle()
                item.isVisible = this
            }
        }

        canViewNotes.apply {
            menu.findItem(R.id.account_detail_notes).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = this
            }
        }

        canViewReports.apply {
            menu.findItem(R.id.account_detail_reports).let { item ->
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = this
            }
        }

        // These items are always added and then hidden when not permitted, so their ids always
        // exist in the menu.
        menu.add(0, R.id.account_detail_sold_items, 0, this.getString(R.string.Recent_sales)).also { item ->
            item.setIcon(getDrawable(R.drawable.procurement_icon))
            item.icon?.setTint(requireContext().getColor(R.color.fontColor))
            item.isVisible = canViewRecentSales
        }

        menu.add(0, R.id.account_detail_pending, 0, this.getString(R.string.Outstanding_Orders)).also { item ->
            item.setIcon(getDrawable(R.drawable.partially_shipped_icon))
            item.icon?.setTint(requireContext().getColor(R.color.fontColor))
            item.isVisible = canViewPendingOrders
        }

        menu.add(0, R.id.account_detail_boe, 0, this.getString(R.string.Bills_of_exchange)).also { item ->
            item.setIcon(getDrawable(R.drawable.get_cash_icon))
            item.icon?.setTint(requireContext().getColor(R.color.fontColor))
            item.isVisible = canViewBOE
        }

        // The archive submenu exists only if orders, quotes or work orders can be viewed. Its
        // first item covers both orders and quotes.
        if (canViewOrders || canViewQuotes || canViewWorkorders){

            val subMenu = menu.addSubMenu(0, R.id.account_detail_historics, 0, this.getString(R.string.Archive))

            menu.findItem(R.id.account_detail_historics)?.let {
                it.setIcon(getDrawable(R.drawable.send_to_cloud_icon))
                it.icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            subMenu.add(0, R.id.account_detail_historics_order, 1, this.getString(R.string.Outbox_Archive)).also { item ->
                item.setIcon(getDrawable(R.drawable.send_to_cloud_icon))
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = canViewOrders || canViewQuotes
            }

            subMenu.add(0, R.id.account_detail_historics_workorder, 3, this.getString(R.string.Workorder_archive)).also { item ->
                item.setIcon(getDrawable(R.drawable.send_to_cloud_icon))
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = canViewWorkorders
            }
        }

        // The quotes document item needs only quote_View, while orders, delivery notes and
        // invoices also require a customer account.
        if (canViewQuotes || canViewOrdersDocuments || canViewDeliveryNotesDocuments || canViewInvoiceDocuments) {
            val subMenu = menu.addSubMenu(0, R.id.account_detail_documents, 0, this.getString(R.string.Document))

            menu.findItem(R.id.account_detail_documents)?.let {
                it.setIcon(getDrawable(R.drawable.documents_icon))
                it.icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            subMenu.add(0, R.id.account_detail_quote_documents, 1, this.getString(R.string.Sales_documents_quotes).capitalized()).also { item ->
                item.setIcon(getDrawable(R.drawable.purchase_order_icon))
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = canViewQuotes
            }

            subMenu.add(0, R.id.account_detail_orders_documents, 1, this.getString(R.string.Sales_documents_orders).capitalized()).also { item ->
                item.setIcon(getDrawable(R.drawable.purchase_order_icon))
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = canViewOrdersDocuments
            }

            subMenu.add(0, R.id.account_detail_delivery_notes_documents, 1, this.getString(R.string.Sales_documents_delivery_notes).capitalized()).also { item ->
                item.setIcon(getDrawable(R.drawable.bill_icon))
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = canViewDeliveryNotesDocuments
            }

            subMenu.add(0, R.id.account_detail_invoice_documents, 1, this.getString(R.string.Sales_documents_invoices).capitalized()).also { item ->
                item.setIcon(getDrawable(R.drawable.invoice_icon))
                item.icon?.setTint(requireContext().getColor(R.color.fontColor))
                item.isVisible = canViewInvoiceDocuments
            }
        }
    }

    /**
     * Returns true for each id it handles and false otherwise, so other menu providers can handle
     * the rest.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var retorno = false
        val hideMoneySign = UserSettings.hideRecentSalesPriceFromCatalog.invoke()
        // Both values come from the same setting with opposite signs. When the setting is true,
        // the money sign is hidden and the quantity is shown; when false, the reverse.
        val hideQuantity = !UserSettings.hideRecentSalesPriceFromCatalog.invoke()
        when (menuItem.itemId) {
            R.id.addresses -> {
                (activity as MainActivity).replaceFragment(AccountAddressesFrg(account, this), true)
                retorno = true
            }
            R.id.media -> {
                (activity as MainActivity).replaceFragment(MediaFrg(Entity.account, account.GUID, "", SortByMediaType.nameAsc, account, null, null, null, null, null, null), true, shouldOpenDrawer = false)
                retorno = true
            }
            R.id.editProspect -> { account.let {
                // The account is re-read so the form edits the stored version. If it is gone,
                // return@let leaves only this block, nothing opens, and the item still counts as
                // handled.
                val currentAccount = AccountController.find(it.GUID) ?: return@let
                val entityType = currentAccount.entityType
                
                val dialog = AccountForm(currentAccount, true, entityType, this)
                val transaction = parentFragmentManager.beginTransaction()
                dialog.show(transaction, AccountForm.TAG)
            }
                retorno = true
            }
            // Nothing is removed until the user confirms with "Remove" in the dialog. The loading
            // dialog created there is handed to RemoveAccountResultHandler, which dismisses it.
            R.id.deleteProspect -> {
                account.let {
                    CustomAlertDialog(requireContext()).apply {
                        setTitle(this@AccountDetailFrg.getString(R.string.Remove) + " " + it.mainName)
                        setMessage(this@AccountDetailFrg.getString(R.string.This_action_cant_be_undone))
                            cancelButton(this@AccountDetailFrg.getString(R.string.Cancel)) {}
                            negativeButton(this@AccountDetailFrg.getString(R.string.Remove)) {
                                LoadingDialog(requireContext()).apply {
                                    this.startLoadingDialog(true)
                                    // Removes the account locally first, then syncs prospects. When
                                    // the sync answers, whether it succeeded or not, the handler
                                    // leaves the screen and closes the loading dialog.
                                    AccountController.remove(account)
                                    SyncOnDemandController.remove(SyncItem.prospects, callback = RemoveAccountResultHandler(this@AccountDetailFrg, this))
                                }
                            }

                            show()
                    }
                }
                retorno = true
            }
            R.id.account_detail_opportunities -> {
                // The same shared filter is set as from the floating menu, but the list is opened
                // with false as its third argument.
                OpportunityController.sharedInstance().filter = OpportunityController.newOpportunitySearchClause(account.GUID)
                startFragmentWithGUID(OpportunitiesListFrg(false, account, false))
                retorno = true
            }
            R.id.account_detail_cases -> {
                val controller = CaseController.sharedInstance()
                controller.filter = controller.newCaseSearchClause(account.GUID)
                startFragmentWithGUID(CasesListFrg(false, account, false))
                retorno = true
            }
            R.id.account_detail_tasks -> {
                // Replaces the shared task master filter with a not-concluded clause and ignores
                // the assigned-to-me restriction. goToMoreTasks uses the concluded clause instead.
                TaskController.sharedInstance().searchClause.masterFilter = TaskFilter(
                    this@AccountDetailFrg.getString(R.string.Full_Search), null, null, null, null, arrayListOf(TaskFilterClause.notConcludedClause()),
                    null, false, true, false, null, null, null
                )
                TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
                val entity = if (account.entityType == AccountType.customer) Entity.account else Entity.prospect
                startFragmentWithGUID(TaskListFrg(false, entity, account.GUID, account.mainName, null, null))
                retorno = true
            }
            R.id.account_detail_notes -> {
                this.goToNotes()
                retorno = true
            }
            R.id.account_detail_reports -> {
                (activity as MainActivity).replaceFragment(AccountReportListFrg(account), true, shouldOpenDrawer = false)
                retorno = true
            }
            R.id.account_detail_sold_items -> {
                (activity as MainActivity).replaceFragment(SoldItemsGeneralFrg(account, UserSettings.hideRecentSalesPriceFromCatalog.invoke(), !UserSettings.hideRecentSalesPriceFromCatalog.invoke(), true), true)
                retorno = true
            }
            R.id.account_detail_pending -> {
                (activity as MainActivity).replaceFragment(OutstandingOrdersFrg(account), true)
                retorno = true
            }
            R.id.account_detail_boe -> {
                (activity as MainActivity).replaceFragment(BillsOfExchangeFrg(account), true)
                retorno = true
            }
            R.id.account_detail_historics_order -> {
                // Resets the shared pager page and saved list state, so the history opens at its
                // first page instead of where it was last left.
                AppDelegate.ordersCurrentPagerPosition = 0
                AppDelegate.ordersAllListState = null
                this.startHistoryFragment(OrdersHistoryFrg())
                retorno = true
            }
            R.id.account_detail_historics_workorder -> {
                // Same reset as for order history, but for the work-order history state.
                AppDelegate.workOrdersCurrentPagerPosition = 0
                AppDelegate.workOrdersAllListState = null
                val frg = WorkOrderHistoryFrg()
                frg.setUpVC(account, true)
                (activity as MainActivity).replaceFragment(frg, true, shouldOpenDrawer = false)
                retorno = true
            }
            R.id.account_detail_quote_documents -> {
                // The four document items differ only in the SalesDocumentType passed to the list.
                this.startFragmentWithGUID(SalesDocumentListFrg(SalesDocumentType.quotation, account, null, hideMoneySign, hideQuantity))
                retorno = true
            }
            R.id.account_detail_orders_documents -> {
                this.startFragmentWithGUID(SalesDocumentListFrg(SalesDocumentType.order, account, null, hideMoneySign, hideQuantity))
                retorno = true
            }
            R.id.account_detail_delivery_notes_documents -> {
                this.startFragmentWithGUID(SalesDocumentListFrg(SalesDocumentType.deliveryNote, account, null, hideMoneySign, hideQuantity))
                retorno = true
            }
            R.id.account_detail_invoice_documents -> {
                this.startFragmentWithGUID(SalesDocumentListFrg(SalesDocumentType.invoice, account, null, hideMoneySign, hideQuantity))
                retorno = true
            }
            else -> {}
        }

        return retorno
    }
    private fun phoneCall(phones: ArrayList<String>) {
        GeneralUtils.callPhone(requireContext(), phones)
    }

    private fun sendEmail(emails: ArrayList<String>) {
        GeneralUtils.sendEmail(requireContext(), emails, true)
    }

    private fun openMaps() {
        // Requires non-null latitude and longitude. The !! throws NullPointerException when either
        // is missing.
        GeneralUtils.openMaps(requireContext(), account.latitude!!, account.longitude!!, account.address, account.address2, account.city)
    }

    /**
     * The fragment gets a new Bundle holding only the account GUID under the key accountGUID. Any
     * arguments it already had are replaced.
     */
    private fun startFragmentWithGUID(fragment: Fragment) {
        val bundle = Bundle()
        bundle.putString("accountGUID", account.GUID)
        fragment.arguments = bundle
        (activity as MainActivity).replaceFragment(fragment, true, shouldOpenDrawer = false)
    }

    /**
     * Only OrdersHistoryFrg can be passed; any other fragment type throws ClassCastException on
     * the cast.
     */
    private fun startHistoryFragment(fragment: Fragment) {
        (fragment as OrdersHistoryFrg).setUpVC(account, null, true)
        (activity as MainActivity).replaceFragment(fragment, true, shouldOpenDrawer = false)
    }

    /**
     * With both view permissions the title reads Tasks & Appointments, with only appointments it
     * reads Appointments, and otherwise Tasks. In the last case with neither permission, the menu
     * item is hidden anyway.
     */
    private fun getTasksContextMenuTitle(): String {
        return if (LoginController.sharedInstance().hasPermissions(Permission.task_View) &&
            LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            this.getString(R.string.Tasks) + " & " + this.getString(R.string.Appointments)
        } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            this.getString(R.string.Appointments)
        } else {
            this.getString(R.string.Tasks)
        }
    }

    /**
     * The passed account is ignored. loadData fetches the account again by the current GUID.
     */
    override fun shouldReload(account: Account?) {
        this.loadData()
    }

    /**
     * Refreshes the account before reloading. If it is no longer found, the current copy is kept.
     */
    override fun shouldReloadDetail() {
        this.account = AccountController.find(account.GUID) ?: account
        this.loadData()
    }

    /**
     * Reached after CaseForm saves a case started from createWorkOrderWithCaseDialog. A finished
     * task is logged against the case: closed now, done, and carrying the case's billable flag. A
     * work order is then opened for the case's account with that task. The !! throws when the case
     * has no account.
     */
    override fun didCreateCase(case: Case) {
        val task = Task().apply {
            this.relatedEntity = Entity.caseEntity
            this.relatedEntityGUID = case.GUID
            this.relatedEntityName = case.subject
            this.billable = case.billable
            this.closeDate = Date()
            this.status = TaskStatus.done
        }

        TaskController.sharedInstance().create(task)
        createWorkOrder(case.account!!, task)
    }
   
    // Adapter listeners
    override  fun statusButtonClicked(view: View?) {
        super<MainSectionListener>.statusButtonClicked(view)
    }

    /**
     * The main section's first button opens bills of exchange and the second opens notes. Neither
     * checks permissions here.
     */
    override fun firstButtonClicked() {
        (activity as MainActivity).replaceFragment(BillsOfExchangeFrg(account), true)
    }

    override fun secondButtonClicked() {
        this.goToNotes()
    }

    /**
     * Toggles the favourite state, then reloads the whole screen so the main section shows the new
     * state.
     */
    override fun iconClicked() {
        if (!AccountController.isAccountFavourite(account.GUID))
            AccountController.setAccountAsFavourite(account.GUID)
        else
            AccountController.removeAccountAsFavourite(account.GUID)

        this.loadData()
    }

    override fun firstActionClicked() {
        // Phones are collected in tel1, tel2, tel3 order, skipping empty ones. An account with
        // none passes an empty list.
        val phones = arrayListOf<String>()
        if (account.tel1.isNotEmpty())
            phones.add(account.tel1)
        if (account.tel2.isNotEmpty())
            phones.add(account.tel2)
        if (account.tel3.isNotEmpty())
            phones.add(account.tel3)

        this.phoneCall(phones)
    }

    override fun secondActionClicked() {
        // Emails are collected in the same way as phones, from email to email3, and may also
        // produce an empty list.
        val emails = arrayListOf<String>()
        if (account.email.isNotEmpty())
            emails.add(account.email)
        if (account.email2.isNotEmpty())
            emails.add(account.email2)
        if (account.email3.isNotEmpty())
            emails.add(account.email3)

        this.sendEmail(emails)
    }

    override fun thirdActionClicked() {
        // A fragment's context is its host activity, so this cast has the same effect as the
        // activity casts elsewhere. It opens the same screen as goToMoreContacts.
        val act = this.context as MainActivity
        act.replaceFragment(AccountDetailRelationsFrg(account, UserRelationType.contacts), true, shouldOpenDrawer = false)
    }

    override fun fourthActionClicked() {
        this.openMaps()
    }

    override  fun usersOnItemLongClick(user: Rep) {
        super<UsersSectionListener>.usersOnItemLongClick(user)
    }

    override fun usersOnItemClick(user: Rep) {
        // A click on an assigned user starts an email to that user's address.
        sendEmail(arrayListOf(user.email))
    }

    override fun goToMoreUsers() {
        val act = this.context as MainActivity
        act.replaceFragment(AccountDetailRelationsFrg(account, UserRelationType.users), true, shouldOpenDrawer = false)
    }

    override  fun contactsOnItemLongClick(contact: Contact) {
        super<ContactsSectionListener>.contactsOnItemLongClick(contact)
    }

    override fun contactsOnItemClick(contact: Contact) {
        (activity as MainActivity).replaceFragment(ContactDetailFrg(contact), true, shouldOpenDrawer = false)
    }

    override fun goToMoreContacts() {
        val act = this.context as MainActivity
        act.replaceFragment(AccountDetailRelationsFrg(account, UserRelationType.contacts), true, shouldOpenDrawer = false)
    }

    override fun tasksOnItemClick(task: Task) {
        (this.context as MainActivity).replaceFragment(TaskDetailFrg(task), true)
    }

    override fun goToMoreTasks() {
        // Mirrors the tasks menu item but filters for concluded tasks instead of open ones.
        TaskController.sharedInstance().searchClause.masterFilter = TaskFilter(
            this@AccountDetailFrg.getString(R.string.Full_Search), null, null, null, null, arrayListOf(TaskFilterClause.concludedClause()),
            null, false, true, false, null, null, null
        )
        TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
        val entity = if (account.entityType == AccountType.customer) Entity.account else Entity.prospect
        (activity as MainActivity).replaceFragment(TaskListFrg(false, entity, account.GUID, account.mainName, null, null), true, shouldOpenDrawer = false)
    }

    override  fun pastillaOnItemLongClick(pastilla: Pastilla) {
        super<PastillaSectionListener>.pastillaOnItemLongClick(pastilla)
    }

    /**
     * Branches are checked in order. The isAccount tag comes first and opens another detail screen
     * for that account, stacked on top of this one. After that come location, call, email, website
     * and social actions. Any other action does nothing.
     */
    override fun pastillaOnItemClick(pastilla: Pastilla) {
        if (pastilla.tag == "isAccount"){
            (activity as MainActivity).replaceFragment(newInstance(pastilla.accountGUID), true, shouldOpenDrawer = false)
        }
        else if (pastilla.action == PastillaAction.location) {
            (activity as MainActivity).replaceFragment(GenericMapFrg(account.getMainAddress()), true, shouldOpenDrawer = false)
        }
        else if (pastilla.action == PastillaAction.call){
            phoneCall(arrayListOf(pastilla.message))
        }
        else if (pastilla.action == PastillaAction.email) {
            sendEmail(arrayListOf(pastilla.message))
        }
        else if (pastilla.action == PastillaAction.website) {
            GeneralUtils.openWebURL(requireContext(), pastilla.message)
        }
        else if (pastilla.action == PastillaAction.linkedin || pastilla.action == PastillaAction.facebook || pastilla.action == PastillaAction.instagram || pastilla.action == PastillaAction.tweet) {
            // The social type is looked up from the section title. The URL is opened as an app
            // scheme first, and if starting that fails, for example with no app installed to
            // handle it, the web page address is opened instead.
            val socialUrl = SocialType.getValue(pastilla.title).getScheme(pastilla.message)
            try {
                val uri = Uri.parse(socialUrl.scheme)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                val uri = Uri.parse(socialUrl.page)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    /**
     * Only the accounts and description sections react to "see more": distributors open in a new
     * screen and the full description in a dialog. Other section types do nothing.
     */
    override fun goToMoreGenericPastilla(sectionPastilla: SectionPastilla) {
        when (sectionPastilla.type) {
            SectionPastillaType.accounts -> {
                this.startFragmentWithGUID(AccountDetailDistributorsFrg(account))
            }

            SectionPastillaType.description -> {
                val fullDescriptionFrg = FullDescriptionFrg(this.getString(R.string.Comment), account.description)
                val transaction = parentFragmentManager.beginTransaction()
                fullDescriptionFrg.show(transaction, FullDescriptionFrg.TAG)
            }

            else -> {}
        }
    }

    // Task form listeners
    override fun didUpdateItem() {}

    /**
     * Called when the task form reports a saved activity. Only the tasks section reloads, with no
     * loading dialog and an empty callback, so the rest of the screen keeps its data.
     */
    override fun shouldLoadData(task: Task) {
        val context = requireContext()
        val message = this.getString(R.string.Activity_registered_correctly)
        CustomToast.make(context, message)

        this.loadTaskSection {}
    }

    /**
     * Lets the work-log form request a new task or appointment form for this account.
     */
    override fun shouldCreateTask(taskType: TaskType) {
        openTaskForm(taskType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding after the view is destroyed lets it be freed. Later callbacks see
        // null and skip their view work.
        _binding = null
    }
}
