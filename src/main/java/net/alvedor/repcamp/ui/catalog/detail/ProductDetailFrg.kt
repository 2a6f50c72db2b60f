/*
 * Shows one catalog product in a dialog, with its image, an info list from
 * CatalogController.getProductInfo, a toolbar menu and an add-to-cart button that follows the
 * current order's state. onViewCreated sizes the window, sets the slide animations and status bar
 * color, then builds the toolbar, wires the views and calls loadData, which sets price and data
 * and then refreshes the in-cart state. Child dialogs and screens report back through the
 * implemented listener interfaces. Those callbacks forward a reload to delegate, rebuild the
 * toolbar without inflating it again, and call loadData again. product can be replaced by a
 * related-product pick or a cart reload, so the toolbar, views and data are rebuilt from it
 * afterwards.
 */
package net.alvedor.repcamp.ui.catalog.detail

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuCompat
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.databinding.ProductDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.DeliveryNoteFilteredObject
import net.alvedor.repcamp.db.repositories.SoldItemsGroupBy
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.ShowStockMethod
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.accounts.quickActions.ShouldReloadCart
import net.alvedor.repcamp.ui.accounts.soldItems.SoldItemsFilteredFrg
import net.alvedor.repcamp.ui.cart.comments.CartCommentsFrg
import net.alvedor.repcamp.ui.cart.modifyPriceList.CartLinePriceListFrg
import net.alvedor.repcamp.ui.cart.pager.CartFrg
import net.alvedor.repcamp.ui.catalog.controllers.CartLineAddOrModFrg
import net.alvedor.repcamp.ui.catalog.detail.adapter.ProductDetailAdapter
import net.alvedor.repcamp.ui.catalog.discounts.ProductVolumeDiscFrg
import net.alvedor.repcamp.ui.catalog.imageSlider.ImageSliderFrg
import net.alvedor.repcamp.ui.catalog.related.ProductRelatedFrg
import net.alvedor.repcamp.ui.catalog.related.ProductRelatedType
import net.alvedor.repcamp.ui.catalog.share.CatalogShareProductForm
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.generic.fullDesc.FullDescriptionFrg
import net.alvedor.repcamp.ui.media.MediaFrg
import net.alvedor.repcamp.ui.notes.list.NotesFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTint
import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.net.MalformedURLException
import kotlin.math.roundToInt

/**
 * position is only passed on, to the calculator dialog and to delegate, so the caller can refresh
 * that catalog row. The should* flags decide which buttons and menu items appear and whether
 * adding to the cart closes the dialog. transition picks the slide direction in onViewCreated.
 */
class ProductDetailFrg(
    var position: Int?,
    var product: Product,
    var account: Account? = null,
    var shouldAllowAddToCart: Boolean = true,
    var shouldShowInnerNavIcons: Boolean = false,
    var shouldDismissIfItemAddedToCart: Boolean = false,
    var shouldShowCartRelativeButtons: Boolean = true,
    var shouldOpenAsFullScreen: Boolean = true,
    val delegate: ReloadCatalog? = null,
    private val transition: FormDialogTransition = FormDialogTransition.fromBottom
) : DialogFragment(), ProductDetailAdapter.MainCellListeners, CartLineAddOrModFrg.ReloadCatalog, ShouldReloadCart, NotesFrg.NotesInterface, CartCommentsFrg.ShouldReload, ProductRelatedFrg.ProductRelatedDelegate {
    /**
     * Set in onCreateView and cleared in onDestroyView. binding returns it as nullable, so every
     * view access is safe-called and becomes a no-op once the view is gone.
     */
    private var _binding: ProductDetailFragmentBinding? = null
    private val binding get() = _binding

    private var adapter: ProductDetailAdapter? = null

    /**
     * True when the current order already holds this product. loadData and setAddToCartButton set
     * it, and the button label and color follow it.
     */
    var isItAllreadyInCart = false
    /**
     * Assigned only inside loadData. volumesButtonClicked reads it, so the volume discount dialog
     * shows the price computed there.
     */
    private lateinit var price: Price

    /**
     * Rows produced by getProductInfo and handed to the adapter. The list's item click indexes
     * into this same list, so it must stay the list the adapter was built with.
     */
    private var data = ArrayList<ProductCellObject>()

    private var shouldReloadView = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because the dialog window is built from it later in the
        // lifecycle.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ProductDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Full screen fills the window. Otherwise the dialog gets rounded corners and a size that
        // depends on screen size and orientation (see resizeView).
        if (shouldOpenAsFullScreen) {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)

            val configuration = resources.configuration

            resizeView(configuration)
        }

        // The slide-in style is active while the window first appears. Once it is shown, the
        // posted call switches the window to the matching slide-out style, so dismissal moves
        // toward the same edge. Any other transition value leaves the window animations unchanged.
        if (transition == FormDialogTransition.fromBottom) {
            dialog?.window?.setWindowAnimations(R.style.SlideFromBottomAnimation)

            dialog?.setOnShowListener {
                Handler(Looper.getMainLooper()).post {
                    dialog?.window?.setWindowAnimations(R.style.SlideToBottomAnimation)
                }
            }
        } else if (transition == FormDialogTransition.fromLeft) {
            dialog?.window?.setWindowAnimations(R.style.SlideFromLeftAnimation)

            dialog?.setOnShowListener {
                Handler(Looper.getMainLooper()).post {
                    dialog?.window?.setWindowAnimations(R.style.SlideToLeftAnimation)
                }
            }
        }

        // Order matters: setViews and loadData fill views that exist only after onCreateView, and
        // loadData reads the list view to attach the adapter.
        changeStatusBarColor()

        setToolbar()

        setViews()

        loadData()
    }

    private fun setViews() {
        // The button appears only if the caller allows it, the product is for sale, and the user
        // may create either an order or a quote.
        binding?.addToCart?.visibility =
            if (shouldAllowAddToCart && product.isForSale() && (LoginController.sharedInstance()
                    .hasPermissions(Permission.order_Create) || LoginController.sharedInstance()
                    .hasPermissions(Permission.quote_Create))
            ) View.VISIBLE else View.GONE

        retrieveImage(binding?.productImageFullScreen)

        // With an open order the calculator opens directly. Without one the user first picks order
        // or quote, and possibly an account, through createOrderQuote.
        binding?.addToCart?.setOnClickListenerWithDebounce {

            if (CartController.sharedInstance().existsCurrentOrder()) {
                openCalculator()
            } else {

                createOrderQuote()
            }
        }

        // A product with no media ignores the tap, because the slider has nothing to show.
        binding?.productImageFullScreen?.setOnClickListenerWithDebounce {
            if (product.media.isNotEmpty()) {
                ImageSliderFrg(product.code, product.media).show(
                    parentFragmentManager.beginTransaction(),
                    "ImageSliderFrg"
                )
            }
        }

        // The multiple-images badge appears only with two or more media items. One image is
        // already shown in the header.
        binding?.multipleImagesView?.visibility =
            if (product.media.size > 1) View.VISIBLE else View.GONE

        binding?.multipleImagesView?.setOnClickListenerWithDebounce {
            if (product.media.isNotEmpty()) {
                ImageSliderFrg(product.code, product.media).show(
                    parentFragmentManager.beginTransaction(),
                    "ImageSliderFrg"
                )
            }
        }

        // Only the description row reacts to a tap. It opens the full text and prefers the
        // translated description when one exists.
        binding?.list?.setOnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
            when (data[position].tag) {
                ProductDetailTag.description -> {
                    FullDescriptionFrg(
                        getString(R.string.Description),
                        product.descriptionTranslation ?: product.description
                    ).show(
                        parentFragmentManager.beginTransaction(),
                        FullDescriptionFrg.TAG
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Callbacks pass inflateMenu = false because the menu is already inflated. Toolbar.inflateMenu
     * adds items to the existing menu, so calling it again would duplicate every entry. Visibility
     * and titles are still recomputed on each call.
     */
    private fun setToolbar(inflateMenu: Boolean = true) {
        val toolbar = binding?.toolbar

        // The full action menu appears only in full-screen mode without inner navigation icons.
        // Every other case gets a back arrow, the product code as title and an empty menu.
        if (shouldOpenAsFullScreen && !shouldShowInnerNavIcons) {

            toolbar?.setNavigationIcon(R.drawable.left_icon)
            toolbar?.navigationIcon?.setTint(
                resources.getColor(
                    R.color.fontColor,
                    requireContext().theme
                )
            )

            toolbar?.setNavigationOnClickListener {
                dialog?.dismiss()
            }

            toolbar?.title = product.code

            toolbar?.setTitleTextColor(requireContext().getColor(R.color.fontColor))

            if (inflateMenu) {
                toolbar?.inflateMenu(R.menu.product_detail_menu)
            }

            // The overflow icon is tinted with the font color so it matches the tinted navigation
            // icon and title.
            toolbar?.overflowIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                requireContext().getColor(R.color.fontColor), BlendModeCompat.SRC_ATOP)

            toolbar?.menu?.let {
                MenuCompat.setGroupDividerEnabled(it, true)

                // Makes the menu show the icons of its items
                try {
                    // The method is looked up by name on the menu's runtime class. If that class
                    // lacks it, the exception is only printed and the menu still works, just
                    // without icons.
                    val method: Method = it.javaClass.getDeclaredMethod(
                        "setOptionalIconsVisible", java.lang.Boolean.TYPE
                    )
                    method.isAccessible = true
                    method.invoke(it, true)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The cart shortcut appears only when an order is open. Its action view is a custom
            // FrameLayout, so the click listener is set on that view rather than through the menu
            // item click handler.
            val itemCart = toolbar?.menu?.findItem(R.id.cart_btt)
            itemCart?.isVisible =
                shouldShowCartRelativeButtons && CartController.sharedInstance().existsCurrentOrder()
            val redCircle = itemCart?.actionView as? FrameLayout
            redCircle?.setOnClickListener {
                dialog?.dismiss()
                (activity as MainActivity).replaceFragment(
                    CartFrg(), true, null, true
                )
            }

            val view = redCircle?.findViewById<View>(R.id.icon_items_in_cart) as? FrameLayout
            val num_items_in_cart = redCircle?.findViewById<View>(R.id.num_items_in_cart) as? TextView
            val icon = redCircle?.findViewById<View>(R.id.icon) as? ImageView
            icon?.setTint(R.color.fontColor)
            // The badge over the cart icon shows the order's badge text only when the current
            // order has items. Otherwise the whole badge frame is hidden.
            if (CartController.sharedInstance().currentOrderItems.hasValues()) {
                view?.visibility = View.VISIBLE
                num_items_in_cart?.text =
                    CartController.sharedInstance().currentOrderItemForCartBadge
            } else {
                view?.visibility = View.GONE
            }

            val menu = toolbar?.menu
            // The stock entry appears only when stock display is enabled and the setting leaves it
            // to the user to ask for it.
            menu?.findItem(R.id.show_stock_btt)?.isVisible =
                (UserSettings.shouldShowStock() && UserSettings.productStockLocation() == ShowStockMethod.onUsersChoice)

            // The second argument tells the count whether this product is its own group head, that
            // is, whether its code equals its groupingCode. The menu entry appears when either the
            // grouped count or the related count is above zero.
            val hasGroupedProducts = CatalogController.sharedInstance()
                .countGroupedProducts(product.groupingCode, product.code == product.groupingCode) > 0
            val hasRelatedProducts = CatalogController.sharedInstance()
                .countRelatedProducts(product.productGUID) > 0

            val canDisplay = hasGroupedProducts || hasRelatedProducts

            menu?.findItem(R.id.grouped_related_btt)?.isVisible = canDisplay

            // Presentations exist only for the alvedor integration type and only when at least one
            // presentation product matches this code.
            menu?.findItem(R.id.presentations_btt)?.isVisible =
                UserSettings.integrationType() == IntegrationType.alvedor && CatalogController.sharedInstance()
                    .countPresentationProducts(product.code) > 0

            // Recent sales need an open order, the sales statistics permission, and either no
            // account passed in or an account matching the current order's customer. This keeps
            // the history tied to the customer being billed.
            menu?.findItem(R.id.recent_sales_btt)?.isVisible =
                shouldShowCartRelativeButtons && CartController.sharedInstance()
                    .existsCurrentOrder() && LoginController.sharedInstance()
                    .hasPermissions(Permission.customer_Statistics_Sale_View) && (account == null || CartController.sharedInstance().currentOrderCustomerGUID == account?.GUID)

            // The first current-order line for this product decides the comment entry. Without a
            // line the entry is hidden. With a line, its title says edit or add depending on
            // whether a related comment already exists.
            val relatedOrderLine: OrderLine? =
                CartController.sharedInstance().getOrderLinesForCurrentOrder(product.productGUID).firstOrNull()
            val relatedComment = relatedOrderLine?.let {
                CartController.sharedInstance().findRelatedComment(it.id)
            }
            menu?.findItem(R.id.comment_btt)?.let {
                it.isVisible = shouldShowCartRelativeButtons && relatedOrderLine != null
                it.title = if (relatedComment != null) {
                    getString(R.string.Edit_related_comment)
                } else {
                    getString(R.string.Add_related_comment)
                }
            }

            menu?.findItem(R.id.notes_btt)?.isVisible =
                shouldShowCartRelativeButtons && LoginController.sharedInstance()
                    .hasPermissions(Permission.product_Note_View)

            menu?.findItem(R.id.media_btt)?.isVisible =
                LoginController.sharedInstance().hasPermissions(Permission.product_Media_View)

            menu?.findItem(R.id.share_btt)?.isVisible = true

            toolbar?.setOnMenuItemClickListener { menuItem ->
                when (menuItem?.itemId) {
                    R.id.show_stock_btt -> {
                        // The quantity and unit follow the product's work unit: the stock figures
                        // for stock, the billing figures otherwise. A product that is not
                        // multi-unit gets an empty unit string.
                        val quantity = if (product.workUnit == ProductWorkUnit.stock)
                            product.productStock.quantityStock else product.productStock.quantityBilling

                        val unit =
                            if (product.isMultiunit()) (if (product.workUnit == ProductWorkUnit.stock) product.unitStock else product.unitBilling) else ""

                        GeneralUtils.showAlertDialog(
                            requireContext(),
                            getString(R.string.Stock),
                            quantity.toString().separateTextBy(unit, "")
                        )
                    }

                    // The related type is used even when only grouped products exist. delegate =
                    // this makes a pick come back through didSelectProduct, which swaps the shown
                    // product in place.
                    R.id.grouped_related_btt -> {
                        ProductRelatedFrg(
                            product, account, ProductRelatedType.related, delegate = this
                        ).show(
                            parentFragmentManager.beginTransaction(), ProductRelatedFrg.TAG
                        )
                    }

                    R.id.presentations_btt -> {
                        ProductRelatedFrg(
                            product, account, ProductRelatedType.presentation, delegate = this
                        ).show(
                            parentFragmentManager.beginTransaction(), ProductRelatedFrg.TAG
                        )
                    }

                    // this.account is replaced by the current order's customer before the screen
                    // opens, so the account!! below always holds a value. hidePrice and reorder
                    // come from the same setting and are always opposite.
                    R.id.recent_sales_btt -> {
                        CartController.sharedInstance().currentOrderCustomer?.let {
                            this.account = it

                            val filteredObject = DeliveryNoteFilteredObject()
                            filteredObject.column1 = product.code
                            filteredObject.column2 = product.nameTranslation ?: product.name

                            dialog?.dismiss()

                            val hidePrice = UserSettings.hideRecentSalesPriceFromCatalog()
                            val reorder = !UserSettings.hideRecentSalesPriceFromCatalog()

                            (activity as MainActivity).replaceFragment(
                                SoldItemsFilteredFrg(
                                    account!!, filteredObject, SoldItemsGroupBy.product, false, hidePrice, reorder, false
                                ), true, null, false, false
                            )
                        }
                    }

                    // The order line is looked up again at click time instead of reusing the one
                    // found when the menu was built, so edits to the cart since then are
                    // respected.
                    R.id.comment_btt -> {
                        CartController.sharedInstance().getOrderLinesForCurrentOrder(product.productGUID).firstOrNull()?.let {
                            val relatedComment2 = CartController.sharedInstance().findRelatedComment(it.id)

                            CartCommentsFrg(relatedComment2, it, "", this).show(
                                parentFragmentManager.beginTransaction(), CartCommentsFrg.TAG
                            )
                        }
                    }

                    // The dialog closes before the notes screen replaces the main content.
                    // delegate = this lets the notes screen call shouldReloadDetail.
                    R.id.notes_btt -> {
                        dialog?.dismiss()

                        (activity as MainActivity).replaceFragment(
                            NotesFrg(
                                Entity.product,
                                NoteRelatedEntity.product,
                                product.productGUID,
                                product.nameTranslation ?: product.name,
                                delegate = this
                            ),
                            true,
                            null,
                            false,
                            false
                        )
                    }

                    R.id.media_btt -> {
                        dialog?.dismiss()

                        (activity as MainActivity).replaceFragment(
                            MediaFrg(Entity.product, product.productGUID, account = account), true, null, false, false
                        )
                    }

                    R.id.share_btt -> {
                        val shareProductForm = CatalogShareProductForm(arrayListOf(product))
                        shareProductForm.show(
                            parentFragmentManager.beginTransaction(), CatalogShareProductForm.TAG
                        )
                    }
                }
                // Returning true marks every menu click as handled, including ids not listed
                // above.
                true
            }
        } else {

            // In this reduced toolbar, back, title and title color match the full branch, but the
            // empty menu leaves no actions.
            toolbar?.setNavigationIcon(R.drawable.left_icon)
            toolbar?.navigationIcon?.setTint(
                resources.getColor(
                    R.color.fontColor,
                    requireContext().theme
                )
            )
            toolbar?.setNavigationOnClickListener {
                dialog?.dismiss()
            }

            toolbar?.title = product.code

            toolbar?.setTitleTextColor(requireContext().getColor(R.color.fontColor))

            toolbar?.inflateMenu(R.menu.empty_toolbar)
        }
    }

    /**
     * The button has three states: not for sale (red), already in the current order ("Update
     * cart", yellow), and addable ("Add to cart", primary color).
     */
    private fun setAddToCartButton() {
        if (product.isForSale()) {

            isItAllreadyInCart =
                CartController.sharedInstance().howManyItemsInCurrentOrder(product)!!
                    .hasValues()

            if (isItAllreadyInCart) {

                binding?.addToCart?.text = getString(R.string.Update_cart)
                binding?.addToCart?.setBackgroundColor(requireContext().getColor(R.color.dynamicYellow))

            } else {

                binding?.addToCart?.text = getString(R.string.Add_to_cart)
                binding?.addToCart?.setBackgroundColor(requireContext().getColor(R.color.colorPrimary))
            }
        } else {

            binding?.addToCart?.text = getString(R.string.Not_for_sale)
            binding?.addToCart?.setBackgroundColor(requireContext().getColor(R.color.dynamicRed))
        }
    }

    /**
     * Both steps run on the main dispatcher. Each checks isAdded first because callbacks can call
     * this after the fragment has left its host.
     */
    private fun loadData() {

        MainScope().launch(Dispatchers.Main) {
            if (!isAdded) return@launch

            // The price is computed for a quantity of 1.0 against the current order, so
            // customer-specific pricing applies when an order is open.
            price = CartController.sharedInstance()
                .getPriceForCurrentOrder(product, null, false, false, 1.0)

            data =
                CatalogController.sharedInstance().getProductInfo(product)

            // The fourth argument tells the adapter whether this layout lacks the header image
            // view, so the adapter knows if it must draw the image itself.
            adapter = ProductDetailAdapter(
                requireContext(), product, price, data, binding?.productImageFullScreen == null, this@ProductDetailFrg
            )

            binding?.list?.adapter = adapter

            // The nested launch is dispatched again rather than run inline, so the in-cart refresh
            // runs only after the list adapter has been set in the outer block.
            MainScope().launch(Dispatchers.Main) {
                if (!isAdded) return@launch
                isItAllreadyInCart =
                    CartController.sharedInstance().howManyItemsInCurrentOrder(
                        product
                    )!!.hasValues()

                requireActivity().invalidateOptionsMenu()

                setAddToCartButton()
            }
        }
    }

    /**
     * Each button is added only for a permitted document type, and the dialog is shown only if at
     * least one is allowed. Without either permission nothing happens, just as the button itself
     * would be hidden.
     */
    private fun createOrderQuote() {

        val permissionOrder = LoginController.sharedInstance().hasPermissions(Permission.order_Create)
        val permissionQuote = LoginController.sharedInstance().hasPermissions(Permission.quote_Create)

        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Create))

            cancelButton(getString(R.string.Cancel)) {

            }

            if (permissionOrder) {
                positiveButton(getString(R.string.New_order)) {

                    createOrderQuoteAlert(OrderType.order)
                }
            }

            if (permissionQuote) {
                negativeButton(getString(R.string.New_quote), R.color.colorPrimary) {

                    createOrderQuoteAlert(OrderType.quote)
                }
            }
        }.apply {
            if (permissionOrder || permissionQuote) show()
        }
    }

    /**
     * With a known account the order is created at once and the calculator opens. Otherwise the
     * account picker opens with this as delegate, and its callback shouldReloadCart opens the
     * calculator once an order exists.
     */
    private fun createOrderQuoteAlert(orderType: OrderType) {

        if (account != null) {

            CartController.sharedInstance().newOrder(account!!, orderType)

            openCalculator()

        } else {

            val quickActionsAccountsListFrg = QuickActionsAccountsPagerFrg(
                orderType = orderType, delegate = this
            )
            quickActionsAccountsListFrg.show(
                parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg"
            )
        }
    }

    /**
     * Passing the existing order line, if there is one, opens the calculator on that line instead
     * of a new one. Its results come back through shouldReloadCatalog or removeOrderLine.
     */
    private fun openCalculator() {
        var shouldOpenAddLine: CartLineAddOrModFrg? = CartLineAddOrModFrg(
            null, this
        )

        val relatedOrderLine = CartController.sharedInstance().getOrderLinesForCurrentOrder(product.productGUID).firstOrNull()
        shouldOpenAddLine?.setUpVC(
            product, position, relatedOrderLine, showCancel = false, showGoToDetail = true
        )

        shouldOpenAddLine?.show(
            parentFragmentManager.beginTransaction(), CartLineAddOrModFrg.TAG
        )
    }

    /**
     * Without its own image, the product borrows its group head's image when group photos are
     * enabled and it is not the head itself. Otherwise the placeholder is shown. The scale type is
     * applied in every case, including when no image was loaded.
     */
    private fun retrieveImage(imageView: ImageView?) {

        // The header image view can be missing from some layouts. In that case nothing here runs,
        // including setting the scale type.
        if (imageView == null) return

        if (product.productImage == null) {
            imageView.setImageResource(R.drawable.noimage)

            if (UserSettings.showGroupPhoto() && product.code != product.groupingCode) {

                val findProduct =
                    CatalogController.sharedInstance().findProductByCode(product.groupingCode)

                if (findProduct != null && MediaController.sharedInstance()
                        .getProductImageURL(findProduct) != null
                ) {
                    try {
                        ImageUtils.loadImage(
                            requireContext(),
                            MediaController.sharedInstance()
                                .getProductImageURL(findProduct).toString(),
                            R.drawable.noimage,
                            imageView
                        )
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {

            try {
                ImageUtils.loadImage(
                    requireContext(),
                    MediaController.sharedInstance().getProductImageURL(product).toString(),
                    R.drawable.noimage,
                    imageView
                )
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The scale type comes from the user's display-mode setting and is applied after any load
        // starts.
        imageView.scaleType = UserSettings.imageDisplayMode().mode()
    }

    private fun shareMultiple(attachments: ArrayList<File>) {

        if (attachments.isNotEmpty()) {

            val imageUris = ArrayList<Uri>()

            for (file in attachments) {
                imageUris.add(
                    FileProvider.getUriForFile(
                        requireContext(),
                        "net.alvedor.repcamp.fileprovider",
                        file
                    )
                )
            }

            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "*/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.Choose_opener)
                )
            )
        } else {

            CustomToast.make(
                requireContext(),
                getString(R.string.No_items_selected),
                Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Implemented by whatever opened this dialog. Every call from this class passes false for
     * shouldShowReloadIcon and passes either the stored position or null.
     */
    interface ReloadCatalog {
        fun shouldReloadCatalog(position: Int?, shouldShowReloadIcon: Boolean)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     *      ProductDetailAdapter.MainCellListeners
     */

    override fun volumesButtonClicked() {
        // Uses price as last set by loadData, so the discounts match the price shown in the list.
        val productVolumeDiscFrg = ProductVolumeDiscFrg(price)
        productVolumeDiscFrg.show(
            parentFragmentManager.beginTransaction(), ProductVolumeDiscFrg.TAG
        )
    }

    override fun productImageClicked() {
        if (product.media.isNotEmpty()) {
            ImageSliderFrg(product.code, product.media).show(
                parentFragmentManager.beginTransaction(),
                "ImageSliderFrg"
            )
        }
    }

    override fun multipleImagesIconClicked() {
        if (product.media.isNotEmpty()) {
            ImageSliderFrg(product.code, product.media).show(
                parentFragmentManager.beginTransaction(),
                "ImageSliderFrg"
            )
        }
    }

    /**
     * Flips the favourite flag in storage, then swaps the icon and tint to show the new state: an
     * outline heart in the font color, or a filled heart in red.
     */
    override fun favouriteIconClicked(view: ImageView?) {
        if (CatalogController.sharedInstance().isProductFavourite(product.productGUID)) {

            CatalogController.sharedInstance().removeProductAsFavourite(product.productGUID)

            view?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    Icons.heart.drawable
                )
            )

            view?.imageTintList =
                ColorStateList.valueOf(requireContext().getColor(R.color.fontColor))
        } else {

            CatalogController.sharedInstance().setProductAsFavourite(product.productGUID)

            view?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    Icons.heartFilled.drawable
                )
            )

            view?.imageTintList =
                ColorStateList.valueOf(requireContext().getColor(R.color.dynamicRed))
        }

        // This will throw back the reload for the items in the main view
        delegate?.shouldReloadCatalog(null, false)
    }

    /**
     * Shows the product's price lists with no order line and no position. The dialog has no
     * callback here, so the detail is not reloaded afterwards.
     */
    override fun priceClicked() {
        CartLinePriceListFrg(product, null, null).show(
            parentFragmentManager.beginTransaction(),
            CartLinePriceListFrg.TAG
        )
    }

    /**
     *      CartLineAddOrModFrg.ReloadCatalog
     */

    override fun shouldReloadCatalog(position: Int?) {

        // Called after the calculator adds or changes a line. The opener refreshes the row at
        // position, then the menu state (cart badge, comment entry) and the add button are
        // recomputed.
        delegate?.shouldReloadCatalog(position, false)

        setToolbar(false)

        loadData()

        // Closing here lets a caller treat the detail as a one-shot add flow.
        if (shouldDismissIfItemAddedToCart) {
            dialog?.dismiss()
        }
    }

    /**
     * Same refresh as after an add, but the dialog stays open even when
     * shouldDismissIfItemAddedToCart is set.
     */
    override fun removeOrderLine(position: Int?) {

        delegate?.shouldReloadCatalog(position, false)

        setToolbar(false)

        loadData()
    }
    /**
     *      ShouldReloadCart
     */

    override fun shouldReloadCart(position: Int?) {

        // This will throw back the reload for the items in the main view
        delegate?.shouldReloadCatalog(null, false)

        // The product is fetched again by GUID so that values depending on the newly selected
        // customer come from storage. If the lookup fails, the current object is kept.
        product = CatalogController.sharedInstance().findProductByGUID(product.productGUID) ?: product

        loadData()

        // The cart callback arrives after a new order is created for the chosen account, so the
        // calculator can now add the line.
        openCalculator()
    }

    /**
     * Notes changes do not touch the cart or the menu, so only the data is reloaded.
     */
    override fun shouldReloadDetail() {
        loadData()
    }


    /**
     *      ShouldReload
     */

    override fun shouldReload() {

        // This will throw back the reload for the items in the main view
        delegate?.shouldReloadCatalog(position, false)

        // A comment was added or edited, so the menu is rebuilt to switch the comment entry's
        // title between add and edit.
        setToolbar(false)

        loadData()
    }

    /**
     *      ProductRelatedFrg.ProductRelatedDelegate
     */
    override fun didSelectProduct(product: Product) {

        // Every later step reads this.product, so the toolbar title, menu counts, image, click
        // handlers and info rows all move to the selected product. position still refers to the
        // row the dialog was opened from.
        this.product = product

        setToolbar(false)

        setViews()

        loadData()
    }

    /**
     *      View
     */

    private fun changeStatusBarColor() {
        // let the window draw the system bar backgrounds:
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // update the status bar background color
        dialog?.window?.setStatusBarColor(
            resources.getColor(
                R.color.tertiaryBackgroundColor,
                requireContext().theme
            )
        )
    }

    /**
     * Only used in non-full-screen mode. Example: a large screen in landscape at 2560×1600 px gets
     * 1536×1440, which is 60% of the width and 90% of the height. The same screen in portrait at
     * 1600×2560 gets 1280×1792, which is 80% and 70%.
     */
    private fun resizeView(
        configuration: Configuration
    ) {
        val metrics = resources.displayMetrics

        // If the device's screen is LARGE or not...
        val notLarge =
            (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) !in arrayOf(
                Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE
            )

        // Screens smaller than large always fill the window, whatever their orientation. A large
        // screen outside landscape gets the 80%/70% box.
        if (notLarge or (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
        ) {

            if (notLarge) {        // If the device's screen is NOT LARGE, we set the window
                // params to MATCH_PARENT
                dialog?.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                dialog?.window?.setLayout(
                    (metrics.widthPixels * 0.8).roundToInt(),
                    (metrics.heightPixels * 0.7).roundToInt()
                )
            }
        }

        // If the device's screen is LARGE & is in LANDSCAPE, the width and height are set like:
        else {
            dialog?.window?.setLayout(
                (metrics.widthPixels * 0.6).roundToInt(),
                (metrics.heightPixels * 0.9).roundToInt()
            )
        }
    }

    /**
     * In full-screen mode the window stays MATCH_PARENT, so only the sized dialog needs new
     * dimensions after rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!shouldOpenAsFullScreen) {
            resizeView(newConfig)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view tree be freed. Any later view access through binding
        // then does nothing.
        _binding = null
    }

    companion object {
        /**
         * Tag used when another screen shows this dialog through a fragment transaction.
         */
        const val TAG = "ProductDetailFrg"
        var appDelegate = AppDelegate.Companion
    }
}
