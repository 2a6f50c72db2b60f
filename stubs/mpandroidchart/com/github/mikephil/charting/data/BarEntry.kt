// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
package com.github.mikephil.charting.data

/** One bar: its centre on the x axis and its height. */
class BarEntry(var x: Float, val y: Float)
