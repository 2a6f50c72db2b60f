/*
 * Shows one contact's relations, either its assigned users (reps) or its linked accounts,
 * depending on userRelationType. When the view is created, the fragment sets the toolbar title,
 * registers an empty menu and shows the add button only if the logged-in user has contact_Assign
 * permission. It then loads the data. loadData refreshes the contact, rebuilds the backing lists
 * and installs a new adapter and grid each time it runs. Users are added through
 * UserPickOneListFrg, which calls didSelectUser, and are removed from a popup menu. Each add or
 * remove is pushed through SyncOnDemandController and then followed by a reload.
 */
package net.alvedor.repcamp.ui.contacts.relations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuProvider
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
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.databinding.ContactRelationsFragmentBinding
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactListItem
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.ui.accounts.contacts.AccountContactRelationForm
import net.alvedor.repcamp.ui.accounts.contacts.AccountContactRelationListFrg
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.contacts.relations.form.ContactAccountRelationForm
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
 * contact is replaced inside loadData whenever the controller returns a fresher copy.
 * userRelationType picks the title, the add button action, the adapter and how clicks behave.
 */
class ContactDetailRelationsFrg(var contact: Contact, var userRelationType: UserRelationType) :
    Fragment(), MenuProvider, AccountContactRelationListFrg.ShouldReload,
    AccountContactRelationForm.AccountRelationFormInterface,
    UserPickOneListFrg.UserPickOneListDelegate,
    ContactAccountRelationForm.ContactAccountRelationFormInterface, OnItemClickEvents{
    /**
     * The binding is set in onCreateView and cleared in onDestroyView. Because every use goes
     * through the nullable getter with ?., any UI update that runs after the view is gone does
     * nothing.
     */
    private var _binding: ContactRelationsFragmentBinding? = null
    private val binding get() = _binding
    /**
     * In users mode this holds Rep objects, and in accounts mode it holds the entries of
     * contact.accounts. Adapter positions passed to the click handlers index into this list.
     */
    private var data = ArrayList<Any>()
    /**
     * This list runs parallel to data in users mode, with one ContactUserRelation per rep in the
     * same order. It stays empty in accounts mode.
     */
    private var relations = ArrayList<ContactUserRelation>()
    /**
     * The drawer is locked while this screen is resumed and unlocked again in onStop.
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
        _binding = ContactRelationsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title = when (userRelationType) {
            UserRelationType.users -> {
                getString(R.string.Assigned_users)
            }
            UserRelationType.accounts -> {
                getString(R.string.Accounts)
            }
            else -> {
                (contact as ContactListItem).getName()
            }
        }

        // The provider is bound to the view lifecycle at RESUMED, so it is added and removed with
        // the view and needs no manual cleanup.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setFab()
        loadData()
    }

    fun setFab(){
        binding?.fab?.visibility = if(!LoginController.sharedInstance().hasPermissions(Permission.contact_Assign)) View.GONE else View.VISIBLE
        // The debounced listener keeps a quick double tap from opening two dialogs.
        binding?.fab?.setOnClickListenerWithDebounce {
            when(userRelationType){
                UserRelationType.users -> {
                    // The picker offers reps that can be assigned for Entity.customer. The chosen
                    // rep comes back through didSelectUser.
                    UserPickOneListFrg(
                        originalData = RepController.getRepsToAssignTo(Entity.customer),
                        delegate = this
                    ).show(
                        parentFragmentManager.beginTransaction(),
                        UserPickOneListFrg.TAG
                    )
                }
                UserRelationType.accounts -> {
                    // The form starts with a new ContactsRel that already carries this contact's
                    // GUID. It reports back through loadAccountRelationDetailData, which triggers
                    // a reload.
                    ContactAccountRelationForm(
                        contact,
                        contactRel = ContactsRel().apply {
                            contactGUID = contact.GUID
                        },
                        false,
                        this
                    ).show(
                        parentFragmentManager.beginTransaction(),
                        AccountContactRelationListFrg.TAG
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * No toolbar item is handled here, because the inflated menu is empty.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    private fun loadData() {
        // This dialog is dismissed only at the end of the coroutine, after the lists and the
        // adapter are in place.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        MainScope().launch(Dispatchers.Main) {
            // pull = true asks for a fresh record. If find returns null, the previous contact
            // object is kept.
            ContactController.find(contact.GUID, pull = true)?.let {
                contact = it
            }

            // New lists are created here instead of clearing the old ones, so an adapter that is
            // still attached keeps its previous list until it is replaced below.
            data = arrayListOf()
            relations = arrayListOf()

            when (userRelationType) {
                UserRelationType.users -> {
                    data.addAll(ContactController.getAssignedUsersToContact(contact.GUID))
                    // map is used only for its side effect. Every entry is cast to Rep and one
                    // relation is appended, which keeps relations index-aligned with data.
                    data.map { it as Rep }.map { relations.add(
                        ContactUserRelation(
                            it.GUID,
                        relationType = userRelationType)
                    )}
                    binding?.list?.adapter =
                        ContactUserBaseAdapter(requireContext(), data, relations, true, this@ContactDetailRelationsFrg)
                }
                UserRelationType.accounts -> {
                    // Accounts are copied in the same order as contact.accounts, so
                    // onItemClickListener can index contact.accounts directly with an adapter
                    // position.
                    data.addAll(contact.accounts)
                    binding?.list?.adapter =
                        MainEntityRecyclerAdapter(
                            context = requireContext(),
                            data = data,
                            entity = Entity.account,
                            shouldLoadView = true,
                            listener = this@ContactDetailRelationsFrg
                        )
                }
                else -> {}
            }

            // The empty view shows when the chosen type produced no rows, including the else
            // branch, which adds nothing.
            binding?.emptyView?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

            binding?.list?.apply {
                // The span count is 1 when R.bool.is_phone is true and 2 otherwise.
                layoutManager = GridLayoutManager(
                    context,
                    if (context.resources.getBoolean(R.bool.is_phone))
                        1
                    else
                        2
                )
            }
            // Dismissal is queued as a separate main-thread coroutine instead of being called
            // inline.
            MainScope().launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        when (userRelationType) {
            UserRelationType.users -> {
                showPopupMenu(view, position)
            }
            // The account GUID comes from contact.accounts at the clicked position, cast to
            // AccountItem.
            UserRelationType.accounts -> {
                (activity as MainActivity).
                replaceFragment(
                    AccountDetailFrg.newInstance((contact.accounts[position] as AccountItem).GUID),
                    true,
                    animated = false
                )
            }
            else -> {}
        }
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        // In users mode, a long press opens the same popup as a tap. In accounts mode, only the
        // superclass handling runs.
        if (userRelationType == UserRelationType.users) {
            showPopupMenu(view, position)
        }
    }

    private fun notifyServer(contactGUID: String) {
        // The push callback ignores both results, so a failed sync is not reported here.
        SyncOnDemandController.push(contactGUID, SyncItem.contacts) { _, _ -> }
    }

    private fun showPopupMenu(view: View, position: Int) {
        // This assumes users mode, where every entry in data is a Rep.
        val rep: Rep = data[position] as Rep
        val popup = CustomPopUp(
            requireContext(),
            view,
            R.style.PopupMenuWithoutMarginStyle
        )
        popup.menuInflater.inflate(R.menu.entity_relations_popup_menu, popup.menu)
        popup.menu.findItem(R.id.email).also {
            // The email item is relabelled with the rep's own address, and tapping it opens an
            // email to that one recipient.
            it.title = rep.email
            it.icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
        popup.menu.findItem(R.id.unassign).also {
            it.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            it.setTitleColor(requireContext(), R.color.dynamicRed)
        }

        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.email -> {
                    GeneralUtils.sendEmail(requireContext(), arrayListOf(rep.email))
                }
                R.id.unassign -> {
                    // The local unassignment comes first, then the server push, then a reload, so
                    // the list reflects the removal.
                    ContactController.unAssignUserToContact(contact, rep.GUID)
                    notifyServer(contact.GUID)
                    loadData()
                }
            }
            // Returning false reports the click as not consumed.
            false
        }
        popup.show()
    }

    override fun shouldReload() {
        loadData()
    }

    override fun didSelectUser(user: Rep, userRelationType: UserRelationType) {
        // A rep whose GUID is already in data triggers an alert and returns early, so no duplicate
        // assignment or push happens.
        if (data.map { it as Rep }.any { it.GUID == user.GUID }) {
            GeneralUtils.showAlertDialog(requireContext(),
                getString(R.string.Oops),
                getString(R.string.Already_existing_user)
            )
            return
        }

        val loadingDialog = LoadingDialog(requireContext())
        // loadData shows its own dialog and finishes asynchronously, so this dialog closes right
        // after the reload is launched rather than when it completes.
        loadingDialog.startLoadingDialog(true)
        ContactController.assignUserToContact(contact, user.GUID)
        notifyServer(contact.GUID)
        loadData()
        loadingDialog.dismissDialog()
    }

    override fun loadAccountRelationDetailData() {
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
