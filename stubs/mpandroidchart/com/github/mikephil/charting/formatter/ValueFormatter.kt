// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import java.text.DecimalFormat

/** Turns an axis value into its label text. */
abstract class ValueFormatter {
    open fun getAxisLabel(value: Float, axis: AxisBase?): String = DecimalFormat("#,##0.#").format(value)
}
