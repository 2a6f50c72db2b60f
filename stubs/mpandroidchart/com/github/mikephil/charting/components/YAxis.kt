// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.components

/** Vertical value axis. */
class YAxis : AxisBase() {
    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
    }
}
