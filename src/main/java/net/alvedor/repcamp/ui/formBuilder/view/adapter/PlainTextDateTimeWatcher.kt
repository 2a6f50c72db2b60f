/*
 * Keeps a form row's value in step with its text field on every text change, building the value
 * according to the row type. Date and date-time rows ignore the typed text and read the shared
 * date and time cells, which the picker and clear actions fill, so those cells must hold their new
 * values before the text changes. Other rows use the text itself. Each branch has its own
 * conditions for notifying the listener and setting rowValue.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import android.text.Editable
import android.text.TextWatcher
import java.util.Date
import kotlin.jvm.internal.Ref
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.changeDateComponent
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.hour
import net.alvedor.repcamp.AlvedorKit.minute
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject

class PlainTextDateTimeWatcher(
    private val row: FormRow,
    private val selectedDate: Ref.ObjectRef<Date?>,
    private val selectedTime: Ref.ObjectRef<Date?>,
    private val adapter: FormRowsAdapter,
    private val holder: FormRowsAdapter.PlainTextViewHolder,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (row.type) {
            FormRowTypes.dateTimePicker -> {
                // Nothing happens until both cells hold a value, so picking only a date on such a
                // row reports nothing.
                if (selectedDate.element != null && selectedTime.element != null) {
                    val date = selectedDate.element!!
                    val hour = selectedTime.element!!.hour()
                    val minute = selectedTime.element!!.minute()
                    // Keeps the day from the date cell and takes the hour and minute from the time
                    // cell; for example, hour 14 and minute 30 are set on the picked day.
                    val changedDate = date.changeDateComponent(hourOfDay = hour, minutes = minute)
                    adapter.listener?.onValueChange(
                        row, changedDate, holder.bindingAdapterPosition
                    )
                    row.rowValue = FormRowValueObject(
                        changedDate, changedDate.dateToString(
                            customFormat = DateFormat.humanReadableDate.format, timeZoneType = TimeZoneType.local
                        )
                    )
                }
            }

            FormRowTypes.datePicker -> {
                // This is reported even when the cell is null, as after a clear, and in that case
                // rowValue keeps its previous value.
                adapter.listener?.onValueChange(row, selectedDate.element, holder.bindingAdapterPosition)
                selectedDate.element?.let {
                    row.rowValue =
                        FormRowValueObject(it, it.dateToString(customFormat = DateFormat.humanReadableDate.format,
                            timeZoneType = TimeZoneType.local))
                }
            }

            // Custom selectors set their own value
            FormRowTypes.customSelector -> {}

            else -> {
                // The typed text serves as both the stored value and its display string, and
                // rowValue is set before the listener runs.
                row.rowValue = FormRowValueObject(s.toString(), s.toString())
                adapter.listener?.onValueChange(
                    row, s.toString(), holder.bindingAdapterPosition
                )
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
