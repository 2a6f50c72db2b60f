/*
 * Rebuilds a date-time row's value from the shared date and time cells whenever the watched text
 * changes, reports it to the adapter's listener, and stores it with a time-only display string.
 * Rows of other types, or rows with either cell empty, are left untouched, and the typed text
 * itself is never read.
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

class PlainTextTimeWatcher(
    private val row: FormRow,
    private val selectedDate: Ref.ObjectRef<Date?>,
    private val selectedTime: Ref.ObjectRef<Date?>,
    private val adapter: FormRowsAdapter,
    private val holder: FormRowsAdapter.PlainTextViewHolder,
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (row.type == FormRowTypes.dateTimePicker && selectedDate.element != null && selectedTime.element != null) {
            val date = selectedDate.element!!
            val hour = selectedTime.element!!.hour()
            val minute = selectedTime.element!!.minute()
            // This is the same merge PlainTextDateTimeWatcher does: the day comes from the date
            // cell, and the hour and minute come from the time cell.
            val changedDate = date.changeDateComponent(hourOfDay = hour, minutes = minute)
            adapter.listener?.onValueChange(row, changedDate, holder.bindingAdapterPosition)
            // The display string uses the time format, whereas PlainTextDateTimeWatcher stores the
            // same merged date with the human-readable date format.
            row.rowValue = FormRowValueObject(
                changedDate, changedDate.dateToString(customFormat = DateFormat.time.format, timeZoneType = TimeZoneType.local)
            )
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
