/*
 * Shows one lead as a scrolling list of detail sections and sends the taps on those sections, the
 * options menu and the floating menu on to forms, other screens, device apps and sync calls.
 * loadData reads the lead again from LeadController by GUID, rebuilds the info list of sections in
 * a fixed order, binds it to a new CustomDetailAdapter and then hands the open loading dialog to
 * loadDataSection. loadTaskSection fetches the lead's tasks and inserts or replaces a tasks
 * section at completeTasksSectionIndex, which loadData computes while it builds the list. Form
 * callbacks, status changes and a finished-sync EventBus event all lead back to loadData. Nearly
 * every action is gated by permissions from the LoginController singleton.
 */
package net.alvedor.repcamp.ui.leads.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.synchroControllerdidFinish
import net.alvedor.repcamp.databinding.LeadDetailFragmentBinding
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.LineOfInterestMandatory
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskFilterType
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter
import net.alvedor.repcamp.ui.generic.fullDesc.FullDescriptionFrg
import net.alvedor.repcamp.ui.generic.map.GenericMapFrg
import net.alvedor.repcamp.ui.leads.detail.convert.LeadConvertFormPager
import net.alvedor.repcamp.ui.leads.detail.discard.LeadDiscardForm
import net.alvedor.repcamp.ui.leads.form.LeadForm
import net.alvedor.repcamp.ui.leads.relations.LeadDetailRelationsFrg
import net.alvedor.repcamp.ui.linesOfInterest.list.LinesOfInterestListFrg
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.pastilles.Pastilla
import net.alvedor.repcamp.ui.pastilles.PastillaAction
import net.alvedor.repcamp.ui.pastilles.SectionPastilla
import net.alvedor.repcamp.ui.pastilles.SectionPastillaType
import net.alvedor.repcamp.ui.tasks.detail.TaskDetailFrg
import net.alvedor.repcamp.ui.tasks.form.TaskForm
import net.alvedor.repcamp.ui.tasks.form.TaskWorkLogForm
import net.alvedor.repcamp.ui.tasks.list.TaskListFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.NetworkUtils
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The lead passed in is only a starting point: loadData replaces it with the stored copy on every
 * rebuild, so every later action works on the latest saved state. The fragment is itself the
 * listener for each adapter section and the callback target for each form it opens.
 */
class LeadDetailFrg(var lead: Lead) : Fragment(), MenuProvider, LeadForm.ShouldReload, LinesOfInterestListFrg.LineOfInterestListDelegate, CustomDetailAdapter.MainSectionListener, CustomDetailAdapter.ActionsSectionListener, CustomDetailAdapter.UsersSectionListener, CustomDetailAdapter.TasksSectionListener, CustomDetailAdapter.PastillaSectionListener, LeadDiscardForm.ShouldReload, LeadConvertFormPager.ShouldReload, TaskForm.TasksFormInterface, TaskWorkLogForm.TaskWorkLogFormInterface, TaskWorkLogForm.TaskWorkLogFormNewTaskInterface {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. Async callbacks read it
     * through binding with safe calls, so they do nothing once the view is gone.
     */
    private var _binding: LeadDetailFragmentBinding? = null

    internal val binding get() = _binding

    /**
     * Set only inside loadData after the lead is found. loadTaskSection calls notifyDataSetChanged
     * on it after changing info.
     */
    private lateinit var adapter: CustomDetailAdapter

    /**
     * The dialog opened by shouldStartLoading. It stays open until the EventBus event reports that
     * the sync has finished.
     */
    private var externalLoadingDialog: LoadingDialog? = null

    /**
     * Written in onPause as the midpoint of the visible rows. This class does not read it back.
     */
    internal var listScrollPosition: Int? = null

    /**
     * The ordered sections the adapter renders. loadData replaces it with a new list on each
     * rebuild, and loadTaskSection inserts into it.
     */
    private var info = ArrayList<SectionPastilla>()

    /**
     * Position where loadTaskSection puts the tasks section in info. It starts at 3, and loadData
     * adds one each for the cancelled-reason, contact-details and address sections. loadData resets
     * it to 3 on every rebuild.
     */
    private var completeTasksSectionIndex = 3

    // Mark: Life Cycle

    override fun onPause() {
        // Takes the average of the first and last visible row indexes. For example, rows 4 to 10
        // on screen give (10 + 4) / 2 = 7. The result is null when there is no view.
        listScrollPosition = (binding?.list?.let {
            (it.lastVisiblePosition + (binding?.list?.firstVisiblePosition ?: 0)) / 2
        })
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so the synchronisation subscriber below
        // receives events for the whole time the fragment is attached, including while its view is
        // being recreated.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Undoes the drawer lock set in onResume and asks for the options menu to be rebuilt, because
     * onCreateMenu turned the menu button into a back button.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
        (activity as MainActivity).invalidateOptionsMenu()
    }

    /**
     * Locks the navigation drawer while this detail screen is in front. onStop unlocks it again.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = LeadDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.Lead)
        (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        setFabMenu()
        // Because the menu provider is tied to the view lifecycle at RESUMED, its items appear
        // only while the screen is resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // The first build of the sections. Each later rebuild also goes through loadData.
        loadData()
    }

    /**
     * Builds the floating action menu from four permissions: creating appointments, creating
     * tasks, and viewing either of them.
     */
    private fun setFabMenu() {

        val showTasks = LoginController.sharedInstance().hasPermissions(Permission.task_View)
        val createTasks = LoginController.sharedInstance().hasPermissions(Permission.task_Create)
        val showAppoint = LoginController.sharedInstance().hasPermissions(Permission.appointment_View)
        val createAppoint = LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)
        // The button shows when the user has at least one of the four permissions, even if only
        // the work log entry ends up in its menu.
        binding?.fab?.visibility = if (showTasks || createTasks || showAppoint || createAppoint) View.VISIBLE else View.GONE

        binding?.fab?.setClosedOnTouchOutside(true)
        // Clears any earlier buttons so that running this setup again does not add duplicates.
        binding?.fab?.removeAllMenuButtons()

        // Buttons are added in this order: appointment, then task, then work log. Each one exists
        // only when its permission is granted.
        if (createTasks || createAppoint) {
            if (createAppoint) {
                FloatingActionButtonExtension(requireContext()).apply {
                    addIcon(getString(R.string.Schedule_appointment), R.drawable.schedule_icon)
                    setOnClickListenerWithDebounce {
                        openTaskForm(TaskType.appointment)
                        // Closes the menu without animation once the form is open.
                        binding?.fab?.close(false)
                    }
                    binding?.fab?.addMenuButton(this)
                }
            }
            if (createTasks) {
                FloatingActionButtonExtension(requireContext()).apply {
                    addIcon(getString(R.string.Schedule_task), R.drawable.task_planning_icon)
                    setOnClickListenerWithDebounce {
                        openTaskForm(TaskType.task)
                        binding?.fab?.close(false)
                    }
                    binding?.fab?.addMenuButton(this)
                }
            }
        }
        // The work log entry needs only view permission for tasks or appointments, not create
        // permission.
        if (showTasks || showAppoint) {
            FloatingActionButtonExtension(requireContext()).apply {
                addIcon(getString(R.string.New_work_log), R.drawable.realtime_icon)
                setOnClickListenerWithDebounce {
                    openWorkLog()
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(this)
            }
        }
    }

    private fun openTaskForm(taskType: TaskType) {
        // Prefills a new task or appointment that is linked to this lead by entity type, GUID and
        // subject, using the controller's default status. The empty first argument is passed as it
        // stands.
        TaskForm(
            Task("", TaskController.sharedInstance().defaultStatus).also {
                it.type = taskType
                it.relatedEntity = Entity.lead
                it.relatedEntityGUID = lead.GUID
                it.relatedEntityName = lead.subject
            },
            false,
            this,
            null
        ).also {
            // Shows the form as a dialog in a new transaction on the parent fragment manager. This
            // fragment receives shouldLoadData when the task is saved.
            it.show(parentFragmentManager.beginTransaction(), TaskForm.TAG)
        }
    }

    /**
     * A work log is recorded as a task that is already finished: it is linked to the lead, closed
     * now and given the controller's done status. This fragment is passed twice so that it gets
     * both the work log callback and the request to create a follow-up task.
     */
    private fun openWorkLog(){
        val task = Task().also {
            it.relatedEntity = Entity.lead
            it.relatedEntityGUID = lead.GUID
            it.relatedEntityName = lead.subject
            it.closeDate  = Date()
            it.status = TaskController.sharedInstance().doneStatus
        }
        val leadCode = lead.code
        val leadSubject = lead.subject
        val taskWorkLog = TaskWorkLog()

        TaskWorkLogForm(
            task,
            leadSubject,
            leadCode,
            taskWorkLog,
            this,
            null,
            this
        ).show(parentFragmentManager.beginTransaction(), TaskWorkLogForm.TAG)
    }

    // MARK: Menu Implementation

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Shows dividers between the menu groups defined in leads_detail_menu.
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.leads_detail_menu, menu)
        menu.findItem(R.id.media).also {
            it.icon?.setTint(requireContext().getColor(R.color.fontColor))
            // Media appears only with the lead_Media_View permission.
            it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.lead_Media_View)
        }
        menu.findItem(R.id.tasks).also {
            it.icon?.setTint(requireContext().getColor(R.color.fontColor))
            // The title depends on which of task view and appointment view the user may see; see
            // getTasksContextMenuTitle.
            it.title = getTasksContextMenuTitle()
            it.isVisible = LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View)
        }
        menu.findItem(R.id.edit).also {
            it.icon?.setTint(requireContext().getColor(R.color.fontColor))
            // Edit is hidden once the lead is converted, even when the user holds lead_Edit.
            it.isVisible =
                if (LoginController.sharedInstance()
                    .hasPermissions(Permission.lead_Edit) && !lead.isConverted
                ) true
                else false
        }
        menu.findItem(R.id.delete).also {
            // Delete is tinted red in both its icon and its title to mark it as destructive.
            it.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            it.setTitleColor(requireContext(), R.color.dynamicRed)
            it.isVisible = LoginController.sharedInstance()
                .hasPermissions(Permission.lead_Delete)
        }
    }

    /**
     * Returns true for the four items handled here and false for any other id, so the activity or
     * other menu providers can handle those.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {

        when (menuItem.itemId) {
            R.id.delete -> {
                CustomAlertDialog(requireContext()).also {
                    it.setTitle(
                        getString(R.string.Hey)
                    )
                    it.setMessage(
                        getString(R.string.do_you_want_to_delete_this_lead)
                    )
                    it.cancelButton(getString(R.string.Cancel)) {}
                    // The lead is deleted only from the Remove button; Cancel just closes the
                    // dialog.
                    it.negativeButton(getString(R.string.Remove)) {
                        deleteLead()
                    }
                }.show()
            }
            R.id.edit -> {
                // Reads the lead again from the store before editing. If the GUID is no longer
                // found, no form opens.
                LeadController.sharedInstance().find(lead.GUID)?.let {
                    LeadForm(
                        it, true, false, this
                    ).show(parentFragmentManager.beginTransaction(), LeadForm.TAG)
                }
            }
            R.id.media -> {
                (activity as MainActivity)
                    .replaceFragment(MediaFrg(Entity.lead, lead.GUID, lead = lead), true)
            }
            R.id.tasks -> {
                // Replaces the shared master filter on the TaskController singleton with a clause
                // for tasks that are not concluded, before the task list for this lead is opened.
                // The tasks section's "more" action uses the concluded clause instead.
                TaskController.sharedInstance().searchClause.masterFilter =
                    TaskFilter(
                        getString(R.string.Full_Search),
                        "", "", "", TaskFilterType.clause,
                        arrayListOf(TaskFilterClause.notConcludedClause()),
                        null, false, true, false, null, null, null
                    )
                // Set after the filter is created so that the list is not restricted to tasks
                // assigned to the current user.
                TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true
                (activity as MainActivity).replaceFragment(
                    TaskListFrg(
                        isRootViewController = false,
                        Entity.lead, lead.GUID, lead.getName()
                    ), true
                )
            }
            else -> return false
        }
        // Reached only by the handled branches, because the else branch already returned false.
        return true
    }

    // MARK: Load Data

    internal fun loadTaskSection(callback: () -> Unit) {
        // Invokes callback exactly once on every path: at once when the user can see neither tasks
        // nor appointments, otherwise after the on-demand fetch, whether the fetch succeeds or
        // fails and whether any tasks are found.
        if (!LoginController.sharedInstance().hasPermissions(Permission.task_View) && !LoginController.sharedInstance().hasPermissions(
                Permission.appointment_View
            )
        ) callback.invoke()
        else {
            // Fetches this lead's tasks from the server. The permission check is repeated inside
            // the callback because it runs later.
            SyncOnDemandController.getTasks(Entity.lead, lead.GUID) { success ->
                if ((success) && (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(
                        Permission.appointment_View
                    ))
                ) {
                    // Builds the tasks section from local storage after the fetch. If there are no
                    // tasks, info is left unchanged.
                    TaskController.sharedInstance().getSection(Entity.lead, lead.GUID).apply {
                        if (!this.tasks.isEmpty()) {
                            // Replaces an existing tasks section at the index, or inserts a new
                            // one there, so repeated loads never add a second copy. Example: a
                            // closed lead with contact details and no address has main 0, actions
                            // 1, cancelled reason 2, contact 3 and details 4, so the index is 5
                            // and tasks go in before lines of interest.
                            if (info.get(completeTasksSectionIndex).type != SectionPastillaType.tasks) info.add(completeTasksSectionIndex, this)
                            else info[completeTasksSectionIndex] = this
                            adapter.notifyDataSetChanged()
                            // The adapter is refreshed before the caller's callback runs.
                            callback.invoke()
                        } else callback.invoke()
                    }
                } else callback.invoke()
            }
        }
    }

    /**
     * Returns "Tasks & Appointments" with both view permissions, "Appointments" with appointment
     * view only, and "Tasks" in every other case.
     */
    private fun getTasksContextMenuTitle(): String {
        return if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(
                Permission.appointment_View
            )
        ) getString(R.string.Tasks) + " & " + getString(R.string.Appointments)
        else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) getString(R.string.Appointments)
        else getString(R.string.Tasks)
    }

    /**
     * Rebuilds the whole screen from the stored lead. This is the entry point for the first load
     * and for every reload triggered by a form, a status change or a sync.
     */
    internal fun loadData() {

        // The dialog is not dismissed here; it is handed to loadDataSection in the follow-up
        // coroutine.
        val loading = LoadingDialog(requireContext())
        loading.startLoadingDialog(true)

        // Runs on the main thread because it modifies info and sets the list adapter.
        MainScope().launch(Dispatchers.Main) {

            // If the lead is no longer in the store, lead, info and the adapter keep their
            // previous values, but the follow-up step below still runs.
            LeadController.sharedInstance().find(lead.GUID)?.let {

                lead = it
                // Reset together with the index, so the optional sections added below decide where
                // tasks go. Each one that is added moves the index up by one.
                info = ArrayList<SectionPastilla>()
                completeTasksSectionIndex = 3

                this@LeadDetailFrg.info.add(
                    LeadController.sharedInstance().getMainSection(it)
                )

                this@LeadDetailFrg.info.add(LeadController.sharedInstance().getActionsSection())

                // The cancelled-reason section appears only for closed leads and sits right after
                // actions, so it moves the tasks position.
                if (it.status.code == LeadDefaultStatus.closed.code) {
                    this@LeadDetailFrg.info.add(LeadController.sharedInstance().getCancelledReasonSection(it))
                    this@LeadDetailFrg.completeTasksSectionIndex += 1
                }

                this@LeadDetailFrg.info.add(LeadController.sharedInstance().getContactSection(it))

                // The contact details section appears when at least one of telephone, mobile, fax
                // or email is non-empty.
                if ((it.telephone.length > 0 || it.mobile.length > 0 || it.fax.length > 0 || it.email.length > 0)
                ) {
                    this@LeadDetailFrg.info.add(LeadController.sharedInstance().getContactDetailsSection(it))
                    this@LeadDetailFrg.completeTasksSectionIndex += 1
                }

                // The address section depends only on the first address. When it appears, it
                // pushes the tasks section one slot later.
                if (it.addresses.isNotEmpty() && !it.addresses[0].isEmpty()) {
                    this@LeadDetailFrg.info.add(LeadController.sharedInstance().getAddressSection(it))
                    this@LeadDetailFrg.completeTasksSectionIndex += 1
                }

                // Sections from lines of interest onwards come after the tasks slot, so adding
                // them never changes completeTasksSectionIndex.
                this@LeadDetailFrg.info.add(LeadController.sharedInstance().getLinesOfInterestSection(it))

                this@LeadDetailFrg.info.add(LeadController.sharedInstance().getAssignedUsersSection(it))
                this@LeadDetailFrg.info.add(LeadController.sharedInstance().getTradeInfoSection(it))
                // Social info and description are trailing sections, added only when they hold
                // data.
                if (it.socialInfo.isNotEmpty()) this@LeadDetailFrg.info.add(LeadController.sharedInstance().getSocialInfoSection(it))
                if (it.desc.length > 0) this@LeadDetailFrg.info.add(LeadController.sharedInstance().getDescriptionSection(it))

                // This fragment is every listener for the adapter, so all section taps come back
                // to the override methods below.
                adapter = CustomDetailAdapter(
                    context = this@LeadDetailFrg.requireContext(),
                    data = this@LeadDetailFrg.info,
                    mainSectionListener = this@LeadDetailFrg,
                    actionsListener = this@LeadDetailFrg,
                    usersSectionListener = this@LeadDetailFrg,
                    tasksSectionListener = this@LeadDetailFrg,
                    pastillasSectionListener = this@LeadDetailFrg
                )

                // A new adapter is set on each rebuild, so the list starts again from its first
                // row.
                binding?.list?.adapter = adapter
            }

            // Launched as a separate main-thread coroutine, so the tasks section, the menu rebuild
            // and the dismissal are queued after the rebuild above.
            MainScope().launch(Dispatchers.Main) {
                // Receives the still-open loading dialog from the start of loadData.
                loadDataSection(loading)
            }
        }
    }

    // Mark: Action Section

    private fun showPopupMenu(view: View) {

        // With exactly one regular visible status, which is normally the lead's own, and a lead
        // that is neither qualified nor closed, there would be nothing to pick, so an alert is
        // shown instead of the popup.
        if (
            LeadController.sharedInstance().getStatus(
                includeQualifyAndDiscard = false, showHidden = false
            ).count() == 1 && lead.status.code != LeadDefaultStatus.qualified.code && lead.status.code != LeadDefaultStatus.closed.code
        ) {
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.There_are_no_more_statuses_to_change_to)
            )
        } else {
            // Options are the regular visible statuses except the lead's current one, with qualify
            // and discard added below.
            val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
            val options: ArrayList<Aux> =
                LeadController.sharedInstance().getStatus(
                    includeQualifyAndDiscard = false,
                    showHidden = false,
                    notIncludeCode = lead.status.code
                )

            // Qualify and discard are offered only for an unconverted lead that is not already
            // qualified or closed.
            if (
                !lead.isConverted
                && lead.status.code != LeadDefaultStatus.closed.code
                && lead.status.code != LeadDefaultStatus.qualified.code
            ) {
                options.add(LeadDefaultStatus.qualified)
                options.add(LeadDefaultStatus.closed)
            }

            options.forEachIndexed { index, status ->
                val icon = when (status.code) {
                    LeadDefaultStatus.qualified.code -> Icons.thumbsUp.drawable
                    LeadDefaultStatus.closed.code -> Icons.thumbsDown.drawable
                    else -> Icons.changeStatus.drawable
                }

                // Each item's id is its index in options, which lets the click handler map the
                // item back to its status. The title is the string resource named by the
                // description, or the description itself when no such resource exists.
                popup.menu.add(0, index, 0, resources.stringFromResourcesByName(status.description) ?: status.description)
                popup.menu.findItem(index).also {
                    it.setIcon(getDrawable(icon))
                    // Closed is tinted red; every other status uses the colour matched from its
                    // own colour value.
                    it.icon?.setTint(
                        requireContext().getColor(
                            if (status.code == LeadDefaultStatus.closed.code) R.color.dynamicRed
                            else GeneralUtils.colourMatch(status.getColor())
                        )
                    )
                    // Returning true marks the click as handled here.
                    it.setOnMenuItemClickListener { menuItem ->
                        changeStatus(options[menuItem.itemId])
                        true
                    }
                }
            }
            popup.show()
        }
    }

    /**
     * There are three paths. Qualify runs the qualification checks, closed opens the discard form,
     * and any other status is saved and pushed at once.
     */
    private fun changeStatus(status: Aux) {
        status.let {
            when (it.code) {
                // Qualifying is blocked when settings require a line of interest at qualification
                // and the lead has none.
                LeadDefaultStatus.qualified.code -> {
                    if (
                        UserSettings.leadLinesOfInterestMandatory() == LineOfInterestMandatory.onQualify
                        && lead.linesOfInterest.isEmpty()
                    )
                        GeneralUtils.showAlertDialog(
                            requireContext(),
                            getString(R.string.Oops),
                            getString(R.string.You_must_inform_at_least_one_line_of_interest)
                        )
                    else startQualifying(lead)
                }
                // The status is not changed here; the discard form does that and then calls
                // didDiscardLead, which reloads the screen.
                LeadDefaultStatus.closed.code -> LeadDiscardForm(lead, this)
                    .show(parentFragmentManager.beginTransaction(), LeadDiscardForm.TAG)
                else -> {
                    // A regular status also clears the cancelled reason, the converted flag and
                    // the close date, which undoes an earlier discard.
                    lead.status = it
                    lead.cancelledReason = ""
                    lead.isConverted = false
                    lead.closeDate = null
                    LeadController.sharedInstance().update(lead)
                    // Pushes only this lead. The callback ignores both results, so the screen is
                    // reloaded whether or not the push succeeded.
                    SyncOnDemandController.push(
                        singleObjectGUID = lead.GUID,
                        syncItem = SyncItem.leads
                    ) { _, _ -> loadData() }
                }
            }
        }
    }

    /**
     * The parameter shadows the lead property. Checks run in this order and the first one that
     * fails shows its message: conversion permissions, a name or an account, lines of interest,
     * then network. Only when all pass is the lead synced and the conversion pager opened.
     */
    private fun startQualifying(lead: Lead) {

        val contactCreate =
            LoginController.sharedInstance().hasPermissions(Permission.contact_Create)
        val contactAssign =
            LoginController.sharedInstance().hasPermissions(Permission.contact_Assign)
                    || LoginController.sharedInstance()
                .hasPermissions(Permission.contact_Assign_Peer)
                    || LoginController.sharedInstance()
                .hasPermissions(Permission.contact_Assign_Subordinate)
        val prospectCreate =
            LoginController.sharedInstance().hasPermissions(Permission.prospect_Create)
        val opportunityCreate =
            LoginController.sharedInstance().hasPermissions(Permission.opportunity_Create)

        // At least one of these is needed: creating or assigning a contact (own, peer or
        // subordinate), creating a prospect, or creating an opportunity.
        if (!contactCreate && !contactAssign && !prospectCreate && !opportunityCreate)
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.No_permission)
            )
        else if (!lead.hasName() && !lead.hasAccount())
            // A lead with neither a name nor an account cannot be converted. This dialog gives a
            // shortcut to the edit form.
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Oops))
                setMessage(getString(R.string.Lead_needs_contact_account_info))
                cancelButton(getString(R.string.Ok)) {}
                // The edit form reports back to this fragment, which then reloads.
                positiveButton(getString(R.string.Edit_lead)) {
                    LeadForm(lead, true, false, this@LeadDetailFrg)
                        .show(parentFragmentManager.beginTransaction(), LeadForm.TAG)
                }
            }.show()
        else if (UserSettings.leadLinesOfInterestMandatory() == LineOfInterestMandatory.onQualify && lead.linesOfInterest.isEmpty())
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.You_must_inform_at_least_one_line_of_interest)
            )
        else if (!NetworkUtils.isConnectedToNetwork(requireContext()))
            // Conversion needs a connection, because the lead is synced with the server before the
            // pager opens.
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.There_is_no_connection),
                getString(R.string.Need_internet_convert_lead)
            )
        else LoadingDialog(requireContext()).apply {
            // On both sync paths, the dialog is dismissed in the callback before the pager is
            // shown. If the sync fails, the pager does not open.
            startLoadingDialog(true)
            // Unsynchronized leads are pushed first; synchronized ones are refreshed from the server
            if (lead.localFlag != LocalFlag.synchronized)
                // A lead with local changes is pushed first, so the conversion starts from the
                // server's copy of those changes.
                SyncOnDemandController.push(
                    singleObjectGUID = lead.GUID,
                    syncItem = SyncItem.leads,
                    callback = { success, _ ->
                        dismissDialog()
                        if (success) LeadConvertFormPager(lead, this@LeadDetailFrg)
                            .show(parentFragmentManager.beginTransaction(), LeadConvertFormPager.TAG)
                    }
                )
            else SyncOnDemandController.get(lead.GUID, SyncItem.leads) { success, _ ->
                dismissDialog()
                // The pager is opened with the lead object passed in. This fragment receives its
                // reload callback.
                if (success) LeadConvertFormPager(lead, this@LeadDetailFrg)
                    .show(parentFragmentManager.beginTransaction(), LeadConvertFormPager.TAG)
            }
        }
    }

    private fun sendTextMessage(lead: Lead) {
        // Passes both numbers; the choice between them is left to GeneralUtils.
        GeneralUtils.sendTextMessage(requireContext(), lead.telephone, lead.mobile)
    }

    private fun phoneCall(phones: ArrayList<String>) {
        GeneralUtils.callPhone(requireContext(), phones)
    }

    private fun sendEmail(emails: ArrayList<String>) {
        GeneralUtils.sendEmail(requireContext(), emails, true)
    }

    private fun openMaps(lead: Lead) {
        // Maps open only when the first address is non-empty, the same check loadData uses for the
        // address section.
        if (lead.addresses.count() > 0 && !lead.addresses[0].isEmpty()) GeneralUtils.openMapsFromLeads(requireContext(), lead)
        else GeneralUtils.showAlertDialog(
            requireContext(),
            getString(R.string.Oops),
            getString(R.string.no_valid_coordenates_found)
        )
    }

    /**
     * The dialog stays open until the sync callback closes it and pops this screen.
     */
    private fun deleteLead() {

        val loading = LoadingDialog(requireContext())
        loading.startLoadingDialog(true)

        // The lead is removed from local storage before the removal is synced. On either sync
        // result the same toast is shown and the detail screen is popped.
        LeadController.sharedInstance().remove(lead)
        SyncOnDemandController.remove(SyncItem.leads) { closure ->
            if (closure) {
                CustomToast.make(
                    requireContext(),
                    getString(R.string.lead_deleted_successfully),
                    Toast.LENGTH_LONG
                )
                parentFragmentManager.popBackStack()
                loading.dismissDialog()
            } else {
                CustomToast.make(
                    requireContext(),
                    getString(R.string.lead_deleted_successfully),
                    Toast.LENGTH_LONG
                )
                parentFragmentManager.popBackStack()
                loading.dismissDialog()
            }
        }
    }

    // MARK: Lead Form Implementation

    override fun shouldReload(lead: Lead?) {
        // The passed lead is ignored; loadData reads the stored copy by GUID.
        loadData()
    }

    // MARK: Lines of Interest Implementation

    override fun shouldReload() {
        // Called after lines of interest change in the list opened from goToMoreGenericPastilla.
        loadData()
    }

    // MARK: Lead Discard Form Implementation

    override fun didDiscardLead(lead: Lead) {
        // The discard form has already saved the closed status, so a reload shows the
        // cancelled-reason section.
        loadData()
    }

    // MARK: Custom Detail Adapter Implementations

    // MARK: Main Section Implementation

    override fun statusButtonClicked(view: View?) {
        // Nothing happens when no anchor view is supplied.
        view?.let { showPopupMenu(it) }
    }

    /**
     * Nothing happens here; the rebuild is done only through the reload callbacks.
     */
    override fun didUpdateItem() {
        // NoOp
    }

    // MARK: Action Section Implementation

    override fun firstActionClicked() {
        // Collects whichever of telephone and mobile are non-empty. The list may be empty, and the
        // choice of number is left to GeneralUtils.
        ArrayList<String>().apply {
            if (lead.telephone.length > 0) add(lead.telephone)
            if (lead.mobile.length > 0) add(lead.mobile)
            phoneCall(this)
        }
    }

    override fun secondActionClicked() {
        // The list holds the lead's email, or is empty when the lead has none.
        ArrayList<String>().apply {
            if (lead.email.length > 0) add(lead.email)
            sendEmail(this)
        }
    }

    override fun thirdActionClicked() {
        sendTextMessage(lead)
    }

    override fun fourthActionClicked() {
        openMaps(lead)
    }

    // MARK: Assigned Users Section Implementation

    override fun usersOnItemClick(user: Rep) {
        // Tapping an assigned user starts an email to that rep.
        sendEmail(arrayListOf(user.email))
    }

    /**
     * The full list of related users opens as a new screen added to the back stack.
     */
    override fun goToMoreUsers() {
        (activity as MainActivity).replaceFragment(LeadDetailRelationsFrg(lead), true)
    }

    // Mark: Tasks Section Implementation

    override fun tasksOnItemClick(task: Task) {
        (context as MainActivity).replaceFragment(TaskDetailFrg(task), true)
    }

    override fun goToMoreTasks() {
        // Uses the concluded clause, while the menu's tasks item uses not-concluded. Both replace
        // the shared master filter before the list opens and ignore assigned-to-me.
        TaskController.sharedInstance().searchClause.masterFilter =
            TaskFilter(
                getString(R.string.Full_Search),
                "", "", "", TaskFilterType.clause,
                arrayListOf(TaskFilterClause.concludedClause()),
                null, false, true, false, null, null, null
            )
        TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true

        (activity as MainActivity).replaceFragment(
            TaskListFrg(
                false,
                Entity.lead, lead.GUID, lead.getName()
            ), true
        )
    }

    /**
     * The pastilla's message carries the value to act on: a number, an address, a URL or a social
     * handle. Actions not listed here do nothing.
     */
    override fun pastillaOnItemClick(pastilla: Pastilla) {
        when (pastilla.action) {
            PastillaAction.call -> phoneCall(arrayListOf(pastilla.message))
            PastillaAction.email -> sendEmail(arrayListOf(pastilla.message))
            PastillaAction.location -> {
                // Same first-address check as openMaps, but it opens the in-app map instead of an
                // external one.
                if (lead.addresses.isNotEmpty() && !lead.addresses[0].isEmpty())
                    (activity as MainActivity).replaceFragment(
                        GenericMapFrg(lead.addresses[0]),
                        true
                    )
                else GeneralUtils.showAlertDialog(
                    requireContext(),
                    getString(R.string.Oops),
                    getString(R.string.No_address)
                )
            }
            PastillaAction.website -> GeneralUtils.openWebURL(
                requireContext(),
                pastilla.message
            )
            PastillaAction.linkedin, PastillaAction.facebook, PastillaAction.instagram, PastillaAction.tweet -> {
                // The social type is looked up from the pastilla title. Its scheme object gives
                // both an app link and a web page for the handle in message.
                SocialType.getValue(pastilla.title).getScheme(pastilla.message)
                    .let { scheme ->
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(scheme.scheme)
                                )
                            )
                        } catch (ex: Exception) {
                            // Any exception from the app-link intent, such as no app to handle it,
                            // falls back to the web page.
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(scheme.page)
                                )
                            )
                        }
                    }
            }
            else -> {}
        }
    }

    // Mark: Generic Pastilla Section implementation

    override fun goToMoreGenericPastilla(sectionPastilla: SectionPastilla) {
        when (sectionPastilla.type) {
            // Shows the full lead description in a dialog titled Comment.
            SectionPastillaType.description -> FullDescriptionFrg(getString(R.string.Comment), lead.desc).run {
                show(parentFragmentManager.beginTransaction(), FullDescriptionFrg.TAG)
            }
            // This fragment is passed as the delegate, so a change in the list calls back to
            // reload this screen.
            SectionPastillaType.linesOfInterest -> {
                (activity as MainActivity).replaceFragment(
                    LinesOfInterestListFrg(Entity.lead, lead, null, this), true
                )
            }
            else -> {}
        }
    }

    // Mark: Synchronization

    override fun shouldStartLoading() {
        // Kept so the sync event can dismiss it later.
        externalLoadingDialog = LoadingDialog(requireContext()).also {
            it.startLoadingDialog(true)
        }
    }

    /**
     * Runs on the main thread because it rebuilds views and dismisses a dialog. Events that report
     * an unfinished sync are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(didFinishSynchro: synchroControllerdidFinish) {
        if (didFinishSynchro.didFinish) {
            loadData()
            externalLoadingDialog?.dismissDialog()
        }
    }

    // Mark: Task Form implementation

    override fun shouldLoadData(task: Task) {
        // After a task form saves, only the tasks section is refreshed instead of rebuilding every
        // section.
        CustomToast.make(
            requireContext(),
            getString(R.string.Activity_registered_correctly)
        )
        loadTaskSection {}
    }

    //MARK: Work Log implementation
    override fun shouldCreateTask(taskType: TaskType) {
        // Opens a prefilled task or appointment form for this lead when the work log form asks for
        // one.
        openTaskForm(taskType)
    }

    // Mark: Clean Up

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive; later callbacks see a null
        // binding.
        _binding = null
    }
}
