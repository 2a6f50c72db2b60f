// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

/** The series of a bar chart, their bar width and, when grouped, where each bar stands. */
class BarData(val dataSets: List<IBarDataSet>) {
    var barWidth = 0.85f
        @JvmName("assignBarWidth") set

    fun setBarWidth(width: Float) {
        barWidth = width
    }

    /**
     * Places the bars of the same index side by side: group i starts at fromX + i * group width,
     * where a group is groupSpace plus one bar and one barSpace per data set.
     */
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        val groupWidth = groupSpace + dataSets.size * (barWidth + barSpace)
        val count = dataSets.maxOfOrNull { it.entries.size } ?: 0
        for (i in 0 until count) {
            var x = fromX + i * groupWidth + groupSpace / 2f
            for (set in dataSets) {
                x += barSpace / 2f + barWidth / 2f
                set.entries.getOrNull(i)?.x = x
                x += barWidth / 2f + barSpace / 2f
            }
        }
    }
}
