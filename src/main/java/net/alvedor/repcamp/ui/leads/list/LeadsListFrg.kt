/*
 * Shows leads from LeadController's shared search result in a list, with toolbar text search, an
 * advanced filter dialog and a banner that clears the active filter. Search text and advanced
 * criteria both live in the shared LeadController filter, so each path changes that object and
 * then calls loadData, which builds a new adapter. A tap opens the lead's detail, and a long press
 * opens an edit/delete popup gated by permissions. LeadForm callbacks and EventBus reload events
 * detach and reattach the fragment so its whole view is rebuilt.
 */
package net.alvedor.repcamp.ui.leads.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.LeadsFilter
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.databinding.LeadsListFragmentBinding
import net.alvedor.repcamp.domain.company.AroundMeLimitedToEntity
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.leads.advFilter.LeadAdvFilterForm
import net.alvedor.repcamp.ui.leads.detail.LeadDetailFrg
import net.alvedor.repcamp.ui.leads.form.LeadForm
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LeadsListFrg : Fragment(), MenuProvider, SearchView.OnQueryTextListener, LeadForm.ShouldReload, LeadAdvFilterForm.LeadAdvFilterFormInterface, OnItemClickEvents {
    
    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through safe calls, so
     * callbacks arriving after the view is gone do nothing.
     */
    private var _binding: LeadsListFragmentBinding? = null
    val binding: LeadsListFragmentBinding?
        get() = _binding
    
    /**
     * Assigned only in loadData; the click handlers read adapter.cursor, so they depend on
     * onViewCreated having called loadData first.
     */
    private lateinit var adapter: MainEntityAdapter
    
    /**
     * Guards against a double tap opening two detail screens; reset in goToDetail, after a failed
     * lookup, and on start and stop.
     */
    private var inAction: Boolean = false
    
    private lateinit var searchView: SearchView
    
    override fun onStart() {
        super.onStart()
        inAction = false
        // Paired with unregister in onStop, so onEvent only receives events while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }
    
    override fun onStop() {
        super.onStop()
        inAction = false
        EventBus.getDefault().unregister(this)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = LeadsListFragmentBinding.inflate(inflater,container,false)
        return binding?.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.Leads)
        
        // The filter lives in the shared controller, so a filter set on an earlier visit still
        // shows the banner when the view is recreated.
        binding?.filterContainer?.visibility = if(!LeadController.sharedInstance().filter.isFilterActive) GONE else VISIBLE
        binding?.filterTitle?.setOnClickListenerWithDebounce() {
            // A fresh LeadsFilter drops both the advanced criteria and the stored search text;
            // loadData then runs with empty criteria.
            LeadController.sharedInstance().filter = LeadsFilter()
            binding?.filterContainer?.visibility = GONE
            loadData()
        }
        
        // Tied to the view lifecycle and RESUMED, so the menu items exist only while this screen
        // is resumed and go away with its view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        
        loadData()
        
        initListeners()
    }
    
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(false)
        menuInflater.inflate(R.menu.lead_navigation_menu, menu)
        
        val searchItem = menu.findItem(R.id.contactsSearchView)
        // The only place searchView is assigned.
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this@LeadsListFrg)
        
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1,true)
                // Returning true lets the search action view expand; the collapse handler likewise
                // allows collapsing.
                return true
            }
            
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
        
        menu.add(Menu.NONE,Menu.NONE,Menu.NONE,getString(R.string.Around_Me))
        // The item is added with id Menu.NONE and looked up by that same id, so this depends on no
        // item in lead_navigation_menu using that id.
        val streetViewItem = menu.findItem(Menu.NONE)
        streetViewItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        streetViewItem.icon = getDrawable(R.drawable.street_view_icon)
        streetViewItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
        streetViewItem.setOnMenuItemClickListener {
            (activity as MainActivity).replaceFragment(AroundMeFrg(AroundMeLimitedToEntity.leads), true)
            true
        }
    }
    
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when(menuItem.itemId){
            R.id.adv_filter -> {
                // The dialog gets the current shared filter to edit, and its result comes back
                // through loadAdvancedFilter.
                LeadAdvFilterForm(LeadController.sharedInstance().filter,this).show((parentFragmentManager.beginTransaction()), LeadAdvFilterForm.TAG)
                true
            }
            else -> false
        }
    }
    
    private fun showPopupMenu(view:View, lead: Lead) {
        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
        popup.menuInflater.inflate(R.menu.entity_list_popup_menu, popup.menu)
        
        val editAction = popup.menu.findItem(R.id.edit)
        // Edit and delete entries are each shown only when the user has the matching permission.
        editAction.isVisible = LoginController.sharedInstance().hasPermissions(Permission.lead_Edit)
        editAction.icon?.setTint(requireContext().getColor(R.color.fontColor))
        
        val deleteAction = popup.menu.findItem(R.id.delete)
        deleteAction.isVisible = LoginController.sharedInstance().hasPermissions(Permission.lead_Delete)
        deleteAction.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        deleteAction.setTitleColor(requireContext(), R.color.dynamicRed)
        
        popup.setOnMenuItemClickListener{ item ->
            when (item.itemId) {
                R.id.edit -> {
                    (LeadForm(lead, inEditMode = true, listener = this)).show((parentFragmentManager.beginTransaction()), LeadForm.TAG)
                }
                R.id.delete -> { removeLead(lead) }
            }
            false
        }
        
        popup.show()
    }
    
    private fun removeLead(lead: Lead){
        val removeDialog = CustomAlertDialog(requireContext())
        removeDialog.setTitle(getString(R.string.Are_You_Sure))
        removeDialog.setMessage(getString(R.string.Do_you_want_to_remove_this_lead))
        removeDialog.setCancelable(false)
        removeDialog.cancelButton(getString(R.string.Cancel)){}
        removeDialog.negativeButton(getString(R.string.Remove)){
            // The lead is removed locally first. The list reload and toast run only in the
            // callback after SyncOnDemandController finishes removing lead items.
            LeadController.sharedInstance().remove(lead)
            SyncOnDemandController.remove(SyncItem.leads){
                loadData()
                CustomToast.make(requireContext(),getString(R.string.lead_deleted_successfully))
            }
        }
        removeDialog.show()
    }
    
    /**
     * Because criteria defaults to "", every call without an argument also clears the stored
     * search text. Example: typing "ab" calls onQueryTextChange("ab"), sets searchText to "ab",
     * and the search then combines that text with any advanced filter.
     */
    private fun loadData(criteria: String = "") {
        // Each call, including each keystroke, opens its own loading dialog and builds a new
        // adapter.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        MainScope().launch {
            LeadController.sharedInstance().filter.searchText = criteria
            
            // The adapter holds the search result cursor, which the item click handlers later read
            // by row position.
            adapter = MainEntityAdapter(requireContext(), LeadController.sharedInstance().search(), Entity.lead, true, listener = this@LeadsListFrg)
            binding?.list?.adapter = adapter
            // The empty view is attached only while the fragment still has a view.
            if (view != null) {
                binding?.list?.setEmptyView(binding?.emptyView)
            }
            setEmptyView(criteria)
            // Dismissal is launched as a separate main-thread coroutine, so it runs after the
            // current block has finished.
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }
    
    override fun onItemClickListener(view: View, position: Int) {
        if (!inAction) {
            inAction = true
            val cursor = adapter.cursor
            // The row position is mapped to a cursor row, and the lead is found by its "_id"
            // column; a null id is looked up as an empty string.
            cursor.moveToPosition(position)
            val lead = LeadController.sharedInstance().find(cursor.getString("_id") ?: "").also {
                // If no lead is found, the guard is released so the next tap still works.
                if (it == null) inAction = false
            }
            lead?.let { goToDetail(it) }
        }
    }
    
    override fun onItemLongClickListener(view: View, position: Int) {
        super.onItemLongClickListener(view, position)
        // The popup opens only if the user may edit or delete; showPopupMenu then hides each entry
        // the user lacks permission for.
        if(LoginController.sharedInstance().hasPermissions(Permission.lead_Edit) || LoginController.sharedInstance().hasPermissions(Permission.lead_Delete)) {
            val cursor = adapter.cursor
            cursor.moveToPosition(position)
            val lead = LeadController.sharedInstance().find(cursor.getString("_id") ?: "")
            lead?.let { showPopupMenu(view, it) }
        }
    }
    
    fun setEmptyView(criteria:String = ""){
        
        // A search-specific image is shown when criteria is non-empty, otherwise the plain
        // empty-list image.
        binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(),if(criteria.isNotEmpty()) R.drawable.empty_list_search else R.drawable.empty_list))
        binding?.emptyTitle?.text = getString(R.string.LeadsVC_emptydataset)
        binding?.emptySubtitle?.text = getString(R.string.The_list_of_leads_appears_to_be_empty)
        
        // Three outcomes: with search text the button reads Clear search; with no text and create
        // permission it reads New lead; otherwise the empty title hides the button.
        val buttonTitle: String = if(criteria.isNotEmpty()){
            getString(R.string.Clear_search)
        }else{
            if(LoginController.sharedInstance().hasPermissions(Permission.lead_Create)){
                getString(R.string.New_lead)
            } else ""
        }
        
        binding?.emptyButtonTitle?.text = buttonTitle
        binding?.emptyButtonTitle?.visibility = if(buttonTitle.isNotEmpty()) VISIBLE else GONE
        // The listener captures this call's criteria and is replaced on every loadData, so it
        // always matches the current search state.
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce(){
            if(criteria.isNotEmpty()){
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }else{
                if(LoginController.sharedInstance().hasPermissions(Permission.lead_Create)) {
                    LeadForm(Lead(), inEditMode = false, listener = this).show((parentFragmentManager.beginTransaction()), LeadForm.TAG)
                }
            }
        }
    }
    
    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        // Both submit and each text change reload the list; returning false leaves the
        // SearchView's default handling in place.
        return false
    }
    
    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(newText ?: "")
        return false
    }
    
    private fun initListeners() {
        
        binding?.list?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
            
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // The FAB hides while the list scrolls and reappears once scrolling becomes idle.
                when (scrollState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> binding?.fab?.show(true)
                    else -> {
                        binding?.fab?.hide(true)
                    }
                }
            }
        })
        
        // The FAB is visible only to users with create permission; new leads report back through
        // shouldReload.
        binding?.fab?.visibility = if (LoginController.sharedInstance().hasPermissions(Permission.lead_Create)) VISIBLE else GONE
        binding?.fab?.setOnClickListener(){
            (LeadForm(Lead(), inEditMode = false, listener = this)).show((parentFragmentManager.beginTransaction()), LeadForm.TAG)
        }
        
    }
    
    private fun goToDetail(lead: Lead) {
        (activity as MainActivity).replaceFragment(LeadDetailFrg(lead), true)
        // Releases the guard set in onItemClickListener once navigation has been requested.
        inAction = false
    }
    
    override fun shouldReload(lead: Lead?) {
        // Detaching and reattaching in separate commits destroys and recreates the view, which
        // reruns onViewCreated and reloads data with the current filter.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
        
        // When LeadForm passes the saved lead, the user is taken straight to its detail screen.
        lead?.let { goToDetail(it) }
    }
    
    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        // Passes null, so the list is rebuilt without navigating anywhere.
        if (event.reload) {
            shouldReload(null)
        }
    }
    
    override fun loadAdvancedFilter(filter: LeadsFilter) {
        val controller = LeadController.sharedInstance()
        // Storing the filter on the shared controller keeps it across visits; the banner then
        // reflects whether any criteria are active.
        controller.filter = filter
        binding?.filterContainer?.visibility = if(filter.isFilterActive) VISIBLE else GONE
        // Called with no argument, so the search text on the new filter is reset to empty.
        loadData()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view from being held; later binding calls
        // become no-ops.
        _binding = null
    }
    
}
