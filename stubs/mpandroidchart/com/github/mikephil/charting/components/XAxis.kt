// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.components

/** Horizontal axis: one label per unit, drawn below the bars. */
class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
    var labelRotationAngle = 0f
}
