package net.alvedor.repcamp.ui.generic.calendarCircleIndicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.DayViewDecorator
import java.util.Calendar
import java.util.Date
import net.alvedor.repcamp.R

/**
 * Marks with a small dot under the number every day of the date picker that holds one of dates
 * (compared by day in the device's time zone). The dot is white on the selected day.
 */
class CircleIndicatorDecorator(private val dates: ArrayList<Date>) : DayViewDecorator() {

    /** year * 10000 + month * 100 + day, month counted from 0 as the picker passes it. */
    private val days: Set<Int> by lazy {
        val calendar = Calendar.getInstance()
        dates.map { date ->
            calendar.time = date
            dayKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }.toSet()
    }

    override fun getCompoundDrawableBottom(context: Context, year: Int, month: Int, day: Int, valid: Boolean, selected: Boolean): Drawable? {
        if (!valid || dayKey(year, month, day) !in days) return null
        val size = (5 * context.resources.displayMetrics.density).toInt()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (selected) Color.WHITE else context.getColor(R.color.colorPrimary))
            setSize(size, size)
            // The picker sets the drawables with setCompoundDrawables, which needs bounds.
            setBounds(0, 0, size, size)
        }
    }

    private fun dayKey(year: Int, month: Int, day: Int) = year * 10000 + month * 100 + day

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLongArray(dates.map { it.time }.toLongArray())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CircleIndicatorDecorator> {
            override fun createFromParcel(source: Parcel): CircleIndicatorDecorator =
                CircleIndicatorDecorator(ArrayList((source.createLongArray() ?: LongArray(0)).map { Date(it) }))

            override fun newArray(size: Int): Array<CircleIndicatorDecorator?> = arrayOfNulls(size)
        }
    }
}
