package net.alvedor.repcamp.ui.activityCampaigns.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CampaignActivityController
import net.alvedor.repcamp.api.services.CampaignActivitySearchClause
import net.alvedor.repcamp.databinding.CampaignActivitiesListFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Lists the campaign activities (drawer item nav_campaign_activities), searchable by objective or
 * campaign name. A tap opens the activity's suspects in SuspectsListFrg.
 */
class CampaignActivitiesListFrg : Fragment(), MenuProvider, SearchView.OnQueryTextListener, OnItemClickEvents {

    private var _binding: CampaignActivitiesListFragmentBinding? = null
    private val binding get() = _binding
    lateinit var adapter: MainEntityAdapter
    private lateinit var searchView: SearchView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CampaignActivitiesListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = getString(R.string.Campaign_activities)
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }

    fun loadData(search: String = "") {
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        MainScope().launch {
            val clause = CampaignActivitySearchClause()
            clause.searchText = search
            val cursor = CampaignActivityController.sharedInstance().search(clause)
            val oldCursor = if (::adapter.isInitialized) adapter.cursor else null

            adapter = MainEntityAdapter(
                requireContext(),
                cursor,
                Entity.campaignActivity,
                listener = this@CampaignActivitiesListFrg
            )
            binding?.listView?.adapter = adapter
            oldCursor?.close()
            if (view != null) {
                binding?.listView?.emptyView = binding?.emptyView
            }
            setEmptyView(search)
            MainScope().launch {
                dialog.dismissDialog()
            }
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        val cursor = adapter.cursor
        cursor.moveToPosition(position)
        val campaignActivityGUID = cursor.getString("_id") ?: return
        (activity as MainActivity).replaceFragment(
            SuspectsListFrg(campaignActivityGUID), addToBackStack = true, animated = false
        )
    }

    /**
     * During a search the empty view offers Clear search, which collapses the toolbar search view.
     */
    private fun setEmptyView(search: String = "") {
        binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(),
            if (search.isEmpty()) R.drawable.empty_list else R.drawable.empty_list_search))
        binding?.emptyTitle?.text = getString(R.string.There_are_no_campaign_activities)
        binding?.emptySubtitle?.visibility = View.GONE
        binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
        binding?.emptyButtonTitle?.visibility = if (search.isEmpty()) View.GONE else View.VISIBLE
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.contacts_navigation_menu, menu)

        val searchItem = menu.findItem(R.id.contactsSearchView)
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(newText ?: "")
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }
}
