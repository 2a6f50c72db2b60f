// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.components

/** Shared switch and text colour of the chart parts (legend, description, axes). */
open class ComponentBase {
    internal var enabled = true
    var textColor: Int = 0xFF000000.toInt()

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
