// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.components

/** Legend drawn as one row of coloured squares with the data set labels. */
class Legend : ComponentBase() {
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var orientation = LegendOrientation.HORIZONTAL
}
