/*
 * Shows an account's sold item lines as a searchable list, with a toolbar to show or hide prices,
 * filter, sync, and open the account's orders, delivery notes or invoices. onViewCreated sets the
 * title, registers the fragment as menu provider, prepares the header columns and list click
 * handling, then calls loadData. loadData replaces `data` and builds a new adapter from it, so the
 * list, the item click handler and the filter checks all use the last completed load. Search
 * input, the price toggle and sync each end by calling loadData again.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocumentLines
import net.alvedor.repcamp.databinding.SoldItemsGeneralFragmentBinding
import net.alvedor.repcamp.db.repositories.SoldItemsGroupBy
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.salesDocuments.SalesDocumentListFrg
import net.alvedor.repcamp.ui.accounts.salesDocuments.adapter.SalesDocumentDetailAdapter
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The constructor values are kept as mutable fields; the price toggle changes isShowingPrices, and
 * the current values are handed on to every fragment opened from the menu.
 */
class SoldItemsGeneralFrg(var account: Account, var shouldAllowShowHidePrice: Boolean, var isShowingPrices: Boolean, var shouldAllowRepeatAsOrderOrQuote: Boolean) : Fragment(), MenuProvider, SearchView.OnQueryTextListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through `binding` with safe
     * calls, so view updates after the view is destroyed do nothing.
     */
    private var _binding: SoldItemsGeneralFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Replaced wholesale by each loadData call. Its order matches the list rows because the
     * adapter is built from this same list, and its emptiness gates both filter menu options.
     */
    private var data: ArrayList<SalesDocumentsLine> = arrayListOf<SalesDocumentsLine>()

    /**
     * The drawer is unlocked when the fragment stops, pairing with the lock in onResume.
     */
    override fun onStop() {
        super.onStop()
        val mainActivity = activity as MainActivity
        mainActivity.unlockDrawer()
    }
    /**
     * The drawer stays locked for as long as this screen is resumed.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        mainActivity.lockDrawer()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SoldItemsGeneralFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.Recent_sales)

        //Menu
        val menuHost: MenuHost = requireActivity()
        // Tied to the view lifecycle and RESUMED state, so the menu is added only while the view
        // is resumed and removed when the view is destroyed.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        //Subviews
        initViews()
        initListeners()

        //Fill listview
        loadData()
    }
    /**
     * Uses requireView, so it can only run once the view exists, which is why onViewCreated calls
     * it.
     */
    private fun initViews() {
        showHidePriceRelatedHeaderColumns()
        // The second stock header uses GONE, so its space is removed, unlike the price columns,
        // which become INVISIBLE.
        requireView().findViewById<TextView?>(R.id.textView19)?.visibility = if (UserSettings.showSecondStockColumn()) View.VISIBLE else View.GONE
    }
    fun initListeners() {
        // The row position indexes straight into `data`; this holds because the adapter is built
        // from that list in the same order.
        binding?.listView?.setOnItemClickListener { parent, viewClicked, position, id ->
            val product = CatalogController.sharedInstance().findProductByGUID(data[position].productGUID)
            // The product is looked up in the catalog by GUID. A line whose product is missing
            // there shows an alert instead of the detail dialog.
            if(product != null){
                val mFragmentTransaction = parentFragmentManager.beginTransaction()
                val productDetailDialogFrg = ProductDetailFrg(position, product, account, true, true, false, false)
                productDetailDialogFrg.show(mFragmentTransaction, "ProductDetailFrg")
            }else{
                GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Item_not_available), "")
            }
        }
    }

    //Hide/Show prices
    private fun showHidePriceRelatedHeaderColumns() {
        // INVISIBLE keeps the header columns' width, so the remaining headers stay aligned with
        // the row layout whether or not prices are shown.
        requireView().findViewById<TextView?>(R.id.dto)?.visibility = if(isShowingPrices) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TextView?>(R.id.price)?.visibility = if(isShowingPrices) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TextView?>(R.id.total)?.visibility = if(!isShowingPrices) View.INVISIBLE else View.VISIBLE
    }

    //Menu
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        val mainActivity = activity as MainActivity
        // The toolbar's menu button is switched to act as a back button while this menu is
        // present.
        mainActivity.setMenuButtonAsBackButton(true)

        val inflater = menuInflater
        inflater.inflate(R.menu.sold_items_general_menu, menu)

        val searchItem: MenuItem = menu.findItem(R.id.search_view)
        // The fragment itself receives the query events, so every search change goes through
        // onQueryTextChange and onQueryTextSubmit.
        val searchView: SearchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                // Returning true lets the search action view expand; the collapse handler below
                // also returns true so collapsing proceeds.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        val showPricesOption = menu.findItem(R.id.show_prices)
        // The option appears only when showing and hiding prices is allowed. Its title and icon
        // describe the action that a tap would perform, and they are rebuilt when the menu is
        // invalidated after a toggle.
        showPricesOption.isVisible = shouldAllowShowHidePrice
        showPricesOption.title = getString(if (isShowingPrices) R.string.Hide_prices else R.string.Show_prices)
        showPricesOption.icon = getDrawable(this, if (isShowingPrices) net.alvedor.repcamp.R.drawable.hide_price_icon else net.alvedor.repcamp.R.drawable.show_price_icon)
        showPricesOption.icon?.setTint(requireContext().getColor(R.color.fontColor))

        var filterByYearOption = menu.findItem(R.id.filter_by_year)
        filterByYearOption.icon?.setTint(requireContext().getColor(R.color.fontColor))

        var filterByItemOption = menu.findItem(R.id.filter_by_item)
        filterByItemOption.icon?.setTint(requireContext().getColor(R.color.fontColor))

        var orders = menu.findItem(R.id.orders)
        orders.icon?.setTint(requireContext().getColor(R.color.fontColor))
        // Orders, delivery notes and invoices each need both the matching view permission and an
        // account whose type is customer; lacking either hides the item.
        orders.isVisible = LoginController.sharedInstance().hasPermissions(Permission.order_View) && account.entityType == AccountType.customer

        var deliveryNotes = menu.findItem(R.id.deliver_notes)
        deliveryNotes.icon?.setTint(requireContext().getColor(R.color.fontColor))
        deliveryNotes.isVisible = LoginController.sharedInstance().hasPermissions(Permission.Delivery_Note_View) && account.entityType == AccountType.customer

        var invoices = menu.findItem(R.id.invoices)
        invoices.icon?.setTint(requireContext().getColor(R.color.fontColor))
        invoices.isVisible = LoginController.sharedInstance().hasPermissions(Permission.Invoice_View) && account.entityType == AccountType.customer
    }
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Handled items return true; returning false for anything else leaves the item to other
        // menu handlers.
        return when (menuItem.itemId) {
            // The three document options open SalesDocumentListFrg for their own document type,
            // passing the current price flags so the price state carries over.
            R.id.invoices -> {
                (activity as MainActivity).replaceFragment(SalesDocumentListFrg(SalesDocumentType.invoice, account, null, shouldAllowShowHidePrice, isShowingPrices), true, null, false, false)
                true
            }
            R.id.deliver_notes -> {
                (activity as MainActivity).replaceFragment(SalesDocumentListFrg(SalesDocumentType.deliveryNote, account, null, shouldAllowShowHidePrice, isShowingPrices), true, null, false, false)
                true
            }
            R.id.orders -> {
                (activity as MainActivity).replaceFragment(SalesDocumentListFrg(SalesDocumentType.order, account, null, shouldAllowShowHidePrice, isShowingPrices), true, null, false, false)
                true
            }
            R.id.filter_by_year -> {
                // `data` holds the last load, including any active search, so a search with no
                // matches also blocks filtering with the no-data alert.
                if (!data.isEmpty()) {
                    (activity as MainActivity).replaceFragment(SoldItemsFilterFrg(account, SoldItemsGroupBy.year, shouldAllowShowHidePrice, isShowingPrices, shouldAllowRepeatAsOrderOrQuote), true, null, false, false)
                } else {
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.there_is_no_data_to_filter))
                }
                true
            }
            R.id.filter_by_item -> {
                if (!data.isEmpty()) {
                    (activity as MainActivity).replaceFragment(SoldItemsFilterFrg(account, SoldItemsGroupBy.product, shouldAllowShowHidePrice, isShowingPrices, shouldAllowRepeatAsOrderOrQuote), true, null, false, false)
                } else {
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.there_is_no_data_to_filter))
                }
                true
            }
            R.id.show_prices -> {
                // The toggle updates the header columns, reloads so the adapter is rebuilt with
                // the new flag, and invalidates the menu so onCreateMenu redraws the option's
                // title and icon.
                isShowingPrices = !isShowingPrices
                showHidePriceRelatedHeaderColumns()
                loadData()
                requireActivity().invalidateOptionsMenu()
                true
            }
            R.id.sync -> {
                downloadDataAndRefresh()
                true
            }
            else -> false
        }
    }
    private fun downloadDataAndRefresh() {
        // The dialog stays up until the sync callback dismisses it.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        val deliveryNote = SalesDocumentType.deliveryNote
        val accountGuid = account.GUID
        // Only delivery-note lines for this account are requested; the callback then closes the
        // dialog and rebuilds the list.
        SyncOnDemandControllerSalesDocumentLines.get(accountGuid, null, deliveryNote, null) {
            loadingDialog.dismissDialog()
            loadData()
        }
    }

    //Methods
    private fun loadData(searchText: String = "") {
        // Every call opens its own loading dialog, including one per keystroke while searching.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        //Get the sold items list
        val coroutineScope = MainScope()
        coroutineScope.launch(Dispatchers.Main) {
            // The list is emptied first and then replaced by the search result for this account
            // and text.
            data = arrayListOf()

            data = AccountController.searchSalesDocumentLines(account.GUID, searchText, true)

            // The fourth argument is true when the is_phone resource is false, so the adapter can
            // choose a wider row layout.
            binding?.listView?.adapter = SalesDocumentDetailAdapter(requireContext(), null, data, !resources.getBoolean(R.bool.is_phone), isShowingPrices)

            // The empty view is attached only while the fragment still has a view.
            if (this@SoldItemsGeneralFrg.view != null)
                binding?.listView?.emptyView = binding?.emptyView

            // Picks the empty-state variant from the same text used for the search.
            setEmptyView(searchText)

            //Dismiss loading dialog
            val scope = MainScope()
            // The dismissal runs as a separate main-thread coroutine, so it is queued behind the
            // work already running on the main thread.
            scope.launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
            }
        }
    }
    private fun setEmptyView(text: String = ""){
        // Empty text means an unfiltered list, so the empty state offers a data download. Any
        // non-empty text shows the search variant, whose button collapses the toolbar search.
        if(text.isEmpty()){
            //There is no data download yet
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            binding?.emptyTitle?.text = getString(R.string.No_Results_Found)
            binding?.emptySubtitle?.text = getString(R.string.AccountOptionLastSales_type_zero_emptydataset)
            binding?.emptyButtonTitle?.text = getString(R.string.Download_data)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                downloadDataAndRefresh()
            }
        }else{
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.No_Results_Found)
            // The screen title is lower-cased with Locale.ROOT and inserted into the message, e.g.
            // as the item in "There are no … matching your search".
            binding?.emptySubtitle?.text =  String.format(getString(R.string.There_are_no_xxx_matching_your_search_criteria), getString(R.string.Recent_sales).lowercase(Locale.ROOT))

            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
    }

    //Search view
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves the SearchView to run its own default handling after the reload.
        loadData(query ?: "")
        return false
    }
    override fun onQueryTextChange(newText: String?): Boolean {
        // Every change in the text, including clearing it, reloads the list with the new text.
        loadData(newText ?: "")
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The detach and the attach are separate commits, so the view is torn down and rebuilt.
        // onViewCreated then runs again with resources for the new configuration, reloading the
        // list and re-registering the menu.
        val ft = parentFragmentManager.beginTransaction()

        //Tricky solution to manage landscape/portrait orientation
        ft.detach(this@SoldItemsGeneralFrg).commit()
        parentFragmentManager.beginTransaction().attach(this@SoldItemsGeneralFrg).commit()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by this fragment.
        _binding = null
    }
}
