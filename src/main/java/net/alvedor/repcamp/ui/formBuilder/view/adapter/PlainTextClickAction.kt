/*
 * Forwards a tap on a plain-text row to the adapter's listener as an item click, passing the
 * holder's current position.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow

internal class PlainTextClickAction(
    private val adapter: FormRowsAdapter,
    private val row: FormRow,
    private val holder: FormRowsAdapter.PlainTextViewHolder,
) : () -> Unit {
    override fun invoke() {
        adapter.listener?.onItemClick(row, holder.bindingAdapterPosition)
    }
}
