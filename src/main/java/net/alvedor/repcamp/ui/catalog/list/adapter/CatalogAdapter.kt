/*
 * Fills catalog cells from a product cursor, as list rows or grid cards depending on gridMode when
 * a cell is inflated, and routes add-to-cart taps into an order or quote flow. newView inflates
 * the layout and keeps a view holder in the view's tag. bindView turns the cursor row into a
 * Product with cursorToProduct, fills the static fields at once and loads prices in a coroutine
 * owned by the holder. addItem stores the chosen product in CatalogController.showingProduct, and
 * shouldReloadCatalog later adds that stored product to the cart. Cart and catalog changes go back
 * to the host through OnUpdateListener, which must be set before any of these callbacks run.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.alvedor.repcamp.R
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.db.repositories.PriceManager
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.UserDefinedFields
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.accounts.quickActions.ShouldReloadCart
import net.alvedor.repcamp.ui.cart.CartActivity
import net.alvedor.repcamp.ui.catalog.controllers.CartLineAddOrModFrg
import net.alvedor.repcamp.ui.catalog.list.GridMode
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.isCloseOrGreaterThanOrCloseToZero
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounceAndGetView
import net.alvedor.repcamp.utils.extensions.strikeTextView
import net.alvedor.repcamp.utils.extensions.toString
import net.alvedor.repcamp.utils.extensions.unStrikeTextView

/**
 * The cursor goes both to CursorAdapter and into c, and setProducts keeps the two in step. Flags 0
 * registers no content observer, so data changes only appear when a new cursor is handed in.
 * columns maps column names to cursor indices for cursorToProduct, and both media maps are keyed
 * by product GUID.
 */
class CatalogAdapter(
        val context: Context,
        var gridMode: GridMode,
        var c: Cursor?,
        val account: Account? = null,
        private val columns: HashMap<String, Int>,
        internal val nonComplementariMedia: HashMap<String, ArrayList<Media>>, val complementariMedia: HashMap<String, ArrayList<Media>>,
        val fragmentManager: FragmentManager?,
        val onClickListener: OnItemClickEvents?
) : CursorAdapter(context, c, 0), ShouldReloadCart, CartLineAddOrModFrg.ReloadCatalog, CartLineAddOrModFrg.OpenProductDetail  {

    /**
     * Callback to the screen that hosts the catalog. shouldReloadCart passes shouldReloadAllView =
     * true plus the position. A successful add and removeOrderLine leave it false and pass only
     * the row position.
     */
    interface OnUpdateListener {
        fun didUpdate(shouldReloadAllView: Boolean = false, position: Int? = null)
    }

    /**
     * Lateinit: addItemToCart, shouldReloadCart and removeOrderLine (with a position) throw
     * UninitializedPropertyAccessException if this was never set.
     */
    internal lateinit var listener: OnUpdateListener
    fun setOnUpdateListener(listener: OnUpdateListener) {
        this.listener = listener
    }

    /**
     * Target of shouldOpenProductDetail. Like listener, it must be set before that callback fires,
     * or the access throws.
     */
    private lateinit var listenerDetailProduct: OpenProductDetail
    fun setOpenDetailListener(listener: OpenProductDetail) {
        this.listenerDetailProduct = listener
    }

    /**
     * Cached views of one grid card, stored in the card's tag by newView. priceJob is the card's
     * pending price load, kept here so the next bind of the recycled card can cancel it.
     */
    class GridCellViewHolder{
        var cardView: MaterialCardView?=null
        var newItemTV: TextView?=null
        var featuredItemTV: TextView?=null
        var productImage: ImageView?=null
        var itemDiscTV: TextView?=null
        var productPriceTV: TextView?=null
        var productPriceBeforeDiscTV: TextView?=null
        var numItemsInCartTV: TextView?=null
        var productCodeTV: TextView?=null
        var productNameTV: TextView?=null
        var addButton: Button?=null
        var priceJob: Job?=null
    }

    /**
     * List-row counterpart of GridCellViewHolder. bindView tells the two layouts apart by the
     * tag's type, and priceJob plays the same role here.
     */
    class ListCellViewHolder{
        var cardView: MaterialCardView?=null
        var nameTV: TextView?=null
        var finalUnitPriceTV: TextView?=null
        var unitPriceTV: TextView?=null
        var discountTagTV: TextView?=null
        var newTagTV: TextView?=null
        var featuredTagTV: TextView?=null
        var addBtt: TextView?=null
        var priceJob: Job?=null
    }

    /**
     * The layout is chosen from gridMode only at inflation time. bindView then follows the holder
     * type found in the tag, not gridMode, so each view is filled according to the layout it was
     * inflated with.
     */
    override fun newView(context: Context, cursor: Cursor, viewGroup: ViewGroup): View {
        if (gridMode == GridMode.list) {
            val v: View =
                    LayoutInflater.from(context).inflate(R.layout.catalog_product_list_item, viewGroup, false)
            val holder = ListCellViewHolder()
            holder.cardView = v.findViewById(R.id.card_view)
            holder.nameTV = v.findViewById(R.id.name)
            holder.finalUnitPriceTV = v.findViewById(R.id.final_unit_price)
            holder.unitPriceTV = v.findViewById(R.id.unit_price)
            holder.discountTagTV = v.findViewById(R.id.discount_tag)
            holder.newTagTV = v.findViewById(R.id.is_new_label)
            holder.featuredTagTV = v.findViewById(R.id.featured_tag)
            holder.addBtt = v.findViewById(R.id.add_btt)
            // The findViewById lookups run once here and are reused by every later bindView of
            // this recycled view.
            v.tag = holder

            return v
        } else {
            val v: View =
                    LayoutInflater.from(context).inflate(R.layout.catalog_product_grid_item, viewGroup, false)
            val holder = GridCellViewHolder()
            holder.cardView = v.findViewById(R.id.card_view)
            holder.newItemTV = v.findViewById(R.id.new_item)
            holder.featuredItemTV = v.findViewById(R.id.featured_item)
            holder.productImage = v.findViewById(R.id.product_image)
            holder.itemDiscTV = v.findViewById(R.id.discount_percentage)
            holder.productPriceTV = v.findViewById(R.id.product_price)
            holder.productPriceBeforeDiscTV = v.findViewById(R.id.product_price_before_discount)
            holder.numItemsInCartTV = v.findViewById(R.id.items_in_cart)
            holder.productCodeTV = v.findViewById(R.id.product_code)
            holder.productNameTV = v.findViewById(R.id.product_name)
            holder.addButton = v.findViewById(R.id.product_add_button)
            v.tag = holder
            return v
        }
    }

    /**
     * c is set first so the field matches the cursor the adapter binds. CursorAdapter.changeCursor
     * closes the previous cursor, so callers must not keep using the old one. Passing null empties
     * the list.
     */
    fun setProducts(cursor: Cursor?) {
        this.c = cursor
        this.changeCursor(cursor)
    }

    /**
     * Every view touched here is reset or overwritten, because the view may be a recycled row that
     * showed another product. position is captured now and handed to the card click handler.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val product = cursorToProduct(cursor)
        val position = cursor.position

        if (view.tag is GridCellViewHolder){
            val holder = view.tag as GridCellViewHolder
            // Card taps get the holder, this adapter and the bind-time position, with a debounce
            // interval of 500.
            holder.cardView?.setOnClickListenerWithDebounce(500, GridCellClickHandler(holder, this, position))
            // The placeholder image and the cleared price texts stop a recycled card from showing
            // the previous product's image or prices while the new ones load.
            holder.productImage?.setImageResource(R.drawable.noimage)
            holder.productImage?.scaleType = UserSettings.imageDisplayMode().mode()
            holder.productPriceTV?.text = ""
            holder.productPriceBeforeDiscTV?.text = ""
            holder.itemDiscTV?.visibility = View.INVISIBLE
            holder.productCodeTV?.text = product.code
            holder.productNameTV?.text = product.nameTranslation ?: product.name
            // A featured value of 0 hides the tag, and any other value shows it. Grid tags use
            // INVISIBLE so the card layout keeps its space; the list row uses GONE instead.
            if (product.featured == 0) {
                holder.featuredItemTV?.visibility = View.INVISIBLE
            } else {
                holder.featuredItemTV?.text = context.resources.getString(R.string.Featured).uppercase()
                holder.featuredItemTV?.visibility = View.VISIBLE
            }
            // The new label text is always set, and only its visibility depends on isNew.
            holder.newItemTV?.text = context.resources.getString(R.string.new_item).uppercase()
            if (product.isNew()) {
                holder.newItemTV?.visibility = View.VISIBLE
            } else {
                holder.newItemTV?.visibility = View.INVISIBLE
            }

            // Hidden by default. It is shown below only when CatalogController returns a cart
            // count for this product.
            holder.numItemsInCartTV?.visibility = View.INVISIBLE
            // The product image (or its grouping product's) and the current order's unit price.
            bindGridCellImageAndPrice(product, context, holder)
            // item only picks the button label and colour here. A non-null value means the product
            // already has a line in the current order.
            val item = CartController.sharedInstance().getProductItemQuantityForCurrentOrder(product.productGUID)
            val itemsInCart = CatalogController.sharedInstance().getItemsInCart(product.productGUID)
            if (itemsInCart != null) {
                holder.numItemsInCartTV?.visibility = View.VISIBLE
                holder.numItemsInCartTV?.text = itemsInCart
            }
            // Three button states: Update cart (for sale, already in the order), Add (for sale,
            // not in the order) and Not for sale.
            if (product.isForSale()) {
                if (item != null) {
                    holder.addButton?.text = context.resources.getString(R.string.Update_cart)
                    holder.addButton?.setTextColor(ContextCompat.getColor(context, R.color.dynamicYellow))
                } else {
                    holder.addButton?.text = context.resources.getString(R.string.Add)
                    holder.addButton?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                }

            } else {
                holder.addButton?.text = context.resources.getString(R.string.Not_for_sale)
                holder.addButton?.setTextColor(ContextCompat.getColor(context, R.color.dynamicRed))
            }
            // The button's tag holds this row's cursor position at bind time.
            holder.addButton?.tag = cursor.position
            // The cart is queried again at tap time, so the choice follows the cart as it is then,
            // not when the row was bound. Taps on products not for sale do nothing. A product
            // already in the order opens CartActivity instead of going to the add handler.
            holder.addButton?.setOnClickListenerWithDebounceAndGetView(500) { view ->
                val itemInCart = CartController.sharedInstance().getProductItemQuantityForCurrentOrder(product.productGUID)
                if (product.isForSale()) {
                    if (itemInCart != null) {
                        view.context.startActivity(Intent(context, CartActivity::class.java))
                    } else {
                        GridCellAddClickHandler(product, this, context)(view)
                    }
                }
            }

            // Prices depend on the account, so they are loaded off the main thread. A recycled
            // row's earlier load is cancelled so it can't write another product's price.
            holder.priceJob?.cancel()
            // The coroutine starts on Main, runs the query on the IO dispatcher and resumes on
            // Main to set the texts. withContext checks for cancellation when it returns, so a job
            // cancelled during the query never reaches the view updates.
            holder.priceJob = MainScope().launch(Dispatchers.Main) {
                // Without an account the job does nothing, so the card keeps the empty price texts
                // set at the start of bindView.
                if (account != null) {
                    val mgr = PriceManager(context)
                    val prices = withContext(Dispatchers.IO){
                        // Prices are looked up with the account's product group and its first
                        // three user-defined fields; the last two fields are passed as null.
                        mgr.getLastPricesAndDiscounts(
                                product.productGUID ?: "",
                                null,
                                productGroup = account.productGroup,
                                udfs = UserDefinedFields(account.userDefinedField1,
                                        account.userDefinedField2,
                                        account.userDefinedField3,
                                        null,
                                        null)
                        )
                    }

                    // The product's own price (pricePV) is preferred, and the store price is the
                    // fallback. If neither passes isCloseOrGreaterThanOrCloseToZero, the price is
                    // null. Example: pricePV null and storePricePV 12.5 give price 12.5.
                    val price: Double? = if (prices.pricePV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                        prices.pricePV
                    } else {
                        if (prices.storePricePV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                            prices.storePricePV
                        } else {
                            null
                        }
                    }
                    // The discount follows the same order: discountPV first, then the store
                    // discount taken through its absoluteValue, otherwise no discount.
                    val discount: Price.Discount? = if (prices.discountPV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                        prices.discountPV
                    } else {
                        if (prices.storeDiscountPV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                            prices.storeDiscountPV.absoluteValue
                        } else {
                            null
                        }
                    }

                    var finalPrice: Double? = price

                    // The base price goes into the before-discount field. A null price gives null
                    // text, so the field shows nothing.
                    holder.productPriceBeforeDiscTV?.text = price?.toString(currencyCode = UserSettings.currency())
                    val disc = discount?.value
                    // The elvis binds tighter than >, so this reads (disc ?: 0.0) > 0.0. The null
                    // check then lets disc and discount be used as non-null. Example: disc 15.7
                    // passes, and the label is built from 15 because toInt truncates. A disc of
                    // 0.0 takes the else branch.
                    if ((disc ?: 0.0 > 0.0) && disc != null) {
                        holder.productPriceBeforeDiscTV?.strikeTextView()
                        finalPrice = discount.getModifiedPrice(finalPrice)
                        holder.itemDiscTV?.text = context.resources.getString(R.string.discount_percentage, disc.toInt().toString())
                        holder.itemDiscTV?.visibility = View.VISIBLE
                    } else {
                        // The strike is removed because a recycled card may still carry it from an
                        // earlier discounted product.
                        holder.productPriceBeforeDiscTV?.unStrikeTextView()
                    }
                    // Without a discount, finalPrice is still price, so both fields show the same
                    // amount.
                    holder.productPriceTV?.text = finalPrice?.toString(currencyCode = UserSettings.currency())
                }
            }
        }
        else {
            val holder = view.tag as ListCellViewHolder
            // List rows follow the grid path, but they show code and name (translation preferred)
            // on one line and hide tags with GONE.
            holder.cardView?.setOnClickListenerWithDebounce(500, ListCellClickHandler(holder, this, position))
            holder.nameTV?.text = product.code.separateTextBy(product.nameTranslation ?: product.name, " - ")
            if (product.featured == 0) {
                holder.featuredTagTV?.visibility = View.GONE
            } else {
                // Featured rows get the short F label instead of the full word used on grid cards.
                holder.featuredTagTV?.text = context.getString(R.string.F).uppercase()
                holder.featuredTagTV?.visibility = View.VISIBLE
            }
            holder.newTagTV?.text = context.resources.getString(R.string.new_item).uppercase()
            if (product.isNew()) {
                holder.newTagTV?.visibility = View.VISIBLE
            } else {
                holder.newTagTV?.visibility = View.GONE
            }

            // As in the grid, item only picks the label: the Update abbreviation, Add, or NFS for
            // products not for sale.
            val item = CartController.sharedInstance().getProductItemQuantityForCurrentOrder(product.productGUID)
            if (product.isForSale()) {
                if (item != null) {
                    holder.addBtt?.text = context.resources.getString(R.string.Update_abbreviation).capitalized()
                    holder.addBtt?.setTextColor(ContextCompat.getColor(context, R.color.dynamicYellow))
                } else {
                    holder.addBtt?.text = context.resources.getString(R.string.Add).capitalized()
                    holder.addBtt?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                }
            } else {
                holder.addBtt?.text = context.resources.getString(R.string.NFS).capitalized()
                holder.addBtt?.setTextColor(ContextCompat.getColor(context, R.color.dynamicRed))
            }
            holder.addBtt?.tag = cursor.position
            // Same tap rule as the grid button, with the cart checked again when the button is
            // tapped.
            holder.addBtt?.setOnClickListenerWithDebounceAndGetView(500) { view ->
                val itemInCart = CartController.sharedInstance().getProductItemQuantityForCurrentOrder(product.productGUID)
                if (product.isForSale()) {
                    if (itemInCart != null) {
                        view.context.startActivity(Intent(context, CartActivity::class.java))
                    } else {
                        ListCellAddClickHandler(product, this, context)(view)
                    }
                }
            }

            holder.priceJob?.cancel()
            // Unlike the grid job, this one runs with or without an account. It queries prices
            // only by product GUID, with no product group or user-defined fields.
            holder.priceJob = MainScope().launch(Dispatchers.Main) {
                val mgr = PriceManager(context)
                val prices = withContext(Dispatchers.IO) {
                    mgr.getLastPricesAndDiscounts(
                            product.productGUID ?: "",
                            null
                    )
                }

                // Same fallback order as the grid: own price, then store price, then null.
                val price: Double? = if (prices.pricePV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                    prices.pricePV
                } else {
                    if (prices.storePricePV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                        prices.storePricePV
                    } else {
                        null
                    }
                }
                val discount: Price.Discount? = if (prices.discountPV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                    prices.discountPV
                } else {
                    if (prices.storeDiscountPV?.isCloseOrGreaterThanOrCloseToZero() == true) {
                        prices.storeDiscountPV.absoluteValue
                    } else {
                        null
                    }
                }

                var finalPrice: Double? = price

                holder.unitPriceTV?.text = price?.toString(currencyCode = UserSettings.currency())
                val disc = discount?.value
                if ((disc ?: 0.0 > 0.0) && disc != null) {
                    holder.unitPriceTV?.strikeTextView()
                    finalPrice = discount.getModifiedPrice(finalPrice)
                    holder.discountTagTV?.text = context.resources.getString(R.string.discount_percentage, disc.toInt().toString())
                    holder.discountTagTV?.visibility = View.VISIBLE
                } else {
                    // Both the strike and the discount tag are reset here, because unlike the grid
                    // path the tag is not hidden at the start of bindView.
                    holder.unitPriceTV?.unStrikeTextView()
                    holder.discountTagTV?.visibility = View.INVISIBLE
                }
                holder.finalUnitPriceTV?.text = finalPrice?.toString(currencyCode = UserSettings.currency())
            }
        }

    }

    /**
     * product is stored in CatalogController.showingProduct first, because shouldReloadCatalog
     * later adds that stored product. The dialog offers New order and/or New quote depending on
     * the user's permissions. With neither permission no dialog is shown, and only showingProduct
     * changes.
     */
    internal fun addItem (product: Product, position: Int?){
        CatalogController.sharedInstance().showingProduct = product
        val canCreateOrder = LoginController.sharedInstance().hasPermissions(Permission.order_Create)
        val canCreateQuote = LoginController.sharedInstance().hasPermissions(Permission.quote_Create)
        val alert = CustomAlertDialog(context)
        alert.setTitle(context.getString(R.string.Create))
        alert.cancelButton(context.getString(R.string.Cancel)) {}
        if (canCreateOrder) {
            alert.positiveButton(context.getString(R.string.New_order)) {
                // If the current order already belongs to an account of type customer, the user is
                // asked whether to reuse that account. Otherwise, including when there is no
                // current order, the account picker opens directly.
                val order = CartController.sharedInstance().getCurrentOrder()
                if (order?.customerInformation != null &&
                        order.customerInformation?.entityType == AccountType.customer) {
                    createOrderWithCurrentAccount(position, OrderType.order, order.customerInformation!!)
                } else
                    newOrderQuoteDialog(OrderType.order, position)
            }
        }
        if (canCreateQuote) {
            alert.negativeButton(context.getString(R.string.New_quote), R.color.colorPrimary) {
                val order = CartController.sharedInstance().getCurrentOrder()
                if (order?.customerInformation != null &&
                        order.customerInformation?.entityType == AccountType.customer) {
                    createOrderWithCurrentAccount(position, OrderType.quote, order.customerInformation!!)
                } else
                    newOrderQuoteDialog(OrderType.quote, position)
            }
        }
        if (canCreateOrder || canCreateQuote) {
            alert.show()
        }
    }

    /**
     * Choosing the named account starts a new order of orderType for it and asks for a full reload
     * with no position. Choosing the other option falls back to the account picker with the same
     * orderType and position.
     */
    private fun createOrderWithCurrentAccount(position: Int?,orderType: OrderType, account: Account) {
        val alert = CustomAlertDialog(context)
        alert.setTitle(context.getString(R.string.What_account_do_you_want_to_use))
        alert.cancelButton(context.getString(R.string.Cancel)) {}
        alert.positiveButton(account.mainName) {
            CartController.sharedInstance().newOrder(account, orderType)
            shouldReloadCart(null)
        }
        alert.negativeButton(context.getString(R.string.Use_another_account), R.color.colorPrimary) {
            newOrderQuoteDialog(orderType, position)
        }
        alert.show()
    }

    private fun newOrderQuoteDialog(orderType: OrderType, position: Int?) {
        // This adapter is passed as the ShouldReloadCart delegate, together with the row position.
        val qakfrg = QuickActionsAccountsPagerFrg(orderType, delegate = this, position = position)
        // fragmentManager must be non-null whenever the picker is needed, or the !! throws.
        val transaction =  this.fragmentManager!!.beginTransaction()
        qakfrg.show(transaction, "QuickActionsAccountsListFrg")
    }

    /**
     * The product is added with CatalogController's showingProductQuantity. Only a succes result
     * notifies the listener, and then with just the row position. Any other result type causes no
     * update here.
     */
    private fun addItemToCart(product: Product, position: Int?){
        val result = CartController.sharedInstance().addItem(product, CatalogController.sharedInstance().showingProductQuantity)
        if (result.type == AddLineResultType.succes) {
            listener.didUpdate(position = position)
        }
    }

    /**
     * Reached after a new order or quote is started. It asks the host to reload the whole view and
     * passes the position along.
     */
    override fun shouldReloadCart(position: Int?) {
        listener.didUpdate( true, position = position)
    }

    // Each column is read on its own; a missing or unreadable value falls back to a default
    private fun cursorToProduct (register: Cursor): Product{
        // A fresh Product is built on each call, so each bind works on its own object.
        val product = Product()
        // A name missing from columns makes error("") throw IllegalStateException. The same catch
        // turns that into the default, just as it does for a failed get call.
        try { product.productGUID = register.getString(columns["_id"] ?: error("")) }catch (e: Exception){ product.productGUID = "" }
        try { product.code = register.getString(columns["code"] ?: error("")) }catch (e: Exception){ product.code = "" }
        try { product.name = register.getString(columns["name"] ?: error("")) }catch (e: Exception){ product.name = "" }
        try { product.description = register.getString(columns["description"] ?: error("")) }catch (e: Exception){ product.description = "" }
        try { product.manufacturerGUID = register.getString(columns["manufacturerGUID"] ?: error("")) }catch (e: Exception){ product.manufacturerGUID = "" }
        try { product.featured = register.getInt(columns["featured"] ?: error("")) }catch (e: Exception){ product.featured = 0 }
        try { product.status = register.getInt(columns["status"] ?: error("")) }catch (e: Exception){ product.status = 0 }
        try { product.taxCode = register.getString(columns["taxCode"] ?: error("")) }catch (e: Exception){ product.taxCode = "" }
        try { product.minUnitSale = register.getDouble(columns["minUnitSale"] ?: error("")) }catch (e: Exception){ product.minUnitSale = 0.0 }
        try { product.maxUnitSale = register.getDouble(columns["maxUnitSale"] ?: error("")) }catch (e: Exception){ product.maxUnitSale = 0.0 }
        // The !! turns a date that stringToDate returns as null into an exception, so that case
        // also falls back to a fixed fallback date parsed the same way.
        try { product.dateAvailable = register.getString(columns["dateAvailable"] ?: error("")).stringToDate(DateFormat.RFC3339Format.format)!! }catch (e: Exception){ product.dateAvailable = "2000-01-01T00:00:00.012Z".stringToDate(DateFormat.RFC3339Format.format)!! }
        try { product.price = register.getDouble(columns["price"] ?: error("")) }catch (e: Exception){ product.price = 0.0 }
        try { product.recommendedRetailPrice = register.getDouble(columns["rrp"] ?: error("")) }catch (e: Exception){ product.recommendedRetailPrice = 0.0 }
        try { product.discount = register.getDouble(columns["dto"] ?: error("")) }catch (e: Exception){ product.discount = 0.0 }
        try { product.multiple = register.getDouble(columns["multiple"] ?: error("")) }catch (e: Exception){ product.multiple = 0.0 }
        try { product.unitStock = register.getString(columns["unit"] ?: error("")) }catch (e: Exception){ product.unitStock = "" }
        try { product.unitBilling = register.getString(columns["unit2"] ?: error("")) }catch (e: Exception){ product.unitBilling = "" }
        try { product.cost = register.getDouble(columns["cost"] ?: error("")) }catch (e: Exception){ product.cost = 0.0 }
        try { product.costPlusPricePercentage = register.getDouble(columns["costPlusPricePercentage"] ?: error("")) }catch (e: Exception){ product.costPlusPricePercentage = 0.0 }
        try { product.alternative1 = register.getString(columns["alternative1"] ?: error("")) }catch (e: Exception){  product.alternative1 = "" }
        try { product.krAlternative2 = register.getString(columns["alternative2"] ?: error("")) }catch (e: Exception){ product.krAlternative2 = "" }
        try { product.krAlternative3 = register.getString(columns["alternative3"] ?: error("")) }catch (e: Exception){ product.krAlternative3 = "" }
        try { product.groupingCode = register.getString(columns["groupingCode"] ?: error("")) }catch (e: Exception){ product.groupingCode = "" }
        try { product.krCategoryCode = register.getString(columns["kr_productCategory"] ?: error("")) }catch (e: Exception){ product.krCategoryCode = "" }
        try { product.krFamilyCode = register.getString(columns["kr_productFamily"] ?: error("")) }catch (e: Exception){ product.krFamilyCode = "" }
        try { product.krSubFamilyCode = register.getString(columns["kr_productSubFamily"] ?: error("")) }catch (e: Exception){ product.krSubFamilyCode = "" }
        // krRank, like the translations below, defaults to null rather than an empty string.
        try { product.krRank = register.getString(columns["kr_rank"] ?: error("")) }catch (e: Exception){ product.krRank = null }
        try { product.krType = register.getString(columns["kr_productType"] ?: error("")) }catch (e: Exception){ product.krType = "" }
        try { product.krUnitPaq = register.getDouble(columns["kr_unidPaquet"] ?: error("")) }catch (e: Exception){ product.krUnitPaq = 0.0 }
        try { product.krVarious = register.getInt(columns["kr_isVarious"] ?: error("")) }catch (e: Exception){ product.krVarious = 0 }
        try { product.krTasa1 = register.getDouble(columns["krTasa1"] ?: error("")) }catch (e: Exception){ product.krTasa1 = 0.0 }
        try { product.krTasa2 = register.getDouble(columns["krTasa2"] ?: error("")) }catch (e: Exception){ product.krTasa2 = 0.0 }
        try { product.krTasa1Name = register.getString(columns["krTasa1Name"] ?: error("")) }catch (e: Exception){ product.krTasa1Name = "" }
        try { product.krTasa2Name = register.getString(columns["krTasa2Name"] ?: error("")) }catch (e: Exception){ product.krTasa2Name = "" }
        try { product.length = register.getDouble(columns["length"] ?: error("")) }catch (e: Exception){ product.length = 0.0 }
        try { product.height = register.getDouble(columns["height"] ?: error("")) }catch (e: Exception){ product.height = 0.0 }
        try { product.width = register.getDouble(columns["width"] ?: error("")) }catch (e: Exception){ product.width = 0.0 }
        try { product.diameter = register.getDouble(columns["diameter"] ?: error("")) }catch (e: Exception){ product.diameter = 0.0 }
        try { product.thickness = register.getDouble(columns["thickness"] ?: error("")) }catch (e: Exception){ product.thickness = 0.0 }
        try { product.weight = register.getDouble(columns["weight"] ?: error("")) }catch (e: Exception){ product.weight = 0.0 }
        try { product.chk_length = register.getInt(columns["chk_length"] ?: error("")) }catch (e: Exception){ product.chk_length = 0 }
        try { product.chk_height = register.getInt(columns["chk_height"] ?: error("")) }catch (e: Exception){ product.chk_height = 0 }
        try { product.chk_width = register.getInt(columns["chk_width"] ?: error("")) }catch (e: Exception){ product.chk_width = 0 }
        try { product.chk_diameter = register.getInt(columns["chk_diameter"] ?: error("")) }catch (e: Exception){ product.chk_diameter = 0 }
        try { product.chk_thickness = register.getInt(columns["chk_thickness"] ?: error("")) }catch (e: Exception){ product.chk_thickness = 0 }
        try { product.chk_weight = register.getInt(columns["chk_weight"] ?: error("")) }catch (e: Exception){ product.chk_weight = 0 }
        try { product.multiunit = register.getInt(columns["multiunit"] ?: error("")) }catch (e: Exception){ product.multiunit = 0 }
        // If reading the column or ProductWorkUnit.getValue throws, the unit is
        // ProductWorkUnit.stock.
        try { product.workUnit = ProductWorkUnit.getValue(register.getString(columns["workUnit"] ?: error(""))) }catch (e: Exception){ product.workUnit = ProductWorkUnit.stock }
        // The elvis also covers a SQL NULL, which getString returns as null without throwing.
        try { product.codeBar = register.getString(columns["codeBar"] ?: error("")) ?: "" }catch (e: Exception){ product.codeBar = "" }
        // A missing or unparsable new-from or new-to date leaves the field null instead of using
        // the fixed fallback date.
        try { product.newFromDate = register.getString(columns["newFromDate"] ?: error("")).stringToDate(DateFormat.RFC3339Format.format)!! }catch (e: Exception){ product.newFromDate = null }
        try { product.newToDate = register.getString(columns["newToDate"] ?: error("")).stringToDate(DateFormat.RFC3339Format.format)!! }catch (e: Exception){ product.newToDate = null }
        try { product.canBeSold = register.getInt(columns["canBeSold"] ?: error("")) }catch (e: Exception){ product.canBeSold = 0 }
        try { product.service = register.getInt(columns["isService"] ?: error("")) }catch (e: Exception){ product.service = 0 }
        try { product.nameTranslation = register.getString(columns["nameTranslation"] ?: error("")) }catch (e: Exception){ product.nameTranslation = null }
        try { product.descriptionTranslation = register.getString(columns["descriptionTranslation"] ?: error("")) }catch (e: Exception){ product.descriptionTranslation = null }
        try { product.administrativeTranslation = register.getString(columns["administrativeTranslation"] ?: error("")) }catch (e: Exception){ product.administrativeTranslation = null }
        try { product.created = register.getString(columns["created"] ?: error("")).stringToDate(DateFormat.RFC3339Format.format)!! }catch (e: Exception){ product.created = "2000-01-01T00:00:00.012Z".stringToDate(DateFormat.RFC3339Format.format)!! }
        try { product.updated = register.getString(columns["updated"] ?: error("")).stringToDate(DateFormat.RFC3339Format.format)!! }catch (e: Exception){ product.updated = "2000-01-01T00:00:00.012Z".stringToDate(DateFormat.RFC3339Format.format)!! }
        try { product.dateModified = register.getString(columns["dateModified"] ?: error("")).stringToDate(DateFormat.RFC3339Format.format)!! }catch (e: Exception){ product.dateModified = "2000-01-01T00:00:00.012Z".stringToDate(DateFormat.RFC3339Format.format)!! }

        // Media are looked up by GUID. The first non-complementary item becomes the product image;
        // with none, the image stays as Product() set it.
        product.media = this.nonComplementariMedia[product.productGUID] ?: arrayListOf()
        if (product.media.size > 0){
            product.productImage = product.media.first()
        }
        product.complementaryMedia = this.complementariMedia[product.productGUID] ?: arrayListOf()

        return product
    }

    /**
     * Relies on showingProduct having been set, for example by addItem. A null value makes the !!
     * throw.
     */
    override fun shouldReloadCatalog(position: Int?) {
        addItemToCart(CatalogController.sharedInstance().showingProduct!!, position)
    }

    /**
     * A null position means no listener call at all.
     */
    override fun removeOrderLine(position: Int?) {
        if (position != null)
            listener.didUpdate(position = position)
    }

    /**
     * Nested interface that the host implements. The adapter also implements
     * CartLineAddOrModFrg.OpenProductDetail and forwards those calls here through
     * listenerDetailProduct.
     */
    interface OpenProductDetail {
        fun shouldOpenProductDetail(product: Product, position: Int?)
    }
    override fun shouldOpenProductDetail(product: Product, position: Int?) {
        listenerDetailProduct.shouldOpenProductDetail(product, position)
    }
}
