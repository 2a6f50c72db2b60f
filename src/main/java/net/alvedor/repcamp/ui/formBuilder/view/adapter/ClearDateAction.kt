/*
 * Clears a date row by emptying the visible field, resetting the shared date cell, and reporting
 * the now-empty value to the adapter's listener.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import java.util.Date
import kotlin.jvm.internal.Ref
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow

internal class ClearDateAction(
    private val holder: FormRowsAdapter.PlainTextViewHolder,
    private val selectedDate: Ref.ObjectRef<Date?>,
    private val adapter: FormRowsAdapter,
    private val row: FormRow,
) : () -> Unit {
    override fun invoke() {
        holder.input.setText("")
        selectedDate.element = null
        // This reads the cell that was just set to null, so the listener always receives null.
        adapter.listener?.onValueChange(row, selectedDate.element, holder.bindingAdapterPosition)
    }
}
