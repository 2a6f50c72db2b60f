/*
 * Shows the product catalog as a grid or a list over a database cursor, and keeps the order bar,
 * toolbar menu and empty state in step with the cart and the shared catalog filter. Every change
 * of filter, view mode, language or search ends in loadData, which waits briefly, runs the
 * filter's search, builds a new CatalogAdapter and swaps it in, then closes the old cursor. Cart
 * edits made in dialogs come back through the listener callbacks, which either redraw one visible
 * row or reload everything. Scroll positions are stored on the AppDelegate companion so a reload
 * or a return from detail or cart can restore them.
 */
package net.alvedor.repcamp.ui.catalog.list

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import java.util.ArrayList

import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.databinding.CatalogFragmentBinding
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.domain.company.AccountVariousRedirection
import net.alvedor.repcamp.domain.company.BarcodeScannerTargetVC
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.soldItems.SoldItemsGeneralFrg
import net.alvedor.repcamp.ui.barcodeScanner.BarcodeScannerFrg
import net.alvedor.repcamp.ui.cart.pager.CartFrg
import net.alvedor.repcamp.ui.catalog.controllers.CartLineAddOrModFrg
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.catalog.filters.CatalogFilterFrg
import net.alvedor.repcamp.ui.catalog.filters.brand.CatalogBrandFrg
import net.alvedor.repcamp.ui.catalog.filters.didSelectMenuOption
import net.alvedor.repcamp.ui.catalog.filters.didSelectRecentSales
import net.alvedor.repcamp.ui.catalog.list.adapter.CatalogAdapter
import net.alvedor.repcamp.ui.catalog.related.ProductRelatedFrg
import net.alvedor.repcamp.ui.catalog.related.ProductRelatedType
import net.alvedor.repcamp.ui.catalog.share.CatalogShareProductForm
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.toPixels

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own adapter, filter, scanner, detail and cart-line listener, so the dialogs it opens
 * report back here.
 */
class CatalogFrg(): Fragment(), MenuProvider, SearchView.OnQueryTextListener, CatalogAdapter.OnUpdateListener, CatalogAdapter.OpenProductDetail,
    CatalogBrandFrg.OnSelectBrand, CatalogFilterFrg.OnSelectBrand, ProductDetailFrg.ReloadCatalog, BarcodeScannerFrg.BarcodeScannerInterface, CartLineAddOrModFrg.ReloadCatalog, OnItemClickEvents {
    /**
     * Non-null only between onCreateView and onDestroyView; the delayed load checks it to avoid
     * touching a destroyed view.
     */
    private var _binding: CatalogFragmentBinding? = null
    /**
     * Replaced on every loadData; each new adapter takes ownership of the newest cursor.
     */
    lateinit var adapter: CatalogAdapter
    /**
     * Chooses which widget is shown and which row layout the adapter builds; starts as the
     * three-column grid.
     */
    var catalogViewMode = GridMode.gridX3
    /**
     * Column name to column index of the latest cursor, filled by getColumns and passed to the
     * adapter.
     */
    val columns = HashMap<String, Int>()
    /**
     * Assigned in onCreateMenu, so clearSearchClause can only run after the menu has been created.
     */
    private lateinit var searchView: SearchView
    lateinit var listener: CatalogAdapter.OnUpdateListener
    lateinit var listenerDetail: CatalogAdapter.OpenProductDetail
    var path = String()
    /**
     * Cart badge views inside the cart action view, looked up again each time the menu is rebuilt.
     */
    private var redCircle: FrameLayout? = null
    private var numItemsInCart: TextView? = null
    /**
     * Kept so onConfigurationChanged can change their visibility without rebuilding the menu.
     */
    private var advFilterBtt: MenuItem? = null
    private var labelsBtt: MenuItem? = null

    internal val binding get() = _binding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both callbacks point at this fragment and are handed to every adapter loadData creates.
        listener = this
        listenerDetail = this

        // Shows the one-time customer form only when settings redirect to the account form and the
        // current order's customer is a various account.
        if ((UserSettings.accountVariousRedirect() == AccountVariousRedirection.accountForm) && CartController.sharedInstance().existsCurrentOrder() && (CartController.sharedInstance().currentOrderCustomer != null) && (CartController.sharedInstance().currentOrderCustomer!!.isVarious())) {
            OneTimeCustomerForm(CartController.sharedInstance().currentOrderCustomer!!, true, null).show(parentFragmentManager.beginTransaction(), OneTimeCustomerForm.TAG)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here also delivers any sticky events posted while the fragment was stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CatalogFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = getString( R.string.title_catalog )

        // Bound to the view lifecycle and RESUMED state, so the menu is added and removed with the
        // visible view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        showFilterFrg( resources.configuration.orientation )

        binding?.currentOrderInfo?.visibility = View.GONE
        // The grid is hidden only in list mode and the list only in gridX3 mode; loadData then
        // attaches the adapter to the visible one.
        binding?.catalogGrid?.visibility = if(catalogViewMode == GridMode.list) View.GONE else View.VISIBLE
        binding?.catalogList?.visibility = if(catalogViewMode != GridMode.gridX3) View.VISIBLE else View.GONE

        loadData()
    }

    /** Abre el dialogo del detalle de articulo **/
    private fun goToProductDetail(position: Int, product: Product? = null) {
        val cursor = adapter.cursor
        // Moves the shared adapter cursor, so this must happen before reading _id from it.
        cursor.moveToPosition(position)

        var showingProduct = product
        if (product == null) {
            // A null _id becomes an empty GUID, which leads to the not-found toast if no product
            // matches.
            showingProduct = CatalogController.sharedInstance().findProductByGUID(cursor.getString("_id")?:"")
        }

        if (showingProduct != null) {
            CatalogController.sharedInstance().setShowingProductAndShowingProductPrice(showingProduct)
            EventBus.getDefault().post(SaveCatalogFilterState(true))
            appDelegate.catalogGridState = binding?.catalogGrid?.onSaveInstanceState()
            appDelegate.catalogListState = binding?.catalogList?.onSaveInstanceState()
            // The account is passed only while a current order exists; this fragment is the
            // delegate so the detail can ask for a catalog reload.
            ProductDetailFrg(position = position, product = showingProduct, account = if (CartController.sharedInstance().existsCurrentOrder()) CartController.sharedInstance().currentOrderCustomer else null, delegate = this).show(parentFragmentManager.beginTransaction(), "ProductDetailFrg")
        } else {
            CustomToast.make(context = requireContext(), title = getString(R.string.Product_not_found))
        }
    }

    /**
     * Returns the widget that matches the view mode, which is the one padding changes should apply
     * to.
     */
    private fun getGridListView(): View? {
        return if(catalogViewMode == GridMode.list){
            binding?.catalogList
        }else{
            binding?.catalogGrid
        }
    }
    /** Modifico la información no-fija (texto) del bottom toolbar **/
    internal fun setBottomToolbarInfo(){
        if (CartController.sharedInstance().existsCurrentOrder() == false) {
            // Even without a current order, an order object and a pricing customer may still
            // exist; then the bar shows the customer name with the uppercased pricelist
            // description.
            val currentOrder = CartController.sharedInstance().getCurrentOrder()
            val currentCustomer = CartController.sharedInstance().currentOrderCustomerToCalculatePriceFrom
            if( currentOrder != null && currentCustomer != null ){
                binding?.currentCustomerName?.text  = currentCustomer.mainName.uppercase().separateTextBy( CartController.sharedInstance().currentOrderPricelistDesc.uppercase(), " - " )
                // A 30 value converted with toPixels leaves room for the order bar shown below.
                getGridListView()?.setPaddingRelative(0, 0, 0, 30.toPixels(requireContext())  )
                binding?.currentOrderInfo?.visibility = View.VISIBLE
            }else{
                getGridListView()?.setPaddingRelative(0, 0, 0, 0 )
                binding?.currentOrderInfo?.visibility = View.GONE
            }
            // With no current order there is no subtotal to show.
            binding?.currentSubtotal?.text = ""
        }else{
            getGridListView()?.setPaddingRelative(0, 0, 0, 30.toPixels(requireContext())  )
            binding?.currentOrderInfo?.visibility = View.VISIBLE
            val orientation = requireContext().resources.configuration.orientation
            // Portrait shows only the customer's main name and the raw subtotal; landscape adds
            // the commercial name and a "Subtotal:" label.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding?.currentCustomerName?.text = CartController.sharedInstance().currentOrderCustomer?.mainName
                binding?.currentSubtotal?.let {
                    val subTotal = CartController.sharedInstance().currentOrderSubTotal
                    // An empty subtotal string is shown as a formatted zero in the user's
                    // currency.
                    it.text = subTotal.ifEmpty {
                        GeneralUtils.formatPrice(0.0, currencySymbol = UserSettings.currencySymbol())
                    }
                }

            } else {
                val customer =  CartController.sharedInstance().currentOrderCustomer
                binding?.currentCustomerName?.text  = customer?.fiscalName?.separateTextBy( customer?.commercialName ?: "", " | " )
                val total = if(CartController.sharedInstance().currentOrderSubTotal.length > 0) CartController.sharedInstance().currentOrderSubTotal else GeneralUtils.formatPrice(0.0, currencySymbol = UserSettings.currencySymbol())
                binding?.currentSubtotal?.text = getString(R.string.Cart_subtotal).separateTextBy(total, ": ")
            }
        }
    }

    /** Actualizo la informacion de SUBTOTAL y totales del menu toolbar **/
    private fun refreshScreenValues(position: Int? = null){
        if(CartController.sharedInstance().existsCurrentOrder()) {
            if(CartController.sharedInstance().currentOrderSubTotal.length == 0){
                // An empty subtotal string means totals were not computed yet for this order.
                CartController.sharedInstance().calculateTotals(CartController.sharedInstance().currentOrderID)
            }

            if (CartController.sharedInstance().currentOrderSubTotal.length > 0) {
                binding?.currentSubtotal?.text = getString(R.string.Cart_subtotal).separateTextBy(CartController.sharedInstance().currentOrderSubTotal, ": ")
            } else {
                binding?.currentSubtotal?.text = getString(R.string.Cart_subtotal).separateTextBy(GeneralUtils.formatPrice(0.0, currencySymbol = UserSettings.currencySymbol()), ": ")
            }
            if (position != null) {
                updateItemAtPosition(position)
            }
            // Makes onCreateMenu run again, which rereads the item count for the cart badge.
            requireActivity().invalidateOptionsMenu()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showFilterFrg( newConfig.orientation )
        // On tablets the filter pane replaces these buttons, so they are shown only on phones.
        advFilterBtt?.isVisible = resources.getBoolean(R.bool.is_phone)
        labelsBtt?.isVisible = resources.getBoolean(R.bool.is_phone)
    }

    /**
     * On phones the filter container is collapsed to 0x0; on tablets a new CatalogFilterFrg
     * replaces the container content and the pane gets a fixed pixel width of 600 in portrait or
     * 800 in landscape.
     */
    private fun showFilterFrg( orientation: Int  ){
        if (resources.getBoolean(R.bool.is_phone)) {
            binding?.catalogFilterContainer?.layoutParams = LinearLayout.LayoutParams(0,0)
        }else{
            parentFragmentManager.beginTransaction().replace(R.id.catalog_filter_container, CatalogFilterFrg(this)).commit()
            binding?.catalogFilterContainer?.layoutParams = LinearLayout.LayoutParams( if (orientation == Configuration.ORIENTATION_PORTRAIT) 600 else 800,  LinearLayout.LayoutParams.MATCH_PARENT )
        }
    }

    /**
     * Runs each time the menu is invalidated, so every visibility, badge and title here reflects
     * the cart and filter state at that moment.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(false)
        MenuCompat.setGroupDividerEnabled(menu, true)

        menuInflater.inflate(R.menu.catalog_navigation_menu, menu)

        // The scanner is offered only when enabled in settings and there is an order to add
        // scanned products to.
        menu.findItem(R.id.barcode_scanner).isVisible = UserSettings.barcodeScanner() && CartController.sharedInstance().existsCurrentOrder()

        val labelsMenu = menu.findItem(R.id.catalogMenuLabelBtn)
        labelsMenu.icon?.setTint(requireContext().getColor(R.color.fontColor))
        // The labels button appears only when the catalog has brands to pick from.
        labelsMenu.isVisible = CatalogController.sharedInstance().checkIfExistsBrands()
        menu.findItem(R.id.share).icon?.setTint(requireContext().getColor(R.color.fontColor))

        val cartBtt = menu.findItem(R.id.catalogMenuCartBtn)
        cartBtt.isVisible = CartController.sharedInstance().existsCurrentOrder()

        val rootView: FrameLayout? = cartBtt.actionView as? FrameLayout
        // Before opening the cart, both scroll states are saved so returning to the catalog can
        // restore the position.
        rootView?.setOnClickListener {
            (activity as MainActivity).replaceFragment(CartFrg(), true, shouldOpenDrawer = false)
            appDelegate.catalogListState = binding?.catalogList?.onSaveInstanceState()
            appDelegate.catalogGridState = binding?.catalogGrid?.onSaveInstanceState()
        }
        redCircle =  rootView?.findViewById<View>(R.id.icon_items_in_cart) as? FrameLayout
        numItemsInCart =  rootView?.findViewById<View>(R.id.num_items_in_cart) as? TextView
        // The badge is shown only when the current order has items; its text is the controller's
        // preformatted count.
        if( CartController.sharedInstance().currentOrderItems.hasValues()){
            redCircle?.visibility = View.VISIBLE
            numItemsInCart?.text  = CartController.sharedInstance().currentOrderItemForCartBadge
        }else{
            redCircle?.visibility = View.GONE
        }
        // Offered only while the current order is in onlyViewCatalog status; choosing it removes
        // that order.
        menu.findItem(R.id.prices_without_pricelist).isVisible = CartController.sharedInstance().getCurrentOrder()?.status == OrderStatus.onlyViewCatalog

        val groupedView = menu.findItem(R.id.catalogMenuGroupedBtn)
        // The icon and title show the action a tap would take: when grouped, the title offers the
        // complete catalog.
        groupedView.icon = getDrawable(if (CatalogController.sharedInstance().filter.groupedView)
            R.drawable.expand_icon
        else
            R.drawable.collapse_icon
        )
        groupedView.icon?.setTint(requireContext().getColor(R.color.fontColor))
        groupedView.title =  if (CatalogController.sharedInstance().filter.groupedView)
            getString(R.string.Complete_Catalog)
        else
            getString(R.string.Grouped_items)


        advFilterBtt = menu.findItem(R.id.catalogMenuSearchBtn)
        labelsBtt =  menu.findItem(R.id.catalogMenuLabelBtn)
        // Tablets show brands and filters in the side pane, so these menu items are hidden there.
        if (! resources.getBoolean(R.bool.is_phone)) {
            advFilterBtt?.isVisible = false
            labelsBtt?.isVisible = false
        }

        val searchItem = menu.findItem(R.id.catalogSearchView)
        searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        // Expanding runs the activity's toolbar animation; both handlers return true so expanding
        // and collapsing go ahead.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, containsExpansion = true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        } )

        val languages = LanguageController.getAllLanguages(getOnlyAvailableAtCatalog = true)
        // The language submenu needs multilanguage enabled, at least one catalog language code and
        // at least one language available in the catalog.
        if (UserSettings.isMultilanguageActive() && UserSettings.catalogMultilanguageCodes().count() > 0 && languages.count() > 0) {
            val sub = menu.addSubMenu(Menu.NONE, 999, 0, getString(R.string.Change_language))
            val icon = menu.findItem(999)
            icon?.icon = getDrawable(R.drawable.language_icon)
            icon?.icon?.setTint(requireContext().getColor(R.color.fontColor))


            // Each item id is its index in the list; the language in the current filter is tinted
            // with the primary color.
            for ((i, language) in languages.withIndex()) {
                val si = sub.add(Menu.NONE, i, Menu.FIRST, language.name)
                si.setTitleColor(requireContext(), if (language.code == CatalogController.sharedInstance().filter.language) R.color.colorPrimary else R.color.fontColor  )

                si.setOnMenuItemClickListener {
                    // The language is stored on both the filter and the current order, then the
                    // catalog, the menu and the cart lines are reloaded so names and colors follow
                    // it.
                    CatalogController.sharedInstance().filter.setCatalogLanguage(language.code)
                    CartController.sharedInstance().setCurrentOrderCatalogLanguage(language.code)
                    loadData()
                    requireActivity().invalidateOptionsMenu()
                    CartController.sharedInstance().reloadLines()
                    true
                }
            }
        }
    }

    /**
     * Returns true for each handled item and false otherwise, so other menu providers can handle
     * the rest.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.barcode_scanner -> {
                BarcodeScannerFrg(catalogFrg = this).show(parentFragmentManager.beginTransaction(), "BarcodeScannerFrg" )
                return true
            }
            R.id.catalogMenuLabelBtn -> {
                val frg = CatalogBrandFrg()
                frg.listener = this
                frg.show(parentFragmentManager.beginTransaction(), CatalogBrandFrg.TAG )
                return true
            }
            R.id.catalogMenuSearchBtn -> {
                CatalogFilterFrg(this, true).show(parentFragmentManager.beginTransaction(), CatalogFilterFrg.TAG)
                return true
            }
            R.id.share -> {
                // Only the first 25 products that match the current filter are passed to the share
                // form.
                val items = CatalogController.sharedInstance().searchProductsAsArray(CatalogController.sharedInstance().filter).take(25)
                CatalogShareProductForm(ArrayList(items)).show(parentFragmentManager.beginTransaction(),
                    CatalogShareProductForm.TAG
                )
                return true
            }
            // Switching view mode needs a new adapter, because the adapter is built with the mode
            // and inflates rows for it.
            R.id.grid_view -> {
                binding?.catalogGrid?.visibility = View.VISIBLE
                binding?.catalogList?.visibility = View.GONE
                catalogViewMode = GridMode.gridX3
                loadData()
                return true
            }
            R.id.list_view -> {
                binding?.catalogGrid?.visibility = View.GONE
                binding?.catalogList?.visibility = View.VISIBLE
                catalogViewMode = GridMode.list
                loadData()
                return true
            }
            R.id.prices_without_pricelist -> {
                // Dropping the order leaves the catalog without pricing context, so data, menu and
                // totals are all refreshed.
                CartController.sharedInstance().removeCurrentOrder()
                loadData()
                requireActivity().invalidateOptionsMenu()
                refreshScreenValues(null)
                return true
            }
            R.id.catalogMenuGroupedBtn -> {
                // Flips the grouped flag on the shared filter; the reload uses it and the rebuilt
                // menu shows the new icon and title.
                CatalogController.sharedInstance().filter.groupedView = ! CatalogController.sharedInstance().filter.groupedView
                loadData()
                requireActivity().invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    /**
     * Adds each column name to its index in the shared map; a null cursor leaves the map
     * unchanged.
     */
    private fun getColumns( cursor: Cursor? ){
        if (cursor != null) {
            for (column in cursor.columnNames) {
                columns[column] = cursor.getColumnIndex(column)
            }
        }
    }

    /** Carga el catalogo tras una breve espera, mostrando opcionalmente el dialogo de carga **/
    private fun loadData(showLoadingIcon: Boolean = true) {
        // The dialog object is always built, but started and dismissed only when showLoadingIcon
        // is true.
        var loadingDialog = LoadingDialog(requireContext())
        if (showLoadingIcon) {
            loadingDialog.startLoadingDialog(true)
        }

        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main dispatcher, so adapter and view changes happen on the UI thread.
            MainScope().launch {
                if (!isAdded || _binding == null) {
                    if (showLoadingIcon) {
                        loadingDialog.dismissDialog()
                    }
                    return@launch
                }
                // The search uses the shared filter as it stands now, including text, brand,
                // category, grouping and language.
                val cursor = CatalogController.sharedInstance().searchProducts(productsSC = CatalogController.sharedInstance().filter)
                getColumns(cursor)
                // With no current order, multilanguage active and no filter language yet, the
                // user's language becomes the filter language for the next searches.
                if(!CartController.sharedInstance().existsCurrentOrder() && (UserSettings.isMultilanguageActive()) && CatalogController.sharedInstance().filter.language == null){
                    CatalogController.sharedInstance().filter.setCatalogLanguage(UserSettings.language())
                }

                val mediaMap = MediaRepository.findMedia(entity = Entity.product, complementary = 0)
                val complementaryMediaMap = MediaRepository.findMedia(entity = Entity.product, complementary = 1)
                // The previous cursor is kept until the new adapter is attached, so the widget
                // never draws from a closed cursor.
                val oldCursor = if (::adapter.isInitialized) adapter.cursor else null
                adapter = CatalogAdapter(requireContext(), catalogViewMode, cursor, null, columns, mediaMap, complementaryMediaMap, parentFragmentManager, this@CatalogFrg)
                adapter.setOnUpdateListener(listener)
                adapter.setOpenDetailListener(listenerDetail)

                if(catalogViewMode == GridMode.list) {
                    binding?.catalogList?.adapter = adapter
                    if( view != null ){
                        // The shared empty view is shown by the widget whenever the new adapter
                        // has no rows.
                        binding?.catalogList?.emptyView = binding?.emptyView
                    }
                    setEmptyView()
                    // Restores a scroll state saved before opening detail or cart; search changes
                    // clear it so results start at the top.
                    if(appDelegate.catalogListState != null) {
                        binding?.catalogList?.onRestoreInstanceState(appDelegate.catalogListState)
                    }
                }else {
                    binding?.catalogGrid?.adapter = adapter
                    if( view != null ){
                        binding?.catalogGrid?.emptyView = binding?.emptyView
                    }
                    setEmptyView()
                    if(appDelegate.catalogListState != null) {
                        binding?.catalogGrid?.onRestoreInstanceState(appDelegate.catalogGridState)
                    }
                }

                // Closed only after the swap; the adapter created in this pass now owns the new
                // cursor.
                oldCursor?.close()

                // ACTUALIZO TEXTOS
                binding?.currentFilterName?.text = CatalogController.sharedInstance().filter.path.uppercase()
                setBottomToolbarInfo()

                // Dismissal is queued as its own main-thread task after the texts above are set.
                MainScope().launch {
                    if( showLoadingIcon ){
                        loadingDialog.dismissDialog()
                    }
                }
            }
        }, 500L)
    }

    override fun onItemClickListener(view: View, position: Int) {
        goToProductDetail(position)
    }

    /**
     * Fills the empty view from the filter: the subtitle says why nothing matched and the button
     * offers the wider search that fits.
     */
    internal fun setEmptyView() {
        binding?.emptyImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.empty_list_search
            )
        )
        binding?.emptyTitle?.text = getString(R.string.There_are_no_items)

        var text = String()
        var buttonText = String()
        val searchText = CatalogController.sharedInstance().filter.searchText ?: ""
        // Checks run in order: no search text gives the filter message, then text without brand or
        // category, then text with brand or category and fast filters, and last text with brand or
        // category alone.
        if(searchText.length == 0) {
            text = getString(R.string.There_is_no_items_in_the_selected_filter)
        }else if ((CatalogController.sharedInstance().filter.brand == null) && (CatalogController.sharedInstance().filter.category == null)) {
            text =  getString(R.string.There_are_no_items_matching_your_search_criteria)
        } else if (CatalogController.sharedInstance().filter.isFastFiltersActive()) {
            text = String.format(getString(R.string.No_products_found_in_selected_brand_and_category_and_filter), CatalogController.sharedInstance().filter.searchText ?: "" )
        } else {
            text =  String.format(getString(R.string.No_products_found_in_selected_brand_and_category),  CatalogController.sharedInstance().filter.searchText ?: "" )
        }
        binding?.emptySubtitle?.text = text

        // With a brand or category set, the button widens the search to all products; with only
        // search text it clears the text; otherwise the button is hidden.
        if (CatalogController.sharedInstance().filter.brand != null || CatalogController.sharedInstance().filter.category != null) {
            buttonText = getString(R.string.Apply_search_in_all_products)
        } else if ((CatalogController.sharedInstance().filter.searchText ?: "").count() != 0) {
            buttonText = getString(R.string.Clear_search)
        }

        binding?.emptyButtonTitle?.text = buttonText
        binding?.emptyButtonTitle?.visibility = if (buttonText.count() > 0) View.VISIBLE else View.GONE

        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            // Without brand or category, the search toolbar is collapsed, the text is cleared and
            // the catalog reloads.
            if ((CatalogController.sharedInstance().filter.brand == null) && (CatalogController.sharedInstance().filter.category == null)) {
                requireActivity().let { requireAct ->
                    (requireAct as MainActivity).let { mainAct ->
                        mainAct.binding.appBarMain.toolbar.collapseActionView()
                    }
                }
                CatalogController.sharedInstance().filter.searchText = ""
                loadData()
            }
            else {
                // Fast filters are reset only when they are not active; for example, with fast
                // filters on, restoreFastFilters is false, so only brand and category are dropped
                // and the search text is kept.
                clearSearchClause(restoreFastFilters = ! CatalogController.sharedInstance().filter.isFastFiltersActive())
            }
        }
    }

    /**
     * Resets brand and categories, then sets the search text again from the SearchView, so the
     * same query runs over all products.
     */
    private fun clearSearchClause(restoreFastFilters: Boolean = true) {
        CatalogController.sharedInstance().filter.restoreDefaults(includingBrand = true, includingCategories = true, includingFastFilters = restoreFastFilters)
        CatalogController.sharedInstance().filter.searchText = searchView.query?.toString() ?: ""
        loadData()
    }

    /**
     * Sticky, so a menu choice made while this fragment was stopped is handled on the next
     * register; clearing the flag stops the same sticky event from reloading again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(option: didSelectMenuOption) {
        if(option.shouldReloadCatalog) {
            option.shouldReloadCatalog = false
            loadData()
        }
    }

    /**
     * Opens recent sales for the current order's customer; the price visibility of that screen
     * follows the hide-prices setting, and the flag is cleared so the sticky event fires once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(sales: didSelectRecentSales) {
        if(sales.shouldGoToLastSales) {
            sales.shouldGoToLastSales = false
            CartController.sharedInstance().currentOrderCustomer?.let {
                (activity as MainActivity).replaceFragment(SoldItemsGeneralFrg(account =  it, shouldAllowShowHidePrice = UserSettings.hideRecentSalesPriceFromCatalog(), isShowingPrices =  !UserSettings.hideRecentSalesPriceFromCatalog(), shouldAllowRepeatAsOrderOrQuote = false ), true, animated = false)
            }
        }
    }

    /**
     * Detaches and reattaches the fragment, which rebuilds its whole view.
     */
    @Subscribe
    fun onEvent(event: ShouldReloadViewEvent) {
        if (event.reload) {
            reloadAllFrg()
        }
    }

    /**
     * A null query runs as an empty search, which clears the text filter.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchQuery( if (query?.isNotEmpty() == true) query else "" )
        return false
    }

    /**
     * Typing does not search; only a cleared field reloads right away, and returning false keeps
     * the SearchView's own handling.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText != null && newText.isEmpty()){
            AppDelegate.catalogListState = null
            searchQuery(newText)
        }
        return false
    }

    /**
     * Clears the saved list scroll state so a new search result opens at the top.
     */
    private fun searchQuery(text: String) {
        AppDelegate.catalogListState = null
        CatalogController.sharedInstance().filter.searchText = text
        loadData()
    }

    /**
     * Redraws only a row that is on screen; the child index is the position minus the first
     * visible one, e.g. position 12 with first visible 10 gives child 2, and an off-screen row
     * gives null and is skipped.
     */
    private fun updateItemAtPosition(position: Int) {
        if (catalogViewMode == GridMode.list) {
            val firstPosition = binding?.catalogList?.firstVisiblePosition ?: 0

            val wantedChild: View? = binding?.catalogList?.getChildAt(position - firstPosition)
            if (wantedChild != null) {
                val button = wantedChild.findViewById<TextView>(R.id.add_btt)
                val productName = wantedChild.findViewById<TextView>(R.id.name)

                val cursor = adapter.cursor
                cursor.moveToPosition(position)

                // List rows show "code - name", preferring the translated name over the base name.
                val code = cursor.getString("code")
                val originalName = cursor.getString("nameTranslation") ?: cursor.getString("name")
                productName.text = code?.separateTextBy( originalName, " - " )

                // A non-null result means the product already has a cart line, so the button
                // offers an update in yellow instead of add.
                val totalItemsInCart = CatalogController.sharedInstance().getItemsInCart(cursor.getString("_id") ?: "")
                if (totalItemsInCart != null) {
                    button.text = getString(R.string.Update_abbreviation).uppercase()
                    button.setTextColor(resources.getColor(R.color.dynamicYellow, requireContext().theme))
                } else {
                    button.text = getString(R.string.Add).uppercase()
                    button.setTextColor(resources.getColor(R.color.colorPrimary, requireContext().theme))
                }
            }
        } else {
            val firstPosition = binding?.catalogGrid?.firstVisiblePosition ?: 0
            val wantedChild: View? = binding?.catalogGrid?.getChildAt( position - firstPosition )
            if (wantedChild != null) {
                val badge = wantedChild.findViewById<TextView>(R.id.items_in_cart)
                val btnView = wantedChild.findViewById<TextView>(R.id.product_add_button)
                val productName = wantedChild.findViewById<TextView>(R.id.product_name)

                val cursor = adapter.cursor
                cursor.moveToPosition(position)
                productName.text = cursor.getString("nameTranslation") ?: cursor.getString("name")

                // In the grid the count goes on the badge; INVISIBLE keeps the cell layout stable
                // when the product is not in the cart.
                val totalItemsInCart = CatalogController.sharedInstance().getItemsInCart(cursor.getString("_id") ?: "")
                if (totalItemsInCart != null) {
                    badge.visibility = View.VISIBLE
                    badge.text = totalItemsInCart
                    btnView.text = getString(R.string.Update_cart)
                    btnView.setTextColor(resources.getColor(R.color.dynamicYellow, requireContext().theme))
                } else {
                    badge.visibility = View.INVISIBLE
                    badge.text = ""
                    btnView.text = getString(R.string.Add)
                    btnView.setTextColor(resources.getColor(R.color.colorPrimary, requireContext().theme))
                }
            }
        }
    }

    /**
     * True asks to open the cart-line dialog for the product being shown, prefilled with its first
     * line in the current order; false only refreshes totals and the given row.
     */
    override fun didUpdate(shouldReloadAllView: Boolean, position: Int? ) {
        if(shouldReloadAllView){
            CatalogController.sharedInstance().showingProduct?.let {
                // Products not for sale get a long toast and no dialog.
                if (it.isForSale()) {
                    val frg = CartLineAddOrModFrg(null, this)
                    frg.setUpVC(it, position, CartController.sharedInstance().getOrderLinesForCurrentOrder(it.productGUID).firstOrNull(), false, true, false)
                    frg.show(parentFragmentManager.beginTransaction(), CartLineAddOrModFrg.TAG)
                } else {
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.this_product_is_not_for_sale),
                        Toast.LENGTH_LONG
                    )
                }
            }
        }else{
            refreshScreenValues(position)
        }
    }

    override fun didSelectBrand() {
        // Also posts ReloadCategories so the category list can follow the new brand.
        loadData()
        EventBus.getDefault().post(ReloadCategories( true ))
    }

    override fun isBrandSelected() {
        showFilterFrg(resources.configuration.orientation)
        loadData()
    }

    /**
     * With a current order and a known position, only the totals and that row are redrawn;
     * otherwise the whole catalog reloads, with or without the loading dialog.
     */
    override fun shouldReloadCatalog(position: Int?, shouldShowReloadIcon: Boolean) {
        if (CartController.sharedInstance().existsCurrentOrder()) {
            if(position != null) {
                refreshScreenValues(position)
            }else{
                loadData(showLoadingIcon = shouldShowReloadIcon)
            }
        } else {
            loadData(showLoadingIcon = shouldShowReloadIcon)
        }
    }

    /**
     * Always reloads with the dialog; with a current order the filter pane is rebuilt too.
     */
    override fun shouldReloadCatalog(position: Int?) {
        if (CartController.sharedInstance().existsCurrentOrder()) {
            showFilterFrg(resources.configuration.orientation)
            loadData(showLoadingIcon = true)
        } else {
            loadData(showLoadingIcon = true)
        }
    }

    /**
     * Using two commits makes the detach complete before the attach, so onCreateView and
     * onViewCreated run again and reload the data.
     */
    private fun reloadAllFrg(){
        val fragment = this
        fragment?.let {
            parentFragmentManager.beginTransaction()?.detach(it)?.commit()
            parentFragmentManager.beginTransaction()?.attach(it)?.commit()
        }
    }

    override fun shouldOpenProductDetail(product: Product, position: Int?) {
        goToProductDetail(position!!, product = product)
    }

    /**
     * What happens after a successful scan follows the user setting: product detail, the
     * add-to-cart dialog, or related products; any other value does nothing.
     */
    override fun openProductDetail(product: Product?, barcode: String) {
        if (product != null) {
            when (UserSettings.viewToShowAfterScanner()) {
                BarcodeScannerTargetVC.productDetail -> {
                    val currentCustomer = if(CartController.sharedInstance().existsCurrentOrder()) CartController.sharedInstance().currentOrderCustomer else null
                    // No delegate is passed, so this detail dialog does not call back to reload
                    // the catalog.
                    ProductDetailFrg(position = null, product = product, account = currentCustomer, delegate = null).show(parentFragmentManager, "ProductDetailFrg")
                }
                BarcodeScannerTargetVC.addToCart -> {
                    // The cart-line dialog reads the showing product and price from the
                    // controller, so they are set before it opens.
                    CatalogController.sharedInstance().setShowingProductAndShowingProductPrice(product)
                    val frg = CartLineAddOrModFrg(null, this)
                    frg.setUpVC(product, null, CartController.sharedInstance().getOrderLinesForCurrentOrder(product.productGUID).firstOrNull(), false, true, true)
                    frg.show(parentFragmentManager.beginTransaction(),
                        CartLineAddOrModFrg.TAG
                    )
                }
                BarcodeScannerTargetVC.relatedProducts -> {
                    ProductRelatedFrg(product = product, account = CartController.sharedInstance().currentOrderCustomer, type = ProductRelatedType.related, delegate = null).show(parentFragmentManager.beginTransaction(), ProductRelatedFrg.TAG)
                }
                else -> {}
            }
        }else{
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.Product_not_found))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cursor is closed with the view; the cleared binding makes any pending delayed load
        // return early.
        if (::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }

    companion object {
        /**
         * Points at the AppDelegate companion, where scroll states are kept so they outlive this
         * fragment's view.
         */
        var appDelegate: AppDelegate.Companion = AppDelegate
    }
}
