/*
 * Shows one contact's details as a scrolling list of section cards, plus a floating action menu
 * and an options menu that both depend on the user's permissions. loadData rebuilds the section
 * list `info` from a fresh ContactController lookup, gives it to a CustomDetailAdapter and then
 * calls loadTaskSection. loadTaskSection fetches the contact's tasks on demand, splices a tasks
 * section into `info`, and only then is the loading dialog dismissed. Clicks in the adapter
 * sections and results from the task, work-log and contact forms come back through the listener
 * methods, which open the dialer, email, maps, social apps or other fragments through
 * MainActivity. The contact passed to the constructor drives the actions, menus and navigation,
 * while the displayed sections come from the reloaded copy.
 */
package net.alvedor.repcamp.ui.contacts.detail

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.databinding.ContactDetailFragmentBinding
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskFilter
import net.alvedor.repcamp.domain.company.TaskFilterClause
import net.alvedor.repcamp.domain.company.TaskWorkLog
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.contacts.form.ContactForm
import net.alvedor.repcamp.ui.contacts.relations.ContactDetailRelationsFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.customDetailAdapters.CustomDetailAdapter
import net.alvedor.repcamp.ui.generic.fullDesc.FullDescriptionFrg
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
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import java.util.Date

/**
 * Implements every listener interface that the adapter and the forms it opens call back on, and
 * passes itself as each of those listeners, so all clicks and saves are handled here.
 */
class ContactDetailFrg(val contact: Contact) :
    Fragment(),
    MenuProvider,
    ContactForm.ShouldReload,
    CustomDetailAdapter.ContactMainSectionListener, CustomDetailAdapter.ActionsSectionListener,
    CustomDetailAdapter.UsersSectionListener,
    CustomDetailAdapter.TasksSectionListener, CustomDetailAdapter.PastillaSectionListener,
    TaskForm.TasksFormInterface, TaskWorkLogForm.TaskWorkLogFormInterface,
    TaskWorkLogForm.TaskWorkLogFormNewTaskInterface {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every access goes through `binding?.`;
     * a callback that arrives after the view is gone then does nothing to the UI.
     */
    private var _binding: ContactDetailFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Created inside loadData; loadTaskSection calls notifyDataSetChanged on it, so it must be
     * assigned before the tasks section arrives.
     */
    private lateinit var adapter: CustomDetailAdapter
    /**
     * Saved in onPause and used once loadTaskSection completes, to scroll the rebuilt list back
     * near where the user was.
     */
    var listScrollPosition: Int? = null
    /**
     * Ordered sections shown by the adapter; loadData replaces it with a new list, and
     * loadTaskSection inserts into it or overwrites an entry in place.
     */
    private var info = ArrayList<SectionPastilla>()
    // Position where the tasks section is inserted; moves down when the customers section is shown
    private var completeTasksSectionIndex = 3

    /**
     * Stores the midpoint of the visible range, for example first 4 and last 10 give (10 + 4) / 2
     * = 7, so the restored scroll lands mid-screen rather than at an edge.
     */
    override fun onPause() {
        listScrollPosition =
            binding?.list?.let { ((it.lastVisiblePosition ?: 0) + (binding?.list?.firstVisiblePosition ?: 0)) / 2 }
        super.onPause()
    }

    /**
     * Undoes onResume: unlocks the drawer and rebuilds the options menu for whatever screen comes
     * next.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
        (activity as MainActivity).invalidateOptionsMenu()
    }

    /**
     * Keeps the navigation drawer locked while this detail screen is in front; onStop unlocks it.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching to the container, because the fragment manager attaches the
        // returned root itself.
        _binding = ContactDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.setTitle(separateTextBy(contact.firstName, contact.lastName, " "))
        setFabMenu()

        // Ties the menu provider to the view lifecycle at RESUMED, so the menu is added only while
        // the screen is resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        loadData()
    }

    /**
     * Builds the floating menu entries from four permissions: appointment and task creation each
     * add their own entry, and either view permission adds the work-log entry. Example: a user
     * with only task_View sees the button with just the work-log entry.
     */
    private fun setFabMenu() {
        val hasTaskViewPermission =  LoginController.sharedInstance().hasPermissions(Permission.task_View)
        val hasTaskCreatePermission = LoginController.sharedInstance().hasPermissions(Permission.task_Create)
        val hasAppointmentViewPermission = LoginController.sharedInstance().hasPermissions(Permission.appointment_View)
        val hasAppointmentCreatePermission = LoginController.sharedInstance().hasPermissions(Permission.appointment_Create)
        // The button is hidden only when the user has none of the four permissions.
        binding?.fab?.visibility = if (!hasTaskViewPermission && !hasTaskCreatePermission && !hasAppointmentViewPermission && !hasAppointmentCreatePermission) View.GONE else View.VISIBLE
        binding?.fab?.setClosedOnTouchOutside(true)
        // Clears earlier entries so a repeated call does not add duplicates.
        binding?.fab?.removeAllMenuButtons()

        if (hasTaskCreatePermission || hasAppointmentCreatePermission) {
            if (hasAppointmentCreatePermission) {
                val appointmentFABItem = FloatingActionButtonExtension(requireContext())
                appointmentFABItem.addIcon(getString(R.string.Schedule_appointment), R.drawable.schedule_icon)
                appointmentFABItem.setOnClickListenerWithDebounce {
                    // Each entry opens its form and then closes the menu, so it is not left open
                    // behind the dialog.
                    openTaskForm(TaskType.appointment)
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(appointmentFABItem)
            }
            if (hasTaskCreatePermission) {
                val taskFABItem = FloatingActionButtonExtension(requireContext())
                taskFABItem.addIcon(getString(R.string.Schedule_task), R.drawable.task_planning_icon)
                taskFABItem.setOnClickListenerWithDebounce {
                    openTaskForm(TaskType.task)
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(taskFABItem)
            }
        }
        if (hasTaskViewPermission || hasAppointmentViewPermission) {
            val workLogFABITem = FloatingActionButtonExtension(requireContext())
            workLogFABITem.addIcon(getString(R.string.New_work_log), R.drawable.realtime_icon)
            workLogFABITem.setOnClickListenerWithDebounce {
                openWorkLog()
                binding?.fab?.close(false)
            }
            binding?.fab?.addMenuButton(workLogFABITem)
        }
    }

    /**
     * Starts a blank task with the controller's default status, already linked to this contact by
     * entity type, GUID and name. This fragment is the listener, so a save comes back through
     * shouldLoadData.
     */
    private fun openTaskForm(taskType: TaskType) {
        val task = Task("", TaskController.sharedInstance().defaultStatus)
        task.type = taskType
        task.relatedEntity = Entity.contact
        task.relatedEntityGUID = contact.GUID
        task.relatedEntityName = contact.getName()

        TaskForm(task, shouldDisableRelatedToRows = false, listener = this, afterAddListener = null).show(
            parentFragmentManager.beginTransaction(),
            TaskForm.TAG
        )
    }

    /**
     * A work log is recorded against a task that is already finished: status is the controller's
     * done status and the close date is the current time. This fragment is also passed as the
     * new-task listener, so the form can ask shouldCreateTask to open a task form.
     */
    private fun openWorkLog()   {
        val entityName = contact.getName()
        val code = contact.code

        val task = Task()
        task.relatedEntity = Entity.contact
        task.relatedEntityGUID = contact.GUID
        task.relatedEntityName = contact.getName()
        task.closeDate = Date()
        task.status = TaskController.sharedInstance().doneStatus

        TaskWorkLogForm(task, entityName, code, TaskWorkLog(), this, null, this).show(
            parentFragmentManager.beginTransaction(),
            TaskWorkLogForm.TAG
        )
    }

    /**
     * Tints the icons and shows each item only with its permission. Edit and delete on a contact
     * with lockByAdmin == 1 also need the matching admin permission. Example: contact_Edit without
     * contact_Admin_Edit hides Edit on a locked contact but shows it on an unlocked one.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.contacts_detail_menu, menu)

        menu.findItem(R.id.media).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
            isVisible = LoginController.sharedInstance().hasPermissions(Permission.contact_Media_View)
        }
        menu.findItem(R.id.tasks).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
            title = getTasksContextMenuTitle()
            // Shown if the user can view either tasks or appointments; the title from
            // getTasksContextMenuTitle names whichever kinds are visible.
            isVisible =
                ((LoginController.sharedInstance().hasPermissions(Permission.task_View)) || (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)))
        }
        menu.findItem(R.id.edit).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))
            isVisible = (LoginController.sharedInstance().hasPermissions(Permission.contact_Edit))
            if (contact.lockByAdmin == 1) {
                isVisible = ((LoginController.sharedInstance().hasPermissions(Permission.contact_Edit)) && (LoginController.sharedInstance().hasPermissions(Permission.contact_Admin_Edit)))
            }
        }
        menu.findItem(R.id.delete).apply {
            icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            setTitleColor(requireContext(), R.color.dynamicRed)
            isVisible = LoginController.sharedInstance().hasPermissions(Permission.contact_Delete)
            if (contact.lockByAdmin == 1) {
                isVisible = ((LoginController.sharedInstance().hasPermissions(Permission.contact_Delete)) && (LoginController.sharedInstance().hasPermissions(Permission.contact_Admin_Delete)))
            }
        }
    }

    /**
     * Returns true for the four handled ids and false for any other, leaving unknown items to
     * other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.edit -> {
                // Reloads the contact by GUID and opens the edit form only if it is found; the
                // form reports back through shouldReload.
                ContactController.find(contact.GUID, true)?.let {
                    ContactForm(it, true, this).show(
                        parentFragmentManager.beginTransaction(),
                        ContactForm.TAG
                    )
                }
            }
            R.id.tasks -> {
                // Replaces the shared master filter on the TaskController instance with a
                // not-concluded clause that ignores the show-completed and assigned-to-me
                // settings, before the list for this contact opens.
                TaskController.sharedInstance().searchClause.masterFilter = TaskFilter(
                    getString(R.string.Full_Search),
                    clauses = arrayListOf<Clause>(TaskFilterClause.notConcludedClause()),
                    shouldIgnoreShowCompleted = true
                )
                TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true

                startFragmentWithGUID(
                    TaskListFrg(
                        isRootViewController = false,
                        entity = Entity.contact,
                        entityGUID = contact.GUID,
                        entityName = contact.getName(),
                        taskGUID = null
                    )
                )
            }
            R.id.delete -> {
                // Deletion happens only after confirmation; Cancel does nothing.
                CustomAlertDialog(requireContext()).apply {
                    setTitle(getString(R.string.Hey))
                    setMessage(getString(R.string.do_you_want_to_delete_this_contact))
                    cancelButton(getString(R.string.Cancel)) {}
                    negativeButton(getString(R.string.Delete)) {
                        deleteContact()
                    }
                    show()
                }
            }
            R.id.media -> {
                (activity as MainActivity).replaceFragment(
                    MediaFrg(entity = Entity.contact, entityGUID = contact.GUID, contact = contact),
                    true,
                    shouldOpenDrawer = false
                )
            }
            else -> return false
        }
        return true
    }

    /**
     * Both view permissions give the combined "Tasks & Appointments" title, appointments alone
     * gives Appointments, and every other case falls back to Tasks; when neither is held the item
     * is hidden anyway.
     */
    private fun getTasksContextMenuTitle(): String {
        return if (LoginController.sharedInstance().hasPermissions(Permission.task_View) && LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            "${getString(R.string.Tasks)} & ${getString(R.string.Appointments)}"
        } else if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            getString(R.string.Appointments)
        } else {
            getString(R.string.Tasks)
        }
    }

    /**
     * Calls `callback` exactly once on every path: straight away without view permissions, after a
     * failed fetch, and after a successful one. Example: a contact with no accounts, phones or
     * emails yields [main, actions, info, users], so index 3 holds users and the tasks section is
     * inserted before it. With the customers section the index is 4 instead.
     */
    fun loadTaskSection(callback: () -> Unit) {
        if (!LoginController.sharedInstance().hasPermissions(Permission.task_View) && !LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
            return callback()
        }

        SyncOnDemandController.getTasks(Entity.contact, contact.GUID) { success ->
            if (success && (LoginController.sharedInstance().hasPermissions(Permission.task_View) || LoginController.sharedInstance().hasPermissions(Permission.appointment_View))) {
                val section = TaskController.sharedInstance()
                    .getSection(Entity.contact, contact.GUID)
                // With no tasks the list and adapter are left untouched.
                if (section.tasks.isNotEmpty()) {
                    // On the first load the entry at the index is some other section, so the tasks
                    // section is inserted there and later sections shift down. On a later refresh
                    // the tasks section is already there and is overwritten, so it never appears
                    // twice.
                    if (info[completeTasksSectionIndex].type != SectionPastillaType.tasks) {
                        info.add(completeTasksSectionIndex, section)
                    } else {
                        info[completeTasksSectionIndex] = section
                    }
                    adapter.notifyDataSetChanged()
                }
                return@getTasks callback()
            }
            return@getTasks callback()
        }
    }

    /**
     * Called on first display and again after an edit. It always starts from a new list and resets
     * the tasks index. Main, actions, contact info and assigned users are always added, which
     * guarantees an entry at index 3, or at 4 when customers are present, for loadTaskSection.
     */
    private fun loadData() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            ContactController.find(contact.GUID)?.let {
                info = ArrayList()
                completeTasksSectionIndex = 3
                info.add(ContactController.getMainSection(it))
                info.add(ContactController.getActionsSection())

                if (it.accounts.isNotEmpty()) {
                    info.add(ContactController.getCustomersSection(it))
                    // The customers section sits before the tasks position, so the tasks index
                    // moves down one.
                    completeTasksSectionIndex++
                }
                if (it.getTelephones().isNotEmpty() || it.fax.isNotEmpty()) {
                    info.add(ContactController.getContactPhonesSection(it))
                }
                if (it.getEmails().isNotEmpty()) {
                    info.add(ContactController.getContactEmailsSection(it))
                }

                info.add(ContactController.getContactInfoSection(it))
                info.add(ContactController.getAssignedUsersSection(it))

                // The address section needs the user setting enabled and a non-empty first
                // address; later addresses are not checked.
                if (UserSettings.contactAddress()) {
                    if (it.addresses.isNotEmpty() && !it.addresses[0].isEmpty()) {
                        info.add(ContactController.getAddressSection(it))
                    }
                }

                if (!ContactController.isSocialInfoEmpty(it)) {
                    info.add(ContactController.getSocialInfoSection(it))
                }

                if (it.description.isNotEmpty()) {
                    info.add(ContactController.getDescriptionSection(it))
                }

                adapter = CustomDetailAdapter(requireContext(), info, contactMainSectionListener = this@ContactDetailFrg, usersSectionListener = this@ContactDetailFrg, actionsListener = this@ContactDetailFrg, tasksSectionListener = this@ContactDetailFrg,  pastillasSectionListener = this@ContactDetailFrg)
                binding?.list?.adapter = adapter
            }

            // Runs after the base sections and adapter are in place, because loadTaskSection
            // indexes into `info` and notifies `adapter`. The loading dialog stays up until the
            // tasks step reports back.
            MainScope().launch(Dispatchers.Main) {
                loadTaskSection() {
                    loadingDialog.dismissDialog()
                    if (listScrollPosition != null) {
                        binding?.list?.smoothScrollToPosition(listScrollPosition!!)
                    }
                }
            }
        }
    }

    /**
     * Passes only tel1 and tel2 to GeneralUtils; tel3 is not offered for text messages.
     */
    private fun sendTextMessage(contact: Contact) {
        GeneralUtils.sendTextMessage(requireContext(), contact.tel1, contact.tel2)
    }

    private fun phoneCall(phones: ArrayList<String>) {
        GeneralUtils.callPhone(requireContext(), phones)
    }

    private fun sendEmail(emails: ArrayList<String>) {
        GeneralUtils.sendEmail(requireContext(), emails)
    }

    /**
     * Only the first address decides whether maps open; otherwise an alert explains no coordinates
     * were found.
     */
    private fun openMaps(contact: Contact) {
        if (contact.addresses.isNotEmpty() && !contact.addresses[0].isEmpty()) {
            GeneralUtils.openMapsFromContacts(requireContext(), contact)
        } else {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops),
                getString(R.string.no_valid_coordenates_found)
            )
        }
    }

    /**
     * Replaces any arguments the fragment already had with a bundle holding only this contact's
     * GUID under "contactGUID".
     */
    private fun startFragmentWithGUID(fragment: Fragment) {
        val bundle = Bundle()
        bundle.putString("contactGUID", contact.GUID)
        fragment.arguments = bundle

        (activity as MainActivity).replaceFragment(
            fragment,
            true,
            shouldOpenDrawer = false
        )
    }

    /**
     * Removes the contact from the local store first, then runs the contacts sync. When the sync
     * reports back, the callback shows a toast, pops this screen off the back stack and dismisses
     * the loading dialog.
     */
    private fun deleteContact() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        ContactController.remove(contact)

        SyncOnDemandController.remove(SyncItem.contacts) { success ->
            if (success) {
                CustomToast.make(requireContext(), getString(R.string.Contact_deleted_successfully), Toast.LENGTH_LONG)
                parentFragmentManager.popBackStack()
                loadingDialog.dismissDialog()
            } else {
                CustomToast.make(requireContext(), getString(R.string.Contact_deleted_successfully), Toast.LENGTH_LONG)
                parentFragmentManager.popBackStack()
                loadingDialog.dismissDialog()
            }
        }
    }

    /**
     * Ignores the contact passed in and reloads by this fragment's own GUID.
     */
    override fun shouldReload(contact: Contact?) {
        loadData()
    }

    /**
     * More than one account opens the relations list, exactly one opens that account directly, and
     * zero does nothing.
     */
    override fun goToAccountsClicked() {
        if (contact.accounts.size > 1) {
            startFragmentWithGUID(
                ContactDetailRelationsFrg(
                    contact = contact,
                    userRelationType = UserRelationType.accounts
                )
            )
        } else if (contact.accounts.size == 1) {
            (activity as MainActivity).replaceFragment(
                AccountDetailFrg.newInstance(contact.accounts.first().GUID),
                true,
                shouldOpenDrawer = false
            )
        }
    }

    /**
     * Part of an implemented interface; nothing to update here.
     */
    override fun didUpdateItem() {}
    /**
     * Collects the non-empty numbers in order tel1, tel2, tel3. Example: tel1 empty and tel2 set
     * gives a one-item list holding tel2.
     */
    override fun firstActionClicked() {
        val phones = arrayListOf<String>()
        if (contact.tel1.isNotEmpty()) phones.add(contact.tel1)
        if (contact.tel2.isNotEmpty()) phones.add(contact.tel2)
        if (contact.tel3.isNotEmpty()) phones.add(contact.tel3)

        phoneCall(phones)
    }

    /**
     * Same pattern for the three email fields, keeping only the non-empty ones in order.
     */
    override fun secondActionClicked() {
        val emails = arrayListOf<String>()
        if (contact.email1.isNotEmpty()) emails.add(contact.email1)
        if (contact.email2.isNotEmpty()) emails.add(contact.email2)
        if (contact.email3.isNotEmpty()) emails.add(contact.email3)

        sendEmail(emails)
    }

    /**
     * Unlike goToAccountsClicked, always opens the accounts relations list whatever the number of
     * accounts.
     */
    override fun thirdActionClicked() {
        startFragmentWithGUID(
            ContactDetailRelationsFrg(
                contact = contact,
                userRelationType = UserRelationType.accounts
            )
        )
    }

    override fun fourthActionClicked() {
        openMaps(contact)
    }

    /**
     * Tapping an assigned user starts an email to that user's address.
     */
    override fun usersOnItemClick(user: Rep) {
        sendEmail(arrayListOf(user.email))
    }

    /**
     * Opens the full list of users related to this contact.
     */
    override fun goToMoreUsers() {
        (activity as MainActivity).replaceFragment(
            ContactDetailRelationsFrg(
                contact = contact,
                userRelationType = UserRelationType.users
            ),
            true
        )
    }

    /**
     * Opens the tapped task's detail screen.
     */
    override fun tasksOnItemClick(task: Task) {
        (context as MainActivity).replaceFragment(
            TaskDetailFrg(task),
            true
        )
    }

    /**
     * Unlike the Tasks menu item, filters the shared master filter on concluded tasks before
     * opening this contact's task list.
     */
    override fun goToMoreTasks() {
        TaskController.sharedInstance().searchClause.masterFilter = TaskFilter(
            getString(R.string.Full_Search),
            clauses = arrayListOf<Clause>(TaskFilterClause.concludedClause()),
            shouldIgnoreShowCompleted = true
        )
        TaskController.sharedInstance().searchClause.masterFilter.shouldIgnoreAssignedToMe = true

        (activity as MainActivity).replaceFragment(
            TaskListFrg(
                isRootViewController = false,
                entity = Entity.contact,
                entityGUID = contact.GUID,
                entityName = contact.getName(),
                taskGUID = null
            ),
            true,
            shouldOpenDrawer = false
        )
    }

    /**
     * The "isAccount" tag is checked before the action, so an account pastilla opens the account
     * whatever its action. Call, email and website actions use the pastilla's message as the
     * number, address or URL.
     */
    override fun pastillaOnItemClick(pastilla: Pastilla) {
        if (pastilla.tag == "isAccount") {
            (activity as MainActivity).replaceFragment(
                AccountDetailFrg.newInstance(pastilla.accountGUID),
                true,
                shouldOpenDrawer = false
            )
        } else if (pastilla.action == PastillaAction.location) {
            // Only the first address is checked and shown on the map.
            if (contact.addresses.isNotEmpty() && !contact.addresses[0].isEmpty()) {
                (activity as MainActivity).replaceFragment(
                    GenericMapFrg(contact.addresses[0]),
                    true,
                    shouldOpenDrawer = false
                )
            } else {
                GeneralUtils.showAlertDialog(
                    requireContext(), getString(R.string.Oops),
                    getString(R.string.No_address)
                )
            }
        } else if (pastilla.action == PastillaAction.call) {
            phoneCall(arrayListOf(pastilla.message))
        } else if (pastilla.action == PastillaAction.email) {
            sendEmail(arrayListOf(pastilla.message))
        } else if (pastilla.action == PastillaAction.website) {
            GeneralUtils.openWebURL(requireContext(), pastilla.message)
        } else if (pastilla.action == PastillaAction.linkedin || pastilla.action == PastillaAction.facebook || pastilla.action == PastillaAction.instagram || pastilla.action == PastillaAction.tweet) {
            // The pastilla title selects the social type and its message builds both an app scheme
            // link and a web page link.
            val socialScheme = SocialType.getValue(pastilla.title).getScheme(pastilla.message)
            // Tries the app link first; if starting it throws, for example when no app can handle
            // it, the web page is opened instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(socialScheme.scheme)))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(socialScheme.page)))
            }
        }
    }

    /**
     * Accounts opens the relations list and description opens the full comment dialog; every other
     * section type does nothing.
     */
    override fun goToMoreGenericPastilla(sectionPastilla: SectionPastilla) {
        when (sectionPastilla.type) {
            SectionPastillaType.accounts -> {
                startFragmentWithGUID(
                    ContactDetailRelationsFrg(
                        contact = contact,
                        userRelationType = UserRelationType.accounts
                    )
                )
            }
            SectionPastillaType.description -> {
                FullDescriptionFrg(getString(R.string.Comment), contact.description).show(
                    parentFragmentManager.beginTransaction(),
                    FullDescriptionFrg.TAG
                )
            }
            else -> Unit
        }
    }

    /**
     * Called after a task or work log is saved. It shows a confirmation and refreshes only the
     * tasks section, with an empty callback because no loading dialog is open.
     */
    override fun shouldLoadData(task: Task) {
        CustomToast.make(requireContext(), getString(R.string.Activity_registered_correctly))
        loadTaskSection{}
    }

    /**
     * Lets the work-log form hand over to a new task form of the requested type.
     */
    override fun shouldCreateTask(taskType: TaskType) {
        openTaskForm(taskType)
    }

    /**
     * Drops the binding so the destroyed view is not kept in memory; later `binding?.` calls then
     * do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
