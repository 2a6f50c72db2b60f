/*
 * Pairs a label with a backgroundColor that the adapter reads as a color resource id.
 */
package net.alvedor.repcamp.ui.catalog.detail.adapter

data class ProductTag(
        val label: String,
        val backgroundColor: Int
)
