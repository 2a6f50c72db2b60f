/*
 * Shows the users assigned to one lead, lets a user holding the lead-assign permission add another
 * through a pick-one dialog, and gives each row a popup to email or unassign that user. Assigning
 * and unassigning both go through LeadController, then queue the lead for sync through
 * SyncOnDemandController, then call loadData. loadData rebuilds the list from local state, so the
 * screen shows the change at once. The data and relations lists are rebuilt together, and the
 * adapter reads them side by side.
 */
package net.alvedor.repcamp.ui.leads.relations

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
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.databinding.LeadRelationsFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserRelationType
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
 * Serves as its own menu provider, user-picker delegate and row-click handler, so every callback
 * below works on the same lead.
 */
class LeadDetailRelationsFrg(
    var lead: Lead
) :
    Fragment(),
    MenuProvider,
    UserPickOneListFrg.UserPickOneListDelegate,
    OnItemClickEvents {

    /**
     * Non-null only between onCreateView and onDestroyView, so every access uses safe calls and
     * does nothing outside that window.
     */
    private var _binding: LeadRelationsFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Holds Rep objects in adapter row order, and showPopupMenu and didSelectUser cast its
     * elements to Rep.
     */
    private var data: ArrayList<Any> = ArrayList()
    /**
     * Runs parallel to data, with one users-type relation per assigned rep that carries the same
     * GUID.
     */
    private var relations: ArrayList<ContactUserRelation> = ArrayList()

    /**
     * The drawer stays locked while this screen is in front, and onStop releases it.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = LeadRelationsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).supportActionBar?.title =
            getString(R.string.Assigned_users)
        // Tied to the view lifecycle and active only while RESUMED, so the menu goes away with the
        // view.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        initViews()
        loadData()
    }

    fun initViews() {
        // Without lead_Assign the button is hidden, which leaves no way to reach didSelectUser.
        binding?.fab?.visibility = if (LoginController.sharedInstance()
                .hasPermissions(Permission.lead_Assign)
        ) View.VISIBLE else View.GONE

        binding?.fab?.setOnClickListenerWithDebounce {
            // The picker offers reps that RepController allows for leads, and it returns the
            // choice through didSelectUser.
            UserPickOneListFrg(
                originalData = RepController.getRepsToAssignTo(Entity.lead),
                delegate = this@LeadDetailRelationsFrg
            ).show(
                parentFragmentManager.beginTransaction(),
                UserPickOneListFrg.TAG
            )
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        // Inflates an empty toolbar menu, and onMenuItemSelected returns false, so no item is ever
        // consumed here.
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    private fun loadData() {
        //LOAD DATA
        data = ArrayList()
        relations = ArrayList()

        val assigned = LeadController.sharedInstance().getAssignedUsersToLead(lead.GUID)
        data.addAll(assigned)

        // map is used only for its side effect: three assigned users give three entries in data
        // and three matching relations.
        assigned.map { relations.add(ContactUserRelation(it.GUID, UserRelationType.users)) }

        //UPDATE UI
        binding?.emptyView?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        binding?.list?.apply {
            adapter = ContactUserBaseAdapter(
                requireContext(),
                data,
                relations,
                true,
                selectionInterface = this@LeadDetailRelationsFrg
            )
            // Uses one column on phones and two otherwise.
            layoutManager = GridLayoutManager(context, if (context.resources.getBoolean(R.bool.is_phone)) 1 else 2)
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        showPopupMenu(view, position)
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        // A long press opens the same popup as a tap.
        showPopupMenu(view, position)
    }

    private fun notifyServer(leadGUID: String) {
        // The completion callback ignores both arguments, so the result of the push has no effect
        // on this screen.
        SyncOnDemandController.push(
            leadGUID,
            SyncItem.leads
        ) { _, _ -> }
    }

    /**
     * position indexes data directly, and the row is assumed to hold a Rep.
     */
    private fun showPopupMenu(view: View, position: Int) {
        (data[position] as Rep).let { rep ->
            val popupMenu = CustomPopUp(
                requireContext(),
                view,
                R.style.PopupMenuWithoutMarginStyle
            )

            popupMenu.menuInflater.inflate(
                R.menu.entity_relations_popup_menu, popupMenu.menu
            )

            popupMenu.menu.findItem(R.id.email).apply {
                // The email item shows the rep's address as its title.
                title = rep.email
                icon?.setTint(requireContext().getColor(R.color.fontColor))
            }

            popupMenu.menu.findItem(R.id.unassign).apply {
                icon?.setTint(
                    requireContext().getColor(R.color.dynamicRed)
                )
                setTitleColor(this@LeadDetailRelationsFrg.requireContext(), R.color.dynamicRed)
            }

            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.unassign -> {
                        // The local assignment is removed first, then the lead is queued for sync,
                        // and loadData redraws the list without the rep.
                        LeadController.sharedInstance().unAssignUserToLead(lead.GUID, rep.GUID)
                        notifyServer(lead.GUID)
                        loadData()
                    }
                    R.id.email -> {
                        GeneralUtils.sendEmail(requireContext(), arrayListOf(rep.email))
                    }
                }
                // Returning false means the click is not reported as handled.
                false
            }
            popupMenu.show()
        }
    }

    override fun didSelectUser(user: Rep, userRelationType: UserRelationType) {
        // Matches by GUID; a rep who is already assigned gets an alert, and the assignments stay
        // unchanged.
        if (data.any { (it as Rep).GUID == user.GUID }) {
            GeneralUtils.showAlertDialog(requireContext(),
                getString(R.string.Oops),
                getString(R.string.Already_existing_user))
            return
        }
        // The dialog covers assign, push and reload, all on the calling thread, and closes only
        // after loadData returns.
        LoadingDialog(requireContext()).run {
            startLoadingDialog(true)
            LeadController.sharedInstance().assignUserToLead(lead.GUID, user.GUID)
            notifyServer(lead.GUID)
            loadData()
            dismissDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
