/*
 * Shows an account's bills of exchange in a list backed by a database cursor, with a toolbar
 * search that filters by code and a long-press menu that opens the related invoice. searchClause
 * holds the current filter. The first view creation and every search-text change call loadData,
 * which swaps in a new adapter over a fresh cursor and closes the old one. A long press first
 * syncs the invoice on demand, then looks it up locally and shows either a popup or an alert. The
 * drawer is locked in onResume and unlocked in onStop, and the cursor and binding are released in
 * onDestroyView.
 */
package net.alvedor.repcamp.ui.accounts.boe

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
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocuments
import net.alvedor.repcamp.databinding.BillsOfExchangeFragmentBinding
import net.alvedor.repcamp.db.repositories.BillOfExchangeSearchClause
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.boe.adapter.BillsOfExchangeAdapter
import net.alvedor.repcamp.ui.accounts.salesDocuments.SalesDocumentDetailFrg
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class BillsOfExchangeFrg(val account: Account) : Fragment(), MenuProvider,
    SearchView.OnQueryTextListener {

    /**
     * Assigned in onCreateMenu; reading it before the menu is created throws because it is
     * lateinit.
     */
    private lateinit var searchView: SearchView
    private var _binding: BillsOfExchangeFragmentBinding? = null
    /**
     * Null before onCreateView and after onDestroyView, so every view access goes through ?. and
     * can silently do nothing outside that window.
     */
    private val binding get() = _binding
    /**
     * Rebuilt on every loadData, so it always holds the latest cursor; earlier cursors are closed
     * as they are replaced.
     */
    lateinit var adapter: BillsOfExchangeAdapter

    /**
     * Filter state shared by the search callbacks, loadData and setEmptyView; "*" marks "no text
     * filter", and accountGUID is overwritten on each load.
     */
    var searchClause: BillOfExchangeSearchClause = BillOfExchangeSearchClause()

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
        _binding = BillsOfExchangeFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title =
            getString(R.string.Bills_of_exchange)
        // The header row is shown only on non-phone layouts, matching the flag passed to the
        // adapter in loadData.
        binding?.listHeader?.container?.isVisible = !resources.getBoolean(R.bool.is_phone)

        binding?.listView?.setOnItemLongClickListener { _, v, position, _ ->
            val cursor = adapter.cursor
            // Moves the adapter's own cursor to the pressed row before reading it; a null invoice
            // column becomes an empty code.
            cursor.moveToPosition(position)
            val invoice = cursor.getString("invoice") ?: ""
            // The callback runs after the on-demand sync, possibly after the user has left this
            // screen.
            SyncOnDemandControllerSalesDocuments.get(
                accountGUID = account.GUID,
                invoiceCode = invoice,
                type = SalesDocumentType.invoice
            ) {
                // Skips the UI work if the fragment is detached or its view is gone, since
                // requireContext and the popup need both.
                if (!isAdded || _binding == null) return@get
                // The lookup uses the local store, so it only finds the invoice if the sync above
                // stored it.
                val currentdoc = AccountController.findDocumentByCode(invoice)
                if (currentdoc != null) {
                    showPopupMenu(v, currentdoc)
                } else {
                    GeneralUtils.showAlertDialog(
                        requireContext(),
                        getString(R.string.Oops),
                        getString(R.string.Invoice_not_found)
                    )
                }
            }
            // The long click is reported to the list as not consumed.
            return@setOnItemLongClickListener false
        }

        // Bound to viewLifecycleOwner at RESUMED, so the menu exists only while this view is
        // resumed and is removed with the view.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        loadData()
    }

    internal fun showPopupMenu(view: View, invoice: SalesDocument) {
        val popup = CustomPopUp(requireContext(), view, R.style.PopupMenuWithStartMarginStyle)
        popup.menu.add(0, 0, 0, getString(R.string.View_invoice))
        // Item id 0 is the one added just above, so this lookup returns that item.
        val viewInvoiceMI = popup.menu.findItem(0)
        viewInvoiceMI.icon = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.invoice_icon
        )
        viewInvoiceMI.icon?.setTint(requireContext().getColor(R.color.fontColor))
        viewInvoiceMI.setOnMenuItemClickListener {
            val frg =
                SalesDocumentDetailFrg(
                    account,
                    invoice,
                    true,
                    UserSettings.hideRecentSalesPriceFromCatalog(),
                    !UserSettings.hideRecentSalesPriceFromCatalog()
                )
            (activity as MainActivity).replaceFragment(fragment = frg, addToBackStack = true)
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    private fun loadData() {
        searchClause.accountGUID = account.GUID
        val cursor = AccountController.searchBillsOfExchange(searchClause)
        // The old cursor is captured before the adapter is replaced and closed only after the list
        // points to the new adapter, so the list never reads a closed cursor.
        val previousCursor = if (::adapter.isInitialized) adapter.cursor else null
        adapter = BillsOfExchangeAdapter(
            requireContext(),
            cursor,
            !resources.getBoolean(R.bool.is_phone)
        )
        binding?.listView?.adapter = adapter
        previousCursor?.close()
        //empty view setup
        if (view != null) {
            // The empty view is linked only while a view exists.
            binding?.listView?.emptyView = binding?.emptyView
        }
        setEmptyView()
    }

    private fun setEmptyView() {
        // For example, code "INV7" shows the "no results for your search" text and the Clear
        // search button, while "" or "*" shows the default text with both hidden.
        if (searchClause.code != "" && searchClause.code != "*") {
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list_search
                )
            )
            binding?.emptyTitle?.text = getString(R.string.No_Results_Found)

            binding?.emptySubtitle?.text =
                String.format(
                    getString(R.string.There_are_no_xxx_matching_your_search_criteria),
                    getString(R.string.Bills_of_exchange).lowercase()
                )
            binding?.emptySubtitle?.isVisible = true
            binding?.emptyButtonTitle?.isVisible = true
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                // Resets the filter to "*" and collapses the search action view; this handler does
                // not call loadData itself.
                searchClause.code = "*"
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        } else {
            //default text
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list_search
                )
            )
            binding?.emptyTitle?.text = getString(R.string.No_Results_Found)
            binding?.emptySubtitle?.isVisible = false
            binding?.emptyButtonTitle?.isVisible = false
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.boe_navigation_menu, menu)

        // Handle change text in search field
        val searchItem = menu.findItem(R.id.contactsSearchView)
        // Assumes the menu item's action view is a SearchView; any other type throws here.
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        //expand SearchView
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true lets the search item expand.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Returning true lets the search item collapse.
                return true
            }
        })
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // No item is handled here, so selections pass on to other menu handlers.
        return false;
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Null or empty input maps to "*", for example clearing "AB" back to nothing restores the
        // unfiltered list.
        searchClause.code = "*"
        if (!query.isNullOrEmpty()) {
            searchClause.code = query
        }
        loadData()
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Runs a fresh database query on every keystroke through loadData.
        searchClause.code = "*"
        if (!newText.isNullOrEmpty()) {
            searchClause.code = newText
        }
        loadData()
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //recreate view
        parentFragmentManager.beginTransaction()
            .detach(this).commit()
        parentFragmentManager.beginTransaction()
            .attach(this).commit()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Only the current adapter's cursor is still open here, because loadData closes each
        // replaced cursor.
        if (::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }
}
