/*
 * Displays the lines of one sales document (a quote or an order) for an account. It can filter the
 * lines by search text, toggle the price columns, and offer floating menu actions. Those actions
 * start a new quote version or an order from a quote, or copy a non-quote document's lines into a
 * new quote or order. onViewCreated sets up the header, floating menu and list click, shows a
 * loading dialog and syncs the document's lines on demand. loadData then queries the lines and
 * binds them to the list. Search changes and the price toggle call loadData again. The lines list
 * is shared state: item clicks and copying read whatever the most recent load returned.
 */
package net.alvedor.repcamp.ui.accounts.salesDocuments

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
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocumentLines
import net.alvedor.repcamp.databinding.SalesDocumentDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Quantity
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.copyorder.CopyOrderFrg
import net.alvedor.repcamp.ui.accounts.copyorder.ItemsToCopy
import net.alvedor.repcamp.ui.accounts.salesDocuments.adapter.SalesDocumentDetailAdapter
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * isShowingPrices is flipped by the show_prices menu item and read when building the adapter and
 * header. shouldAllowShowHidePrice only controls whether that menu item is visible.
 */
class SalesDocumentDetailFrg(
    var account: Account, var document: SalesDocument,
    var shouldAllowGoingToBoe: Boolean = true,
    var shouldAllowShowHidePrice: Boolean, var isShowingPrices: Boolean
) : Fragment(), MenuProvider, SearchView.OnQueryTextListener {

    /**
     * Null before onCreateView and after onDestroyView. Every access goes through the nullable
     * binding getter with safe calls, so a load that finishes after the view is gone updates
     * nothing.
     */
    private var _binding: SalesDocumentDetailFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Created and shown in onViewCreated. loadData creates one only when this is null, so loads
     * after that reuse the same reference without calling startLoadingDialog again.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Replaced by each load, and the same list is handed to the adapter, so a list position i maps
     * directly to lines[i].
     */
    private var lines: ArrayList<SalesDocumentsLine> = arrayListOf()

    /**
     * The drawer is locked while resumed but only unlocked in onStop, so it stays locked while the
     * fragment is paused.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SalesDocumentDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.apply {
            title = document.code
        }

        initViews()
        initListeners()

        // Tied to viewLifecycleOwner, so the menu is shown only while RESUMED and is removed when
        // the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Created before the sync so that the null check in loadData sees an existing dialog and
        // does not open a second one.
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.startLoadingDialog(true)

        // The callback runs loadData once the lines for this account GUID, document code and type
        // have been fetched.
        MainScope().launch(Dispatchers.Main) {
            SyncOnDemandControllerSalesDocumentLines.get(
                account.GUID, document.code,
                document.type
            ) {
                loadData()
            }
        }
    }

    private fun initViews() {
        setFabMenu()
        showHidePriceRelatedHeaderColumns()

        // Picks the header label of the extra column. For a quote with auxiliary 3 enabled, it
        // uses the label for the device language, else the "default" key, else the generic
        // Auxiliary string. For example, with language "fr" and a map holding only "default", the
        // default label is used, uppercased. Orders with delivery dates get an uppercased Delivery
        // label. Otherwise it shows the plain Date string, not uppercased.
        binding?.include2?.textView21?.text =
            if (document.type == SalesDocumentType.quotation && UserSettings.showQuoteLinesAuxiliary3()) {
                (UserSettings.quoteLinesAuxiliary3ColumnLabel()[Locale.getDefault().language]?.uppercase()
                    ?: UserSettings.quoteLinesAuxiliary3ColumnLabel()["default"]?.uppercase()
                    ?: this.getString(R.string.Auxiliary))
            } else if (document.type == SalesDocumentType.order && UserSettings.showOrderLinesDeliveryDate()) {
                this.getString(R.string.Delivery).uppercase()
            } else {
                this.getString(R.string.Date)
            }

        // Shows "Date: <date>" in local time. It is visible only in the two cases where the column
        // header no longer shows the date.
        binding?.date?.text = this.getString(R.string.Date).separateTextBy(
            document.date?.dateToString(
                UserSettings.dateFormat(),
                TimeZoneType.local
            ), ": "
        )
        binding?.date?.isVisible =
            document.type == SalesDocumentType.quotation && UserSettings.showQuoteLinesAuxiliary3() ||
                    document.type == SalesDocumentType.order && UserSettings.showOrderLinesDeliveryDate()

        // This column is not reached through the binding, so it is looked up in the inflated view
        // and toggled by the second-stock setting.
        requireView().findViewById<TextView>(R.id.textView19)?.isVisible =
            UserSettings.showSecondStockColumn()
    }

    fun initListeners() {
        binding?.listView?.setOnItemClickListener { _, _, i, _ ->
            if (lines[i].productCode != "*") {
                // If the product is in the catalog, its detail dialog opens for that list
                // position. If not, an "item not available" alert is shown.
                CatalogController.sharedInstance().findProductByGUID(lines[i].productGUID)
                    ?.let { product ->
                        ProductDetailFrg(
                            i,
                            product,
                            account,
                            true,
                            true,
                            false, false, false, null
                        ).show(
                            parentFragmentManager.beginTransaction(),
                            "ProductDetailFrg"
                        )
                    }
                    ?: run {
                        GeneralUtils.showAlertDialog(
                            requireContext(),
                            getString(R.string.Item_not_available),
                            ""
                        )
                    }
            }
        }
    }

    private fun setFabMenu() {
        // The four clauses reduce to "has quote_Create or order_Create", whatever the document
        // type. For example, an order viewed by a user with only quote_Create still shows the
        // button. An account status of 0 always hides it.
        binding?.fab?.visibility =
            if (account.status != 0 && (document.type != SalesDocumentType.quotation && (LoginController.sharedInstance()
                    .hasPermissions(Permission.quote_Create)) ||
                        document.type != SalesDocumentType.quotation && (LoginController.sharedInstance()
                    .hasPermissions(Permission.order_Create)) ||
                        document.type == SalesDocumentType.quotation && (LoginController.sharedInstance()
                    .hasPermissions(Permission.quote_Create)) ||
                        document.type == SalesDocumentType.quotation && (LoginController.sharedInstance()
                    .hasPermissions(Permission.order_Create)))
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        binding?.fab?.setClosedOnTouchOutside(true)
        // Clears earlier buttons so that re-running initViews after a reattach does not add them
        // twice.
        binding?.fab?.removeAllMenuButtons()
        // Quote button. A quote needs only quote_Create. Any other document type also needs the
        // account's entity type to be customer.
        if (account.status != 0 && ((document.type != SalesDocumentType.quotation && account.entityType == AccountType.customer && LoginController.sharedInstance()
                .hasPermissions(Permission.quote_Create)) || (document.type == SalesDocumentType.quotation && LoginController.sharedInstance()
                .hasPermissions(Permission.quote_Create)))
        ) {
            FloatingActionButtonExtension(requireContext()).apply {
                this.addIcon(
                    getString(
                        if (document.type == SalesDocumentType.quotation)
                            R.string.New_Quotation_Version
                        else
                            R.string.Repeat_as_quote
                    ), R.drawable.purchase_order_repeat_icon
                )
                // A quote becomes a new version through the cart controller. Any other document's
                // currently loaded lines go to the copy dialog.
                this.setOnClickListenerWithDebounce {
                    if (document.type == SalesDocumentType.quotation) {
                        newOrderOrQuote(OrderType.quote)
                    } else {
                        copyOrder(OrderType.quote)
                    }


                    // Closes the floating menu without animation once the action has started.
                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(this)
            }
        }

        // Order button, with the same structure as the quote button but gated on order_Create.
        if (account.status != 0 && ((document.type != SalesDocumentType.quotation && account.entityType == AccountType.customer && LoginController.sharedInstance()
                .hasPermissions(Permission.order_Create)) || (document.type == SalesDocumentType.quotation && LoginController.sharedInstance()
                .hasPermissions(Permission.order_Create)))
        ) {
            FloatingActionButtonExtension(requireContext()).apply {
                this.addIcon(
                    getString(
                        if (document.type == SalesDocumentType.quotation)
                            R.string.Convert_into_order
                        else
                            R.string.Repeat_order
                    ), R.drawable.purchase_order_repeat_icon
                )
                this.setOnClickListenerWithDebounce {

                    if (document.type == SalesDocumentType.quotation) {
                        newOrderOrQuote(OrderType.order)
                    } else {
                        copyOrder(OrderType.order)
                    }

                    binding?.fab?.close(false)
                }
                binding?.fab?.addMenuButton(this)
            }
        }
    }

    private fun newOrderOrQuote(orderType: OrderType) {
        // The catalog opens only when newOrder returns a non-null result; otherwise nothing
        // happens.
        CartController.sharedInstance().newOrder(document, orderType)?.let {
            (activity as MainActivity).replaceFragment(CatalogFrg(), true)
        }
    }

    private fun showHidePriceRelatedHeaderColumns() {
        // INVISIBLE rather than GONE keeps the header columns' space, so the remaining headers
        // stay in their positions.
        binding?.include2?.dto?.visibility = if (isShowingPrices) View.VISIBLE else View.INVISIBLE
        binding?.include2?.price?.visibility = if (isShowingPrices) View.VISIBLE else View.INVISIBLE
        binding?.include2?.total?.visibility = if (isShowingPrices) View.VISIBLE else View.INVISIBLE
    }

    private fun copyOrder(orderTypeSent: OrderType) {
        // Copies only the lines from the last load, so an active search narrows what is copied.
        // Every item starts with isAvailable set to false, and its quantity pairs the line's stock
        // and billing quantities.
        var itemsToRepeat = ArrayList<ItemsToCopy>()
        lines.forEach { line ->
            itemsToRepeat.add(
                ItemsToCopy(
                    line.productCode,
                    line.productName,
                    quantity = Quantity(line.quantityStock, line.quantityBilling),
                    isAvailable = false
                )
            )
        }

        val copyOrderFrg = CopyOrderFrg(itemsToRepeat, account, orderTypeSent)
        copyOrderFrg.show(parentFragmentManager.beginTransaction(), CopyOrderFrg.TAG)

    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.sales_document_list_menu, menu)

        // The search view reports each query to this fragment. Expanding it animates the toolbar,
        // and returning true from both callbacks lets the expand and collapse go ahead.
        menu.findItem(R.id.search_view).apply {
            val search = this.actionView as SearchView
            search.setOnQueryTextListener(this@SalesDocumentDetailFrg)
            this.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    //animate the search box
                    (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
        }

        // The title and icon offer the opposite of the current state: while prices are shown, the
        // item reads Hide prices.
        menu.findItem(R.id.show_prices).apply {
            this.isVisible = shouldAllowShowHidePrice
            this.title = getString(if (isShowingPrices) R.string.Hide_prices else R.string.Show_prices)
            this.icon =
                getDrawable(if (isShowingPrices) R.drawable.hide_price_icon else R.drawable.show_price_icon)
            this.icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.show_prices -> {
                // Requests a menu rebuild so that onCreateMenu takes the title and icon from the
                // toggled flag.
                requireActivity().invalidateOptionsMenu()
                isShowingPrices = !isShowingPrices
                showHidePriceRelatedHeaderColumns()
                // Rebuilds the adapter with the new price flag. Because no text is passed, this
                // reload uses an empty search string.
                loadData()
            }
            else -> return false
        }

        // Only show_prices is consumed; any other item returns false so other handlers can take
        // it.
        return true
    }

    private fun loadData(searchText: String = "") {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
            loadingDialog?.startLoadingDialog(true)
        }
        MainScope().launch(Dispatchers.Main) {
            // lines is assigned before the adapter is built, so tap positions match the displayed
            // rows.
            lines = AccountController.searchSalesDocumentLines(
                document.type, document.code,
                searchText, false
            )
            binding?.listView?.adapter = SalesDocumentDetailAdapter(
                requireContext(),
                document.type,
                lines,
                !resources.getBoolean(R.bool.is_phone),
                isShowingPrices
            )

            // The empty view is attached only while the fragment still has a view.
            view?.let { binding?.listView?.emptyView = binding?.emptyView }
            // Only non-empty search text changes the empty-state content; otherwise the layout's
            // own content stays.
            setEmptyView(searchText)

            // The subtotal comes from the document, not from the loaded lines, so a search does
            // not change it. When the currency symbol is empty, the currency value is shown in its
            // place.
            binding?.subtotal?.text = this@SalesDocumentDetailFrg.getString(R.string.Subtotal).separateTextBy(
                GeneralUtils.formatTotal(document.subTotal,
                    currencySymbol = if(document.currencySymbol.isEmpty()) document.currency else document.currencySymbol),
                ": ")
            binding?.subtotal?.isVisible = isShowingPrices

            // The dismissal is launched as its own main-thread coroutine, so it runs after this
            // block has finished updating the views.
            MainScope().launch(Dispatchers.Main) {
                loadingDialog?.dismissDialog()
            }
        }
    }

    private fun setEmptyView(text: String = "") {
        if (text.isNotEmpty()) {
            binding?.emptyImage?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.empty_list_search
                )
            )
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_articles)
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            // Collapsing the toolbar's action view closes the search.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
    }

    /**
     * Submitting reloads with the query, with null treated as empty. Returning false leaves the
     * SearchView's default handling in place.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        return false
    }

    /**
     * Every keystroke triggers a full reload, and each one starts its own coroutine.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(newText ?: "")
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detaching and then attaching in two transactions recreates the view. That reruns
        // onCreateView and onViewCreated, so the layout, header, floating menu and a fresh sync
        // and load follow the new configuration.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy; later async callbacks then find it
        // null and skip all view updates.
        _binding = null
    }
}
