/*
 * Groups seven compile-time string keys for highlight sub-menus; because they are const, their
 * values are inlined into any code that reads them.
 */
package net.alvedor.repcamp.api.services

object CategoryHighlightSubMenu {
    const val FAVS = "favs"
    const val CURRENTLY_IN_CART = "currently_in_cart"
    const val FEATURED = "featured"
    const val RECENT_SALES = "recent_sales"
    const val NEW_ITEMS = "new_items"
    const val DUE_FOR_DELIVERY = "items_due_for_delivery"
    const val ALL_ARTICLES = "all_artiles"
}
