/*
 * Builds the catalog filter screen, shown either as a full-screen dialog or embedded with its
 * toolbar hidden, where the user picks categories, a quick filter, a brand and whether to show
 * only products sold to the current order's customer. Every choice is written into the shared
 * CatalogController filter and announced through sticky EventBus events, so other screens react
 * without a direct reference. Categories are browsed by stacking CatalogFilterCategoriesList child
 * fragments on a back stack. onViewCreated sets up the toolbar, sizing, customer switch and
 * category stack, then loadData fills the quick filters and brand picker after a short delay.
 * EventBus registration lasts from onStart to onStop, and the quick-filter list's scroll state is
 * kept on AppDelegate between instances.
 */
package net.alvedor.repcamp.ui.catalog.filters

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.databinding.CatalogFilterFragmentBinding
import net.alvedor.repcamp.db.repositories.CartProductSearchClause
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.catalog.filters.brand.CatalogBrandFrg
import net.alvedor.repcamp.ui.catalog.filters.category.CatalogFilterCategoriesList
import net.alvedor.repcamp.ui.catalog.filters.category.adapter.CatalogQuickFiltersAdapter
import net.alvedor.repcamp.ui.catalog.list.ReloadCategories
import net.alvedor.repcamp.ui.catalog.list.SaveCatalogFilterState
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException
import java.net.MalformedURLException

/**
 * listener is told when a brand is chosen; isDialog selects full-screen dialog behaviour, while
 * false hides the toolbar and skips the window and status bar changes.
 */
class CatalogFilterFrg(private val
                       listener : OnSelectBrand?=null,
                       private val isDialog : Boolean=false
) : DialogFragment(), CatalogBrandFrg.OnSelectBrand, CatalogFilterCategoriesList.CategoryClicked {
    companion object {
        /**
         * Tag under which this fragment can be shown or found in a fragment manager.
         */
        val TAG = "CatalogFilterFrg"
        /**
         * The quick-filter expansion flag and the list scroll state live on this shared
         * AppDelegate, so they outlive one fragment instance.
         */
        var appDelegate = AppDelegate
    }
    /**
     * Null before onCreateView and after onDestroyView; every access goes through the nullable
     * getter, so delayed or event-driven code quietly does nothing once the view is gone.
     */
    private var _binding: CatalogFilterFragmentBinding? = null

    /**
     * Assigned only inside loadData's delayed block.
     */
    lateinit var quickFiltersAdapter: CatalogQuickFiltersAdapter
    /**
     * Indexed by the clicked row position in the quick-filter list, so it must hold the same list
     * the adapter shows; loadData replaces both together.
     */
    var quickFiltersCategories = arrayListOf<Category>()

    val binding: CatalogFilterFragmentBinding? get() = _binding

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the onEvent handlers only receive events while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style has to be set before the dialog is created, which happens after
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = CatalogFilterFragmentBinding.inflate(inflater, container, false)
        return binding?.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizing runs right after the toolbar and may dismiss the dialog at once in landscape;
        // loadData runs last because its work is deferred.
        setToolbar()
        resizeView(resources.configuration)
        changeStatusBarColor()
        showHideShowOnlyCustomer()
        setCategoriesTree()
        loadData()
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor,requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        binding?.toolbar?.title = getString(R.string.Categories)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))

        binding?.toolbar?.inflateMenu(R.menu.catalog_categories_menu)
        binding?.toolbar?.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                // Re-running the customer check before closing clears the customer filter if the
                // current order no longer has a customer.
                R.id.done_btt->{
                    showHideShowOnlyCustomer()
                    dialog?.dismiss()
                }
            }
            true
        }
    }

    /**
     * The switch appears only when a current order exists with a non-empty customer GUID;
     * otherwise the customer restriction is wiped from the shared filter so it can't linger.
     * isChecked is set before the new listener is attached, so restoring the state does not start
     * a sync, and each call replaces the previous listener.
     */
    private fun showHideShowOnlyCustomer() {
        if (CartController.sharedInstance().existsCurrentOrder() && CartController.sharedInstance().currentOrderCustomerGUID.isNotEmpty()) {
            binding?.onlySoldToClient?.visibility = View.VISIBLE
            binding?.onlySoldToClient?.isChecked = CatalogController.sharedInstance().filter.isCustomerFilter
        } else {
            binding?.onlySoldToClient?.visibility = View.GONE
            CatalogController.sharedInstance().filter.isCustomerFilter = false
            CatalogController.sharedInstance().filter.customer = null
        }
        binding?.onlySoldToClient?.setOnCheckedChangeListener { buttonView, isChecked ->
            CatalogController.sharedInstance().filter.isCustomerFilter = isChecked
            CatalogController.sharedInstance().filter.customer = if (isChecked) CartController.sharedInstance().currentOrderCustomer!! else null
            val currentOrder = CartController.sharedInstance().getCurrentOrder()

            // With an open order, the customer's delivery-note lines are fetched on demand behind
            // a loading dialog, and the event is posted only in that callback so listeners see the
            // fetched data; without an order the event is posted at once with false.
            if (currentOrder != null) {
                val dialog = LoadingDialog(requireContext())
                dialog.startLoadingDialog(true)
                net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocumentLines.get(currentOrder.customerGUID, null, net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType.deliveryNote, null) {
                    dialog.dismissDialog()

                    EventBus.getDefault().postSticky(didSelectMenuOption(true))
                }
            }
            else
                EventBus.getDefault().postSticky(didSelectMenuOption(false))


        }
    }

    /**
     * Rebuilds the category stack to match the saved selection: the root list first, then one list
     * per selected category that has children. For example, a selection A, B (both with children),
     * C (a leaf) stacks root, A and B, and C is then selected again as the leaf. The filter call
     * makes a copy, so the loop does not iterate the live list.
     */
    private fun setCategoriesTree() {
        replaceFragment(null){
            CatalogController.sharedInstance().filter.categories.filter { it.hasChilds }.forEach { category ->
                CatalogController.sharedInstance().filter.selectedCategory(category, false)

                replaceFragment(category.categoryGUID){
                }
            }
            if (CatalogController.sharedInstance().filter.categories.isNotEmpty()) {
                val hasChilds = CatalogController.sharedInstance().filter.categories.last().hasChilds
                if (!hasChilds)
                    CatalogController.sharedInstance().filter.selectedCategory(CatalogController.sharedInstance().filter.categories.last(), false)
            }
        }


    }

    /**
     * Each call pushes a new list for categoryGUID (null means the root) onto the child back stack
     * under the fragment's class name. commit() only schedules the transaction, so completion runs
     * before the new fragment is attached.
     */
    private fun replaceFragment(categoryGUID: String?, completion : ()->Unit) {
        val transaction = childFragmentManager.beginTransaction()

        // The four animations are enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.slide_in_left_frg, R.anim.slide_out_right_frg, R.anim.slide_in_right_frg, R.anim.slide_out_left_frg )

        val frg = CatalogFilterCategoriesList(categoryGUID, this)
        transaction.replace(R.id.categories_list_container, frg)
        transaction.addToBackStack(frg.javaClass.name)
        transaction.commit()
        completion()
    }


    /**
     * Applies the stored expansion flag to the list visibility and the arrow icon; the assignments
     * in both branches keep the flag's current value. The brands section is shown only when brands
     * exist.
     */
    internal fun initObjects() {
        binding?.quickFiltersTitle?.setText(getString(R.string.Quick_filters).uppercase())

        //init quick filters
        val icon = if (appDelegate.isCatalogQuickFilterExpanded) {
            appDelegate.isCatalogQuickFilterExpanded = true
            binding?.quickFiltersList?.visibility = View.VISIBLE
            R.drawable.collapse_arrow_vector_icon
        } else {
            appDelegate.isCatalogQuickFilterExpanded = false
            binding?.quickFiltersList?.visibility = View.GONE
            R.drawable.expand_arrow_vector_icon

        }
        binding?.quickFiltersTitle?.setCompoundDrawablesWithIntrinsicBounds(0,0, icon,0)

        if (CatalogController.sharedInstance().checkIfExistsBrands()) {
            binding?.brandsSection?.visibility = View.VISIBLE
        } else {
            binding?.brandsSection?.visibility = View.GONE
        }
    }

    internal fun initListeners() {
        // The brand picker is shown through the parent's fragment manager with this fragment as
        // listener, so the result comes back through didSelectBrand.
        binding?.chooseBrandBtt?.setOnClickListener {
            val frg = CatalogBrandFrg()
            frg.listener = this
            frg.show(parentFragmentManager.beginTransaction(), CatalogBrandFrg.TAG)
        }

        // Toggles the shared expansion flag, so initObjects restores the same state the next time
        // the screen is built.
        binding?.quickFiltersTitle?.setOnClickListener {
            val icon = if (appDelegate.isCatalogQuickFilterExpanded) {
                appDelegate.isCatalogQuickFilterExpanded = false
                binding?.quickFiltersList?.visibility = View.GONE
                R.drawable.expand_arrow_vector_icon
            } else {
                appDelegate.isCatalogQuickFilterExpanded = true
                binding?.quickFiltersList?.visibility = View.VISIBLE
                R.drawable.collapse_arrow_vector_icon

            }
            binding?.quickFiltersTitle?.setCompoundDrawablesWithIntrinsicBounds(0,0, icon,0)
        }

        // A quick-filter tap resets the shared filter through restoreDefaults with only the sixth
        // flag set and returns the category stack to the root. It then sets one filter flag chosen
        // by the category code and posts an event. Codes whose precondition fails (no current
        // order or no customer), and codes not listed, post nothing even though the filter was
        // already reset.
        binding?.quickFiltersList?.setOnItemClickListener { parent, view, position, id ->
            val category = quickFiltersCategories[position]
            CatalogController.sharedInstance().filter.restoreDefaults(false, false, false, false, false, true, false)
            replaceFragment(null){

                    when(category.code){
                        "currently_in_cart" ->{
                            if (CartController.sharedInstance().existsCurrentOrder()) {
                                CatalogController.sharedInstance().filter.isInCart = CartProductSearchClause(currentOrderId = CartController.sharedInstance().currentOrderID)
                                EventBus.getDefault().postSticky(didSelectMenuOption(true))
                            }
                        }
                        "featured" ->{
                            CatalogController.sharedInstance().filter.isFeatured = true
                            EventBus.getDefault().postSticky(didSelectMenuOption(true))
                        }
                        "new_items" ->{
                            CatalogController.sharedInstance().filter.isNew = true
                            EventBus.getDefault().postSticky(didSelectMenuOption(true))
                        }
                        "favs" ->{
                            CatalogController.sharedInstance().filter.isFavourites = true
                            EventBus.getDefault().postSticky(didSelectMenuOption(true))
                        }
                        "recent_sales" ->{
                            if (CartController.sharedInstance().currentOrderCustomer != null) {
                                // Recent sales posts its own event type and sets no filter flag
                                // here.
                                EventBus.getDefault().postSticky(didSelectRecentSales(true))
                            }
                        }
                        "all_artiles" ->{
                            EventBus.getDefault().postSticky(didSelectMenuOption(true))
                        }
                        "items_due_for_delivery" ->{
                            val currentOrderCustomer = CartController.sharedInstance().currentOrderCustomer
                            if (currentOrderCustomer != null) {
                                CatalogController.sharedInstance().filter.setIsDueForDelivery(currentOrderCustomer)
                                EventBus.getDefault().postSticky(didSelectMenuOption(true))
                            }
                        }

                    }

            }

            // In portrait the dialog closes so the filtered catalog becomes visible; in landscape
            // it stays open.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                dialog?.dismiss()
        }
    }

    /**
     * With show true, the selected brand appears as an image when its first media item yields a
     * URL, otherwise as two-letter initials; with no brand the labels read all brands. With show
     * false, the pick button turns INVISIBLE, keeping its space, while the containers are GONE.
     */
    internal fun showHideBrandPicker(show : Boolean) {
        if (show) {
            binding?.brandInitialsContainer?.visibility = View.VISIBLE
            binding?.chooseBrandBtt?.visibility = View.VISIBLE
            val selectedBrand = CatalogController.sharedInstance().filter.brand
            if (selectedBrand != null) {
                binding?.brandName?.setText(selectedBrand.name.capitalized())

                binding?.brandImageContainer?.visibility = View.GONE
                binding?.brandInitialsContainer?.visibility = View.VISIBLE
                // Initials default to the first two letters, for example "acme" gives "AC". A
                // multi-word name uses the first letter of each of its first two words, so "blue
                // river co" gives "BR".
                var aps_Initials = selectedBrand.name.take(2).uppercase()
                val aps_InitialsFromWords = selectedBrand.name.split(" ")
                if (aps_InitialsFromWords.count() > 1)
                    aps_Initials = aps_InitialsFromWords[0].take(1).uppercase() + aps_InitialsFromWords[1].take(1).uppercase()
                binding?.brandInitials?.setText(aps_Initials)

                val mediaItems = MediaController.sharedInstance().getMediaItems("", Entity.manufacturer, selectedBrand.manufacturerGUID, 0)
                if (mediaItems.size > 0) {
                    if (MediaController.sharedInstance().getBrandImageURL(mediaItems[0]) != null) {
                        binding?.brandImageContainer?.visibility = View.VISIBLE
                        binding?.brandInitialsContainer?.visibility = View.GONE
                        if (binding?.brandImage != null) {
                            try {
                                // URL and IO failures while loading are only printed, which leaves
                                // the placeholder image in place.
                                ImageUtils.loadImage(
                                    requireContext(), "${MediaController.sharedInstance().getBrandImageURL(mediaItems[0])}", R.drawable.noimage, binding?.brandImage!!, false, true, null
                                )
                            } catch (e: MalformedURLException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    } else {
                        binding?.brandImageContainer?.visibility = View.GONE
                        binding?.brandInitialsContainer?.visibility = View.VISIBLE
                        var aps_Initials = selectedBrand.name.take(2).uppercase()
                        val aps_InitialsFromWords = selectedBrand.name.split(" ")
                        if (aps_InitialsFromWords.count() > 1)
                            aps_Initials = aps_InitialsFromWords[0].take(1).uppercase() + aps_InitialsFromWords[1].take(1).uppercase()
                        binding?.brandInitials?.setText(aps_Initials)
                    }

                }

                // The name ends up in uppercase, replacing the capitalized text set above.
                binding?.brandName?.setText(selectedBrand.name.uppercase())
                binding?.chooseBrandBtt?.text = getString(R.string.Change_brand).uppercase()
            } else {
                binding?.brandName?.setText(getString(R.string.All_brands).uppercase())
                binding?.chooseBrandBtt?.text = getString(R.string.Select_brand).uppercase()
                binding?.brandInitialsContainer?.visibility = View.GONE
                binding?.brandImageContainer?.visibility = View.GONE
            }
        } else {
            binding?.brandInitialsContainer?.visibility = View.GONE
            binding?.brandImageContainer?.visibility = View.GONE
            binding?.chooseBrandBtt?.visibility = View.INVISIBLE
        }
    }



    /**
     * Shows a loading dialog, then after 500 ms builds the quick-filter adapter, brand picker,
     * expansion state and listeners on the main thread. The isAdded check covers the fragment
     * being detached during the delay, and still closes the loading dialog. Called from
     * onViewCreated, on ReloadCategories and after a brand is chosen in dialog mode, so listeners
     * are reattached on every run.
     */
    fun loadData() {

        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        Handler(Looper.getMainLooper()).postDelayed({
            MainScope().launch {
                if (!isAdded) {
                    dialog.dismissDialog()
                    return@launch
                }

                quickFiltersCategories = arrayListOf()
                quickFiltersCategories = CatalogController.sharedInstance().getQuickFilters()

                quickFiltersAdapter = CatalogQuickFiltersAdapter(requireContext(), quickFiltersCategories)
                binding?.quickFiltersList?.adapter = quickFiltersAdapter

                showHideBrandPicker(CatalogController.sharedInstance().checkIfExistsBrands())

                if (appDelegate.catalogFilterQuickFilterListState != null)
                    // Scroll state is restored only after the adapter is set, because the list
                    // needs its items to apply the saved position.
                    binding?.quickFiltersList?.onRestoreInstanceState(appDelegate.catalogFilterQuickFilterListState!!)

                initObjects()
                initListeners()
                MainScope().launch {
                    dialog.dismissDialog()
                }
            }
        }, 500)

    }

    /**
     * In dialog mode the window fills the screen and a landscape orientation closes it; embedded
     * use only hides the toolbar.
     */
    private fun resizeView(configuration: Configuration) {
        if (isDialog) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialog?.dismiss()
            }
        } else {
            binding?.toolbar?.visibility = View.GONE
        }
    }

    private fun changeStatusBarColor() {
        if (isDialog) {
            dialog?.window?.apply {
                // This flag is required for the window to draw the status bar colour set on the
                // next line.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = resources.getColor(R.color.backgroundColor, requireContext().theme)
            }
        }
    }

    /**
     * Re-applies sizing on rotation, so turning to landscape closes the dialog.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resizeView(newConfig)
    }

    /**
     * Pushes the children of the clicked category onto the stack, so back navigation returns to
     * the parent list.
     */
    override fun categoryClicked(categoryGUID: String) {
        replaceFragment(categoryGUID){

        }
    }

    /**
     * Lets the child category list close this dialog.
     */
    override fun dismissDialog() {
        dialog?.dismiss()
    }

    @Subscribe
    fun onEvent(event: SaveCatalogFilterState) {
        if (event.restore)
            appDelegate.catalogFilterQuickFilterListState = binding?.quickFiltersList?.onSaveInstanceState()
    }

    @Subscribe
    fun onEvent(event: ReloadCategories) {
        // Rebuilds the quick filters and brand picker only when the event asks for it.
        if (event.shouldReloadCategories) {
            loadData()
        }
    }

    /**
     * The host listener is always told. Only in dialog mode is the content reloaded and the
     * category stack reset to the root to show the new brand.
     */
    override fun didSelectBrand() {
        this.listener?.isBrandSelected()
        if (isDialog) {

            loadData()
            replaceFragment(null){}
        }
    }

    override fun onStop() {
        super.onStop()
        // The scroll state is saved before unregistering so the next instance can restore it in
        // loadData.
        appDelegate.catalogFilterQuickFilterListState = binding?.quickFiltersList?.onSaveInstanceState()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view is not retained; later access yields null.
        _binding = null
    }

    /**
     * Callback the host implements to learn that a brand was selected.
     */
    interface OnSelectBrand {
        fun isBrandSelected()
    }
}
