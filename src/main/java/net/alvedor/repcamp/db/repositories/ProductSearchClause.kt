/*
 * Holds the state of a product catalog search: free text, brand, a breadcrumb of selected
 * categories, a customer and a set of quick filters. Both constructors seed the quick filters from
 * the user's default catalog filter setting. Each selection method clears the filters it conflicts
 * with before setting its own, so the last selection wins. The path property turns the current
 * state into a display label, while categoryObject and getCurrentCategoriesParent look up the
 * stored category GUID through CategoryRepository only when invoked.
 */
package net.alvedor.repcamp.db.repositories

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.CategoryFilterType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.domain.company.Manufacturer
import net.alvedor.repcamp.domain.company.UserSettings

class ProductSearchClause {

    var searchText: String?
    var isCustomerFilter: Boolean
    var customer: Account?
    var groupedView: Boolean
    var brand: Manufacturer?
    var category: String?
    var getCurrentCategoriesParent: () -> Category?
    var categoryObject: () -> Category?
    var categories = ArrayList<Category>()
    var isFeatured: Boolean
    /**
     * Private setter: only setIsDueForDelivery sets this to true, and every other writer sets it
     * to false.
     */
    var isDueForDelivery: Boolean
        private set
    /**
     * Same rule, with setIsRecentSales as the only place that turns it on; isFastFiltersActive
     * does not count it and path gives it no label.
     */
    var isRecentSales: Boolean
        private set
    var isFavourites: Boolean
    var isNew: Boolean
    var isInCart: CartProductSearchClause
    /**
     * Changed only by setCatalogLanguage and by restoreDefaults with resetLanguage.
     */
    var language: String? = null
        private set

    /**
     * Starts a search for code as the free text; apart from searchText it sets up the same state
     * as the no-argument constructor.
     */
    constructor(code : String) {
        this.searchText = code
        isCustomerFilter = false
        this.customer = null
        this.groupedView = false
        this.brand = null
        this.isDueForDelivery = false
        this.isRecentSales = false
        this.isInCart = CartProductSearchClause()
        //SET FILTER
        if (UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.allArticles) {

            this.isFeatured = false
            this.isFavourites = false
            this.isNew = false
        } else {
            this.isFeatured = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.featured
            this.isFavourites = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.favourite
            this.isNew = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.new
        }

        this.category = null
        this.categories = ArrayList<Category>()
        this.categoryObject = { this.category?.let { CategoryRepository.findByGUID(it, CatalogController.sharedInstance().filter.language, true)} }
        // Looks up the selected category, then the category named by its parent field; yields null
        // if nothing is selected or the category is not found.
        this.getCurrentCategoriesParent = {
            var parent : Category? = null
            if (this.category != null) {
                val currentCategory = CategoryRepository.findByGUID(this.category!!, CatalogController.sharedInstance().filter.language, true)
                if (currentCategory != null) {
                    parent = CategoryRepository.findByGUID(currentCategory.parent, CatalogController.sharedInstance().filter.language)
                }
            }
            parent
        }
    }

    constructor() {
        this.searchText = null
        isCustomerFilter = false
        this.customer = null
        this.groupedView = false
        this.brand = null
        this.isDueForDelivery = false
        this.isRecentSales = false
        this.isInCart = CartProductSearchClause()
        //SET FILTER
        if (UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.allArticles) {

            this.isFeatured = false
            this.isFavourites = false
            this.isNew = false
        } else {
            this.isFeatured = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.featured
            this.isFavourites = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.favourite
            this.isNew = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.new
        }

        this.category = null
        this.categories = ArrayList<Category>()
        this.categoryObject = { this.category?.let { CategoryRepository.findByGUID(it, CatalogController.sharedInstance().filter.language, true) } }
        this.getCurrentCategoriesParent = {
            var parent : Category? = null
            if (this.category != null) {
                val currentCategory = CategoryRepository.findByGUID(this.category!!, CatalogController.sharedInstance().filter.language, true)
                if (currentCategory != null) {
                    parent = CategoryRepository.findByGUID(currentCategory.parent, CatalogController.sharedInstance().filter.language)
                }
            }
            parent
        }
    }

    /**
     * Builds a label such as "[Acme] Tools · Drills  > 'bit'" for brand Acme, categories Tools and
     * Drills, and text bit; the separator is chosen by comparing GUIDs with the last entry, so the
     * final name gets a single space instead of the dot.
     */
    val path: String get() {
        var returnString = ""
        this.brand?.let { returnString = "[" + it.name + "] " }

        if (categories.isNotEmpty()) {
            for (category in this.categories) {
                returnString += category.name
                returnString += if (category.categoryGUID == this.categories.last().categoryGUID) " " else " · "
            }
        } else {
            // With no categories, the first true flag in this order names the view, e.g.
            // isFavourites wins over isNew when both are set.
            returnString += when {
                this.isFavourites -> AppDelegate.res.getString(R.string.Favourite)
                this.isFeatured -> AppDelegate.res.getString(R.string.Featured)
                this.isNew -> AppDelegate.res.getString(R.string.New_items)
                this.isDueForDelivery -> AppDelegate.res.getString(R.string.Backorder_items)
                this.isInCart.isActive() -> AppDelegate.res.getString(R.string.In_cart)
                else -> AppDelegate.res.getString(R.string.All_products)
            }
        }

        if (this.searchText != null) {
            if (this.searchText!!.isNotEmpty()) returnString += " > '" + this.searchText + "'"
        }
        return returnString
    }

    /**
     * Keeps languageCode only if multilanguage is active and the code is among the configured
     * codes; an unknown code falls back to UserSettings.language(), e.g. de becomes the user's
     * language when only en and fr are configured, and a null code or inactive multilanguage
     * stores null.
     */
    fun setCatalogLanguage(languageCode: String? = null) {
        var catalogLanguage = languageCode
        if (languageCode != null && UserSettings.isMultilanguageActive()) {
            if (!UserSettings.catalogMultilanguageCodes().contains(languageCode))
                catalogLanguage = UserSettings.language()
        } else
            catalogLanguage = null
        language = catalogLanguage
    }

    /**
     * True when any quick filter or the customer filter is on; brand, categories, text and
     * isRecentSales are not counted.
     */
    fun isFastFiltersActive(): Boolean {
        return isFeatured || isDueForDelivery || isFavourites || isNew || isCustomerFilter || isInCart.isActive()
    }

    /**
     * Each flag chooses a group to reset, and searchText is always cleared; with forceFilter the
     * three default-driven quick filters are turned off instead of reloaded from the default
     * catalog filter setting.
     */
    fun restoreDefaults(includingCustomer: Boolean = true, includingBrand: Boolean = true, includingCategories: Boolean = true, includingGroupedView: Boolean = true, includingFastFilters: Boolean = true, forceFilter: Boolean = false, resetLanguage: Boolean = false) {
        this.searchText = null
        if (resetLanguage) language = null
        if (includingFastFilters) {
            //SET FILTER
            if (forceFilter) {
                this.isFeatured = false
                this.isFavourites = false
                this.isNew = false
            } else {
                this.isFeatured = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.featured
                this.isFavourites = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.favourite
                this.isNew = UserSettings.defaultFilterWhenOpeningCatalog() == CategoryFilterType.new
            }
            this.isDueForDelivery = false
            isInCart = CartProductSearchClause()
        }
        if (includingCategories) {
            this.category = null
            categories = ArrayList<Category>()
        }
        if (includingBrand) this.brand = null
        if (includingCustomer) {
            this.customer = null
            isCustomerFilter = false
        }
        if (includingGroupedView) this.groupedView = false
    }

    /**
     * Selects a category, or clears the current GUID when category is null while leaving the
     * breadcrumb. Search text and every quick filter are turned off, and brand and customer are
     * kept.
     */
    fun selectedCategory(category: Category?, shouldRemoveSameLevelCategories: Boolean = true) {
        this.category = category?.categoryGUID

        if (shouldRemoveSameLevelCategories && category != null) {
            // Drops every breadcrumb entry that has the same parent, so selecting a sibling
            // replaces it; e.g. [A, B under A] plus C under A gives [A, C].
            if (categories.any { it.parent == category.parent }) categories.removeAll { it.parent == category.parent }
        }

        if (category != null) {
            if(categories.none{it.categoryGUID == category.categoryGUID}) this.categories.add(category)
        }

        this.searchText = null
        this.isFeatured = false
        this.isDueForDelivery = false
        this.isRecentSales = false
        this.isFavourites = false
        this.isNew = false
        isInCart = CartProductSearchClause()
    }

    /**
     * Switching brand restarts browsing: categories, text and all quick filters are cleared, while
     * customer and grouped view stay.
     */
    fun selectedBrand(brand: Manufacturer?) {
        this.brand = brand
        this.category = null
        categories = ArrayList<Category>()
        this.searchText = null
        this.isFeatured = false
        this.isDueForDelivery = false
        this.isRecentSales = false
        this.isFavourites = false
        this.isNew = false
        isInCart = CartProductSearchClause()
    }

    /**
     * Clears text, categories and the other quick filters but keeps the brand, then binds the
     * customer and turns the customer filter on.
     */
    fun setIsDueForDelivery(customer: Account) {
        this.searchText = null
        this.category = null
        categories = ArrayList<Category>()
        this.isFeatured = false
        this.isDueForDelivery = true
        this.isRecentSales = false
        this.isFavourites = false
        this.isNew = false
        isInCart = CartProductSearchClause()
        this.customer = customer
        this.isCustomerFilter = true
    }

    fun setIsRecentSales(customer: Account) {
        this.searchText = null
        this.category = null
        categories = ArrayList<Category>()
        this.isFeatured = false
        this.isDueForDelivery = false
        this.isRecentSales = true
        this.isFavourites = false
        this.isNew = false
        isInCart = CartProductSearchClause()
        this.customer = customer
        this.isCustomerFilter = true
    }
}
