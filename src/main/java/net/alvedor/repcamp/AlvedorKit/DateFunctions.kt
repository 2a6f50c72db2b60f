/*
 * Top-level functions with no state of their own, so Java-style or argument-first callers can
 * reach the same helpers. Results, nullability and defaults are exactly those of the extensions
 * they wrap.
 */
package net.alvedor.repcamp.AlvedorKit

import java.util.Date

// The same date helpers as DateExtensions.kt, called with the date as first argument
// (e.g. dateToString(date) beside date.dateToString()). Each one hands over to its extension.

fun isInPast(date: Date): Boolean = date.isInPast()

fun isInFuture(date: Date): Boolean = date.isInFuture()

/**
 * The defaults are the pattern held by DateFormat.RFC3339Format and TimeZoneType.utc. The nullable
 * result comes straight from String.stringToDate.
 */
fun stringToDate(string: String, customFormat: String = DateFormat.RFC3339Format.format, timeZoneType: TimeZoneType = TimeZoneType.utc): Date? =
    string.stringToDate(customFormat, timeZoneType)

fun dateToString(date: Date, customFormat: String = DateFormat.RFC3339Format.format, timeZoneType: TimeZoneType = TimeZoneType.utc): String =
    date.dateToString(customFormat, timeZoneType)

fun dateAtStartOfDay(date: Date): Date = date.dateAtStartOfDay()

fun dateAtEndOfDay(date: Date): Date = date.dateAtEndOfDay()

fun dateByAdding(date: Date, type: TimeUnit, value: Int): Date = date.dateByAdding(type, value)

fun dateBySubtracting(date: Date, type: TimeUnit, value: Int): Date = date.dateBySubtracting(type, value)

/**
 * startDate becomes the receiver and endDate the argument, so swapping them swaps them in the
 * extension too. unit picks what the Double counts.
 */
fun timeDifference(startDate: Date, endDate: Date, unit: TimeUnit): Double = startDate.timeDifference(endDate, unit)

fun isSameDayAsDate(date: Date, otherDate: Date): Boolean = date.isSameDayAsDate(otherDate)

fun minute(date: Date): Int = date.minute()

fun year(date: Date): Int = date.year()
