/*
 * Serves as one shared access point for catalog features: product, category and brand lookups,
 * pricing, stock text, favourites, quick filters and the rows of the product detail screen. Most
 * methods pass the call straight to a repository object, using filter.language whenever no
 * language code is given. Prices and price-list lines go to a concrete implementation that init
 * picks once from UserSettings.integrationType(). The class also holds state for the product on
 * screen: setShowingProductAndShowingProductPrice must run before setNewShowingProductQuantity,
 * which reads showingProduct with !!. Cart data comes from the CartController singleton and the
 * company name from LoginController.
 */
package net.alvedor.repcamp.api.services

import android.app.Activity
import android.database.Cursor
import android.webkit.WebView
import java.io.File
import java.util.Locale
import net.alvedor.repcamp.AppDelegate.Companion.res
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.isInFuture
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.db.repositories.FavouritesRepository
import net.alvedor.repcamp.db.repositories.ManufacturerRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.ProductSearchClause
import net.alvedor.repcamp.db.repositories.TaxesRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRPresentationsRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Manufacturer
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.Quantity
import net.alvedor.repcamp.domain.company.ShowStockMethod
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.catalog.detail.ProductCellObject
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailTag
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

class CatalogController {

    companion object {

        /**
         * Cached singleton. It is null until the first sharedInstance call, and null again after
         * dispose.
         */
        private var instance: CatalogController? = null
        /**
         * Creates the instance on first use. Later calls return that same object until dispose
         * clears the cache, and then the next call builds a new one.
         */
        fun sharedInstance(): CatalogController {
            if(instance == null)
                instance = CatalogController()
            return instance!!
        }
    }

    //Auxiliar fields
    var showingProduct: Product? = null
    /**
     * Set together with showingProductQuantity by the two setters below. The price always belongs
     * to the quantity stored next to it.
     */
    var showingProductPrice: Price? = null
    /**
     * Holds a stock-unit or billing-unit amount, depending on the cart item's work unit. When the
     * cart holds none of the product, it holds the product's minimum quantity instead.
     */
    var showingProductQuantity: Double = 0.0

    //type of integration (ERP) to use
    var integrationType = IntegrationType.none
    /**
     * Chosen only once, in init. A later change to the user's integration setting has no effect
     * until dispose runs and sharedInstance builds a new controller.
     */
    private val concrete: CatalogControllerProtocol

    //Filter used as a model to find products
    var filter = ProductSearchClause()

    /**
     * Any integration type other than alvedor, including none, gets RCCatalogController.
     */
    init {
        //decide on a type of ERP to use
        if (UserSettings.integrationType() == IntegrationType.alvedor)
            // Used for getPrice and getPriceListPrices only. Every other method here calls
            // repositories directly.
            concrete = KRCatalogController()
        else
            concrete = RCCatalogController()
    }

    /**
     * Only drops the companion reference. Code that still holds this object keeps its filter and
     * showing-product state, while sharedInstance() will return a fresh controller with a default
     * filter.
     */
    fun dispose(){
       instance = null
    }

    /**
     * The clause passed in carries its own criteria and language, so the shared filter is not read
     * here.
     */
    fun searchProducts(productsSC: ProductSearchClause): Cursor? {
        return ProductRepository.search(productsSC)
    }

    fun searchProductsAsArray(productsSC: ProductSearchClause): ArrayList<Product>{
        return ProductRepository.searchAsArray(productsSC, true)
    }

    /**
     * An explicit languageCode wins. Otherwise the shared filter's language is used, so
     * findProductByGUID("g") looks the product up in filter.language.
     */
    fun findProductByGUID(productGUID: String, languageCode: String? = null): Product? {
        return ProductRepository.findByProductGUID(productGUID, languageCode ?: filter.language)
    }

    /**
     * Uses the same language fallback as findProductByGUID.
     */
    fun findProductByCode(code: String, languageCode:String? = null): Product? {
        return ProductRepository.findByCode(code, languageCode ?: filter.language)
    }

    fun getProductGUIDByCode(code: String): String {
        return ProductRepository.getProductGUIDByCode(code)
    }

    fun getProductCodeByGUID(GUID: String): String {
        return ProductRepository.getProductCodeByGUID(GUID)
    }

    /**
     * Searches the product table by barcode first. The presentation barcodes are searched only
     * when the integrationType field, not the user setting, is alvedor.
     */
    fun findByBarCode(barCode: String): Product? {
        val product = ProductRepository.findByBarCode(barCode, filter.language)
        if(product != null) return product
        //not found by barcode: for Alvedor, look in the presentation barcodes
        return if(integrationType != IntegrationType.alvedor)
            // The product-table lookup found nothing, so this returns null.
            product
        else
            KRPresentationsRepository.findbyProductCodeBar(barCode, true, false)
    }

    /**
     * A getter with no backing field, so each read runs a new repository query in the current
     * filter language.
     */
    val productcodeList: ArrayList<String>
        get() = ProductRepository.getProductcodeList(filter.language)

    /**
     * A null GUID returns null without querying the repository.
     */
    fun findManufacturer(manufacturerGUID: String?): Manufacturer? {
        return manufacturerGUID?.let { ManufacturerRepository.findByGUID(it) }
    }

    fun getManufacturerName(manufacturerGUID: String?): String {
        // Returns an empty string when the GUID is null or no manufacturer matches it.
        return manufacturerGUID?.let { ManufacturerRepository.findByGUID(it) }?.name ?: ""
    }

    //----------------------------------------------
    //Count Products
    //----------------------------------------------
    fun countProducts(): Int {
        // Counts through the repository with no filter or language argument.
        return ProductRepository.count()
    }

    /**
     * Based on all parameters of the constructor, obtain the final price for an article
     * @param account The account we want to get the price from
     * @param priceListCode the code of the price list we want to get the price from
     * @param acceptExplicitNilPriceList true -> if the price list is NIL, search in the product table
     * @param limitFindPriceOnlyToPriceList true - > if true, only search in the price list we specified, we do not search for other prices in other lists or in the product table. Otherwise, if we cannot find a price for the article in the price list, search in other price lists and in the product table
     * @param product product we will get the prices from
     * @param quantity quantity of the product we will get the prices from (in base stock unit)
     * @return Information about the price of the product
     */
    fun getPrice(account: Account?, priceListCode: String? = null, acceptExplicitNilPriceList: Boolean = false, limitFindPriceOnlyToPriceList: Boolean = false, product: Product, quantity: Double): Price {
        //Call the function getPrice of the corresponding integration using all the parameters
        return concrete.getPrice(account, priceListCode, acceptExplicitNilPriceList, limitFindPriceOnlyToPriceList, product, quantity)
    }

    //----------------------------------------------
    //Apply Discounts
    //----------------------------------------------
    fun applyDiscounts(price: Double, discount1: Double, discount2: Double, discount3: Double): Double {
        // The discount maths lives in CommonCatalogController. This overload passes the price and
        // the three discounts through unchanged.
        return CommonCatalogController.applyDiscounts(price, discount1, discount2, discount3)
    }

    fun applyDiscounts(price: Price): Double {
        // Unpacks unitPrice and discount1 to discount3 from the Price, so the result matches the
        // four-argument overload for the same values.
        return CommonCatalogController.applyDiscounts(price.unitPrice, price.discount1, price.discount2, price.discount3)
    }

    fun calculateQuantityStockAndBilling(product: Product, quantity: Double): Quantity {
        // Converts the quantity into both stock and billing units. The conversion rules live in
        // CommonCatalogController.
        return CommonCatalogController.calculateQuantityStockAndBilling(product, quantity)
    }

    fun calculateQuantityStock(product: Product, billingQuantity: Double): Double {
        // Takes a billing-unit quantity and returns its stock-unit equivalent.
        return CommonCatalogController.calculateQuantityStock(product, billingQuantity)
    }

    fun calculateQuantityBilling(product: Product, stockQuantity: Double): Double {
        // The reverse of calculateQuantityStock: takes a stock-unit quantity and returns billing
        // units.
        return CommonCatalogController.calculateQuantityBilling(product, stockQuantity)
    }

    //----------------------------------------------
    //Favourites functions
    //----------------------------------------------
    fun isProductFavourite(productGUID: String): Boolean {
        // Favourites are keyed by GUID together with Entity.product. The add and remove calls
        // below must use the same entity for this check to see them.
        return FavouritesRepository.isFavourite(productGUID, Entity.product)
    }

    fun setProductAsFavourite(productGUID: String) {
        // Writes under Entity.product, the same key that isProductFavourite reads.
        FavouritesRepository.addORModFavourite(productGUID, Entity.product)
    }

    fun removeProductAsFavourite(productGUID: String) {
        FavouritesRepository.deleteFavourite(productGUID, Entity.product)
    }

    /**
     * Builds the cart label for a product from the current order's line for it. Returns null when
     * the order has no such line.
     */
    fun getItemsInCart(productGUID: String): String? {
        //look for items in cart
        val itemInCart = CartController.sharedInstance().getProductItemQuantityForCurrentOrder(productGUID)
        //we have some
        if (itemInCart != null) {
            // Quantity and unit are picked by the same work-unit test, so the number and its unit
            // label always match. Example: work unit stock, quantityStock 12.0 and unitStock "kg"
            // give formatQuantity(12.0) followed by "kg", which goes into the xxx_in_cart resource
            // string.
            val quantity = if(itemInCart.workUnit == ProductWorkUnit.stock) itemInCart.quantityStock else itemInCart.quantityBilling
            val unitOfQuantity = if(itemInCart.workUnit == ProductWorkUnit.stock) itemInCart.unitStock else itemInCart.unitBilling
            // Locale.ROOT makes the upper-casing independent of the device language.
            val formattedText = String.format(res.getString(R.string.xxx_in_cart), GeneralUtils.formatQuantity(quantity)+unitOfQuantity)
            //return the number of items found, in upper case
            return formattedText.uppercase(Locale.ROOT)
        }
        // Reached only when the current order has no line for this product.
        return null
    }

    fun getPriceListPrices(product: Product): java.util.ArrayList<PriceListLine> {
        // Price-list lines come from the integration chosen in init.
        return concrete.getPriceListPrices(product)
    }

    fun getGroupedProducts(groupingCode: String, excludeParent: Boolean = true,  languageCode: String? = null): java.util.ArrayList<Product>{
        // By default the product whose code is the grouping code is left out. Pass excludeParent =
        // false to include it.
        return ProductRepository.findGroupedProducts(groupingCode, excludeParent, languageCode ?: filter.language)
    }

    fun countGroupedProducts(groupingCode: String, excludeParent: Boolean = true): Int {
        // Counts with the same excludeParent rule as getGroupedProducts, but takes no language.
        return ProductRepository.countGroupedProducts(groupingCode, excludeParent)
    }

    fun getRelatedProducts(productGUID: String, languageCode: String? = null): java.util.ArrayList<Product>{
        // Uses the same language fallback as the other find methods.
        return ProductRepository.findRelatedProducts(productGUID, languageCode ?: filter.language);
    }

    fun countRelatedProducts(productGUID: String): Int {
        // Counts without a language argument.
        return ProductRepository.countRelatedProducts(productGUID);
    }

    fun getPresentationProducts(productCode: String): java.util.ArrayList<Product>{
        // Reads the presentations repository whatever the integration type is.
        return KRPresentationsRepository.getPresentations(productCode);
    }

    fun countPresentationProducts(productCode: String): Int {
        // Counts presentations for the same product code that getPresentationProducts uses.
        return KRPresentationsRepository.count(productCode);
    }

    /**
     * The lookup order is: barcode, then Alvedor presentation code, then product code, then
     * alternative codes 1, 2 and 3. The first match wins. Returns null when every lookup fails.
     * The Alvedor steps depend on the integrationType field.
     */
    fun findProductForQuickEntry(code: String): Product? {
        //look for the product with the barcode
        var product = ProductRepository.findByBarCode(code, filter.language);
        //if found, return anyways
        if(product != null ) return  product
        //Finding with barcode has not retrieved anything, look for code in presentations ERP
        if(integrationType == IntegrationType.alvedor) {
            //look for the code in the presentations
            product = KRPresentationsRepository.findbyProductCode(code, false, false);
            //if so, return anyways
            if( product != null ) return  product
        }

        //look for the code in the product Table
        product = ProductRepository.findByCode(code, filter.language)
        //if found, return anyways
        if(product != null ) return  product
        //Finding with code has not retrieved anything, look for the alternative codes
        if(integrationType == IntegrationType.alvedor) {
            //look for alternative 1
            product = ProductRepository.findByAlternativeCode1(code, filter.language);
            //if so, return anyways
            if(product != null ) return  product
            //look for alternatives 2 and 3
            product = ProductRepository.findByAlternativeCode2(code, filter.language);
            if( product != null ) return  product
            // The last fallback. Its result is returned whether or not it found anything.
            product = ProductRepository.findByAlternativeCode3(code, filter.language);
        }
        // For non-Alvedor integrations this is the product-code lookup result, which may be null.
        return product;
    }

    /**
     * Exports the web view to a PDF named after the logged-in company, or an empty name when no
     * company is logged in. It first deletes any earlier file of that name in the temp path. It
     * then shows a loading dialog while WebViewToPdf prints, and hands the callback either the
     * result string or null.
     */
    fun savePDF(activity: Activity, webView: WebView, callback: (String?) -> Unit) {
        val customer = LoginController.sharedInstance().loggedInCompany?.name ?: ""
        try {
            // If the delete throws, the exception is ignored so the export still goes ahead.
            File(FilesAndMedia.getTMPPath() + "${customer}.pdf").delete()
        } catch (e: Exception) {
        }

        // The dialog is started before the print job and dismissed in both the success and failure
        // callbacks, so it never stays on screen after either outcome.
        val loading = LoadingDialog(activity)
        loading.startLoadingDialog()
        // The target directory and the "$customer.pdf" name are the same file the delete above
        // removed.
        WebViewToPdf.createWebPrintJob(activity, webView, File(FilesAndMedia.getTMPPath()), "$customer.pdf", object : WebViewToPdf.Callback {
            override fun success(result: String?) {
                loading.dismissDialog()
                // Called only after the dialog is dismissed.
                callback(result)
            }

            override fun failure() {
                loading.dismissDialog()
                // Failure gives the caller null, just as a missing result string would.
                callback(null)
            }
        })
    }

    /**
     * Makes the product the one on screen and sets its starting quantity and price. It must run
     * before setNewShowingProductQuantity.
     */
    fun setShowingProductAndShowingProductPrice(product: Product){
        showingProduct = product;

        // Takes the larger of minUnitSale and multiple. Example: minUnitSale 6.0 and multiple 4.0
        // give 6.0; with equal values, multiple is used and the result is the same.
        val minimumQ = if (product.minUnitSale > product.multiple)  product.minUnitSale else product.multiple;

        // The !! throws if CartController returns null for this product.
        val quantity = CartController.sharedInstance().howManyItemsInCurrentOrder(product)!!;

        // Uses the same work-unit rule as getItemsInCart, so the quantity is in the unit the cart
        // line works in.
        showingProductQuantity = if(quantity.workUnit == ProductWorkUnit.stock) quantity.quantityStock else  quantity.quantityBilling;

        // An empty cart line falls back to the minimum. Example: 0.0 in the cart with minUnitSale
        // 6.0 and multiple 4.0 sets the quantity to 6.0, and the price is then looked up for 6.0.
        if (showingProductQuantity == 0.0) {
            showingProductQuantity = minimumQ
        }

        // Set the showing product price (depends on quantity)
        showingProductPrice = CartController.sharedInstance().getPriceForCurrentOrder(product, quantity = showingProductQuantity);
    }

    /**
     * Stores the new quantity as given, with no minimum or multiple check. It re-prices because
     * the price depends on quantity, and it requires showingProduct to be set already.
     */
    fun setNewShowingProductQuantity(quantity: Double){
        showingProductQuantity = quantity;
        // The !! throws if setShowingProductAndShowingProductPrice has not run on this object.
        showingProductPrice = CartController.sharedInstance().getPriceForCurrentOrder(showingProduct!!, quantity = showingProductQuantity);
    }

    fun findCategory(code: String): Category? {
        // Reads the language from sharedInstance(), not this.filter. After dispose these can be
        // different objects.
        return CategoryRepository.findByCode(code, sharedInstance().filter.language);
    }

    fun findParentCategory(productGUID: String): Category? {
        // Uses the same sharedInstance() language lookup as findCategory.
        return CategoryRepository.findParentCategory(productGUID, sharedInstance().filter.language);
    }

    /**
     * Four fixed entries come first: all, featured, favs and new_items. Then, in this order,
     * backorder items, recent sales and items in cart are added, each only when its condition
     * holds. Each code string is the value carried by the resulting Category.
     */
    fun getQuickFilters(): java.util.ArrayList<Category> {
        val quickFilters = ArrayList<Category>()
        quickFilters.add(Category(name = res.getString(R.string.All_products).uppercase(), code = "all_artiles", icon = R.drawable.squared_menu_icon));
        quickFilters.add(Category(name = res.getString(R.string.Featured).uppercase(), code = "featured", icon = R.drawable.box_important_icon));
        quickFilters.add(Category(name = res.getString(R.string.Favourite).uppercase(), code = "favs", icon = R.drawable.heart_icon));
        quickFilters.add(Category(name = res.getString(R.string.New_items).uppercase(), code = "new_items", icon = R.drawable.new_icon));
        //Material Pendiente de Entrega
        if (CartController.sharedInstance().existsCurrentOrder() && CartController.sharedInstance().getCurrentOrderType()
            == OrderType.order && UserSettings.enableMaterialPendienteEntrega() )
            // Added only when a current order exists, its type is OrderType.order, and the
            // backorder setting is enabled.
            quickFilters.add(Category(name = res.getString(R.string.Backorder_items).uppercase(), code = "items_due_for_delivery", icon = R.drawable.partially_shipped_icon));
        
        //Recent sales
        if (LoginController.sharedInstance().hasPermissions(Permission.customer_Statistics_Sale_View) && CartController.sharedInstance().existsCurrentOrder() && CartController.sharedInstance().currentOrderCustomer != null  )
            // Needs the sales-statistics view permission, a current order, and a customer on that
            // order.
            quickFilters.add(Category(name = res.getString(R.string.Recent_sales).uppercase(), code = "recent_sales", icon = R.drawable.procurement_icon));
        //Items in cart
        if (CartController.sharedInstance().existsCurrentOrder())
            // Shown whenever a current order exists, whatever its type.
            quickFilters.add(Category(name = res.getString(R.string.Items_in_cart).uppercase(), code = "currently_in_cart", icon = R.drawable.shopping_cart_icon));
        return quickFilters
    }

    /**
     * Loads two levels only: the children of categoryGUID, then each child's own children. Deeper
     * levels are not filled. A null manufacturer passes a null brand GUID.
     */
    fun getCategories(manufacturer: Manufacturer?, categoryGUID: String?): java.util.ArrayList<Category> {

        val result = getChildren(categoryGUID, manufacturer?.manufacturerGUID)
        for(category in result){
            // One repository query runs per top-level child, so a parent with 10 children makes 11
            // queries in total.
            category.childs = getChildren(category.categoryGUID, manufacturer?.manufacturerGUID)
        }
        return result;
    }

    private fun getChildren(parentGUID: String?, brandGUID: String?): java.util.ArrayList<Category> {
        // Uses the same sharedInstance() language lookup as findCategory.
        return CategoryRepository.getChilds(parentGUID, brandGUID, sharedInstance().filter.language);
    }

    /**
     * Returns active top-level categories whose code or name matches the search text regardless of
     * accents, ordered by sortOrder and then name.
     */
    fun getCategoriesForLinesOfInterest(search: String): Cursor? {
        val clauses = ArrayList<Clause>()

        // The search text has its accents stripped before it is passed to the GLOB helper for both
        // columns.
        val preparedText = DBUtils.normalizeAccents(search)
        clauses.add(Clause("AND", "("+DBUtils.noAccentGLOB("category.code", preparedText)+" OR "+DBUtils.noAccentGLOB("category.name", preparedText)+")"))

        clauses.add(Clause("AND", "category.status = 1"))
        // An empty parent value marks a top-level category, so child categories never show up in
        // this list.
        clauses.add(Clause("AND", "category.parent = ''"))

        return CategoryRepository.getCursor(clauses, "category.sortOrder, category.name");
    }

    //Uses Code and not GUID
    fun getBrands(searchText: String = ""): Cursor?{
        // Always restricts to manufacturers with status 1. A name filter is added only for
        // non-empty text, and a code filter only when the user has allowed brands; an empty
        // allowed list means no brand restriction.
        val clauses = ArrayList<Clause>()

        clauses.add(Clause("AND", "manufacturer.status=1"))

        if(searchText.count() > 0){
            clauses.add(Clause("AND", DBUtils.noAccentGLOB("manufacturer.name", searchText)))
        }
        if(!UserSettings.brandsAllowed().isEmpty()){
            // Example: allowed codes A and B produce manufacturer.code IN ('A','B').
            clauses.add(Clause("AND", "manufacturer.code IN ('"+UserSettings.brandsAllowed().joinToString("','") +"')"))
        }

        return ManufacturerRepository.getCursor(clauses, "sorting, name")
    }

    fun checkIfExistsBrands(): Boolean{
        // Gives only a yes or no answer; no filters are applied.
        return ManufacturerRepository.checkIfExists()
    }

    /**
     * Builds the stock label, text, colour and number for the UI. The billing work unit reads
     * billing stock; any other work unit reads stock quantity.
     */
    fun getStock(product: Product): StockToPresentUI{
        val sStock = if(product.workUnit == ProductWorkUnit.billing) res.getString(R.string.stock_inv) else res.getString(R.string.Stock)
        val stock: Double = if (product.workUnit == ProductWorkUnit.billing)  product.productStock.quantityBilling else product.productStock.quantityStock
        // A multi-unit product shows the unit that matches its work unit. A single-unit product
        // always shows unitBilling.
        val units: String = if (product.isMultiunit() ) if (product.workUnit == ProductWorkUnit.billing) product.unitBilling else product.unitStock else product.unitBilling
        val stockColor: Int
        val stockText: String
        // If stock is hidden, or shown in any way other than explicitly, only in-stock or no-stock
        // text appears; any amount above 0.0 counts as in stock.
        if(!UserSettings.shouldShowStock() || UserSettings.productStockLocation() != ShowStockMethod.explicitly){
            stockText = if (stock > 0.0) res.getString(R.string.In_stock) else res.getString(R.string.No_Stock)
            stockColor = if (stock > 0.0) R.color.fontColor else R.color.dynamicRed
        }
        else{
            // Puts the label, then the raw Double text joined to the unit. For example, 3.0 is
            // written as "3.0" followed by the unit.
            stockText = sStock.separateTextBy(stock.toString().separateTextBy(units, ""), ": ")

            // Example: 8.0 gives fontColor, 3.0 gives dynamicYellow, and 0.0 or a negative amount
            // gives dynamicRed.
            stockColor = if (stock > 5) R.color.fontColor else if(stock <= 5 && stock > 0) R.color.dynamicYellow else R.color.dynamicRed
        }

        // The raw number is returned alongside the texts so callers can make their own
        // comparisons.
        return StockToPresentUI(sStock, stockText, stockColor, stock)
    }

    fun getTaxDescription(taxCode: String): String {
        // The description comes straight from the taxes repository by code.
        return TaxesRepository.getDescriptionByCode(taxCode)
    }

    /**
     * Builds the ordered list of detail-screen cells: the main section, optional description and
     * tags, then header rows followed by key/value rows, and finally the footer. Each optional row
     * is skipped when its field key is in fieldsToHideOnDetail.
     */
    fun getProductInfo(product: Product): ArrayList<ProductCellObject>{
        var sections = ArrayList<ProductCellObject>()

        sections.add(ProductCellObject(ProductDetailTag.mainSection))

        // The translated description is preferred, and the base description is used when there is
        // no translation.
        var desc = product.descriptionTranslation ?: product.description
        if(desc.count() > 0){
            sections.add(ProductCellObject(ProductDetailTag.description, "",  product.descriptionTranslation ?: product.description));
        }

        // The tags cell appears if any one of these holds: the product is new, it is featured, it
        // is not for sale, or it has notes.
        if((product.isNew() || product.isFeatured() || product.isForSale() == false || NoteController.hasNotes(product.productGUID, NoteRelatedEntity.product))){
            sections.add(ProductCellObject(ProductDetailTag.tags));
        }

        sections.add(ProductCellObject(res.getString(R.string.Item_info).uppercase()));

        // If no tax matches the product's tax code, both the tax row and the equalization row are
        // skipped.
        val tax = CartController.sharedInstance().findTax(product.taxCode)
        if(tax != null) {
            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.tax.value)){
                // Example: description "VAT" with rate 21.0 becomes "VAT" and "(21.0%)" joined by
                // a space.
                val descriptionOfTax = tax.description.separateTextBy("(" + tax.rate + "%)", " ");
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Tax), descriptionOfTax));
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.eqTax.value)){
                // A zero equalization tax gets no row.
                if(tax.equalizationTax > 0.0)
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Equalization_Tax), tax.equalizationTax.toString() + "%"));
            }
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.stockUnits.value)){
            // Single-unit products get no stock-unit row.
            if(product.isMultiunit())
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Units_stock), product.unitStock));
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.rrt.value)){
            // The recommended retail price is always shown unless hidden, even when it is zero.
            sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.RRT), GeneralUtils.formatPrice(product.recommendedRetailPrice, currencySymbol = UserSettings.currencySymbol())));
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.minQuan.value)){
            // A minUnitSale of 0.0 is treated as no minimum, so no row appears.
            if(product.minUnitSale != 0.0)
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Min_qty), product.minUnitSale.toString()));
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.maxQuan.value)){
            //0 and 1999999999 mean there is no maximum
            if(product.maxUnitSale != 0.0 && product.maxUnitSale != 1999999999.0)
                // Shown as the raw Double text, for example "24.0".
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Max_qty), product.maxUnitSale.toString()));
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.isService.value)){
            if(product.isService())
                 sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Is_Service).capitalized(), ""));
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.presentation.value)){
            // This row and the Alvedor block below check UserSettings.integrationType(), not the
            // integrationType field that the search functions use.
            if(UserSettings.integrationType() == IntegrationType.alvedor){
                // A null or empty presentation gets no row.
                if(product.krPresentation != null && product.krPresentation!!.count() > 0)
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Presentation), product.krPresentation!!));
            }
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.newFromToDate.value)){
            // A row appears only when both dates are set. Each is formatted with the user's date
            // format and the two are joined with " - ".
            if(product.newFromDate != null && product.newToDate != null){
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.New_from_to), product.newFromDate!!.dateToString(UserSettings.dateFormat()).separateTextBy(product.newToDate!!.dateToString(UserSettings.dateFormat()), " - ")));
            }
        }

        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.dateAvailable.value)){
            // Availability dates in the past or present are not shown.
            if(isInFuture(product.dateAvailable)){
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Date_available), product.dateAvailable.dateToString(UserSettings.dateFormat())))
            }
        }

        // The Units header uses the same three conditions as its rows, so it appears only when at
        // least one of them will be added. If a row's condition changes, this test must change
        // too.
        if((!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.multiple.value) && product.multiple != 1.0) || (!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.billingUnits.value) && product.isMultiunit()) || (!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.dimensions.value) && product.getDimensions().count() > 0)){
            sections.add(ProductCellObject(res.getString(R.string.Units).uppercase()));

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.multiple.value) && product.multiple != 1.0){
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Multiple), product.multiple.toString()));
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.billingUnits.value)){
                if(product.isMultiunit())
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Units_inv), product.unitBilling));
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.dimensions.value)){
                if(product.getDimensions().count() > 0)
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Dimensions), product.getDimensions()));
            }
        }

        // This header is always added, even when no rows follow it.
        sections.add(ProductCellObject(res.getString(R.string.Other_information).uppercase()));
        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.alternativeCode1.value)){
            // An empty first alternative code gets no row.
            if(product.alternative1.count() > 0)
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.alternative_code_1), product.alternative1));
        }

        //More info only for Alvedor company
        if(UserSettings.integrationType() == IntegrationType.alvedor) {

            // Each fee row uses the product's own fee name as its label. It needs its setting
            // enabled and a non-zero amount.
            if(UserSettings.aplicarResidus1() && product.krTasa1 != 0.0){
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, product.krTasa1Name.capitalized(), GeneralUtils.formatPrice(product.krTasa1, currencySymbol = UserSettings.currencySymbol())))
            }

            if(UserSettings.aplicarResidus2() && product.krTasa2 != 0.0){
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, product.krTasa2Name.capitalized(), GeneralUtils.formatPrice(product.krTasa2, currencySymbol = UserSettings.currencySymbol())))
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.alternativeCode2.value)){
                // The second and third alternative codes are checked only under the Alvedor
                // integration.
                if(product.krAlternative2.count() > 0)
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.alternative_code_2), product.krAlternative2));
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.alternativeCode3.value)){
                if(product.krAlternative3.count() > 0)
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.alternative_code_3), product.krAlternative3));
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.family.value)){
                // Shows "code - description" when the family object is loaded, the bare family
                // code if only that is set, and nothing otherwise. Subfamily and category below
                // use the same rule.
                if(product.krFamily != null){
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Family), product.krFamily!!.code + " - " + product.krFamily!!.description))
                }
                else if(product.krFamilyCode.count() > 0){
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Family), product.krFamilyCode))
                }
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.subFamily.value)){
                if(product.krSubFamily != null){
                    // Uses the same object, code, or nothing rule as family.
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Subfamily), product.krSubFamily!!.code + " - " + product.krSubFamily!!.description))
                }
                else if(product.krSubFamilyCode.count() > 0){
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Subfamily), product.krSubFamilyCode))
                }
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.category.value)){
                if(product.krCategory != null){
                    // Uses the same object, code, or nothing rule as family.
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Category), product.krCategory!!.code + " - " + product.krCategory!!.description))
                }
                else if(product.krCategoryCode.count() > 0){
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Category), product.krCategoryCode))
                }
            }
            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.type.value)){
                // An empty type gets no row.
                if(product.krType.count() > 0){
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Type), product.krType))
                }
            }

            if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.productVarious.value)){
                // Only the value 1 produces a Yes row. Any other value adds nothing.
                if(product.krVarious == 1)
                    sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Product_various), res.getString(R.string.Yes)));
            }
        }

        var isGrouped = false
        if(!UserSettings.fieldsToHideOnDetail().contains(ProductDetailFields.groupedCode.value)){
            // A product whose code equals its own grouping code gets no row, nor does one with an
            // empty grouping code.
            if((product.groupingCode.count() > 0 || isGrouped) && product.groupingCode != product.code)
                sections.add(ProductCellObject(ProductDetailTag.oneKeyValue, res.getString(R.string.Grouped_under_SKU), product.groupingCode));
        }

        // The footer is always the last cell.
        sections.add(ProductCellObject(ProductDetailTag.footer))

        return sections;
    }




}
