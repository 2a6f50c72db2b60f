/*
 * Two grouping choices, by product or by year, carrying no values.
 */
package net.alvedor.repcamp.db.repositories

enum class SoldItemsGroupBy {
    product,
    year
}
