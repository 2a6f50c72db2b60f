package net.alvedor.repcamp.utils.extensions

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Rounds half up from the decimal text of value: 1.005 with 2 gives 1.01, -2.5 with 0 gives -3.0.
 */
fun roundToPlaces(value: Double, decimalCount: Int): Double {
    if (!value.isFinite()) return value
    return BigDecimal.valueOf(value).setScale(decimalCount, RoundingMode.HALF_UP).toDouble()
}

/**
 * True for zero, for anything above it, and for tiny negatives left by floating-point
 * arithmetic (down to -0.000001).
 */
fun Double.isCloseOrGreaterThanOrCloseToZero(): Boolean = this >= -0.000001

/**
 * Price text with the user's separators and precision. currencyCode is an ISO code ("EUR" shows
 * "€") or, when it is not one, the symbol itself.
 */
fun Double.toString(currencyCode: String): String {
    val symbol = try { Currency.getInstance(currencyCode).symbol } catch (e: IllegalArgumentException) { currencyCode }
    return GeneralUtils.formatPrice(this, currencySymbol = symbol)
}
