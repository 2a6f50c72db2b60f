/*
 * Forwards a tap on a list cell to the adapter's item click listener, with the cell's card view
 * and the position fixed at construction. Nothing happens if either the card view or the listener
 * is null.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

internal class ListCellClickHandler(
    private val viewHolder: CatalogAdapter.ListCellViewHolder,
    private val adapter: CatalogAdapter,
    private val pos: Int,
) : () -> Unit {
    override fun invoke() {
        clickCard()
    }

    private fun clickCard() {
        val cardView = viewHolder.cardView
        if (cardView != null) {
            adapter.onClickListener?.onItemClickListener(cardView, pos)
        }
    }
}
