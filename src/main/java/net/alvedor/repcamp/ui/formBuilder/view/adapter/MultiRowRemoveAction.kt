/*
 * Turns a remove action on a multi-row item into an onRemoveMultiRowClick call on the adapter's
 * listener, passing the row and the holder's position.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow

internal class MultiRowRemoveAction(
    private val adapter: FormRowsAdapter,
    private val row: FormRow,
    private val holder: FormRowsAdapter.MultiRowViewHolder,
) : () -> Unit {
    override fun invoke() {
        adapter.listener?.onRemoveMultiRowClick(row, holder.bindingAdapterPosition)
    }
}
