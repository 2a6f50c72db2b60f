/*
 * Opens a styled system time picker in 24-hour mode, starting on the given hour and minute. When
 * the user confirms, the chosen time goes into the shared time cell and is shown in the holder's
 * secondary text field. onTimeSet builds a UTC date from the hour and minute only, converts it
 * with the date-picker format, and displays it with the time format in the local zone.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import android.app.TimePickerDialog
import java.util.Date
import kotlin.jvm.internal.Ref
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.GeneralUtils

internal class TimePickerAction(
    private val adapter: FormRowsAdapter,
    private val currentHourOfDayLocale: Int,
    private val currentMinuteLocale: Int,
    private val selectedTime: Ref.ObjectRef<Date?>,
    private val holder: FormRowsAdapter.PlainTextViewHolder,
) : () -> Unit {
    override fun invoke() {
        val timePicker = TimePickerDialog(
            adapter.context,
            R.style.TimePickerDialogStyle,
            { _, hourOfDay, minute ->
                onTimeSet(selectedTime, holder, hourOfDay, minute)
            },
            currentHourOfDayLocale,
            currentMinuteLocale,
            true
        )
        // The final true argument above forces the 24-hour clock regardless of the device setting.
        timePicker.show()
    }

    companion object {
        private fun onTimeSet(
            selectedTime: Ref.ObjectRef<Date?>,
            holder: FormRowsAdapter.PlainTextViewHolder,
            hourOfDay: Int,
            minute: Int,
        ){
            // Only hour and minute are passed, so the other parts come from getDateAsUTC's
            // defaults; the watchers read only the hour and minute from this cell.
            val pickedDate = GeneralUtils.getDateAsUTC(hourOfDay = hourOfDay, minutes = minute)
            selectedTime.element = pickedDate.stringToDate(customFormat = DateFormat.datePickerFormat.format)
            holder.secondaryInput.setText(selectedTime.element?.dateToString(customFormat = DateFormat.time.format, timeZoneType = TimeZoneType.local))
        }
    }
}
