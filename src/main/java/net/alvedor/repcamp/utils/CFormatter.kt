package net.alvedor.repcamp.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow

/**
 * Number and size formatting with the separators and currency position the caller passes in
 * (GeneralUtils reads them from UserSettings).
 */
object CFormatter {

    /**
     * Rounds half up to decimalPlaces and groups the integer part by thousands. The symbol, when
     * given and not empty, goes before the amount when left and after it, with a space, when right.
     * For example 1234.565 with 2 places, "." and ",", "€" and right gives "1.234,57 €".
     */
    fun number(
        number: Double,
        decimalPlaces: Int,
        thousandsSeparator: CFSeparator,
        decimalSeparator: CFSeparator,
        currencySymbol: String? = null,
        currencyPosition: CFCurrencyPosition = CFCurrencyPosition.left
    ): String {
        val places = decimalPlaces.coerceAtLeast(0)
        val rounded = BigDecimal.valueOf(if (number.isFinite()) number else 0.0).setScale(places, RoundingMode.HALF_UP)
        val digits = rounded.abs().toPlainString()
        val integerPart = digits.substringBefore('.')
        val fractionPart = if (places > 0) digits.substringAfter('.') else ""

        val grouped = StringBuilder()
        integerPart.forEachIndexed { index, c ->
            if (index > 0 && (integerPart.length - index) % 3 == 0) grouped.append(thousandsSeparator.stringValue)
            grouped.append(c)
        }
        if (fractionPart.isNotEmpty()) grouped.append(decimalSeparator.stringValue).append(fractionPart)

        // A value that rounds to zero is shown without a minus sign.
        val sign = if (rounded.signum() < 0) "-" else ""
        return when {
            currencySymbol.isNullOrEmpty() -> sign + grouped
            currencyPosition == CFCurrencyPosition.left -> sign + currencySymbol + grouped
            else -> "$sign$grouped $currencySymbol"
        }
    }

    /**
     * Byte count with one decimal and a unit. si uses steps of 1000 (kB, MB, ...), otherwise
     * steps of 1024 (KiB, MiB, ...). Counts below one step are shown as whole bytes: 512.0 gives
     * "512 B", 1536.0 gives "1.5 KiB" (the decimal mark follows the device locale).
     */
    fun bytesToHumanReadable(bytes: Double, si: Boolean = false): String {
        val unit = if (si) 1000.0 else 1024.0
        val size = abs(bytes)
        if (size < unit) return String.format(Locale.getDefault(), "%.0f B", bytes)
        val exp = (ln(size) / ln(unit)).toInt().coerceAtMost(6)
        val prefix = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / unit.pow(exp), prefix)
    }
}
