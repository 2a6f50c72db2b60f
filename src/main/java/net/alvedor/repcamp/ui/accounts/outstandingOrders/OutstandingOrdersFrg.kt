/*
 * Shows the outstanding order lines of one account in a list, with a search box in the toolbar.
 * Once the view is created, it inflates a header chosen by integration type, syncs this account's
 * outstanding orders on demand and then fills the list. Every search submit or text change calls
 * loadData again, which replaces the adapter and resets the empty-view texts. The navigation
 * drawer is locked while the fragment is resumed and unlocked on stop, and the binding is nulled
 * in onDestroyView so that later binding calls do nothing.
 */
package net.alvedor.repcamp.ui.accounts.outstandingOrders

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerOutstandingOrders
import net.alvedor.repcamp.databinding.OutstandingOrdersFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.outstandingOrders.adapter.OutstandingOrdersAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import java.util.Locale

class OutstandingOrdersFrg(val account: Account):Fragment(), MenuProvider,
    SearchView.OnQueryTextListener
{

    // Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
    // exists.
    private var _binding : OutstandingOrdersFragmentBinding? = null

    // Returns null once the view is destroyed, which is why every use goes through a safe call.
    private val binding get() = _binding

    // Replaced wholesale by each loadData call, never appended to.
    private var orderLines: ArrayList<OrderLine> = arrayListOf()

    override fun onResume() {
        super.onResume()
        //block the drawer
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        //unblock the drawer
        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = OutstandingOrdersFragmentBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.Outstanding_Orders)

        // Tied to viewLifecycleOwner at RESUMED, so the search menu is shown only while the view
        // is resumed and is removed with the view.
        requireActivity().addMenuProvider(this,viewLifecycleOwner,Lifecycle.State.RESUMED)

        // The header must be inflated before the sync starts, because the sync callback fills the
        // list below it.
        initViews()

        downloadDataAndRefresh()

    }

    private fun initViews() {
        // The alvedor integration uses its own header layout. Every other integration type uses the
        // version 2 header.
        binding?.include2?.layoutResource = if(UserSettings.integrationType.invoke() == IntegrationType.alvedor)
            R.layout.outstanding_orders_header_view
        else{
            R.layout.outstanding_orders_version_2_header_view
        }

        // The stub's layout resource is set just above, before this inflate, so the chosen header
        // replaces the stub.
        binding?.include2?.inflate()

        // On phones the column header is hidden; the adapter below is built with the opposite
        // flag.
        binding?.include2?.visibility = if(resources.getBoolean(R.bool.is_phone)) View.GONE else View.VISIBLE

    }

    private fun downloadDataAndRefresh(){
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        // The callback reloads the list unfiltered; loadData opens its own loading dialog before
        // this one is dismissed.
        SyncOnDemandControllerOutstandingOrders.get(account.GUID) {
            loadData()

            loadingDialog.dismissDialog()
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.generic_search_menu,menu)

        // Tints the search icon to the font color so it matches the toolbar text.
        menu.findItem(R.id.accountsSearchView).icon?.setTint(requireContext().getColor(R.color.fontColor))

        val menuItem = menu.findItem(R.id.accountsSearchView)
        val searchView = menuItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        // Both handlers return true, so the search item may expand and collapse; expanding also
        // starts the toolbar animation.
        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {

                (requireActivity() as MainActivity).animateSearchToolbar(1,true)

                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    // Returning false leaves menu item clicks to other handlers.
    override fun onMenuItemSelected(menuItem: MenuItem) = false


    // An empty searchText loads all outstanding lines of the account, and the empty view then
    // shows the generic message.
    private fun loadData(searchText:String = ""){
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main)

        {
            orderLines = AccountController.pendingToDeliverToServe(searchText,account.GUID)

            // The third argument is true on tablets, matching the header that is visible there.
            binding?.listView?.adapter = OutstandingOrdersAdapter(requireContext(),orderLines,!resources.getBoolean(R.bool.is_phone))

            // The empty view is linked only while the fragment still has a view.
            if(view != null)
                binding?.listView?.emptyView = binding?.emptyView

            setEmptyView(searchText)

            // The dismiss is posted as a separate main-thread coroutine, so it runs after the
            // current block has finished.
            MainScope().launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
            }

        }

    }

    // Non-empty text shows a no-match message with a Clear search button; empty text shows the
    // pending-dataset message and hides the button. Both branches use the same image.
    private fun setEmptyView(text:String = ""){
        if(text.isNotEmpty()) {
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list_search
                )
            )
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text =
                String.format(
                    getString(R.string.There_are_no_xxx_matching_your_search_criteria),
                    getString(R.string.Outstanding_Orders).lowercase(Locale.ROOT)
                )
            binding?.emptyButtonTitle?.visibility = View.VISIBLE
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            // The button collapses the toolbar's expanded search view.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
        else {
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list_search
                )
            )
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text =
                getString(R.string.AccountOptionPending_emptydataset).lowercase()
            binding?.emptyButtonTitle?.visibility = View.GONE

        }

    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        return true
    }

    // Every keystroke starts a new query and a new loading dialog.
    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(newText ?: "")
        return true
    }

    //Recreate the view by detaching and re-attaching the fragment
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detaching and then attaching in two commits destroys and rebuilds the view, so
        // onCreateView and onViewCreated run again, which re-inflates the header and repeats the
        // download.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept, and later safe calls on binding
        // become no-ops.
        _binding = null
    }

}
