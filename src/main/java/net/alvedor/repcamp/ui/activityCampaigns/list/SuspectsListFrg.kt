/*
 * Shows the suspects of one campaign activity as a searchable list, backed by a database cursor
 * wrapped in a MainEntityAdapter. onViewCreated looks up the activity, titles the toolbar with its
 * objective, registers the search menu and calls loadData. loadData runs a search and installs a
 * fresh adapter, closing the previous cursor. Search text changes, form reloads and suspect
 * removal all lead back to loadData. The view binding exists only between onCreateView and
 * onDestroyView, so every view access uses safe calls.
 */
package net.alvedor.repcamp.ui.activityCampaigns.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CampaignActivityController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SuspectSearchClause
import net.alvedor.repcamp.databinding.SuspectsListFragmentBinding
import net.alvedor.repcamp.domain.company.CampaignActivity
import net.alvedor.repcamp.domain.company.CampaignActivityStatus
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Suspect
import net.alvedor.repcamp.domain.company.SuspectStatus
import net.alvedor.repcamp.ui.activityCampaigns.form.SuspectForm
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The campaign activity is identified only by the GUID passed to the constructor. The fragment is
 * its own listener for the menu, the search box, list item clicks and SuspectForm reloads.
 */
class SuspectsListFrg(val campaignActivityGUID: String) : Fragment(), MenuProvider, SuspectForm.ShouldReload,
    SearchView.OnQueryTextListener, OnItemClickEvents {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private var _binding: SuspectsListFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Replaced on every loadData. The fragment owns its cursor and closes it either when a new
     * adapter replaces it or in onDestroyView.
     */
    lateinit var adapter: MainEntityAdapter
    private lateinit var searchView: SearchView
    /**
     * Looked up once per view creation. If the GUID matches nothing it stays null: the title is
     * then cleared and long-press treats the activity as not finished.
     */
    private var campaignActivity: CampaignActivity? = null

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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SuspectsListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        campaignActivity = CampaignActivityController.sharedInstance().findCampaignActivity(campaignActivityGUID)
        (activity as MainActivity).supportActionBar?.title = campaignActivity?.objective
        // Tying the provider to viewLifecycleOwner and RESUMED adds the menu only while resumed
        // and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        initListeners()
        loadData()
    }

    fun initListeners() {
        binding?.addSuspectBtt?.setOnClickListenerWithDebounce {
            val openForm =
                SuspectForm(suspect = Suspect(), campaignActivityGUID = campaignActivityGUID, inEditMode = false, listener = this)
            openForm.show(parentFragmentManager.beginTransaction(), SuspectForm.TAG)
        }

        // The add button hides while the list moves and reappears once scrolling goes idle.
        binding?.list?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    binding?.addSuspectBtt?.show(true)
                } else {
                    binding?.addSuspectBtt?.hide(true)
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
    }

    /**
     * With the default empty search text, the clause is not narrowed by text, so all the
     * activity's suspects are listed.
     */
    fun loadData(search: String = "") {
        // The loading dialog opens before the coroutine starts and is closed at its end.
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        MainScope().launch {
            //Load cursor
            val clause = SuspectSearchClause()
            clause.searchText = search
            val cursor = CampaignActivityController.sharedInstance().searchSuspects(clause, campaignActivityGUID)

            //Set Adapter
            val oldCursor = if (::adapter.isInitialized) adapter.cursor else null
            adapter = MainEntityAdapter(
                requireContext(),
                cursor,
                Entity.suspect,
                listener = this@SuspectsListFrg
            )
            binding?.list?.adapter = adapter
            oldCursor?.close()
            // The empty view is attached only while the fragment still has a view.
            if (view != null) {
                binding?.list?.emptyView = binding?.emptyView
            }
            // Picks the empty-state texts and button according to whether a search is active.
            setEmptyView(search)
            //Dismiss dialog
            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    /**
     * Moves the adapter's cursor to the tapped row, reads its "_id" column and loads the suspect.
     * A missing id is looked up as "". If no suspect is found, or its status is not notClassified,
     * the tap does nothing.
     */
    override fun onItemClickListener(view: View, position: Int) {
        //Set cursor for adapter
        val cursor = adapter.cursor
        cursor.moveToPosition(position)

        //Selected suspect
        val suspect = CampaignActivityController.sharedInstance().findSuspect(cursor.getString("_id") ?: "")
        if(suspect != null && suspect.status == SuspectStatus.notClassified) {
            (activity as MainActivity).replaceFragment(
                MediaFrg(entity = Entity.suspect, entityGUID = suspect.GUID, suspect = suspect),
                addToBackStack = true, animated = false
            )

        }
    }

    /**
     * Long-press resolves the suspect the same way as a tap, but asserts that one is found.
     */
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        //Set cursor for adapter
        val cursor = adapter.cursor
        cursor.moveToPosition(position)

        //Selected suspect
        val suspect = CampaignActivityController.sharedInstance().findSuspect(cursor.getString("_id") ?: "")!!
        val status = suspect.status
        // The popup appears only for notClassified suspects, and only while the campaign activity
        // is not finished. A null campaignActivity passes this check.
        if(status != SuspectStatus.removed) {
            if (status == SuspectStatus.notClassified) {
                if (campaignActivity?.status != CampaignActivityStatus.finished) {
                    showPopupMenu(view, suspect)
                }
            }
        }

    }

    /**
     * There are two empty states. With no search, the button opens a new-suspect form and is shown
     * only with the contact_Create permission. With a search, the button reads "Clear search" and
     * collapses the toolbar's search action view.
     */
    private fun setEmptyView(search: String = "") {
        if(search.isEmpty()) {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            binding?.emptyTitle?.text = getString(R.string.There_are_no_suspects)
            binding?.emptySubtitle?.visibility = View.GONE
            binding?.emptyButtonTitle?.text = getString(R.string.Add_suspect)
            binding?.emptyButtonTitle?.visibility = if(LoginController.sharedInstance().hasPermissions(Permission.contact_Create)) View.VISIBLE else View.GONE
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                val openForm =
                    SuspectForm(suspect = Suspect(), campaignActivityGUID = campaignActivityGUID, inEditMode = false, listener = this)
                openForm.show(parentFragmentManager.beginTransaction(), SuspectForm.TAG)
            }
        } else {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.There_are_no_suspects)
            binding?.emptySubtitle?.visibility = View.GONE
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.visibility = View.VISIBLE
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
    }

    /**
     * Inflates the contacts menu and routes the search view's text events to this fragment.
     * Expanding the search item also animates the toolbar.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.contacts_navigation_menu, menu)

        //Search menu item
        val searchItem = menu.findItem(R.id.contactsSearchView)
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                // Returning true from both expand and collapse lets the action view open and close
                // normally.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }

        })

    }

    /**
     * Returning false leaves every item selection to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
       return false
    }

    //Show popUpWindow
    private fun showPopupMenu(view: View, suspect: Suspect) {
        // Builds a popup with media, edit and delete actions for one suspect. The icons are tinted
        // with the font color, and the delete icon and title are tinted red.
        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        popup.menuInflater.inflate(R.menu.entity_suspects_popup_menu, popup.menu)

        //Fix icon
        popup.menu.findItem(R.id.media).icon?.setTint(requireContext().getColor(R.color.fontColor))
        popup.menu.findItem(R.id.edit).icon?.setTint(requireContext().getColor(R.color.fontColor))
        popup.menu.findItem(R.id.delete).icon?.setTint(requireContext().getColor(R.color.dynamicRed))

        //Fix title
        popup.menu.findItem(R.id.delete).setTitleColor(requireContext(), R.color.dynamicRed)

        //Set popUpMenu listener
        popup.setOnMenuItemClickListener { item: MenuItem? ->
            when (item?.itemId) {
                R.id.media -> (activity as MainActivity).replaceFragment(
                    MediaFrg(entity = Entity.suspect, entityGUID = suspect.GUID, suspect = suspect),
                    addToBackStack = true, animated = false
                )
                // The edit form gets the existing suspect with inEditMode true. Through the
                // listener, the form calls shouldReload on this fragment.
                R.id.edit -> {
                    val openForm =
                        SuspectForm(suspect = suspect, campaignActivityGUID = campaignActivityGUID, inEditMode = true, listener = this)
                    openForm.show(parentFragmentManager.beginTransaction(), SuspectForm.TAG)
                }
                R.id.delete -> removeSuspect(suspect)
            }
            // Returning false reports the click as not consumed.
            false
        }

        popup.show()
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. On confirm,
     * the suspect is removed locally, then a suspects sync is requested, and the list reloads in
     * that sync's callback.
     */
    private fun removeSuspect(suspect: Suspect) {
        val dialog = CustomAlertDialog(requireContext())
        dialog.setTitle(getString(R.string.Are_You_Sure))
        dialog.setMessage(getString(R.string.Do_you_want_to_remove_this_suspect))
        dialog.setCancelable(false)
        dialog.cancelButton(getString(R.string.Cancel)) {}
        dialog.negativeButton(getString(R.string.Remove)) {
            CampaignActivityController.sharedInstance().remove(suspect)
            SyncOnDemandController.remove(SyncItem.suspects) {
                loadData()
            }
        }
        dialog.show()
    }

    ////////////////////////
    ///  SearchCallBack ////
    ////////////////////////
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Null or empty text becomes "", which lists everything. Returning false keeps the
        // SearchView's default submit handling.
        loadData(if(query.isNullOrEmpty()) "" else query)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Every keystroke triggers a full reload, each with its own loading dialog and new cursor.
        loadData(if(newText.isNullOrEmpty()) "" else newText)
        return false
    }

    ////////////////////////
    ///  Implemented CB ////
    ////////////////////////

    override fun shouldReload() {
        // Reloads with no search text, so the list shows all suspects even if a search query was
        // active.
        loadData()
    }

    ////////////////////////
    /////    Destroy ///////
    ////////////////////////
    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared first, so any later safe-call access becomes a no-op. The current
        // adapter's cursor is closed once the view is gone.
        _binding = null
        if (::adapter.isInitialized) adapter.cursor?.close()
    }



}
