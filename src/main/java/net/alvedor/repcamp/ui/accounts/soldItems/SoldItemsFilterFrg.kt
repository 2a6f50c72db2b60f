/*
 * Shows one account's sold items grouped by product or by year, with a toolbar search that reloads
 * the list and taps that open a detail screen for the chosen group. On view creation it sets the
 * title, registers the menu, wires the list click and runs an initial load. Each load shows a
 * loading dialog and fetches the groups on the main-thread coroutine scope. It then replaces the
 * list, binds a new adapter and dismisses the dialog. The navigation drawer stays locked from
 * resume until stop.
 */
package net.alvedor.repcamp.ui.accounts.soldItems

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.databinding.SoldItemsFilterFragmentBinding
import net.alvedor.repcamp.db.repositories.DeliveryNoteFilteredObject
import net.alvedor.repcamp.db.repositories.SoldItemsGroupBy
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.ui.accounts.soldItems.adapter.SoldItemsFilterAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

/**
 * Constructor values are kept as fields and passed unchanged to each detail screen. filterBy also
 * picks the title.
 */
class SoldItemsFilterFrg(
    var account: Account,
    var filterBy: SoldItemsGroupBy,
    var shouldAllowShowHidePrice: Boolean,
    var isShowingPrices: Boolean,
    var shouldAllowRepeatAsOrderOrQuote: Boolean,
) : Fragment(), MenuProvider, SearchView.OnQueryTextListener {

    private var _binding: SoldItemsFilterFragmentBinding? = null
    /**
     * Null from onDestroyView until the next onCreateView.
     */
    private val binding get() = _binding

    private lateinit var listView: ListView
    private lateinit var searchView: SearchView
    /**
     * Holds the latest load's results; click positions index into it, so it must be the same list
     * the adapter shows.
     */
    private var data: ArrayList<DeliveryNoteFilteredObject> = arrayListOf()

    /**
     * Locked here and unlocked in onStop, so every resume is paired with a later stop.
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
        _binding = SoldItemsFilterFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.apply {
            // SoldItemsGroupBy.product gives By_product; any other value gives By_Year.
            title = getString(if (filterBy==SoldItemsGroupBy.product) R.string.By_product else R.string.By_Year)

        }
        // Tied to the view lifecycle and RESUMED, so the menu is shown only while resumed and
        // removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        initViews()
        initListeners()
        loadData()
    }

    private fun initViews() {
        listView = requireView().findViewById(R.id.list_view)
    }

    fun initListeners() {
        // The position comes from the adapter built over data, so data[position] is the tapped
        // group.
        listView.setOnItemClickListener { _, _, position, _ ->
            (activity as MainActivity).replaceFragment(
                SoldItemsFilteredFrg(account, data[position], filterBy,true,shouldAllowShowHidePrice, isShowingPrices,shouldAllowRepeatAsOrderOrQuote),true
            )
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.sales_document_list_menu, menu)
        val searchItem = menu.findItem(R.id.search_view)
        // Set only once the menu is created; search callbacks arrive only after this.
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true lets the search view expand after the toolbar animation starts.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
        // Hidden on this screen whatever shouldAllowShowHidePrice holds.
        menu.findItem(R.id.show_prices).isVisible = false
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false leaves every menu item unhandled here.
        return false
    }


    private fun loadData(searchText: String="") {
        // A new dialog is created and shown for each load, including each search keystroke.
        var loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        MainScope().launch {
            // data is replaced before the adapter is built, so clicks see the new results.
            data = AccountController.searchDeliveryNoteFiltered(filterBy, account.GUID, searchText)

            // The fragment may be detached once this runs, and requireContext would then throw.
            context?.let { ctx ->
                listView.adapter = SoldItemsFilterAdapter(
                    ctx,
                    data
                )
            }

            // requireView would throw once the view is destroyed.
            if (view != null)
                listView.emptyView = requireView().findViewById(R.id.empty)

            // Dismissal is posted as a separate main-thread task after the list update.
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null query loads with an empty search text.
        loadData(query?:"")
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each text change starts a full reload.
        loadData(newText?:"")

        return true
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy held by the binding.
        _binding = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detach and reattach so the view is rebuilt for the new configuration
        parentFragmentManager.apply {
            // Detach then attach runs onCreateView and onViewCreated again, which reloads data and
            // re-registers the menu.
            beginTransaction().detach(this@SoldItemsFilterFrg).commit()
            beginTransaction().attach(this@SoldItemsFilterFrg).commit()
        }
    }
}
