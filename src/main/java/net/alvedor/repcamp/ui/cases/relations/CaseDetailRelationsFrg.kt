/*
 * Shows the people linked to one case as owner, assigned users or watchers, and lets someone with
 * the case_Assign permission add or remove those links. loadData reads the three groups from
 * CaseController and builds two parallel lists: data holds the Rep objects and relations holds
 * each one's GUID and relation type, in the same order and indexed by adapter position. A new link
 * comes from the floating action menu, then the user picker, then didSelectUser. A removal comes
 * from a tap or long press on an item, then a popup, then unAssignUser. Both paths change the case
 * locally, push it with SyncOnDemandController and then call loadData again.
 */
package net.alvedor.repcamp.ui.cases.relations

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
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.databinding.CaseRelationsFragmentBinding
import net.alvedor.repcamp.domain.company.Case
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.RepType
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserBaseAdapter
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserRelation
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The case is given through the constructor, and every query, assignment and sync push below uses
 * its GUID.
 */
class CaseDetailRelationsFrg(
    var case: Case,
) : Fragment(), MenuProvider, UserPickOneListFrg.UserPickOneListDelegate, OnItemClickEvents {
    private var _binding: CaseRelationsFragmentBinding? = null
    /**
     * The binding is nullable, so each view access uses a safe call and does nothing while no view
     * exists.
     */
    private val binding get() = _binding

    /**
     * Index i of data and index i of relations describe the same person, so the two lists must be
     * filled together and in the same order.
     */
    private var data: ArrayList<Any> = ArrayList()
    private var relations: ArrayList<ContactUserRelation> = ArrayList()

    override fun onResume() {
        // The navigation drawer is locked while this screen is resumed and unlocked again in
        // onStop.
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false means no menu item is handled here, since only the empty toolbar menu is
        // inflated.
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CaseRelationsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title = getString(R.string.Assigned_users)

        // Binding the provider to viewLifecycleOwner at RESUMED adds the menu only while the view
        // is resumed and removes it with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setFabMenu()

        loadData()
    }

    private fun setFabMenu() {
        binding?.fab?.visibility = if (!LoginController.sharedInstance().hasPermissions(Permission.case_Assign)) View.GONE else View.VISIBLE

        binding?.fab?.setClosedOnTouchOutside(true)
        // Clearing the buttons first means that calling setFabMenu again does not leave duplicate
        // entries.
        binding?.fab?.removeAllMenuButtons()
        if (LoginController.sharedInstance().hasPermissions(Permission.case_Assign)) {
            // set as owner
            FloatingActionButtonExtension(requireContext()).apply {
                addIcon(getString(R.string.Assign_owner), R.drawable.user_icon)
                setOnClickListenerWithDebounce {
                    // A case can have at most one owner, so an owner can only be picked while the
                    // owner query returns nothing; otherwise an alert asks to unassign the current
                    // owner first.
                    if (CaseController.sharedInstance()
                            .getAssignedUsersToCase(case.GUID, RepType.owner)
                            .firstOrNull() == null
                    ) {
                        // assign
                        showUsersSelector(UserRelationType.owner)
                    } else {
                        GeneralUtils.showAlertDialog(
                            requireContext(),
                            getString(R.string.Oops),
                            getString(R.string.To_assign_an_owner_first_unassign_the_current)
                        )
                    }
                    // The menu closes after the tap in both branches.
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(this)
            }

            // assign as user
            FloatingActionButtonExtension(requireContext()).apply {
                addIcon(getString(R.string.Assign_to_user), R.drawable.user_icon)
                setOnClickListenerWithDebounce {
                    showUsersSelector(UserRelationType.users)
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(this)
            }

            // set as watcher

            FloatingActionButtonExtension(requireContext()).apply {
                addIcon(getString(R.string.Assign_watcher), R.drawable.binoculars_icon)
                setOnClickListenerWithDebounce {
                    showUsersSelector(UserRelationType.watchers)
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(this)
            }
        }
    }

    private fun showUsersSelector(userRelationType: UserRelationType) {
        // The picker lists the reps that can be assigned to cases and reports the choice back
        // through didSelectUser, along with the relation type passed in here.
        val frg =
            UserPickOneListFrg(
                "",
                RepController.getRepsToAssignTo(Entity.caseEntity),
                userRelationType,
                delegate = this,
            )
        parentFragmentManager.beginTransaction().apply {
            frg.show(this, UserPickOneListFrg.TAG)
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    /**
     * New lists are created rather than cleared, and a new adapter is set on each call, so after
     * every change the list is rebuilt from what CaseController returns.
     */
    private fun loadData() {
        data = ArrayList()
        relations = ArrayList()

        // Owners are read with RepType.owner and the other assigned users with RepType.noOwner,
        // which keeps the two groups apart in the list.
        val assignedOwnerToCase = CaseController.sharedInstance().getAssignedUsersToCase(case.GUID, RepType.owner)

        data.addAll(assignedOwnerToCase)
        assignedOwnerToCase.forEach {
            relations.add(ContactUserRelation(it.GUID, UserRelationType.owner))
        }

        val assignedUsersToCase = CaseController.sharedInstance().getAssignedUsersToCase(case.GUID, RepType.noOwner)

        data.addAll(assignedUsersToCase)
        assignedUsersToCase.forEach {
            relations.add(ContactUserRelation(it.GUID, UserRelationType.users))
        }

        val assignedWatchersToCase = CaseController.sharedInstance().getAssignedWatchersToCase(case.GUID)

        data.addAll(assignedWatchersToCase)
        assignedWatchersToCase.forEach {
            relations.add(ContactUserRelation(it.GUID, UserRelationType.watchers))
        }

        // The empty view appears only when all three queries return nothing.
        binding?.emptyView?.visibility = if (data.isNotEmpty()) View.GONE else View.VISIBLE

        binding?.list?.apply {
            adapter = ContactUserBaseAdapter(
                context = requireContext(),
                data = data,
                relations = relations,
                true,
                this@CaseDetailRelationsFrg,
            )
            // Phones get one column and other devices two.
            val spanCount = if (context.resources.getBoolean(R.bool.is_phone)) 1 else 2
            layoutManager = GridLayoutManager(context, spanCount)
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        showPopupMenu(view, position)
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        // A long press opens the same popup as a plain tap.
        super.onItemLongClickListener(view, position)

        showPopupMenu(view, position)
    }

    private fun notifyServer(caseGUID: String) {
        // The sync result is ignored; the local change stays whether or not the push succeeds.
        SyncOnDemandController.push(caseGUID, SyncItem.cases) { _, _ -> }
    }

    private fun showPopupMenu(view: View, position: Int) {
        // The entry at this position is cast to Rep, so the position must still match the current
        // contents of data.
        val rep = data[position] as Rep

        val up = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)

        up.menuInflater.inflate(R.menu.entity_relations_popup_menu, up.menu)

        up.menu.findItem(R.id.email)
            .apply {
                title = rep.email
                // set icon color
                icon?.setTint(
                    requireContext().getColor(
                        R.color.fontColor
                    )
                )
            }

        up.menu.findItem(R.id.unassign)
            .apply {

                icon?.setTint(
                    requireContext().getColor(
                        R.color.dynamicRed
                    )
                )
                setTitleColor(requireContext(), R.color.dynamicRed)
            }

        up.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.email -> GeneralUtils.sendEmail(requireContext(), arrayListOf(rep.email))
                // The email item opens a message to this rep, and unassign goes through the
                // confirmation check first.
                R.id.unassign -> unAssignUserAlertDialog(rep, position)
            }

            // Returning false reports the click as not consumed.
            false
        }
        up.show()
    }

    private fun unAssignUserAlertDialog(user: Rep, position: Int) {
        // warn when the current user removes themselves without being both assigned and a watcher
        val currentUserGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
        // saved tells whether the logged-in user is assigned to the case in any role, and
        // savedWatchers tells whether they are a watcher.
        val saved =
            CaseController.sharedInstance().getAssignedUsersToCase(case.GUID, RepType.all).any { it.GUID == currentUserGUID }

        val savedWatchers =
            CaseController.sharedInstance().getAssignedWatchersToCase(case.GUID).any { it.GUID == currentUserGUID }

        // A warning appears only when the logged-in user removes their own row and is missing from
        // either group. For example, a user who is a watcher but not assigned gets the warning
        // when removing either row. A user who is both assigned and a watcher does not.
        if (relations[position].userGUID == currentUserGUID && (!saved || !savedWatchers)) {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Read_Carefully))
                setMessage(getString(R.string.Not_set_as_owner_or_assigned_user_or_watcher_in_the_case_if_saved_only_visible_from_client))
                cancelButton(getString(R.string.Cancel)) {
                }

                negativeButton(
                    getString(R.string.Remove),
                ) {
                    unAssignUser(user, position)
                }
                show()
            }
        } else {
            unAssignUser(user, position)
        }
    }

    private fun unAssignUser(user: Rep, position: Int) {
        // Owner and plain user rows are both removed with unAssignUserToCase, and only watcher
        // rows use the watcher call.
        if (relations[position].relationType == UserRelationType.users || relations[position].relationType == UserRelationType.owner) {
            CaseController.sharedInstance().unAssignUserToCase(case, user.GUID)
        } else if (relations[position].relationType == UserRelationType.watchers) {
            CaseController.sharedInstance().unAssignWatcherToCase(case, user.GUID)
        }

        // The order is local change, then server push, then reload, so the list shows the state
        // that was just pushed.
        notifyServer(case.GUID)

        loadData()
    }

    override fun didSelectUser(user: Rep, userRelationType: UserRelationType) {
        // Owner and user roles count as one group and watchers as another. A person already
        // assigned as a user is therefore rejected when picked as owner, but accepted when picked
        // as a watcher.
        if (relations.any {
                it.userGUID == user.GUID && ((
                        (
                                userRelationType == UserRelationType.users || userRelationType == UserRelationType.owner
                            ) && (it.relationType == UserRelationType.users || it.relationType == UserRelationType.owner)
                    ) || (
                        userRelationType == UserRelationType.watchers && it.relationType == UserRelationType.watchers
                    ))
            }
        ) {
            GeneralUtils.showAlertDialog(
                requireContext(),
                getString(R.string.Oops),
                getString(R.string.Already_existing_user)
            )
        } else {
            LoadingDialog(requireContext()).apply {
                // The loading dialog covers the assignment, the sync push and the reload, and it
                // is dismissed once loadData returns.
                startLoadingDialog(true)

                if (userRelationType == UserRelationType.users || userRelationType == UserRelationType.owner) {
                    // The boolean marks the new assignment as owner only when the owner relation
                    // was picked.
                    CaseController.sharedInstance().assignUserToCase(case, user.GUID, userRelationType == UserRelationType.owner)
                } else if (userRelationType == UserRelationType.watchers) {
                    CaseController.sharedInstance().assignWatcherToCase(case, user.GUID)
                }

                notifyServer(case.GUID)

                loadData()

                dismissDialog()
            }
        }
    }
}
