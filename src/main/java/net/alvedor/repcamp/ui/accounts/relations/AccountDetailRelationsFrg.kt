/*
 * Shows one of three lists for an account, chosen by userRelationType: the users assigned to it,
 * its contacts, or a distributor's child accounts. After the view is created it sets the toolbar
 * title, registers the toolbar menu, computes permission flags, sets up the add button and loads
 * the list. loadData rebuilds the shared data and relations lists and installs a new adapter each
 * time. Click handlers read data by adapter position, so they depend on data matching what the
 * adapter shows. Dialogs opened here call back through the implemented interfaces, and those
 * callbacks reload the list.
 */
package net.alvedor.repcamp.ui.accounts.relations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.databinding.AccountRelationsFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.ui.accounts.contacts.AccountContactRelationForm
import net.alvedor.repcamp.ui.accounts.contacts.AccountContactRelationPager
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserBaseAdapter
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserRelation
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityRecyclerAdapter
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The account and the relation mode arrive as constructor parameters. The implemented interfaces
 * let the contact pager, the relation form, the user picker and the list adapters call back into
 * this fragment.
 */
class AccountDetailRelationsFrg(
        var account: Account,
        var userRelationType: UserRelationType) :
        Fragment(), MenuProvider, AccountContactRelationPager.ShouldReload,
        AccountContactRelationForm.AccountRelationFormInterface, UserPickOneListFrg.UserPickOneListDelegate,
        OnItemClickEvents {

    /**
     * Set in onCreateView and cleared in onDestroyView; the reads below go through the nullable
     * binding, so callbacks that arrive after the view is gone do nothing with views.
     */
    private var _binding: AccountRelationsFragmentBinding? = null
    private val binding get() = _binding

    // data
    private var createPermission: Boolean = false
    /**
     * Both flags stay false unless setPermissions matches the users or contacts mode, so the add
     * button stays hidden for the accounts mode.
     */
    private var editPermission: Boolean = false
    /**
     * Holds the rows currently shown, later cast to Rep, ContactListItem or AccountItem depending
     * on the mode; click positions from the adapter index straight into it.
     */
    private var data: ArrayList<Any> = arrayListOf()
    /**
     * Filled only in users mode, with one entry per user in the same order as data; showPopupMenu
     * looks entries up by user GUID to decide whether unassign is offered.
     */
    private var relations: ArrayList<ContactUserRelation> = arrayListOf()

    /**
     * Locks the activity drawer while this screen is resumed; onStop unlocks it again.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = AccountRelationsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title = when(userRelationType) {
            UserRelationType.users -> getString(R.string.Assigned_users)
            UserRelationType.contacts -> getString(R.string.Contacts)
            UserRelationType.accounts -> getString(R.string.Accounts_of_this_distributor)
            else -> account.mainName
        }
        // Tied to the view lifecycle at RESUMED, so the menu is added while the fragment is
        // resumed and removed when its view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // setPermissions must run before setFab, because setFab reads createPermission to decide
        // whether the button is visible.
        setPermissions()
        setFab()
        loadData()
    }

    private fun setPermissions() {
        // In users mode both flags come from the same assign permission. Any entity type other
        // than customer is checked against the prospect permission.
        if (userRelationType == UserRelationType.users) {
            createPermission =
                LoginController.sharedInstance().hasPermissions(if (account.entityType == AccountType.customer) Permission.customer_Assign else Permission.prospect_Assign)

            editPermission =
                LoginController.sharedInstance().hasPermissions(if (account.entityType == AccountType.customer) Permission.customer_Assign else Permission.prospect_Assign)
        } else if (userRelationType == UserRelationType.contacts) {
            createPermission = LoginController.sharedInstance().hasPermissions(
                    if (account.entityType == AccountType.customer) Permission.customer_Contact_Create else Permission.prospect_Contact_Create)

            editPermission = LoginController.sharedInstance().hasPermissions(
                    if (account.entityType == AccountType.customer) Permission.customer_Contact_Edit else Permission.prospect_Contact_Edit)
        }
    }

    /**
     * Hides the button when creation isn't allowed and wires a debounced click that opens the
     * picker matching the mode.
     */
    private fun setFab() {
        binding?.fab?.isVisible = createPermission

        binding?.fab?.setOnClickListenerWithDebounce {
            when (userRelationType) {
                UserRelationType.users -> {
                    // The picker is offered reps assignable to customers and reports the choice
                    // back through didSelectUser.
                    val userPickerList = UserPickOneListFrg(
                        originalData = RepController.getRepsToAssignTo(Entity.customer),
                        delegate = this
                    )

                    userPickerList.show(parentFragmentManager.beginTransaction(), UserPickOneListFrg.TAG)
                }
                UserRelationType.contacts -> {
                    // go to add a contact
                    val dialog = AccountContactRelationPager(account = account, listener = this)
                    dialog.show(parentFragmentManager.beginTransaction(), AccountContactRelationPager.TAG)
                }
                else -> Unit
            }
        }
    }

    /**
     * Turns the activity's menu button into a back button and inflates a menu with no actions.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    /**
     * Handles no items, so returning false passes every selection on to other providers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    /**
     * Shows a loading dialog and fills the list inside a new main-thread coroutine. This scope
     * isn't tied to the view lifecycle, which is why every view access goes through binding?.
     */
    private fun loadData() {
        val progressDialog = LoadingDialog(requireContext())
        progressDialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            // New lists are assigned rather than cleared, so an adapter already attached keeps its
            // old lists until it is replaced below.
            data = arrayListOf()
            relations = arrayListOf()

            when (userRelationType) {
                UserRelationType.users -> {
                    // Users with a relation are added first, then those without, and relations is
                    // built in that same order. For example, with A and B having a relation and C
                    // without, data is [A, B, C] and relations is [A: usersWithRelation, B:
                    // usersWithRelation, C: users].
                    val assignedUsersWithRelations = AccountController.getAssignedUsersToAccount(account.GUID, true)
                    data.addAll(assignedUsersWithRelations)

                    for (user in assignedUsersWithRelations) {
                        relations.add(ContactUserRelation(userGUID = user.GUID, relationType = UserRelationType.usersWithRelation))
                    }

                    val assignedUsersWithouRelations = AccountController.getAssignedUsersToAccount(account.GUID, false)
                    data.addAll(assignedUsersWithouRelations)

                    for (user in assignedUsersWithouRelations) {
                        relations.add(ContactUserRelation(userGUID = user.GUID, relationType = UserRelationType.users))
                    }

                    binding?.list?.adapter = ContactUserBaseAdapter(
                        context = requireContext(),
                        data = data,
                        relations = relations,
                        colored = true,
                        selectionInterface = this@AccountDetailRelationsFrg
                    )
                }
                UserRelationType.contacts -> {
                    // Contacts mode leaves relations empty and passes it to the adapter anyway.
                    data.addAll(AccountController.getAccountContactsArray(account.GUID, account.entityType, true))

                    binding?.list?.adapter = ContactUserBaseAdapter(
                        context = requireContext(),
                        data = data,
                        relations = relations,
                        colored = true,
                        selectionInterface = this@AccountDetailRelationsFrg
                    )
                }
                UserRelationType.accounts -> {
                    // Child accounts use the generic entity adapter, which reports clicks through
                    // OnItemClickEvents.
                    data.addAll(AccountController.getDistributorChildAccounts(account.GUID))
                    binding?.list?.adapter = MainEntityRecyclerAdapter(
                        context = requireContext(),
                        data = data,
                        entity = Entity.account,
                        shouldLoadView = true,
                        listener = this@AccountDetailRelationsFrg
                    )
                }
                else -> Unit
            }

            // Runs after the adapter is set, so the empty view matches the rows just loaded.
            binding?.emptyView?.isVisible = data.isEmpty()

            binding?.list?.apply {
                // One column when the is_phone boolean resource is true, two otherwise.
                layoutManager = GridLayoutManager(context, if(context.resources.getBoolean(R.bool.is_phone)) 1 else 2)
            }

            // Dismissal is queued as a separate main-thread coroutine instead of being called
            // inline.
            MainScope().launch(Dispatchers.Main) {
                progressDialog.dismissDialog()
            }
        }
    }

    /**
     * Users open the action popup. Contacts and accounts are looked up again by GUID and opened in
     * a detail screen on the back stack; if the lookup finds nothing, the click is ignored.
     */
    override fun onItemClickListener(view: View, position: Int) {
        val item = data[position]
        when (userRelationType) {
            UserRelationType.users -> showPopupMenu(view, position)
            UserRelationType.contacts -> {
                val contactItem = item as ContactListItem
                val contact = ContactController.find(contactItem.GUID) ?: return
                (activity as MainActivity).replaceFragment(
                    fragment = ContactDetailFrg(contact),
                    addToBackStack = true,
                    clearStack = false
                )
            }
            UserRelationType.accounts -> {
                val accountItem = item as AccountItem
                val account = AccountController.find(accountGUID = accountItem.GUID) ?: return
                (activity as MainActivity).replaceFragment(
                    fragment = AccountDetailFrg.newInstance(account.GUID),
                    addToBackStack = true,
                    clearStack = false
                )
            }
            else -> Unit
        }
    }

    /**
     * Long press opens the popup only for users and contacts; the accounts mode does nothing
     * extra.
     */
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        if (userRelationType == UserRelationType.users || userRelationType == UserRelationType.contacts)
            showPopupMenu(view, position)
    }

    /**
     * Pushes the account to the server as a customer or prospect sync item according to its type,
     * and ignores the result.
     */
    private fun notifyServer(accountGUID: String) {
        val itemToPush: SyncItem = if (account.entityType == AccountType.customer) SyncItem.customers else SyncItem.prospects
        SyncOnDemandController.push(
            singleObjectGUID = accountGUID,
            syncItem = itemToPush
        ) { _, _ -> }
    }

    /**
     * Builds the action popup for the row at position. Edit and delete permissions are checked
     * again each time the popup opens, using the contact permissions for the account's type.
     */
    private fun showPopupMenu(view: View, position: Int) {
        val item = data[position]
        val hasEditPermissions = LoginController.sharedInstance().hasPermissions(
            if (account.entityType == AccountType.customer)
                Permission.customer_Contact_Edit
            else
                Permission.prospect_Contact_Edit
        )
        val hasDeletePermissions = LoginController.sharedInstance().hasPermissions(
            if (account.entityType == AccountType.customer)
                Permission.customer_Contact_Delete
            else
                Permission.prospect_Contact_Delete
        )

        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        popup.menuInflater.inflate(R.menu.entity_relations_popup_menu, popup.menu)

        // In contacts mode the email entry shows the contact's first email and is hidden when that
        // is empty. Unassign is hidden, and edit and delete follow the permission checks.
        if (userRelationType == UserRelationType.contacts) {
            val contactItem = (item as ContactListItem)

            // email
            popup.menu.findItem(R.id.email).apply {
                val email = (item as Contact).email1
                title = email
                isVisible = email.isNotEmpty()
                icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            // unassign
            popup.menu.findItem(R.id.unassign).isVisible = false

            // edit
            popup.menu.findItem(R.id.edit_relation).apply {
                isVisible = hasEditPermissions
                icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            // delete
            popup.menu.findItem(R.id.remove_relation).apply {
                isVisible = hasDeletePermissions
                icon?.setTint(requireContext().getColor(R.color.dynamicRed))
                setTitleColor(requireContext(), R.color.dynamicRed)
            }

            // Every branch ends by returning false from the listener.
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.edit_relation -> {
                        // Editing needs both the contact and its relation to this account; if
                        // either is missing, the listener returns false without opening anything.
                        val contact = ContactController.find(contactItem.GUID) ?: return@setOnMenuItemClickListener false

                        val contactRelation = ContactController.findRelation(
                            contactGUID = contact.GUID,
                            relatedEntity = if(account.entityType == AccountType.customer) {
                                ContactRelatedEntity.customer
                            } else {
                                ContactRelatedEntity.prospect
                            },
                            relatedGUID = account.GUID
                        ) ?: return@setOnMenuItemClickListener false

                        // The form opens in edit mode and reports back through
                        // loadAccountRelationDetailData.
                        val dialog = AccountContactRelationForm(
                            contactRel = contactRelation,
                            inEditMode = true,
                            listener = this,
                            pagerListener = null
                        )
                        dialog.show(parentFragmentManager.beginTransaction(), AccountContactRelationPager.TAG)
                    }
                    R.id.email -> {
                        GeneralUtils.sendEmail(requireContext(), arrayListOf(menuItem.title as String))
                    }
                    // The relation is removed locally first and then the contact is pushed. The
                    // list reloads only in the push callback, and only if the view still exists.
                    R.id.remove_relation -> {
                        val contactRelation = ContactController.findRelation(
                            contactGUID = contactItem.GUID,
                            relatedEntity = if(account.entityType == AccountType.customer) {
                                ContactRelatedEntity.customer
                            } else {
                                ContactRelatedEntity.prospect
                            },
                            relatedGUID = account.GUID
                        ) ?: return@setOnMenuItemClickListener false

                        ContactController.removeRelation(
                            contactGUID = contactRelation.contactGUID,
                            relatedEntity = contactRelation.relatedEntity,
                            relatedGUID = contactRelation.relatedGUID
                        )
                        SyncOnDemandController.push(
                            singleObjectGUID = contactRelation.contactGUID,
                            syncItem = SyncItem.contacts
                        ) { _, _ ->
                            if (binding != null) loadData()
                        }
                    }
                    R.id.unassign -> {
                        AccountController.unAssignUserToAccount(account, (item as Rep).GUID)
                        notifyServer(account.GUID)
                        loadData()
                    }
                    else -> Unit
                }
                false
            }
        } else if (userRelationType == UserRelationType.users) {
            val rep = (item as Rep)

            // email
            popup.menu.findItem(R.id.email).apply {
                title = rep.email
                icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            // unassign
            popup.menu.findItem(R.id.unassign).apply {
                icon?.setTint(requireContext().getColor(R.color.dynamicRed))
                setTitleColor(requireContext(), R.color.dynamicRed)

                // Matches on GUID; a rep with no entry in relations yields null.
                val relation = relations.firstOrNull { item -> item.userGUID == rep.GUID }

                // Unassign is shown only on prospect accounts for users not marked
                // usersWithRelation. For a prospect, a user marked users or one with no entry
                // shows it, and a user marked usersWithRelation hides it. For a customer it is
                // always hidden.
                isVisible = !(relation?.relationType == UserRelationType.usersWithRelation || account.entityType != AccountType.prospect)
            }

            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.email -> {
                        GeneralUtils.sendEmail(requireContext(), arrayListOf(menuItem.title as String))
                    }
                    R.id.unassign -> {
                        // Unassigns locally, starts the push and reloads at once, without waiting
                        // for the push to finish.
                        AccountController.unAssignUserToAccount(account, rep.GUID)
                        notifyServer(account.GUID)
                        loadData()
                    }
                    else -> Unit
                }
                false
            }
        }

        popup.show()
    }

    /**
     * Called by the contact pager once it changes data.
     */
    override fun shouldReload() {
        loadData()
    }

    /**
     * Runs when the picker returns a rep. A GUID already in data triggers an alert and nothing is
     * assigned. Otherwise the rep is assigned locally, the account is pushed and the list is
     * reloaded.
     */
    override fun didSelectUser(user: Rep, userRelationType: UserRelationType) {
        // Check if this rep is already there
        if (data.any {
                (it as Rep).GUID == user.GUID
            }
        ) {
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.Already_existing_user))
            return
        }

        // start progress dialog
        val progressDialog = LoadingDialog(requireContext())
        progressDialog.startLoadingDialog(true)

        AccountController.assignUserToAccount(account, user.GUID)
        notifyServer(account.GUID)

        loadData()

        // loadData returns as soon as its coroutine is launched, so this dialog closes right away
        // while loadData's own dialog covers the reload.
        progressDialog.dismissDialog()
    }

    /**
     * Called by the relation form after an edit.
     */
    override fun loadAccountRelationDetailData() {
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here makes the null checks elsewhere skip view work once the view
        // is destroyed.
        _binding = null
    }
}
