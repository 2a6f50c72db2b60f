/*
 * Shows a full-screen "create new" dialog listing quick actions from MenuController and starts the
 * matching creation flow for the item tapped. Some items open a form dialog at once. Others first
 * open an account picker, which calls back accountSelected; that method reads actionSelected to
 * choose the form or screen for the picked account. This fragment is passed as listener or
 * delegate to every form and picker it opens. Each save callback it receives dismisses this
 * dialog, so one completed creation closes the whole quick-action flow.
 */
package net.alvedor.repcamp.ui.quickActions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.QuickActionsFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.ui.accounts.form.AccountForm
import net.alvedor.repcamp.ui.accounts.quickActions.PassAccountInterface
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.accounts.quickActions.ShouldReloadCart
import net.alvedor.repcamp.ui.contacts.form.ContactForm
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.leads.form.LeadForm
import net.alvedor.repcamp.ui.menu.MenuController
import net.alvedor.repcamp.ui.menu.MenuQuickItem
import net.alvedor.repcamp.ui.menu.QuickMenuAction
import net.alvedor.repcamp.ui.notes.form.NotesForm
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.opportunities.form.OpportunityForm
import net.alvedor.repcamp.ui.quickActions.adapters.QuickActionsAdapter
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.workOrder.pager.WorkOrderFrg

/**
 * The listener interfaces let the fragment hand itself to each form and picker it opens; each
 * callback here simply ends the flow.
 */
class QuickActionsFrg: FormDialogFragment(), PassAccountInterface, ShouldReloadCart, AccountForm.ShouldReload, ContactForm.ShouldReload,
    LeadForm.ShouldReload, OpportunityForm.ShouldReload, TaskForm.TasksFormInterface, NotesForm.ShouldReload, OnItemClickEvents {
    //region CREATION
    private var _binding: QuickActionsFragmentBinding? = null
    /**
     * Click positions from the adapter index into this list, so it must stay the same list the
     * adapter was built with in loadData.
     */
    var items: ArrayList<MenuQuickItem> = arrayListOf()
    private val binding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because the dialog is built after this and takes its style
        // then.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = QuickActionsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the fragment has no dialog, the status-bar helper skips its window calls.
        changeStatusBarColor()
        setToolbar()
        loadData()
    }
    //endregion

    //region FUNCTIONS
    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            // Back navigation closes the dialog without creating anything.
            dialog?.dismiss()
        }
        binding?.toolbar?.title = getString(R.string.Create_new)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
    }

    private fun loadData() {
        // The adapter gets this fragment as its click listener, which routes taps to
        // onItemClickListener.
        items = MenuController.getMenuQuickItems(requireContext())
        binding?.list?.adapter = QuickActionsAdapter(requireContext(), items, this)
    }

    override fun onItemClickListener(view: View, position: Int) {
        // Actions without a branch fall to the empty else and do nothing.
        when(items[position].item) {
            QuickMenuAction.prospect -> {
                val formDialog = AccountForm(
                    Account(AccountType.prospect),
                    false,
                    AccountType.prospect,
                    this,
                    FormDialogTransition.fromLeft
                )
                // Saving this form calls shouldReload(Account?), which dismisses this dialog.
                formDialog.show(parentFragmentManager.beginTransaction(), AccountForm.TAG)
            }
            QuickMenuAction.lead -> {
                val formDialog = LeadForm(
                    Lead(),
                    false,
                    transition = FormDialogTransition.fromLeft,
                    listener = this
                )
                formDialog.show(parentFragmentManager.beginTransaction(), LeadForm.TAG)
            }
            QuickMenuAction.contact -> {
                val formDialog = ContactForm(
                    Contact(),
                    false,
                    this,
                    FormDialogTransition.fromLeft
                )
                formDialog.show(parentFragmentManager.beginTransaction(), ContactForm.TAG)
            }
            QuickMenuAction.opportunity -> {
                // With shouldPassSelectedAccount, the picker hands the chosen account back through
                // accountSelected.
                QuickActionsAccountsPagerFrg(
                    orderType = OrderType.order,
                    shouldPassSelectedAccount = true,
                    selectedAccountListener = this,
                    transition = FormDialogTransition.fromLeft
                ).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")

                // show only queues a transaction, and a pick needs user input, so actionSelected
                // is set before accountSelected can read it.
                actionSelected = QuickMenuAction.opportunity
            }
            QuickMenuAction.order -> {
                // Order and quote leave actionSelected untouched. They finish through
                // delegate, and shouldReloadCart then dismisses this dialog.
                QuickActionsAccountsPagerFrg(
                    orderType = OrderType.order,
                    shouldGoToCatalog = true,
                    delegate = this,
                    transition = FormDialogTransition.fromLeft
                ).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
            }
            QuickMenuAction.quote -> {
                QuickActionsAccountsPagerFrg(
                    orderType = OrderType.quote,
                    shouldGoToCatalog = true,
                    delegate = this,
                    transition = FormDialogTransition.fromLeft
                ).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")
            }
            QuickMenuAction.note_customer -> {
                // The quote picker also lists prospects, unlike the order picker used for
                // opportunities.
                QuickActionsAccountsPagerFrg(
                    orderType = OrderType.quote,
                    shouldPassSelectedAccount = true,
                    selectedAccountListener = this,
                    transition = FormDialogTransition.fromLeft
                ).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")

                actionSelected = QuickMenuAction.note_customer
            }
            QuickMenuAction.workOrder -> {
                // A work order follows the same picker path as a customer note; the account is
                // handled in accountSelected.
                QuickActionsAccountsPagerFrg(
                    orderType = OrderType.quote,
                    shouldPassSelectedAccount = true,
                    selectedAccountListener = this,
                    transition = FormDialogTransition.fromLeft
                ).show(parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg")

                actionSelected = QuickMenuAction.workOrder
            }
            QuickMenuAction.appointment -> {
                // Appointments and tasks share one form and differ only by TaskType.
                openTaskForm(TaskType.appointment)

            }
            QuickMenuAction.task -> {
                openTaskForm(TaskType.task)
            }
            else -> {

            }
        }
    }

    /**
     * Read only by accountSelected to decide what to open, and never cleared, so it holds the last
     * picker-based action.
     */
    var actionSelected: QuickMenuAction? = null
    private fun openTaskForm(type: TaskType) {
        // A new task takes its initial status from the default held by TaskController's shared
        // instance.
        val task = Task("", TaskController.sharedInstance().defaultStatus)
        task.type = type
        (TaskForm(task, false, this, null, FormDialogTransition.fromLeft)).show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
    }

    /**
     * The cart position is ignored; any completed order or quote just closes this dialog.
     */
    override fun shouldReloadCart(position: Int?) {
       dialog?.dismiss()
    }

    override fun shouldReload(contact: Contact?) {
       dialog?.dismiss()
    }

    override fun shouldReload(lead: Lead?) {
        dialog?.dismiss()
    }

    override fun shouldReload(account: Account?) {
        dialog?.dismiss()
    }

    override fun shouldReload(opportunity: Opportunity) {
       dialog?.dismiss()
    }

    override fun shouldReload(note: Note) {
       dialog?.dismiss()
    }

    /**
     * This is the TaskForm callback, fired for both appointment and task creation.
     */
    override fun didUpdateItem() {
       dialog?.dismiss()
    }

    /**
     * accountMasterType is not used. When actionSelected is null or has no branch, the pick is
     * ignored.
     */
    override fun accountSelected(account: Account, accountMasterType: AccountMasterType) {
       when(actionSelected) {
           QuickMenuAction.opportunity -> {
               val opportunity = Opportunity()
               // The new opportunity is prefilled with the picked account, its mainName and its
               // GUID before the form opens.
               opportunity.account = account
               opportunity.accountName = account.mainName
               opportunity.accountGUID = account.GUID

               OpportunityForm(opportunity, false, listener = this, transition = FormDialogTransition.fromLeft)
                   .show(parentFragmentManager.beginTransaction(), OpportunityForm.TAG)
           }
           QuickMenuAction.workOrder -> {
               // A new bulletin is started for the account on the shared WorkOrderController
               // before WorkOrderFrg replaces the main content. This requires the host to be
               // MainActivity.
               WorkOrderController.sharedInstance().newBulletin(account)
               (activity as MainActivity).replaceFragment(WorkOrderFrg(), true)
               // Unlike the other branches, this one closes the dialog right away instead of
               // waiting for a form callback.
               dialog?.dismiss()
           }
           QuickMenuAction.note_customer -> {
               // The note is tied to the account through its GUID and mainName, and saving it
               // calls shouldReload(Note).
               NotesForm(
                   Entity.account,
                   NoteRelatedEntity.account,
                   account.GUID,
                   account.mainName,
                   Note(),
                   false,
                   transition = FormDialogTransition.fromLeft,
                   delegate = this)
                   .show(parentFragmentManager.beginTransaction(), NotesForm.TAG)
           }
           else -> {

           }
       }
    }
    //endregion

    //region HELPERS
    private fun changeStatusBarColor() {
        // Android applies statusBarColor only when the window has this flag.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor = resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding views after they are destroyed.
        _binding = null
    }

    companion object {
        val TAG = "QuickActionsFrg"
    }
    //endregion
}
