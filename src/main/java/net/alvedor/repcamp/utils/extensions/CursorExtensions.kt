package net.alvedor.repcamp.utils.extensions

import android.database.Cursor
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.stringToDate

/**
 * Column reads by name from the current row. Each gives null when the column is not in the
 * result or holds NULL, so callers can keep their defaults with ?.let.
 */
private fun Cursor.indexOrNull(column: String): Int? =
    getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }

fun Cursor.getString(column: String): String? = indexOrNull(column)?.let { getString(it) }

fun Cursor.getInt(column: String): Int? = indexOrNull(column)?.let { getInt(it) }

fun Cursor.getDouble(column: String): Double? = indexOrNull(column)?.let { getDouble(it) }

/**
 * The text is parsed with format in UTC, the zone dates are stored in. Text that does not match
 * gives null.
 */
fun Cursor.getDate(column: String, format: DateFormat): Date? = getString(column)?.stringToDate(format.format)

@JvmName("getStringOf")
fun getString(cursor: Cursor, column: String): String? = cursor.getString(column)

@JvmName("getIntOf")
fun getInt(cursor: Cursor, column: String): Int? = cursor.getInt(column)

@JvmName("getDoubleOf")
fun getDouble(cursor: Cursor, column: String): Double? = cursor.getDouble(column)

@JvmName("getDateOf")
fun getDate(cursor: Cursor, column: String, format: DateFormat): Date? = cursor.getDate(column, format)
