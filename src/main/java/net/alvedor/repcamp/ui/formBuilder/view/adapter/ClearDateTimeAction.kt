/*
 * Clears a date-and-time row by emptying both text fields and both shared cells, then reports the
 * cleared value to the adapter's listener.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import java.util.Date
import kotlin.jvm.internal.Ref
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow

internal class ClearDateTimeAction(
    private val holder: FormRowsAdapter.PlainTextViewHolder,
    private val selectedDate: Ref.ObjectRef<Date?>,
    private val selectedTime: Ref.ObjectRef<Date?>,
    private val adapter: FormRowsAdapter,
    private val row: FormRow,
) : () -> Unit {
    override fun invoke() {
        holder.input.setText("")
        holder.secondaryInput.setText("")
        selectedDate.element = null
        selectedTime.element = null
        // Only the date cell is passed, and it was set to null above, so the listener receives
        // null for the whole row.
        adapter.listener?.onValueChange(row, selectedDate.element, holder.bindingAdapterPosition)
    }
}
