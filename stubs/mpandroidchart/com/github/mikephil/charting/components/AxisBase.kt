// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

/** Axis range, labels and grid settings read by the BarChart stand-in when it draws. */
open class AxisBase : ComponentBase() {
    internal var minimumSet: Float? = null
    internal var maximumSet: Float? = null
    internal var drawGridLines = true
    internal var centerAxisLabels = false

    var labelCount = 6
    var valueFormatter: ValueFormatter? = null

    var axisMinimum: Float
        get() = minimumSet ?: 0f
        set(value) { minimumSet = value }

    var axisMaximum: Float
        get() = maximumSet ?: 0f
        set(value) { maximumSet = value }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    fun setCenterAxisLabels(enabled: Boolean) {
        centerAxisLabels = enabled
    }
}
