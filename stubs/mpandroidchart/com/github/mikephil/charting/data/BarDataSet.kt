// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

/** Bars of one series, coloured in turn by the given colours. */
class BarDataSet(override val entries: List<BarEntry>, override val label: String) : IBarDataSet {
    private var colors: List<Int> = listOf(0xFF8CEAFF.toInt())

    fun setColors(colors: List<Int>) {
        if (colors.isNotEmpty()) this.colors = colors
    }

    override fun colorAt(index: Int): Int = colors[index % colors.size]
}
