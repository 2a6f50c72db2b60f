/*
 * Extension functions on java.util.Date and String for relative-time text, parsing and formatting,
 * calendar arithmetic, day comparisons and field reads. Most of them copy the Date into a fresh
 * Calendar.getInstance(), which uses the default zone and locale, then set, add or read fields
 * there and return a new Date or an Int. Parsing and formatting default to RFC3339Format read in
 * UTC, and isYesterday and isTomorrow shift the current time before calling isSameDayAsDate.
 */
package net.alvedor.repcamp.AlvedorKit

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Each larger unit is rounded from the previous rounded one with Math.rint, which sends halves to
 * the even neighbour, and the first matching branch wins: 3570 s is 59.5 min, rounded to 60, so
 * the minute branch is skipped and rint(60/60) = 1 gives one_hour_ago. A receiver in the future
 * gives negative seconds and lands on just_now.
 */
fun Date.relativeTimeToString() : String{
//  Time since
    val timeAgoInSeconds = System.currentTimeMillis() / 1000 - this.time / 1000

    val timeAgoInMinutes = Math.rint((timeAgoInSeconds / 60.toDouble()))
    val timeAgoInHours = Math.rint(timeAgoInMinutes / 60)
    val timeAgoInDays = Math.rint(timeAgoInHours / 24)

    val xxxSeconds = (timeAgoInSeconds).toInt()
    val xxxMinutes = (timeAgoInMinutes).toInt()
    val xxxHours = (timeAgoInHours).toInt()
    val xxxDays = (timeAgoInDays).toInt()

    return when {
        timeAgoInSeconds < 10 -> AppDelegate.res.getString(R.string.just_now)
        timeAgoInSeconds < 60 -> String.format(AppDelegate.res.getString(R.string.xxx_seconds_ago), xxxSeconds)
        timeAgoInMinutes < 60 -> if (xxxMinutes == 1) AppDelegate.res.getString(R.string.one_minute_ago) else String.format(AppDelegate.res.getString(R.string.xxx_minutes_ago), xxxMinutes)
        // Rounded hours decide here: 84600 s is 23.5 h, which rounds to 24, so the day branch gets
        // rint(24/24) = 1 and returns one_day_ago.
        xxxHours < 24 -> if (xxxHours == 1) AppDelegate.res.getString(R.string.one_hour_ago) else String.format(AppDelegate.res.getString(R.string.xxx_hours_ago), xxxHours)
        xxxDays < 7 -> if (xxxDays == 1) AppDelegate.res.getString(R.string.one_day_ago) else String.format(AppDelegate.res.getString(R.string.xxx_days_ago), xxxDays)
        else -> this.toString()
    }
}

fun Date.isInPast(): Boolean {
    return this.before(Date())
}

fun Date.isYesterday(): Boolean {
    return this.isSameDayAsDate(Date().dateBySubtracting(TimeUnit.day, 1))
}

fun Date.isToday(): Boolean {
    return this.isSameDayAsDate(Date())
}

fun Date.isTomorrow(): Boolean {
    return this.isSameDayAsDate(Date().dateByAdding(TimeUnit.day, 1))
}

fun Date.isInFuture(): Boolean {
    return this > Date()
}



/**
 * A new SimpleDateFormat with the default locale is built on each call, so no formatter is shared
 * between calls. The text is read as clock time in the given zone, and the literal Z in
 * RFC3339Format plays no part in that. Unparseable text returns null.
 */
fun String.stringToDate(customFormat: String = DateFormat.RFC3339Format.format, timeZoneType: TimeZoneType = TimeZoneType.utc): Date? {
    var date: Date? = null
    val dateFormat = SimpleDateFormat(customFormat, Locale.getDefault())
    dateFormat.timeZone = timeZoneType.timeZone
    try {
        date = dateFormat.parse(this)
    } catch (e: ParseException) {
        return null
    }

    return date
}

/**
 * With the defaults, the instant is written as UTC clock time followed by a literal Z, which is
 * the pattern stringToDate reads by default.
 */
fun Date.dateToString(customFormat: String = DateFormat.RFC3339Format.format, timeZoneType: TimeZoneType = TimeZoneType.utc): String {
    val dateFormat = SimpleDateFormat(customFormat, Locale.getDefault())
    dateFormat.timeZone = timeZoneType.timeZone
    return dateFormat.format(this)
}

/**
 * Milliseconds are not reset, so 10:15:30.250 becomes 00:00:00.250; dateAtEndOfDay keeps them too.
 */
fun Date.dateAtStartOfDay(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    return calendar.time
}

fun Date.dateAtEndOfDay(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    return calendar.time
}

/**
 * Calendar.add carries overflow into larger fields, so January 31 plus one day is February 1, and
 * a negative value moves the date back.
 */
fun Date.dateByAdding(type: TimeUnit, value: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    when (type) {
        TimeUnit.second -> calendar.add(Calendar.SECOND, value)
        TimeUnit.minute -> calendar.add(Calendar.MINUTE, value)
        TimeUnit.hour -> calendar.add(Calendar.HOUR, value)
        TimeUnit.day -> calendar.add(Calendar.DAY_OF_MONTH, value)
    }
    return calendar.time
}

fun Date.dateBySubtracting(type: TimeUnit, value: Int): Date {
    val negativeOffset = value * -1
    val calendar = Calendar.getInstance()
    calendar.time = this
    when (type) {
        TimeUnit.second -> calendar.add(Calendar.SECOND, negativeOffset)
        TimeUnit.minute -> calendar.add(Calendar.MINUTE, negativeOffset)
        TimeUnit.hour -> calendar.add(Calendar.HOUR, negativeOffset)
        TimeUnit.day -> calendar.add(Calendar.DAY_OF_MONTH, negativeOffset)
    }
    return calendar.time
}

/**
 * The result is endDate minus the receiver, truncated to whole seconds by Long division: 5,400,500
 * ms gives 5400 s, or 1.5 hours. An earlier endDate gives a negative value.
 */
fun Date.timeDifference(endDate: Date, unit: TimeUnit): Double {
    val secondDifference = (endDate.time - time) / 1000
    return when (unit) {
        TimeUnit.second -> secondDifference.toDouble()
        TimeUnit.minute -> secondDifference / 60.toDouble()
        TimeUnit.hour -> secondDifference / 60.toDouble() / 60.toDouble()
        TimeUnit.day -> secondDifference / 60.toDouble() / 60.toDouble() / 24.toDouble()
    }
}

/**
 * Both dates are read in the default zone, so whether two instants share a day depends on that
 * zone.
 */
fun Date.isSameDayAsDate(date: Date): Boolean {
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()
    calendar1.time = this
    calendar2.time = date
    return calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
}

/**
 * A minute of 30 or more adds an hour before the hour is read, so 10:30 gives 11 and 23:45 gives
 * 0.
 */
fun Date.nearestHour(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this

    var minutes = calendar.get(Calendar.MINUTE)
    if (minutes >= 30) {
        calendar.add(Calendar.HOUR, 1)
    }

    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)

    return calendar.time.hour()
}


/*
 * Date Components
 * */

fun Date.year(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.YEAR)
}

/**
 * Calendar.MONTH is zero-based, so January is 0.
 */
fun Date.month(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.MONTH)
}

fun Date.week(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.WEEK_OF_YEAR)
}

/**
 * This is the day of the year; dayOfTheMonth gives the day of the month.
 */
fun Date.day(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.DAY_OF_YEAR)
}

fun Date.hour(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.HOUR_OF_DAY)
}

fun Date.minute(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.MINUTE)
}

fun Date.seconds(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.SECOND)
}

// 1 (sunday) -> 7 (saturday)
fun Date.weekday(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.DAY_OF_WEEK)
}

/**
 * This counts occurrences of the weekday within the month, so days 15 to 21 give 3.
 */
fun Date.nthWeekday(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH)
}

fun Date.dayOfTheMonth(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.DAY_OF_MONTH)
}

/**
 * Moves to the Monday of the receiver's Calendar week, whose first day comes from the default
 * locale, and returns that Monday's day of the year.
 */
fun Date.firstDayOfWeek(): Int {
    val calendar = Calendar.getInstance()
    calendar.clear()
    calendar.timeInMillis = time
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    return calendar.time.day()
}

/**
 * Adds six days to the receiver itself, not to a week start, so a Wednesday gives the day of the
 * year of the following Tuesday.
 */
fun Date.lastDayOfWeek(): Int {
    val calendar = Calendar.getInstance()
    calendar.clear()
    calendar.time = this
    calendar.add(Calendar.DAY_OF_WEEK, 6)
    return calendar.time.day()
}

fun Date.isWeekday(): Boolean {
    return !isWeekend()
}

fun Date.isWeekend(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
}

/*
 * END OF Date Components
 */
fun Date.changeDateComponent(year: Int? = null, month: Int? = null, dayOfMonth: Int? = null, hourOfDay: Int? = null, minutes: Int? = null): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this

    // Each non-null argument replaces its field and null keeps the current value. Month is
    // zero-based, and the lenient default Calendar rolls out-of-range values over, so a dayOfMonth
    // of 32 in January becomes February 1.
    year?.let { calendar.set(Calendar.YEAR, it) }
    month?.let { calendar.set(Calendar.MONTH, it) }
    dayOfMonth?.let { calendar.set(Calendar.DAY_OF_MONTH, it) }
    hourOfDay?.let { calendar.set(Calendar.HOUR_OF_DAY, it) }
    minutes?.let { calendar.set(Calendar.MINUTE, it) }

    return calendar.time
}

fun Date.toUTC(): Date? {
    // Passes the default-zone fields, with a zero-based month, to GeneralUtils.getDateAsUTC. The
    // string it returns is parsed with datePickerFormat in UTC, giving null if it does not match.
    return GeneralUtils.getDateAsUTC(this.year(), this.month(), this.dayOfTheMonth(), this.hour(), this.minute()).stringToDate(DateFormat.datePickerFormat.format)
}

fun Date.toLocale(): Date? {
    // Formats and parses back with the same pattern and the local zone, and the SSS field carries
    // the milliseconds through.
    return this.dateToString(DateFormat.RFC3339Format.format, TimeZoneType.local).stringToDate(DateFormat.RFC3339Format.format, TimeZoneType.local)
}
