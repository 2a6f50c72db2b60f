/*
 * Chooses which products the related-products dialog loads and which title it shows.
 */
package net.alvedor.repcamp.ui.catalog.related

enum class ProductRelatedType {
    related,
    presentation
}
