/*
 * Shows the users assigned to one opportunity, owners first and then the other assigned users, and
 * lets the signed-in user add or remove them. Each change goes through OpportunityController and
 * asks SyncOnDemandController to push the opportunity. loadData then rebuilds the list from the
 * controller, so the screen always reflects stored state rather than patching the adapter. The
 * data and relations lists are parallel and share the adapter's positions. The popup and the
 * duplicate check read reps back out of data by that position.
 */
package net.alvedor.repcamp.ui.opportunities.relations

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
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.databinding.OpportunityRelationsFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Opportunity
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
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

/**
 * The opportunity comes in through the constructor, and every controller call in this class uses
 * it or its GUID.
 */
class OpportunityDetailRelationsFrg(var opportunity: Opportunity) : Fragment(), MenuProvider,
        UserPickOneListFrg.UserPickOneListDelegate, OnItemClickEvents {
    /**
     * This is null before onCreateView and after onDestroyView, so every use goes through safe
     * calls and does nothing once the view is gone.
     */
    private var _binding: OpportunityRelationsFragmentBinding? = null
    private val binding get() = _binding

    /**
     * This holds Rep objects in display order. showPopupMenu and didSelectUser cast each element
     * back to Rep.
     */
    private var data: ArrayList<Any> = arrayListOf()
    /**
     * Index i here gives the relation type of the rep at index i in data. loadData fills both
     * lists in the same order.
     */
    private var relations: ArrayList<ContactUserRelation> = arrayListOf()

    override fun onResume() {
        super.onResume()
        // The host must be MainActivity, or this cast throws. The drawer stays locked while this
        // screen is resumed.
        val mainAct = activity as MainActivity
        mainAct.lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        val mainAct = activity as MainActivity
        mainAct.unlockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = OpportunityRelationsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title = getString(R.string.Assigned_users)
        // Tying the provider to viewLifecycleOwner at RESUMED keeps the menu active only while the
        // view is resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setFabMenu()

        loadData()
    }

    private fun setFabMenu() {
        // Users without the assign permission see no FAB at all. The menu buttons below are added
        // only under the same check.
        binding?.fab?.visibility = if (!LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign)) View.GONE else View.VISIBLE

        binding?.fab?.setClosedOnTouchOutside(true)
        // Clearing first keeps a recreated view from stacking duplicate buttons.
        binding?.fab?.removeAllMenuButtons()

        /** Assign owner  **/
        if (LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign)) {
            FloatingActionButtonExtension(requireContext()).also { fabItem ->

                fabItem.addIcon(getString(R.string.Assign_owner), R.drawable.user_icon)
                fabItem.setOnClickListenerWithDebounce {
                    /** Check to see if an owner already exists (Only one is allowed**/
                    if(OpportunityController.getAssignedUsersToOpportunity(opportunity.GUID, RepType.owner).firstOrNull() == null )
                        showUsersSelector(UserRelationType.owner)
                    else
                        GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.To_assign_an_owner_first_unassign_the_current))

                    // The menu closes after each tap, whether the picker opened or the alert was
                    // shown.
                    binding?.fab?.close(false)
                }

                binding?.fab?.addMenuButton(fabItem)
            }

            /** Assign user **/
            FloatingActionButtonExtension(requireContext()).also { fabItem ->

                fabItem.addIcon(getString(R.string.Assign_to_user), R.drawable.user_icon)
                fabItem.setOnClickListenerWithDebounce {
                    showUsersSelector(UserRelationType.users)

                    binding?.fab?.close(false)
                }

                binding?.fab?.addMenuButton(fabItem)
            }
        }
    }

    private fun showUsersSelector(userRelationType: UserRelationType) {
        // The picker lists reps assignable to opportunities. It gets this fragment as delegate,
        // and the chosen rep comes back to didSelectUser together with this relation type.
        val frg = UserPickOneListFrg(
                "",
                RepController.getRepsToAssignTo(Entity.opportunity),
                userRelationType, null, "", false,
                false, this)

        frg.show(parentFragmentManager.beginTransaction(), UserPickOneListFrg.TAG)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        val mainAct = activity as MainActivity
        // The toolbar's menu button acts as a back button on this screen, and the inflated menu
        // adds no items.
        mainAct.setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false leaves every menu selection to other handlers.
        return false
    }

    private fun loadData() {
        // Both lists are replaced, not cleared, and a new adapter receives them below. For
        // example, one owner and two users give data [owner, u1, u2] and relations [owner, users,
        // users].
        data = arrayListOf()
        relations = arrayListOf()

        /** Owners **/
        OpportunityController.getAssignedUsersToOpportunity(opportunity.GUID, RepType.owner).also { assignedUsers ->
            data.addAll(assignedUsers)
            // map is used only for its side effect of appending to relations. Its result is
            // discarded.
            assignedUsers.map { rep -> relations.add(ContactUserRelation(rep.GUID, UserRelationType.owner)) }
        }

        /** Users **/
        OpportunityController.getAssignedUsersToOpportunity(opportunity.GUID, RepType.noOwner).also { assignedUsers ->
            data.addAll(assignedUsers)
            assignedUsers.map { rep -> relations.add(ContactUserRelation(rep.GUID, UserRelationType.users)) }
        }


        // The empty view appears only when neither query returned a rep.
        binding?.emptyView?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        binding?.list?.apply {
            adapter = ContactUserBaseAdapter(requireContext(), data, relations, true, this@OpportunityDetailRelationsFrg)

            // One column on phone layouts, two otherwise.
            layoutManager = GridLayoutManager(context, if (context.resources.getBoolean(R.bool.is_phone)) 1 else 2)
        }
    }

    private fun notifyServer(opportunityGUID: String) {
        // The callback ignores its result. The local change is already stored, and the screen does
        // not wait on the server.
        SyncOnDemandController.push(opportunityGUID, SyncItem.opportunities) { _, _ -> }
    }

    override fun onItemClickListener(view: View, position: Int) {
        showPopupMenu(view, position)
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        // A long press opens the same popup as a tap.
        super.onItemLongClickListener(view, position)

        showPopupMenu(view, position)
    }

    private fun showPopupMenu(view: View, position: Int) {
        // position is an index into data, which matches the adapter built from that same list.
        val rep = data[position] as Rep
        CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle).also {
            it.menuInflater.inflate(R.menu.entity_relations_popup_menu, it.menu)

            // email
            it.menu.findItem(R.id.email).also { emailItem ->
                emailItem.title = rep.email
                // The email row shows the rep's address as its title instead of a fixed label.
                emailItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            // unassign
            it.menu.findItem(R.id.unassign).also { unassignItem ->
                unassignItem.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
                unassignItem.setTitleColor(requireContext(), R.color.dynamicRed)
            }


            it.setOnMenuItemClickListener { item ->
                when(item.itemId) {
                    R.id.email -> {
                        // send email
                        GeneralUtils.sendEmail(requireContext(), arrayListOf(rep.email))
                    }

                    R.id.unassign -> {
                        // unAssign user from opportunity
                        unAssignUserAlertDialog(rep)
                    }
                }
                // Both branches fall through to false, so the click result is not reported as
                // handled.
                return@setOnMenuItemClickListener false
            }

            it.show()
        }
    }

    private fun unAssignUserAlertDialog(user: Rep) {
        // The signed-in user removing their own company user gets a warning that they may lose
        // sight of the opportunity. The unassign runs only if they confirm.
        if (user.GUID ==  LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: "") {
            CustomAlertDialog(requireContext()).also {
                it.setTitle(getString(R.string.Read_Carefully))
                it.setMessage(getString(R.string.Not_set_as_owner_or_assigned_user_in_the_opportunity_if_saved_wont_be_able_to_see_it))
                it.cancelButton(getString(R.string.Cancel)) {}
                it.negativeButton(getString(R.string.Unassign)) {
                    // The order is local unassign, then sync push, then reload, so the rebuilt
                    // list no longer contains the rep.
                    OpportunityController.unAssignUserToOpportunity(opportunity, user.GUID)
                    notifyServer(opportunity.GUID)

                    loadData()
                }
            }.show()
        }
        else {
            // Any other rep is unassigned at once, without a confirmation dialog.
            OpportunityController.unAssignUserToOpportunity(opportunity, user.GUID)
            notifyServer(opportunity.GUID)

            loadData()
        }
    }

    override fun didSelectUser(user: Rep, userRelationType: UserRelationType) {
        /** Is this a existing user **/
        if (this.data.firstOrNull { (it as Rep).GUID == user.GUID} != null) {
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.Already_existing_user))
        }
        else {
            val dialog = LoadingDialog(requireContext())
            // The loading dialog spans the assignment, the push request and the reload, and is
            // dismissed right after loadData.
            dialog.startLoadingDialog(true)

            // The boolean tells the controller to assign the rep as owner when true, and as a
            // plain user otherwise.
            OpportunityController.assignUserToOpportunity(opportunity, user.GUID, userRelationType == UserRelationType.owner)
            notifyServer(opportunity.GUID)

            loadData()
            dialog.dismissDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy while the fragment instance
        // itself may live on.
        _binding = null
    }
}
