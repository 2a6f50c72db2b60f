package net.alvedor.repcamp.api.services

/**
 * Quick filter the catalog opens with (company parameter "catalog_default_filter"). Each value is
 * the code of the matching quick filter in CategoryHighlightSubMenu / CatalogController.getQuickFilters.
 */
enum class CategoryFilterType(val stringValue: String) {
    allArticles(CategoryHighlightSubMenu.ALL_ARTICLES),
    featured(CategoryHighlightSubMenu.FEATURED),
    favourite(CategoryHighlightSubMenu.FAVS),
    new(CategoryHighlightSubMenu.NEW_ITEMS);

    companion object {
        /**
         * Unknown or empty codes fall back to allArticles.
         */
        fun getValue(value: String): CategoryFilterType {
            for (type in values()) {
                if (type.stringValue == value) return type
            }
            return allArticles
        }
    }
}
