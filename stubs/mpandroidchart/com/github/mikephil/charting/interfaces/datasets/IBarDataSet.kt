// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry

/** A labelled series of bars. */
interface IBarDataSet {
    val label: String
    val entries: List<BarEntry>
    fun colorAt(index: Int): Int
}
