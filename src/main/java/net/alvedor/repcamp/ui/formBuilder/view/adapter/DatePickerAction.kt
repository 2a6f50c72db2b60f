/*
 * Opens a styled system date picker that starts on the given year, month and day. When the user
 * confirms, the chosen date goes into the shared date cell and the holder's main text field. The
 * dialog callback hands the values to the companion's onDateSet. That method builds a UTC date,
 * converts it with the date-picker format, and shows it in the local time zone in human-readable
 * form.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import android.app.DatePickerDialog
import java.util.Date
import kotlin.jvm.internal.Ref
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.GeneralUtils

internal class DatePickerAction(
    private val adapter: FormRowsAdapter,
    private val currentYearLocale: Int,
    private val currentMonthLocale: Int,
    private val currentDayOfMonthLocale: Int,
    private val selectedDate: Ref.ObjectRef<Date?>,
    private val holder: FormRowsAdapter.PlainTextViewHolder,
) : () -> Unit {
    override fun invoke() {
        val datePicker = DatePickerDialog(
            adapter.context,
            R.style.DatePickerDialogStyle,
            { _, year, month, dayOfMonth ->
                onDateSet(selectedDate, holder, year, month, dayOfMonth)
            },
            currentYearLocale,
            currentMonthLocale,
            currentDayOfMonthLocale
        )
        datePicker.show()
    }

    companion object {
        private fun onDateSet(
            selectedDate: Ref.ObjectRef<Date?>,
            holder: FormRowsAdapter.PlainTextViewHolder,
            year: Int,
            month: Int,
            dayOfMonth: Int,
        ) {
            // DatePickerDialog reports the month zero-based, so January arrives as 0.
            val pickedDate = GeneralUtils.getDateAsUTC(year, month, dayOfMonth)
            selectedDate.element = pickedDate.stringToDate(customFormat = DateFormat.datePickerFormat.format)
            // The value is built as UTC but shown in the local zone, and if the conversion above
            // gave null, the cell is null and no date string is produced.
            holder.input.setText(selectedDate.element?.dateToString(customFormat = DateFormat.humanReadableDate.format, timeZoneType = TimeZoneType.local))
        }
    }
}
